package com.ixletia.bean.forum;

import java.io.Serializable;

/**
 * One block of a post or comment: its text and the urls of its images.
 */
public class Content implements Serializable {
    private String text;
    private String[] imgs;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String[] getImgs() {
        return imgs;
    }

    public void setImgs(String[] imgs) {
        this.imgs = imgs;
    }
}
