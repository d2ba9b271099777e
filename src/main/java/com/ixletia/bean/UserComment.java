package com.ixletia.bean;

import java.io.Serializable;

public class UserComment implements Serializable {
    private String userName;
    private String avatar;
    private String text;
    private String timeStr;

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getText() {
        return text;
    }

    public String getTimeStr() {
        return timeStr;
    }
}
