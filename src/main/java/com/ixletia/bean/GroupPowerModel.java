package com.ixletia.bean;

import java.util.HashMap;

/**
 * Holds the signed-in member's group privileges for the whole app: tag id to granted. The map
 * stays null until the privileges are loaded.
 */
public class GroupPowerModel {
    private static GroupPowerModel instance;
    private HashMap<String,Boolean> map;

    public HashMap<String,Boolean> getMap() {
        return map;
    }

    public void setMap(HashMap<String,Boolean> map) {
        this.map = map;
    }

    public static synchronized GroupPowerModel getInstance() {
        if (instance == null) {
            instance = new GroupPowerModel();
        }
        return instance;
    }
}
