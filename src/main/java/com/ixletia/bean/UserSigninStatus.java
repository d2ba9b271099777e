package com.ixletia.bean;

import java.io.Serializable;

public class UserSigninStatus implements Serializable {
    private String name;
    private String image;
    private String groupName;
    private boolean signin;
    private String signinTime;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isSignin() {
        return signin;
    }

    public String getSigninTime() {
        return signinTime;
    }
}
