package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static com.ixletia.ui.view.main.MeetingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.ui.view.tipsBox.TipsVoteActivity;

import java.io.File;
import java.util.ArrayList;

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

/** The branch's votes (党内表决): voting, results and voters, creating, drafts, withdrawing; the appraisal card; vote notices and pages. */
@RunWith(RobolectricTestRunner.class)
public class VoteJobsTest {
    /**
     * Two questions: q1 asks for exactly two of three options, least and most both 2, and q2 is
     * single choice whose second option needs typed input. The counts 2, 3 and 1 on q1 are read
     * against the three submitters set in vote().
     */
    static final String QUESTIONS = "\"questions\":[{\"id\":\"q1\",\"title\":\"支委人选\",\"least\":2,\"most\":2,\"options\":[{\"optID\":\"o1\",\"optTitle\":\"王芳\",\"count\":2},"
            + "{\"optID\":\"o2\",\"optTitle\":\"刘洋\",\"count\":3},{\"optID\":\"o3\",\"optTitle\":\"李雷\",\"count\":1}]},"
            + "{\"id\":\"q2\",\"title\":\"意见\",\"least\":1,\"most\":1,\"options\":[{\"optID\":\"o4\",\"optTitle\":\"同意\",\"count\":2},{\"optID\":\"o5\",\"needInput\":true,\"count\":1}]}]";
    /**
     * Deliberately left unclosed: callers finish it with "}}" or first append more fields, as the
     * already-voted test adds elected before closing.
     */
    static final String APPRAISAL = "{\"code\":0,\"data\":{\"id\":\"pv1\",\"title\":\"2020年度民主评议\",\"optionTitle\":\"请为支部书记打分\",\"startTime\":\"2020-12-01\","
            + "\"endTime\":\"2020-12-31\",\"options\":[{\"id\":\"p1\",\"score\":60},{\"id\":\"p2\",\"score\":80}]";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File data;
    BackendStandIn backend;

    /** One vote of the branch's list, as load_all_activities_url and load_activities_in_draft_url give it. */
    static String vote(String id, String flags) {
        // flags are spliced in as raw JSON members, so each caller decides inprocess, secret,
        // answered and the like; the end time lies far ahead, so the vote is still open by date.
        return "{\"tagID\":\"GV\",\"tagName\":\"党内表决\",\"timeStr\":\"09-15\",\"timeStamp\":1600000000,\"interact\":{},\"item\":{\"id\":\"" + id + "\",\"groupID\":\"g1\",\"title\":\"选举支委\","
                + "\"createTime\":1600000000,\"startTime\":\"2020-09-01 09:00\",\"endTime\":\"2099-09-30 18:00\",\"submitCount\":3,\"answerable\":true," + flags + "," + QUESTIONS + "}}";
    }

    @Before
    public void setUp() throws Exception {
        data = folder.getRoot();
        backend = startBackend(data);
        signIn("u1", "c1", "g1", true);
        // Static state lives on between tests in the same process, so the power map is cleared and
        // the feed's refresh flag lowered before each test.
        GroupPowerModel.getInstance().setMap(null);
        GroupEventListFragment.needRefresh = false;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Default success answers for the appraisal and the branch privileges, which tests
        // override where they matter.
        serve(data, "party_voted_get", "{\"code\":0}");
        serve(data, "get_user_privilege_ingroup_url", "{\"code\":0,\"data\":{\"editable\":true,\"modules\":[]}}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The main frame on its branch tab, once the tab's list shows. */
    static MainFrameActivity branchTab() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_chat).performClick();
        // The wait ends once the branch list has more than two children, which callers rely on
        // before reaching child 2.
        assertTrue(idleUntil(() -> main.findViewById(R.id.rv_group) != null && ((ViewGroup) main.findViewById(R.id.rv_group)).getChildCount() > 2));
        return main;
    }

    /** Row o of question q in a vote screen's list (row 0 is the question's title). */
    static View option(Activity screen, int q, int o) throws Exception {
        // Each question row holds its own nested list of option rows; its title is child 0, so
        // option o of the question is child o.
        RecyclerView rows = (RecyclerView) row(screen, R.id.rv_list, q).findViewById(R.id.rv_company_recommend);
        // The nested list is measured and laid out at a fixed 1000 by 3000 so its child views
        // exist before getChildAt asks for them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return rows.getChildAt(o);
    }

    static void pick(Activity screen, int q, int o) throws Exception {
        option(screen, q, o).findViewById(R.id.tv_choice).performClick();
        // Idling lets click handling posted to the main looper finish before a selection is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long count(BackendStandIn backend, String start) {
        // Counts every recorded request whose line starts with the prefix, used to tell whether a
        // list was loaded again.
        return backend.requests().stream().filter(r -> r.startsWith(start)).count();
    }

