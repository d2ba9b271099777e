/*
 * Drives the branch-management screens end to end under Robolectric. Each test serves canned JSON
 * answers from a local backend, signs a user in, opens a screen and clicks through it. It then
 * checks what was shown, which screen was started next, and which request body reached the
 * backend. Screens are chained through next, which builds each started activity from a parcel copy
 * of its intent, and result, which hands a finished screen's result back to its starter, so extras
 * cross screens as they would on a device. setUp and tearDown reset the static state shared across
 * tests (GroupPowerModel's map, GroupUserCache and GroupEventListFragment.needRefresh).
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.PersonPower;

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

/** Branch management from the branch tab: the menu, privileges, organisation chart, party groups, member auth, statistics. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageJobsTest {
    /**
     * Rights answer for whoever is asked about, built from five module() entries with PT and CM at
     * zero. With these values the menu refuses the party-member entry, and the member's own rights
     * screen shows row 0 unselected and row 1 selected.
     */
    static final String RIGHTS = "{\"code\":0,\"data\":{\"editable\":true,\"modules\":[" + module("PT", "0x0") + "," + module("GS", "0x0000000000000001")
            + "," + module("GM", "0x0000000300030007") + "," + module("CM", "0x0") + "," + module("LM", "0x0000000100000007") + "]}}";
    /**
     * Room members of g1 in this order: u1 (chief), u3, u2. The chief's member chooser is expected
     * to list two rows with u2 on top, although u3 comes before u2 here.
     */
    static final String USERS = "{\"code\":0,\"data\":{\"Users\":[{\"uid\":\"u1\",\"name\":\"张伟\",\"group\":\"g1\",\"chief\":true},"
            + "{\"uid\":\"u3\",\"name\":\"王芳\",\"group\":\"g1\"},{\"uid\":\"u2\",\"name\":\"李强\",\"group\":\"g1\",\"titleInPartyBranchID\":\"303\"}]}}";
    /** Three branch members: the chief, a deputy and a member, the last two in party group p1. */
    static final String MEMBERS = "{\"uid\":\"u1\",\"name\":\"张伟\",\"chief\":true},{\"uid\":\"u2\",\"name\":\"李强\",\"titleInPartyBranchID\":\"303\",\"partyGroup\":\"p1\"},"
            + "{\"uid\":\"u4\",\"name\":\"刘洋\",\"partyGroup\":\"p1\"}";
    /**
     * Party group p1 led by u2, with members u2, u3 and u4. Its memberQuantity of 3 is what the
     * group list shows in brackets after the name.
     */
    static final String GROUP1 = "{\"id\":\"p1\",\"name\":\"第一小组\",\"leader\":\"u2\",\"memberQuantity\":3,\"members\":[{\"uid\":\"u2\",\"name\":\"李强\",\"partyGroup\":\"p1\"},"
            + "{\"uid\":\"u3\",\"name\":\"王芳\",\"partyGroup\":\"p1\"},{\"uid\":\"u4\",\"name\":\"刘洋\",\"partyGroup\":\"p1\"}]}";
    /** The branch: three in the first party group, four in none. */
    static final String ALL = "{\"code\":0,\"data\":[" + MEMBERS + ",{\"uid\":\"u3\",\"name\":\"王芳\",\"partyGroup\":\"p1\"},{\"uid\":\"u5\",\"name\":\"陈静\"},"
            + "{\"uid\":\"u6\",\"name\":\"杨帆\"},{\"uid\":\"u7\",\"name\":\"赵敏\"}]}";

    /**
     * The value is pasted in unchanged, so each test controls the exact hex spelling the app
     * parses. Every module built here is marked available.
     */
    static String module(String tag, String value) {
        return "{\"tagID\":\"" + tag + "\",\"privValue\":\"" + value + "\",\"available\":true}";
    }

    /**
     * Gives each test a fresh data directory for the backend. JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Serves the answers registered with serve() and records each request, so tests can check the
     * request line and body.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Started before signIn, so the sign-in state is written under this test's folder.
        backend = startBackend(data.getRoot());
        // Signs in as u1 with the last flag false. Tests that need it true sign in again before
        // opening any screen.
        signIn("u1", "c1", "g1", false);
        // Clears cached rights so a screen under test cannot reuse the previous test's rights map.
        GroupPowerModel.getInstance().setMap(null);
        // Every test starts with the same false value of this static flag.
        GroupEventListFragment.needRefresh = false;
    }

    @After
    public void tearDown() {
        // Stopped first so nothing answers late requests while the static caches below are being
        // cleared.
        backend.stop();
        // The rights and member lists these screens leave behind are not the next test's.
        GroupPowerModel.getInstance().setMap(null);
        GroupUserCache.setUsers(null);
    }

    /** Waits for the screen the app starts next and builds it from the intent the app passed. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The next screen may start only after an asynchronous answer, so this polls. The
        // assertion fails the test if no start ever happens.
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the intent from the queue, so a later call sees the
        // screen started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the built screen is visible and has read its
        // extras.
        return Robolectric.buildActivity(type, parcelled(intent)).setup().get();
    }

    /** The intent as the receiving screen gets it on a device: its extras copied through a parcel, not shared. */
    static Intent parcelled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing and then reading back turns every extra into a fresh object. A receiving screen
        // that changes an extra therefore cannot change the sender's copy.
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start after writing. Without it, createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy no longer needs the parcel, so the parcel goes back to the pool.
        parcel.recycle();
        return copy;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void result(Activity to, Activity from) {
        // The result intent is parcelled too, so the starting screen gets its own copy of the
        // returned extras, as it would across processes.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), parcelled(shadowOf(from).getResultIntent()));
    }

    /** The row view at the position once the list shows it. */
    static View row(Activity a, int position) throws Exception {
        RecyclerView list = a.findViewById(R.id.rv_list);
        // A holder exists only after the list has laid out that position. A position that is never
        // laid out fails here rather than with a null pointer.
        assertTrue(runUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        // Looked up again because the polling lambda does not keep what it found.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(Activity a, int position) throws Exception {
        return ((TextView) row(a, position).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Clicks the view with the id inside the row at the position, then idles. */
    static void click(Activity a, int position, int id) throws Exception {
        // Goes through row(), so the click waits until the row exists.
        row(a, position).findViewById(id).performClick();
        // Runs the work the click posted to the main looper, such as selection changes and dialog
        // commits, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Whether the text view is on screen with room for its whole text on one line. */
    static boolean whole(TextView v) {
        // Example: a 200 px wide view with 10 px padding on each side passes only if its text
        // measures 180 px or less. The check uses the view's own paint, so it follows its font
        // size.
        return seen(v) && v.getPaint().measureText(v.getText().toString()) <= v.getWidth() - v.getTotalPaddingLeft() - v.getTotalPaddingRight();
    }

    /** The message of the tips dialog shown under the tag, on screen and at least half the screen wide. */
    static String tip(FragmentActivity a, String tag) {
        // Dialog fragments are committed asynchronously, so the looper is drained before looking
        // the dialog up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Returning null instead of failing lets callers poll with idleUntil until the dialog
        // appears.
        if (dialog == null) {
            return null;
        }
        TextView message = dialog.getDialog().findViewById(R.id.tv_message);
        // Example: with a 1080 px wide decor view the message must be at least 540 px wide, which
        // catches a dialog squeezed to a narrow column.
        assertTrue(seen(message) && message.getWidth() * 2 >= a.getWindow().getDecorView().getWidth());
        return message.getText().toString();
    }

    @Test
    public void branchTabOpensTheMenuWhichOpensOnlyWhatTheMembersRightsAllow() throws Exception {
        // Registers answers for the calls the main frame makes on start, so the tab loads without
        // failed requests.
        serve("party_voted_get", "{\"code\":0}");
        serve("load_all_activities_url", "{\"code\":0,\"data\":[]}");
        serve("get_user_privilege_ingroup_url", RIGHTS);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // Switches to the branch tab, which loads the grid of branch buttons into rv_group.
        main.findViewById(R.id.ll_chat).performClick();
        // The tab is expected to show exactly eight buttons; the click below depends on the
        // management button being at index 7.
        assertTrue(idleUntil(() -> main.findViewById(R.id.rv_group) != null && ((RecyclerView) main.findViewById(R.id.rv_group)).getChildCount() == 8));
        // the eighth button, group_nine "支部管理"
        ((RecyclerView) main.findViewById(R.id.rv_group)).getChildAt(7).findViewById(R.id.iv_group).performClick();
        GroupManagerActivity menu = next(main, GroupManagerActivity.class);
        // The menu asks for the signed-in member's own rights, with group g1 and user u1 in the
        // path.
        assertNotNull(request(backend, "GET /get_user_privilege_ingroup_url/g1/u1"));
        assertEquals(menu.getString(R.string.main_page_manage_member_title), text(menu, R.id.tv_title));

        menu.findViewById(R.id.rl_party_member).performClick();
        // With RIGHTS as served, this entry is refused with a toast and no screen is queued.
        assertEquals(menu.getString(R.string.main_no_power_tip), toastText());
        assertNull(shadowOf(menu).getNextStartedActivity());
        menu.findViewById(R.id.rl_activity_sta).performClick();
        assertEquals(EventStatisticsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.rl_four).performClick();
        // The organisation-chart entry passes source 1, the same value the chart test uses at the
        // error case.
        assertEquals(1, shadowOf(menu).getNextStartedActivity().getIntExtra("tag_type_source", 0));

        menu.findViewById(R.id.rl_power_manage).performClick();
        // With the sign-in flag false, the rights entry opens the member's own rights read-only
        // instead of a member chooser.
        PowerPersonActivity mine = next(menu, PowerPersonActivity.class);
        assertEquals(mine.getString(R.string.main_power_have_group_choice), text(mine, R.id.tv_title));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_right).getVisibility());
        assertEquals(mine.getString(R.string.main_page_party_member), name(mine, 0));
        assertFalse(row(mine, 0).findViewById(R.id.iv_choice).isSelected());
        assertTrue(row(mine, 1).findViewById(R.id.iv_choice).isSelected());
        // Tapping an already-selected row in this read-only view leaves it selected.
        row(mine, 1).performClick();
        assertTrue(row(mine, 1).findViewById(R.id.iv_choice).isSelected());
    }

    @Test
    public void theChiefGrantsAMemberPrivilegesIncludingTheMeetingOnes() throws Exception {
        // With this flag true, the same rights entry opens a chooser of branch members instead of
        // the member's own rights.
        signIn("u1", "c1", "g1", true);
        serve("room_info_url", USERS);
        serve("get_user_privilege_ingroup_url", RIGHTS);
        serve("get_party_group_by_user_url", "{\"code\":0,\"data\":{\"id\":\"p1\",\"name\":\"第一小组\"}}");
        serve("set_user_privilege_ingroup_url", "{\"code\":0}");
        GroupManagerActivity menu = start(GroupManagerActivity.class, new Intent());
        menu.findViewById(R.id.rl_power_manage).performClick();
        GroupChoicePowerActivity members = next(menu, GroupChoicePowerActivity.class);
        assertEquals("李强", name(members, 0));
        assertEquals(2, ((RecyclerView) members.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        row(members, 0).performClick();
        PowerPersonActivity rights = next(members, PowerPersonActivity.class);
        // Rights are now fetched for the chosen member u2, not for the signed-in u1.
        assertNotNull(request(backend, "GET /get_user_privilege_ingroup_url/g1/u2"));
        assertEquals(rights.getString(R.string.main_name_permission_handle, "李强"), text(rights, R.id.tv_title));
        // Selects the first rights row, which must end up as PT 0x000000000000001F in the saved
        // body below.
        row(rights, 0).performClick();
        assertTrue(row(rights, 0).findViewById(R.id.iv_choice).isSelected());

        // The third row opens the meeting sub-screen instead of toggling. That screen looks up
        // u2's party group first.
        row(rights, 2).performClick();
        PersonThreeMeetingActivity meetings = next(rights, PersonThreeMeetingActivity.class);
        assertNotNull(request(backend, "GET /get_party_group_by_user_url/g1/u2"));
        assertTrue(idleUntil(() -> ((RecyclerView) meetings.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 4));
        View gm = row(meetings, 0).findViewById(R.id.iv_choice);
        // GM is non-zero in the served RIGHTS, and this row starts selected.
        assertTrue(gm.isSelected());
        assertTrue(row(meetings, 1).findViewById(R.id.iv_choice).isEnabled());
        gm.performClick();
        assertFalse(row(meetings, 0).findViewById(R.id.iv_choice).isSelected());
        // Leaving by back still returns a result, which is handed to the rights screen so the
        // cleared row reaches the save.
        meetings.onBackPressed();
        result(rights, meetings);

        rights.findViewById(R.id.tv_right).performClick();
        assertTrue(idleUntil(() -> rights.getString(R.string.main_set_power_success).equals(toastText())));
        String posted = request(backend, "POST /set_user_privilege_ingroup_url");
        // The body names the operator u1, the target u2 and the group g1. PT is set from the row
        // picked at 184 and GM is cleared by the meeting row. GS keeps its served value, and LM,
        // non-zero in RIGHTS, goes out as 0x0.
        assertTrue(posted, posted.contains("\"opUserID\":\"u1\"") && posted.contains("\"userID\":\"u2\"") && posted.contains("\"groupID\":\"g1\"")
                && posted.contains("{\"tagID\":\"PT\",\"privValue\":\"0x000000000000001F\"}") && posted.contains("{\"tagID\":\"GM\",\"privValue\":\"0x0\"}")
                && posted.contains("{\"tagID\":\"GS\",\"privValue\":\"0x0000000000000001\"}") && posted.contains("{\"tagID\":\"LM\",\"privValue\":\"0x0\"}"));
        // A successful save also closes the rights screen.
        assertTrue(rights.isFinishing());
    }

    @Test
    public void aPrivilegeHoldsOnlyWhenEveryBitOfItsTagsMaskIsSet() {
        com.ixletia.ui.view.dataRequest.GroupPrivilegeManager rules = new com.ixletia.ui.view.dataRequest.GroupPrivilegeManager();
        // For CM, 0x0000000300000007 passes and 0x0000000100000007 fails. A value lacking part of
        // CM's mask fails even though other bits are set.
        assertTrue(rules.hasPrivilege("CM", "0x0000000300000007"));
        // An upper-case 0X prefix is accepted, and all bits set satisfies any mask.
        assertTrue(rules.hasPrivilege("CM", "0XFFFFFFFFFFFFFFFF"));
        assertFalse(rules.hasPrivilege("CM", "0x0000000100000007"));
        assertFalse(rules.hasPrivilege("CM", "0x7"));
        assertTrue(rules.hasPrivilege("PT", "0x000000000000001F"));
        assertFalse(rules.hasPrivilege("PT", "0x000000000000000F"));
        // Numerically equal to the passing 16-digit PT value, yet rejected, so the value must be
        // written out in full width.
        assertFalse(rules.hasPrivilege("PT", "0x1F"));
        // A tag with no known mask never holds, whatever the value.
        assertFalse(rules.hasPrivilege("XX", "0x1F"));
        assertFalse(rules.hasPrivilege("PT", ""));
    }

    @Test
    public void theOrganisationChartShowsChiefsDeputiesAndGroupsAndTheChatSettingMutesARoom() throws Exception {
        // One party group holding MEMBERS: the chief u1, deputy u2 and member u4.
        serve("load_party_group_members", "{\"code\":0,\"data\":[{\"id\":\"p1\",\"name\":\"第一小组\",\"members\":[" + MEMBERS + "]}]}");
        GroupManagerActivity menu = start(GroupManagerActivity.class, new Intent());
        menu.findViewById(R.id.rl_power_tree).performClick();
        GroupFrameworkActivity chart = next(menu, GroupFrameworkActivity.class);
        assertNotNull(request(backend, "GET /load_party_group_members/g1"));
        // The chart's first rows are on screen without scrolling.
        assertNotNull(shownText(chart, "第一支部"));
        // the party groups come after the chief's and the deputies' rows
        ((RecyclerView) chart.findViewById(R.id.rv_list)).scrollToPosition(3);
        // Three members are reported for the group, matching the three entries in MEMBERS.
        assertNotNull(shownText(chart, chart.getString(R.string.main_page_group_member_number, "3")));
        assertTrue(whole(shownText(chart, "刘洋")));
        assertEquals(4, ((RecyclerView) chart.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        // Without a source extra the chat-setting switch stays hidden.
        assertEquals(View.GONE, chart.findViewById(R.id.rl_switch).getVisibility());

        // A non-zero code with a message is shown to the user as a toast carrying that message.
        serve("load_party_group_members", "{\"code\":1,\"message\":\"暂无党小组\"}");
        start(GroupFrameworkActivity.class, new Intent().putExtra("tag_type_source", 1));
        assertTrue(idleUntil(() -> "暂无党小组".equals(toastText())));

        // ChatActivity's group settings
        GroupFrameworkActivity room = start(GroupFrameworkActivity.class, new Intent().putExtra("tag_type_source", 2).putExtra("tag_group_id", "room1")
                .putExtra("tag_group_data", new java.util.ArrayList<>(java.util.Arrays.asList(new com.google.gson.Gson().fromJson("[" + GROUP1 + "]", com.ixletia.bean.PartyGroup[].class)))));
        assertEquals("群消息设置", text(room, R.id.tv_title));
        // The first tap adds room1 to the stored set of muted rooms, and the second tap removes it
        // again.
        room.findViewById(R.id.cb_notice).performClick();
        assertTrue(com.ixletia.store.UserPreferences.getNoChatNotice(room).contains("room1"));
        room.findViewById(R.id.cb_notice).performClick();
        assertFalse(com.ixletia.store.UserPreferences.getNoChatNotice(room).contains("room1"));
    }

    @Test
    public void theChiefCreatesAPartyGroupFromChosenMembersWithALeader() throws Exception {
        signIn("u1", "c1", "g1", true);
        serve("get_all_party_group_url", "{\"code\":0,\"data\":[" + GROUP1 + "]}");
        serve("get_all_group_users_url", ALL);
        // The success message from this answer is what the toast at the end must show.
        serve("add_party_group_url", "{\"code\":0,\"message\":\"创建成功\"}");
        GroupManagerActivity menu = start(GroupManagerActivity.class, new Intent());
        menu.findViewById(R.id.rl_party_member).performClick();
        PartyGroupActivity groups = next(menu, PartyGroupActivity.class);
        // A group row reads its name followed by the member count in brackets.
        assertEquals("第一小组(3)", ((TextView) row(groups, 0).findViewById(R.id.tv)).getText().toString());
        // Hidden with a single group, while the two-group list below shows it.
        assertEquals(View.GONE, groups.findViewById(R.id.rl_save).getVisibility());

        groups.findViewById(R.id.tv_right).performClick();
        PartyGroupChoiceActivity choice = next(groups, PartyGroupChoiceActivity.class);
        // u5, who is outside any group, heads the chooser. Row 1 cannot be ticked.
        assertEquals("陈静", name(choice, 0));
        assertFalse(row(choice, 1).findViewById(R.id.iv_choice).isEnabled());
        click(choice, 0, R.id.iv_choice);
        click(choice, 4, R.id.iv_choice);
        // The confirm button counts the ticked members, here 2.
        assertEquals(choice.getString(R.string.main_dlg_confirm_number, "2"), text(choice, R.id.tv_right));
        choice.findViewById(R.id.tv_right).performClick();
        // Two members are too few, so a tip is shown and no editor opens.
        assertEquals(choice.getString(R.string.main_create_party_member_people_no_tip), tip(choice, "tag_submission_detail_no_content"));
        click(choice, 6, R.id.iv_choice);
        choice.findViewById(R.id.tv_right).performClick();
        EditPartyGroupActivity edit = next(choice, EditPartyGroupActivity.class);
        // Moving on to the editor closes the chooser, so back from the editor skips it.
        assertTrue(choice.isFinishing());
        // A group not yet created cannot be deleted, so the delete icon stays hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.iv_del_group).getVisibility());
        assertFalse(edit.findViewById(R.id.tv_right).isEnabled());
        // The save is tapped while disabled and shows the missing-name tip. The assertion below
        // proves nothing was posted.
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals(edit.getString(R.string.main_party_small_organize_no_name), tip(edit, "TipsDialogFragment"));
        assertNull(request(backend, "POST /add_party_group_url"));

        ((android.widget.EditText) edit.findViewById(R.id.et_group_name)).setText("第二小组");
        edit.findViewById(R.id.rl_set_leader).performClick();
        // The leader picker lists the chosen members. u6 is at row 1 here.
        SettingPartyGroupActivity leader = next(edit, SettingPartyGroupActivity.class);
        assertEquals("杨帆", name(leader, 1));
        click(leader, 1, R.id.iv_choice);
        leader.findViewById(R.id.tv_right).performClick();
        result(edit, leader);
        // The chosen leader heads the editor's member list, and that row has room for the whole
        // name.
        assertEquals("杨帆", name(edit, 0));
        assertTrue(whole(row(edit, 0).findViewById(R.id.tv_name)));
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(idleUntil(() -> "创建成功".equals(toastText())));
        String posted = request(backend, "POST /add_party_group_url/g1/u1");
        // The posted members are u6, u5 and u7, with the leader u6 first, the name typed at 282
        // and the branch g1.
        assertTrue(posted, posted.contains("\"name\":\"第二小组\"") && posted.contains("\"group\":\"g1\"")
                && posted.contains("\"members\":[\"u6\",\"u5\",\"u7\"]") && posted.contains("\"leader\":\"u6\""));
        assertEquals(PartyGroupActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // The group list was fetched once on opening. A second fetch shows it reloads after the
        // create.
        assertTrue(idleUntil(() -> backend.requests().stream().filter(r -> r.startsWith("GET /get_all_party_group_url/g1")).count() == 2));
    }

    @Test
    public void aPartyGroupIsReorderedRenamedGivenAndLosesMembersAndDeleted() throws Exception {
        signIn("u1", "c1", "g1", true);
        // Two groups: p1 from GROUP1 and p2, which has a count but no members or leader.
        serve("get_all_party_group_url", "{\"code\":0,\"data\":[" + GROUP1 + ",{\"id\":\"p2\",\"name\":\"第二小组\",\"memberQuantity\":3}]}");
        serve("set_party_group_rank_url", "{\"code\":0}");
        serve("get_all_group_users_url", ALL);
        serve("update_party_group", "{\"code\":0}");
        serve("remove_party_group", "{\"code\":0,\"message\":\"已删除\"}");
        PartyGroupActivity groups = start(PartyGroupActivity.class, new Intent());
        // Waits until both rows are laid out before checking the save bar.
        row(groups, 1);
        assertEquals(View.VISIBLE, groups.findViewById(R.id.rl_save).getVisibility());
        groups.findViewById(R.id.iv_save).performClick();
        groups.findViewById(R.id.iv_save).performClick();
        assertTrue(idleUntil(() -> groups.getString(R.string.main_net_success).equals(toastText())));
        // No row was moved, so the rank posted keeps the served order p1 then p2, with the branch
        // id.
        assertTrue(request(backend, "POST /set_party_group_rank_url/g1/u1").contains("{\"partyGroups\":[\"p1\",\"p2\"],\"group\":\"g1\"}"));

        click(groups, 0, R.id.tv);
        EditPartyGroupActivity edit = next(groups, EditPartyGroupActivity.class);
        assertEquals("第一小组", text(edit, R.id.et_group_name));
        // Hidden while the group has its original three members, and shown once a fourth has been
        // added.
        assertEquals(View.GONE, edit.findViewById(R.id.iv_remove).getVisibility());
        edit.findViewById(R.id.iv_add).performClick();
        PartyGroupChoiceActivity choice = next(edit, PartyGroupChoiceActivity.class);
        click(choice, 0, R.id.iv_choice);
        choice.findViewById(R.id.tv_right).performClick();
        result(edit, choice);
        // The member added from the chooser, u5, is appended after the existing three.
        assertEquals(4, ((RecyclerView) edit.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals("陈静", name(edit, 3));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_remove).getVisibility());

        edit.findViewById(R.id.iv_remove).performClick();
        // The first delete on row 1 removes u3. The second hits u4, which is now at row 1, and is
        // refused with a tip, leaving three rows.
        click(edit, 1, R.id.iv_del_tab);
        click(edit, 1, R.id.iv_del_tab);
        assertEquals(edit.getString(R.string.main_party_small_organize_del_tip), tip(edit, "TipsDialogFragment"));
        assertEquals(3, ((RecyclerView) edit.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        ((android.widget.EditText) edit.findViewById(R.id.et_group_name)).setText("先锋小组");
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(idleUntil(() -> request(backend, "POST /update_party_group/g1/u1") != null));
        // The update keeps the leader u2 and sends the surviving members in list order, with the
        // new name.
        assertTrue(request(backend, "POST /update_party_group").contains("{\"id\":\"p1\",\"name\":\"先锋小组\",\"members\":[\"u2\",\"u4\",\"u5\"],\"leader\":\"u2\"}"));

        edit.findViewById(R.id.iv_del_group).performClick();
        // Deletion needs the confirm dialog. The body sent carries only the group id.
        confirmDialog(edit, "tag_dialog");
        assertTrue(idleUntil(() -> "已删除".equals(toastText())));
        assertTrue(request(backend, "POST /remove_party_group/g1/u1").contains("{\"id\":\"p1\"}"));
    }

    @Test
    public void aNewPartyGroupNeedsSixMembersWithThreeOutsideAnyGroup() throws Exception {
        serve("get_all_party_group_url", "{\"code\":0,\"data\":[]}");
        // Only three members in the branch and no groups yet.
        serve("get_all_group_users_url", "{\"code\":0,\"data\":[" + MEMBERS + "]}");
        PartyGroupActivity groups = start(PartyGroupActivity.class, new Intent());
        // With no groups the list shows its empty-state tip.
        assertTrue(idleUntil(() -> groups.findViewById(R.id.ll_tip).getVisibility() == View.VISIBLE));
        groups.findViewById(R.id.iv_create).performClick();
        assertTrue(idleUntil(() -> tip(groups, "tag_submission_detail_no_content") != null));
        assertEquals(groups.getString(R.string.main_party_small_organize_people_tip), tip(groups, "tag_submission_detail_no_content"));
        confirmDialog(groups, "tag_submission_detail_no_content");
        // Confirming the too-few-members tip also closes the group screen.
        assertTrue(groups.isFinishing());

        // Six members now, but only u1 and u5 are outside any group, so a different tip appears
        // and no chooser opens.
        serve("get_all_group_users_url", "{\"code\":0,\"data\":[" + MEMBERS + ",{\"uid\":\"u5\",\"name\":\"陈静\"},{\"uid\":\"u6\",\"name\":\"杨帆\",\"partyGroup\":\"p1\"},{\"uid\":\"u7\",\"name\":\"赵敏\",\"partyGroup\":\"p1\"}]}");
        PartyGroupActivity again = start(PartyGroupActivity.class, new Intent());
        again.findViewById(R.id.iv_create).performClick();
        assertTrue(idleUntil(() -> tip(again, "TipsDialogFragment") != null));
        assertEquals(again.getString(R.string.main_no_party_group_member_tip), tip(again, "TipsDialogFragment"));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheMembersForANewGroupArriveDropsTheirAnswer() throws Exception {
        serve("get_all_party_group_url", "{\"code\":0,\"data\":[]}");
        serve("get_all_group_users_url", "{\"code\":0,\"data\":[" + MEMBERS + "]}");
        // The controller is kept so the test can drive the screen through its lifecycle.
        org.robolectric.android.controller.ActivityController<PartyGroupActivity> groups = Robolectric.buildActivity(PartyGroupActivity.class).setup();
        assertTrue(idleUntil(() -> groups.get().findViewById(R.id.ll_tip).getVisibility() == View.VISIBLE));
        java.util.concurrent.atomic.AtomicInteger ended = requestsEnded("get_all_group_users_url");
        // Baseline count, so only toasts shown after the tap are compared.
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        groups.get().findViewById(R.id.iv_create).performClick();
        // Destroyed right after the tap, before the members request can be answered.
        groups.pause().stop().destroy();
        // the answer (too few members) would show its dialog on the stopped screen, fail, and toast the failure
        assertTrue(idleUntil(() -> ended.get() == 1));
        assertEquals(toasts, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
    }

    @Test
    public void memberAuthIsLoadedToggledAndSaved() throws Exception {
        // u2 starts without member auth and u3 with it. The rows' ticks reflect these flags.
        serve("get_member_auth_url", "{\"code\":0,\"data\":[{\"user\":\"u2\",\"name\":\"李强\",\"memberAuth\":false},{\"user\":\"u3\",\"name\":\"王芳\",\"memberAuth\":true}]}");
        serve("edit_auth_member_url", "{\"code\":0,\"message\":\"保存成功\"}");
        // MenuLeftFragment's ll_power_manage row
        PowerManageActivity power = start(PowerManageActivity.class, new Intent());
        power.findViewById(R.id.rl_power_manage).performClick();
        MemberAuthActivity auth = next(power, MemberAuthActivity.class);
        // The load request posts the branch and the signed-in user.
        assertTrue(request(backend, "POST /get_member_auth_url").contains("{\"group\":\"g1\",\"user\":\"u1\"}"));
        assertEquals("李强", name(auth, 0));
        assertTrue(row(auth, 1).findViewById(R.id.iv_choice).isSelected());
        click(auth, 0, R.id.iv_choice);
        // Ticking u2 selects that row. Only u2 changes.
        assertTrue(row(auth, 0).findViewById(R.id.iv_choice).isSelected());
        auth.findViewById(R.id.tv_right).performClick();
        assertTrue(idleUntil(() -> "保存成功".equals(toastText())));
        // The save sends every listed member with its flag, not only the toggled one, so both are
        // now true.
        assertTrue(request(backend, "POST /edit_auth_member_url").contains("{\"group\":\"g1\",\"user\":\"u1\",\"authUsers\":[{\"user\":\"u2\",\"memberAuth\":true},{\"user\":\"u3\",\"memberAuth\":true}]}"));
        // The caller receives result code 11111 after a successful save.
        assertEquals(11111, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());

        // A non-zero code without a message falls back to the generic network-failure toast.
        serve("get_member_auth_url", "{\"code\":3}");
        power.findViewById(R.id.rl_power_manage).performClick();
        assertTrue(idleUntil(() -> power.getString(R.string.main_net_fail).equals(toastText())));
    }

    @Test
    public void testAndPracticeStatisticsListTheBranchAndOpenOneRow() throws Exception {
        signIn("u1", "c1", "g1", true);
        // u3 scored 60, u2 scored 90 and u4 is inactive with no papers.
        serve("get_statistic_test_url", "{\"code\":0,\"data\":{\"papers\":[{\"id\":\"t1\",\"title\":\"党章测试\"}],\"users\":["
                + "{\"name\":\"王芳\",\"actived\":true,\"cost\":3600,\"mark\":60,\"papers\":[{\"id\":\"t1\",\"cost\":3600,\"mark\":60}]},"
                + "{\"name\":\"李强\",\"actived\":true,\"cost\":7200,\"mark\":90,\"papers\":[{\"id\":\"t1\",\"cost\":7200,\"mark\":90}]},{\"name\":\"刘洋\",\"actived\":false,\"papers\":[]}]}}");
        // GroupManagerActivity's rl_activity_sta
        EventStatisticsActivity menu = start(EventStatisticsActivity.class, new Intent());
        menu.findViewById(R.id.rl_test_statistic).performClick();
        com.ixletia.ui.view.menu.MemberManageActivity members = next(menu, com.ixletia.ui.view.menu.MemberManageActivity.class);
        RecyclerView list = members.findViewById(R.id.swipe_target);
        // Waits for all three rows and for the first holder to be laid out.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null));
        assertNotNull(request(backend, "GET /get_statistic_test_url/g1/u1"));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("李强", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // u2 with mark 90 is listed first even though u3 comes first in the answer. The mark is
        // shown with a leading space and a percent sign.
        assertEquals(" 90%", ((TextView) first.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(members.getString(R.string.main_page_manage_member_no_active),
                ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_progress)).getText().toString());
        first.performClick();
        com.ixletia.ui.view.menu.MemberMissionDetailActivity detail = next(members, com.ixletia.ui.view.menu.MemberMissionDetailActivity.class);
        assertEquals("李强", text(detail, R.id.tv_user_name));
        // The detail screen lists the paper titles from the answer's papers array.
        assertNotNull(shownText(detail, "党章测试"));

        serve("get_statistic_prectise_url", "{\"code\":0,\"data\":[{\"paperTitle\":\"党史练习\",\"participateRate\":75,"
                + "\"usersStatisticsArrayList\":[{\"userName\":\"王芳\",\"score\":80,\"submitCount\":2}]}]}");
        menu.findViewById(R.id.rl_contest_test).performClick();
        // The practice entry reuses the same list screen with its own title.
        com.ixletia.ui.view.menu.MemberManageActivity practice = next(menu, com.ixletia.ui.view.menu.MemberManageActivity.class);
        assertEquals("练习统计", text(practice, R.id.tv_title));
        // participateRate 75 is shown as 75%.
        assertNotNull(shownText(practice, "75%"));
        rowOf(shownText(practice, "党史练习")).performClick();
        com.ixletia.ui.view.menu.MemberMissionDetailActivity papers = next(practice, com.ixletia.ui.view.menu.MemberMissionDetailActivity.class);
        // Practice statistics are requested per branch only, with no user id in the path.
        assertNotNull(request(backend, "GET /get_statistic_prectise_url/g1"));
        assertNotNull(shownText(papers, "王芳"));
    }

    @Test
    public void aMemberTitlePickerOpensTheMeetingForTheChosenGroup() throws Exception {
        java.util.ArrayList<com.ixletia.bean.PartyGroup> two = new java.util.ArrayList<>(java.util.Arrays.asList(new com.google.gson.Gson().fromJson(
                "[{\"id\":\"p1\",\"name\":\"第一小组\"},{\"id\":\"p2\",\"name\":\"第二小组\"}]", com.ixletia.bean.PartyGroup[].class)));
        // Nothing in the app starts this screen; it gets the extras it reads.
        PartyMemberTitleChoiceActivity choice = start(PartyMemberTitleChoiceActivity.class, new Intent().putExtra("tag_choice_party_group_member", two)
                .putExtra("tag_group_detail_meeting_type", 4).putExtra("tag_extra_meeting_tag", "党小组会"));
        choice.findViewById(R.id.tv_right).performClick();
        // Confirming before any group is chosen shows a toast and starts nothing.
        assertEquals(choice.getString(R.string.main_dlg_party_group_null), toastText());
        click(choice, 1, R.id.iv_choice);
        // Choosing row 1 picks p2 and appends its name to the prompt text.
        assertEquals(choice.getString(R.string.main_choice_party_member_tip) + "第二小组", text(choice, R.id.tv_choice_member));
        choice.findViewById(R.id.tv_right).performClick();
        Intent meeting = shadowOf(choice).getNextStartedActivity();
        assertEquals(GroupMeetingDetailActivity.class.getName(), meeting.getComponent().getClassName());
        // The meeting screen receives the chosen group object and the meeting type passed in, here
        // 4.
        assertEquals("p2", ((com.ixletia.bean.PartyGroup) meeting.getSerializableExtra("tag_party_group_member_have_choice")).getId());
        assertEquals(4, meeting.getIntExtra("tag_group_detail_meeting_type", 0));

        PartyMemberTitleChoiceActivity none = start(PartyMemberTitleChoiceActivity.class, new Intent());
        // With no groups in the extras, the tip shows and the confirm button is hidden.
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_tip).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void aPowerRowOnceTheMeetingsEntryShowsTheChoiceBoxAgain() throws Exception {
        PersonPower meetings = new PersonPower();
        // An entry whose object is a list is the meetings entry. The PT entry holds plain text.
        meetings.setObject(new ArrayList<PersonPower>());
        PersonPower party = new PersonPower();
        party.setTagID("PT");
        party.setObject("党员管理");
        party.setAvailable(true);
        PowerPersonActivity rights = start(PowerPersonActivity.class, new Intent().putExtra("tag_from_type", 2)
                .putExtra("tag_power_person", new ArrayList<>(Arrays.asList(meetings, party))));
        RecyclerView list = rights.findViewById(R.id.rv_list);
        // One holder is bound to position 0 and then to position 1, as the list does when it
        // recycles a view.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        // After rebinding to a plain row, the choice box shows its normal drawable again.
        assertEquals(R.drawable.ic_member_choice, shadowOf(((ImageView) holder.itemView.findViewById(R.id.iv_choice)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void membersAnsweredAfterTheChiefLeftAGroupOpenNoChooser() throws Exception {
        // The member list the editor's add button needs.
        serve("get_all_group_users_url", ALL);
        // PartyGroupActivity: a tap on the group
        org.robolectric.android.controller.ActivityController<EditPartyGroupActivity> edit = Robolectric.buildActivity(EditPartyGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditPartyGroupActivity.class).putExtra("tag_edit_party_group",
                        com.ixletia.base.network.VolleyManager.sGson.fromJson(GROUP1, com.ixletia.bean.PartyGroup.class))).setup();
        // Lets the editor's own loading finish before the add tap.
        assertTrue(idleUntilAnswered());
        edit.get().findViewById(R.id.iv_add).performClick();
        // Destroyed right after the tap, so the member answer arrives with the screen gone.
        edit.pause().stop().destroy();
        assertTrue(idleUntilAnswered());
        // The late answer must not start the member chooser from the destroyed editor.
        assertNull(shadowOf(edit.get()).getNextStartedActivity());
    }
}
