package com.ixletia.bean;

import java.io.Serializable;

public class VoteUser implements Serializable {
    private String submitID;
    private String userName;
    private String avatar;
    private String input;
    private String timeStr;

    public String getSubmitID() {
        return submitID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getInput() {
        return input;
    }

    public String getTimeStr() {
        return timeStr;
    }
}
