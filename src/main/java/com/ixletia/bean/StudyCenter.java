package com.ixletia.bean;

import java.io.Serializable;

/**
 * A study center row: type names the kind of content, object holds it (a MaterialObj or a
 * VideoContent).
 */
public class StudyCenter implements Serializable {
    private String type;
    private Object object;

    public StudyCenter(String type, Object object) {
        this.type = type;
        this.object = object;
    }

    public String getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
