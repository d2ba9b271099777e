/*
 * Holds a thumb count, a thumbed flag and a comment count, each with a setter. Nothing here keeps
 * thumbed and thumb in step, so a caller that flips the flag must adjust the count itself.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class InterAct implements Serializable {
    private int thumb;
    private boolean thumbed;
    private int comment;

    public int getThumb() {
        return thumb;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public boolean isThumbed() {
        return thumbed;
    }

    public void setThumbed(boolean thumbed) {
        this.thumbed = thumbed;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }
}
