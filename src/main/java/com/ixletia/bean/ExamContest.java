/*
 * Read-only exam contest: title, note, company, start and end time strings, creation and end
 * stamps, a time limit, its PaperQuestion list and the user's UserContestRecord.
 */
package com.ixletia.bean;

import greendao.robot.PaperQuestion;
import java.io.Serializable;
import java.util.List;

public class ExamContest extends RedDotBean implements Serializable {
    private String title;
    private String note;
    private String company;
    private String startTime;
    private String endTime;
    private long createStamp;
    private long endStamp;
    private long timeLimit;
    /**
     * Java serialization of a contest also writes this list and userRecord, and fails with
     * NotSerializableException unless their classes are serializable.
     */
    private List<PaperQuestion> questions;
    private UserContestRecord userRecord;

    public String getTitle() {
        return title;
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

    public long getTimeLimit() {
        return timeLimit;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this contest.
     */
    public List<PaperQuestion> getQuestions() {
        return questions;
    }

    public UserContestRecord getUserRecord() {
        return userRecord;
    }
}
