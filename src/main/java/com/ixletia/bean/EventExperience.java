/*
 * Essay contest record extending RedDotBean. It holds a name, company name, description, c and p
 * pairs of start and end time strings, start and end stamps, period, quota, quantity and two
 * flags. Every field except period is read-only here.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * An essay contest; period is its phase, 0 to 2 (the study event loader turns 3 into 2).
 */
public class EventExperience extends RedDotBean implements Serializable {
    private String name;
    private String companyName;
    private String desc;
    private String cStartTime;
    private String cEndTime;
    private String pStartTime;
    private String pEndTime;
    /**
     * The stamps are longs stored apart from the time strings; nothing here keeps them consistent.
     */
    private long startStamp;
    private long endStamp;
    /**
     * The only field with a setter, which lets a loader rewrite the value after parsing, as the
     * type's comment notes for 3.
     */
    private int period;
    private int quota;
    private int quantity;
    /**
     * quota, quantity and isQuota are stored independently; nothing here checks quantity against
     * quota.
     */
    private boolean isQuota;
    private boolean isPermit;

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDesc() {
        return desc;
    }

    public String getcStartTime() {
        return cStartTime;
    }

    public String getcEndTime() {
        return cEndTime;
    }

    public String getpStartTime() {
        return pStartTime;
    }

    public String getpEndTime() {
        return pEndTime;
    }

    public long getStartStamp() {
        return startStamp;
    }

    public long getEndStamp() {
        return endStamp;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getQuota() {
        return quota;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isQuota() {
        return isQuota;
    }

    public boolean isPermit() {
        return isPermit;
    }
}
