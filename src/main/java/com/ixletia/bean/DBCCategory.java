/*
 * Read-only category with id, name and cover image. No constructor or setter here assigns them, so
 * each starts as null.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class DBCCategory implements Serializable {
    private String id;
    private String name;
    private String coverImage;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverImage() {
        return coverImage;
    }
}
