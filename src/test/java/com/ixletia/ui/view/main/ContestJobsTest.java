package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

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

@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {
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
    public void probe() throws Exception {
        serve(data.getRoot(), "get_exam_mix_url", "{\"code\":0,\"data\":{\"contests\":[{\"id\":\"k1\",\"title\":\"党史竞赛\",\"timeLimit\":600,\"createStamp\":100,\"endStamp\":9999999999}]}}");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_study_manage).performClick();
        idleUntil(() -> false);
        System.out.println("REQ " + backend.requests());
        RecyclerView list = main.findViewById(R.id.swipe_target);
        System.out.println("COUNT " + (list == null ? -1 : list.getAdapter().getItemCount()));
    }
}
