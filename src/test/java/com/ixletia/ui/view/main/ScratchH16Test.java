package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import backend.BackendStandIn;
import com.ixletia.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchH16Test {
    BackendStandIn backend;

    @After
    public void stop() { if (backend != null) backend.stop(); }

    void settle() throws Exception { for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30);} }

    @Test
    public void explore() throws Exception {
        File data = Files.createTempDirectory("h16").toFile();
        serve(data, "get_new_recommend_tab", "{\"code\":0,\"data\":{\"enable\":true,\"path\":\"http://127.0.0.1:18080/tab.html\",\"name\":\"专题\",\"defaultTap\":\"1\"}}");
        serve(data, "get_recommend_list", "{\"code\":0,\"data\":[{\"type\":\"article\",\"content\":{\"id\":\"a1\",\"type\":\"1\",\"name\":\"学习文章\",\"file\":\"http://127.0.0.1:18080/a1.html\"}}]}");
        backend = startBackend(data);
        signIn("u1", "c1", "g1", false);
        MainFrameActivity a = Robolectric.buildActivity(MainFrameActivity.class, new Intent()).setup().get();
        settle();
        int[] tabs = {R.id.ll_study_center, R.id.ll_xi, R.id.ll_study_manage, R.id.ll_dynamic, R.id.ll_chat, R.id.ll_mine, R.id.ll_recommend};
        for (int t : tabs) {
            try {
                View v = a.findViewById(t);
                System.out.println("TAB " + a.getResources().getResourceEntryName(t) + " shown=" + v.isShown());
                v.performClick();
                settle();
            } catch (Throwable e) { System.out.println("TABFAIL " + t); e.printStackTrace(System.out); }
        }
        for (String r : backend.requests()) System.out.println("REQ " + r);
    }
}
