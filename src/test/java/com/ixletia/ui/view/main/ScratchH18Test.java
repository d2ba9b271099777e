package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.bean.BookObj;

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
import org.robolectric.android.controller.ActivityController;

import utils.AppDirectories;

@RunWith(RobolectricTestRunner.class)
public class ScratchH18Test {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + t
            + (v instanceof RecyclerView ? " items=" + ((RecyclerView) v).getAdapter().getItemCount() : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void explore() throws Exception {
        String text = "第一章 总纲\n中国共产党是中国工人阶级的先锋队。\n党的最高理想是实现共产主义。\n第二章 党员\n年满十八岁的中国工人可以申请入党。\n党员必须履行义务。\n";
        String url = UrlConfiguration.getElementByName("login_url").replaceAll("(http://[^/]+)/.*", "$1") + "/files/b1.txt";
        BookObj probe = new BookObj();
        probe.setFile(url);
        File book = new File(AppDirectories.getInstance().getBookFilePath(probe));
        Files.write(book.toPath(), text.getBytes("UTF-8"));
        String md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(book);
        long now = System.currentTimeMillis() / 1000;
        String rec = "{\"id\":\"m1\",\"source\":\"第一支部\",\"process\":0,\"effectiveTime\":0,\"detail\":[{\"book\":\"b1\",\"process\":0,\"total\":0}],"
                + "\"task\":{\"id\":\"t1\",\"updateTime\":\"1\",\"dot\":true,\"name\":\"学习党章\",\"description\":\"读第一章\",\"taskType\":0,\"startTime\":" + (now - 86400)
                + ",\"endTime\":" + (now + 864000) + ",\"createStamp\":" + now + ",\"endStamp\":" + (now + 864000)
                + ",\"books\":[{\"id\":\"b1\",\"name\":\"党章\",\"file\":\"" + url + "\",\"md5\":\"" + md5 + "\",\"lastDaysCount\":30,\"chapters\":\"[{\\\"number\\\":\\\"1\\\"}]\"}]}}";
        serve(data.getRoot(), "mission_record_url", "{\"code\":0,\"data\":[" + rec + "]}");
        for (String k : new String[]{"period_task_record_url", "get_limited_point_url", "get_experience_event_url", "get_point_exchange_activities_url"}) {
            serve(data.getRoot(), k, "{\"code\":0,\"data\":[]}");
        }
        serve(data.getRoot(), "get_exam_mix_url", "{\"code\":0,\"data\":{}}");
        serve(data.getRoot(), "get_audio_column_mission", "{\"code\":0,\"success\":true,\"data\":[]}");
        serve(data.getRoot(), "upload_mission_record_url", "{\"code\":0}");
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity main = controller.get();
        main.findViewById(R.id.ll_study_manage).performClick();
        RecyclerView list = main.studyEventFragment.recyclerView;
        boolean ok = idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        System.out.println("LIST ok=" + ok + " count=" + list.getAdapter().getItemCount() + " toast=" + toastText());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        dump(row, "");
        RecyclerView books = row.findViewById(R.id.rv_book);
        idleUntil(() -> books.getChildCount() > 0);
        TextView read = books.getChildAt(0).findViewById(R.id.tv_do);
        System.out.println("DO " + read.getText());
        read.performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent reader = shadowOf(main).getNextStartedActivity();
        System.out.println("READER " + reader + " " + (reader == null ? null : reader.getExtras()));
        ActivityController<org.geometerplus.android.fbreader.FBReader> rc = Robolectric.buildActivity(org.geometerplus.android.fbreader.FBReader.class, reader).setup();
        idleUntil(() -> false);
        dump(rc.get().getWindow().getDecorView(), "");
        Thread.sleep(1500);
        rc.pause().stop().destroy();
        controller.pause().resume();
        idleUntil(() -> false);
        main.findViewById(R.id.iv_submit).performClick();
        idleUntil(() -> request(backend, "POST /upload_mission_record_url") != null);
        System.out.println("TOAST " + toastText());
        for (String r : backend.requests()) System.out.println("REQ " + r);
    }
}
