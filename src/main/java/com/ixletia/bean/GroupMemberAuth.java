/*
 * Describes a group member by user, name and image, plus a memberAuth flag; the flag is the only
 * field with a setter, so it is the one value a caller can change through this class.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class GroupMemberAuth implements Serializable {
    private String user;
    private String name;
    private String image;
    private boolean memberAuth;

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean isMemberAuth() {
        return memberAuth;
    }

    public void setMemberAuth(boolean memberAuth) {
        this.memberAuth = memberAuth;
    }
}
