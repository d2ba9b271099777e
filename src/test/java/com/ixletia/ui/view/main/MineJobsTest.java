package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.network.UrlConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "mine" tab's pages: points, study statistics, the exchange record and the help questions and answers. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * Gives each test an empty folder that serves as the backend's data root, so served replies do
     * not leak between tests.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        // Broadcasts a connectivity change after signing in; Robolectric delivers it to any
        // receiver registered for that action before the activity is built.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String page(String key) {
        // Fills the templated URL with the same company and user literals passed to signIn, so the
        // expected URL matches what the signed-in app loads.
        return UrlConfiguration.getElementByName(key).replace("{{company}}", "c1").replace("{{uid}}", "u1");
    }

    @Test
    public void mineRowsOpenThePointsStatisticsAndExchangePages() throws Exception {
        // setup() drives create, start and resume, so the views can be clicked at once.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_mine).performClick();

        main.findViewById(R.id.ll_point).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the next row click
        // yields its own intent; building from that intent gives the page the same extras.
        PointWebActivity points = Robolectric.buildActivity(PointWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(page("get_integral_url"), shadowOf((WebView) points.findViewById(R.id.webview)).getLastLoadedUrl());

        main.findViewById(R.id.ll_statistics).performClick();
        StatisticsWebActivity statistics = Robolectric.buildActivity(StatisticsWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(page("get_study_statistics_url"), shadowOf((WebView) statistics.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNotNull(shownText(statistics, "学习统计"));

        main.findViewById(R.id.ll_award).performClick();
        // The exchange record page is not built; the test only checks the target class and the URL
        // passed in the action_url extra.
        Intent exchange = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), exchange.getComponent().getClassName());
        assertEquals(page("get_integral_exchange_record_url"), exchange.getStringExtra("action_url"));
    }

    @Test
    public void helpAnswersAQuestionAndOpensTheAnswer() throws Exception {
        // The help screen fetches the common list on open and the query list on send, so both
        // replies are served before the activity exists.
        serve(data.getRoot(), "online_talk_common_question", "{\"code\":0,\"data\":[{\"name\":\"如何修改密码\",\"url\":\"http://127.0.0.1:18080/q1.html\"}]}");
        serve(data.getRoot(), "online_talk_query_question", "{\"code\":0,\"data\":[{\"name\":\"积分规则说明\",\"url\":\"http://127.0.0.1:18080/q2.html\"}]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_mine).performClick();
        main.findViewById(R.id.ll_about_us).performClick();
        OnLineTalkAct talk = Robolectric.buildActivity(OnLineTalkAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(shownText(talk, "如何修改密码"));

        EditText question = talk.findViewById(R.id.et_bottom);
        question.setText("积分");
        // Sending the editor action submits the typed text as a query; the matching answer must
        // then appear in the list.
        question.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertNotNull(shownText(talk, "积分规则说明"));
        HomeJobsTest.shownViews(talk, R.id.tv_enter).get(0).performClick();
        Intent answer = shadowOf(talk).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/q2.html", answer.getStringExtra("action_url"));
        assertEquals(11, answer.getIntExtra("action_type", 0));
        // The request log must show the query endpoint called with the encoded query string.
        assertNotNull(request(backend, "GET /online_talk_query_question?query=%E7%A7%AF%E5%88%86"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, answer).setup().get();
        web.findViewById(R.id.tv_right).performClick();
        // The tv_right view of the answer page must start AboutUsActivity.
        assertEquals(com.ixletia.ui.view.loginreg.AboutUsActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
