/*
 * Opens the app's greenDAO databases and, when the schema version changes, brings an existing
 * database forward without dropping its data. onUpgrade creates each table only if it is absent,
 * then adds columns that tables created under older schemas lack. hasColumn and addColumnIfMissing
 * do the column probing. BagDatabaseManager and BagMigrator both open their databases through this
 * class.
 */
package com.ixletia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import greendao.robot.AudioDownloadDao;
import greendao.robot.AudioRecordDao;
import greendao.robot.AudioRecordForPointDao;
import greendao.robot.BookMissionDao;
import greendao.robot.BookReadDao;
import greendao.robot.BookTaskDao;
import greendao.robot.ContestAnswerDao;
import greendao.robot.ContestRecordDao;
import greendao.robot.DaoMaster;
import greendao.robot.NewRecommendReadRecordDao;
import greendao.robot.PaperAnswerDao;
import greendao.robot.PaperQuestionDao;
import greendao.robot.RandomPaperDao;
import greendao.robot.ReadPositionDao;
import greendao.robot.ReadRecordDao;
import greendao.robot.ReadRecordLogDao;
import greendao.robot.RedDotDao;

public class BagOpenHelper extends DaoMaster.DevOpenHelper {

    public BagOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Looks up the table's row in sqlite_master and treats the column as present when the stored
     * CREATE statement contains the column name as a substring. For example, a table whose SQL
     * contains "TASK_ID" reports TASK_ID as present. Query errors are swallowed and read as
     * absent.
     */
    private boolean hasColumn(org.greenrobot.greendao.database.Database db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean has = false;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[]{tableName, "%" + columnName + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                has = true;
            }
        } catch (Exception ex) {
            //ignore
        } finally {
            // Closed in finally, so the cursor is released on the error path too.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return has;
    }

    private void addColumnIfMissing(org.greenrobot.greendao.database.Database db, String tableName, String columnName, String columnType) {
        if (!hasColumn(db, tableName, columnName)) {
            db.execSQL("alter table " + tableName + " add " + columnName + " " + columnType);
        }
    }

    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        PaperQuestionDao.createTable(db, true);

        PaperAnswerDao.createTable(db, true);

        RandomPaperDao.createTable(db, true);

        ContestAnswerDao.createTable(db, true);

        ContestRecordDao.createTable(db, true);

        RedDotDao.createTable(db, true);

        ReadRecordLogDao.createTable(db, true);
        BookMissionDao.createTable(db, true);
        BookReadDao.createTable(db, true);
        addColumnIfMissing(db, "READ_RECORD", ReadRecordDao.Properties.RunningTitle.columnName, "TEXT");

        // BOOK_MISSION is created just above, before its columns are probed. On a freshly created
        // table the columns are already in the CREATE statement, so no ALTER runs.
        addColumnIfMissing(db, "BOOK_MISSION", BookMissionDao.Properties.NewChapter.columnName, "BOOLEAN");
        addColumnIfMissing(db, "BOOK_MISSION", BookMissionDao.Properties.BookId.columnName, "TEXT");
        addColumnIfMissing(db, "BOOK_MISSION", BookMissionDao.Properties.TaskId.columnName, "TEXT");
        BookTaskDao.createTable(db, true);

        AudioDownloadDao.createTable(db, true);
        AudioRecordDao.createTable(db, true);
        AudioRecordForPointDao.createTable(db, true);
        addColumnIfMissing(db, "AUDIO_DOWNLOAD", AudioDownloadDao.Properties.AudioInstruction.columnName, "TEXT");


        ReadPositionDao.createTable(db, true);

        NewRecommendReadRecordDao.createTable(db, true);
    }
}
