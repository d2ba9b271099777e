/*
 * Copies the rows of ten entity tables out of the older bag_db database, which is opened without a
 * key, into the stores behind the matching helper classes, then deletes bag_db. Callers check
 * hasOldDatabase and then call migrate. migrate opens bag_db through BagOpenHelper, reads each
 * table with its generated DAO, and writes the list through the helper's insertOrReplaceInTx. Each
 * table is copied in its own try block, so a failing table is logged and marks the run failed
 * without stopping the rest. The old file is removed only when every table copied.
 */
package com.ixletia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.db.helper.ContestAnswerOpenHelper;
import com.ixletia.db.helper.ContestRecordOpenHelper;
import com.ixletia.db.helper.PaperAnswerOpenHelper;
import com.ixletia.db.helper.PaperQuestionOpenHelper;
import com.ixletia.db.helper.RandomPaperOpenHelper;
import com.ixletia.db.helper.ReadLogOpenHelper;
import com.ixletia.db.helper.ReadRecordOpenHelper;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.db.helper.UserOpenHelper;

import greendao.robot.BookShelf;
import greendao.robot.ContestAnswer;
import greendao.robot.ContestRecord;
import greendao.robot.DaoMaster;
import greendao.robot.DaoSession;
import greendao.robot.PaperAnswer;
import greendao.robot.PaperQuestion;
import greendao.robot.RandomPaper;
import greendao.robot.ReadRecord;
import greendao.robot.ReadRecordLog;
import greendao.robot.RedDot;
import greendao.robot.User;

import java.io.File;
import java.util.List;

public class BagMigrator {
    Context context;

    public BagMigrator(Context context) {
        // Keeps the application context, so the migrator does not hold on to an activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    /**
     * Checks whether the bag_db file exists in the app's database directory; any exception while
     * resolving the path counts as no database.
     */
    public boolean hasOldDatabase() {
        try {
            String path = context.getDatabasePath("bag_db").getPath();
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false when Context.deleteDatabase could not remove the file, which migrate treats as
     * a failed migration.
     */
    protected boolean deleteOldDatabase() {
        return context.deleteDatabase("bag_db");
    }

    /**
     * Returns true only when every table copied and bag_db was then deleted; when it returns
     * false, bag_db is left in place.
     */
    public boolean migrate() {
        boolean success = true;
        try {
            // Setup Database and Daos
            SQLiteDatabase db = new BagOpenHelper(context, "bag_db", null).getWritableDatabase();
            // This session is local to migrate and separate from the one BagDatabaseManager holds;
            // it is used only for reading.
            DaoSession daoSession = new DaoMaster(db).newSession();

            try {
                // user
                List<User> user_recode = daoSession.getUserDao().loadAll();
                UserOpenHelper userOpenHelper = new UserOpenHelper();
                userOpenHelper.insertOrReplaceInTx(user_recode);
                user_recode.clear();
            } catch (Exception e) {
                // Only the table name is logged; the exception itself is dropped and the method
                // goes on with the next table.
                Log.e("bag", "BagMigrate processDataBase User");
                success = false;
            }

            try {
                // readRecord
                List<ReadRecord> readRecords = daoSession.getReadRecordDao().loadAll();
                ReadRecordOpenHelper readRecordOpenHelper = new ReadRecordOpenHelper();
                readRecordOpenHelper.insertOrReplaceInTx(readRecords);
                readRecords.clear();
            } catch (Exception e) {
                Log.e("bag", "BagMigrate processDataBase ReadRecord");
                success = false;
            }

            try {
                // bookShelf
                List<BookShelf> bookShelves = daoSession.getBookShelfDao().loadAll();
                BookShelfOpenHelper bookShelfOpenHelper = new BookShelfOpenHelper();
                bookShelfOpenHelper.insertOrReplaceInTx(bookShelves);
                bookShelves.clear();
            } catch (Exception e) {
                Log.e("bag", "BagMigrate processDataBase BookShelf");
                success = false;
            }

            try {
                // question
                List<PaperQuestion> paperQuestions = daoSession.getPaperQuestionDao().loadAll();
                PaperQuestionOpenHelper questionOpenHelper = new PaperQuestionOpenHelper();
                questionOpenHelper.insertOrReplaceInTx(paperQuestions);
                paperQuestions.clear();
            } catch (Exception e) {
                Log.e("bag", "BagMigrate processDataBase PaperQuestion");
                success = false;
            }

            try {
                // answer
                List<PaperAnswer> paperAnswers = daoSession.getPaperAnswerDao().loadAll();
                PaperAnswerOpenHelper paperAnswerOpenHelper = new PaperAnswerOpenHelper();
                paperAnswerOpenHelper.insertOrReplaceInTx(paperAnswers);
                paperAnswers.clear();
            } catch (Exception e) {
                Log.e("bag", "BagMigrate processDataBase PaperAnswer");
                success = false;
            }

            try {
                //  RandomPaper
                List<RandomPaper> randomPapers = daoSession.getRandomPaperDao().loadAll();
                RandomPaperOpenHelper randomPaperOpenHelper = new RandomPaperOpenHelper();
                randomPaperOpenHelper.insertOrReplaceInTx(randomPapers);
                randomPapers.clear();
            } catch (Exception e) {
                Log.e("bag", "BagMigrate processDataBase RandomPaper");
                success = false;
            }

            try {
                // ContestAnswer
                List<ContestAnswer> contestAnswers = daoSession.getContestAnswerDao().loadAll();
                ContestAnswerOpenHelper contestAnswerOpenHelper = new ContestAnswerOpenHelper();
                contestAnswerOpenHelper.insertOrReplaceInTx(contestAnswers);
                contestAnswers.clear();
            } catch (Exception e) {
                Log.e("bag", "BagMigrate processDataBase ContestAnswer");
                success = false;
            }

            try {
                // ContestRecord
                List<ContestRecord> contestRecords = daoSession.getContestRecordDao().loadAll();
                ContestRecordOpenHelper contestRecordOpenHelper = new ContestRecordOpenHelper();
                contestRecordOpenHelper.insertOrReplaceInTx(contestRecords);
                contestRecords.clear();
            } catch (Exception e) {
                Log.e("bag", "BagMigrate processDataBase ContestRecord");
                success = false;
            }

            try {
                // RedDot
                List<RedDot> redDots = daoSession.getRedDotDao().loadAll();
                RedDotOpenHelper redDotOpenHelper = new RedDotOpenHelper();
                redDotOpenHelper.insertOrReplaceInTx(redDots);
                redDots.clear();
            } catch (Exception e) {
                Log.e("bag", "BagMigrate processDataBase RedDot");
                success = false;
            }

            try {
                // ReadLog
                List<ReadRecordLog> readRecordLogs = daoSession.getReadRecordLogDao().loadAll();
                ReadLogOpenHelper logOpenHelper = new ReadLogOpenHelper();
                logOpenHelper.insertOrReplaceInTx(readRecordLogs);
                readRecordLogs.clear();
            } catch (Exception e) {
                Log.e("bag", "BagMigrate processDataBase ReadRecordLog");
                success = false;
            }

            // The old database is closed before it is deleted; the && short-circuits, so
            // deleteOldDatabase is not called at all once any table has failed.
            daoSession.getDatabase().close();
            success = success && deleteOldDatabase();
        } catch (Exception e) {
            // Reached when opening, closing or deleting bag_db throws; migrate then returns false.
            Log.e("bag", "BagMigrate processDataBase Exception:" + e.getMessage());
            success = false;
        }
        return success;
    }
}
