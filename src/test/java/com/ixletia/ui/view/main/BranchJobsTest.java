/*
 * Drives the branch tab and the screens it leads to under Robolectric: the appraisal card and
 * activity feed, publishing through tag choice and the event editor, comments, a group's activity
 * list, label records and a member's event list. setUp starts a backend and signs in u1 of company
 * c1 and group g1 with the last flag false. It also clears two pieces of static state, the
 * GroupPowerModel map and GroupEventListFragment.needRefresh, which would otherwise carry over
 * between tests. branchTab serves the appraisal, feed and privilege answers before the main screen
 * is built and then opens the tab. Screens started for a result are chained by building the
 * started activity from its intent and handing its result back with receiveResult.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupEvent;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.remote.EventImageUploadTask2;
import com.ixletia.app.UserManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The branch tab ("支部"): its buttons, appraisal card and activity feed, publishing an event, its comments, labels. */
@RunWith(RobolectricTestRunner.class)
public class BranchJobsTest {
    /**
     * One feed entry of tag GA holding an event by u2 with 2 likes and 1 comment; its item object
     * has no nested braces, which the regexes in eventEntry and the member events test rely on.
     */
    static final String EVENT = "{\"tagID\":\"GA\",\"tagName\":\"支部活动\",\"timeStr\":\"09-15\",\"timeStamp\":1600000000,\"item\":{\"id\":\"e1\",\"user\":\"u2\","
            + "\"group\":\"第一支部\",\"groupID\":\"g1\",\"content\":\"参观革命纪念馆\",\"tag\":\"支部活动\",\"addTime\":1600000000000000000},"
            + "\"interact\":{\"thumb\":2,\"thumbed\":false,\"comment\":1}}";
    /**
     * One label entry of tag LA whose item carries the record fields; its interact object is
     * empty, so the label has no like count or like state of its own.
     */
    static final String LABEL = "{\"tagID\":\"LA\",\"tagName\":\"主题活动\",\"timeStr\":\"09-14\",\"timeStamp\":1599000000,\"item\":{\"id\":\"m1\","
            + "\"group\":\"g1\",\"groupName\":\"第一支部\",\"tagType\":3,\"title\":\"重走长征路\",\"time\":\"2020-09-12\",\"place\":\"纪念馆\",\"content\":\"徒步十公里\","
            + "\"host\":[{\"name\":\"张伟\"}],\"recorder\":[{\"name\":\"李娜\"}],\"attendees\":[{\"name\":\"王芳\"},{\"name\":\"刘洋\"}],\"absentees\":[],\"images\":[]},\"interact\":{}}";
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        // Clears the singleton's powers so privileges loaded in an earlier test do not decide this
        // one.
        GroupPowerModel.getInstance().setMap(null);
        // A static flag, so it is reset here for the same reason as the power map.
        GroupEventListFragment.needRefresh = false;
        newFileProviderRoots();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        // Pending requests are dropped before the backend they were sent to stops.
        dropPendingRequests();
        backend.stop();
    }

    /**
     * The intent is kept in a one-element array because the lambda cannot assign a local; if no
     * start is seen before idleUntil gives up, null comes back and the caller's use of it fails.
     */
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private MainFrameActivity branchTab() throws Exception {
        // The default feed is the event followed by the label, the order the position-based tests
        // count on.
        return branchTab(EVENT + "," + LABEL);
    }

    private MainFrameActivity branchTab(String feed) throws Exception {
        serve(data.getRoot(), "party_voted_get", "{\"code\":0,\"data\":{\"id\":\"pv1\",\"title\":\"2020年度民主评议\",\"startTime\":\"2020-12-01\",\"endTime\":\"2020-12-31\"}}");
        serve(data.getRoot(), "load_all_activities_url", "{\"code\":0,\"data\":[" + feed + "]}");
        // Grants the GA module privilege, which the first test then finds as true in
        // GroupPowerModel.
        serve(data.getRoot(), "get_user_privilege_ingroup_url", "{\"code\":0,\"data\":{\"editable\":true,\"modules\":[{\"tagID\":\"GA\",\"privValue\":\"0x0000000300000007\"}]}}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The tab is opened only after all three answers are served, so its first loads find them.
        main.findViewById(R.id.ll_chat).performClick();
        return main;
    }

    @Test
    public void branchTabShowsAppraisalAndFeedAndOpensWhatItsButtonsName() throws Exception {
        MainFrameActivity main = branchTab();
        // the first visit shows the help over the tab: a tap beside its image closes it and opens nothing
        assertTrue(idleUntil(() -> main.getFragmentManager().findFragmentByTag("GroupHelp") != null));
        View help = main.getFragmentManager().findFragmentByTag("GroupHelp").getView();
        assertTrue(idleUntil(() -> seen(help)));
        // A press and release made by hand at x 4 and 4 pixels above the bottom edge, delivered
        // through the view's own touch dispatch.
        help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4, help.getHeight() - 4, 0));
        help.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 4, help.getHeight() - 4, 0));
        assertTrue(idleUntil(() -> !help.isShown()));
        // Closing the help must start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(shownText(main, "2020年度民主评议"));
        View row = rowOf(shownText(main, "参观革命纪念馆"));
        // The count comes from the feed entry's interact comment of 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        assertNotNull(request(backend, "GET /party_voted_get/c1/u1"));
        assertNotNull(request(backend, "GET /load_all_activities_url/c1/g1/u1?tagid=all"));
        // After the privilege load, GA maps to true.
        assertTrue(GroupPowerModel.getInstance().getMap().get("GA"));

        row.findViewById(R.id.ll_comment).performClick();
        Intent comments = next(main);
        assertEquals(EventCommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the whole feed entry, whose object is the event e1.
        assertEquals("e1", ((GroupEvent) ((GroupActivity) comments.getSerializableExtra("tag_event_comment_group")).getObject()).getId());

        row.findViewById(R.id.tv_chat_name).performClick();
        // Tapping the group name starts the group's activity list, read back from the for-result
        // record of the start.
        IntentForResult group = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GroupActivityUserActivity.class.getName(), group.intent.getComponent().getClassName());

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_group);
        // Grid cell 6 holds the button that opens GroupExperienceActivity.
        grid.getChildAt(6).findViewById(R.id.iv_group).performClick();
        assertEquals(GroupExperienceActivity.class.getName(), next(main).getComponent().getClassName());
        HomeJobsTest.row(shownText(main, "支部论坛")).performClick();
        assertEquals(GroupFormAct.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void publishOpensTheTagChoiceAndAnEventTagOpensTheEditorForAChief() throws Exception {
        // Signs in again with the last argument true, unlike setUp, as the chief the test name
        // speaks of.
        signIn("u1", "c1", "g1", true);
        serve(data.getRoot(), "check_auth_status_url_new", "{\"code\":0,\"data\":{\"labels\":[{\"name\":\"支部活动\",\"type\":0},{\"name\":\"主题党课\",\"type\":0}]}}");
        MainFrameActivity main = branchTab();
        main.findViewById(R.id.tv_take_publish).performClick();
        Intent choice = next(main);
        // Asks the backend for the allowed labels with this exact body; the choice screen is then
        // built from the started intent.
        assertEquals("POST /check_auth_status_url_new {\"group\":\"g1\",\"user\":\"u1\",\"company\":\"c1\"}", request(backend, "POST /check_auth_status_url_new"));
        GroupChoiceTagActivity tags = Robolectric.buildActivity(GroupChoiceTagActivity.class, choice).setup().get();
        shownText(tags, "支部活动").performClick();
        Intent editor = shadowOf(tags).getNextStartedActivityForResult().intent;
        assertEquals(EventEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("支部活动", editor.getStringExtra("EXTRA_TAG"));
        // The editor gets the chosen tag and the full label list in the order the server gave it.
        assertEquals(Arrays.asList("支部活动", "主题党课"), editor.getSerializableExtra("tag_extra_list"));
    }

    @Test
    public void anEventTagNeedsTheChiefOrTheSharingRight() throws Exception {
        // One label of type 0, the same shape as the labels served in the previous test, passed as
        // an ArrayList of Object.
        ArrayList<Object> labels = new ArrayList<>(Arrays.asList(new com.google.gson.Gson().fromJson("{\"name\":\"支部活动\",\"type\":0}", com.ixletia.bean.AuthTag.class)));
        java.util.HashMap<String, Boolean> powers = new java.util.HashMap<>();
        powers.put("GA", false);
        // GA maps to false and setUp signed in with the last argument false, so neither right is
        // present and the tap gives a toast and starts nothing.
        GroupPowerModel.getInstance().setMap(powers);
        GroupChoiceTagActivity tags = Robolectric.buildActivity(GroupChoiceTagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupChoiceTagActivity.class).putExtra("TAG_AUTH_TAGS", labels)).setup().get();
        shownText(tags, "支部活动").performClick();
        assertEquals("您没有发布权限", toastText());
        assertNull(shadowOf(tags).getNextStartedActivity());
    }

    @Test
    public void eventEditorChecksTextThenUploadsPhotosAndPublishes() throws Exception {
        serve(data.getRoot(), "add_event_url", "{\"code\":0,\"message\":\"发布成功\"}");
        // A three-byte file in external storage is the photo the editor uploads; only its file
        // name is checked later.
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "p1.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        EventEditActivity editor = Robolectric.buildActivity(EventEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventEditActivity.class)
                .putExtra("EXTRA_TAG", "支部活动").putExtra("tag_extra_list", new ArrayList<>(Arrays.asList("支部活动", "主题党课")))).setup().get();
        assertNotNull(shownText(editor, "标签：支部活动"));
        // Publishing with no text is refused with a toast.
        editor.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入内容", toastText());

        editor.findViewById(R.id.rl_event_tag).performClick();
        IntentForResult tagPick = shadowOf(editor).getNextStartedActivityForResult();
        EventTagEditActivity tagEditor = Robolectric.buildActivity(EventTagEditActivity.class, tagPick.intent).setup().get();
        // populateItems lays out the grid's children so child 1 exists; clicking it at position 1
        // picks the second label, 主题党课.
        android.widget.GridView grid = (android.widget.GridView) tagEditor.findViewById(R.id.swipe_target);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The tag editor's result code and intent are handed back to the event editor, which then
        // shows the new tag.
        shadowOf(editor).receiveResult(tagPick.intent, shadowOf(tagEditor).getResultCode(), shadowOf(tagEditor).getResultIntent());
        assertNotNull(shownText(editor, "标签：主题党课"));

        ((EditText) editor.findViewById(R.id.et_event)).setText("参观革命纪念馆，重温入党誓词");
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath())));
        ((RecyclerView) editor.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.iv_photo).performClick();
        // Answers the photo picker's start with code 100 and the path list under SELECTED_PHOTOS.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, 100, picked);
        editor.findViewById(R.id.tv_right).performClick();
        // Publishing uploads the photo, then posts the event with the returned URL, and the editor
        // finishes once the answer arrives.
        assertTrue(idleUntil(editor::isFinishing));
        // The editor finishes with result 13018 and shows the server's message as a toast.
        assertEquals(13018, shadowOf(editor).getResultCode());
        assertEquals("发布成功", toastText());
        assertTrue(request(backend, "POST /upload_event_image_url?type=groupActivity&uid=u1").contains("data=file p1.jpg"));
        // The posted event carries the tag picked in the tag editor, not the one the editor opened
        // with.
        assertTrue(request(backend, "POST /add_event_url").matches("POST /add_event_url \\{\"user\":\"u1\",\"group\":\"g1\",\"company\":\"c1\","
                + "\"content\":\"参观革命纪念馆，重温入党誓词\",\"tag\":\"主题党课\",\"image\":\\[\"http:.*files.*p1.jpg\"]}"));
    }

    @Test
    public void theEventImageUploaderHandsBackEachPhotoUrl() throws Exception {
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "p1.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A thread-safe list, since the listener adds to it while the polling lambda reads its
        // size.
        java.util.List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();
        EventImageUploadTask2 task = new EventImageUploadTask2(RuntimeEnvironment.getApplication(), UserManager.getInstance().getUser());
        task.setListener(new EventImageUploadTask2.UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onImagesUploaded(java.util.List<String> uploaded) {
                urls.addAll(uploaded);
            }
        });
        // A local path and an http URL go in together; the local file is uploaded and the http URL
        // comes back as it is, in the same order.
        task.execute(photo.getPath(), "http://example.com/old.jpg");
        assertTrue(idleUntil(() -> urls.size() == 2));
        assertTrue(urls.get(0), urls.get(0).matches("http:.*files.*p1.jpg"));
        assertEquals("http://example.com/old.jpg", urls.get(1));
    }

    /**
     * Builds the feed entry the comments screen takes. EVENT with its item removed is parsed as a
     * GroupActivity, the item alone is parsed as a GroupEvent and attached with setObject, and
     * interact is set from its own JSON. The first regex drops everything from "item":{ to the
     * first } and its comma, leaving tagID, tagName, timeStr, timeStamp and interact; the second
     * keeps only that item object.
     */
    private static GroupActivity eventEntry() {
        GroupActivity entry = new com.google.gson.Gson().fromJson(EVENT.replaceAll("\"item\":\\{[^}]*\\},", ""), GroupActivity.class);
        entry.setObject(new com.google.gson.Gson().fromJson(EVENT.replaceAll(".*\"item\":(\\{[^}]*\\}).*", "$1"), GroupEvent.class));
        entry.setInterAct(new com.google.gson.Gson().fromJson("{\"thumb\":2,\"comment\":1}", com.ixletia.bean.InterAct.class));
        return entry;
    }

    @Test
    public void commentsListAndAWrittenCommentReloadThemAndGoBackCounted() throws Exception {
        serve(data.getRoot(), "get_group_meeting_comments", "{\"code\":0,\"data\":[{\"userName\":\"李娜\",\"text\":\"很有意义\",\"timeStr\":\"09-16\"}]}");
        EventCommentActivity comments = Robolectric.buildActivity(EventCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EventCommentActivity.class).putExtra("tag_event_comment_group", eventEntry())).setup().get();
        assertNotNull(shownText(comments, "很有意义"));
        // The comments load carries company c1, event e1 and tag GA in its path.
        assertNotNull(request(backend, "GET /get_group_meeting_comments/c1/e1/GA"));

        comments.findViewById(R.id.tv_write).performClick();
        IntentForResult write = shadowOf(comments).getNextStartedActivityForResult();
        EventCommentWriteActivity writer = Robolectric.buildActivity(EventCommentWriteActivity.class, write.intent).setup().get();
        ((EditText) writer.findViewById(R.id.et_comment)).setText("  ");
        // Whitespace-only text leaves the send button disabled; a click anyway only shows the
        // empty-comment toast.
        assertFalse(writer.findViewById(R.id.tv_right).isEnabled());
        writer.findViewById(R.id.tv_right).performClick();
        assertEquals("评论内容不能为空", toastText());
        // The comment answer is served only now, after the blank attempt.
        serve(data.getRoot(), "comment_group_meeting_url", "{\"code\":0,\"message\":\"评论成功\"}");
        ((EditText) writer.findViewById(R.id.et_comment)).setText("向先进学习");
        writer.findViewById(R.id.tv_right).performClick();
        assertTrue(idleUntil(writer::isFinishing));
        assertEquals(14001, shadowOf(writer).getResultCode());
        // Posted with company, group and user in the path and tag, item and text in the body.
        assertEquals("POST /comment_group_meeting_url/c1/g1/u1 {\"tagID\":\"GA\",\"itemID\":\"e1\",\"input\":\"向先进学习\"}",
                request(backend, "POST /comment_group_meeting_url"));

        // The list is served again with two comments before the result is relayed, so the reload
        // it triggers finds the new one.
        serve(data.getRoot(), "get_group_meeting_comments", "{\"code\":0,\"data\":[{\"userName\":\"李娜\",\"text\":\"很有意义\"},{\"userName\":\"张伟\",\"text\":\"向先进学习\"}]}");
        shadowOf(comments).receiveResult(write.intent, 14001, null);
        assertNotNull(shownText(comments, "向先进学习"));
        comments.findViewById(R.id.iv_left).performClick();
        // Going back returns 13003 and the entry with its comment count raised from 1 to 2.
        assertEquals(13003, shadowOf(comments).getResultCode());
        assertEquals(2, ((GroupActivity) shadowOf(comments).getResultIntent().getSerializableExtra("tag_event_comment_group_back")).getInterAct().getComment());
    }

    @Test
    public void commentsThatFailToLoadShowTheServerError() throws Exception {
        Robolectric.buildActivity(EventCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventCommentActivity.class)
                .putExtra("tag_event_comment_group", eventEntry())).setup();
        // Nothing is served for the comments endpoint in this test, so the load fails and the
        // server-error toast shows.
        assertTrue(idleUntil(() -> "服务器异常，请稍后重试".equals(toastText())));
    }

    @Test
    public void aGroupsActivitiesListDeletesOneAndTheFeedReloads() throws Exception {
        signIn("u1", "c1", "g1", true);
        MainFrameActivity main = branchTab();
        View row = rowOf(shownText(main, "参观革命纪念馆"));
        row.findViewById(R.id.ll_praise).performClick();
        // The like shows at once, 2 becoming 3, checked before the test waits for the like
        // request.
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_praise)).getText().toString());
        row.findViewById(R.id.tv_chat_name).performClick();
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(idleUntil(() -> request(backend, "POST /like_group_meeting_url/c1/g1/u1") != null));
        // The request is a like, not a cancel, since the event came with thumbed false.
        assertTrue(request(backend, "POST /like_group_meeting_url").contains("\"tagID\":\"GA\",\"itemID\":\"e1\",\"cancel\":false"));

        // Served again before the group list is built: its own load with tagid=GA finds only the
        // event, and the deletion gets an answer.
        serve(data.getRoot(), "load_all_activities_url", "{\"code\":0,\"data\":[" + EVENT + "]}");
        serve(data.getRoot(), "del_group_event_url", "{\"code\":0}");
        GroupActivityUserActivity group = Robolectric.buildActivity(GroupActivityUserActivity.class, open.intent).setup().get();
        assertEquals("第一支部", ((TextView) group.findViewById(R.id.tv_title)).getText().toString());
        View groupRow = rowOf(shownText(group, "参观革命纪念馆"));
        assertNotNull(request(backend, "GET /load_all_activities_url/c1/g1/u1?tagid=GA"));
        groupRow.findViewById(R.id.tv_event_del).performClick();
        confirmDialog(group, "AlertDialogFragment");
        RecyclerView list = (RecyclerView) group.findViewById(R.id.swipe_target);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 0));
        // The deletion names the event id and its author u2 from the feed entry.
        assertNotNull(request(backend, "GET /del_group_event_url?id=e1&user=u2"));
        group.onBackPressed();
        // Back reports 13019, which the main screen answers with a fresh feed load.
        assertEquals(13019, shadowOf(group).getResultCode());

        // Counts the feed loads so far, so the wait below needs one load more than this, made
        // after the result is relayed.
        int loads = (int) backend.requests().stream().filter(r -> r.startsWith("GET /load_all_activities_url/c1/g1/u1?tagid=all")).count();
        shadowOf(main).receiveResult(open.intent, 13019, shadowOf(group).getResultIntent());
        assertTrue(idleUntil(() -> backend.requests().stream().filter(r -> r.startsWith("GET /load_all_activities_url/c1/g1/u1?tagid=all")).count() > loads));
    }

    @Test
    public void aLabelThatCameWithoutItsRecordLeavesTheFeedShowing() throws Exception {
        // The greedy regex removes everything from "item": to ,"interact", so the label arrives
        // without its record.
        MainFrameActivity main = branchTab(EVENT + "," + LABEL.replaceAll("\"item\":.*,\"interact\"", "\"interact\""));
        View event = rowOf(shownText(main, "参观革命纪念馆"));
        RecyclerView feed = (RecyclerView) event.getParent();
        // The label still gets a row right after the event, so the feed kept showing despite the
        // missing record.
        assertNotNull(row(feed, feed.getChildAdapterPosition(event) + 1));
    }

    @Test
    public void aLikeAnsweredAfterItsRowShowsAnotherActivityLeavesThatActivityAlone() throws Exception {
        serve(data.getRoot(), "like_group_meeting_url", "{\"code\":0}");
        MainFrameActivity main = branchTab();
        View row = rowOf(shownText(main, "参观革命纪念馆"));
        RecyclerView feed = (RecyclerView) row.getParent();
        row.findViewById(R.id.ll_praise).performClick();
        // scrolled before the answer: the row now shows the label, which follows the event
        feed.getAdapter().onBindViewHolder(feed.getChildViewHolder(row), feed.getChildAdapterPosition(row) + 1);
        // Once answered, the row is enabled again but keeps the label's count of 0, and the label
        // entry is not marked as liked.
        assertTrue(idleUntil(() -> row.findViewById(R.id.iv_praise).isEnabled()));
        assertNotNull(request(backend, "POST /like_group_meeting_url"));
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_praise)).getText().toString());
        assertFalse(((com.ixletia.ui.adapter.GroupActivityAdapter) feed.getAdapter()).getActivities().stream()
                .filter(a -> "LA".equals(a.getTagID())).findFirst().get().getInterAct().isThumbed());
    }

    @Test
    public void aLabelFromTheFeedShowsItsRecordAndTheChiefDeletesIt() throws Exception {
        signIn("u1", "c1", "g1", true);
        MainFrameActivity main = branchTab();
        ((RecyclerView) rowOf(shownText(main, "参观革命纪念馆")).getParent()).scrollToPosition(4);
        // The label row shows its title after 活动主题 and opens the record screen for a result.
        HomeJobsTest.row(shownText(main, "活动主题：重走长征路")).performClick();
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        GroupLabelDetailActivity label = Robolectric.buildActivity(GroupLabelDetailActivity.class, open.intent).setup().get();
        assertNotNull(shownText(label, "重走长征路"));
        // The attendees are joined with 、 into one line.
        assertNotNull(shownText(label, "王芳、刘洋"));
        assertNotNull(shownText(label, "活动内容"));
        serve(data.getRoot(), "remove_activity_label", "{\"code\":0,\"message\":\"删除成功\"}");
        label.findViewById(R.id.iv_del).performClick();
        // Confirming the dialog tagged tag_dialog sends the removal; the screen finishes with
        // 13020 and the server's message as a toast.
        confirmDialog(label, "tag_dialog");
        assertTrue(idleUntil(label::isFinishing));
        assertEquals(13020, shadowOf(label).getResultCode());
        assertEquals("删除成功", toastText());
        assertNotNull(request(backend, "POST /remove_activity_label?id=m1&user=u1"));
    }

    @Test
    public void aMembersEventsOpenTheirCommentsWithTheEntryTheCommentsScreenReads() throws Exception {
        // The member's list is served bare event items, without the feed's tag and interact
        // wrapper.
        serve(data.getRoot(), "load_user_event_url", "{\"code\":0,\"data\":[" + EVENT.replaceAll(".*\"item\":(\\{[^}]*\\}).*", "$1") + "]}");
        EventUserActivity events = Robolectric.buildActivity(EventUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventUserActivity.class)
                .putExtra("action_user_id", "u2").putExtra("action_user_name", "李娜")).setup().get();
        View row = rowOf(shownText(events, "参观革命纪念馆"));
        // The list is requested with the member as chief and the company as query parameters.
        assertTrue(request(backend, "GET /load_user_event_url").matches(".*[?&]chief=u2.*") && request(backend, "GET /load_user_event_url").contains("company=c1"));
        row.findViewById(R.id.ll_comment).performClick();
        Intent comments = shadowOf(events).getNextStartedActivityForResult().intent;
        GroupActivity entry = (GroupActivity) comments.getSerializableExtra("tag_event_comment_group");
        assertEquals("e1", ((GroupEvent) entry.getObject()).getId());
        EventCommentActivity screen = Robolectric.buildActivity(EventCommentActivity.class, comments).setup().get();
        // The comments screen accepts the entry built from a bare event and stays open.
        assertFalse(screen.isFinishing());
    }
}
