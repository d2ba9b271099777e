/*
 * Extends the User type with four independent boolean flags (host, join, joinNo, isJilu), each
 * false by default and each with its own getter and setter.
 */
package com.ixletia.bean;

import greendao.robot.User;

public class GroupUser extends User {
    private boolean isHost;
    private boolean isJoin;
    private boolean isJoinNo;
    private boolean isJilu;

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setJoin(boolean join) {
        isJoin = join;
    }

    public boolean isJoinNo() {
        return isJoinNo;
    }

    public void setJoinNo(boolean joinNo) {
        isJoinNo = joinNo;
    }

    public boolean isJilu() {
        return isJilu;
    }

    public void setJilu(boolean jilu) {
        isJilu = jilu;
    }
}
