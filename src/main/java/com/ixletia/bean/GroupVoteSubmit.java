package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A member's submitted answers to a group vote.
 */
public class GroupVoteSubmit implements Serializable {
    private ArrayList<GroupQuestion> questions;

    public ArrayList<GroupQuestion> getQuestions() {
        return questions;
    }
}
