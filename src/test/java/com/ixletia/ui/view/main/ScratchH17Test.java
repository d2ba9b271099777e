package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.View;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.bean.BookObj;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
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

@RunWith(RobolectricTestRunner.class)
public class ScratchH17Test {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;
    private int port;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = true;
        FileDownloadService.SeparateProcessService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static boolean waitFor(java.util.function.BooleanSupplier c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (c.getAsBoolean()) return true;
            Thread.sleep(5);
        }
        return false;
    }

    @Test
    public void bookDetail() throws Exception {
        new File(data.getRoot(), "files").mkdirs();
        Files.write(new File(data.getRoot(), "files/b1.txt").toPath(), "第一章 开篇\n这是第一段。\n第二章 继续\n这是第二段。\n".getBytes("UTF-8"));
        String fileUrl = com.ixletia.base.network.UrlConfiguration.getElementByName("login_url").replaceAll("(http://[^/]+)/.*", "$1") + "/files/b1.txt";
        serve(data.getRoot(), "books_info_url", "{\"code\":0,\"data\":[{\"book\":\"b1\",\"referencedStatus\":true,\"lastDaysCount\":30}]}");
        BookObj book = new com.google.gson.Gson().fromJson("{\"id\":\"b1\",\"name\":\"党章学习\",\"author\":\"编写组\",\"file\":\"" + fileUrl + "\",\"md5\":\"x\"}", BookObj.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("action_book_info", book).putExtra("action_book_source", 100007);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        assertNotNull(shownText(detail, "党章学习"));
        waitFor(() -> request(backend, "POST /books_info_url") != null);
        System.out.println("REQ " + backend.requests());
        android.widget.TextView button = detail.findViewById(R.id.btn_book_state);
        System.out.println("BTN " + button.getText());
        button.performClick();
        boolean ok = waitFor(() -> button.getText().toString().equals(detail.getString(R.string.main_book_detail_status_read)));
        System.out.println("BTN " + button.getText() + " ok=" + ok + " toast=" + toastText());
        System.out.println("REQ " + backend.requests());
        button.performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent reader = shadowOf(detail).getNextStartedActivity();
        System.out.println("READER " + reader);
        org.robolectric.android.controller.ActivityController<org.geometerplus.android.fbreader.FBReader> fbc = Robolectric.buildActivity(org.geometerplus.android.fbreader.FBReader.class, reader).setup();
        org.geometerplus.android.fbreader.FBReader fb = fbc.get();
        waitFor(() -> shownText(fb, "这是第一段。") != null);
        HomeJobsTest.dump(fb.getWindow().getDecorView(), "");
        fb.finish();
        fbc.pause().stop().destroy();
        System.out.println("SERVICES");
        Intent s;
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) System.out.println("SVC " + s + " " + s.getExtras());
    }
}
