/*
 * Carries one group post with its author, group, text, tag, images, forward details and counters,
 * and defines identity by id alone, so repeated copies of one post count as one in hash-based
 * collections. Only the like count, like flag and comment count have setters, so a screen can
 * update counters in place without changing the post's equality or hash.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post shared in a group. addTime and forwardTime are in nanoseconds. Two events are equal when
 * their ids are.
 */
public class GroupEvent implements Serializable {
    private String id;
    private String user;
    private String group;
    private String groupID;
    private String content;
    private String tag;
    private ArrayList<String> image;
    private long addTime;
    private int like;
    private int isLike;
    private long comment;
    private int isForward;
    private String forwardFrom;
    private String forwardTo;
    private long forwardTime;

    public String getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public String getGroup() {
        return group;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the stored list itself, so a caller's edits to it change this event.
     */
    public ArrayList<String> getImage() {
        return image;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public long getComment() {
        return comment;
    }

    public void setComment(long comment) {
        this.comment = comment;
    }

    public int getIsForward() {
        return isForward;
    }

    public String getForwardFrom() {
        return forwardFrom;
    }

    public String getForwardTo() {
        return forwardTo;
    }

    public long getForwardTime() {
        return forwardTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails instanceof and yields false, and a subclass instance with the same
        // id counts as equal.
        if (!(o instanceof GroupEvent)) {
            return false;
        }
        String otherId = ((GroupEvent) o).id;
        // Null-safe id comparison: two events that both lack an id are equal, while a null id and
        // a non-null one are not.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Keeps the hash in step with equals: a null id hashes to 0, matching the rule that all
        // id-less events are equal.
        return id == null ? 0 : id.hashCode();
    }
}
