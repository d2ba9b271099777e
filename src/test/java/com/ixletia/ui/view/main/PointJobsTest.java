package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static com.ixletia.ui.view.main.ExamJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.ui.view.tipsBox.TipsContestActivity;
import com.ixletia.ui.view.tipsBox.TipsExamActivity;
import com.ixletia.ui.view.tipsBox.TipsLimitedPointActivity;
import com.ixletia.ui.view.tipsBox.TipsPointExchangeActivity;
import com.ixletia.ui.view.tipsBox.TipsQuestionnaireActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Questionnaires, limited-time points and point exchange from the study tab; their notices from a push link. */
@RunWith(RobolectricTestRunner.class)
public class PointJobsTest {
    /**
     * One exchange activity with one award of price 200, 5 left and exchange permitted. Both
     * exchange tests start from this, so the award row shows 5 and an enabled exchange button.
     */
    static final String EXCHANGE = "{\"code\":0,\"data\":[{\"id\":\"pe1\",\"name\":\"七一积分兑换\",\"awards\":[{\"id\":\"aw1\",\"name\":\"党章读本\",\"price\":\"200\",\"remainQuantity\":5,\"isPermit\":true}]}]}";
    /**
     * The folder's root is handed to the backend and to every serve call, so each test gets its
     * own answers.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        studySources(data.getRoot());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void questionnaireOpensItsPageAndReloadsTheListAfter() throws Exception {
        // Served before the tab opens, so the tab's first list load already gets this
        // questionnaire.
        serve(data.getRoot(), "get_exam_mix_url", "{\"code\":0,\"data\":{\"questionnaires\":[{\"id\":\"qn1\",\"title\":\"学习情况调查\"}]}}");
        MainFrameActivity main = studyTab(2);
        assertEquals("学习情况调查", ((TextView) row(main, 0).findViewById(R.id.tv_name)).getText().toString());
        click(row(main, 0).findViewById(R.id.tv_start));
        Intent page = started(main, WebActivity.class);
        // The questionnaire page is started with action type 4; the limited-point page below uses
        // 6.
        assertEquals(4, page.getIntExtra("action_type", 0));
        String url = page.getStringExtra("action_url");
        // The URL is built from the signed-in company c1, user u1 and the row's id qn1.
        assertTrue(url, url.endsWith("/get_questionnaire_page_url/c1/u1/qn1"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // Building the WebActivity from the same intent checks that its web view loads exactly the
        // URL the intent carried.
        assertEquals(url, shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());

        // Only requests recorded after this count are searched, so the tab's first load of the
        // list cannot satisfy the check.
        int loads = backend.requests().size();
        // Result code 0 with no data still has to trigger a reload of the list.
        shadowOf(main).receiveResult(page, 0, null);
        assertTrue(idleUntil(() -> backend.requests().stream().skip(loads).anyMatch(line -> line.startsWith("GET /get_exam_mix_url"))));
    }

    @Test
    public void aQuestionnaireWithOnlyAnEndTimeShowsItsOwnDateAfterARefresh() throws Exception {
        // With only an end time the date reads " - 2026.07.31": the start side is empty and the
        // dashes become dots.
        serve(data.getRoot(), "get_exam_mix_url", "{\"code\":0,\"data\":{\"questionnaires\":[{\"id\":\"qn1\",\"title\":\"学习情况调查\",\"endTime\":\"2026-07-31\"}]}}");
        MainFrameActivity main = studyTab(2);
        assertEquals(" - 2026.07.31", text(row(main, 0), R.id.tv_date));
        // A different item with a different end date is served, so a stale date from qn1 would
        // fail the last assertion.
        serve(data.getRoot(), "get_exam_mix_url", "{\"code\":0,\"data\":{\"questionnaires\":[{\"id\":\"qn2\",\"title\":\"党课反馈\",\"endTime\":\"2026-08-31\"}]}}");
        main.studyEventFragment.onRefresh();
        RecyclerView list = main.studyEventFragment.recyclerView;
        // The refresh completes later, so the loop waits until row 0 exists and shows the new
        // title before its date is read.
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null && "党课反馈".equals(text(row(main, 0), R.id.tv_name))));
        assertEquals(" - 2026.08.31", text(row(main, 0), R.id.tv_date));
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void limitedPointOpensItsPage() throws Exception {
        serve(data.getRoot(), "get_limited_point_url", "{\"code\":0,\"data\":[{\"id\":\"lp1\",\"name\":\"阅读得双倍积分\",\"typeInfo\":\"阅读文章\",\"url\":\"http://127.0.0.1:18080/limited/lp1\"}]}");
        MainFrameActivity main = studyTab(2);
        // The list request carries the signed-in company and user as query parameters.
        assertTrue(request(backend, "GET /get_limited_point_url").contains("company=c1&user=u1"));
        assertEquals("阅读文章", ((TextView) row(main, 0).findViewById(R.id.tv_content)).getText().toString());
        click(row(main, 0).findViewById(R.id.tv_look_point));
        Intent page = started(main, WebActivity.class);
        assertEquals(6, page.getIntExtra("action_type", 0));
        assertEquals("阅读得双倍积分", page.getStringExtra("action_title"));
        // The item's own url is passed to the page unchanged.
        assertEquals("http://127.0.0.1:18080/limited/lp1", page.getStringExtra("action_url"));
    }

    /**
     * The awards sit in a list nested inside the activity row, and that list binds after the row
     * does. The helper therefore waits for its first holder and returns that view.
     */
    private static View award(MainFrameActivity main) throws Exception {
        RecyclerView awards = row(main, 0).findViewById(R.id.rv_list);
        assertTrue(idleUntil(() -> awards.findViewHolderForAdapterPosition(0) != null));
        return awards.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void pointAwardIsExchanged() throws Exception {
        serve(data.getRoot(), "get_point_exchange_activities_url", EXCHANGE);
        // The exchange answer leaves 4 in stock and no longer permits exchange. The award row
        // should reflect both after the click.
        serve(data.getRoot(), "get_point_award_exchange_url", "{\"code\":0,\"data\":{\"remainQuantity\":4,\"isPermit\":false}}");
        MainFrameActivity main = studyTab(2);
        assertEquals("党章读本", ((TextView) award(main).findViewById(R.id.tv_award_name)).getText().toString());
        assertTrue(((TextView) award(main).findViewById(R.id.tv_award_count)).getText().toString().contains("5"));
        // Toasts shown before the click are skipped, so only the exchange's own toast counts.
        int shown = ShadowToast.shownToastCount();
        click(award(main).findViewById(R.id.tv_point_exchange));
        assertTrue(toastShownSince(shown, main.getString(R.string.main_net_award_exchange_success)));
        // The POST body names the user, company and award id aw1.
        assertTrue(request(backend, "POST /get_point_award_exchange_url").endsWith("{\"user\":\"u1\",\"company\":\"c1\",\"award\":\"aw1\"}"));
        idleUntil(() -> true);
        // The count now comes from the answer's remainQuantity, which is 4. The exchange button is
        // disabled because isPermit came back false.
        assertTrue(((TextView) award(main).findViewById(R.id.tv_award_count)).getText().toString().contains("4"));
        assertFalse(award(main).findViewById(R.id.tv_point_exchange).isEnabled());
    }

    @Test
    public void refusedExchangeShowsTheServersMessage() throws Exception {
        serve(data.getRoot(), "get_point_exchange_activities_url", EXCHANGE);
        // A nonzero code with a message: the message text is what the user should see.
        serve(data.getRoot(), "get_point_award_exchange_url", "{\"code\":3,\"message\":\"积分不足\"}");
        MainFrameActivity main = studyTab(2);
        // the main frame's other tabs may still be loading, and their toasts may come after this one
        int shown = ShadowToast.shownToastCount();
        click(award(main).findViewById(R.id.tv_point_exchange));
        assertTrue(toastShownSince(shown, "积分不足"));
        // A refused exchange leaves the button enabled, so the user can try again.
        assertTrue(award(main).findViewById(R.id.tv_point_exchange).isEnabled());
    }

    @Test
    public void noticesFromAPushLinkShowTheirItem() throws Exception {
        // Title and name hold the same text, so the check on tv_name holds whichever field a tips
        // screen reads.
        String item = "{\"id\":\"n1\",\"title\":\"七月学习\",\"name\":\"七月学习\",\"startTime\":\"2026-07-01\",\"endTime\":\"2026-07-31\"}";
        // Link kinds are paired with the tips screen each one opens. The kinds are spelled as the
        // links carry them, and exams and prectices both lead to TipsExamActivity.
        Object[][] targets = {{"exams", TipsExamActivity.class}, {"prectices", TipsExamActivity.class}, {"contest", TipsContestActivity.class},
                {"questionaire", TipsQuestionnaireActivity.class}, {"limit_point", TipsLimitedPointActivity.class}, {"exchange", TipsPointExchangeActivity.class}};
        for (Object[] target : targets) {
            Intent link = link((String) target[0], item);
            // A new main frame is built for each kind from its link, so no state carries over from
            // the previous kind.
            MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, link).setup().get();
            android.app.Activity tips = Robolectric.buildActivity((Class<? extends android.app.Activity>) target[1], started(main, (Class<?>) target[1])).setup().get();
            // The kind is used as the assertion message, so a failure names the kind that broke.
            assertEquals(target[0] + "", "七月学习", text(tips, R.id.tv_name));
            // The tips date joins start and end with 至 and keeps the dashes as served.
            assertEquals("2026-07-01 至 2026-07-31", text(tips, R.id.tv_date));
        }
    }
}
