package com.ixletia.bean;

import java.io.Serializable;

public class VideoContent implements Serializable {
    private String id;
    private String name;
    private String runningTitle;
    private String coverImage;
    private String publishTime;
    private String duration;
    private int videoCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRunningTitle() {
        return runningTitle;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getDuration() {
        return duration;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
