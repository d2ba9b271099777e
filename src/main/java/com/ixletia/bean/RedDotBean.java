package com.ixletia.bean;

import java.io.Serializable;

/**
 * Shared by the items that show a red dot until read; folder is the list row's expanded state.
 */
public class RedDotBean implements Serializable {
    private String id;
    private String updateTime;
    private boolean dot;
    private boolean read;
    private boolean folder;

    public String getId() {
        return id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isDot() {
        return dot;
    }

    public void setDot(boolean dot) {
        this.dot = dot;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }
}
