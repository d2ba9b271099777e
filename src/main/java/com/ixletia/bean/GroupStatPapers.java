/*
 * Bundles the papers of a statistics result with the per-user GroupStatUser rows; neither list is
 * initialised here, so both stay null until filled.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupStatPapers implements Serializable {
    private ArrayList<GroupPaper> papers;
    private ArrayList<GroupStatUser> users;

    public ArrayList<GroupPaper> getPapers() {
        return papers;
    }

    public ArrayList<GroupStatUser> getUsers() {
        return users;
    }
}
