/*
 * Robolectric tests of the home tab of MainFrameActivity, run against a local backend that answers
 * from JSON replies which serve writes into a temporary folder. Each test starts that backend over
 * the folder, signs in user u1 of company c1 and group g1, and announces a connectivity change. It
 * then writes the replies the page needs, builds the activity and taps views it finds by their
 * text. Finally it checks the Intent of the screen that opened next and the requests the backend
 * logged. openPage, row and shownViews are the shared steps the tests build on.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.BackendStandIn;

import java.io.File;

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

/** The home tab: its top navigator pages (recommend feed, party news, study data, the server's page). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * A fresh folder per test, so replies written by one test never answer requests in another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Set in setUp and stopped in tearDown, so each test talks to its own backend.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The backend must exist before anything is signed in or served, because serve writes into
        // the same folder that this backend reads its replies from.
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        // Sends the platform's connectivity-change broadcast to the application, so whatever the
        // app registered for network changes runs before any screen is built.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        // Without this the backend started for this test would keep running into the next one.
        backend.stop();
    }

    /** The view itself or the nearest view above it that a tap reaches (a list row, a tab title). */
    static View row(View view) {
        // The loop stops only at a clickable view, so some ancestor must be clickable; otherwise
        // it climbs past the decor view.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown views under the activity's window with the id, in layout order. */
    static java.util.List<View> shownViews(android.app.Activity activity, int id) {
        java.util.List<View> found = new java.util.ArrayList<>();
        // A queue, so the walk goes level by level from the decor view: each view's children are
        // queued behind every view already waiting.
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(activity.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View view = todo.poll();
            // isShown also requires every ancestor to be visible, so views in a hidden page of the
            // tab are left out even when their ids match.
            if (view.getId() == id && view.isShown()) {
                found.add(view);
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        return found;
    }

    @Test
    public void recommendFeedShowsItemsAndOpensAnArticle() throws Exception {
        // enable false means the server offers no page of its own, so the navigator shows only the
        // app's fixed pages, opening on the recommend feed.
        serve(data.getRoot(), "get_new_recommend_tab", "{\"code\":0,\"data\":{\"enable\":false,\"defaultTap\":\"1\"}}");
        // The top line of type 1 is the headline row; this test only checks that its name is
        // shown.
        serve(data.getRoot(), "get_recommend_top_line", "{\"code\":0,\"data\":{\"name\":\"今日党建头条\",\"path\":\"http://127.0.0.1:18080/top.html\",\"type\":1}}");
        // Two feed entries of different kinds: an article row and a news row, each with its own
        // file address.
        serve(data.getRoot(), "get_recommend_list", "{\"code\":0,\"data\":[{\"type\":\"article\",\"content\":{\"id\":\"a1\",\"type\":\"1\",\"name\":\"学习新思想\","
                + "\"file\":\"http://127.0.0.1:18080/a1.html\"}},{\"type\":\"news\",\"content\":{\"id\":\"n1\",\"name\":\"支部新闻\",\"file\":\"http://127.0.0.1:18080/n1.html\"}}]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        assertNotNull(shownText(main, "学习新思想"));
        assertNotNull(shownText(main, "今日党建头条"));
        ((RecyclerView) main.findViewById(R.id.swipe_target)).scrollToPosition(3);
        // The scroll just above brings the later positions of the feed into the layout, so the
        // news row exists as a view before shownText looks for it.
        View news = shownText(main, "支部新闻");
        // The feed's first request asks for page 1 with a page size of 15, for company c1 and user
        // u1.
        assertNotNull(request(backend, "GET /get_recommend_list/c1/u1?size=15&page=1"));
        // The news text itself is not clickable, so row climbs to its list row before the tap.
        row(news).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The news entry opens as a plain web page whose action_url is the entry's file address.
        assertEquals("http://127.0.0.1:18080/n1.html", opened.getStringExtra("action_url"));
    }

    /** Starts the main frame with the server's tab reply and taps the top navigator's page with the title. */
    private MainFrameActivity openPage(String tabReply, String title) throws Exception {
        // The tab reply must be written before the activity is built, because the navigator's
        // pages are laid out from it during setup.
        serve(data.getRoot(), "get_new_recommend_tab", tabReply);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The tap goes to the clickable tab title above the matched text.
        row(shownText(main, title)).performClick();
        return main;
    }

    @Test
    public void partyNewsPageShowsTheCompanysNewsModules() throws Exception {
        // Style 1 makes the page list the modules from get_new_dynamic_type_list; the second-style
        // test below takes the other path.
        serve(data.getRoot(), "get_new_dynamic_style", "{\"code\":0,\"data\":{\"style\":1}}");
        // The module's source m1 is what the content request carries in its path.
        serve(data.getRoot(), "get_new_dynamic_type_list", "{\"code\":0,\"data\":[{\"name\":\"要闻\",\"source\":\"m1\"}]}");
        serve(data.getRoot(), "get_new_dynamic_content_list", "{\"code\":0,\"data\":{\"characters\":[{\"id\":\"d1\",\"title\":\"支部召开学习会\",\"staticUrl\":\"http://127.0.0.1:18080/d1.html\"}]}}");
        MainFrameActivity main = openPage("{\"code\":0,\"data\":{\"enable\":false,\"defaultTap\":\"1\"}}", "党建资讯");
        assertNotNull(shownText(main, "要闻"));
        row(shownText(main, "支部召开学习会")).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PushNewsWebActivity.class.getName(), opened.getComponent().getClassName());
        // News items of this page open PushNewsWebActivity with action_type 5 rather than the
        // plain WebActivity used by the feed.
        assertEquals(5, opened.getIntExtra("action_type", 0));
        // The content request is built from the company c1, the module source m1, two numbers and
        // the user u1.
        assertNotNull(request(backend, "GET /get_new_dynamic_content_list/c1/m1/1/10/u1"));
    }

    @Test
    public void studyDataPageShowsSectionsAndOpensAnArticle() throws Exception {
        // Every category object is present, but only usualCategory holds a resource, so the
        // article row comes from that section.
        serve(data.getRoot(), "get_study_data_url", "{\"code\":0,\"data\":{\"all\":{\"categories\":[]},\"specialCategory\":{},\"audioCategory\":{},"
                + "\"publicityCategory\":{},\"valueaddCategory\":{},\"usualCategory\":{\"resources\":[{\"contentId\":\"s1\",\"contentType\":\"article\","
                + "\"title\":\"党章学习\",\"categoryName\":\"理论\",\"articleUrl\":\"http://127.0.0.1:18080/s1.html\"}]}}}");
        MainFrameActivity main = openPage("{\"code\":0,\"data\":{\"enable\":false,\"defaultTap\":\"1\"}}", "学习中心");
        row(shownText(main, "党章学习")).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PushNewsWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/s1.html", opened.getStringExtra("action_url"));
        // The study data request carries only the company in its path and an empty query string.
        assertNotNull(request(backend, "GET /get_study_data_url/c1?"));
    }

    @Test
    public void theServersOwnPageLoadsItsPath() throws Exception {
        // With enable true, the reply's name becomes the title of an extra navigator page and its
        // path is that page's address.
        MainFrameActivity main = openPage("{\"code\":0,\"data\":{\"enable\":true,\"name\":\"廉政\",\"path\":\"http://127.0.0.1:18080/lz.html\",\"defaultTap\":\"1\"}}", "廉政");
        // The web view is created and loaded after the tap, so the check polls; the null test
        // comes first so the cast and shadow lookup never see a missing view.
        assertTrue(idleUntil(() -> main.findViewById(R.id.webview) != null
                && "http://127.0.0.1:18080/lz.html".equals(shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getLastLoadedUrl())));
    }

    @Test
    public void headlineAndPartyRecordOpenTheirPages() throws Exception {
        serve(data.getRoot(), "get_new_recommend_tab", "{\"code\":0,\"data\":{\"enable\":false,\"defaultTap\":\"1\"}}");
        // Type 0 with an articleId makes the headline open as an article rather than as a bare
        // page.
        serve(data.getRoot(), "get_recommend_top_line", "{\"code\":0,\"data\":{\"name\":\"今日党建头条\",\"articleId\":\"t1\",\"path\":\"http://127.0.0.1:18080/top.html\",\"type\":0}}");
        // The token request is answered from a file whose path under the folder follows the
        // request's full address; its resultBody tok1 becomes the token in the record page's
        // address.
        File token = new File(data.getRoot(), "http://interface.example:8085/inquiry/partyBuilding/getAuthToken.json");
        token.getParentFile().mkdirs();
        java.nio.file.Files.write(token.toPath(), "{\"success\":true,\"resultBody\":\"tok1\"}".getBytes("UTF-8"));
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        shownText(main, "今日党建头条").performClick();
        Intent headline = shadowOf(main).getNextStartedActivity();
        assertEquals(PushNewsWebActivity.class.getName(), headline.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/top.html", headline.getStringExtra("action_url"));
        // The headline's articleId travels to the article screen as a serialized ArticleObj under
        // action_article.
        assertEquals("t1", ((com.ixletia.bean.ArticleObj) headline.getSerializableExtra("action_article")).getId());

        main.findViewById(R.id.iv_bottom_right).performClick();
        Intent[] record = new Intent[1];
        // The record page opens only after the token reply arrives, so the check polls and keeps
        // the started Intent in a one-element array the lambda can write into.
        assertTrue(idleUntil(() -> (record[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals("个人党建记录", record[0].getStringExtra("action_title"));
        // The record address is the configured get_home_grdjstatic_url followed by the token from
        // the reply and the signed-in uid.
        assertEquals(UrlConfiguration.getElementByName("get_home_grdjstatic_url") + "?token=tok1&uid=u1", record[0].getStringExtra("action_url"));
        // The token request is a POST whose logged body carries a systemCode field.
        assertTrue(request(backend, "POST /inquiry/partyBuilding/getAuthToken").contains("systemCode"));
    }

    @Test
    public void signedOutHomeAsksToLogIn() throws Exception {
        // Signs the user out so that the home screen is built as a signed-out user sees it.
        com.ixletia.app.UserManager.getInstance().performLogout(false);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        assertNotNull(shownText(main, "登录后查看更多内容"));
        main.findViewById(R.id.tv_login_tip).performClick();
        assertEquals(com.ixletia.ui.view.loginreg.LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The mine tab also leads to the login screen while signed out, rather than opening the
        // user's own page.
        main.findViewById(R.id.ll_mine).performClick();
        assertEquals(com.ixletia.ui.view.loginreg.LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Signed out, the feed is never requested, so the log holds no request for the recommend
        // list.
        assertNull(request(backend, "GET /get_recommend_list"));
    }

    @Test
    public void partyNewsInTheSecondStyleShowsModulesWithTheirNews() throws Exception {
        // Style 2 makes the page read its modules and their news from get_new_dynamic_style2
        // instead of the type and content lists.
        serve(data.getRoot(), "get_new_dynamic_style", "{\"code\":0,\"data\":{\"style\":2}}");
        serve(data.getRoot(), "get_new_dynamic_style2", "{\"code\":0,\"data\":[{\"detail\":{\"characters\":[{\"id\":\"d4\","
                + "\"title\":\"党员先锋岗评选结果\",\"staticUrl\":\"http://127.0.0.1:18080/d4.html\"}]}}]}");
        MainFrameActivity main = openPage("{\"code\":0,\"data\":{\"enable\":false,\"defaultTap\":\"1\"}}", "党建资讯");
        row(shownText(main, "党员先锋岗评选结果")).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PushNewsWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/d4.html", opened.getStringExtra("action_url"));
        // The second-style request carries only the company c1 and the user u1.
        assertNotNull(request(backend, "GET /get_new_dynamic_style2/c1/u1"));
    }
}
