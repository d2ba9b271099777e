/*
 * Holds a list of User objects in one public field.
 */
package com.ixletia.bean;

import greendao.robot.User;

import java.util.ArrayList;

public class RoomInfo {
    public ArrayList<User> Users;
}
