// Stand-in for TalkingData analytics (com.tendcloud.tenddata, a jar download), which Maven Central
// does not serve. Nothing is sent anywhere: events are recorded in memory (and logged when LOG_ON
// is set), and with uncaught-exception reporting on, a crash is recorded as an event before the
// previous handler runs.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TCAgent {

    public static boolean LOG_ON = false;

    private static boolean reportingCrashes;

    /** One recorded event. */
    public static final class Event {
        public final String id;
        public final String label;
        public final Map<?, ?> params;

        Event(String id, String label, Map<?, ?> params) {
            this.id = id;
            this.label = label;
            this.params = params;
        }
    }

    private static final List<Event> recorded = new ArrayList<>();

    public static void init(Context context, String appId, String channelId) {
        log("init channel " + channelId);
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
        onEvent(context, eventId, eventLabel, null);
    }

    public static synchronized void onEvent(Context context, String eventId, String eventLabel, Map eventParams) {
        recorded.add(new Event(eventId, eventLabel, eventParams));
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

    /** The events recorded so far, oldest first. */
    public static synchronized List<Event> getRecordedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(recorded));
    }

    private static void log(String message) {
        if (LOG_ON) {
            Log.d("TCAgent", message);
        }
    }
}