    /** Turns the shown picker's first wheel (a date's year) on by the given steps, then confirms the picker. */
    static void confirmPicker(int years) {
        // The picker is taken as the newest dialog, and its confirm button is found by its text.
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        picker.findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        NumberPicker year = firstWheel(picker);
        if (years != 0) {
            // NumberPicker.setValue does not notify the change listener, so the listener is called
            // by hand; moving 2 from value v reports the change from v to v+2.
            year.setValue(year.getValue() + years);
            shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue() - years, year.getValue());
        }
        // The first match of the confirm text is clicked; with years 0 the picker's initial value
        // is confirmed unchanged.
        found.get(0).performClick();
    }

    static NumberPicker firstWheel(View view) {
        // Depth-first search in child order that does not descend into a NumberPicker itself; the
        // first picker met is returned, or null when none exists.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof NumberPicker) && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = firstWheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof NumberPicker ? (NumberPicker) view : null;
    }

    @Test
    public void theBranchTabOpensTheVotesAndAMemberVotesInARunningOne() throws Exception {
        // Signs in again with the final flag false to act as a plain member whose GV module has
        // the privilege value 0x0.
        signIn("u1", "c1", "g1", false);
        serve(data, "get_user_privilege_ingroup_url", "{\"code\":0,\"data\":{\"editable\":true,\"modules\":[{\"tagID\":\"GV\",\"privValue\":\"0x0\"}]}}");
        serve(data, "load_all_activities_url", list(vote("v1", "\"inprocess\":true")));
        MainFrameActivity main = branchTab();
        // The power map is filled from the privilege answer; waiting for it keeps the icon click
        // below from running first.
        assertTrue(idleUntil(() -> GroupPowerModel.getInstance().getMap() != null));
        ((ViewGroup) main.findViewById(R.id.rv_group)).getChildAt(2).findViewById(R.id.iv_group).performClick();
        GroupVoteActivity votes = next(main, GroupVoteActivity.class);
        // The member sees no create button on the vote list.
        assertEquals(View.GONE, votes.findViewById(R.id.tv_right).getVisibility());
        View entry = row(votes, R.id.swipe_target, 0);
        assertEquals("投票主题：选举支委", ((TextView) entry.findViewById(R.id.tv_title)).getText().toString());
        // The list query carries company, group and user in the path and the GV tag as a
        // parameter.
        assertNotNull(request(backend, "GET /load_all_activities_url/c1/g1/u1?tagid=GV"));
        entry.findViewById(R.id.tv_look).performClick();
        GroupVoteRunningActivity running = next(votes, GroupVoteRunningActivity.class);
        assertEquals("选举支委", text(running, R.id.tv_vote_title));

        // the choice rules: every question answered, at least and at most, the "other" text filled in
        running.findViewById(R.id.tv_submit).performClick();
        // With nothing picked, submitting shows the not-finished tip.
        assertEquals("投票尚未完成", tip(running, "tag_submission_detail_no_content"));
        pick(running, 0, 1);
        running.findViewById(R.id.tv_submit).performClick();
        // A single pick still leaves the rules unmet, so the unanswered tip follows.
        assertEquals("还有题目未作答", tip(running, "tag_submission_detail_no_content"));
        pick(running, 0, 2);
        pick(running, 0, 3);
        // q1 allows at most two, so a third pick is refused with a toast and that option stays
        // unselected.
        assertEquals("最多只能选2项", toastText());
        assertFalse(option(running, 0, 3).findViewById(R.id.tv_choice).isSelected());
        // q2 is single choice, so picking its second option clears the first.
        pick(running, 1, 1);
        pick(running, 1, 2);
        assertFalse(option(running, 1, 1).findViewById(R.id.tv_choice).isSelected());
        running.findViewById(R.id.tv_submit).performClick();
        // The input option is picked but its text is empty, so submitting asks for it.
        assertEquals("请填写“其他”选项的内容", tip(running, "tag_submission_detail_no_content"));
        ((TextView) option(running, 1, 2).findViewById(R.id.et_content)).setText("另选张三");

        // A refusal comes first: its message is toasted and the screen stays open for another try.
        serve(data, "submit_vote_url", "{\"code\":1,\"message\":\"投票已截止\"}");
        running.findViewById(R.id.tv_submit).performClick();
        confirmDialog(running, "tag_dialog");
        assertTrue(idleUntil(() -> "投票已截止".equals(toastText())));
        assertFalse(running.isFinishing());
        serve(data, "submit_vote_url", "{\"code\":0}");
        running.findViewById(R.id.tv_submit).performClick();
        confirmDialog(running, "tag_dialog");
        assertTrue(idleUntil(running::isFinishing));
        assertEquals("投票提交成功", toastText());
        // Only the two picked q1 options and q2's input option are sent, the typed text attached
        // as input.
        assertEquals("POST /submit_vote_url/g1/u1 {\"voteID\":\"v1\",\"answers\":[{\"questionID\":\"q1\",\"options\":[{\"optionID\":\"o1\"},{\"optionID\":\"o2\"}]},"
                + "{\"questionID\":\"q2\",\"options\":[{\"optionID\":\"o5\",\"input\":\"另选张三\"}]}]}", request(backend, "POST /submit_vote_url"));
        back(running, votes);
        // Returning to the list makes it load again, so the list query has now been sent twice.
        assertTrue(idleUntil(() -> count(backend, "GET /load_all_activities_url/c1/g1/u1?tagid=GV") == 2));
    }

    @Test
    public void aMemberWithoutTheVotePermissionOpensTheVotes() throws Exception {
        signIn("u1", "c1", "g1", false);
        // An empty power map stands for a member with no module rights; the list still loads and
        // shows the vote.
        GroupPowerModel.getInstance().setMap(new java.util.HashMap<>());
        serve(data, "load_all_activities_url", list(vote("v1", "\"inprocess\":true")));
        GroupVoteActivity votes = start(GroupVoteActivity.class, new Intent());
        assertEquals(View.GONE, votes.findViewById(R.id.tv_right).getVisibility());
        assertEquals("投票主题：选举支委", ((TextView) row(votes, R.id.swipe_target, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aVoteInTheBranchFeedOpensAndTheChiefCancelsItsRecommendation() throws Exception {
        // The feed item is recommended, secret and already answered.
        serve(data, "load_all_activities_url", list(vote("v1", "\"inprocess\":true,\"secret\":true,\"answered\":true").replace("\"interact\"", "\"recommended\":true,\"interact\"")));
        MainFrameActivity main = branchTab();
        HomeJobsTest.row(shownText(main, "投票主题：选举支委")).findViewById(R.id.tv_look_vote).performClick();
        GroupVoteRunningActivity running = next(main, GroupVoteRunningActivity.class);
        // Opened from the feed, the screen receives 1 as its source extra.
        assertEquals(1, running.getIntent().getIntExtra("type_from_group_activity", 0));
        assertEquals("已提交", text(running, R.id.tv_submit));
        // A secret answered vote shows as submitted without fetching the submitted choices.
        assertNull(request(backend, "GET /get_submited_vote_url"));
        serve(data, "cancel_recommend_url", "{\"code\":0,\"message\":\"已取消推荐\"}");
        running.findViewById(R.id.iv_del).performClick();
        confirmDialog(running, "AlertDialogFragment");
        assertTrue(idleUntil(running::isFinishing));
        // Withdrawing the recommendation finishes the screen with result code 13020.
        assertEquals(13020, shadowOf(running).getResultCode());
        assertEquals("已取消推荐", toastText());
        assertHas(request(backend, "POST /cancel_recommend_url/g1/u1"), "\"tagID\":\"GV\"", "\"itemID\":\"v1\"");
    }

    @Test
    public void aFinishedVoteShowsItsResultsWhoVotedAndWhatEachChose() throws Exception {
        serve(data, "load_all_activities_url", list(vote("v1", "\"inprocess\":false")));
        GroupVoteActivity votes = start(GroupVoteActivity.class, new Intent());
        row(votes, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        GroupVoteRunningActivity results = next(votes, GroupVoteRunningActivity.class);
        // The closing line reports the three submitters of the served vote.
        assertEquals("投票结束，共3人", text(results, R.id.tv_content));
        View liu = option(results, 0, 2);
        // Option o2 shows its served count of 3.
        assertEquals("3", ((TextView) liu.findViewById(R.id.tv_count)).getText().toString());
        // o3 has 1 vote among 3 submitters, and 33 is that share as a whole percentage.
        assertEquals(33, ((android.widget.ProgressBar) option(results, 0, 3).findViewById(R.id.progressbar)).getProgress());

        serve(data, "get_users_for_vote_option_url", "{\"code\":0,\"data\":[{\"userName\":\"王芳\"},{\"userName\":\"刘洋\"},{\"userName\":\"李雷\"}]}");
        liu.findViewById(R.id.iv_more).performClick();
        VoteUserActivity users = next(results, VoteUserActivity.class);
        // The option's voters are fetched with group, option, question and vote ids in the path.
        assertNotNull(request(backend, "GET /get_users_for_vote_option_url/g1/o2/q1/v1"));
        assertNotNull(shownText(users, "刘洋"));
        serve(data, "get_users_for_vote_option_url", "{\"code\":0,\"data\":[{\"userName\":\"李雷\",\"input\":\"另选张三\"}]}");
        // Clicking the input option's name opens the screen listing what was typed for it.
        option(results, 1, 2).findViewById(R.id.tv_name).performClick();
        OtherVoteDetailActivity other = next(results, OtherVoteDetailActivity.class);
        assertNotNull(shownText(other, "另选张三"));

        serve(data, "get_users_vote_url", "{\"code\":0,\"data\":[{\"submitID\":\"s1\",\"userName\":\"李雷\",\"timeStr\":\"09-16 10:00\"}]}");
        results.findViewById(R.id.tv_look_vote).performClick();
        GroupVotePersonActivity people = next(results, GroupVotePersonActivity.class);
        assertNotNull(request(backend, "GET /get_users_vote_url/g1/v1"));
        View person = row(people, R.id.rv_list, 0);
        assertEquals("李雷", ((TextView) person.findViewById(R.id.tv_name)).getText().toString());
        // The submission holds o1 and o3 for q1 and the typed text for q2, which the look screen
        // must show selected and filled.
        serve(data, "get_submited_vote_url", "{\"code\":0,\"data\":{\"questions\":[{\"questionID\":\"q1\",\"options\":[{\"optID\":\"o1\"},{\"optID\":\"o3\"}]},"
                + "{\"questionID\":\"q2\",\"options\":[{\"optID\":\"o5\",\"inputStr\":\"另选张三\"}]}]}}");
        person.findViewById(R.id.tv_operation).performClick();
        LookGroupVoteActivity look = next(people, LookGroupVoteActivity.class);
        // The submission is fetched by the voter's submit id and the vote id.
        assertNotNull(request(backend, "GET /get_submited_vote_url/s1/v1"));
        assertTrue(option(look, 0, 1).findViewById(R.id.tv_choice).isSelected());
        assertFalse(option(look, 0, 2).findViewById(R.id.tv_choice).isSelected());
        assertTrue(option(look, 0, 3).findViewById(R.id.tv_choice).isSelected());
        assertEquals("另选张三", ((TextView) option(look, 1, 2).findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void aSecretVoteShowsNoVoters() throws Exception {
        serve(data, "load_all_activities_url", list(vote("v1", "\"inprocess\":false,\"secret\":true")));
        GroupVoteActivity votes = start(GroupVoteActivity.class, new Intent());
        row(votes, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        GroupVoteRunningActivity results = next(votes, GroupVoteRunningActivity.class);
        // A secret vote hides the more arrow on options, and clicking the count line fetches no
        // voters.
        assertEquals(View.GONE, option(results, 0, 2).findViewById(R.id.iv_more).getVisibility());
        results.findViewById(R.id.tv_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(request(backend, "GET /get_users_vote_url"));
    }

    @Test
    public void theChiefRecommendsAnAnsweredVoteThatOpensWithTheChoicesAndWithdrawsIt() throws Exception {
        // answerID s9 names the member's own submission, which is fetched when the vote is opened.
        serve(data, "load_all_activities_url", list(vote("v1", "\"inprocess\":true,\"answered\":true,\"answerID\":\"s9\"")));
        serve(data, "get_submited_vote_url", "{\"code\":0,\"data\":{\"questions\":[{\"questionID\":\"q1\",\"options\":[{\"optID\":\"o1\"},{\"optID\":\"o3\"}]}]}}");
        serve(data, "recommend_activity_to_company_url", "{\"code\":0,\"message\":\"已推荐\"}");
        GroupVoteActivity votes = start(GroupVoteActivity.class, new Intent());
        row(votes, R.id.swipe_target, 0).findViewById(R.id.iv_recommend).performClick();
        confirmDialog(votes, "AlertDialogFragment");
        assertTrue(idleUntil(() -> "已推荐".equals(toastText())));
        assertHas(request(backend, "POST /recommend_activity_to_company_url/g1/u1"), "\"tagID\":\"GV\"", "\"itemID\":\"v1\"");
        // After the recommendation succeeds, the row's recommend icon is shown selected.
        assertTrue(row(votes, R.id.swipe_target, 0).findViewById(R.id.iv_recommend).isSelected());
        row(votes, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        GroupVoteRunningActivity running = next(votes, GroupVoteRunningActivity.class);
        assertNotNull(request(backend, "GET /get_submited_vote_url/s9/v1"));
        assertEquals("已提交", text(running, R.id.tv_submit));
        // An answered vote's submit button reads submitted and is disabled, with the member's
        // earlier choices preselected.
        assertFalse(running.findViewById(R.id.tv_submit).isEnabled());
        assertTrue(option(running, 0, 1).findViewById(R.id.tv_choice).isSelected());
        assertFalse(option(running, 0, 2).findViewById(R.id.tv_choice).isSelected());

        serve(data, "remove_group_vote_url", "{\"code\":0}");
        running.findViewById(R.id.iv_del).performClick();
        confirmDialog(running, "AlertDialogFragment");
        assertTrue(idleUntil(running::isFinishing));
        assertEquals("删除成功", toastText());
        // Deleting the vote posts only its id; the list then reloads.
        assertEquals("POST /remove_group_vote_url/g1/u1 {\"id\":\"v1\"}", request(backend, "POST /remove_group_vote_url"));
        back(running, votes);
        assertTrue(idleUntil(() -> count(backend, "GET /load_all_activities_url") == 2));
    }

    @Test
    public void moreVotesAndDraftsAreLoadedFromTheLastOnesId() throws Exception {
        serve(data, "load_all_activities_url", list(vote("v1", "\"inprocess\":true")));
        serve(data, "load_activities_in_draft_url", list(vote("d1", "\"inprocess\":true")));
        // The vote list and the draft box use the same swipe-to-load layout, so one loop checks
        // both.
        for (Activity list : new Activity[]{start(GroupVoteActivity.class, new Intent()), start(GroupVoteDraftActivity.class, new Intent())}) {
            // Reaching row 0 first makes sure the first page is shown before loading more starts.
            row(list, R.id.swipe_target, 0);
            ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) list.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
            assertTrue(idleUntil(() -> ((RecyclerView) list.findViewById(R.id.swipe_target)).getAdapter().getItemCount() == 2));
        }
        // Each next page is asked for from the last shown id, passed as till.
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /load_all_activities_url/") && r.contains("till=v1")));
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("GET /load_activities_in_draft_url/") && r.contains("till=d1")));
    }

    @Test
    public void aChiefCreatesAVoteWithAQuestionAndPublishesIt() throws Exception {
        serve(data, "load_all_activities_url", "{\"code\":0,\"data\":[]}");
        GroupVoteActivity votes = start(GroupVoteActivity.class, new Intent());
        // An empty list shows the no-content tip.
        assertTrue(idleUntil(() -> "暂无内容".equals(text(votes, R.id.tv_null_tip)) && votes.findViewById(R.id.tv_null_tip).getVisibility() == View.VISIBLE));
        votes.findViewById(R.id.tv_right).performClick();
        CreateVoteActivity create = next(votes, CreateVoteActivity.class);
        // the checks, in the order the form makes them
        create.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入投票主题", tip(create, "TipsDialogFragment"));
        type(create, R.id.et_title, "选举支委");
        create.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择开始和截止时间", tip(create, "TipsDialogFragment"));
        create.findViewById(R.id.rl3).performClick();
        confirmPicker(0);
        create.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择投票方式", tip(create, "TipsDialogFragment"));
        create.findViewById(R.id.rl4).performClick();
        confirmPicker(0);
        assertEquals("记名", text(create, R.id.et_type));
        create.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择截止时间", tip(create, "TipsDialogFragment"));
        create.findViewById(R.id.rl2).performClick();
        // The two date fields are moved two years and one year on, so the first lies a year after
        // the second and the order check fails.
        confirmPicker(2);
        create.findViewById(R.id.rl3).performClick();
        confirmPicker(1);
        create.findViewById(R.id.tv_right).performClick();
        assertEquals("开始时间不能晚于截止时间", tip(create, "TipsDialogFragment"));
        // Confirming the first date unchanged puts it back before the second.
        create.findViewById(R.id.rl2).performClick();
        confirmPicker(0);
        create.findViewById(R.id.tv_right).performClick();
        assertEquals("请添加投票内容", tip(create, "TipsDialogFragment"));

        create.findViewById(R.id.tv_add_option).performClick();
        EditVoteOptionActivity edit = next(create, EditVoteOptionActivity.class);
        type(edit, R.id.et_question, "支委人选");
        ((TextView) row(edit, R.id.rv_list, 0).findViewById(R.id.et_choice)).setText("王芳");
        ((TextView) row(edit, R.id.rv_list, 1).findViewById(R.id.et_choice)).setText("刘洋");
        // A third option row is added to the two the editor starts with.
        edit.findViewById(R.id.tv_add).performClick();
        ((TextView) row(edit, R.id.rv_list, 2).findViewById(R.id.et_choice)).setText("李雷");
        edit.findViewById(R.id.iv_choice_more).performClick();
        // Most is set to 2 while least is left as it is.
        type(edit, R.id.et_most, "2");
        edit.findViewById(R.id.tv_right).performClick();
        // A saved question returns 13008 to the form.
        assertEquals(13008, shadowOf(edit).getResultCode());
        back(edit, create);
        // The form lists the question numbered from 1 with its most-choices note.
        assertEquals("1.支委人选(最多选2项)", ((TextView) option(create, 0, 0).findViewById(R.id.tv_name)).getText().toString());

        serve(data, "create_group_vote_url", "{\"code\":0}");
        create.findViewById(R.id.tv_right).performClick();
        confirmDialog(create, "tag_dialog");
        assertTrue(idleUntil(create::isFinishing));
        // Publishing finishes the form with 13006.
        assertEquals(13006, shadowOf(create).getResultCode());
        assertEquals("投票创建成功", toastText());
        // least is 1 in the body although only most was typed; start and end are each a date and a
        // time separated by a space.
        assertTrue(request(backend, "POST /create_group_vote_url/g1/u1").matches("POST \\S+ \\{\"groupID\":\"g1\",\"title\":\"选举支委\",\"startTime\":\"\\S+ \\S+\","
                + "\"endTime\":\"\\S+ \\S+\",\"secret\":false,\"questions\":\\[\\{\"title\":\"支委人选\",\"least\":1,\"most\":2,\"options\":\\[\\{\"optTitle\":\"王芳\",\"needInput\":false},"
                + "\\{\"optTitle\":\"刘洋\",\"needInput\":false},\\{\"optTitle\":\"李雷\",\"needInput\":false}]}]}"));
        back(create, votes);
        // Back on the list, the votes are loaded a second time.
        assertTrue(idleUntil(() -> count(backend, "GET /load_all_activities_url") == 2));
    }

    @Test
    public void aQuestionKeepsItsChoiceRangeWithinItsOptions() throws Exception {
        // Started directly with a source extra of 1, bypassing the vote list.
        CreateVoteActivity create = start(CreateVoteActivity.class, new Intent().putExtra("extra_type_vote_from", 1));
        create.findViewById(R.id.tv_add_option).performClick();
        EditVoteOptionActivity edit = next(create, EditVoteOptionActivity.class);
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("题目不能为空", tip(edit, "TipsDialogFragment"));
        type(edit, R.id.et_question, "支委人选");
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("选项内容不能为空", tip(edit, "TipsDialogFragment"));
        ((TextView) row(edit, R.id.rv_list, 0).findViewById(R.id.et_choice)).setText("王芳");
        ((TextView) row(edit, R.id.rv_list, 1).findViewById(R.id.et_choice)).setText("刘洋");
        edit.findViewById(R.id.iv_choice_more).performClick();
        // Each triple is least, most and the tip expected for them with two options.
        String[][] ranges = {{"-1", "2", "请输入选项数量"}, {"2", "2", "最少选项数不能大于选项总数"}, {"1", "3", "最多选项数不能大于选项总数"}};
        for (String[] range : ranges) {
            type(edit, R.id.et_least, range[0]);
            type(edit, R.id.et_most, range[1]);
            edit.findViewById(R.id.tv_right).performClick();
            assertEquals(range[2], tip(edit, "TipsDialogFragment"));
        }
        // A third option lets least 2 with most 1 reach the least-above-most check.
        edit.findViewById(R.id.tv_add).performClick();
        type(edit, R.id.et_least, "2");
        type(edit, R.id.et_most, "1");
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("最少选项数不能大于最多选项数", tip(edit, "TipsDialogFragment"));
        row(edit, R.id.rv_list, 2).findViewById(R.id.tv_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((RecyclerView) edit.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        // Adding 24 more options ends with 26 items and the limit toast, and the editor stays
        // open.
        for (int i = 0; i < 24; i++) {
            edit.findViewById(R.id.tv_add).performClick();
        }
        assertEquals(26, ((RecyclerView) edit.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals("标签数量已达上限", toastText());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aQuestionTakesNoLeastAndAllItsOptionsAsMost() throws Exception {
        CreateVoteActivity create = start(CreateVoteActivity.class, new Intent().putExtra("extra_type_vote_from", 1));
        create.findViewById(R.id.tv_add_option).performClick();
        EditVoteOptionActivity edit = next(create, EditVoteOptionActivity.class);
        type(edit, R.id.et_question, "支委人选");
        ((TextView) row(edit, R.id.rv_list, 0).findViewById(R.id.et_choice)).setText("王芳");
        ((TextView) row(edit, R.id.rv_list, 1).findViewById(R.id.et_choice)).setText("刘洋");
        edit.findViewById(R.id.iv_choice_more).performClick();
        // Least 0 with most equal to the option count is accepted and the question saved.
        type(edit, R.id.et_least, "0");
        type(edit, R.id.et_most, "2");
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals(13008, shadowOf(edit).getResultCode());
    }

    @Test
    public void aDraftIsSavedReopenedFromTheDraftBoxSavedAgainAndDeleted() throws Exception {
        serve(data, "create_group_vote_draft_url", "{\"code\":0,\"message\":\"已存草稿\"}");
        CreateVoteActivity create = start(CreateVoteActivity.class, new Intent().putExtra("extra_type_vote_from", 1));
        type(create, R.id.et_title, "选举支委");
        // Saving from a form holding only a title posts a draft with an empty end time and no
        // questions.
        create.findViewById(R.id.iv_save_draft).performClick();
        assertTrue(idleUntil(create::isFinishing));
        assertEquals("已存草稿", toastText());
        assertTrue(request(backend, "POST /create_group_vote_draft_url/g1/u1").matches("POST \\S+ \\{\"title\":\"选举支委\",\"startTime\":\"\\S+ \\S+\",\"endTime\":\"\",\"secret\":false}"));

        // The draft adds a creator and an editor phone, which the reopened form must show.
        String draft = vote("d1", "\"inprocess\":true,\"createBy\":{\"name\":\"张伟\"},\"editorPhone\":\"13800000000\"");
        serve(data, "load_activities_in_draft_url", list(draft));
        serve(data, "load_all_activities_url", "{\"code\":0,\"data\":[]}");
        GroupVoteActivity votes = start(GroupVoteActivity.class, new Intent());
        // The second right-hand button opens the draft box.
        votes.findViewById(R.id.tv_right_second).performClick();
        GroupVoteDraftActivity drafts = next(votes, GroupVoteDraftActivity.class);
        row(drafts, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        assertNotNull(request(backend, "GET /load_activities_in_draft_url/c1/g1/u1?tagid=GV"));
        CreateVoteActivity edit = next(drafts, CreateVoteActivity.class);
        // The reopened form shows title, creator, phone, type and end time, joined here by spaces
        // for one comparison.
        assertEquals("选举支委 张伟 13800000000 记名 2099-09-30 18:00", String.join(" ", text(edit, R.id.et_title), text(edit, R.id.tv_draft_name),
                text(edit, R.id.tv_phone), text(edit, R.id.et_type), text(edit, R.id.et_time_end)));
        assertEquals("2.意见(单选)", ((TextView) option(edit, 1, 0).findViewById(R.id.tv_name)).getText().toString());
        // Deleting question 2 leaves only q1 in the saved body.
        option(edit, 1, 0).findViewById(R.id.tv_del).performClick();
        type(edit, R.id.et_title, "选举支部委员");
        serve(data, "edit_group_vote_draft_url", "{\"code\":0,\"message\":\"已保存\"}");
        edit.findViewById(R.id.iv_save_draft).performClick();
        assertTrue(idleUntil(edit::isFinishing));
        // Saving an edited draft finishes with 13022, and the body names the draft id as draft.
        assertEquals(13022, shadowOf(edit).getResultCode());
        assertEquals("POST /edit_group_vote_draft_url/g1/u1 {\"groupID\":\"g1\",\"title\":\"选举支部委员\",\"startTime\":\"2020-09-01 09:00\",\"endTime\":\"2099-09-30 18:00\","
                + "\"secret\":false,\"questions\":[{\"title\":\"支委人选\",\"least\":2,\"most\":2,\"options\":[{\"optTitle\":\"王芳\",\"needInput\":false},"
                + "{\"optTitle\":\"刘洋\",\"needInput\":false},{\"optTitle\":\"李雷\",\"needInput\":false}]}],\"draft\":\"d1\"}", request(backend, "POST /edit_group_vote_draft_url"));
        // the server now holds the edited draft; once the reload the save asks for shows it, no load is left to put a deleted row back
        serve(data, "load_activities_in_draft_url", list(draft.replace("选举支委", "选举支部委员")));
        back(edit, drafts);
        assertNotNull(shownText(drafts, "投票主题：选举支部委员"));
        // Two draft loads: the first opening of the box and the reload after the save.
        assertEquals(2, count(backend, "GET /load_activities_in_draft_url"));

        serve(data, "remove_group_vote_draft_url", "{\"code\":0,\"message\":\"已删除\"}");
        // A draft row's status button deletes it after confirmation; the row disappears once the
        // server answers.
        row(drafts, R.id.swipe_target, 0).findViewById(R.id.tv_status).performClick();
        confirmDialog(drafts, "tag_dialog");
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.swipe_target);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 0));
        assertEquals("已删除", toastText());
        assertEquals("POST /remove_group_vote_draft_url/g1/u1 {\"id\":\"d1\"}", request(backend, "POST /remove_group_vote_draft_url"));
    }

    @Test
    public void theBranchAppraisalCardOpensTheAppraisalAndAScoreIsSubmittedOnce() throws Exception {
        // Closed without elected, the appraisal is open for scoring.
        serve(data, "party_voted_get", APPRAISAL + "}}");
        serve(data, "load_all_activities_url", "{\"code\":0,\"data\":[]}");
        MainFrameActivity main = branchTab();
        rowOf(shownText(main, "2020年度民主评议")).performClick();
        GroupVotedDetailAct detail = next(main, GroupVotedDetailAct.class);
        assertNotNull(shownText(detail, "请为支部书记打分"));
        detail.findViewById(R.id.tv_bottom_submit).performClick();
        // Submitting without a pick shows a toast and sends nothing.
        assertEquals("请选择一项", toastText());
        // Picking the 80 row selects option p2, the id that is posted.
        rowOf(shownText(detail, "80")).performClick();
        serve(data, "party_voted_submit", "{\"code\":0,\"message\":\"\"}");
        detail.findViewById(R.id.tv_bottom_submit).performClick();
        confirmDialog(detail, "tag_dialog");
        assertTrue(idleUntil(detail::isFinishing));
        assertEquals("提交成功!", toastText());
        assertEquals("POST /party_voted_submit {\"id\":\"pv1\",\"user\":\"u1\",\"options\":[{\"optID\":\"p2\"}]}", request(backend, "POST /party_voted_submit"));
    }

    @Test
    public void anAppraisalAlreadyVotedIsNotSentAgainAndAClosedOneCloses() throws Exception {
        // A preselected option together with elected true marks the appraisal as already voted, so
        // submitting toasts and posts nothing.
        serve(data, "party_voted_get", APPRAISAL.replace("\"score\":80", "\"score\":80,\"selected\":true") + ",\"elected\":true}}");
        GroupVotedDetailAct detail = start(GroupVotedDetailAct.class, new Intent());
        assertNotNull(shownText(detail, "80"));
        detail.findViewById(R.id.tv_bottom_submit).performClick();
        assertEquals("您已参与该投票活动，本次提交无效。", toastText());
        assertNull(request(backend, "POST /party_voted_submit"));

        // An answer without data closes the screen with a refresh hint.
        serve(data, "party_voted_get", "{\"code\":0}");
        GroupVotedDetailAct closed = start(GroupVotedDetailAct.class, new Intent());
        assertTrue(idleUntil(closed::isFinishing));
        assertEquals("评选已结束，请刷新页面", toastText());
    }

    @Test
    public void aPushedVoteLinkOpensItsNotice() throws Exception {
        String vote = "{\"id\":\"vt1\",\"title\":\"优秀党员评选\",\"note\":\"每人一票\",\"text\":\"得票最多者当选\",\"type\":1,\"startTime\":\"2020-10-01\",\"endTime\":\"2020-10-07\"}";
        // The main frame is launched with a vote link carrying the notice JSON, whose type 1 shows
        // as the named ballot.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class,
                link("vote", vote)).setup().get();
        TipsVoteActivity tips = next(main, TipsVoteActivity.class);
        assertEquals("优秀党员评选|投票方式：记名|2020-10-01 至 2020-10-07|得票最多者当选|每人一票", String.join("|", text(tips, R.id.tv_name),
                text(tips, R.id.tv_vote_type), text(tips, R.id.tv_date), text(tips, R.id.tv_vote_rule), text(tips, R.id.tv_vote_instruction)));
        // Without the notice extra the screen finishes at once.
        assertTrue(start(TipsVoteActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void aStudyTaskVoteOpensItsPage() throws Exception {
        // Every other task source answers empty, so the vote is the only row on the tab.
        for (String key : new String[]{"mission_record_url", "period_task_record_url", "get_limited_point_url", "get_experience_event_url",
                "get_point_exchange_activities_url", "get_audio_column_mission"}) {
            serve(data, key, "{\"code\":0,\"data\":[]}");
        }
        // Stamps are in seconds: created now and ending 86400 seconds, one day, later.
        long now = System.currentTimeMillis() / 1000;
        serve(data, "get_exam_mix_url", "{\"code\":0,\"data\":{\"votes\":[{\"id\":\"vt1\",\"title\":\"优秀党员评选\",\"type\":1,\"status\":1,\"startTime\":\"2020-10-01\","
                + "\"endTime\":\"2099-10-07\",\"createStamp\":" + now + ",\"endStamp\":" + (now + 86400) + "}]}}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        RecyclerView tasks = MissionJobsTest.studyTab(main, 2);
        tasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_vote_to).performClick();
        VoteWebActivity page = next(main, VoteWebActivity.class);
        assertEquals("优秀党员评选", text(page, R.id.tv_title));
        // The web view loads a URL ending in company, user and vote id.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/get_vote_page_url/c1/u1/vt1"));
    }

    @Test
    public void aRecommendAnsweredAfterTheChiefLeftShowsNothing() throws Exception {
        serve(data, "load_all_activities_url", list(vote("v1", "\"inprocess\":true")));
        serve(data, "recommend_activity_to_company_url", "{\"code\":0,\"message\":\"已推荐\"}");
        // Kept as a controller so the test can pause, stop and destroy the screen while the
        // recommend answer is still pending.
        org.robolectric.android.controller.ActivityController<GroupVoteActivity> votes = Robolectric.buildActivity(GroupVoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupVoteActivity.class)).setup();
        View first = row(votes.get(), R.id.swipe_target, 0);
        assertTrue(idleUntilAnswered());
        first.findViewById(R.id.iv_recommend).performClick();
        confirmDialog(votes.get(), "AlertDialogFragment");
        // Toasts are counted before the screen goes; none may be added after it has been
        // destroyed.
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        // The screen is destroyed between the confirmation and the server's answer.
        votes.pause().stop().destroy();
        assertTrue(idleUntilAnswered());
        assertEquals(toasts, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
    }

    @Test
    public void aWithdrawalAnsweredAfterTheChiefLeftShowsNothing() throws Exception {
        serve(data, "cancel_recommend_url", "{\"code\":0,\"message\":\"已取消推荐\"}");
        com.ixletia.bean.GroupActivity item = new com.ixletia.bean.GroupActivity();
        item.setTagID("GV");
        item.setRecommended(true);
        // The feed item is rebuilt by parsing the inner item object of vote() into a GroupVote, as
        // the feed hands it over.
        item.setObject(com.ixletia.base.network.VolleyManager.sGson.fromJson(new org.json.JSONObject(vote("v1", "\"inprocess\":true,\"secret\":true,\"answered\":true"))
                .getString("item"), com.ixletia.bean.GroupVote.class));
        // GroupEventListFragment: an answered secret vote of the feed
        org.robolectric.android.controller.ActivityController<GroupVoteRunningActivity> running = Robolectric.buildActivity(GroupVoteRunningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupVoteRunningActivity.class).putExtra("type_from_group_activity", 1)
                        .putExtra("tag_group_vote", item).putExtra("tag_group_vote_status", 4)).setup();
        assertTrue(idleUntilAnswered());
        running.get().findViewById(R.id.iv_del).performClick();
        confirmDialog(running.get(), "AlertDialogFragment");
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        running.pause().stop().destroy();
        assertTrue(idleUntilAnswered());
        assertEquals(toasts, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
    }
}
