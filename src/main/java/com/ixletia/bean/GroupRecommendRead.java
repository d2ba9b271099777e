/*
 * Describes a group reading plan with its owning group, time window, an in-process flag, join and
 * finish rates and the books it covers. Every field has only a getter, so code can read these
 * values through this class but not edit them.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupRecommendRead implements Serializable {
    private String id;
    private String name;
    private String groupID;
    private String groupName;
    /**
     * Start and end times are kept as text rather than timestamps, so any ordering or comparison
     * of them must parse them first.
     */
    private String startTime;
    private String endTime;
    private boolean inprocess;
    private double joinRate;
    private double finishRate;
    private ArrayList<BookObj> books;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isInprocess() {
        return inprocess;
    }

    public double getJoinRate() {
        return joinRate;
    }

    public double getFinishRate() {
        return finishRate;
    }

    public ArrayList<BookObj> getBooks() {
        return books;
    }
}
