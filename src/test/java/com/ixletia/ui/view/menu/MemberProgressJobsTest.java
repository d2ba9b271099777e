/*
 * Covers the statistics path from the menu to the member list and on into one member's task
 * detail, plus the member list when its screen is destroyed mid-load. The first test serves a
 * group with two members and checks the default and the toggled ordering. It then opens the second
 * row's detail and checks the request it made and the formatted fields. The second test counts
 * finished group requests, so it can tell when the answer arrives after the activity is gone.
 */
package com.ixletia.ui.view.menu;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.ui.view.main.EventStatisticsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Members' progress in the branch's tasks: statistics menu, member list, one member's tasks. */
@RunWith(RobolectricTestRunner.class)
public class MemberProgressJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the text of the view with the given id in the row at position. It first idles until
     * that row is bound, because the row exists only once the adapter has its data and layout has
     * run.
     */
    private static String text(RecyclerView list, int position, int id) throws Exception {
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void membersAreSortedByProgressAndOneMembersTasksOpen() throws Exception {
        // Two members with process 30 and 80 and effective times 3600 and 7200 seconds, so each
        // ordering check below has a clear winner.
        serve(data.getRoot(), "task_member_group_url", "{\"code\":0,\"data\":{\"taskCount\":2,\"users\":[{\"id\":\"u2\",\"name\":\"王芳\","
                + "\"actived\":1,\"process\":30,\"effectiveTime\":3600},{\"id\":\"u3\",\"name\":\"李强\",\"actived\":1,\"process\":80,\"effectiveTime\":7200}]}}");
        serve(data.getRoot(), "task_member_detail_url", "{\"code\":0,\"data\":{\"taskDetails\":[{\"name\":\"学习党章\",\"process\":80,\"effectiveTime\":7200}]}}");
        EventStatisticsActivity menu = Robolectric.buildActivity(EventStatisticsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventStatisticsActivity.class)).setup().get();
        menu.findViewById(R.id.rl_task_statistic).performClick();
        MemberManageActivity members = next(menu, MemberManageActivity.class);
        assertEquals("图书任务统计", ((TextView) members.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = members.findViewById(R.id.swipe_target);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 2));
        // By default the member at 80 comes first, and the progress renders with a leading space
        // as " 80%".
        assertEquals("李强", text(list, 0, R.id.tv_name));
        assertEquals(" 80%", text(list, 0, R.id.tv_progress));
        // Toggling the progress tab reverses the order and puts the member at 30 on top.
        members.findViewById(R.id.tv_tab_progress).performClick();
        assertEquals("王芳", text(list, 0, R.id.tv_name));

        // Row 1 now holds the member at 80, whose id is u3, so the detail request is expected for
        // that id.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The started intent is awaited first; the request for u3 made by the click is checked
        // after it.
        assertTrue(idleUntil(() -> shadowOf(members).peekNextStartedActivity() != null));
        assertNotNull(request(backend, "GET /task_member_detail_url/u3"));
        MemberMissionDetailActivity detail = next(members, MemberMissionDetailActivity.class);
        assertEquals("李强", ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());
        RecyclerView tasks = detail.findViewById(R.id.swipe_target);
        assertEquals("学习党章", text(tasks, 0, R.id.tv_name));
        assertEquals(" 80%", text(tasks, 0, R.id.tv_progress));
        // An effective time of 7200 seconds is shown in whole hours: 7200 / 3600 = 2.
        assertEquals("2小时", text(tasks, 0, R.id.tv_time));
    }

    @Test
    public void leavingTheMembersWhileTheyLoadDropsTheirAnswer() throws Exception {
        serve(data.getRoot(), "task_member_group_url", "{\"code\":0,\"data\":{\"taskCount\":1,\"users\":[{\"id\":\"u2\",\"name\":\"王芳\",\"actived\":1,\"process\":30}]}}");
        // ended counts the group requests that have completed, letting the test wait for the one
        // still in flight.
        java.util.concurrent.atomic.AtomicInteger ended = requestsEnded("task_member_group_url");
        // Only create, start and resume are run, so the test controls when the screen is later
        // paused, stopped and destroyed.
        org.robolectric.android.controller.ActivityController<MemberManageActivity> members = Robolectric.buildActivity(MemberManageActivity.class,
                new Intent().putExtra("tag_statistic_type", 1)).create().start().resume();
        // the first load as the screen's posted pull starts it, then the user leaves before its answer is handled
        ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) members.get().findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // The screen is torn down right after the refresh starts, before the served answer is
        // handled.
        members.pause().stop().destroy();
        // Once the single request has ended, the destroyed screen's adapter must still be empty,
        // which shows the late answer was dropped.
        assertTrue(idleUntil(() -> ended.get() == 1));
        assertEquals(0, ((RecyclerView) members.get().findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }
}
