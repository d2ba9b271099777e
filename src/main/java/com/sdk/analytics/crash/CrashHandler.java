/*
 * Reports uncaught exceptions by becoming the process-wide default handler. The crash's stack
 * trace goes to Analytics.trackError, then Analytics.startMonitoring runs, then the handler that
 * was installed earlier gets the crash. init must run before any crash so that the context and the
 * previous handler are set.
 */
package com.sdk.analytics.crash;

import android.content.Context;

import com.a.analytics.Analytics;
import com.net.http.CommonUtils;

/**
 * 崩溃异常处理类
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** 上下文 */
    private Context context;

    /** 默认的异常处理 */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void init(Context context) {
        this.context = context;
        // The previous handler must be read before the replacement; reading it afterwards would
        // return this object.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleCrash returns true for any non-null throwable, even when the trace text is null,
        // so startMonitoring runs in that case too.
        if(handleCrash(ex))
            Analytics.startMonitoring(context);

        // Delegation comes after tracking. If no handler existed when init ran, processing stops
        // here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private boolean handleCrash(Throwable ex) {
        if (ex == null) {
            return false;
        }
        String stackTraceString = CommonUtils.getStackTraceString(ex);
        if(stackTraceString != null) {
            Analytics.trackError(context, stackTraceString);
        }
        return true;
    }

}
