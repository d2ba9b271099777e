package utils;

import android.util.Log;

/**
 * Debug lines to logcat under the caller's tag.
 */
public class LogUtils2 {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
