/*
 * Links a question id to its GroupOption list; getOptions returns the stored list itself, so a
 * caller's changes to it show in this object.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupQuestion implements Serializable {
    private String questionID;
    private ArrayList<GroupOption> options;

    public String getQuestionID() {
        return questionID;
    }

    public ArrayList<GroupOption> getOptions() {
        return options;
    }
}
