/*
 * Drives the news tab end to end under Robolectric against the local backend that startBackend
 * runs. Each test registers canned JSON for the request keys it needs, builds the real activity,
 * taps views, and then checks both what is shown and the request the app sent, which request looks
 * up by its leading method and path. setUp runs before every test: it starts the backend in that
 * test's temporary folder, signs in as user u1 of company c1, and broadcasts a connectivity
 * change. tearDown stops the backend so the next test starts from an empty folder.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import backend.BackendStandIn;

import com.google.gson.Gson;
import com.ixletia.R;
import com.ixletia.bean.NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "动态" tab: the company's news modules, a news page with its sign-in bar, and who of the company signed. */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The backend is rooted in the same temporary folder that serve writes its responses into,
        // so both must use data.getRoot().
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void dynamicTabListsAModulesNewsAndOpensOne() throws Exception {
        // One module named "通知" in the type list and one item with a staticUrl in its content
        // list; the test expects the module name to be shown and the item to be tappable.
        serve(data.getRoot(), "get_new_dynamic_type_list", "{\"code\":0,\"data\":[{\"name\":\"通知\",\"source\":\"m2\"}]}");
        serve(data.getRoot(), "get_new_dynamic_content_list", "{\"code\":0,\"data\":{\"characters\":[{\"id\":\"d2\",\"title\":\"关于开展主题党日的通知\","
                + "\"staticUrl\":\"http://127.0.0.1:18080/d2.html\"}]}}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_dynamic).performClick();
        assertNotNull(shownText(main, "通知"));
        HomeJobsTest.row(shownText(main, "关于开展主题党日的通知")).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PushNewsWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/d2.html", opened.getStringExtra("action_url"));
        // The tapped item travels whole as a serializable CarouselsBean, so the id from the served
        // JSON must survive the trip.
        assertEquals("d2", ((CarouselsBean) opened.getSerializableExtra("data_dynamic")).getId());
        // The type list is fetched with the signed-in company's id and createFlag=0.
        assertNotNull(request(backend, "GET /get_new_dynamic_type_list?companyId=c1&createFlag=0"));
    }

    @Test
    public void newsPageSignsInAndListsTheCompanysSigners() throws Exception {
        // allQuantity is expected as the plain "12", and interiorQuantity is expected inside the
        // company sentence, as "3" in "本单位已签到3人".
        serve(data.getRoot(), "get_push_dynamic_sign_url", "{\"code\":0,\"data\":{\"isSignin\":true,\"isPermit\":true,\"allQuantity\":12,\"interiorQuantity\":3}}");
        serve(data.getRoot(), "news_dynamic_sign_url", "{\"code\":0}");
        serve(data.getRoot(), "look_company_sign_notice_url", "{\"code\":0,\"data\":[{\"name\":\"李娜\",\"groupName\":\"第一支部\",\"signin\":true}]}");
        // The same extras the list passes: action type 5, the page url and title, and the item
        // parsed into a CarouselsBean.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushNewsWebActivity.class)
                .putExtra("action_type", 5).putExtra("action_url", "http://127.0.0.1:18080/d2.html").putExtra("action_title", "通知")
                .putExtra("data_dynamic", new Gson().fromJson("{\"id\":\"d2\",\"title\":\"通知\"}", CarouselsBean.class));
        PushNewsWebActivity page = Robolectric.buildActivity(PushNewsWebActivity.class, intent).setup().get();
        assertNotNull(shownText(page, "12"));
        assertNotNull(shownText(page, "本单位已签到3人"));
        // The regex needs id=d2 right after the ? or an &, and userId=u1 somewhere after it.
        assertTrue(request(backend, "GET /get_push_dynamic_sign_url?").matches(".*[?&]id=d2&.*userId=u1.*"));

        page.findViewById(R.id.iv_sign).performClick();
        // The sign request completes later, so the test waits for the success toast instead of
        // checking right after the click.
        assertTrue(idleUntil(() -> "签到成功".equals(toastText())));
        // The POST body is compared as an exact string, so its key order is part of the contract.
        assertEquals("POST /news_dynamic_sign_url {\"id\":\"d2\",\"userId\":\"u1\"}", request(backend, "POST /news_dynamic_sign_url"));

        page.findViewById(R.id.tv_company_sign).performClick();
        // A lambda can only capture effectively final locals, so the started intent is stored
        // through this one-element array.
        Intent[] list = new Intent[1];
        assertTrue(idleUntil(() -> (list[0] = shadowOf(page).getNextStartedActivity()) != null));
        // Robolectric only records started activities, so the captured intent is used to build the
        // signer list by hand.
        CompanySignActivity signers = Robolectric.buildActivity(CompanySignActivity.class, list[0]).setup().get();
        assertNotNull(shownText(signers, "李娜"));
    }

    @Test
    public void unreadNewsFromTheRedDotRequestShowTheDynamicTabsDot() throws Exception {
        serve(data.getRoot(), "get_red_dot_url", "{\"code\":0,\"data\":{\"news\":[{\"id\":\"n9\",\"updateTime\":\"2020-09-17\"}]}}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        View dot = main.findViewById(R.id.iv_red_dynamic);
        // The dot stays hidden until the red-dot request has run.
        assertEquals(View.GONE, dot.getVisibility());
        Intent service;
        // This skips any other services the main frame started and stops at the first one whose
        // action_command is 6. That one is then run by hand, because Robolectric only records
        // startService.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && service.getIntExtra("action_command", 0) != 6) {
        }
        Robolectric.buildService(com.ixletia.service.InitIntentService.class, service).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> dot.getVisibility() == View.VISIBLE));
        // The red-dot request carries company and user as path segments.
        assertNotNull(request(backend, "GET /get_red_dot_url/c1/u1"));
    }

    @Test
    public void moreListPagesOnAndSaysWhenThereIsNoMore() throws Exception {
        serve(data.getRoot(), "get_new_dynamic_content_list", "{\"code\":0,\"data\":{\"characters\":[{\"id\":\"d3\",\"title\":\"学习简报\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicListMoreActivity.class).putExtra("pageTypeId", "m3").putExtra("pageTypeName", "简报");
        DynamicListMoreActivity more = Robolectric.buildActivity(DynamicListMoreActivity.class, intent).setup().get();
        assertNotNull(shownText(more, "简报"));
        assertNotNull(shownText(more, "学习简报"));
        // The served response is replaced by an empty page before loading more, so the second
        // request gets nothing and the no-more toast must appear.
        serve(data.getRoot(), "get_new_dynamic_content_list", "{\"code\":0,\"data\":{\"characters\":[]}}");
        ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) more.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        assertTrue(idleUntil(() -> "没有更多数据了".equals(toastText())));
        // The load-more request carries company c1, module m3 from the intent, 2, 10 and user u1,
        // in that path order.
        assertNotNull(request(backend, "GET /get_new_dynamic_content_list/c1/m3/2/10/u1"));
    }
}
