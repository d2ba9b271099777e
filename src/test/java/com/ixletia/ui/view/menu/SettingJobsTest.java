/*
 * Tests the settings and about screens against served update answers. A settings tap with level 0
 * shows the latest-version toast and sends the app name, version and signed-in ids as query
 * parameters. Level 2 with an address shows the update dialog instead. The about screen shows the
 * version, opens the agreement page in WebActivity, and maps a level-2 answer without an address
 * and an unparsable body to two different error toasts. unlock drives the hidden entry to the
 * debug screen, which opens only for the accepted passphrase.
 */
package com.ixletia.ui.view.menu;

import static com.ixletia.testing.JobTestSupport.idleUntil;
import static com.ixletia.testing.JobTestSupport.request;
import static com.ixletia.testing.JobTestSupport.serve;
import static com.ixletia.testing.JobTestSupport.shownText;
import static com.ixletia.testing.JobTestSupport.signIn;
import static com.ixletia.testing.JobTestSupport.startBackend;
import static com.ixletia.testing.JobTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.ui.view.main.DebugActivity;
import com.ixletia.ui.view.main.WebActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings and About: the update check, the agreement links, the passphrase before the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File data;
    BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        data = folder.getRoot();
        backend = startBackend(data);
        signIn("u1", "c1", "g1", false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Resolves a string resource through the application, so the expected toast texts come from
     * the app's own resources.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void checkForAnUpdateInTheSettings() throws Exception {
        // MineFragment's ll_setting row
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Served before the click so the first check reads level 0.
        serve(data, "app_update_url", "{\"level\":0}");
        setting.findViewById(R.id.ll_check_update).performClick();
        // The toast only appears once the served answer has been handled, so the test idles until
        // its text matches.
        assertTrue(idleUntil(() -> string(R.string.main_tips_version_is_latest).equals(toastText())));
        String sent = request(backend, "GET /app_update_url");
        // The whole request is the failure message, so any missing parameter is visible in the
        // report.
        assertTrue(sent, sent.contains("name=xsbapp") && sent.contains("version=4.3.0.20200917")
                && sent.contains("companyid=c1") && sent.contains("groupid=g1") && sent.contains("userid=u1"));

        // The same key is served again with a new answer. Level 2 with a download url yields the
        // update dialog fragment rather than a toast.
        serve(data, "app_update_url", "{\"level\":2,\"url\":\"http://127.0.0.1:18080/files/app.apk\",\"tip\":\"新版本\"}");
        setting.findViewById(R.id.ll_check_update).performClick();
        assertTrue(idleUntil(() -> setting.getSupportFragmentManager().findFragmentByTag("AppUpdateFragmentDialog") != null));

        setting.findViewById(R.id.ll_info).performClick();
        // The info row starts AboutActivity; only the recorded intent is checked.
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionLinksAndUpdateErrors() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label is the same version string the update request sends, with a V prefix.
        assertEquals("V4.3.0.20200917", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // the screen clears its title bar over a white page: the title is not white
        assertNotEquals(Color.WHITE, shownText(about, "关于").getCurrentTextColor());
        about.findViewById(R.id.tv_user_agreement2).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen gets the configured agreement address under action_url, compared with the
        // same configuration lookup.
        assertEquals(UrlConfiguration.getElementByName("user_agreement2_url"), web.getStringExtra("action_url"));

        // a newer level without a download address
        serve(data, "app_update_url", "{\"level\":2}");
        about.findViewById(R.id.tv_check_update).performClick();
        // Level 2 without url is treated as a network failure, not as an update.
        assertTrue(idleUntil(() -> string(R.string.main_net_fail).equals(toastText())));
        // not signed in: the last user kept on this device is asked about
        UserManager.getInstance().setLoginState(0);
        // The user field is cleared by reflection, so the userid=u1 in the last request has to
        // come from what the device kept rather than from the signed-in user.
        org.robolectric.util.ReflectionHelpers.setField(UserManager.getInstance(), "user", null);
        // An unparsable body gives the operate-exception toast, which differs from the missing-url
        // case above.
        serve(data, "app_update_url", "not json");
        about.findViewById(R.id.tv_check_update).performClick();
        assertTrue(idleUntil(() -> string(R.string.main_net_operate_exception).equals(toastText())));
        assertTrue(backend.requests().get(backend.requests().size() - 1).contains("userid=u1"));
    }

    @Test
    public void theDebugScreenStaysBehindThePassphrase() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A near-miss passphrase opens nothing: unlock returns null and the key-error toast is
        // shown.
        assertNull(unlock(about, "xiaoshubao"));
        assertEquals("密钥错误", toastText());
        Intent debug = unlock(about, "51xiaoshubao");
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
        // Together the two flags start the debug screen in a new task with the old one cleared, so
        // back cannot return to About.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, debug.getFlags());
    }

    /** Five quick taps on the version, the passphrase, confirm: the screen that opened, if any. */
    static Intent unlock(AboutActivity about, String passphrase) {
        // performClick runs each of the five taps at once, with no idling between them.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.ll_version).performClick();
        }
        // The latest AlertDialog is the passphrase prompt; assertNotNull fails the test if the
        // taps opened none.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(passphrase);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm button before the started
        // intent is read. The result is null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(about).getNextStartedActivity();
    }
}
