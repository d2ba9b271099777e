/*
 * Exercises the study tab's contests, exam papers, practice papers and random papers under
 * Robolectric against the local backend. Every test first gets an online app whose study sources
 * all answer with nothing, then serves the one source it needs. It either opens the study tab or
 * starts a paper activity directly from a built intent, answers questions through the pager's page
 * fragments, and checks the score shown, the JSON posted, and the local records. The helpers wait
 * for the UI between steps, so each assertion sees settled views.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.bean.ExamContest;
import com.ixletia.bean.PaperObj;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.db.helper.ContestAnswerOpenHelper;
import com.ixletia.db.helper.ContestRecordOpenHelper;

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
    /**
     * Single choice, with a1 as the only right answer.
     */
    static final String Q1 = "{\"id\":\"q1\",\"title\":\"党成立于哪一年\",\"type\":1,\"answers\":[{\"id\":\"a1\",\"answer\":\"1921年\",\"isRight\":true},{\"id\":\"a2\",\"answer\":\"1949年\",\"isRight\":false}]}";
    /**
     * Multiple choice: b1 and b2 are right and b3 is wrong. Picking only b1 counts the question as
     * wrong, as the exam test's score of 1 shows.
     */
    static final String Q2 = "{\"id\":\"q2\",\"title\":\"哪些是党的优良作风\",\"type\":2,\"answers\":[{\"id\":\"b1\",\"answer\":\"理论联系实际\",\"isRight\":true},{\"id\":\"b2\",\"answer\":\"密切联系群众\",\"isRight\":true},{\"id\":\"b3\",\"answer\":\"形式主义\",\"isRight\":false}]}";
    /**
     * A paper body holding both questions, so each correct answer is worth half the marks.
     */
    static final String QUESTIONS = "{\"code\":0,\"data\":{\"questions\":[" + Q1 + "," + Q2 + "]}}";
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        // Also broadcasts the connectivity change, so the study list is loaded online.
        studySources(data.getRoot());
    }

    /** Online, and every source of the study list answers, most of them with nothing. */
    static void studySources(java.io.File dir) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (String key : new String[]{"get_exam_mix_url", "get_point_exchange_activities_url", "get_limited_point_url",
                "get_experience_event_url", "get_audio_column_mission", "mission_record_url", "period_task_record_url"}) {
            // Each source answers an empty array. A test that serves one of these keys again
            // replaces that answer, so only its own source adds rows.
            serve(dir, key, "{\"code\":0,\"data\":[]}");
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The main frame on its study tab, once its list shows the given number of rows. */
    static MainFrameActivity studyTab(int rows) throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_study_manage).performClick();
        RecyclerView list = main.studyEventFragment.recyclerView;
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).getItemViewType() == list.getAdapter().getItemViewType(0)));
        return main;
    }

    /**
     * Only works once the row is laid out; an unbound position has no holder.
     */
    static View row(MainFrameActivity main, int position) {
        return main.studyEventFragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the answer with the given text on the question page at the position. */
    private static void choose(FragmentActivity a, int page, String answer) throws Exception {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position, which lets this find a page that is not current.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        // Child 0 is not an answer row, so the page is only ready once more than one child exists.
        assertTrue(idleUntil(() -> list.getChildCount() > 1));
        click(answerRow(list, answer));
    }

    private static View answerRow(RecyclerView list, String answer) {
        // Starts at 1 to skip the first child, and matches answers by the exact text of tv_name.
        for (int i = 1; i < list.getChildCount(); i++) {
            if (answer.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test and names the missing answer, instead of clicking nothing.
        throw new AssertionError("no answer " + answer);
    }

    static void click(View v) throws Exception {
        v.performClick();
        // The condition is already true, so this is used as a single idle step after the click.
        idleUntil(() -> true);
    }

    @Test
    public void contestIsAnsweredOnePageAtATimeAndSubmitted() throws Exception {
        // A contest not yet started (status 0) with a time limit, shown as the first row.
        serve("get_exam_mix_url", "{\"code\":0,\"data\":{\"contests\":[{\"id\":\"k1\",\"title\":\"党史竞赛\",\"timeLimit\":600,\"userRecord\":{\"status\":0}}]}}");
        serve("get_contest_questions_url", "{\"code\":0,\"data\":{\"id\":\"k1\",\"title\":\"党史竞赛\",\"timeLimit\":600,\"questions\":[" + Q1 + "," + Q2 + "]}}");
        serve("submit_contest_answers_url", "{\"code\":0,\"message\":\"\"}");
        MainFrameActivity main = studyTab(2);
        click(row(main, 0).findViewById(R.id.tv_start));
        // Starting a contest first shows a tips prompt; only its OK button opens the contest.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_dlg_contest_tips), ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        click(prompt.findViewById(R.id.tv_ok));
        ExamContestActivity contest = next(main, ExamContestActivity.class);
        assertTrue(request(backend, "POST /get_contest_questions_url").contains("\"contest\":\"k1\""));
        assertTrue(idleUntil(() -> contest.bottomLayout.getVisibility() == View.VISIBLE));
        assertEquals("党史竞赛", text(contest, R.id.tv_title));
        assertEquals("1/2", text(contest, R.id.tv_number));
        // Next without an answer only toasts and leaves the page at 1/2.
        click(contest.nextView);
        assertEquals(contest.getString(R.string.main_page_contest_no_answered), toastText());
        choose(contest, 0, "1921年");
        click(contest.nextView);
        assertEquals("2/2", text(contest, R.id.tv_number));
        choose(contest, 1, "理论联系实际");
        choose(contest, 1, "密切联系群众");
        // On the last page, Next submits the contest and shows the result layout.
        click(contest.nextView);
        assertEquals(View.VISIBLE, contest.resultLayout.getVisibility());
        assertTrue(idleUntil(() -> contest.getString(R.string.main_page_contest_submit_success).equals(text(contest, R.id.tv_command))));
        assertTrue(idleUntil(() -> seen(contest.commandView)));
        String posted = request(backend, "POST /submit_contest_answers_url");
        // Both right answers of Q2 must be posted in either order, so the regex allows b1 and b2
        // in any order.
        assertTrue(posted, posted.contains("\"user\":\"u1\"") && posted.contains("\"total\":2")
                && posted.contains("{\"question\":\"q1\",\"answers\":[\"a1\"]}") && posted.matches(".*\\[\"b[12]\",\"b[12]\"\\].*"));
        Intent service;
        // Skips other started services until the one with action_command 5, which must carry the
        // contest id.
        while ((service = shadowOf(contest).getNextStartedService()) != null && service.getIntExtra("action_command", 0) != 5) {
        }
        assertEquals("k1", service.getStringExtra("data_contest_id"));
    }

    @Test
    public void examPaperIsScoredSubmittedAndShowsItsAnswerSheet() throws Exception {
        // The exam paper is the only served row, so it sits at position 0 ahead of the extra row.
        serve("get_exam_mix_url", "{\"code\":0,\"data\":{\"exampapers\":[{\"id\":\"p1\",\"title\":\"党章测试\"}]}}");
        serve("paper_detail_url", QUESTIONS);
        serve("submit_exam_url", "{\"code\":0,\"message\":\"交卷成功\"}");
        MainFrameActivity main = studyTab(2);
        click(row(main, 0).findViewById(R.id.tv_start));
        PaperActivity paper = next(main, PaperActivity.class);
        assertTrue(request(backend, "POST /paper_detail_url").contains("\"paper\":\"p1\""));
        assertTrue(idleUntil(() -> paper.pagerAdapter.getCount() == 2));
        click(paper.nextButton);
        assertEquals(paper.getString(R.string.main_paper_no_answered), toastText());
        choose(paper, 0, "1921年");
        click(paper.nextButton);
        choose(paper, 1, "理论联系实际");
        click(paper.nextButton);
        assertTrue(idleUntil(() -> paper.resultLayout.getVisibility() == View.VISIBLE));
        assertEquals("1", text(paper, R.id.tv_correct_count));
        // Only Q1 is right, so the count is 1 and the mark is 100 / 2 × 1 = 50.
        assertEquals("50", text(paper, R.id.tv_paper_score));
        click(paper.commandText);
        // Submitting needs the confirmation in the dialog fragment tagged AlertDialogFragment.
        confirmDialog(paper, "AlertDialogFragment");
        assertTrue(idleUntil(() -> "交卷成功".equals(toastText())));
        String posted = request(backend, "POST /submit_exam_url");
        // The posted score is the correct count, 1, and mark is the percentage as the string "50".
        assertTrue(posted, posted.contains("\"score\":1") && posted.contains("\"mark\":\"50\"")
                && posted.contains("{\"question\":\"q1\",\"answers\":[\"a1\"]}") && posted.contains("\"answers\":[\"b1\"]"));
        DialogFragment sheet = (DialogFragment) paper.getSupportFragmentManager().findFragmentByTag("answerdialogfragment");
        // The answer sheet has one item per question.
        assertEquals(2, ((RecyclerView) sheet.getView().findViewById(R.id.list)).getAdapter().getItemCount());
        click(paper.commandText);
        // A second submit is refused with the already-submitted toast.
        assertEquals(paper.getString(R.string.main_paper_already_submit), toastText());

        paper.onBackPressed();
        // Hands the paper's result to the main frame under request code 12001, as if the paper had
        // returned, so the row's button changes to the try-again text.
        shadowOf(main).receiveResult(paper.getIntent(), 12001, shadowOf(paper).getResultIntent());
        idleUntil(() -> true);
        assertEquals(main.getString(R.string.main_paper_list_status_again), ((TextView) row(main, 0).findViewById(R.id.tv_start)).getText().toString());
    }

    @Test
    public void aSubmittedExamPaperOpensOnItsResult() throws Exception {
        // A paper marked submited opens straight on its result, showing the stored submitMark.
        serve("get_exam_mix_url", "{\"code\":0,\"data\":{\"exampapers\":[{\"id\":\"p1\",\"title\":\"党章测试\",\"submited\":true,\"submitMark\":\"50\"}]}}");
        serve("paper_detail_url", QUESTIONS);
        MainFrameActivity main = studyTab(2);
        click(row(main, 0).findViewById(R.id.tv_start));
        PaperActivity paper = next(main, PaperActivity.class);
        assertTrue(idleUntil(() -> paper.pagerAdapter.getCount() == 2));
        assertEquals(View.VISIBLE, paper.resultLayout.getVisibility());
        assertEquals("50", text(paper, R.id.tv_paper_score));
    }

    @Test
    public void practiceShowsEachAnswerThenItsResult() throws Exception {
        serve("get_exam_mix_url", "{\"code\":0,\"data\":{\"prectisepapers\":[{\"id\":\"p2\",\"title\":\"党规练习\"}]}}");
        serve("prectise_paper_detail_url", QUESTIONS);
        serve("submit_practise_url", "{\"code\":0}");
        MainFrameActivity main = studyTab(2);
        click(row(main, 0).findViewById(R.id.tv_start));
        PaperActivity paper = next(main, PaperActivity.class);
        assertTrue(request(backend, "POST /prectise_paper_detail_url").contains("\"paper\":\"p2\""));
        assertTrue(idleUntil(() -> paper.pagerAdapter.getCount() == 2));
        // In practice, Next stays disabled until an answer is chosen.
        assertFalse(paper.nextButton.isEnabled());
        choose(paper, 0, "1949年");
        assertTrue(paper.nextButton.isEnabled());
        click(paper.nextButton);
        View page = paper.pagerAdapter.currentFragment.getView();
        RecyclerView answers = page.findViewById(R.id.recyclerView);
        // After a wrong answer, Next first reveals the error panel, whose shown answer must equal
        // the choice label of the right row, "1921年". A second Next moves to the next question.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_answer_error).getVisibility());
        assertEquals(((TextView) answerRow(answers, "1921年").findViewById(R.id.tv_choice)).getText().toString(),
                ((TextView) page.findViewById(R.id.tv_the_answer)).getText().toString());
        click(paper.nextButton);
        choose(paper, 1, "理论联系实际");
        choose(paper, 1, "密切联系群众");
        click(paper.nextButton);
        // Both right answers of Q2 show the correct marker instead of the error panel.
        assertEquals(View.VISIBLE, paper.pagerAdapter.currentFragment.getView().findViewById(R.id.tv_answer_correct).getVisibility());
        click(paper.nextButton);
        assertEquals(View.VISIBLE, paper.practiseResultLayout.getVisibility());
        assertEquals("1", text(paper, R.id.tv_prectise_correct_count));
        assertEquals("50", text(paper, R.id.tv_prectise_paper_score));
        assertTrue(idleUntil(() -> request(backend, "POST /submit_practise_url") != null));
        String posted = request(backend, "POST /submit_practise_url");
        // One of two correct gives correctCount 1, correctRate 0.5 and a score of 50.
        assertTrue(posted, posted.contains("\"paper\":\"p2\"") && posted.contains("\"correctCount\":1") && posted.contains("\"correctRate\":0.5"));
        // The best score is shown as a percentage only after the practice submit returns.
        assertTrue(idleUntil(() -> "50%".equals(text(paper, R.id.tv_prectise_best_score))));
    }

    @Test
    public void aStartedPracticeLosesItsDotAndKeepsItsDateWhenTheListIsRefreshed() throws Exception {
        serve("get_exam_mix_url", "{\"code\":0,\"data\":{\"prectisepapers\":[{\"id\":\"p2\",\"title\":\"党规练习\",\"endTime\":\"2030-01-01\"}]}}");
        serve("prectise_paper_detail_url", QUESTIONS);
        MainFrameActivity main = studyTab(2);
        click(row(main, 0).findViewById(R.id.tv_start));
        next(main, PaperActivity.class);
        RecyclerView list = main.studyEventFragment.recyclerView;
        // pullDown refreshes the list through the fragment's onRefresh, so the row is bound again
        // from new data.
        pullDown(list, main.studyEventFragment::onRefresh);
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.iv_dot).getVisibility());
        // The row keeps the end time, reformatted with dots after a leading dash, even though the
        // opened practice changed its state.
        assertEquals(" - 2030.01.01", text(row(main, 0), R.id.tv_date));
    }

    @Test
    public void randomPaperIsCreatedTakenAndDeleted() throws Exception {
        serve("create_random_question_url", "{\"code\":0,\"data\":[" + Q1 + "," + Q2 + "]}");
        MainFrameActivity main = studyTab(1);
        click(row(main, 0));
        assertTrue(idleUntil(() -> main.studyEventFragment.adapter.getItemCount() == 2));
        String posted = request(backend, "POST /create_random_question_url");
        // A random paper is requested for the signed-in user with a limit of 20 questions.
        assertTrue(posted, posted.contains("\"user\":\"u1\"") && posted.contains("\"limit\":20"));
        idleUntil(() -> true);
        // The new random paper is inserted at position 0, ahead of the row that creates it, and
        // its name starts with the random-paper prefix.
        assertTrue(((TextView) row(main, 0).findViewById(R.id.tv_name)).getText().toString().startsWith(main.getString(R.string.main_paper_random_name)));

        click(row(main, 0).findViewById(R.id.tv_start));
        PaperActivity paper = next(main, PaperActivity.class);
        assertTrue(idleUntil(() -> paper.pagerAdapter.getCount() == 2));
        choose(paper, 0, "1921年");
        click(paper.nextButton);
        choose(paper, 1, "理论联系实际");
        choose(paper, 1, "密切联系群众");
        click(paper.nextButton);
        assertTrue(idleUntil(() -> paper.resultLayout.getVisibility() == View.VISIBLE));
        // Both questions right gives full marks, 100.
        assertEquals("100", text(paper, R.id.tv_paper_score));
        click(paper.commandText);
        assertNotNull(paper.getSupportFragmentManager().findFragmentByTag("answerdialogfragment"));
        // Submitting a random paper only opens the answer sheet; nothing is posted to the exam
        // submit endpoint.
        assertNull(request(backend, "POST /submit_exam_url"));

        click(row(main, 0).findViewById(R.id.iv_del));
        // Deleting the random paper leaves only the creating row.
        assertTrue(idleUntil(() -> main.studyEventFragment.adapter.getItemCount() == 1));
    }

    @Test
    public void randomPaperWhoseQuestionsAllLackAnswersIsNotSaved() throws Exception {
        // The only question has no answers, so no random paper should be built from it.
        serve("create_random_question_url", "{\"code\":0,\"data\":[{\"id\":\"q1\",\"title\":\"党成立于哪一年\",\"type\":1,\"answers\":[]}]}");
        MainFrameActivity main = studyTab(1);
        click(row(main, 0));
        assertTrue(idleUntil(() -> request(backend, "POST /create_random_question_url") != null
                && main.getSupportFragmentManager().findFragmentByTag("request_paper_private") == null));
        assertEquals(1, main.studyEventFragment.adapter.getItemCount());
        assertTrue(new com.ixletia.db.helper.RandomPaperOpenHelper().loadAll().isEmpty());
    }

    /** The intent the study tab builds for a contest, with its local record. */
    private static Intent contestIntent(String json) {
        // Parsed with the app's shared Gson, so fields map as they do for network responses.
        ExamContest contest = VolleyManager.sGson.fromJson(json, ExamContest.class);
        return new Intent(RuntimeEnvironment.getApplication(), ExamContestActivity.class).putExtra("action_contest", contest)
                .putExtra("action_contest_record", new ContestRecordOpenHelper().updateContest(contest));
    }

    @Test
    public void contestResumesAfterItsStoredAnswersAndFailedSubmitWaits() throws Exception {
        // A stored answer for q1 with 30 as its time makes the contest resume past the first
        // question.
        new ContestAnswerOpenHelper().insertOrReplaceWith("k2", "q1", 30, new java.util.ArrayList<>());
        ExamContestActivity contest = Robolectric.buildActivity(ExamContestActivity.class,
                contestIntent("{\"id\":\"k2\",\"questions\":[" + Q1 + "," + Q2 + "]}")).setup().get();
        assertTrue(idleUntil(() -> contest.bottomLayout.getVisibility() == View.VISIBLE));
        assertEquals("2/2", text(contest, R.id.tv_number));
        // The served contest has no title, so the default contest title string is shown.
        assertEquals(contest.getString(R.string.main_page_contest_title), text(contest, R.id.tv_title));
        choose(contest, 0, "形式主义");
        click(contest.nextView);
        // no answer file for the submission: the server fails, the countdown runs before a retry
        assertTrue(idleUntil(() -> contest.getString(R.string.main_page_contest_submit_fail_tips).equals(text(contest, R.id.tv_command_status))));
        assertTrue(idleUntil(() -> seen(contest.commandStatusView)));
        // After a failed submit, the countdown shows and the command view is hidden until the
        // retry.
        assertEquals(View.VISIBLE, contest.countdownView.getVisibility());
        assertEquals(View.GONE, contest.commandView.getVisibility());
        String posted = request(backend, "POST /submit_contest_answers_url");
        // The posted timeUsed comes from the stored 30, and the total still counts both questions,
        // not only the one answered after resuming.
        assertTrue(posted, posted.contains("\"total\":2") && posted.contains("\"timeUsed\":\"30\"") && posted.contains("\"answers\":[\"b3\"]"));
    }

    @Test
    public void aResumedContestKeepsItsTotalWhenTheScreenTurns() throws Exception {
        new ContestAnswerOpenHelper().insertOrReplaceWith("k4", "q1", 30, new java.util.ArrayList<>());
        org.robolectric.android.controller.ActivityController<ExamContestActivity> screen = Robolectric.buildActivity(ExamContestActivity.class,
                contestIntent("{\"id\":\"k4\",\"questions\":[" + Q1 + "," + Q2 + "]}")).setup();
        assertTrue(idleUntil(() -> screen.get().bottomLayout.getVisibility() == View.VISIBLE));
        // Recreating the activity must keep the resumed position and total at 2/2.
        screen.recreate();
        assertTrue(idleUntil(() -> screen.get().bottomLayout.getVisibility() == View.VISIBLE));
        assertEquals("2/2", text(screen.get(), R.id.tv_number));
    }

    @Test
    public void contestWhoseTimeRanOutGoesStraightToSubmission() throws Exception {
        // The submit answers with code 852, which the contest shows with the already-answered
        // toast and as a successful submission.
        serve("submit_contest_answers_url", "{\"code\":852}");
        ExamContestActivity contest = Robolectric.buildActivity(ExamContestActivity.class, contestIntent(
                "{\"id\":\"k3\",\"timeLimit\":600,\"userRecord\":{\"startAt\":1000,\"currentTime\":2000},\"questions\":[" + Q1 + "]}")).setup().get();
        assertTrue(idleUntil(() -> contest.getString(R.string.main_net_contest_answered).equals(toastText())));
        assertEquals(View.VISIBLE, contest.resultLayout.getVisibility());
        assertEquals(contest.getString(R.string.main_page_contest_submit_success), text(contest, R.id.tv_command));
    }

    @Test
    public void practiceKeepsItsBestScore() throws Exception {
        serve("submit_practise_url", "{\"code\":0}");
        PaperObj practice = VolleyManager.sGson.fromJson("{\"id\":\"p3\",\"submited\":true,\"submitMark\":\"80\",\"correctRate\":0.8,\"totalCount\":2,\"questions\":[" + Q1 + "]}", PaperObj.class);
        PaperActivity paper = Robolectric.buildActivity(PaperActivity.class, new Intent(RuntimeEnvironment.getApplication(), PaperActivity.class)
                .putExtra("action_paper", practice).putExtra("action_type_paper", 2)).setup().get();
        assertTrue(idleUntil(() -> paper.pagerAdapter.getCount() == 1));
        choose(paper, 0, "1949年");
        click(paper.nextButton);
        // The first Next reveals the wrong answer and the second finishes the practice and submits
        // it.
        click(paper.nextButton);
        assertTrue(idleUntil(() -> request(backend, "POST /submit_practise_url") != null));
        idleUntil(() -> true);
        assertEquals("0", text(paper, R.id.tv_prectise_paper_score));
        // The wrong answer scores 0, but the best score keeps the earlier 80% from correctRate
        // 0.8.
        assertEquals("80%", text(paper, R.id.tv_prectise_best_score));
        assertEquals(View.VISIBLE, paper.findViewById(R.id.ll_best_score).getVisibility());
    }

    @Test
    public void paperWithoutQuestionsIsNotOpened() throws Exception {
        serve("get_exam_mix_url", "{\"code\":0,\"data\":{\"exampapers\":[{\"id\":\"p4\"}]}}");
        serve("paper_detail_url", "{\"code\":0,\"data\":{\"questions\":[]}}");
        MainFrameActivity main = studyTab(2);
        click(row(main, 0).findViewById(R.id.tv_start));
        // A paper whose detail has no questions only toasts and never starts the paper activity.
        assertTrue(idleUntil(() -> main.getString(R.string.main_net_no_paper_detail).equals(toastText())));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
