/*
 * Turns connectivity-change broadcasts into WIFI, MOBILE or NONE and reports the type to a
 * listener taken from BaseActivity.netListener, but only when it differs from the last type seen.
 * The last type is kept in a static field, so every receiver instance shares it.
 */
package com.ixletia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.ixletia.app.BaseActivity;

/**
 * 一个广播接受者作为监听者接受由系统发出的网络状态变化的广播。
 * 在每次网络状态切换时，都会收到一个广播并调用这个广播接受者的onReceive()方法
 */

public class NetBroadcastReceiver extends BroadcastReceiver {

    public enum NET_TYPE {
        WIFI, MOBILE, NONE
    }

    public interface NetTypeListener {
        public void onNetTypeChanged(NET_TYPE type);
    }

    public NetBroadcastReceiver() {
        super();
        // The listener reference is copied when the receiver is built, so a later change to
        // BaseActivity.netListener does not reach this instance.
        netTypeListener = BaseActivity.netListener;
    }

    public NetTypeListener netTypeListener;

    public static NET_TYPE lastNetType = NET_TYPE.NONE;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action leaves NONE, which is then reported the same way as a lost connection.
        NET_TYPE type = NET_TYPE.NONE;
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop only the active network is checked; a connected type other than
                // wifi or mobile stays NONE.
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                    type = NET_TYPE.NONE;
                } else {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        type = NET_TYPE.WIFI;
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        type = NET_TYPE.MOBILE;
                    }
                }
            } else {
                Network[] allNetworks = connectivityManager.getAllNetworks();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < allNetworks.length; i++) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(allNetworks[i]);
                    // From Lollipop on, networks are checked in getAllNetworks order until one
                    // sets a type. A connected network of another kind sets NONE, so a later
                    // network can still decide; for example, [ethernet, wifi] gives WIFI.
                    if (networkInfo != null && networkInfo.isConnected() && type == NET_TYPE.NONE) {
                        switch (networkInfo.getType()) {
                            case ConnectivityManager.TYPE_MOBILE:
                                type = NET_TYPE.MOBILE;
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                type = NET_TYPE.WIFI;
                                break;
                            default:
                                type = NET_TYPE.NONE;
                                break;
                        }
                    }
                }
            }

        }
        if (netTypeListener != null && type != lastNetType) {
            netTypeListener.onNetTypeChanged(type);
        }
        // Updated even when no listener is set.
        lastNetType = type;
    }
}
