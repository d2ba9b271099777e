package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.BackendStandIn;

import com.ixletia.R;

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
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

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
    public void recommendFeedShowsItemsAndOpensAnArticle() throws Exception {
        serve(data.getRoot(), "get_new_recommend_tab", "{\"code\":0,\"data\":{\"enable\":false,\"defaultTap\":\"1\"}}");
        serve(data.getRoot(), "get_recommend_top_line", "{\"code\":0,\"data\":{\"name\":\"今日党建头条\",\"path\":\"http://127.0.0.1:18080/top.html\",\"type\":1}}");
        serve(data.getRoot(), "get_recommend_list", "{\"code\":0,\"data\":[{\"type\":\"article\",\"content\":{\"id\":\"a1\",\"type\":\"1\",\"name\":\"学习新思想\","
                + "\"file\":\"http://127.0.0.1:18080/a1.html\"}},{\"type\":\"news\",\"content\":{\"id\":\"n1\",\"name\":\"支部新闻\",\"file\":\"http://127.0.0.1:18080/n1.html\"}}]}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        View article = shownText(main, "学习新思想");
        assertNotNull(article);
        assertNotNull(shownText(main, "支部新闻"));
        assertNotNull(shownText(main, "今日党建头条"));
        assertNotNull(request(backend, "GET /get_recommend_list/c1/u1?size=15&page=1"));
        ((View) article.getParent()).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PushNewsWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/a1.html", opened.getStringExtra("action_url"));
    }
}
