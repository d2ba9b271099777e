/*
 * Holds one practice paper's title, participation rate and per-user statistics list; none of these
 * have setters.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A practice paper's statistics; participateRate is in percent.
 */
public class PrectiseStatistic implements Serializable {
    private String paperTitle;
    /**
     * An int, so it holds whole percents only.
     */
    private int participateRate;
    /**
     * May be null.
     */
    private ArrayList<UsersStatistics> usersStatisticsArrayList;

    public String getPaperTitle() {
        return paperTitle;
    }

    public int getParticipateRate() {
        return participateRate;
    }

    public ArrayList<UsersStatistics> getUsersStatisticsArrayList() {
        return usersStatisticsArrayList;
    }
}
