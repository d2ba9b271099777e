/*
 * One member's row in the statistics, with name, avatar, an activity flag, an overall cost and
 * mark, and a list of per-paper GroupStatPaper results; every field has only a getter.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupStatUser implements Serializable {
    private String name;
    private String avatar;
    private boolean actived;
    private long cost;
    private int mark;
    private ArrayList<GroupStatPaper> papers;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isActived() {
        return actived;
    }

    public long getCost() {
        return cost;
    }

    public int getMark() {
        return mark;
    }

    public ArrayList<GroupStatPaper> getPapers() {
        return papers;
    }
}
