/*
 * Mutable activity entry holding a tag id and name, time as text and as a stamp, and recommended,
 * forwarded and select flags. It also carries the tag-dependent payload object and an InterAct.
 * Every field has a plain getter and setter with no checks.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * One entry of a group's activity list. tagID names the kind of object: "GV" a GroupVote, "LE" a
 * LearningExperience, "GA" a GroupEvent, "RT" a GroupRecommendRead, "PV" a voted result, the
 * meeting tags a Meeting.
 */
public class GroupActivity implements Serializable {
    /**
     * Decides how object is read; setting a new tagID without a matching object leaves the two
     * inconsistent.
     */
    private String tagID;
    private String tagName;
    /**
     * timeStr and timeStamp are set separately, and nothing here keeps them in step.
     */
    private String timeStr;
    private long timeStamp;
    private boolean recommended;
    private boolean forwarded;
    /**
     * Stored per entry; nothing here clears the flag on other entries.
     */
    private boolean select;
    /**
     * Declared as Object, so a reader checks tagID and casts to the listed type; a cast to the
     * wrong type throws ClassCastException.
     */
    private Object object;
    private InterAct interAct;

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public InterAct getInterAct() {
        return interAct;
    }

    public void setInterAct(InterAct interAct) {
        this.interAct = interAct;
    }
}
