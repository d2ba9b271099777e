/*
 * Robolectric tests of app-level jobs. The first test signs in with a password against a backend
 * that answers from the temporary folder. It then checks that the returned uid, company and group
 * appear in later request headers and that the uid is saved as the last user. The second test
 * checks that ActivityStack.finishAllActivities finishes two launched screens. tearDown stops any
 * backend a test started.
 */
package com.ixletia.app;

import static com.ixletia.testing.JobTestSupport.idleUntil;
import static com.ixletia.testing.JobTestSupport.serve;
import static com.ixletia.testing.JobTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendStandIn;

import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.view.menu.AboutActivity;
import com.ixletia.ui.view.menu.SettingActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app core: the start-up sign-in feeds the request headers; ActivityStack closes every screen. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void signInSavesTheUserWhoseIdsGoWithTheNextRequests() throws Exception {
        // The login answer is registered before the backend starts, so it is there for the first
        // request.
        serve(data.getRoot(), "login_url", "{\"code\":0,\"data\":{\"uid\":\"u5\",\"company\":\"c5\",\"group\":\"g5\"}}");
        backend = startBackend(data.getRoot());
        UserManager.getInstance().loginWithPassword("13800000000", "123456");
        // The sign-in completes asynchronously, so the test polls until getLoginState reads 1;
        // assertTrue fails if that never happens in time.
        assertTrue(idleUntil(() -> UserManager.getInstance().getLoginState() == 1));
        // An anonymous entity whose host is "user_info_url" serves only to read the headers a
        // request would carry after sign-in.
        Map<String, String> headers = new UrlDeclaredStringEntity() {
            @Override
            public String host() {
                return "user_info_url";
            }
        }.getHeaders();
        assertEquals("u5", headers.get("uid"));
        assertEquals("c5", headers.get("company"));
        assertEquals("g5", headers.get("group"));
        // The uid is also persisted, read back here with null as the default.
        assertEquals("u5", UserPreferences.getLastUserId(RuntimeEnvironment.getApplication(), null));
    }

    @Test
    public void finishAllActivitiesClosesEveryOpenScreen() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Both screens were fully set up before the call, and each must then report isFinishing.
        ActivityStack.finishAllActivities();
        assertTrue(settings.isFinishing());
        assertTrue(about.isFinishing());
    }
}
