/*
 * Serializable record of one user's contest attempt, with start and current times, a status code,
 * a submit count, a time limit and a completion mark.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * description：竞赛记录
 */
public class UserContestRecord implements Serializable {

    /**
     * Values for status; the setter stores any int without checking it against these three.
     */
    public static final int STATUS_CONTINUE = 0;//可继续
    public static final int STATUS_COMPLETE = 1;//已完成
    public static final int STATUS_TIMEOUT = 2;//已过期


    /**
     * startAt and currentTime are plain longs set from outside; nothing here compares them or
     * derives status from them.
     */
    private long startAt;
    private long currentTime;
    private String user;
    /**
     * Starts at 0, equal to STATUS_CONTINUE, so a freshly built record reads as continuable until
     * setStatus is called.
     */
    private int status;
    /**
     * A long counter that only setSubmitCount changes; nothing here increments it.
     */
    private long submitCount;
    private long timeUsed;//竞赛时间限制 小时
    private String submitMark;//完成时间

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(long submitCount) {
        this.submitCount = submitCount;
    }


    public long getTimeUsed() {
        return timeUsed;
    }

    public void setTimeUsed(long timeUsed) {
        this.timeUsed = timeUsed;
    }

    public String getSubmitMark() {
        return submitMark;
    }

    public void setSubmitMark(String submitMark) {
        this.submitMark = submitMark;
    }
}
