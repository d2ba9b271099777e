/*
 * Holds two lists of GroupUser and one list of User in static fields, shared by all callers in the
 * process. Each setter replaces the stored reference, so a getter returns that same instance, not
 * a copy, and a null passed to a setter is returned as null.
 */
package com.ixletia.ui.view.main;

import com.ixletia.bean.GroupUser;

import greendao.robot.User;

import java.util.ArrayList;

public class UserListHolder {
    private static ArrayList<GroupUser> firstGroupUsers = new ArrayList<>();
    private static ArrayList<GroupUser> secondGroupUsers = new ArrayList<>();
    private static ArrayList<User> users = new ArrayList<>();

    public static ArrayList<GroupUser> getFirstGroupUsers() {
        return firstGroupUsers;
    }

    public static void setFirstGroupUsers(ArrayList<GroupUser> items) {
        firstGroupUsers = items;
    }

    public static ArrayList<GroupUser> getSecondGroupUsers() {
        return secondGroupUsers;
    }

    public static void setSecondGroupUsers(ArrayList<GroupUser> items) {
        secondGroupUsers = items;
    }

    public static ArrayList<User> getUsers(){
        return users;
    }

    public static void setUsers(ArrayList<User> items){
        users = items;
    }
}
