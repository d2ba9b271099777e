/*
 * Serializable wrapper for a list of GroupUser, reachable through the public field Users as well
 * as its getter and setter.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupUserInfo implements Serializable {

    public ArrayList<GroupUser> Users;

    public ArrayList<GroupUser> getUsers() {
        return Users;
    }

    public void setUsers(ArrayList<GroupUser> users) {
        Users = users;
    }
}
