package com.ixletia.ui.view.main;

import com.ixletia.bean.GroupUser;

import java.util.ArrayList;

import greendao.robot.User;

/**
 * Member lists handed from one screen to the next: the opener sets a list before starting the
 * screen, which reads it back (the same list object, so edits there are seen by the opener).
 * A list never set reads as a new empty list.
 * <ul>
 * <li>users: the working list of the meeting, vote and party-group screens (GroupUser or User
 * items, as each pair of screens agrees);</li>
 * <li>branchUsers: the titled branch members of a branch committee meeting, which its drafts set
 * (setTitledUsers) and the people picker falls back to (getSavedUsers);</li>
 * <li>groupUsers: the same working list, as the party class lecturer picker names it;</li>
 * <li>cachedUsers: the same working list, as the party group editor names it (the branch members
 * that the member picker chooses from).</li>
 * </ul>
 */
public class GroupUserCache {

    private static ArrayList<?> users;
    private static ArrayList<GroupUser> branchUsers;

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getUsers() {
        if (users == null) {
            users = new ArrayList<T>();
        }
        return (ArrayList<T>) users;
    }

    public static void setUsers(ArrayList<?> list) {
        users = list;
    }

    public static ArrayList<GroupUser> getBranchUsers() {
        if (branchUsers == null) {
            branchUsers = new ArrayList<>();
        }
        return branchUsers;
    }

    public static void setBranchUsers(ArrayList<GroupUser> list) {
        branchUsers = list;
    }

    public static ArrayList<GroupUser> getSavedUsers() {
        return getBranchUsers();
    }

    public static void setTitledUsers(ArrayList<GroupUser> list) {
        branchUsers = list;
    }

    public static ArrayList<GroupUser> getGroupUsers() {
        return getUsers();
    }

    public static void setGroupUsers(ArrayList<GroupUser> list) {
        users = list;
    }

    public static ArrayList<User> getCachedUsers() {
        return getUsers();
    }

    public static void setCachedUsers(ArrayList<User> list) {
        users = list;
    }
}
