/*
 * An entry of the event list. It is built with its type, then its id, creation and end stamps and
 * payload are set through setters. The stamps are longs that stay 0 until set, and object is
 * untyped, so a reader casts it according to getType.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * One entry of the study event list: type names the kind, object holds it.
 */
public class StudyEvent implements Serializable {
    private String type;
    /**
     * Has a setter but no getter here, so nothing in this class reads it back.
     */
    private String id;
    /**
     * Stays 0 when setCreateStamp is never called; the same holds for endStamp.
     */
    private long createStamp;
    private long endStamp;
    /**
     * Null until setObject is called.
     */
    private Object object;

    public StudyEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateStamp() {
        return createStamp;
    }

    public void setCreateStamp(long createStamp) {
        this.createStamp = createStamp;
    }

    public long getEndStamp() {
        return endStamp;
    }

    public void setEndStamp(long endStamp) {
        this.endStamp = endStamp;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
