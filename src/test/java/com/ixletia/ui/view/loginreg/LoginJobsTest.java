package com.ixletia.ui.view.loginreg;

import static com.ixletia.testing.JobTestSupport.idleUntil;
import static com.ixletia.testing.JobTestSupport.request;
import static com.ixletia.testing.JobTestSupport.serve;
import static com.ixletia.testing.JobTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.im.service.ChatIMService;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.view.main.MainFrameActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in and out, activate an account, reset a password, edit the profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    static final String USER = "{\"uid\":\"u7\",\"name\":\"李明\",\"phone\":\"13912345678\",\"company\":\"c1\",\"group\":\"g1\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File data;
    BackendStandIn backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = folder.getRoot();
        backend = startBackend(data);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static String md5(String text) {
        return EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(text);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logInFromTheMainFrame() throws Exception {
        serve(data, "login_url", "{\"code\":0,\"data\":" + USER + "}");
        // MainFrameActivity.gotoLogin
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup().get();
        assertNotNull(login.getFragmentManager().findFragmentByTag("GuideDetails"));
        type(login, R.id.et_user, "13912345678");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();

        assertTrue(idleUntil(login::isFinishing));
        String posted = request(backend, "POST /login_url");
        assertTrue(posted, posted.contains("\"account\":\"13912345678\"") && posted.contains(md5("secret1")));
        assertEquals("u7", UserManager.getInstance().getUser().getUid());
        assertEquals(1, UserManager.getInstance().getLoginState());
        assertEquals("secret1", UserPreferences.getPersonalizationPwd(app, null));
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ChatIMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
