/*
 * A book recommendation opened from a tip: its name, description, source, start and end times as
 * text, and its BookObj list. None of these fields have setters.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TipsBookRecommend implements Serializable {
    private String name;
    private String description;
    private String source;
    private String startTime;
    private String endTime;
    /**
     * May be null; getBooks does not guard against that.
     */
    private ArrayList<BookObj> books;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public ArrayList<BookObj> getBooks() {
        return books;
    }
}
