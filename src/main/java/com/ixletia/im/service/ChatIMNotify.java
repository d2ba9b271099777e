/*
 * Provides a base receiver that registers itself on the application context for three message
 * actions as soon as it is constructed, so it stays registered until it is explicitly
 * unregistered.
 */
package com.ixletia.im.service;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.ixletia.app.BaseApplication;

public interface ChatIMNotify {

    abstract class IMMsgBroadcastReceiver extends BroadcastReceiver {

        IMMsgBroadcastReceiver() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("IMMsgBroadcastReceiver_SEND");
            filter.addAction("IMMsgBroadcastReceiver_RECEIVE");
            filter.addAction("IMMsgBroadcastReceiver_PROCESS");

            BaseApplication.getInstance().registerReceiver(this, filter);
        }
    }

}
