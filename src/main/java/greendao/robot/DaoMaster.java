/*
 * Ties the schema's 22 DAO classes together. It creates or drops every table, and it registers
 * each DAO class so that a DaoConfig exists for it. It then hands those configs to each new
 * DaoSession. The nested OpenHelper creates all tables when the database is first created, and
 * DevOpenHelper answers a schema upgrade by dropping and recreating every table. The usual path
 * runs from open helper to writable Database, then DaoMaster, then newSession, as newDevSession
 * shows.
 */
package greendao.robot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 113): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {

    /**
     * This version is passed to the open helpers; when a stored database has a lower version, the
     * helper calls onUpgrade with the old and new numbers.
     */
    public static final int SCHEMA_VERSION = 113;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO runs its own CREATE TABLE. A table added to the schema must also be added here,
        // in dropAllTables and in the constructor below.
        AudioDownloadDao.createTable(db, ifNotExists);
        AudioRecordDao.createTable(db, ifNotExists);
        AudioRecordForPointDao.createTable(db, ifNotExists);
        BookInfoDao.createTable(db, ifNotExists);
        BookMissionDao.createTable(db, ifNotExists);
        BookReadDao.createTable(db, ifNotExists);
        BookShelfDao.createTable(db, ifNotExists);
        BookTaskDao.createTable(db, ifNotExists);
        ChatMessageDao.createTable(db, ifNotExists);
        ContestAnswerDao.createTable(db, ifNotExists);
        ContestRecordDao.createTable(db, ifNotExists);
        ExperienceDao.createTable(db, ifNotExists);
        NewRecommendReadRecordDao.createTable(db, ifNotExists);
        PaperAnswerDao.createTable(db, ifNotExists);
        PaperQuestionDao.createTable(db, ifNotExists);
        RandomPaperDao.createTable(db, ifNotExists);
        ReadPositionDao.createTable(db, ifNotExists);
        ReadRecordDao.createTable(db, ifNotExists);
        ReadRecordLogDao.createTable(db, ifNotExists);
        RedDotDao.createTable(db, ifNotExists);
        SplashInfoDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, tables missing from the file are skipped instead of raising an
        // error.
        AudioDownloadDao.dropTable(db, ifExists);
        AudioRecordDao.dropTable(db, ifExists);
        AudioRecordForPointDao.dropTable(db, ifExists);
        BookInfoDao.dropTable(db, ifExists);
        BookMissionDao.dropTable(db, ifExists);
        BookReadDao.dropTable(db, ifExists);
        BookShelfDao.dropTable(db, ifExists);
        BookTaskDao.dropTable(db, ifExists);
        ChatMessageDao.dropTable(db, ifExists);
        ContestAnswerDao.dropTable(db, ifExists);
        ContestRecordDao.dropTable(db, ifExists);
        ExperienceDao.dropTable(db, ifExists);
        NewRecommendReadRecordDao.dropTable(db, ifExists);
        PaperAnswerDao.dropTable(db, ifExists);
        PaperQuestionDao.dropTable(db, ifExists);
        RandomPaperDao.dropTable(db, ifExists);
        ReadPositionDao.dropTable(db, ifExists);
        ReadRecordDao.dropTable(db, ifExists);
        ReadRecordLogDao.dropTable(db, ifExists);
        RedDotDao.dropTable(db, ifExists);
        SplashInfoDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }
    
    /** 
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Data can be lost: opening through DevOpenHelper drops every table when the stored schema
        // version is lower than SCHEMA_VERSION.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a plain Android SQLiteDatabase in StandardDatabase so the rest of greenDAO works
        // against the Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // registerDaoClass builds a DaoConfig for the DAO and stores it in daoConfigMap.
        // DaoSession reads every one of these entries, so a DAO left out here makes the session
        // constructor fail.
        registerDaoClass(AudioDownloadDao.class);
        registerDaoClass(AudioRecordDao.class);
        registerDaoClass(AudioRecordForPointDao.class);
        registerDaoClass(BookInfoDao.class);
        registerDaoClass(BookMissionDao.class);
        registerDaoClass(BookReadDao.class);
        registerDaoClass(BookShelfDao.class);
        registerDaoClass(BookTaskDao.class);
        registerDaoClass(ChatMessageDao.class);
        registerDaoClass(ContestAnswerDao.class);
        registerDaoClass(ContestRecordDao.class);
        registerDaoClass(ExperienceDao.class);
        registerDaoClass(NewRecommendReadRecordDao.class);
        registerDaoClass(PaperAnswerDao.class);
        registerDaoClass(PaperQuestionDao.class);
        registerDaoClass(RandomPaperDao.class);
        registerDaoClass(ReadPositionDao.class);
        registerDaoClass(ReadRecordDao.class);
        registerDaoClass(ReadRecordLogDao.class);
        registerDaoClass(RedDotDao.class);
        registerDaoClass(SplashInfoDao.class);
        registerDaoClass(UserDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // The given type sets caching for every DAO of the new session, for example
        // IdentityScopeType.None for no cache.
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        /**
         * The class is abstract because it supplies only onCreate; a subclass must decide what
         * onUpgrade does.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs when the database is first created, so the tables are created without
            // IF NOT EXISTS; a table that already existed would make this throw.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // oldVersion and newVersion are only logged. Every table is dropped whatever the
            // versions are, so all stored rows are lost.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Recreates the now empty tables at SCHEMA_VERSION through the same path as a first
            // open.
            onCreate(db);
        }
    }

}
