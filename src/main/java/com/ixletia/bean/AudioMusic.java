/*
 * Mutable audio entry with id, title, cover image and creation time, plus a select flag that
 * starts false.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class AudioMusic implements Serializable {
    private String audioId;
    private String audioTitle;
    private String coverImage;
    private String createTime;
    private boolean select;

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Stores only this entry's flag. Nothing here clears the flag on other entries, so keeping a
     * single selection across a list is up to the caller.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
