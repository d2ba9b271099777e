/*
 * One award in a point exchange: its id, name, image, a price kept as text and the number left,
 * with permit and quota flags. Only the remaining quantity and the permit flag have setters, so
 * these are the values a caller can change after loading.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class PointAward implements Serializable {
    private String id;
    private String name;
    private String image;
    /**
     * Held as a String, so a caller must parse it before comparing or adding prices.
     */
    private String price;
    /**
     * Starts at 0 until set.
     */
    private int remainQuantity;
    private boolean isPermit;
    private boolean isQuota;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public int getRemainQuantity() {
        return remainQuantity;
    }

    public void setRemainQuantity(int remainQuantity) {
        this.remainQuantity = remainQuantity;
    }

    public boolean isPermit() {
        return isPermit;
    }

    public void setPermit(boolean isPermit) {
        this.isPermit = isPermit;
    }

    public boolean isQuota() {
        return isQuota;
    }
}
