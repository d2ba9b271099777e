/*
 * Read-only record of one contribution: title, body text, group, user name and avatar, a rank and
 * the contribution time as text.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class Contribution implements Serializable {
    private String title;
    private String text;
    private String groupName;
    private String userName;
    private String avatar;
    /**
     * An int, so it reads 0 whenever it was never filled.
     */
    private int rank;
    private String contributionTime;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRank() {
        return rank;
    }

    public String getContributionTime() {
        return contributionTime;
    }
}
