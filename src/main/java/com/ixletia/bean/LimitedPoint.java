/*
 * A time-limited item extending RedDotBean that adds a name, description, type info, URL and
 * company, and gives its time window twice: as display strings and as long stamps. The added
 * fields have only getters; whatever RedDotBean supplies is inherited unchanged.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class LimitedPoint extends RedDotBean implements Serializable {
    private String name;
    private String desc;
    private String typeInfo;
    private String url;
    private String companyName;
    private String startTime;
    private String endTime;
    /**
     * Use the numeric stamps rather than the strings for comparisons, such as whether the window
     * has ended.
     */
    private long createStamp;
    private long endStamp;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getTypeInfo() {
        return typeInfo;
    }

    public String getUrl() {
        return url;
    }

    public String getCompanyName() {
        return companyName;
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
}
