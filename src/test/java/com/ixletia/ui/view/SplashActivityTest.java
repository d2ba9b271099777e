package com.ixletia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.view.dialog.UserAgreementDialog;
import com.ixletia.ui.view.main.MainFrameActivity;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start as a user meets it: agreement, guide, then the main frame with the saved user's home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void agreementAndGuideLeadToTheMainFrameWhoseHomeShowsTheBackendsItems() throws Exception {
        write("login_url", "{\"code\":0,\"data\":{\"uid\":\"u1\",\"name\":\"李明\",\"company\":\"c1\",\"group\":\"g1\"}}");
        write("get_recommend_list", "{\"code\":0,\"data\":[{\"type\":\"article\",\"content\":"
                + "{\"id\":\"a1\",\"type\":\"article\",\"name\":\"支部学习笔记\",\"publishTime\":\"2020-09-16\"}}]}");
        BackendStandIn backend = new BackendStandIn(data.getRoot(),
                new URL(UrlConfiguration.getElementByName("login_url")).getPort());
        backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            UserPreferences.setLastUserId(app, "u1");
            UserPreferences.setPersonalizationUser(app, "13800000000");
            UserPreferences.setPersonalizationPwd(app, "123456");
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            UserAgreementDialog agreement = (UserAgreementDialog) ShadowDialog.getLatestDialog();
            agreement.findViewById(R.id.tv_ok).performClick();
            settle(2500); // the fade-in, then the guide
            ViewPager guide = splash.findViewById(R.id.pager);
            assertEquals(3, guide.getAdapter().getCount());
            guide.setCurrentItem(2, false);
            settle(100);
            shownView(splash.getWindow().getDecorView(), R.id.tv_go).performClick();

            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
            MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
            ArrayList<View> found = new ArrayList<>();
            for (int i = 0; i < 100 && found.isEmpty(); i++) {
                settle(100);
                main.getWindow().getDecorView().findViewsWithText(found, "支部学习笔记", View.FIND_VIEWS_WITH_TEXT);
            }
            assertEquals(1, UserManager.getInstance().getLoginState());
            assertTrue(found.get(0).isShown());
        } finally {
            backend.stop();
        }
    }

    private void write(String key, String json) throws Exception {
        Files.write(new File(data.getRoot(), key + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static View shownView(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
