/*
 * Robolectric tests that drive the study-experience screens against a backend started in each
 * test's temporary folder. Each test serves JSON answers under URL keys, starts screens from
 * intents, clicks their views and checks what came back: requests the backend recorded, toasts,
 * broadcasts, started intents, result codes and local storage. setUp signs in u1 of company c1 and
 * group g1 with the last flag false, and parses a fresh event e1. Tests about the chief sign in
 * again with true before starting any screen. The static helpers lay out recycler rows, search a
 * row for an icon by drawable, drain started intents and build feed items.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.confirmDialog;
import static com.ixletia.testing.JobTestSupport.idleUntil;
import static com.ixletia.testing.JobTestSupport.idleUntilAnswered;
import static com.ixletia.testing.JobTestSupport.link;
import static com.ixletia.testing.JobTestSupport.request;
import static com.ixletia.testing.JobTestSupport.seen;
import static com.ixletia.testing.JobTestSupport.serve;
import static com.ixletia.testing.JobTestSupport.signIn;
import static com.ixletia.testing.JobTestSupport.start;
import static com.ixletia.testing.JobTestSupport.startBackend;
import static com.ixletia.testing.JobTestSupport.text;
import static com.ixletia.testing.JobTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import backend.BackendStandIn;

import com.google.gson.reflect.TypeToken;
import com.ixletia.R;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.Contribution;
import com.ixletia.bean.EventExperience;
import com.ixletia.bean.GroupActivity;
import com.ixletia.db.helper.ExperienceOpenHelper;
import com.ixletia.ui.view.tipsBox.TipsExperienceActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Study experiences for an essay event, the branch's shared experiences, contributions and their ranking. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceJobsTest {
    /**
     * Event e1 with period 0; setUp parses it anew for each test, so setPeriod in one test does
     * not carry into the next.
     */
    static final String EVENT = "{\"id\":\"e1\",\"name\":\"读书征文\",\"period\":0,\"isPermit\":true}";
    /**
     * Format slots, in order: recommended, item id, title, author id. The item's group is g1, the
     * signed-in group, and tagID is LE, the tag feedItem also sets.
     */
    static final String SHARED = "{\"tagID\":\"LE\",\"recommended\":%s,\"forwarded\":false,\"interact\":{},\"item\":"
            + "{\"id\":\"%s\",\"title\":\"%s\",\"content\":\"内容\",\"author\":\"%s\",\"authorName\":\"王芳\",\"group\":\"g1\",\"shareTime\":\"2024-03-01\"}}";

    /**
     * Gives each test an empty root directory for the backend's files, which JUnit removes after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File data;
    BackendStandIn backend;
    Application app;
    EventExperience event;

    /**
     * Runs before each test; the backend is started on the temporary root before the sign-in, and
     * later tests serve answers into that same root.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = folder.getRoot();
        backend = startBackend(data);
        signIn("u1", "c1", "g1", false);
        // Parsed with the app's VolleyManager.sGson, so the event has the same field mapping the
        // screens use when they read it.
        event = VolleyManager.sGson.fromJson(EVENT, EventExperience.class);
    }

    @After
    public void tearDown() {
        // Each test starts its own backend in setUp, so this one is stopped once the test ends.
        backend.stop();
    }

    static View row(FragmentActivity activity, int list, int position) {
        return row((RecyclerView) activity.findViewById(list), position);
    }

    /**
     * The RecyclerView is measured and laid out by hand so that it has child views; without this
     * getChildAt returns null. A 1000 by 3000 box leaves room for several rows, and position
     * counts laid-out children, not adapter items.
     */
    static View row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return rows.getChildAt(position);
    }

    /**
     * shared(false, "x1", "t", "u1") yields an unrecommended LE item x1 titled t and written by
     * u1.
     */
    static String shared(boolean recommended, String id, String title, String author) {
        return String.format(SHARED, recommended, id, title, author);
    }

    /**
     * One reading r1 is served, so the list must reach exactly one row before it is tapped.
     */
    @Test
    public void submitAnExperienceToTheEvent() throws Exception {
        serve(data, "get_reading_url", "{\"code\":0,\"data\":[{\"id\":\"r1\",\"title\":\"心得\",\"content\":\"体会\",\"createTime\":1600000000000}]}");
        serve(data, "experience_submit_url", "{\"code\":0}");
        // MissionFragment: the event's submit button (action 999)
        EventExperienceActivity list = start(EventExperienceActivity.class, new Intent().putExtra("tag_extra_experience", event));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.list);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 1));
        row(list, R.id.list, 0).performClick();
        // The detail screen is built from the intent the list row started, so it receives whatever
        // extras the list put in.
        EventExperienceDetailActivity detail = start(EventExperienceDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("体会", text(detail, R.id.tv_experience_content));

        detail.findViewById(R.id.tv_right).performClick();
        // Submitting needs the tag_submission dialog to be confirmed first; only then is the
        // submit request sent.
        confirmDialog(detail, "tag_submission");
        assertTrue(idleUntil(() -> detail.getString(R.string.main_submission_success).equals(toastText())));
        String posted = request(backend, "POST /experience_submit_url");
        // The posted body ties the reading to the event: experience carries the event id e1, and
        // title and text come from reading r1.
        assertTrue(posted, posted.contains("\"experience\":\"e1\"") && posted.contains("\"title\":\"心得\"") && posted.contains("\"text\":\"体会\""));
        assertEquals("broadcast_refresh_submission_success", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // After a successful submit the detail screen starts the list again, handing on the same
        // event e1.
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals("e1", ((EventExperience) back.getSerializableExtra("tag_extra_experience")).getId());
    }

    /**
     * Three answers are served: the list of one reading, the add answer that returns id r5, and
     * the delete answer.
     */
    @Test
    public void writeThenDeleteAnEventExperience() throws Exception {
        serve(data, "get_reading_url", "{\"code\":0,\"data\":[{\"id\":\"r1\",\"title\":\"心得\",\"content\":\"体会\",\"createTime\":1}]}");
        serve(data, "add_reading_url", "{\"code\":0,\"data\":{\"id\":\"r5\",\"title\":\"新题\",\"content\":\"新文\",\"createTime\":1700000000000}}");
        serve(data, "delete_reading_url", "{\"code\":0}");
        EventExperienceActivity list = start(EventExperienceActivity.class, new Intent().putExtra("tag_extra_experience", event));
        View add = list.findViewById(R.id.tv_right);
        // 新增 stands at the right of the title bar, clear of the back button
        assertTrue(idleUntil(() -> seen(add)) && add.getLeft() >= list.findViewById(R.id.iv_left).getRight());
        add.performClick();
        EventExperienceEditActivity edit = start(EventExperienceEditActivity.class, shadowOf(list).getNextStartedActivity());
        // Both fields are still empty on this first tap.
        edit.findViewById(R.id.ll_commit_ok).performClick();
        // Draining the main looper lets the dialog fragment's commit take effect so
        // findFragmentByTag can see it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(edit.getSupportFragmentManager().findFragmentByTag("tag_submission_no_content"));
        // request returns null here because the empty save shows the no-content dialog and sends
        // nothing.
        assertNull(request(backend, "POST /add_reading_url"));

        ((EditText) edit.findViewById(R.id.et_experience_title)).setText("新题");
        ((EditText) edit.findViewById(R.id.et_experience_content)).setText("新文");
        edit.findViewById(R.id.ll_commit_ok).performClick();
        // The local store is polled for r5, the id the add answer returned; the typed fields carry
        // no id.
        assertTrue(idleUntil(() -> new ExperienceOpenHelper().load("r5") != null));
        assertTrue(request(backend, "POST /add_reading_url").contains("\"content\":\"新文\""));
        EventExperienceDetailActivity detail = start(EventExperienceDetailActivity.class, shadowOf(edit).getNextStartedActivity());
        assertEquals("新题", text(detail, R.id.tv_experience_title));

        // Deleting is confirmed through an AlertDialogFragment; after that the delete request
        // names r5 and the local row is gone.
        detail.findViewById(R.id.ll_del).performClick();
        confirmDialog(detail, "AlertDialogFragment");
        assertTrue(idleUntil(() -> "删除成功".equals(toastText())));
        assertTrue(request(backend, "POST /delete_reading_url").contains("\"reading\":\"r5\""));
        assertNull(new ExperienceOpenHelper().load("r5"));
        assertEquals("e1", ((EventExperience) shadowOf(detail).getNextStartedActivity().getSerializableExtra("tag_extra_experience")).getId());
    }

    /**
     * The first save returns r5; the second save on the same screen is expected as an update
     * naming r5, not as a second add.
     */
    @Test
    public void savingAWrittenExperienceAgainUpdatesIt() throws Exception {
        serve(data, "add_reading_url", "{\"code\":0,\"data\":{\"id\":\"r5\",\"title\":\"新题\",\"content\":\"新文\",\"createTime\":1700000000000}}");
        serve(data, "update_reading_url", "{\"code\":0,\"data\":{\"id\":\"r5\",\"title\":\"新题\",\"content\":\"再改\",\"createTime\":1700000000000}}");
        EventExperienceEditActivity edit = start(EventExperienceEditActivity.class, new Intent().putExtra("tag_extra_experience", event));
        ((EditText) edit.findViewById(R.id.et_experience_title)).setText("新题");
        ((EditText) edit.findViewById(R.id.et_experience_content)).setText("新文");
        edit.findViewById(R.id.ll_commit_ok).performClick();
        assertTrue(idleUntil(() -> new ExperienceOpenHelper().load("r5") != null));
        ((EditText) edit.findViewById(R.id.et_experience_content)).setText("再改");
        edit.findViewById(R.id.ll_commit_ok).performClick();
        assertTrue(idleUntil(() -> request(backend, "POST /update_reading_url") != null));
        assertTrue(request(backend, "POST /update_reading_url").contains("\"reading\":\"r5\""));
    }

    /**
     * The list is served empty, so it opens the editor by itself with request code 1000.
     */
    @Test
    public void anEmptyListOpensTheEditorAndCancellingItLeaves() throws Exception {
        serve(data, "get_reading_url", "{\"code\":0,\"data\":[]}");
        EventExperienceActivity list = start(EventExperienceActivity.class, new Intent().putExtra("tag_extra_experience", event));
        assertTrue(idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null));
        org.robolectric.shadows.ShadowActivity.IntentForResult editor = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1000, editor.requestCode);
        EventExperienceEditActivity edit = start(EventExperienceEditActivity.class, editor.intent);
        edit.findViewById(R.id.ll_commit_cancle).performClick();
        // Cancelling sets result code 11005; receiveResult feeds that code back to the list, which
        // then finishes.
        assertEquals(11005, shadowOf(edit).getResultCode());
        shadowOf(list).receiveResult(editor.intent, 11005, null);
        assertTrue(list.isFinishing());
    }

    /**
     * No answer is served for get_reading_url in this test, and the list is expected to show the
     * server-error toast.
     */
    @Test
    public void aFailedListShowsTheServerError() throws Exception {
        EventExperienceActivity list = start(EventExperienceActivity.class, new Intent().putExtra("tag_extra_experience", event));
        assertTrue(idleUntil(() -> list.getString(R.string.main_net_server_err).equals(toastText())));
    }

    @Test
    public void theBranchTabsStudyExperienceButtonOpensTheList() throws Exception {
        serve(data, "load_all_activities_url", "{\"code\":0,\"data\":[]}");
        // The main frame gets an empty activities answer, so the branch feed's rows come from the
        // screen itself.
        MainFrameActivity main = start(MainFrameActivity.class, new Intent());
        // Tapping ll_chat selects the branch tab, whose feed is the swipe_target inside ll_group.
        main.findViewById(R.id.ll_chat).performClick();
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.ll_group).findViewById(R.id.swipe_target);
        assertTrue(idleUntil(() -> feed.getAdapter().getItemCount() > 0));
        // The first feed row is searched for the view drawn with group_eight, and tapping it must
        // start GroupExperienceActivity.
        icon(row(feed, 0), R.drawable.group_eight).performClick();
        // lastStarted is used because intents the main frame started earlier are still queued
        // ahead of this one.
        assertEquals(GroupExperienceActivity.class.getName(), lastStarted(main).getComponent().getClassName());
    }

    /**
     * getNextStartedActivity removes each intent it returns, so this loop empties the queue and
     * keeps the last one. It returns null when nothing was started, and after it the queue is
     * empty.
     */
    static Intent lastStarted(FragmentActivity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /**
     * Depth-first search that returns the first ImageView whose drawable was made from the given
     * resource id, or null when none is found.
     */
    static View icon(View view, int drawable) {
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            return view;
        }
        // The instanceof test in the loop condition makes a view without children end the search
        // at once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = icon(((android.view.ViewGroup) view).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Signed in with true; two items are served, x1 by u1 and x2 by u2, plus item x0 reported
     * deleted by someone else.
     */
    @Test
    public void theBranchsSharedExperiencesRecommendOpenAndDelete() throws Exception {
        signIn("u1", "c1", "g1", true);
        serve(data, "get_group_experiences_url", "{\"code\":0,\"data\":[" + shared(false, "x1", "我的体会", "u1") + ","
                + shared(false, "x2", "她的体会", "u2") + "]}");
        serve(data, "get_experience_deleted_items_url", "{\"code\":0,\"data\":[" + shared(false, "x0", "旧文", "u3") + "]}");
        serve(data, "recommend_activity_to_company_url", "{\"code\":0,\"message\":\"已推荐\"}");
        serve(data, "delete_group_experience_url", "{\"code\":0}");
        // GroupEventListFragment: the grid's group_eight button
        GroupExperienceActivity list = start(GroupExperienceActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 2));
        // The list request path carries company c1 and group g1 from the sign-in.
        assertNotNull(request(backend, "GET /get_group_experiences_url/c1/g1"));
        assertTrue(idleUntil(() -> list.findViewById(R.id.rl_tips).getVisibility() == View.VISIBLE));
        // The tip names the deleted item's title in double quotes, here x0's title.
        assertEquals(list.getString(R.string.main_experience_del_by_other, "\"旧文\""), text(list, R.id.tv_tips));

        row(list, R.id.swipe_target, 0).findViewById(R.id.iv_recommend).performClick();
        confirmDialog(list, "tag_dialog");
        assertTrue(idleUntil(() -> "已推荐".equals(toastText())));
        // Recommending posts to a path with group g1 and user u1; the body names tag LE and item
        // x1.
        String posted = request(backend, "POST /recommend_activity_to_company_url/g1/u1");
        assertTrue(posted, posted.contains("\"tagID\":\"LE\"") && posted.contains("\"itemID\":\"x1\""));
        // The recommend icon of x1 is marked selected once the answer arrives.
        assertTrue(row(list, R.id.swipe_target, 0).findViewById(R.id.iv_recommend).isSelected());

        row(list, R.id.swipe_target, 1).findViewById(R.id.tv_read).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        GroupExperienceDetailActivity detail = start(GroupExperienceDetailActivity.class, open);
        assertEquals("她的体会", text(detail, R.id.tv_content_title));
        // The detail of x2, opened from row 1, deletes after confirmation and finishes with result
        // 11006.
        detail.findViewById(R.id.iv_del).performClick();
        confirmDialog(detail, "TipsDialogFragment");
        assertTrue(idleUntil(detail::isFinishing));
        assertEquals(11006, shadowOf(detail).getResultCode());
        String deleted = request(backend, "POST /delete_group_experience_url");
        // deleteBy carries the signed-in user u1, not x2's author u2.
        assertTrue(deleted, deleted.contains("\"experience\":\"x2\"") && deleted.contains("\"deleteBy\":\"u1\""));
        shadowOf(list).receiveResult(open, 11006, null);
        // Passing 11006 back to the list makes it fetch the list again, so two GET requests for it
        // are expected in all.
        assertTrue(idleUntil(() -> backend.requests().stream().filter(r -> r.startsWith("GET /get_group_experiences_url")).count() == 2));
    }

    /**
     * A recommend answer that comes after the screen is destroyed must show no toast.
     */
    @Test
    public void aRecommendAnsweredAfterTheUserLeftShowsNothing() throws Exception {
        signIn("u1", "c1", "g1", true);
        serve(data, "get_group_experiences_url", "{\"code\":0,\"data\":[" + shared(false, "x1", "我的体会", "u1") + "]}");
        serve(data, "recommend_activity_to_company_url", "{\"code\":0,\"message\":\"已推荐\"}");
        org.robolectric.android.controller.ActivityController<GroupExperienceActivity> list = org.robolectric.Robolectric.buildActivity(
                GroupExperienceActivity.class, new Intent(app, GroupExperienceActivity.class)).setup();
        RecyclerView rows = (RecyclerView) list.get().findViewById(R.id.swipe_target);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 1));
        // Waiting for all answers first lets the list requests finish, so only the recommend
        // request is left open.
        assertTrue(idleUntilAnswered());
        row(list.get(), R.id.swipe_target, 0).findViewById(R.id.iv_recommend).performClick();
        confirmDialog(list.get(), "tag_dialog");
        // The toast count is taken after the confirm and before the screen is destroyed; it must
        // not grow once the recommend answer arrives.
        int toasts = shadowOf(app).getShownToasts().size();
        list.pause().stop().destroy();
        assertTrue(idleUntilAnswered());
        assertEquals(toasts, shadowOf(app).getShownToasts().size());
    }

    /**
     * The item is already recommended, and type 1 opens the detail as from the feed; there iv_del
     * withdraws the recommendation.
     */
    @Test
    public void theChiefCancelsARecommendationFromTheBranchFeed() throws Exception {
        signIn("u1", "c1", "g1", true);
        serve(data, "cancel_recommend_url", "{\"code\":0}");
        GroupActivity item = feedItem(shared(true, "x1", "好文", "u2"));
        // GroupEventListFragment: an "LE" item of the feed
        GroupExperienceDetailActivity detail = start(GroupExperienceDetailActivity.class,
                new Intent().putExtra("type_from_group_activity", 1).putExtra("tag_experience_group", item));
        detail.findViewById(R.id.iv_del).performClick();
        confirmDialog(detail, "TipsDialogFragment");
        assertTrue(idleUntil(detail::isFinishing));
        // A withdrawal ends the screen with 13020, not with the delete code 11006.
        assertEquals(13020, shadowOf(detail).getResultCode());
        String posted = request(backend, "POST /cancel_recommend_url/g1/u1");
        assertTrue(posted, posted.contains("\"tagID\":\"LE\"") && posted.contains("\"itemID\":\"x1\""));
    }

    /**
     * Pressing back on the delete question runs the question's cancel listener.
     */
    @Test
    public void backOnTheDeleteQuestionRunsTheCancelTaskSet() throws Exception {
        GroupActivity item = feedItem(shared(true, "x1", "好文", "u2"));
        GroupExperienceDetailActivity detail = start(GroupExperienceDetailActivity.class,
                new Intent().putExtra("type_from_group_activity", 1).putExtra("tag_experience_group", item));
        detail.findViewById(R.id.iv_del).performClick();
        // The looper is drained so the question dialog fragment is attached before it is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.ixletia.ui.view.dialog.MessageDialogFragment question = (com.ixletia.ui.view.dialog.MessageDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        // A one-element array lets the anonymous listener record that it ran, since a captured
        // local cannot be reassigned.
        boolean[] ran = {false};
        question.setCancelListener(new com.ixletia.ui.listener.ValueTask<Void>(null) {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        question.getDialog().onBackPressed();
        assertTrue(idleUntil(() -> ran[0]));
    }

    /**
     * Same check as for recommending: a withdrawal answered after the detail is destroyed shows no
     * toast.
     */
    @Test
    public void aWithdrawalAnsweredAfterTheChiefLeftShowsNothing() throws Exception {
        signIn("u1", "c1", "g1", true);
        serve(data, "cancel_recommend_url", "{\"code\":0,\"message\":\"已取消推荐\"}");
        org.robolectric.android.controller.ActivityController<GroupExperienceDetailActivity> detail = org.robolectric.Robolectric.buildActivity(GroupExperienceDetailActivity.class,
                new Intent(app, GroupExperienceDetailActivity.class).putExtra("type_from_group_activity", 1).putExtra("tag_experience_group", feedItem(shared(true, "x1", "好文", "u2")))).setup();
        detail.get().findViewById(R.id.iv_del).performClick();
        confirmDialog(detail.get(), "TipsDialogFragment");
        int toasts = shadowOf(app).getShownToasts().size();
        detail.pause().stop().destroy();
        assertTrue(idleUntilAnswered());
        assertEquals(toasts, shadowOf(app).getShownToasts().size());
    }

    /**
     * Item x1 is by u2. Signed in as u1 with false the delete row is gone; signed in as u2, the
     * author, it shows.
     */
    @Test
    public void onlyTheChiefOrTheAuthorSeesDelete() throws Exception {
        GroupActivity item = feedItem(shared(false, "x1", "好文", "u2"));
        // The same intent starts both screens, so only the signed-in user differs between the two
        // checks.
        Intent open = new Intent().putExtra("type_from_group_activity", 0).putExtra("tag_experience_group", item);
        assertEquals(View.GONE, start(GroupExperienceDetailActivity.class, open).findViewById(R.id.rl_del).getVisibility());
        signIn("u2", "c1", "g1", false);
        assertEquals(View.VISIBLE, start(GroupExperienceDetailActivity.class, open).findViewById(R.id.rl_del).getVisibility());
    }

    /** One entry of the branch feed as GroupDataRequests reads it. */
    static GroupActivity feedItem(String json) throws Exception {
        // Only recommended and item are read from the JSON. The tag is set to LE directly, and the
        // other entry fields are ignored.
        org.json.JSONObject entry = new org.json.JSONObject(json);
        GroupActivity activity = new GroupActivity();
        activity.setTagID("LE");
        activity.setRecommended(entry.getBoolean("recommended"));
        // The item object is parsed as a LearningExperience with the app's Gson.
        activity.setObject(VolleyManager.sGson.fromJson(entry.getString("item"), com.ixletia.bean.LearningExperience.class));
        return activity;
    }

    /**
     * Three contributions are ranked 0, 1 and 5. The event's name becomes the rank screen's title.
     */
    @Test
    public void theRankedContributionsAndOneOfThem() {
        event.setPeriod(2);
        ArrayList<Contribution> ranked = VolleyManager.sGson.fromJson("[{\"title\":\"第一\",\"userName\":\"李雷\",\"groupName\":\"一支部\",\"text\":\"全文\",\"rank\":0},"
                + "{\"title\":\"第二\",\"rank\":1},{\"title\":\"第三\",\"rank\":5}]", new TypeToken<ArrayList<Contribution>>() {}.getType());
        // MissionFragment.loadExperienceRank, from get_different_period_experience
        ContributionRankActivity rank = start(ContributionRankActivity.class,
                new Intent().putExtra("extra_list_contribution", ranked).putExtra("extra_event_experience", event));
        assertEquals("读书征文", text(rank, R.id.tv_title));
        assertEquals(3, ((RecyclerView) rank.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        // Row 0 has rank 0, and its screen shows the rank-one badge drawn with number1.
        row(rank, R.id.rv_list, 0).performClick();
        ContributionActivity one = start(ContributionActivity.class, shadowOf(rank).getNextStartedActivity());
        assertEquals("第一", text(one, R.id.tv_content_title));
        assertEquals("李雷", text(one, R.id.tv_name));
        assertEquals("全文", text(one, R.id.tv_content));
        assertEquals(View.VISIBLE, one.findViewById(R.id.iv_rank_one).getVisibility());
        assertEquals(R.drawable.number1, shadowOf(((android.widget.ImageView) one.findViewById(R.id.iv_rank_one)).getDrawable()).getCreatedFromResId());
    }

    /**
     * With no contributions and period 1, the rank screen shows main_status_submission_look and
     * hides the list.
     */
    @Test
    public void noContributionsShowThePeriodsTip() {
        event.setPeriod(1);
        ContributionRankActivity rank = start(ContributionRankActivity.class,
                new Intent().putExtra("extra_list_contribution", new ArrayList<Contribution>()).putExtra("extra_event_experience", event));
        assertEquals(rank.getString(R.string.main_status_submission_look), text(rank, R.id.tv_null_tip));
        assertEquals(View.GONE, rank.findViewById(R.id.rv_list).getVisibility());
    }

    @Test
    public void aPushedEssayEventOpensItsTips() {
        // The pushed event's name, start and end dates and quota appear on the tips screen.
        String push = "{\"title\":\"读书征文\",\"note\":\"每人一篇\",\"startTime\":\"2024-03-01\",\"endTime\":\"2024-04-01\",\"quota\":5}";
        // a push's link opens the main frame, which hands it to SchemeRouter
        MainFrameActivity main = start(MainFrameActivity.class, link("experience", push));
        TipsExperienceActivity tips = start(TipsExperienceActivity.class, lastStarted(main));
        assertEquals("读书征文", text(tips, R.id.tv_name));
        // The date line joins startTime and endTime with " 至 ".
        assertEquals("2024-03-01 至 2024-04-01", text(tips, R.id.tv_date));
        // quota 5 shows as the text "5", and the submission-limit row is visible.
        assertEquals("5", text(tips, R.id.tv_number_limited));
        assertEquals(View.VISIBLE, tips.findViewById(R.id.rl_submission_limited).getVisibility());
    }
}
