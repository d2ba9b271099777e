package com.ixletia.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities so that a screen can close the others: every BaseActivity is on
 * the main stack from onCreate to onDestroy, and the task-creation screens are also put on the
 * "other" stack, which finishOtherActivities closes in one go. The main screen is the oldest
 * activity on the stack that is not finishing.
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();
    private static final List<Activity> otherActivities = new ArrayList<>();

    public static synchronized void addToStack(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void addToOtherStack(Activity activity) {
        if (activity != null && !otherActivities.contains(activity)) {
            otherActivities.add(activity);
        }
    }

    public static synchronized void removeFromStack(Activity activity) {
        activities.remove(activity);
        otherActivities.remove(activity);
    }

    public static synchronized void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        otherActivities.clear();
    }

    public static synchronized void finishAllExceptMain() {
        Activity main = null;
        for (Activity activity : new ArrayList<>(activities)) {
            if (main == null && !activity.isFinishing()) {
                main = activity;
                continue;
            }
            activity.finish();
            activities.remove(activity);
            otherActivities.remove(activity);
        }
    }

    public static synchronized void finishOtherActivities() {
        for (Activity activity : new ArrayList<>(otherActivities)) {
            activity.finish();
            activities.remove(activity);
        }
        otherActivities.clear();
    }
}
