/*
 * Sends analytics events through TCAgent from one shared instance. init must run first: it builds
 * the instance around the application context, stores the tracking switch and initializes TCAgent
 * with one of two keys, and getInstance throws until then. Each public track method packs its
 * arguments into a string-keyed map and hands it to logEvent, which sends it under a numeric event
 * id only while trackingEnabled is true.
 */
package analytics;

import android.content.Context;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import utils.LogUtils2;

public class StatisticsHelper {

    /**
     * Set only by init; getInstance reads it but never creates it.
     */
    static StatisticsHelper instance;

    private StatisticsHelper(Context context) {
        this.appContext = context;
    }

    /**
     * Logs and then throws a RuntimeException when init has not run; otherwise returns whatever
     * instance the latest init call built.
     */
    public static StatisticsHelper getInstance() {
        if (instance == null) {
            synchronized (StatisticsHelper.class) {
                if (instance == null) {
                    LogUtils2.log("TDLog", "StatisticsHelper should install first");
                    throw new RuntimeException("StatisticsHelper should install first");
                }
            }
        }
        return instance;
    }

    public static void init(Context context, boolean trackingEnabled, boolean useAltKey){
        // Each call replaces the shared instance, so a reference fetched earlier keeps its own
        // flag and context.
        instance = new StatisticsHelper(context.getApplicationContext());
        instance.trackingEnabled = trackingEnabled;
        if (useAltKey) {
            instance.initTCAgent(context,"YOUR_TALKINGDATA_APP_ID_ALT","rmcbs");
        } else {
            instance.initTCAgent(context,"YOUR_TALKINGDATA_APP_ID","rmcbs");
        }
    }

    private void initTCAgent(Context context,String key,String channel) {
        TCAgent.init(context, key,channel);
    }

    public void setLogEnabled(boolean enabled) {
        TCAgent.LOG_ON = enabled;
    }

    Context appContext;

    /**
     * Defaults to false; logEvent, sendAccountEvent and setReportUncaughtExceptions do nothing
     * while it is false, but setLogEnabled always takes effect.
     */
    boolean trackingEnabled = false;

    private void trackEvent(int column, String event) {
        logEvent(column, event, null);
    }

    /**
     * Uses a fixed event id with the account id as the label and no parameters.
     */
    private void sendAccountEvent(String accountId) {
        if (trackingEnabled) TCAgent.onEvent(appContext, "_td_account", accountId);
    }
    private void logEvent(int column, String event, Map<Object, Object> params) {
        // The int id becomes the event id by string concatenation, so 3100001 is sent as
        // "3100001", and event is the label; params may be null, as trackEvent passes.
        if (trackingEnabled) TCAgent.onEvent(appContext, "" + column, event, params);
    }

    public void setReportUncaughtExceptions(boolean enabled) {
        if (trackingEnabled) TCAgent.setReportUncaughtExceptions(enabled);
    }

    public void trackAccount(String id) {
        sendAccountEvent(id);
    }

    public void trackColumnEntered(String coursename, String companyId, int column) {
        Map<Object, Object> params = new HashMap<>();
        params.put("companyId", companyId);
        params.put("columnTypeId", "" + column);
        logEvent(3100001, coursename, params);
    }

    public void trackColumnDuration(String coursename, String companyId, int column, long duration) {
        Map<Object, Object> params = new HashMap<>();
        params.put("companyId", companyId);
        params.put("columnTypeId", "" + column);
        // Integer division by 1000 drops the remainder, so 2999 becomes 2.
        params.put("duration", duration / 1000);
        logEvent(3100002, coursename, params);
    }

    public void trackChannelEntered(String channelName, int channel) {
        Map<Object, Object> params = new HashMap<>();
        params.put("channel", "" + channel);
        logEvent(3101001, channelName, params);
    }

    public void trackChannelClicked(String channelName, int channel) {
        Map<Object, Object> params = new HashMap<>();
        params.put("channel", "" + channel);
        logEvent(3101002, channelName, params);
    }

    public void trackChannelShared(String channelName, int channel) {
        Map<Object, Object> params = new HashMap<>();
        params.put("channel", "" + channel);
        logEvent(3101003, channelName, params);
    }

    public void trackChannelDuration(String channelName, long duration, int channel) {
        Map<Object, Object> params = new HashMap<>();
        params.put("duration", duration / 1000);
        params.put("channel", "" + channel);
        logEvent(3101005, channelName, params);
    }

    /**
     * Unlike the other duration methods, this one puts duration, start and end into the map
     * unscaled, and channel is a long rather than an int.
     */
    public void trackChannelTiming(String channelName, long duration,long start,long end, long channel) {
        Map<Object, Object> params = new HashMap<>();
        params.put("duration", duration);
        params.put("start", start);
        params.put("end", end);
        params.put("channel", "" + channel);
        logEvent(3101004, channelName, params);
    }

    public void trackColumnClicked(String column, String newid, int columnid) {
        Map<Object, Object> params = new HashMap<>();
        params.put("columnId", newid);
        params.put("columnTypeId", "" + columnid);
        logEvent(3102001, column, params);
    }

    public void trackColumnDurationDefault(String coursename, String columnid, int columnTypeId, long c) {
        Map<Object, Object> params = new HashMap<>();
        // TextUtils.isEmpty treats null and "" alike, so either one puts "default" in both entries
        // and columnTypeId is ignored.
        if (TextUtils.isEmpty(columnid)) {
            params.put("columnId", "default");
            params.put("columnTypeId", "default");
        } else {
            params.put("columnId", columnid);
            params.put("columnTypeId", "" + columnTypeId);
        }

        params.put("duration", c / 1000);
        logEvent(3102002, coursename, params);
    }

    /**
     * Sent with no parameter map.
     */
    public void trackPlayStart(String video) {
        trackEvent(3103001, video);
    }

    public void trackPlayDuration(String video, long duration) {
        Map<Object, Object> params = new HashMap<>();
        params.put("duration", duration / 1000);
        logEvent(3103002, video, params);
    }

    public void trackChatEntered(int chatId, int chatTypeId) {
        Map<Object, Object> params = new HashMap<>();
        params.put("chatTypeId", "" + chatTypeId);
        // The chat id, not a name, is the event label here.
        logEvent(3104001, "" + chatId, params);
    }

    public void trackExamDuration(String channel, String examName, long examid) {
        Map<Object, Object> params = new HashMap<>();
        params.put("examId", examName);
        params.put("duration", examid / 1000);
        logEvent(3105001, channel, params);

    }
}
