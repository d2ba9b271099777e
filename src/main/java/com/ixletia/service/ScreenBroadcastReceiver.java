/*
 * Logs screen-on, screen-off and unlock broadcasts under the tag ScreenBroadcastReceiver; other
 * actions are ignored, and nothing else happens.
 */
package com.ixletia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
    private String action = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field, so it holds the last action this instance received.
        action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
            Log.d("ScreenBroadcastReceiver", "开屏");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
            Log.d("ScreenBroadcastReceiver", "锁屏");
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
            Log.d("ScreenBroadcastReceiver", "解锁");
        }
    }

}
