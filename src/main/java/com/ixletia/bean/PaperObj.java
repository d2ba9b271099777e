/*
 * Models a paper extending RedDotBean: descriptive text, a time window as strings and long stamps,
 * its PaperQuestion list, and result fields such as counts, rate, score, mark and time used. The
 * result fields, questions and title have setters while the rest do not, so a caller can record
 * results on an object it received without altering its company, note or time window.
 */
package com.ixletia.bean;

import greendao.robot.PaperQuestion;
import java.io.Serializable;
import java.util.List;

/**
 * An exam or practice paper. submitMark is the best mark in percent as text, total the question
 * count, totalCount the number of submissions, timeUsed the time taken as text.
 */
public class PaperObj extends RedDotBean implements Serializable {
    private String title;
    private String note;
    private String company;
    private String startTime;
    private String endTime;
    /**
     * Numeric stamps alongside the string times; compare these, not the strings, when checking the
     * window.
     */
    private long createStamp;
    private long endStamp;
    /**
     * setQuestions stores the given list itself, so later changes to that list show through
     * getQuestions.
     */
    private List<PaperQuestion> questions;
    /**
     * total and totalCount both default to 0, so check a count is non-zero before dividing by it.
     */
    private int total;
    private int totalCount;
    /**
     * correctNum, correctRate and score are stored independently; setting one does not update the
     * others, so set each explicitly.
     */
    private int correctNum;
    private float correctRate;
    private int score;
    /**
     * Held as text, so numeric comparison of marks needs parsing first; a value that was never set
     * is null.
     */
    private String submitMark;
    private String timeUsed;
    private boolean submited;
    /**
     * Defaults to false; only an explicit setFromRandom(true) marks a paper this way.
     */
    private boolean fromRandom;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public String getCompany() {
        return company;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getCreateStamp() {
        return createStamp;
    }

    public long getEndStamp() {
        return endStamp;
    }

    public List<PaperQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<PaperQuestion> questions) {
        this.questions = questions;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public float getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(float correctRate) {
        this.correctRate = correctRate;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getSubmitMark() {
        return submitMark;
    }

    public void setSubmitMark(String submitMark) {
        this.submitMark = submitMark;
    }

    public String getTimeUsed() {
        return timeUsed;
    }

    public void setTimeUsed(String timeUsed) {
        this.timeUsed = timeUsed;
    }

    public boolean isSubmited() {
        return submited;
    }

    public void setSubmited(boolean submited) {
        this.submited = submited;
    }

    public boolean isFromRandom() {
        return fromRandom;
    }

    public void setFromRandom(boolean fromRandom) {
        this.fromRandom = fromRandom;
    }
}
