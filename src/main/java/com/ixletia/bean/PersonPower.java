package com.ixletia.bean;

import java.io.Serializable;

/**
 * A privilege row. object is the shown name (a String), or the child rows (an ArrayList of
 * PersonPower) for a group of privileges; image is the icon resource.
 */
public class PersonPower implements Serializable {
    private String tagID;
    private Object object;
    private int image;
    private String privValue;
    private boolean power;
    private boolean available;

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getPrivValue() {
        return privValue;
    }

    public void setPrivValue(String privValue) {
        this.privValue = privValue;
    }

    public boolean isPower() {
        return power;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
