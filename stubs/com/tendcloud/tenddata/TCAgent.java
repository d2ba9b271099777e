// Stand-in for TalkingData analytics (com.tendcloud.tenddata, a jar download), which Maven Central
// does not serve. Nothing is sent anywhere: events are logged when LOG_ON is set, and with
// uncaught-exception reporting on, a crash is logged as an event before the previous handler runs.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {

    public static boolean LOG_ON = false;

    private static boolean reportingCrashes;

    public static void init(Context context, String appId, String channelId) {
        log("init channel " + channelId);
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
        onEvent(context, eventId, eventLabel, null);
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map eventParams) {
        log("event " + eventId + " " + eventLabel + (eventParams == null ? "" : " " + eventParams));
    }

    public static synchronized void setReportUncaughtExceptions(boolean enabled) {
        if (enabled && !reportingCrashes) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    if (reportingCrashes) {
                        onEvent(null, "crash", String.valueOf(error));
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                }
            });
        }
        reportingCrashes = enabled;
    }

    private static void log(String message) {
        if (LOG_ON) {
            Log.d("TCAgent", message);
        }
    }
}
