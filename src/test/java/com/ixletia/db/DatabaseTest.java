/*
 * Robolectric tests of the local database through its helper classes. Each test writes data,
 * simulates a restart with reopen, then reads back. The tests cover a saved user, read red dots on
 * contests, and BagMigrator moving data from an older database into the current one.
 */
package com.ixletia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.ExamContest;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.db.helper.UserOpenHelper;

import greendao.robot.DaoMaster;
import greendao.robot.User;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "bag_repository" database through its helpers, closed and opened again as at a new start. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Closes the session's database and runs RedDotStore.init again, as at app start, so later
     * reads show what survived.
     */
    private void reopen() {
        BagDatabaseManager.getInstance().getDaoSession().getDatabase().close();
        RedDotStore.init(app);
    }

    private static User user(String uid, String name) {
        User user = new User();
        user.setUid(uid);
        user.setName(name);
        return user;
    }

    private static ExamContest contest(String id, String updateTime) {
        return VolleyManager.sGson.fromJson("{\"id\":\"" + id + "\",\"updateTime\":\"" + updateTime + "\"}", ExamContest.class);
    }

    @Test
    public void savedUserIsReadBackAfterReopen() {
        new UserOpenHelper().insertOrReplace(user("u1", "王芳"));
        reopen();
        assertEquals("王芳", new UserOpenHelper().load("u1").getName());
    }

    @Test
    public void readDotStaysReadAfterReopenUntilItsItemIsUpdated() {
        // Marks item c1 in the contests group as read at update time t1.
        new RedDotOpenHelper().readRedDot("t1", "c1", "contests");
        reopen();
        RedDotOpenHelper helper = new RedDotOpenHelper();
        ArrayList<ExamContest> contests = helper.updateContestList(
                new ArrayList<>(Arrays.asList(contest("c1", "t1"), contest("c2", "t1"))), true);
        // c1, read at its current time, stays clear; c2, never read, gets a dot, and the red
        // status becomes the contests status.
        assertFalse(contests.get(0).isDot());
        assertTrue(contests.get(1).isDot());
        assertEquals(RedDotOpenHelper.STATUS_CONTESTS, (int) helper.getRedStatus());
        // The same c1 with a newer update time, t2, shows a dot again.
        assertTrue(helper.updateContestList(new ArrayList<>(Arrays.asList(contest("c1", "t2"))), true).get(0).isDot());
    }

    @Test
    public void migratorMovesTheOldDatabaseIntoTheNewOne() {
        // Fills a database named bag_db through the same DAO classes, for the migrator to find.
        Database old = new BagOpenHelper(app, "bag_db", null).getWritableDb();
        new DaoMaster(old).newSession().getUserDao().insert(user("u2", "李娜"));
        old.close();
        // as SplashActivity
        BagMigrator migrator = new BagMigrator(app);
        assertTrue(migrator.hasOldDatabase());
        // Migration succeeds, the old database is gone, and the user is readable from the current
        // database.
        assertTrue(migrator.migrate());
        assertFalse(migrator.hasOldDatabase());
        assertEquals("李娜", new UserOpenHelper().load("u2").getName());
    }
}
