/*
 * Read-only name with a boxed Integer type, which, unlike an int, can be null.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class AuthTag implements Serializable {
    private String name;
    private Integer type;

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }
}
