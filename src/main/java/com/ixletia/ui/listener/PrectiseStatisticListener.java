/*
 * Result callbacks that deliver either the loaded list of PrectiseStatistic entries or an error
 * message.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.PrectiseStatistic;

import java.util.ArrayList;

public interface PrectiseStatisticListener {

    public void onStatisticsLoaded(ArrayList<PrectiseStatistic> prectises);
    public void onError(String error);
}
