/*
 * Pairs a location id with its display name; both fields have only getters.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class GroupLocation implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
