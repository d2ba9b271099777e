/*
 * A questionnaire entry that takes red-dot and read state from RedDotBean and adds a title,
 * company, start and end times as text, creation and end stamps, and whether it has been
 * submitted.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class Questionnaire extends RedDotBean implements Serializable {
    private String title;
    private String company;
    private String startTime;
    private String endTime;
    /**
     * Separate from the text times above; nothing here derives one from the other.
     */
    private long createStamp;
    private long endStamp;
    /**
     * Starts false when nothing sets it.
     */
    private boolean submited;

    public String getTitle() {
        return title;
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

    public boolean isSubmited() {
        return submited;
    }
}
