/*
 * Mutable banner entry holding an image URL, a title, a boolean sign and an int isPermit.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class DynamicBannerBean implements Serializable {
    private String imgUrl;
    private String title;
    private boolean sign;
    /**
     * An int despite its name, unlike EventExperience's boolean isPermit; its values are not
     * checked here.
     */
    private int isPermit;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public int getIsPermit() {
        return isPermit;
    }

    public void setIsPermit(int isPermit) {
        this.isPermit = isPermit;
    }
}
