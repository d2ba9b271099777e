/*
 * Drives the past-events screen end to end. Canned answers are served first, then the main
 * screen's mine tab leads to the history entry, and the test builds HistoryMissionActivity itself
 * from the captured intent. It checks the requests the screen sent, which are expired missions for
 * u1 and book info for the mission's books. It also checks that both kinds of expired entry refuse
 * to start with a toast, and that choosing a type in the top selector narrows the list.
 */
package com.ixletia.ui.view.menu;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;

/** Past study events (历史活动), reached from the "mine" tab. */
@RunWith(RobolectricTestRunner.class)
public class HistoryMissionJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend rooted in a fresh temporary folder. signIn fixes the
        // user, company and group ids (u1, c1, g1) that the request checks below expect.
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        // Announces a connectivity change to the app before the main screen is built.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pastTasksAreListedFilteredAndExpiredOnesSaySo() throws Exception {
        // The other record kinds answer with empty lists, so only the served mission and exam
        // paper can fill the history list.
        for (String key : new String[]{"period_task_record_url", "get_limited_point_url", "get_experience_event_url",
                "get_point_exchange_activities_url", "get_audio_column_mission"}) {
            serve(key, "{\"code\":0,\"data\":[]}");
        }
        // One mission whose single book b1 appears in both the record detail and the task's books.
        // Its stamps and the exam paper's make both entries count as expired, as the toasts below
        // assert.
        serve("mission_record_url", "{\"code\":0,\"data\":[{\"id\":\"m1\",\"process\":40,\"detail\":[{\"book\":\"b1\",\"process\":40}],\"task\":{\"id\":\"t1\","
                + "\"name\":\"学习党章\",\"taskType\":0,\"createStamp\":1500000200,\"endStamp\":1500100000,\"books\":[{\"id\":\"b1\",\"name\":\"党章\","
                + "\"file\":\"http://127.0.0.1/b1.txt\",\"lastDaysCount\":5}]}}]}");
        serve("get_exam_mix_url", "{\"code\":0,\"data\":{\"exampapers\":[{\"id\":\"p1\",\"title\":\"党史测试\",\"createStamp\":1500000100}]}}");
        serve("books_info_url", "{\"code\":0,\"data\":[{\"book\":\"b1\",\"referencedStatus\":false}]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_mine).performClick();
        shownText(main, "历史活动");
        main.findViewById(R.id.ll_history_mission).performClick();
        // The click only records the start; the test then builds the history activity from that
        // captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryMissionActivity.class.getName(), intent.getComponent().getClassName());
        HistoryMissionActivity history = Robolectric.buildActivity(HistoryMissionActivity.class, intent).setup().get();

        RecyclerView list = history.findViewById(R.id.swipe_target);
        // Waits for both the list to settle at three adapter items and the book-info POST to
        // arrive, since the body of that second request is checked next.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 3 && request(backend, "POST /books_info_url") != null));
        assertNotNull(request(backend, "GET /mission_record_url/u1?expired=true"));
        // The body names b1, taken from the mission's books, and the signed-in company c1.
        assertTrue(request(backend, "POST /books_info_url").contains("{\"books\":[\"b1\"],\"company\":\"c1\"}"));
        View task = row(list, 0);
        assertEquals("学习党章", ((TextView) task.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView books = task.findViewById(R.id.rv_book);
        assertTrue(idleUntil(() -> books.getChildCount() == 1));
        // Sharing a book of an expired task shows the overdue string instead of going further.
        books.getChildAt(0).findViewById(R.id.tv_share).performClick();
        assertEquals(history.getString(R.string.main_tips_overdue), toastText());
        View exam = row(list, 1);
        assertEquals("党史测试", ((TextView) exam.findViewById(R.id.tv_name)).getText().toString());
        exam.findViewById(R.id.tv_start).performClick();
        assertEquals("活动已过期", toastText());

        // tv_right opens the filter and top_select_type its type list; position 7 must be bound
        // before its text can be read.
        history.findViewById(R.id.tv_right).performClick();
        history.findViewById(R.id.top_select_type).performClick();
        RecyclerView types = history.findViewById(R.id.rv_top_select);
        assertTrue(idleUntil(() -> types.findViewHolderForAdapterPosition(7) != null));
        TextView sets = types.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.item_select_content);
        assertEquals("套题巩固", sets.getText().toString());
        sets.performClick();
        // After choosing that type the count drops from three to two, and the exam paper moves to
        // the first row.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("党史测试", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
    }
}
