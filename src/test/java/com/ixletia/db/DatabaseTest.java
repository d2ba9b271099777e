package com.ixletia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.ExamContest;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.db.helper.UserOpenHelper;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The "bag_repository" database through its helpers, closed and opened again as at a new start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication is not in the build yet
public class DatabaseTest {

    private static void reopen() {
        if (BagDatabaseManager.instance != null) {
            BagDatabaseManager.getInstance().getDaoSession().getDatabase().close();
        }
        // as RedDotStore.init
        BagDatabaseManager.install(RuntimeEnvironment.getApplication());
    }

    private static ExamContest contest(String id, String updateTime) {
        return VolleyManager.sGson.fromJson("{\"id\":\"" + id + "\",\"updateTime\":\"" + updateTime + "\"}", ExamContest.class);
    }

    @Test
    public void savedUserIsReadBackAfterReopen() {
        reopen();
        User user = new User();
        user.setUid("u1");
        user.setName("王芳");
        new UserOpenHelper().insertOrReplace(user);
        reopen();
        assertEquals("王芳", new UserOpenHelper().load("u1").getName());
    }

    @Test
    public void readDotStaysReadAfterReopenUntilItsItemIsUpdated() {
        reopen();
        new RedDotOpenHelper().readRedDot("t1", "c1", "contests");
        reopen();
        RedDotOpenHelper helper = new RedDotOpenHelper();
        ArrayList<ExamContest> contests = helper.updateContestList(
                new ArrayList<>(Arrays.asList(contest("c1", "t1"), contest("c2", "t1"))), true);
        assertFalse(contests.get(0).isDot());
        assertTrue(contests.get(1).isDot());
        assertEquals(RedDotOpenHelper.STATUS_CONTESTS, (int) helper.getRedStatus());
        assertTrue(helper.updateContestList(new ArrayList<>(Arrays.asList(contest("c1", "t2"))), true).get(0).isDot());
    }
}
