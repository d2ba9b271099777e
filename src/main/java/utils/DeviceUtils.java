package utils;

import android.content.Context;

/**
 * The device id the chat sends; the same id as DeviceInfo's.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }
}
