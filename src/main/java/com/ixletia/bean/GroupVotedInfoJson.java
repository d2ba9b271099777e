/*
 * Carries a vote response: a status code plus a DataBean holding the vote's titles, time window,
 * an elected flag and its Option list, where each option has an id, score and selected flag. Every
 * field has only a getter.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The group's current vote and the member's choice. code 0 means the request succeeded.
 */
public class GroupVotedInfoJson implements Serializable {
    /**
     * Starts at -1, so an object whose code was never filled reads as a failure rather than as 0.
     */
    private int code = -1;
    /**
     * Stays null unless filled, so callers must check it before reading vote details such as
     * getOptions.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static nested, so it can be created and serialized without an enclosing GroupVotedInfoJson;
     * the same holds for Option.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String title;
        private String optionTitle;
        private String startTime;
        private String endTime;
        private boolean elected;
        private ArrayList<Option> options;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getOptionTitle() {
            return optionTitle;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public boolean isElected() {
            return elected;
        }

        public ArrayList<Option> getOptions() {
            return options;
        }
    }

    public static class Option implements Serializable {
        private String id;
        private int score;
        private boolean selected;

        public String getId() {
            return id;
        }

        public int getScore() {
            return score;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
