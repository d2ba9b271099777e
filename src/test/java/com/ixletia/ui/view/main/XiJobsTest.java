/*
 * Exercises the study tab of the main screen against a local backend. The month's article list is
 * requested for the current month, and its rows open the article screen. A retry signs in again
 * and rebuilds the two tabs. A focus label opens a list screen whose rows also open articles. Both
 * tests share one reply template and change only the article name, so the URL that is opened is
 * x1.html in both.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import backend.BackendStandIn;

import com.ixletia.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "学习园地" tab: articles of a month ("学习进行时") and the focus labels with their articles ("学习聚焦"). */
@RunWith(RobolectricTestRunner.class)
public class XiJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;
    /**
     * The %s is filled with the article name that each test then looks for on screen.
     */
    private static final String ARTICLES = "{\"code\":0,\"data\":[{\"article\":{\"id\":\"x1\",\"name\":\"%s\",\"staticUrl\":\"http://127.0.0.1:18080/x1.html\"}}]}";

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void monthsArticlesShowAndOpen() throws Exception {
        serve(data.getRoot(), "get_topic_article_list", String.format(ARTICLES, "在学习中奋进"));
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // Switches to the study tab, whose first page lists the month's articles.
        main.findViewById(R.id.ll_xi).performClick();
        HomeJobsTest.row(shownText(main, "在学习中奋进")).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PushNewsWebActivity.class.getName(), opened.getComponent().getClassName());
        // The article's staticUrl is passed on unchanged as the page URL.
        assertEquals("http://127.0.0.1:18080/x1.html", opened.getStringExtra("action_url"));
        Calendar now = Calendar.getInstance();
        // Calendar months count from zero, so the +1 and %02d turn month index 2 into "03", giving
        // a date query of the form year-03.
        String month = String.format("%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        assertNotNull(request(backend, "GET /get_topic_article_list/rmcbs/1?date=" + month + "&hasContent=true"));

        // login_url needs a reply here because the retry below signs in again.
        serve(data.getRoot(), "login_url", "{\"code\":0,\"data\":{\"uid\":\"u1\",\"company\":\"c1\",\"group\":\"g1\"}}");
        main.xiFragment.getView().findViewById(R.id.iv_refresh_try).performClick(); // signs in again and builds the tabs again from the kept pages
        // Both pages, the month list and the focus labels, must exist after the rebuild, and the
        // month's article must still be shown.
        assertEquals(2, ((android.support.v4.view.ViewPager) main.xiFragment.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
        assertNotNull(shownText(main, "在学习中奋进"));
    }

    @Test
    public void focusLabelOpensItsArticles() throws Exception {
        // One label comes in the limit list and one in the nolimit list; the test opens L2 from
        // nolimit.
        serve(data.getRoot(), "get_label_list_url", "{\"code\":0,\"data\":{\"limit\":[{\"id\":\"L1\",\"name\":\"治国理政\"}],\"nolimit\":[{\"id\":\"L2\",\"name\":\"乡村振兴\"}]}}");
        serve(data.getRoot(), "get_label_article_list_url", String.format(ARTICLES, "振兴之路"));
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_xi).performClick();
        // Opens the focus page so that its labels are shown.
        HomeJobsTest.row(shownText(main, "学习聚焦")).performClick();
        HomeJobsTest.row(shownText(main, "乡村振兴")).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The label id travels to the list screen as columnId, and the request checked at the end
        // must carry it.
        assertEquals("L2", opened.getStringExtra("columnId"));

        XiArticleListAct list = Robolectric.buildActivity(XiArticleListAct.class, opened).setup().get();
        assertNotNull(shownText(list, "乡村振兴"));
        HomeJobsTest.row(shownText(list, "振兴之路")).performClick();
        assertEquals("http://127.0.0.1:18080/x1.html", shadowOf(list).getNextStartedActivity().getStringExtra("action_url"));
        // The label id appears in the request path after rmcbs.
        assertNotNull(request(backend, "GET /get_label_article_list_url/rmcbs/L2"));
    }
}
