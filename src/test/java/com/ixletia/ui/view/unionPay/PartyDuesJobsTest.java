package com.ixletia.ui.view.unionPay;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.ui.view.main.GroupEventListFragment;
import com.ixletia.ui.view.main.MainFrameActivity;
import com.ixletia.ui.view.main.PartyDuesTipActivity;
import com.ixletia.ui.view.unionPay.bean.PartyPay;
import com.unionpay.UPPayAssistEx;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/** Party dues: a member's bills and payment through UnionPay, the manager's totals and lists, the dues notices. */
@RunWith(RobolectricTestRunner.class)
public class PartyDuesJobsTest {
    /**
     * An unpaid bill: it has a due amount but no paid amount, pay mode or pay time, and payType 1
     * shows as its cycle followed by 党费 on the row and on the detail screen.
     */
    static final String BILL = "{\"id\":\"p1\",\"userName\":\"张伟\",\"payType\":1,\"payCycle\":\"2020-09\",\"arAmount\":50.0}";
    /**
     * The paid counterpart for an earlier cycle, with pay mode 1, which the paid rows show as
     * 银联支付.
     */
    static final String PAID = "{\"id\":\"p0\",\"userName\":\"张伟\",\"payType\":1,\"payCycle\":\"2020-08\",\"arAmount\":50.0,\"apAmount\":50.0,\"payMode\":1,\"payTime\":1598918400000}";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(folder.getRoot());
        signIn("u1", "c1", "g1", false);
        // These statics outlive a test in the same JVM, so they are reset here. No group powers
        // gives the member view without the 党费管理 button, and a null UnionPay result ends a payment
        // as cancelled, as the first payment test shows.
        GroupPowerModel.getInstance().setMap(null);
        GroupEventListFragment.needRefresh = false;
        UPPayAssistEx.setResultForTest(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void records(String... pays) throws Exception {
        // Serves page 1 of the records answer with the given records. A later call changes what
        // the next request gets, which the tests use to switch one screen between the unpaid and
        // paid answers.
        serve("get_pay_records_for_app_url", "{\"code\":0,\"result\":{\"pageNum\":1,\"list\":[" + String.join(",", pays) + "]}}");
    }

    /** The list of the fragment under the tag, once it has the given number of rows, all laid out on screen. */
    static RecyclerView list(FragmentActivity screen, String tag, int rows) throws Exception {
        // A one-slot array lets the polling lambda hand the found list out.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(idleUntil(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
            list[0] = f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.swipe_target);
            // The adapter count alone is not enough: the rows must also be laid out as children,
            // so that getChildAt works. With rows 0 only the adapter count is checked, since an
            // empty list has no child to wait for.
            return list[0] != null && list[0].getAdapter().getItemCount() == rows && (rows == 0 || list[0].getChildCount() == rows);
        }));
        assertTrue(rows == 0 || seen(list[0].getChildAt(0)));
        return list[0];
    }

    /** Whether a request to the path went out with all the given query parameters. */
    private boolean asked(String path, String... params) {
        // Each logged line is method, path?query, body, so splitting on ? and space puts the query
        // at index 2: "GET /x?page=1&limit=10 " gives "page=1&limit=10". Wrapping it in & keeps
        // page=1 from matching page=10. The path argument includes the method, and a request
        // without a query never matches.
        return backend.requests().stream().anyMatch(r -> r.startsWith(path + "?")
                && Arrays.stream(params).allMatch(p -> ("&" + r.split("[? ]")[2] + "&").contains("&" + p + "&")));
    }

    /** The member's dues screen, opened from the branch tab's 党费缴纳 button. */
    private PartyMemberPayActivity duesFromBranchTab() throws Exception {
        serve("party_voted_get", "{\"code\":0}");
        serve("get_user_privilege_ingroup_url", "{\"code\":0,\"data\":{\"editable\":true,\"modules\":[]}}");
        serve("load_all_activities_url", "{\"code\":0,\"data\":[]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_chat).performClick();
        // The fifth cell of rv_group (index 4) is the dues button, so the grid must have more than
        // four children before the click.
        assertTrue(idleUntil(() -> main.findViewById(R.id.rv_group) != null && ((ViewGroup) main.findViewById(R.id.rv_group)).getChildCount() > 4));
        ((ViewGroup) main.findViewById(R.id.rv_group)).getChildAt(4).findViewById(R.id.iv_group).performClick();
        return next(main, PartyMemberPayActivity.class);
    }

    @Test
    public void aMemberSeesTheUnpaidBillsAndThePaidRecords() throws Exception {
        records(BILL);
        PartyMemberPayActivity dues = duesFromBranchTab();
        assertEquals("党费缴纳", text(dues.getWindow().getDecorView(), R.id.tv_title));
        // With no group powers the 党费管理 button stays hidden; the manager test shows it once the PP
        // power is set.
        assertEquals(View.GONE, dues.findViewById(R.id.tv_right).getVisibility());
        View bill = list(dues, "tag_party_member_no_pay", 1).getChildAt(0);
        assertEquals("2020-09党费", text(bill, R.id.tv_month));
        assertEquals("应缴：¥50.0", text(bill, R.id.tv_cost));
        // The unpaid tab asks with payStatus=0 and the signed-in user's id; the paid tab below
        // asks the same way with payStatus=1.
        assertTrue(asked("GET /get_pay_records_for_app_url", "page=1", "limit=10", "companyId=c1", "groupId=g1", "payStatus=0", "userId=u1"));

        records(PAID);
        dues.findViewById(R.id.rl_pay_yes).performClick();
        View paid = list(dues, "tag_party_member_yes_pay", 1).getChildAt(0);
        assertEquals("实缴：¥50.0", text(paid, R.id.tv_cost));
        assertEquals("银联支付", text(paid, R.id.tv_method));
        assertTrue(asked("GET /get_pay_records_for_app_url", "page=1", "limit=10", "companyId=c1", "groupId=g1", "payStatus=1", "userId=u1"));

        // A second page with one extra-dues record. setLoadingMore starts the paid fragment's
        // load-more, which must append the record as row index 1 and ask with page=2.
        serve("get_pay_records_for_app_url", "{\"code\":0,\"result\":{\"pageNum\":2,\"list\":[{\"id\":\"p3\",\"payType\":2,\"additionalDesc\":\"自愿多缴\",\"apAmount\":100.0,\"payMode\":2}]}}");
        ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) dues.getSupportFragmentManager().findFragmentByTag("tag_party_member_yes_pay")
                .getView().findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        View more = list(dues, "tag_party_member_yes_pay", 2).getChildAt(1);
        assertEquals("多缴党费", text(more, R.id.tv_month));
        assertEquals("说明：自愿多缴", text(more, R.id.tv_instruction));
        assertEquals("现金缴纳", text(more, R.id.tv_method));
        assertTrue(asked("GET /get_pay_records_for_app_url", "page=2", "payStatus=1", "userId=u1"));
    }

    /** The bill's detail screen, opened with the bill's pay button on the member's dues screen. */
    private PartyMemberPayDetailActivity billDetail(PartyMemberPayActivity dues) throws Exception {
        list(dues, "tag_party_member_no_pay", 1).getChildAt(0).findViewById(R.id.tv_pay).performClick();
        return next(dues, PartyMemberPayDetailActivity.class);
    }

    /** The message of the latest alert dialog, once one shows. */
    static String dialogMessage() throws Exception {
        String[] message = new String[1];
        // The message is captured inside the condition. idleUntil's result is not checked, so when
        // no dialog with text shows, null comes back and the caller's assertEquals fails.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && (message[0] = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()).length() > 0);
        return message[0];
    }

    @Test
    public void aPaymentThatUnionPayDoesNotCompleteLeavesTheBillUnpaid() throws Exception {
        records(BILL);
        PartyMemberPayActivity dues = duesFromBranchTab();
        PartyMemberPayDetailActivity detail = billDetail(dues);
        assertEquals("¥50.0", text(detail.getWindow().getDecorView(), R.id.tv_cost));
        assertEquals("2020-09党费", text(detail.getWindow().getDecorView(), R.id.tv_instruction));
        // An order with txnStatus 0 and a tn leads on to UnionPay, whose result is still null from
        // setUp, so the flow ends in the cancel dialog.
        serve("create_order_url", "{\"code\":0,\"result\":{\"orderId\":\"o1\",\"tn\":\"201912041514123456789\",\"txnStatus\":0}}");
        detail.findViewById(R.id.tv_pay).performClick();
        assertEquals("用户取消了支付", dialogMessage());
        // The order is created by POST with the bill's id appended to the path.
        assertNotNull(request(backend, "POST /create_order_url/p1"));

        // A fail result opens the result screen without any status query, and the bill stays the
        // only unpaid row.
        UPPayAssistEx.setResultForTest("fail");
        detail.findViewById(R.id.tv_pay).performClick();
        PartyPayResultActivity result = next(detail, PartyPayResultActivity.class);
        assertEquals("支付失败", text(result.getWindow().getDecorView(), R.id.tv_pay_result));
        assertNull(request(backend, "POST /query_order_status_url"));
        assertEquals(1, list(dues, "tag_party_member_no_pay", 1).getAdapter().getItemCount());
    }

    @Test
    public void aPaymentTheServerConfirmsShowsSuccessAndMovesTheBillToThePaidRecords() throws Exception {
        records(BILL);
        PartyMemberPayActivity dues = duesFromBranchTab();
        PartyMemberPayDetailActivity detail = billDetail(dues);
        serve("create_order_url", "{\"code\":0,\"result\":{\"orderId\":\"o1\",\"tn\":\"201912041514123456789\",\"txnStatus\":0}}");
        // A status result of 1 confirms the payment; the next test shows the same UnionPay success
        // with result 0 ending as a failure.
        serve("query_order_status_url", "{\"code\":0,\"result\":1}");
        records(PAID);
        UPPayAssistEx.setResultForTest("success");
        detail.findViewById(R.id.tv_pay).performClick();
        PartyPayResultActivity result = next(detail, PartyPayResultActivity.class);
        assertNotNull(request(backend, "POST /query_order_status_url/o1"));
        assertEquals("支付成功", text(result.getWindow().getDecorView(), R.id.tv_pay_result));
        // After success the unpaid list drops to zero rows and the dues screen switches to the
        // paid tab, which reloads with the PAID record.
        assertEquals(0, list(dues, "tag_party_member_no_pay", 0).getAdapter().getItemCount());
        View paid = list(dues, "tag_party_member_yes_pay", 1).getChildAt(0);
        assertEquals("实缴：¥50.0", text(paid, R.id.tv_cost));
        assertTrue(dues.findViewById(R.id.rl_pay_yes).isSelected());
    }

    /** The detail screen as the unpaid list starts it for the bill. */
    private PartyMemberPayDetailActivity detail(String bill) {
        // Builds the intent as the unpaid list does, parsing the bill JSON with the app's own Gson
        // into a PartyPay, so tests can try bills the list would not offer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartyMemberPayDetailActivity.class)
                .putExtra("intent_string_to_pay", VolleyManager.sGson.fromJson(bill, PartyPay.class));
        return Robolectric.buildActivity(PartyMemberPayDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theDetailScreenRefusesANothingDueBillAndAPaidOrderAndReportsFailures() throws Exception {
        // A due amount of 0 is refused before any request: a toast, and no create_order call.
        PartyMemberPayDetailActivity nothingDue = detail("{\"id\":\"p2\",\"payType\":2,\"additionalDesc\":\"补交\",\"arAmount\":0}");
        assertEquals("补交", text(nothingDue.getWindow().getDecorView(), R.id.tv_instruction));
        nothingDue.findViewById(R.id.tv_pay).performClick();
        assertEquals("缴费金额有误", toastText());
        assertNull(request(backend, "POST /create_order_url"));

        PartyMemberPayDetailActivity detail = detail(BILL);
        detail.findViewById(R.id.tv_pay).performClick();
        assertTrue(idleUntil(() -> "服务器异常，请稍后重试".equals(toastText())));
        // txnStatus 1 marks the order as already paid: a toast, and no result screen is started.
        serve("create_order_url", "{\"code\":0,\"result\":{\"orderId\":\"o1\",\"txnStatus\":1}}");
        detail.findViewById(R.id.tv_pay).performClick();
        assertTrue(idleUntil(() -> "已缴费，无需重复缴纳".equals(toastText())));
        assertNull(shadowOf(detail).getNextStartedActivity());

        serve("create_order_url", "{\"code\":0,\"result\":{\"orderId\":\"o1\",\"tn\":\"201912041514123456789\",\"txnStatus\":0}}");
        // UnionPay reports success, but the server's status result of 0 decides, and the result
        // screen says 支付失败.
        serve("query_order_status_url", "{\"code\":0,\"result\":0}");
        UPPayAssistEx.setResultForTest("success");
        detail.findViewById(R.id.tv_pay).performClick();
        assertEquals("支付失败", text(next(detail, PartyPayResultActivity.class).getWindow().getDecorView(), R.id.tv_pay_result));
    }

    /**
     * Calendar.add rolls the year over, so in January month(1) gives December of the year before.
     * The yyyy-MM text is the form the screens send as startTime and endTime.
     */
    static String month(int monthsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void aDuesManagerSeesTheMonthsTotalsAndListsAndDeletesAPaidRecord() throws Exception {
        HashMap<String, Boolean> powers = new HashMap<>();
        // The PP power in GroupPowerModel makes the dues screen show 党费管理, which opens the manager
        // screen.
        powers.put("PP", true);
        GroupPowerModel.getInstance().setMap(powers);
        records(BILL);
        // GroupEventListFragment's 党费缴纳 button starts the member's dues screen with no extras
        PartyMemberPayActivity dues = Robolectric.buildActivity(PartyMemberPayActivity.class).setup().get();
        assertEquals("党费管理", text(dues.getWindow().getDecorView(), R.id.tv_right));
        serve("get_total_pay_amount_url", "{\"code\":0,\"result\":{\"sumTotalPayAmount\":120,\"sumOnlinePayAmount\":100,\"sumOfflinePayAmount\":20}}");
        dues.findViewById(R.id.tv_right).performClick();
        PartyPayManagerActivity manager = next(dues, PartyPayManagerActivity.class);
        View screen = manager.getWindow().getDecorView();
        // Totals load asynchronously and are shown with two decimals, so 120 becomes ¥120.00 and
        // 100 becomes 100.00.
        assertTrue(idleUntil(() -> "¥120.00".equals(text(screen, R.id.tv_all))));
        assertEquals("线上缴纳：100.00", text(screen, R.id.tv_internet));
        assertEquals("线下缴纳：20.00", text(screen, R.id.tv_not_internet));
        String now = month(0);
        // The manager screen asks for the current month only, sending the same month as both start
        // and end.
        assertTrue(asked("GET /get_total_pay_amount_url", "groupId=g1", "companyId=c1", "startTime=" + now, "endTime=" + now));
        // Manager rows show the member's user name in tv_month, where the member's own rows show
        // the cycle.
        assertEquals("张伟", text(list(manager, "tag_party_chief_no_pay", 1).getChildAt(0), R.id.tv_month));
        assertTrue(asked("GET /get_pay_records_for_app_url", "page=1", "limit=10", "startTime=" + now, "endTime=" + now, "companyId=c1", "groupId=g1", "payStatus=0"));

        records(PAID);
        manager.findViewById(R.id.rl_pay_yes).performClick();
        View paid = list(manager, "tag_party_chief_yes_pay", 1).getChildAt(0);
        assertTrue(asked("GET /get_pay_records_for_app_url", "page=1", "limit=10", "startTime=" + now, "endTime=" + now, "companyId=c1", "groupId=g1", "payStatus=1"));
        assertEquals("2020-08党费", text(paid, R.id.tv_month_two));
        serve("delete_pay_record_url", "{\"code\":0,\"message\":\"删除成功\"}");
        paid.findViewById(R.id.tv_del).performClick();
        confirmDialog(manager, "TipsDialogFragment");
        assertTrue(idleUntil(() -> "删除成功".equals(toastText())));
        assertTrue(asked("DELETE /delete_pay_record_url/p0", "auditUserName=" + Uri.encode("张伟")));
        // The row is gone although the served records still hold it.
        assertEquals(0, list(manager, "tag_party_chief_yes_pay", 0).getAdapter().getItemCount());
    }

    @Test
    public void theHistoryQueryShowsLastMonthAndAnotherMonthPicked() throws Exception {
        signIn("u1", "c1", "g1", true);
        serve("get_total_pay_amount_url", "{\"code\":0,\"result\":{\"sumTotalPayAmount\":80,\"sumOnlinePayAmount\":80,\"sumOfflinePayAmount\":0}}");
        records(PAID);
        // PartyPayManagerActivity's 历史查询 button starts it with no extras
        PartyHistoryQueryActivity history = Robolectric.buildActivity(PartyHistoryQueryActivity.class).setup().get();
        View screen = history.getWindow().getDecorView();
        // The history screen starts on last month, not the current one, and lists the paid records
        // with their delete button shown.
        String last = month(1);
        assertEquals(last, text(screen, R.id.tv_time));
        assertTrue(idleUntil(() -> "¥80.00".equals(text(screen, R.id.tv_all))));
        assertTrue(asked("GET /get_total_pay_amount_url", "groupId=g1", "companyId=c1", "startTime=" + last, "endTime=" + last));
        assertEquals("已缴人数", text(screen, R.id.tv_pay_no));
        assertEquals(View.VISIBLE, list(history, "tag_party_chief_yes_pay", 1).getChildAt(0).findViewById(R.id.tv_del).getVisibility());
        assertTrue(asked("GET /get_pay_records_for_app_url", "page=1", "limit=10", "startTime=" + last, "endTime=" + last, "companyId=c1", "groupId=g1", "payStatus=1"));

        history.findViewById(R.id.tv_time).performClick();
        ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first wheel found is taken as the year; the check below that the year dropped by one
        // relies on that.
        NumberPicker year = firstWheel(picker);
        year.setValue(year.getValue() - 1);
        // NumberPicker.setValue does not notify the listener, so the change from the old year
        // (value + 1) to the new one is passed to it by hand before 确定 is clicked.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getValue() + 1, year.getValue());
        ArrayList<View> ok = new ArrayList<>();
        picker.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        String earlier = text(screen, R.id.tv_time);
        // If last month is in year Y, the picked month must be in Y - 1.
        assertEquals(Integer.parseInt(last.substring(0, 4)) - 1, Integer.parseInt(earlier.substring(0, 4)));
        // The records request can come after the click returns, so it is polled for; the totals
        // request is then checked directly.
        assertTrue(idleUntil(() -> asked("GET /get_pay_records_for_app_url", "startTime=" + earlier, "endTime=" + earlier, "payStatus=1")));
        assertTrue(asked("GET /get_total_pay_amount_url", "groupId=g1", "companyId=c1", "startTime=" + earlier, "endTime=" + earlier));
    }

    static NumberPicker firstWheel(View view) {
        // Depth-first search in child order. A NumberPicker is itself a ViewGroup, so the loop
        // condition stops before looking inside it and the picker is returned whole; null comes
        // back when the tree has none.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof NumberPicker) && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = firstWheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof NumberPicker ? (NumberPicker) view : null;
    }

    /** The screen that a dues link (push or scheme) opens through the main frame. */
    private static <T extends Activity> T fromLink(Class<T> type, String target, String data) throws Exception {
        return next(Robolectric.buildActivity(MainFrameActivity.class, link(target, data)).setup().get(), type);
    }

    @Test
    public void aDuesNoticeOpensTheMembersDues() throws Exception {
        // Target partyMoney opens the dues notice, whose 查看 button starts the member's dues screen
        // and finishes the notice.
        Activity tip = fromLink(PartyMoneyTipActivity.class, "partyMoney", "{\"title\":\"九月党费\",\"note\":\"请于月底前缴纳九月党费\"}");
        assertEquals("九月党费", text(tip.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("请于月底前缴纳九月党费", text(tip.getWindow().getDecorView(), R.id.tv_message));
        tip.findViewById(R.id.tv_look).performClick();
        assertEquals(PartyMemberPayActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tip.isFinishing());
    }

    @Test
    public void aDuesTipShowsItsNoteUntilConfirmed() throws Exception {
        // Target party_fee opens a different tip screen, which shows the note and closes on
        // confirm.
        Activity tip = fromLink(PartyDuesTipActivity.class, "party_fee", "{\"note\":\"党费标准已调整\"}");
        assertEquals("党费标准已调整", text(tip.getWindow().getDecorView(), R.id.tv_message));
        tip.findViewById(R.id.tv_confirm).performClick();
        assertTrue(tip.isFinishing());
    }
}
