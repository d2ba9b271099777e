package com.ixletia.bean;

import java.io.Serializable;

/**
 * A recommend slot: type names the kind, content holds the item itself as JSON text.
 */
public class RecommendItem implements Serializable {
    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
