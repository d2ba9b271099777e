/*
 * Pairs a message text with a long time value; both fields have getters and setters, so the object
 * can be built field by field.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class Information implements Serializable {
    private long time;
    private String message;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
