/*
 * Describes a shared learning experience: its title and content, the author's id, name and avatar,
 * and the group's id and name. Every field has only a getter.
 */
package com.ixletia.bean;

import java.io.Serializable;

/**
 * A learning experience shared in a group; author is the writer's uid.
 */
public class LearningExperience implements Serializable {
    private String id;
    private String title;
    private String content;
    private String author;
    private String authorName;
    private String authorAvatar;
    private String group;
    private String groupName;
    /**
     * The share time is a String rather than a timestamp, so sorting by it depends on its text
     * format.
     */
    private String shareTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public String getGroup() {
        return group;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getShareTime() {
        return shareTime;
    }
}
