/*
 * Turns tracked events, page starts and crash stacks into JSON reports and keeps them in one queue
 * file until an upload succeeds. trackEvent and pageStart copy the caller's map through record,
 * trackError wraps the stack, and all three end in append, which adds the report to the file.
 * startMonitoring reads a snapshot of the file, uploads it, and on success calls drop with the
 * snapshot's size. append, drop and the snapshot read all hold the class lock, so none of them
 * reads the file while another rewrites it.
 */
package com.a.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.entity.UrlDeclaredBaseJsonEntity;
import com.ixletia.base.network.error.NetworkError;
import com.net.http.FileStore;
import com.net.http.Logger;
import com.net.http.PayloadBuilder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's event tracker, built on the analytics parts in com.net.http and com.sdk.analytics.
 * Each event, page visit or crash becomes a report in PayloadBuilder's shape (method = the event
 * name, timestamp, data = the app key, the kind and the caller's values). Reports queue in a
 * FileStore file, so a crash report outlives the process; startMonitoring (at start-up and after
 * a crash) sends the queue to the statistics host, URL key "statistics_upload_url", and drops the
 * reports the host took.
 */
public class Analytics {

    static final String QUEUE_FILE = "analytics_queue";
    static final String UPLOAD_KEY = "statistics_upload_url";

    public static void trackEvent(Context context, String event, Map<String, ?> params) {
        record(context, event, "event", params);
    }

    public static void pageStart(Context context, String page, Map<String, ?> params) {
        record(context, page, "page", params);
    }

    public static void trackError(Context context, String stackTrace) {
        JSONObject values = new JSONObject();
        try {
            values.put("stack", stackTrace);
        } catch (JSONException ignored) {
        }
        append(context, "app_error", "error", values);
    }

    private static void record(Context context, String name, String kind, Map<String, ?> params) {
        JSONObject values = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                try {
                    // JSONObject.wrap turns maps, collections and arrays into JSON types; a value
                    // it cannot wrap comes back null, and putting null removes the key instead of
                    // storing it.
                    values.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                } catch (JSONException ignored) {
                }
            }
        }
        append(context, name, kind, values);
    }

    private static synchronized void append(Context context, String name, String kind, JSONObject values) {
        // A null context or an empty name drops the report silently.
        if (context == null || TextUtils.isEmpty(name)) {
            return;
        }
        try {
            String simple = PayloadBuilder.buildSimpleReport(name);
            if (simple == null) {
                return;
            }
            JSONObject report = new JSONObject(simple);
            JSONObject data = report.getJSONObject("data");
            data.put("kind", kind);
            JSONArray keys = values.names();
            for (int i = 0; keys != null && i < keys.length(); i++) {
                // The caller's values go in after kind, so a parameter named kind replaces it.
                data.put(keys.getString(i), values.get(keys.getString(i)));
            }
            Context app = appContext(context);
            JSONArray queue = FileStore.loadJsonFile(app, QUEUE_FILE);
            queue.put(report);
            FileStore.saveJsonFile(app, queue, QUEUE_FILE);
            Logger.logDebug("%s %s", name, data);
        } catch (JSONException e) {
            Logger.logThrowable(e, "report %s", name);
        }
    }

    public static void startMonitoring(Context context) {
        if (context == null || Network.getInstance() == null) {
            return;
        }
        final Context app = appContext(context);
        final JSONArray queue;
        // Read under the same lock as append and drop, so the snapshot never catches a
        // half-written file.
        synchronized (Analytics.class) {
            queue = FileStore.loadJsonFile(app, QUEUE_FILE);
        }
        if (queue.length() == 0) {
            return;
        }
        try {
            // With no upload URL, or a configuration that throws because it is not loaded, the
            // reports stay queued for the next call.
            if (TextUtils.isEmpty(UrlConfiguration.getElementByName(UPLOAD_KEY))) {
                return;
            }
        } catch (RuntimeException notLoaded) {
            return;
        }
        // Fixed now, because reports appended during the upload must not be removed when it
        // succeeds.
        final int sent = queue.length();
        UrlDeclaredBaseJsonEntity entity = new UrlDeclaredBaseJsonEntity() {
            JSONArray reports = queue;

            @Override
            public String host() {
                return UPLOAD_KEY;
            }

            @Override
            public boolean isJsonArray() {
                return true;
            }
        };
        Network.getInstance().connect(entity, new NetworkListener.StringListener() {
            @Override
            public void onSuccess(String response) {
                drop(app, sent);
            }

            @Override
            public void onError(NetworkError error) {
                // Nothing is removed on failure, so the same reports go out again next time.
                Logger.logError("upload failed: %s", error.getMessage());
            }
        });
    }

    /** Removes the first count reports, which the host has taken; later ones stay queued. */
    private static synchronized void drop(Context app, int count) {
        JSONArray queue = FileStore.loadJsonFile(app, QUEUE_FILE);
        JSONArray rest = new JSONArray();
        // Reports are only appended at the end, so the first count are the ones sent: 3 sent, 2
        // appended meanwhile, the file holds 5 and indices 3 and 4 survive. A count at or above
        // the length leaves an empty queue.
        for (int i = count; i < queue.length(); i++) {
            rest.put(queue.opt(i));
        }
        FileStore.saveJsonFile(app, rest, QUEUE_FILE);
    }

    private static Context appContext(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
