package com.net.http;

import android.os.Build;

/**
 * Device fields the analytics SDK reports. appVersion stays null until the SDK's start-up sets it.
 */
public class DeviceInfo {

    public static String osVersion = Build.VERSION.RELEASE;

    public static String device = Build.MODEL;

    public static String appVersion;
}
