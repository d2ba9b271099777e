/*
 * Holds an essay contest's title, note, start and end times as text, and its quota; none of these
 * have setters.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * The essay contest a push message opens; quota -1 means no limit.
 */
public class TipsExperience implements Serializable {
    private String title;
    private String note;
    private String startTime;
    private String endTime;
    /**
     * Check for -1 before using the value as a count, since -1 is not a real limit.
     */
    private int quota;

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

    public int getQuota() {
        return quota;
    }
}
