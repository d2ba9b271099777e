/*
 * A point exchange opened from a tip: its title, note, and start and end times as text, with
 * getters only.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class TipsPointExchange implements Serializable {
    private String title;
    private String note;
    private String startTime;
    private String endTime;

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
