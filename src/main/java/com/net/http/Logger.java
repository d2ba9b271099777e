/*
 * Writes SDK log lines to Android Log under the tag "StatAgent", gated by two public static flags.
 * Both flags default to false, so nothing is logged until a caller enables them. logThrowable
 * follows the error flag.
 */
package com.net.http;

import android.util.Log;

import java.util.Locale;

public class Logger {


    private static String tag = "StatAgent";


    public static boolean debugEnabled = false;

    public static boolean errorEnabled = false;

    public static void logDebug(String message, Object... args) {
        if (debugEnabled) {
            Log.d(tag,formatMessage(message, args));
        }
    }

    public static void logError(String message, Object... args) {
        if (errorEnabled) {
            Log.e(tag,formatMessage(message, args));
        }
    }

    public static void logThrowable(Throwable throwable, String message, Object... args) {
        if (errorEnabled) {
            Log.e(tag,formatMessage(message, args),throwable);
        }
    }

    private static String formatMessage(String message, Object... args) {
        try {
            // Locale.US keeps number formatting the same on every device. A null args array logs
            // the message as is. A format failure, such as a stray "%" or too few arguments, falls
            // back to the raw message.
            String formatted = args == null ? message : String.format(Locale.US, message, args);
            return formatted;
        } catch (Exception ex) {
            return message;
        }
    }
}
