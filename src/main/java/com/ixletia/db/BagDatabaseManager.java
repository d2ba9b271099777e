/*
 * Holds one process-wide greenDAO session over the encrypted bag_repository database. install must
 * run before getInstance, which throws otherwise. BaseDao reads the session through getInstance
 * while initializing its fields, so every BaseDao subclass needs install to have run first.
 */
package com.ixletia.db;

import android.content.Context;

import com.ixletia.base.encrypt.AesFileCipher;

import greendao.robot.DaoMaster;
import greendao.robot.DaoSession;

public class BagDatabaseManager {
    static volatile BagDatabaseManager instance;
    private DaoSession daoSession;


    private BagDatabaseManager(Context context) {
        BagOpenHelper helper = new BagOpenHelper(context, "bag_repository", null);
        org.greenrobot.greendao.database.Database database = helper.getEncryptedWritableDb(AesFileCipher.key);
        DaoMaster daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    protected static void install(Context context) {
        // Each call opens a new session and replaces any earlier instance.
        instance = new BagDatabaseManager(context);
    }

    protected static BagDatabaseManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("BagDataBaseManager should install first");
        } else {
            return instance;
        }
    }

    protected DaoSession getDaoSession() {
        return daoSession;
    }
}
