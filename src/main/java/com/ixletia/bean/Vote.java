package com.ixletia.bean;

import java.io.Serializable;

public class Vote extends RedDotBean implements Serializable {
    private String title;
    private String note;
    private String text;
    private String company;
    private int type;
    private int status;
    private boolean voted;
    private String startTime;
    private String endTime;
    private String showStart;
    private String showEnd;
    private long createStamp;
    private long endStamp;

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getText() {
        return text;
    }

    public String getCompany() {
        return company;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getShowStart() {
        return showStart;
    }

    public String getShowEnd() {
        return showEnd;
    }

    public long getCreateStamp() {
        return createStamp;
    }

    public long getEndStamp() {
        return endStamp;
    }
}
