/*
 * Drives the two article screens through Robolectric against a local backend, which is started for
 * each test in a temporary folder and stopped after it. Each test builds its screen from the same
 * article intent and checks the URL the WebView was told to load. It then checks that a
 * reading-time POST is sent once the screen is torn down after more than a second. For a download
 * offered by the page, it checks that the document reader opens and the file is fetched and saved
 * locally.
 */
package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.MaterialObj;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.AppDirectories;

/** Article pages: the page loads, the time read goes to the server, and a document the page offers opens in the app. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {
    /**
     * A new root folder for each test: the backend is started on it, and the served document is
     * written under it.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        // The user id u1 given here is the one the reading record is later checked to carry.
        signIn("u1", "c1", "g1", false);
        // Sends the connectivity-change broadcast so that anything registered for it runs before a
        // screen is built.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds the launch intent for either article screen: type 1, the title shown, the page URL,
     * and an ArticleObj made from a material whose id a5 is what the reading record must name.
     */
    private static Intent article(Class<?> screen) {
        MaterialObj material = new MaterialObj();
        material.setId("a5");
        material.setName("新时代党建");
        material.setFile("http://127.0.0.1:18080/a5.html");
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("action_type", 1).putExtra("action_title", "新时代党建")
                .putExtra("action_url", material.getFile()).putExtra("action_article", new ArticleObj(material));
    }

    @Test
    public void articlePageLoadsAndRecordsTheReading() throws Exception {
        // The record endpoint's reply is set before the screen exists, because the record is
        // posted only while the screen is torn down.
        serve(data.getRoot(), "upload_article_record_url", "{\"code\":0}");
        org.robolectric.android.controller.ActivityController<PushNewsWebActivity> page =
                Robolectric.buildActivity(PushNewsWebActivity.class, article(PushNewsWebActivity.class)).setup();
        assertNotNull(shownText(page.get(), "新时代党建"));
        // The shadow reports the last URL handed to the WebView, which proves that the material's
        // file URL was loaded unchanged.
        assertEquals("http://127.0.0.1:18080/a5.html", shadowOf((WebView) page.get().findViewById(R.id.webview)).getLastLoadedUrl());
        Thread.sleep(1100); // a reading shorter than a second is not recorded
        // Pause, stop and destroy, in that order, mirror leaving the screen; the record request is
        // only awaited after this teardown.
        page.pause().stop().destroy();
        assertTrue(idleUntil(() -> request(backend, "POST /upload_article_record_url") != null));
        // The body must name user u1 and article a5 with a positive whole time: "time":1 or
        // "time":12 match, while "time":0 or a fractional time do not.
        assertTrue(request(backend, "POST /upload_article_record_url").matches(".* \\{\"user\":\"u1\",\"article\":\"a5\",\"time\":[1-9]\\d*}"));
    }

    @Test
    public void webPageLoadsAndRecordsTheReading() throws Exception {
        serve(data.getRoot(), "upload_article_record_url", "{\"code\":0}");
        org.robolectric.android.controller.ActivityController<WebActivity> page =
                Robolectric.buildActivity(WebActivity.class, article(WebActivity.class)).setup();
        assertNotNull(shownText(page.get(), "新时代党建"));
        assertEquals("http://127.0.0.1:18080/a5.html", shadowOf((WebView) page.get().findViewById(R.id.webview)).getLastLoadedUrl());
        Thread.sleep(1100);
        page.pause().stop().destroy();
        // Same flow for the plain web screen; only the arrival of the request is checked, not its
        // body.
        assertTrue(idleUntil(() -> request(backend, "POST /upload_article_record_url") != null));
    }

    @Test
    public void aDocumentThePageOffersIsDownloadedForTheReader() throws Exception {
        bindDownloadService();
        new File(data.getRoot(), "files").mkdirs();
        Files.write(new File(data.getRoot(), "files/plan.pdf").toPath(), "%PDF-1.4 学习计划".getBytes(StandardCharsets.UTF_8));
        String url = new java.net.URL(new java.net.URL(UrlConfiguration.getElementByName("login_url")), "/files/plan.pdf").toString();
        PushNewsWebActivity page = Robolectric.buildActivity(PushNewsWebActivity.class, article(PushNewsWebActivity.class)).setup().get();
        // Calls the WebView's download listener directly, as if the page had offered the file,
        // with an empty user agent, a disposition naming plan.pdf and the PDF mime type.
        shadowOf((WebView) page.findViewById(R.id.webview)).getDownloadListener()
                .onDownloadStart(url, "", "attachment; filename=\"plan.pdf\"", "application/pdf", 20);
        // The page must hand the download to the reader screen instead of saving it itself.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(OnlineReadDocumentAct.class.getName(), opened.getComponent().getClassName());

        OnlineReadDocumentAct reader = Robolectric.buildActivity(OnlineReadDocumentAct.class, opened).setup().get();
        assertNotNull(shownText(reader, "plan.pdf"));
        // The reader stores the document at the path AppDirectories derives from the URL and file
        // name; a non-empty file there shows the bytes arrived.
        File local = new File(AppDirectories.getInstance().getDocFilePath(url, "plan.pdf"));
        assertTrue(runUntil(() -> local.length() > 0));
        assertNotNull(request(backend, "GET /files/plan.pdf"));
    }
}
