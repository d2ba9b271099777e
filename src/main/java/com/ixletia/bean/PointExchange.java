/*
 * A point exchange event. It takes id, update time and red-dot, read and folder state from
 * RedDotBean, and adds a name, a description, start and end times as text, creation and end stamps
 * as longs, and its PointAward list. None of its own fields have setters.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PointExchange extends RedDotBean implements Serializable {
    private String name;
    private String description;
    /**
     * The text times and the numeric stamps are separate fields; nothing here keeps them in step.
     */
    private String startTime;
    private String endTime;
    private long createStamp;
    private long endStamp;
    /**
     * May be null.
     */
    private ArrayList<PointAward> awards;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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

    public ArrayList<PointAward> getAwards() {
        return awards;
    }
}
