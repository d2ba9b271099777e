/*
 * Result callbacks that deliver either the loaded list of GroupActivity objects or an error
 * message.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.GroupActivity;

import java.util.ArrayList;

public interface GroupActivityListListener {
    public void onActivitiesLoaded(ArrayList<GroupActivity> activities);
    public void onError(String error);
}
