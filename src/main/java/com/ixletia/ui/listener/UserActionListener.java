/*
 * Callbacks for adding or removing one User.
 */
package com.ixletia.ui.listener;

import greendao.robot.User;

public interface UserActionListener {
    public void onUserAdd(User user);
    public void onUserRemove(User user);
}
