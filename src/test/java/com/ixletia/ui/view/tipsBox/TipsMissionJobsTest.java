package com.ixletia.ui.view.tipsBox;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.ui.view.main.MainFrameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Task notices (a push or a link, routed by the main frame) open the tips-box screens for a task and a book recommendation. */
@RunWith(RobolectricTestRunner.class)
public class TipsMissionJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The first started activity of the type, built from the intent the app passed. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric does not start activities itself. Each call drains the recorded start
        // intents until one names the wanted class, so starts of other classes recorded before it
        // are consumed and are lost to later calls.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                // setup() runs the found activity through create, start and resume with the app's
                // own intent, so its views hold the shown data.
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    @Test
    public void taskAndBookRecommendNoticesShowTheirDetails() throws Exception {
        ActivityController<MainFrameActivity> main = Robolectric.buildActivity(MainFrameActivity.class, link("period_task",
                "{\"id\":\"t1\",\"name\":\"学时积累\",\"description\":\"每月四学时\",\"source\":\"第一支部\",\"books\":[{\"id\":\"b1\",\"name\":\"党章\"}]}")).setup();
        TipsMissionActivity task = next(main.get(), TipsMissionActivity.class);
        assertEquals(task.getString(R.string.main_box_tips_period_book_recommend_title), text(task, R.id.tv_title));
        assertEquals("学时积累", text(task, R.id.tv_name));
        assertEquals("每月四学时", text(task, R.id.tv_instructions));
        assertEquals("第一支部", text(task, R.id.tv_source));
        assertNotNull(shownText(task, "党章"));

        // newIntent delivers the second link to the already created main frame, as a link arriving
        // while the app runs, instead of building a new main frame.
        main.newIntent(link("book_recommend", "{\"name\":\"好书推荐\",\"description\":\"推荐阅读党史\",\"startTime\":\"2020-09-01\","
                + "\"endTime\":\"2020-09-30\",\"books\":[{\"id\":\"b2\",\"name\":\"党史\"}]}"));
        TipsBookRecommendActivity book = next(main.get(), TipsBookRecommendActivity.class);
        assertEquals("好书推荐", text(book, R.id.tv_name));
        assertEquals("2020-09-01 至 2020-09-30", text(book, R.id.tv_date));
        assertNotNull(shownText(book, "党史"));
    }
}
