package com.ixletia.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import com.a.analytics.Analytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.db.RedDotStore;
import com.ixletia.push.PushClickHandler;
import com.ixletia.push.PushManager;
import com.ixletia.service.InitIntentService;
import com.ixletia.service.NetBroadcastReceiver;
import com.ixletia.ui.view.SplashActivity;
import com.liulishuo.filedownloader.FileDownloader;
import com.net.http.ScreenUtils;
import com.sdk.analytics.crash.CrashHandler;
import com.umeng.message.PushAgent;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import analytics.StatisticsHelper;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * The application the manifest names. Its start-up readies what the rest of the code takes as
 * given: the URL configuration, the network queue, the database, Fresco, FileDownloader, the
 * crash handler, both trackers, push with its click handler (bound to each signed-in user through
 * UserManager) and the connectivity receiver.
 */
// The reader (utils/FBReaderHelper) casts the application to ZLAndroidApplication.
public class BaseApplication extends ZLAndroidApplication {

    /** Placeholders, like the other credentials in the code. */
    static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    /** After this long in the background, the reader's start shows the splash again. */
    static final long SPLASH_IDLE_MILLIS = 30 * 60 * 1000L;

    private static BaseApplication instance;
    private static boolean ready;

    /** The dynamic page style the server chose last (HomeInfoFragment). */
    public static int appState;

    /** Audio downloads started on the audio detail screen: key columnId_rank → download id. */
    private static final List<HashMap<String, Integer>> events = new ArrayList<>();

    private long backgroundSince;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UrlConfiguration.loadUrlConfiguration(this);
        Network.newInstance(this);
        RedDotStore.init(this);
        Fresco.initialize(this);
        FileDownloader.setup(this);
        new CrashHandler().init(this);
        StatisticsHelper.init(this, true, false);
        PushManager.init(this, UMENG_MESSAGE_SECRET, UMENG_APP_KEY);
        PushAgent.getInstance(this).setNotificationClickHandler(new PushClickHandler());
        UserManager.getInstance().init(this, new UserManager.SessionListener() {
            @Override
            public void onSignedIn(User user) {
                PushManager.register(BaseApplication.this, user);
            }

            @Override
            public void onSignedOut(User user, boolean unregisterPush) {
                if (unregisterPush) {
                    PushManager.unregister(BaseApplication.this, user);
                }
            }
        });
        registerReceiver(new NetBroadcastReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Analytics.startMonitoring(this);
        ready = true;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static BaseApplication getApplication() {
        return instance;
    }

    /** The package name, as res:// image URIs need it. */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    /** True once the start-up in onCreate has run. */
    public static boolean isReady() {
        return ready;
    }

    public static void addEvent(String key, int downloadId) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).containsKey(key)) {
                    events.remove(i);
                }
            }
            HashMap<String, Integer> event = new HashMap<>();
            event.put(key, downloadId);
            events.add(event);
        }
    }

    public static List<HashMap<String, Integer>> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * Work that runs on when the screens close: the read-log upload and, for a signed-in user, the
     * record sync of InitIntentService.
     */
    public void startBackgroundServices() {
        startInitCommand(1);
        if (UserManager.getInstance().getLoginState() == 1) {
            startInitCommand(2);
        }
    }

    private void startInitCommand(int command) {
        Intent intent = new Intent(this, InitIntentService.class).putExtra("action_command", command);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /** The reader's stop: remembers when the app left the foreground. */
    public void updateForegroundState() {
        if (ScreenUtils.isAppInBackground(this)) {
            backgroundSince = SystemClock.elapsedRealtime();
        } else {
            backgroundSince = 0;
        }
    }

    /** The reader's start: after a long stay in the background the splash signs in anew. */
    public void showSplashIfIdle() {
        if (backgroundSince > 0 && SystemClock.elapsedRealtime() - backgroundSince > SPLASH_IDLE_MILLIS) {
            backgroundSince = 0;
            startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
