package com.ixletia.bean;

import java.io.Serializable;

/**
 * One member's result on one paper: cost in seconds, mark in percent.
 */
public class GroupStatPaper implements Serializable {
    private String id;
    private String title;
    private long cost;
    private int mark;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCost() {
        return cost;
    }

    public int getMark() {
        return mark;
    }
}
