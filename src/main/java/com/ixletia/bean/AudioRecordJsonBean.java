/*
 * Holds rank and current time as strings and three int durations: actual, effective and total.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * Listening record of one part of an audio, kept as JSON in a task detail's audioRecord.
 */
public class AudioRecordJsonBean implements Serializable {
    /**
     * A String with a setter only, unlike Navigation's int rank; an int rank must be turned into
     * text before it is set.
     */
    private String rank;
    private int actualTime;
    private int effectiveTime;
    private int totalTime;
    /**
     * Kept as text as given, with no parsing.
     */
    private String currentTime;

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getActualTime() {
        return actualTime;
    }

    public void setActualTime(int actualTime) {
        this.actualTime = actualTime;
    }

    public int getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(int effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
