package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Contests, exam and practice papers and random papers, from the study tab of the main frame. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
    static final String Q1 = "{\"id\":\"q1\",\"title\":\"党成立于哪一年\",\"type\":1,\"answers\":[{\"id\":\"a1\",\"answer\":\"1921年\",\"isRight\":true},{\"id\":\"a2\",\"answer\":\"1949年\",\"isRight\":false}]}";
    static final String Q2 = "{\"id\":\"q2\",\"title\":\"哪些是党的优良作风\",\"type\":2,\"answers\":[{\"id\":\"b1\",\"answer\":\"理论联系实际\",\"isRight\":true},{\"id\":\"b2\",\"answer\":\"密切联系群众\",\"isRight\":true},{\"id\":\"b3\",\"answer\":\"形式主义\",\"isRight\":false}]}";
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // every source of the study list answers, most of them with nothing
        for (String key : new String[]{"get_exam_mix_url", "get_point_exchange_activities_url", "get_limited_point_url",
                "get_experience_event_url", "get_audio_column_mission", "mission_record_url", "period_task_record_url"}) {
            serve(key, "{\"code\":0,\"data\":[]}");
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void serve(String key, String json) throws Exception {
        com.ixletia.testing.JobTestSupport.serve(data.getRoot(), key, json);
    }

    /** The main frame on its study tab, once its list shows the given number of rows. */
    private MainFrameActivity studyTab(int rows) throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_study_manage).performClick();
        RecyclerView list = main.studyEventFragment.recyclerView;
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null) || dbg(list) || dbg2(main));
        return main;
    }

    static boolean dbg(RecyclerView l) { System.out.println("DBG count=" + l.getAdapter().getItemCount() + " children=" + l.getChildCount() + " w=" + l.getWidth() + " h=" + l.getHeight() + " shown=" + l.isShown()); return false; }
    boolean dbg2(MainFrameActivity m) { System.out.println("DBG2 " + m.studyEventFragment.missionLoader.getStudyEvents().size() + " " + backend.requests()); return false; }
    private static View row(MainFrameActivity main, int position) {
        return main.studyEventFragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity the app started last, built from the intent it passed. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the answer with the given text on the question page shown at the position. */
    private static void choose(FragmentActivity a, int page, String answer) throws Exception {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> list.getChildCount() > 1));
        for (int i = 1; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (answer.equals(((TextView) child.findViewById(R.id.tv_name)).getText().toString())) {
                child.performClick();
                idleUntil(() -> true);
                return;
            }
        }
        fail("no answer " + answer);
    }

    static void click(View v) throws Exception {
        v.performClick();
        idleUntil(() -> true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void contestIsAnsweredOnePageAtATimeAndSubmitted() throws Exception {
        serve("get_exam_mix_url", "{\"code\":0,\"data\":{\"contests\":[{\"id\":\"k1\",\"title\":\"党史竞赛\",\"timeLimit\":600,\"userRecord\":{\"status\":0}}]}}");
        serve("get_contest_questions_url", "{\"code\":0,\"data\":{\"id\":\"k1\",\"title\":\"党史竞赛\",\"timeLimit\":600,\"questions\":[" + Q1 + "," + Q2 + "]}}");
        serve("submit_contest_answers_url", "{\"code\":0,\"message\":\"\"}");
        MainFrameActivity main = studyTab(2);
        click(row(main, 0).findViewById(R.id.tv_start));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_dlg_contest_tips), ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        prompt.findViewById(R.id.tv_ok).performClick();
        assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertTrue(request(backend, "POST /get_contest_questions_url").contains("\"contest\":\"k1\""));

        ExamContestActivity contest = next(main, ExamContestActivity.class);
        assertTrue(idleUntil(() -> contest.bottomLayout.getVisibility() == View.VISIBLE));
        assertEquals("党史竞赛", text(contest, R.id.tv_title));
        assertEquals("1/2", text(contest, R.id.tv_number));
        click(contest.nextView);
        assertEquals(contest.getString(R.string.main_page_contest_no_answered), toastText());
        choose(contest, 0, "1921年");
        click(contest.nextView);
        assertEquals("2/2", text(contest, R.id.tv_number));
        choose(contest, 1, "理论联系实际");
        choose(contest, 1, "密切联系群众");
        click(contest.nextView);
        assertEquals(View.VISIBLE, contest.resultLayout.getVisibility());
        assertTrue(idleUntil(() -> contest.getString(R.string.main_page_contest_submit_success).equals(text(contest, R.id.tv_command))));
        String posted = request(backend, "POST /submit_contest_answers_url");
        assertTrue(posted, posted.contains("\"user\":\"u1\"") && posted.contains("\"total\":2")
                && posted.contains("{\"question\":\"q1\",\"answers\":[\"a1\"]}") && posted.contains("\"answers\":[\"b1\",\"b2\"]"));
        assertEquals(5, shadowOf(contest).getNextStartedService().getIntExtra("action_command", 0));
    }
}
