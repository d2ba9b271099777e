/*
 * Static entry points for installing the shared database and for wiping read-progress data.
 */
package com.ixletia.db;

import android.content.Context;

import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.ui.view.main.collection.BookCollectionManager;

public class RedDotStore {
    static RedDotOpenHelper redDotHelper;

    /**
     * Installs the shared database manager with the application context, which outlives any
     * activity.
     */
    public static void init(Context context) {
        BagDatabaseManager.install(context.getApplicationContext());
    }

    /**
     * Deletes every red-dot row after the collection's read quotas are cleared; the helper is
     * created lazily on first use.
     */
    public static void clearReadData() {
        BookCollectionManager.getInstance().bookCollection.clearAllReadBookQuota();
        getHelper().deleteAll();
    }

    private static RedDotOpenHelper getHelper() {
        if (redDotHelper == null) {
            redDotHelper = new RedDotOpenHelper();
        }

        return redDotHelper;
    }
}
