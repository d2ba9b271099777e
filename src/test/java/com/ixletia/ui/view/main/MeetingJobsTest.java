/*
 * Robolectric tests of the branch meeting screens, run against a local backend whose replies serve
 * writes into a temporary folder. setUp signs in u1 and empties the static caches those screens
 * keep, so one test's people, powers or file roots never reach the next. Helpers write the JSON
 * replies (meeting, list), lay out list rows (row), read dialogs (tip) and return a finished
 * screen's result to the screen that opened it (back). A test walks its screens in the order a
 * user would: open a screen, fill a field, pick people, publish. It then checks the request bodies
 * the backend logged (posted, assertHas) and the broadcast, result code or toast that followed.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.confirmDialog;
import static com.ixletia.testing.JobTestSupport.idleUntil;
import static com.ixletia.testing.JobTestSupport.idleUntilAnswered;
import static com.ixletia.testing.JobTestSupport.next;
import static com.ixletia.testing.JobTestSupport.request;
import static com.ixletia.testing.JobTestSupport.seen;
import static com.ixletia.testing.JobTestSupport.serve;
import static com.ixletia.testing.JobTestSupport.signIn;
import static com.ixletia.testing.JobTestSupport.start;
import static com.ixletia.testing.JobTestSupport.startBackend;
import static com.ixletia.testing.JobTestSupport.text;
import static com.ixletia.testing.JobTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStandIn;

import com.google.gson.reflect.TypeToken;
import com.ixletia.R;
import com.ixletia.ui.adapter.GroupVoteAdapter2;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupUser;
import com.ixletia.bean.GroupVote;
import com.ixletia.bean.PersonPower;

import greendao.robot.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Branch meetings: the lists of each kind, creating, drafts, deleting, party days, places, people and labels. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
    /** The branch: chief 张伟 (secretary), 王芳 (organising member), 李雷; the app sorts them 李雷, 王芳, 张伟. */
    static final String USERS = "{\"code\":0,\"data\":{\"Users\":[{\"uid\":\"u1\",\"name\":\"张伟\",\"chief\":true,\"titleInPartyBranchID\":\"301\"},"
            + "{\"uid\":\"u2\",\"name\":\"王芳\",\"titleInPartyBranchID\":\"303\"},{\"uid\":\"u3\",\"name\":\"李雷\"}]}}";
    /**
     * A successful publish reply; the app shows its message as a toast, which
     * theChiefHoldsAPartyMembersMeeting waits for.
     */
    static final String OK = "{\"code\":0,\"message\":\"发布成功\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The temporary folder's root, passed to serve so each test's replies are read by its own
     * backend.
     */
    File data;
    BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Taken from the rule here, because the rule creates the folder only when the test starts.
        data = folder.getRoot();
        backend = startBackend(data);
        // u1 is the chief in USERS, so forms opened by this user get a default host and the
        // chief's rights.
        signIn("u1", "c1", "g1", true);
        // GroupPowerModel is a singleton, so a power map set by one test would otherwise still
        // apply in the next.
        GroupPowerModel.getInstance().setMap(null);
        // GroupUserCache is static too; emptying it makes screens fetch people through
        // room_info_url again unless a test fills it on purpose.
        GroupUserCache.setUsers(null);
        GroupUserCache.setBranchUsers(null);
        // FileProvider keeps the roots (this test's cache folder) it resolved first
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Cleared again after the test, so a map set by a test never reaches tests in other
        // classes.
        GroupPowerModel.getInstance().setMap(null);
    }

    /** One meeting of the branch feed, as load_all_activities_url and load_activities_in_draft_url give it. */
    static String meeting(String tag, String id, String title) {
        // Splitting the label string on the tag keeps everything after it, and the regex then cuts
        // from the next capital letter on. For tag "CM", element 1 is
        // "支部委员会TM党小组会PL党课LM组织生活会DA主题党日", which becomes "支部委员会"; for "DA" nothing follows, so the
        // name stays whole. A tag that is not in the string has no element 1 and throws.
        String name = "GM党员大会CM支部委员会TM党小组会PL党课LM组织生活会DA主题党日".split(tag)[1].replaceAll("[A-Z].*", "");
        // Every meeting built here has u1 as creator and host, u1 and u2 as attendees and u3 as
        // the one absentee, so detail screens show two attendees and one absentee.
        return "{\"tagID\":\"" + tag + "\",\"timeStamp\":100,\"interact\":{},\"item\":{\"id\":\"" + id + "\",\"groupID\":\"g1\",\"tagID\":\"" + tag
                + "\",\"tagName\":\"" + name + "\",\"teamID\":\"t1\",\"teamName\":\"第一党小组\",\"title\":\"" + title + "\",\"time\":\"2024-03-01 09:00\",\"place\":\"会议室\",\"content\":\"学习党章\","
                + "\"createBy\":{\"uid\":\"u1\",\"name\":\"张伟\"},\"host\":[{\"uid\":\"u1\",\"name\":\"张伟\"}],"
                + "\"attendees\":[{\"uid\":\"u1\",\"name\":\"张伟\"},{\"uid\":\"u2\",\"name\":\"王芳\"}],\"absentees\":[{\"uid\":\"u3\",\"name\":\"李雷\"}]}}";
    }

    static String list(String... items) {
        // With no items this gives an empty data array, which the draft box shows as its empty
        // tip.
        return "{\"code\":0,\"data\":[" + String.join(",", items) + "]}";
    }

    static ArrayList<GroupUser> users(String json) {
        // Parsed with the app's own Gson instance, so the test builds the same GroupUser objects
        // the app does; tests use it to fill GroupUserCache directly.
        return VolleyManager.sGson.fromJson(json, new TypeToken<ArrayList<GroupUser>>() {}.getType());
    }

    /** The screen the activity opened next, once it did. */
    static String opened(Activity from) throws Exception {
        // peek waits for the start without taking it off the queue; the next line then takes it,
        // so a later check sees only screens started after this one.
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Hands the finished screen's result to the screen that started it. */
    static void back(Activity from, Activity to) {
        // The finished screen's own starting Intent stands in as the request, and its result code
        // and data are delivered to the screen below.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // onActivityResult may post further work, so the looper is drained before the caller reads
        // the updated form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(Activity activity, int list, int position) throws Exception {
        RecyclerView rows = (RecyclerView) activity.findViewById(list);
        // Waits for the list's data first, because the reply is handled after the screen starts.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() > position));
        // Without a measure and layout pass the list has created no child views; the 1000 by 5000
        // frame is tall enough for the rows these tests reach.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        // The child index matches the adapter position only because the list was just laid out
        // from its first row.
        return rows.getChildAt(position);
    }

    /**
     * setText changes the field directly, without key events, which is all the form reads when it
     * validates.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message that the dialog shown under the tag displays, or null when none shows. */
    static String tip(FragmentActivity activity, String tag) {
        // Drains the looper first, so a dialog the preceding click committed is already attached
        // and showing.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment shown = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null covers three cases: no fragment under the tag, a fragment without a dialog, or a
        // dialog that was dismissed.
        if (shown == null || shown.getDialog() == null || !shown.getDialog().isShowing()) {
            return null;
        }
        String message = shown.getArguments().getString("message");
        // The message is taken from the fragment's arguments, then searched for in the dialog's
        // views. When no view shows it, the returned text differs from the message, so the test's
        // assertEquals fails and prints the message.
        return has(shown.getDialog().getWindow().getDecorView(), message) ? message : "not displayed: " + message;
    }

    static boolean has(View view, String text) {
        // contentEquals compares the characters only, so styled text with the same characters
        // still matches.
        boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        // Depth first, and the loop stops as soon as one child holds the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && !found; i++) {
            found = has(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The n-th request the stand-in logged for the key (1 = the first), once it arrived. */
    static String posted(BackendStandIn backend, String key, int n) throws Exception {
        String[] found = new String[1];
        // Requests are matched by the prefix "POST /" plus key, so a key may carry the group and
        // user path segments. skip(n - 1) picks the n-th match in logged order, and the key is the
        // assertion message when none arrives in time.
        assertTrue(key, idleUntil(() -> (found[0] = backend.requests().stream().filter(r -> r.startsWith("POST /" + key)).skip(n - 1).findFirst().orElse(null)) != null));
        return found[0];
    }

    static String posted(BackendStandIn backend, String key) throws Exception {
        // The first matching POST, which is the only one in most tests.
        return posted(backend, key, 1);
    }

    /** The meeting type the app broadcast to the open lists once the server accepted. */
    static int broadcastType() throws Exception {
        Intent[] sent = new Intent[1];
        // Only the first broadcast with this action is read, so in a test that publishes twice the
        // type of the first publish is returned.
        assertTrue(idleUntil(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "tag_broadcast_receive_create".equals(i.getAction())).findFirst().orElse(null)) != null));
        // A broadcast without the extra gives 0, which no test expects.
        return sent[0].getIntExtra("tag_meeting_type", 0);
    }

    static void assertHas(String text, String... parts) {
        for (String part : parts) {
            // The whole body is the failure message, so a missing part shows what was actually
            // sent.
            assertTrue(text, text.contains(part));
        }
    }

    /** Picks the people in the given rows of GroupMeetingChoiceActivity and confirms. */
    static void choose(Activity form, int row, int... positions) throws Exception {
        // The row opens the people chooser; next fails the test unless that screen is the one
        // started.
        form.findViewById(row).performClick();
        GroupMeetingChoiceActivity people = next(form, GroupMeetingChoiceActivity.class);
        for (int position : positions) {
            // Each chosen position is looked up afresh, because row lays the list out again before
            // every tap.
            row(people, R.id.rv_list, position).findViewById(R.id.iv_choice).performClick();
        }
        people.findViewById(R.id.tv_right).performClick();
        // The chooser's result must reach the form before the form's fields show the picked names.
        back(people, form);
    }

    /** Publishes (or, on a vote list, attaches) and confirms. */
    static void publish(FragmentActivity screen) {
        screen.findViewById(R.id.tv_right).performClick();
        // The right-hand button only asks; nothing is sent until the dialog under tag_dialog is
        // confirmed.
        confirmDialog(screen, "tag_dialog");
    }

    /** Writes the content through MeetEditContentActivity. */
    static void writeContent(Activity form, String content) throws Exception {
        form.findViewById(R.id.rl_content).performClick();
        MeetEditContentActivity editor = next(form, MeetEditContentActivity.class);
        type(editor, R.id.et_content, content);
        editor.findViewById(R.id.tv_right).performClick();
        // The editor's text reaches the form only through the result handed back here.
        back(editor, form);
    }

    /** Picks the first saved place through GroupLocationActivity. */
    void pickPlace(Activity form) throws Exception {
        // Served before the picker opens, so its first load finds the one saved place l1.
        serve(data, "get_locations_url", list("{\"id\":\"l1\",\"name\":\"党员活动室\"}"));
        form.findViewById(R.id.rl_place).performClick();
        GroupLocationActivity places = next(form, GroupLocationActivity.class);
        // The tap goes to the place's name view inside the row, which picks that place.
        row(places, R.id.rv_list, 0).findViewById(R.id.tv_location).performClick();
        back(places, form);
    }

    static View icon(View view, int drawable) {
        // Matches on the resource id the drawable was created from, so icons are found by their
        // image even when they carry no view id.
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            return view;
        }
        // Depth first; the first matching image in child order wins, and null means none of the
        // tree uses the drawable.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = icon(((ViewGroup) view).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theBranchTabOpensTheListOfEachKindOfMeeting() throws Exception {
        // An empty feed still gives the adapter its leading entry, which holds the grid of meeting
        // buttons.
        serve(data, "load_all_activities_url", list());
        MainFrameActivity main = start(MainFrameActivity.class, new Intent());
        main.findViewById(R.id.ll_chat).performClick();
        // The feed is looked up inside ll_group, because other pages of the main frame use the
        // same swipe_target id.
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.ll_group).findViewById(R.id.swipe_target);
        assertTrue(idleUntil(() -> feed.getAdapter().getItemCount() > 0));
        feed.measure(0, 0);
        feed.layout(0, 0, 1000, 3000);
        // Each pair is a button's drawable and the meeting type its screen must be opened with.
        int[][] buttons = {{R.drawable.group_two, 1}, {R.drawable.group_three, 7}, {R.drawable.group_five, 6}};
        for (int[] button : buttons) {
            // Drains screens started earlier, so the next read returns the one this button opened.
            while (shadowOf(main).getNextStartedActivity() != null) {
            }
            // Child 0 of the feed is the grid that holds the buttons.
            icon(feed.getChildAt(0), button[0]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(GroupMeetingActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(button[1], opened.getIntExtra("tag_meeting_type", 0));
        }
    }

    @Test
    public void aMemberListsTheMeetingsAndOpensOne() throws Exception {
        // Signs in again as u2, who is not the chief, so the list offers no create button.
        signIn("u2", "c1", "g1", false);
        serve(data, "load_all_activities_url", list(meeting("GM", "m1", "学习会")));
        // GroupEventListFragment: the grid's group_two button
        GroupMeetingActivity meetings = start(GroupMeetingActivity.class, new Intent().putExtra("tag_meeting_type", 1));
        assertEquals("三会一课", text(meetings, R.id.tv_title));
        assertEquals(View.GONE, meetings.findViewById(R.id.tv_right).getVisibility());
        View first = row(meetings, R.id.swipe_target, 0);
        // The list for meeting type 1 is requested with tagid=31 in its query.
        assertTrue(request(backend, "GET /load_all_activities_url/c1/g1/u2?tagid=31") != null);
        assertEquals("会议主题：学习会", ((TextView) first.findViewById(R.id.tv_tab_two)).getText().toString());
        first.findViewById(R.id.tv_look).performClick();
        GroupMeetingDetailActivity detail = next(meetings, GroupMeetingDetailActivity.class);
        assertEquals("学习会", text(detail, R.id.tv_meet_title));
        assertEquals("会议室", text(detail, R.id.tv_place));
        assertEquals("张伟", text(detail, R.id.tv_host));
        // Attendees and absentee come from the meeting reply: u1 and u2 joined, u3 stayed away.
        assertEquals("张伟、王芳", text(detail, R.id.tv_join));
        assertEquals("李雷", text(detail, R.id.tv_join_no));
        // Two attendees out of three people counted for the meeting.
        assertEquals("2/3", text(detail, R.id.tv_join_people));
        // The delete row stays hidden for u2; theChiefDeletesAMeeting shows the chief gets a
        // delete icon.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_del).getVisibility());
        for (int id : new int[]{R.id.tv_meet_title, R.id.tv_place, R.id.tv_host, R.id.tv_join, R.id.tv_join_no, R.id.tv_join_people}) {
            // seen is polled for each field, because the detail may fill its views after the
            // looper runs.
            assertTrue(idleUntil(() -> seen(detail.findViewById(id))));
        }
        // a meeting only to read has nothing to save as a draft
        assertFalse(detail.findViewById(R.id.iv_save_draft).isShown());
    }

    @Test
    public void theChiefHoldsAPartyMembersMeeting() throws Exception {
        serve(data, "load_all_activities_url", list());
        serve(data, "room_info_url", USERS);
        serve(data, "create_activity_meeting_url", OK);
        GroupMeetingActivity meetings = start(GroupMeetingActivity.class, new Intent().putExtra("tag_meeting_type", 1));
        meetings.findViewById(R.id.tv_right).performClick();
        // The chooser of meeting kinds sits between the list's create button and the form.
        ChoiceTagActivity tags = next(meetings, ChoiceTagActivity.class);
        tags.findViewById(R.id.tv_party_all).performClick();
        GroupMeetingDetailActivity form = next(tags, GroupMeetingDetailActivity.class);
        assertEquals("党员大会", text(form, R.id.tv_tag));
        // The chief is put in as host by default, without any choice.
        assertEquals("张伟", text(form, R.id.et_host));
        type(form, R.id.et_title, "学习党章");
        pickPlace(form);
        assertEquals("党员活动室", text(form, R.id.et_place));
        // Position 1 is 王芳 in the order 李雷, 王芳, 张伟. The host 张伟 is already an attendee, so the
        // form shows "王芳、张伟" and leaves 李雷 as the absentee.
        choose(form, R.id.rl_join, 1);
        assertEquals("王芳、张伟", text(form, R.id.et_join));
        assertEquals("李雷", text(form, R.id.et_join_no));
        assertEquals("2/3", text(form, R.id.tv_join_people));
        // The content is written with spaces around it; the posted body holds "学习", so the form
        // trims it before sending.
        writeContent(form, " 学习 ");

        publish(form);
        assertTrue(idleUntil(() -> "发布成功".equals(toastText())));
        // The body lists the attendees in the form's order, the chosen member first and the host
        // after.
        assertHas(posted(backend, "create_activity_meeting_url/g1/u1"), "\"tagID\":\"GM\"", "\"title\":\"学习党章\"", "\"place\":\"党员活动室\"",
                "\"content\":\"学习\"", "\"host\":[{\"uid\":\"u1\",\"name\":\"张伟\"}]", "\"attendees\":[{\"uid\":\"u2\",\"name\":\"王芳\"},{\"uid\":\"u1\",\"name\":\"张伟\"}]",
                "\"absentees\":[{\"uid\":\"u3\",\"name\":\"李雷\"}]");
        // After the server accepts, the app tells the open lists that a meeting of type 1 was
        // created.
        assertEquals(1, broadcastType());
        // Publishing ends on the meeting list.
        assertEquals(GroupMeetingActivity.class.getName(), opened(form));
        // the open list reloads on the broadcast
        assertTrue(idleUntil(() -> backend.requests().stream().filter(r -> r.startsWith("GET /load_all_activities_url")).count() == 2));
    }

    @Test
    public void eachEmptyFieldOfTheFormShowsItsTip() throws Exception {
        // no chief and no deputy secretary: no default host
        GroupUserCache.setUsers(users("[{\"uid\":\"u2\",\"name\":\"王芳\"},{\"uid\":\"u3\",\"name\":\"李雷\"}]"));
        // ChoiceTagActivity: the party members' meeting
        GroupMeetingDetailActivity form = start(GroupMeetingDetailActivity.class,
                new Intent().putExtra("tag_group_detail_meeting_type", 2).putExtra("tag_extra_meeting_tag", "党员大会"));
        // Each step gives the tip expected when publishing now, the id (as text) of the field that
        // tip asks for, and a value to put in it. The loop fills the fields one by one, so every
        // tip is checked while only the later fields are still empty.
        String[][] steps = {{"请填写会议主题", "" + R.id.et_title, "学习会"}, {"请填写会议地点", "" + R.id.et_place, "会议室"},
                {"请选择主持人", "" + R.id.et_host, "王芳"}, {"请选择参会人员", "" + R.id.et_join, "李雷"}, {"请填写会议内容", "" + R.id.et_content, "学习"}};
        for (String[] step : steps) {
            form.findViewById(R.id.tv_right).performClick();
            assertEquals(step[0], tip(form, "tag_submission_detail_no_content"));
            // The id was stored as text only so that it fits the String array.
            type(form, Integer.parseInt(step[1]), step[2]);
        }
        form.findViewById(R.id.tv_right).performClick();
        // With every field filled, the button asks for confirmation instead of showing a tip.
        assertEquals("确定发布吗？", tip(form, "tag_dialog"));
        // The form checks its fields without any request, and the people came from the filled
        // cache, so nothing has reached the backend.
        assertTrue(backend.requests().isEmpty());
        // leaving the form asks first
        form.findViewById(R.id.iv_left).performClick();
        assertEquals("确定放弃本次编辑吗？", tip(form, "AlertDialogFragment"));
        // Confirming the leave question closes the form without saving anything.
        confirmDialog(form, "AlertDialogFragment");
        assertTrue(form.isFinishing());

        // a party class asks in its own words
        GroupMeetingDetailActivity partyClass = start(GroupMeetingDetailActivity.class,
                new Intent().putExtra("tag_group_detail_meeting_type", 5).putExtra("tag_extra_meeting_tag", "党课"));
        partyClass.findViewById(R.id.tv_right).performClick();
        // The party class form's first tip names the party class topic instead of the meeting
        // topic.
        assertEquals("请填写党课主题", tip(partyClass, "tag_submission_detail_no_content"));
    }

    @Test
    public void aMeetingSavedAsADraftIsContinuedAndPublished() throws Exception {
        serve(data, "room_info_url", USERS);
        serve(data, "create_meeting_draft_url", "{\"code\":0,\"message\":\"已存草稿\"}");
        serve(data, "edit_meeting_draft_url", "{\"code\":0,\"message\":\"已保存\"}");
        serve(data, "create_activity_meeting_url", OK);
        serve(data, "load_activities_in_draft_url", list(meeting("GM", "d1", "草稿会")));
        // The cache holds the chief 张伟 and 李雷 only, so the new form gets 张伟 as its default host
        // without a request.
        GroupUserCache.setUsers(users("[{\"uid\":\"u1\",\"name\":\"张伟\",\"chief\":true},{\"uid\":\"u3\",\"name\":\"李雷\"}]"));
        GroupMeetingDetailActivity form = start(GroupMeetingDetailActivity.class,
                new Intent().putExtra("tag_group_detail_meeting_type", 2).putExtra("tag_extra_meeting_tag", "党员大会"));
        type(form, R.id.et_title, "未完的会");
        // The draft button saves even though most fields are empty.
        form.findViewById(R.id.iv_save_draft).performClick();
        assertTrue(idleUntil(() -> "已存草稿".equals(toastText())));
        assertHas(posted(backend, "create_meeting_draft_url/g1/u1"), "\"tagID\":\"GM\"", "\"title\":\"未完的会\"", "\"host\":[{\"uid\":\"u1\"");
        // Saving a new draft also ends on the meeting list.
        assertEquals(GroupMeetingActivity.class.getName(), opened(form));

        GroupMeetingActivity meetings = start(GroupMeetingActivity.class, new Intent().putExtra("tag_meeting_type", 1));
        // The second right-hand button opens the draft box for this meeting kind.
        meetings.findViewById(R.id.tv_right_second).performClick();
        GroupMeetingDraftActivity drafts = next(meetings, GroupMeetingDraftActivity.class);
        assertEquals("三会一课草稿", text(drafts, R.id.tv_title));
        row(drafts, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        GroupMeetingDetailActivity draft = next(drafts, GroupMeetingDetailActivity.class);
        // A draft is opened with its own form type, 18 here, not the type of a new meeting form.
        assertEquals(18, draft.getIntent().getIntExtra("tag_group_detail_meeting_type", 0));
        assertEquals("草稿会", text(draft, R.id.et_title));
        // The draft form shows the people of the served draft, not those in the cache.
        assertEquals("张伟、王芳", text(draft, R.id.et_join));
        // The draft's author is shown from its createBy field.
        assertEquals("张伟", text(draft, R.id.tv_draft_name));
        type(draft, R.id.et_title, "草稿会二");
        draft.findViewById(R.id.iv_save_draft).performClick();
        assertTrue(idleUntil(draft::isFinishing));
        // Saving an opened draft edits it, finishes the form and sets this result code for the
        // draft box.
        assertEquals(13023, shadowOf(draft).getResultCode());
        // The edit carries the draft's id, d1, so the server changes that draft instead of adding
        // one.
        assertHas(posted(backend, "edit_meeting_draft_url/g1/u1"), "\"title\":\"草稿会二\"", "\"draft\":\"d1\"");
        back(draft, drafts);
        // The returned result makes the box load its drafts a second time.
        assertTrue(idleUntil(() -> backend.requests().stream().filter(r -> r.startsWith("GET /load_activities_in_draft_url/c1/g1/u1?tagid=31")).count() == 2));
        // Waits for the reload to finish, so the row looked up next belongs to the new list.
        assertTrue(idleUntil(() -> !((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) drafts.findViewById(R.id.swipeToLoadLayout)).isRefreshing()));

        row(drafts, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        GroupMeetingDetailActivity again = next(drafts, GroupMeetingDetailActivity.class);
        publish(again);
        // The reply still holds the old title, so the published body has "草稿会"; the draft id
        // travels with it.
        assertHas(posted(backend, "create_activity_meeting_url/g1/u1"), "\"title\":\"草稿会\"", "\"draft\":\"d1\"");
    }

    @Test
    public void committeeAndPartyGroupDraftsOpenWithTheirOwnPeople() throws Exception {
        // Two drafts: a branch committee meeting and a party group meeting of team t1.
        serve(data, "load_activities_in_draft_url", list(meeting("CM", "d3", "支委会草稿"), meeting("TM", "d4", "小组会草稿")));
        serve(data, "room_info_url", USERS);
        serve(data, "get_party_group_url", "{\"code\":0,\"data\":{\"id\":\"t1\",\"name\":\"第一党小组\",\"leader\":\"u2\","
                + "\"members\":[{\"uid\":\"u2\",\"name\":\"王芳\"},{\"uid\":\"u3\",\"name\":\"李雷\"}]}}");
        serve(data, "edit_meeting_draft_url", "{\"code\":0}");
        // A draft box opened with type 17 lists the committee and party group drafts served here.
        GroupMeetingDraftActivity drafts = start(GroupMeetingDraftActivity.class, new Intent().putExtra("tag_meeting_type", 17));
        row(drafts, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        GroupMeetingDetailActivity committee = next(drafts, GroupMeetingDetailActivity.class);
        assertEquals("支部委员会", text(committee, R.id.tv_tag));
        // counted against the committee (王芳, 张伟), not the whole branch
        assertEquals("2/2", text(committee, R.id.tv_join_people));
        committee.findViewById(R.id.iv_save_draft).performClick();
        // The committee draft keeps its tag and the chief as host when it is saved again.
        assertHas(posted(backend, "edit_meeting_draft_url/g1/u1"), "\"tagID\":\"CM\"", "\"host\":[{\"uid\":\"u1\"", "\"draft\":\"d3\"");

        row(drafts, R.id.swipe_target, 1).findViewById(R.id.tv_look).performClick();
        GroupMeetingDetailActivity group = next(drafts, GroupMeetingDetailActivity.class);
        // Opening a party group draft fetches that group by the draft's teamID.
        assertTrue(request(backend, "GET /get_party_group_url/t1") != null);
        // The group's name is put after the tag's name.
        assertEquals("党小组会(第一党小组)", text(group, R.id.tv_tag));
    }

    @Test
    public void aPartyDaysRecordHasNoAbsentees() throws Exception {
        // A member's view, so the record opens read only.
        signIn("u2", "c1", "g1", false);
        serve(data, "load_all_activities_url", list(meeting("DA", "a1", "植树")));
        GroupMeetingActivity days = start(GroupMeetingActivity.class, new Intent().putExtra("tag_meeting_type", 6));
        assertEquals("主题党日", text(days, R.id.tv_title));
        row(days, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        GroupMeetingDetailActivity detail = next(days, GroupMeetingDetailActivity.class);
        assertEquals("植树", text(detail, R.id.tv_meet_title));
        // A party day record has no absentees row at all, and its attendee label uses the
        // main_activity_join_ string.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_join_no).getVisibility());
        assertEquals(detail.getString(R.string.main_activity_join_), text(detail, R.id.tv_tab_join));
    }

    @Test
    public void aPartyDayDraftIsDeleted() throws Exception {
        // The only draft in the box is a party day draft, d2.
        serve(data, "load_activities_in_draft_url", list(meeting("DA", "d2", "植树")));
        serve(data, "remove_meeting_draft_url", "{\"code\":0,\"message\":\"已删除\"}");
        // GroupMeetingActivity: the party days' draft box
        GroupMeetingDraftActivity drafts = start(GroupMeetingDraftActivity.class, new Intent().putExtra("tag_meeting_type", 23));
        assertEquals("主题党日草稿", text(drafts, R.id.tv_title));
        row(drafts, R.id.swipe_target, 0).findViewById(R.id.tv_del).performClick();
        // Deleting asks first; the request goes out only after this confirmation.
        confirmDialog(drafts, "tag_dialog");
        assertTrue(idleUntil(() -> "已删除".equals(toastText())));
        // The delete body names both the draft and its tag.
        assertHas(posted(backend, "remove_meeting_draft_url/g1/u1"), "\"id\":\"d2\"", "\"tagID\":\"DA\"");
        // The deleted row is gone from the list.
        assertEquals(0, ((RecyclerView) drafts.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyDraftBoxSaysSo() throws Exception {
        serve(data, "load_activities_in_draft_url", list());
        // Type 22 opens a draft box whose request carries tagid=LM.
        GroupMeetingDraftActivity drafts = start(GroupMeetingDraftActivity.class, new Intent().putExtra("tag_meeting_type", 22));
        // The empty tip appears only once the empty reply has been handled, so the check polls.
        assertTrue(idleUntil(() -> drafts.findViewById(R.id.tv_null_tip).getVisibility() == View.VISIBLE));
        assertEquals("草稿箱暂无内容", text(drafts, R.id.tv_null_tip));
        assertTrue(request(backend, "GET /load_activities_in_draft_url/c1/g1/u1?tagid=LM") != null);
    }

    @Test
    public void theChiefDeletesAMeeting() throws Exception {
        // One party members' meeting, m1, to open and delete.
        serve(data, "load_all_activities_url", list(meeting("GM", "m1", "学习会")));
        serve(data, "remove_activity_meeting", "{\"code\":0,\"message\":\"删除成功\"}");
        GroupMeetingActivity meetings = start(GroupMeetingActivity.class, new Intent().putExtra("tag_meeting_type", 1));
        row(meetings, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        GroupMeetingDetailActivity detail = next(meetings, GroupMeetingDetailActivity.class);
        // The chief sees the delete icon that a member does not.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_del).getVisibility());
        detail.findViewById(R.id.iv_del).performClick();
        confirmDialog(detail, "tag_dialog");
        assertTrue(idleUntil(() -> "删除成功".equals(toastText())));
        assertHas(posted(backend, "remove_activity_meeting/g1/u1"), "\"id\":\"m1\"", "\"tagID\":\"GM\"");
        // After the delete the detail sets this result code for the list that opened it.
        assertEquals(13011, shadowOf(detail).getResultCode());
        back(detail, meetings);
        // The list handles the returned result by loading its meetings again.
        assertTrue(idleUntil(() -> backend.requests().stream().filter(r -> r.startsWith("GET /load_all_activities_url")).count() == 2));
    }

    @Test
    public void theChiefHoldsADemocraticLifeMeeting() throws Exception {
        serve(data, "room_info_url", USERS);
        serve(data, "create_activity_meeting_url", OK);
        // The list for type 7 opens the form directly, with no chooser of kinds in between.
        GroupMeetingActivity meetings = start(GroupMeetingActivity.class, new Intent().putExtra("tag_meeting_type", 7));
        assertEquals("组织生活会", text(meetings, R.id.tv_title));
        meetings.findViewById(R.id.tv_right).performClick();
        GroupMeetingDetailActivity form = next(meetings, GroupMeetingDetailActivity.class);
        assertEquals("组织生活会", text(form, R.id.tv_title));
        assertEquals("张伟", text(form, R.id.et_host));
        type(form, R.id.et_title, "批评与自我批评");
        pickPlace(form);
        // Choosing the host through the host row replaces the default host 张伟.
        choose(form, R.id.rl_host, 1);
        assertEquals("王芳", text(form, R.id.et_host));
        // the host chosen before stays among the attendees
        assertEquals("王芳、张伟", text(form, R.id.et_join));
        // Position 0 of the absentee chooser is 李雷, first in the sorted order.
        choose(form, R.id.rl_join_no, 0);
        assertEquals("李雷", text(form, R.id.et_join_no));
        // Both counts are taken against the three branch members: two attend, one is absent.
        assertEquals("2/3", text(form, R.id.tv_join_people));
        assertEquals("1/3", text(form, R.id.tv_join_no_people));
        writeContent(form, "查摆问题");
        publish(form);
        assertHas(posted(backend, "create_activity_meeting_url/g1/u1"), "\"tagID\":\"LM\"", "\"host\":[{\"uid\":\"u2\",\"name\":\"王芳\"}]",
                "\"absentees\":[{\"uid\":\"u3\",\"name\":\"李雷\"}]");
        // The broadcast carries type 7, the type of the list this form came from.
        assertEquals(7, broadcastType());
    }

    @Test
    public void theChiefHoldsAPartyDay() throws Exception {
        serve(data, "room_info_url", USERS);
        serve(data, "create_activity_meeting_url", OK);
        GroupMeetingActivity meetings = start(GroupMeetingActivity.class, new Intent().putExtra("tag_meeting_type", 6));
        meetings.findViewById(R.id.tv_right).performClick();
        // The party day list opens a chooser of its own before the form.
        ChoicePartyDayTagActivity kinds = next(meetings, ChoicePartyDayTagActivity.class);
        kinds.findViewById(R.id.tv_create).performClick();
        GroupMeetingDetailActivity form = next(kinds, GroupMeetingDetailActivity.class);
        assertEquals("主题党日", text(form, R.id.tv_title));
        assertEquals("张伟", text(form, R.id.et_host));
        type(form, R.id.et_title, "植树");
        pickPlace(form);
        // Position 0 is 李雷; with the host 张伟 the attendees read "李雷、张伟".
        choose(form, R.id.rl_join, 0);
        assertEquals("李雷、张伟", text(form, R.id.et_join));
        writeContent(form, "种树");
        // a photo from the picker (the grid's add tile)
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree.jpg");
        // Three bytes are written to a real file, so the upload can send its content; the size
        // shows up in the logged body.
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // The first tile of the photo grid opens the picker.
        row(form, R.id.rv_list, 0).findViewById(R.id.iv_photo).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        // Answers the picker with result code 100 and the file's path under SELECTED_PHOTOS, as a
        // photo picker would.
        shadowOf(form).receiveResult(picker, 100, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(java.util.Arrays.asList(photo.getPath()))));
        // The grid now holds two items after one photo was added.
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        publish(form);
        // The photo is uploaded before the meeting is created.
        assertHas(posted(backend, "upload_event_image_url?type=groupActivity&uid=u1"), "data=file tree.jpg (3 bytes)");
        // The created meeting lists the uploaded file's path among its fields.
        assertHas(posted(backend, "create_activity_meeting_url/g1/u1"), "\"tagID\":\"DA\"", "\"title\":\"植树\"",
                "\"attendees\":[{\"uid\":\"u3\",\"name\":\"李雷\"},{\"uid\":\"u1\",\"name\":\"张伟\"}]", "files\\/tree.jpg\"]");
        assertEquals(6, broadcastType());
    }

    @Test
    public void aPartyClassIsPublishedAsAPartyDayAsItIsOrEdited() throws Exception {
        serve(data, "load_all_activities_url", list(meeting("PL", "p1", "党史课")));
        serve(data, "room_info_url", USERS);
        serve(data, "create_activity_meeting_url", OK);
        ChoicePartyDayTagActivity kinds = start(ChoicePartyDayTagActivity.class, new Intent());
        // The party class entry opens a list of party classes rather than a form.
        kinds.findViewById(R.id.tv_party_class).performClick();
        GroupMeetingPartyDayActivity classes = next(kinds, GroupMeetingPartyDayActivity.class);
        assertEquals("党课", text(classes, R.id.tv_title));
        row(classes, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        // The party class list loads meetings with tagid=PL.
        assertTrue(request(backend, "GET /load_all_activities_url/c1/g1/u1?tagid=PL") != null);
        GroupMeetingDetailActivity asItIs = next(classes, GroupMeetingDetailActivity.class);
        assertEquals("党史课", text(asItIs, R.id.tv_meet_title));
        publish(asItIs);
        // A party class published from this list is sent as a party day, with the DA tag and its
        // name, while keeping the class's title.
        assertHas(posted(backend, "create_activity_meeting_url/g1/u1"), "\"tagID\":\"DA\"", "\"tagName\":\"主题党日\"", "\"title\":\"党史课\"");

        // Publishing ends on the meeting list; the party class list stays below it and takes the
        // next tap.
        assertEquals(GroupMeetingActivity.class.getName(), opened(asItIs));
        row(classes, R.id.swipe_target, 0).findViewById(R.id.tv_edit).performClick();
        GroupMeetingDetailActivity edited = next(classes, GroupMeetingDetailActivity.class);
        // The edit button opens the same class in an editable form, filled from the reply.
        assertEquals("党史课", text(edited, R.id.et_title));
        type(edited, R.id.et_title, "党史课（补）");
        publish(edited);
        // The second create request is read because the first belongs to the publish above.
        assertHas(posted(backend, "create_activity_meeting_url/g1/u1", 2), "\"tagID\":\"DA\"", "\"title\":\"党史课（补）\"",
                "\"host\":[{\"uid\":\"u1\",\"name\":\"张伟\"}]", "{\"uid\":\"u2\",\"name\":\"王芳\"}");
    }

    @Test
    public void leavingThePartyClassesOrTheMeetingsWhileTheyLoadDropsTheirAnswer() throws Exception {
        // Counts every load_all_activities_url request that has ended, whatever its outcome.
        java.util.concurrent.atomic.AtomicInteger ended = com.ixletia.testing.JobTestSupport.requestsEnded("load_all_activities_url");
        Class<?>[] screens = {GroupMeetingPartyDayActivity.class, GroupMeetingActivity.class};
        // The meeting type each screen at the same index is opened with.
        int[] types = {13, 1};
        for (int i = 0; i < screens.length; i++) {
            // The reply is served before the screen is built, so its first load finds a meeting to
            // show.
            serve(data, "load_all_activities_url", list(meeting(i == 0 ? "PL" : "GM", "p1", "党史课")));
            @SuppressWarnings("unchecked")
            org.robolectric.android.controller.ActivityController<? extends android.app.Activity> screen = org.robolectric.Robolectric.buildActivity(
                    (Class<? extends android.app.Activity>) screens[i], new Intent().putExtra("tag_meeting_type", types[i])).create().start().resume();
            // the first load as the screen's posted pull starts it, then the user leaves before its answer is handled
            ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) screen.get().findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
            // The screen is destroyed while its load is still out.
            screen.pause().stop().destroy();
            int loads = i + 1;
            // The loads add up over the loop, so the i-th screen's request is done when the count
            // reaches i + 1.
            assertTrue(idleUntil(() -> ended.get() == loads));
            // The reply arrived after the screen was gone and put no rows into its list.
            assertEquals(0, ((RecyclerView) screen.get().findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        }
    }

    @Test
    public void aBranchCommitteeMeetingOffersOnlyTheCommittee() throws Exception {
        serve(data, "room_info_url", USERS);
        serve(data, "create_activity_meeting_url", OK);
        ChoiceTagActivity tags = start(ChoiceTagActivity.class, new Intent());
        // The branch committee entry on the chooser of meeting kinds.
        tags.findViewById(R.id.tv_party_branch).performClick();
        GroupMeetingDetailActivity form = next(tags, GroupMeetingDetailActivity.class);
        assertEquals("支部委员会", text(form, R.id.tv_tag));
        assertEquals("张伟", text(form, R.id.et_host));
        form.findViewById(R.id.rl_join).performClick();
        GroupMeetingChoiceActivity people = next(form, GroupMeetingChoiceActivity.class);
        // Only two people are offered, not the three of the branch.
        assertEquals(2, ((RecyclerView) people.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        // Position 0 is 王芳; the host 张伟 is added behind her.
        row(people, R.id.rv_list, 0).findViewById(R.id.iv_choice).performClick();
        people.findViewById(R.id.tv_right).performClick();
        back(people, form);
        assertEquals("王芳、张伟", text(form, R.id.et_join));
        type(form, R.id.et_title, "支委会");
        type(form, R.id.et_place, "会议室");
        writeContent(form, "研究工作");
        publish(form);
        assertHas(posted(backend, "create_activity_meeting_url/g1/u1"), "\"tagID\":\"CM\"", "\"attendees\":[{\"uid\":\"u2\",\"name\":\"王芳\"},{\"uid\":\"u1\",\"name\":\"张伟\"}]");
    }

    @Test
    public void aPartyGroupMeetingIsHeldByItsGroup() throws Exception {
        // The signed-in user's party group: team t1, led by u2, with u2 and u3 as members.
        serve(data, "get_party_group_by_user_url", "{\"code\":0,\"data\":{\"id\":\"t1\",\"name\":\"第一党小组\",\"leader\":\"u2\","
                + "\"members\":[{\"uid\":\"u2\",\"name\":\"王芳\"},{\"uid\":\"u3\",\"name\":\"李雷\"}]}}");
        serve(data, "create_activity_meeting_url", OK);
        ChoiceTagActivity tags = start(ChoiceTagActivity.class, new Intent());
        // The party group entry is marked selected only once the user's group has been fetched, so
        // the check polls before the tap.
        assertTrue(idleUntil(() -> tags.findViewById(R.id.tv_party_member).isSelected()));
        tags.findViewById(R.id.tv_party_member).performClick();
        GroupMeetingDetailActivity form = next(tags, GroupMeetingDetailActivity.class);
        assertEquals("党小组会(第一党小组)", text(form, R.id.tv_tag));
        // The group's leader becomes the default host.
        assertEquals("王芳", text(form, R.id.et_host));
        choose(form, R.id.rl_join, 1);
        assertEquals("王芳、李雷", text(form, R.id.et_join));
        type(form, R.id.et_title, "小组会");
        type(form, R.id.et_place, "会议室");
        writeContent(form, "学习");
        publish(form);
        // A party group meeting carries its team's id and name.
        assertHas(posted(backend, "create_activity_meeting_url/g1/u1"), "\"tagID\":\"TM\"", "\"teamID\":\"t1\"", "\"teamName\":\"第一党小组\"");
    }

    @Test
    public void onlyTheKindsAMemberMayHoldCanBeChosen() throws Exception {
        signIn("u2", "c1", "g1", false);
        HashMap<String, Boolean> powers = new HashMap<>();
        for (String tag : new String[] {"GM", "CM", "TM", "PL", "LM", "DA"}) {
            // Only GM and TM are granted; every other tag is present but false.
            powers.put(tag, tag.equals("GM") || tag.equals("TM"));
        }
        GroupPowerModel.getInstance().setMap(powers);
        ChoiceTagActivity tags = start(ChoiceTagActivity.class, new Intent());
        // The chooser asks for the member's party group; no reply is served, so the member has
        // none.
        assertTrue(idleUntil(() -> request(backend, "GET /get_party_group_by_user_url/g1/u2") != null));
        // Drains the looper so the enabled states reflect the finished request.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tags.findViewById(R.id.tv_party_all).isEnabled());
        assertFalse(tags.findViewById(R.id.tv_party_branch).isEnabled());
        assertFalse(tags.findViewById(R.id.tv_party_class).isEnabled());
        // TM is granted, but the member is in no party group
        assertFalse(tags.findViewById(R.id.tv_party_member).isEnabled());
        // the room list fails: the tag's tap says so
        tags.findViewById(R.id.tv_party_all).performClick();
        // No room_info_url reply is served, so the tap ends in the server error toast and no form
        // opens.
        assertTrue(idleUntil(() -> tags.getString(R.string.main_net_server_err).equals(toastText())));
        assertNull(shadowOf(tags).getNextStartedActivity());
    }

    @Test
    public void aPartyClassLecturerIsAMemberOrAGuest() throws Exception {
        serve(data, "room_info_url", USERS);
        serve(data, "create_activity_meeting_url", OK);
        ChoiceTagActivity tags = start(ChoiceTagActivity.class, new Intent());
        tags.findViewById(R.id.tv_party_class).performClick();
        GroupMeetingDetailActivity form = next(tags, GroupMeetingDetailActivity.class);
        assertEquals("党课", text(form, R.id.tv_tag));
        form.findViewById(R.id.rl_host).performClick();
        PartyClassPeopleActivity lecturer = next(form, PartyClassPeopleActivity.class);
        lecturer.findViewById(R.id.tv_right).performClick();
        // The name is asked for first; the unit is checked only once a name is typed.
        assertEquals("请填写姓名", tip(lecturer, "tag_submission_detail_no_content"));
        type(lecturer, R.id.et_name, "赵老师");
        lecturer.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择单位", tip(lecturer, "tag_submission_detail_no_content"));
        // the members to choose from are the titled ones
        lecturer.findViewById(R.id.iv_choice_in).performClick();
        // Two members carry a title in USERS, so the member chooser offers those two.
        assertEquals(2, ((RecyclerView) lecturer.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        // Position 0 is 王芳.
        row(lecturer, R.id.rv_list, 0).findViewById(R.id.iv_choice).performClick();
        lecturer.findViewById(R.id.tv_right).performClick();
        back(lecturer, form);
        assertEquals("王芳", text(form, R.id.et_host));
        // A member chosen as lecturer is added to the attendees as well.
        assertEquals("王芳", text(form, R.id.et_join));

        type(form, R.id.et_title, "党史");
        type(form, R.id.et_place, "礼堂");
        writeContent(form, "讲党史");
        publish(form);
        // The host sent is the member chosen on the lecturer screen.
        assertHas(posted(backend, "create_activity_meeting_url/g1/u1"), "\"tagID\":\"PL\"", "\"host\":[{\"uid\":\"u2\",\"name\":\"王芳\"}]");
    }

    @Test
    public void aLecturerNamedWithoutAUnitOpensWithTheName() throws Exception {
        // the form hands on the host it shows, here a member's bare name
        PartyClassPeopleActivity lecturer = start(PartyClassPeopleActivity.class, new Intent().putExtra("tag_party_class_title", "王芳"));
        assertEquals("王芳", text(lecturer, R.id.et_name));
    }

    @Test
    public void meetingPlacesAreSavedChosenAndRemoved() throws Exception {
        serve(data, "get_locations_url", list("{\"id\":\"l1\",\"name\":\"党员活动室\"}"));
        serve(data, "add_location_url", "{\"code\":0,\"message\":\"已保存\"}");
        serve(data, "remove_location_url", "{\"code\":0}");
        // GroupMeetingDetailActivity: the place row, with the place typed so far
        GroupLocationActivity places = start(GroupLocationActivity.class, new Intent().putExtra("tag_extra_location", "礼堂"));
        // The place typed on the form is shown in the input when the screen opens.
        assertEquals("礼堂", text(places, R.id.et_location));
        // A single space counts as empty both for confirming and for saving.
        type(places, R.id.et_location, " ");
        places.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入地点", tip(places, "TipsDialogFragment"));
        places.findViewById(R.id.iv_set_location).performClick();
        assertEquals("地点不能为空", tip(places, "TipsDialogFragment"));

        type(places, R.id.et_location, "新会场");
        places.findViewById(R.id.iv_set_location).performClick();
        assertTrue(idleUntil(() -> "已保存".equals(toastText())));
        // A saved place is posted with the group, the user and the typed name.
        assertHas(posted(backend, "add_location_url"), "\"group\":\"g1\"", "\"user\":\"u1\"", "\"name\":\"新会场\"");
        // After saving, the list of places is requested a second time; the saved place goes out as
        // a POST.
        assertTrue(idleUntil(() -> backend.requests().stream().filter(r -> r.startsWith("POST /get_locations_url")).count() == 2));
        // Deleting a row posts the place's group and id.
        row(places, R.id.rv_list, 0).findViewById(R.id.iv_del).performClick();
        assertHas(posted(backend, "remove_location_url"), "\"group\":\"g1\"", "\"id\":\"l1\"");
        // The deleted row leaves the list, which was served with l1 as its only place.
        assertTrue(idleUntil(() -> ((RecyclerView) places.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 0));
        places.findViewById(R.id.tv_right).performClick();
        // Confirming returns this result code with the typed place, not a row from the list.
        assertEquals(13021, shadowOf(places).getResultCode());
        assertEquals("新会场", shadowOf(places).getResultIntent().getStringExtra("tag_extra_location"));
    }

    @Test
    public void emptyContentIsRefused() {
        MeetEditContentActivity editor = start(MeetEditContentActivity.class, new Intent().putExtra("tag_edit_meeting_content", "旧内容"));
        assertEquals("旧内容", text(editor, R.id.et_content));
        // Only spaces count as empty content.
        type(editor, R.id.et_content, "  ");
        editor.findViewById(R.id.tv_right).performClick();
        assertEquals("内容不能为空", toastText());
        // Refused content leaves the editor open.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aCustomLabelRecordIsPublished() throws Exception {
        serve(data, "create_activity_label_url", OK);
        GroupUserCache.setUsers(users("[{\"uid\":\"u2\",\"name\":\"王芳\"},{\"uid\":\"u3\",\"name\":\"李雷\"}]"));
        // GroupChoiceTagActivity: a branch's own tag of type 1 (GroupMeetingNewModelAct.start)
        GroupMeetingNewModelAct form = start(GroupMeetingNewModelAct.class, new Intent().putExtra("pageType", 1).putExtra("titleName", "支部学习"));
        assertEquals("支部学习", text(form, R.id.tv_title));
        assertEquals("会议主题", text(form, R.id.tv_tab_title));
        form.findViewById(R.id.tv_right).performClick();
        // Tips come in a fixed order: topic, then time, then content.
        assertEquals("请填写党课主题", tip(form, "tag_submission_detail_no_content"));
        type(form, R.id.et_title, "读书会");
        form.findViewById(R.id.tv_right).performClick();
        assertEquals("您还没有填写时间", tip(form, "tag_submission_detail_no_content"));
        form.findViewById(R.id.rl_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's dialog has no id to find its button by, so the tap goes to the view that
        // shows the confirm text.
        clickText(picker.getWindow().getDecorView(), "确定");
        // Confirming fills the time as year-month-day hour:minute.
        assertTrue(text(form, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        form.findViewById(R.id.tv_right).performClick();
        assertEquals("请填写党课内容", tip(form, "tag_submission_detail_no_content"));

        form.findViewById(R.id.rl_jilu).performClick();
        GroupMeetingChoiceActivity recorder = next(form, GroupMeetingChoiceActivity.class);
        // The same chooser screen is reused for picking the recorder, under its own title.
        assertEquals("选择记录人", text(recorder, R.id.tv_title));
        // Position 0 is 王芳, the first of the two cached people.
        row(recorder, R.id.rv_list, 0).findViewById(R.id.iv_choice).performClick();
        recorder.findViewById(R.id.tv_right).performClick();
        back(recorder, form);
        assertEquals("王芳", text(form, R.id.et_jilu));
        writeContent(form, "读书");
        publish(form);
        // Publishing a label record finishes the form.
        assertTrue(idleUntil(form::isFinishing));
        // The label record is posted with the company, group, user, the tag's type and name, and
        // the recorder.
        assertHas(posted(backend, "create_activity_label_url"), "\"company\":\"c1\"", "\"group\":\"g1\"", "\"user\":\"u1\"", "\"tagType\":1",
                "\"tagName\":\"支部学习\"", "\"title\":\"读书会\"", "\"recorder\":[{\"uid\":\"u2\",\"name\":\"王芳\"}]");
        assertEquals("发布成功", toastText());
    }

    static void clickText(View view, String text) {
        // Every matching view is clicked, not just the first; the walk goes on into the children
        // after a match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void aMembersThreeMeetingsPrivilegesAreToggled() throws Exception {
        // The reply has no data, so the member has no party group.
        serve(data, "get_party_group_by_user_url", "{\"code\":0}");
        ArrayList<PersonPower> meetingPowers = new ArrayList<>();
        // Four rights, all available, in the order the list shows them.
        for (String[] tag : new String[][] {{"GM", "党员大会"}, {"CM", "支部委员会"}, {"TM", "党小组会"}, {"PL", "党课"}}) {
            PersonPower power = new PersonPower();
            power.setTagID(tag[0]);
            power.setObject(tag[1]);
            power.setAvailable(true);
            meetingPowers.add(power);
        }
        User member = new User();
        member.setUid("u2");
        member.setGroup("g1");
        // The member's title id is passed with the user; the list's enabled rows depend on the
        // member as well as on the rights.
        member.setTitleInPartyBranchID("303");
        // PowerPersonActivity (editing, from GroupChoicePowerActivity): the 三会一课 entry
        PersonThreeMeetingActivity powers = start(PersonThreeMeetingActivity.class, new Intent().putExtra("tag_from_type", 2)
                .putExtra("tag_three_meeting_one_class", meetingPowers).putExtra("tag_power_person_user", member));
        View gm = row(powers, R.id.rv_list, 0);
        assertEquals("党员大会", ((TextView) gm.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(row(powers, R.id.rv_list, 1).findViewById(R.id.iv_choice).isEnabled());
        // Row 2, the party group meeting right, cannot be toggled, since the member is in no party
        // group.
        assertFalse(row(powers, R.id.rv_list, 2).findViewById(R.id.iv_choice).isEnabled());
        gm.findViewById(R.id.iv_choice).performClick();
        // The row is looked up again after the tap, because the list may rebind its rows.
        assertTrue(row(powers, R.id.rv_list, 0).findViewById(R.id.iv_choice).isSelected());
        powers.findViewById(R.id.iv_left).performClick();
        // Leaving with the back arrow sets this result code.
        assertEquals(11010, shadowOf(powers).getResultCode());
        // The returned list carries the toggled right of the party members' meeting as granted.
        assertTrue(((PersonPower) ((ArrayList<?>) shadowOf(powers).getResultIntent().getSerializableExtra("tag_three_meeting_reset_list")).get(0)).isPower());
    }

    @Test
    public void votesAreAttachedToAPartyMembersMeetingAndTakenOff() throws Exception {
        serve(data, "load_all_activities_url", list(meeting("GM", "m1", "学习会")));
        // GroupEventListFragment or GroupMeetingActivity: the meeting's detail
        GroupMeetingActivity meetings = start(GroupMeetingActivity.class, new Intent().putExtra("tag_meeting_type", 1));
        row(meetings, R.id.swipe_target, 0).findViewById(R.id.tv_look).performClick();
        GroupMeetingDetailActivity detail = next(meetings, GroupMeetingDetailActivity.class);
        // The detail of a party members' meeting offers to attach votes.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_add_vote).getVisibility());
        // Served only after the detail opened, so the vote picker's own load of the same key finds
        // the vote v1.
        serve(data, "load_all_activities_url", list("{\"tagID\":\"GV\",\"interact\":{},\"item\":{\"id\":\"v1\",\"groupID\":\"g1\",\"title\":\"选举支委\",\"questions\":[]}}"));
        serve(data, "add_vote_to_meeting_url", "{\"code\":0,\"message\":\"已关联\"}");
        serve(data, "remove_vote_from_meeting_url", "{\"code\":0,\"message\":\"已撤销\"}");
        detail.findViewById(R.id.iv_add_vote).performClick();
        GroupVoteActivity votes = next(detail, GroupVoteActivity.class);
        row(votes, R.id.swipe_target, 0).findViewById(R.id.iv_choice).performClick();
        // publish here attaches the chosen votes instead of publishing a meeting.
        publish(votes);
        // The attach request names the meeting and the chosen vote ids.
        assertHas(posted(backend, "add_vote_to_meeting_url"), "\"meetingID\":\"m1\"", "\"voteIDs\":[\"v1\"]");
        assertTrue(idleUntil(votes::isFinishing));
        back(votes, detail);
        // Back on the detail, the attached vote is listed and the vote section is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_vote).getVisibility());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_vote_list)).getAdapter().getItemCount());

        detail.findViewById(R.id.tv_cancel_vote).performClick();
        confirmDialog(detail, "tag_dialog");
        // The removal names the same meeting and vote.
        assertHas(posted(backend, "remove_vote_from_meeting_url"), "\"meetingID\":\"m1\"", "\"voteIDs\":[\"v1\"]");
        // Once the removal is answered, the detail offers to attach votes again and hides the vote
        // section.
        assertTrue(idleUntil(() -> detail.findViewById(R.id.rl_add_vote).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_vote).getVisibility());
    }

    @Test
    public void aFailedListShowsTheServerError() throws Exception {
        // No reply is served for the list, so its first load fails.
        GroupMeetingActivity meetings = start(GroupMeetingActivity.class, new Intent().putExtra("tag_meeting_type", 6));
        assertTrue(idleUntil(() -> meetings.getString(R.string.main_net_server_err).equals(toastText())));
    }

    @Test
    public void aVoteRowOnceAFinishedVoteShowsNoResultsForAVoteInProgress() throws Exception {
        GroupMeetingDetailActivity form = start(GroupMeetingDetailActivity.class,
                new Intent().putExtra("tag_group_detail_meeting_type", 2).putExtra("tag_extra_meeting_tag", "党员大会"));
        RecyclerView list = form.findViewById(R.id.rv_vote_list);
        GroupVoteAdapter2 votes = (GroupVoteAdapter2) list.getAdapter();
        // The first vote is finished and carries one question with results; the second is still in
        // progress and has none.
        votes.setGroupVotes(VolleyManager.sGson.fromJson("[{\"id\":\"v1\",\"title\":\"选举\",\"submitCount\":2,\"questions\":[{\"title\":\"选谁\","
                + "\"options\":[{\"optTitle\":\"王芳\",\"count\":2}]}]},{\"id\":\"v2\",\"title\":\"表决\",\"inprocess\":true}]", new TypeToken<ArrayList<GroupVote>>() {}.getType()));
        // One view holder is bound to both votes in turn, as happens when a list row is reused.
        RecyclerView.ViewHolder row = votes.createViewHolder(list, 0);
        votes.bindViewHolder(row, 0);
        votes.bindViewHolder(row, 1);
        // After rebinding to the vote in progress, the row's inner list shows no results of the
        // earlier vote.
        assertEquals(0, ((RecyclerView) row.itemView.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void aRecommendAnsweredAfterTheChiefLeftShowsNothing() throws Exception {
        serve(data, "load_all_activities_url", list(meeting("GM", "m1", "学习会")));
        serve(data, "recommend_activity_to_company_url", "{\"code\":0,\"message\":\"已推荐\"}");
        org.robolectric.android.controller.ActivityController<GroupMeetingActivity> meetings = org.robolectric.Robolectric.buildActivity(GroupMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMeetingActivity.class).putExtra("tag_meeting_type", 1)).setup();
        View first = row(meetings.get(), R.id.swipe_target, 0);
        // Waits until pending requests are answered, so the toast count taken below counts nothing
        // left over from loading the list.
        assertTrue(idleUntilAnswered());
        first.findViewById(R.id.iv_recommend).performClick();
        confirmDialog(meetings.get(), "tag_dialog");
        // The number of toasts shown before the screen is destroyed.
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        meetings.pause().stop().destroy();
        // The recommend reply arrives after the screen is destroyed.
        assertTrue(idleUntilAnswered());
        // No toast was added by the late reply.
        assertEquals(toasts, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
    }

    @Test
    public void aWithdrawalAnsweredAfterTheChiefLeftShowsNothing() throws Exception {
        serve(data, "cancel_recommend_url", "{\"code\":0,\"message\":\"已取消推荐\"}");
        com.ixletia.bean.GroupActivity item = new com.ixletia.bean.GroupActivity();
        item.setTagID("GM");
        // A recommended meeting, so the icon on its detail acts on the recommendation; the reply
        // served for this test is cancel_recommend_url.
        item.setRecommended(true);
        item.setObject(VolleyManager.sGson.fromJson(new org.json.JSONObject(meeting("GM", "m1", "学习会")).getString("item"), com.ixletia.bean.Meeting.class));
        // GroupEventListFragment: a meeting of the feed
        org.robolectric.android.controller.ActivityController<GroupMeetingDetailActivity> detail = org.robolectric.Robolectric.buildActivity(GroupMeetingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMeetingDetailActivity.class).putExtra("type_from_group_activity", 1)
                        .putExtra("tag_group_detail_meeting", item).putExtra("tag_group_detail_meeting_type", 1)).setup();
        // Waits until pending requests are answered, so the toast count below starts from a quiet
        // state.
        assertTrue(idleUntilAnswered());
        detail.get().findViewById(R.id.iv_del).performClick();
        confirmDialog(detail.get(), "tag_dialog");
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        // The detail is destroyed while the withdrawal is still out.
        detail.pause().stop().destroy();
        assertTrue(idleUntilAnswered());
        // The late withdrawal reply added no toast.
        assertEquals(toasts, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
    }
}
