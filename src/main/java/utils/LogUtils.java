package utils;

import android.util.Log;

/**
 * Info lines to logcat under one tag.
 */
public class LogUtils {

    static final String TAG = "ixletia";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
