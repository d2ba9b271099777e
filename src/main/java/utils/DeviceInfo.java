package utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device fields the account requests send (device id, model, system).
 */
public class DeviceInfo {

    /** The ANDROID_ID of this device and user. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The operating system and its version, e.g. "Android 14". */
    public static String getOperation() {
        return "Android " + getOsVersion();
    }
}
