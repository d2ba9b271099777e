/*
 * Describes one recent reader by user, image, group and company, plus an update time as a long;
 * every field has only a getter, so values come from outside this class's methods.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * A member who lately read a material; updateTime is in seconds.
 */
public class LatelyRead implements Serializable {
    private String user;
    private String image;
    private String group;
    private String company;
    private long updateTime;

    public String getUser() {
        return user;
    }

    public String getImage() {
        return image;
    }

    public String getGroup() {
        return group;
    }

    public String getCompany() {
        return company;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
