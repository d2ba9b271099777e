package com.ixletia.bean;

import java.io.Serializable;

public class UsersStatistics implements Serializable {
    private String userName;
    private int score;
    private int submitCount;

    public String getUserName() {
        return userName;
    }

    public int getScore() {
        return score;
    }

    public int getSubmitCount() {
        return submitCount;
    }
}
