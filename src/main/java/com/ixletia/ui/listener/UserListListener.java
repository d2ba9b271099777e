/*
 * Result callbacks that deliver either a loaded list of User objects or an error message.
 */
package com.ixletia.ui.listener;

import greendao.robot.User;

import java.util.ArrayList;

public interface UserListListener {
    public void onUsersLoaded(ArrayList<User> users);
    public void onError(String error);
}
