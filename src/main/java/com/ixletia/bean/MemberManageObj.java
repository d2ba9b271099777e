/*
 * Describes a member's progress with an id, name, avatar, an int activity value, a process value
 * and an effective time, all with getters and setters so the object can be edited in place.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * A member's progress on a task; process -1 and effectiveTime -1 mark a member not yet active.
 */
public class MemberManageObj implements Serializable {
    private String id;
    private String name;
    private String avatar;
    /**
     * An int rather than a boolean, so any value can be stored; compare it explicitly instead of
     * assuming only 0 and 1.
     */
    private int actived;
    private int process;
    /**
     * A fresh object holds 0 here and in process, not -1, so a member whose values were never set
     * looks active with zero progress.
     */
    private long effectiveTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getActived() {
        return actived;
    }

    public void setActived(int actived) {
        this.actived = actived;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }
}
