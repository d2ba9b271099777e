/*
 * Tests the account screens against a local backend whose answers are JSON files in a temporary
 * folder, each named after its request path: logging in from the main frame, from another screen
 * and automatically at start, logging out, activating an account and resetting a password through
 * the SMS screen, the input checks and server refusals of these screens, profile edits, the avatar
 * flow and the contact screen. setUp clears what the UserManager singleton still holds from
 * earlier tests and starts a fresh backend, and tearDown stops it. Posted bodies are checked for
 * the typed account and for the MD5 of the typed password, computed with the app's own
 * EncryptFactory. Small helpers type into fields, click and read the latest toast, and fetch views
 * from a tagged dialog fragment.
 */
package com.ixletia.ui.view.loginreg;

import static com.ixletia.testing.JobTestSupport.confirmDialog;
import static com.ixletia.testing.JobTestSupport.idleUntil;
import static com.ixletia.testing.JobTestSupport.request;
import static com.ixletia.testing.JobTestSupport.serve;
import static com.ixletia.testing.JobTestSupport.shownText;
import static com.ixletia.testing.JobTestSupport.signIn;
import static com.ixletia.testing.JobTestSupport.startBackend;
import static com.ixletia.testing.JobTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.app.UserManager;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.im.service.ChatIMService;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.view.SplashActivity;
import com.ixletia.ui.view.main.MainFrameActivity;
import com.ixletia.ui.view.menu.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import utils.AppDirectories;

/** Log in and out, activate an account and reset a password by SMS code, edit the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The user object the backend returns on success; its uid u7 is what the tests then expect
     * UserManager to hold.
     */
    static final String USER = "{\"uid\":\"u7\",\"name\":\"李明\",\"phone\":\"13912345678\",\"company\":\"c1\",\"group\":\"g1\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The temporary folder's root, where serve writes answers and the backend stores uploaded
     * files.
     */
    File data;
    BackendStandIn backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        // The application of this test; the preferences and started-service checks all go through
        // it.
        app = RuntimeEnvironment.getApplication();
        // the session singleton outlives the application between tests
        ReflectionHelpers.setField(UserManager.getInstance(), "user", null);
        // The logout listener goes for the same reason as the user, and the login state returns to
        // 0, the value a not-signed-in start is expected to show.
        ReflectionHelpers.setField(UserManager.getInstance(), "logoutListener", null);
        UserManager.getInstance().setLoginState(0);
        data = folder.getRoot();
        // startBackend also moves the app's loaded URLs to a free port, so this test's requests
        // reach this backend.
        backend = startBackend(data);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The same digest the app is expected to send in place of the plain password, as the posted
     * bodies are checked for it.
     */
    static String md5(String text) {
        return EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(text);
    }

    /**
     * Sets the text directly, with no focus or key events, which is enough for the screens that
     * read the field on click.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks, idles the main looper once so the click's posted work runs, and returns the latest
     * toast text: null if no toast was ever shown, and an earlier toast's text if this click
     * showed none.
     */
    static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return toastText();
    }

    /**
     * Idles first so the dialog fragment a click showed is committed before it is looked up by its
     * tag.
     */
    static View dialogView(FragmentActivity activity, String tag, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    @Test
    public void logInFromTheMainFrame() throws Exception {
        // A code 0 answer with the shared user makes the login succeed.
        serve(data, "login_url", "{\"code\":0,\"data\":" + USER + "}");
        // No user is signed in, so the title bar shows the login tip.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        assertEquals(app.getString(R.string.main_page_frame_tips_login),
                ((TextView) main.findViewById(R.id.tv_title_tip)).getText().toString());
        // The mine tab, with nobody signed in, starts the login screen for a result; the test
        // builds that screen from the same intent.
        main.findViewById(R.id.ll_mine).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertNotNull("first-run guide", login.getFragmentManager().findFragmentByTag("GuideDetails"));
        type(login, R.id.et_user, "13912345678");
        type(login, R.id.et_password, "secret1");
        // Empties the started-service list so the next service read is the one this login starts.
        shadowOf(app).clearStartedServices();
        login.findViewById(R.id.btn_login).performClick();

        // The login screen finishes once the code 0 answer has been handled.
        assertTrue(idleUntil(login::isFinishing));
        String posted = request(backend, "POST /login_url");
        // The whole logged request is the failure message, so a mismatch shows what was actually
        // posted.
        assertTrue(posted, posted.contains("\"account\":\"13912345678\"") && posted.contains(md5("secret1")));
        assertEquals("u7", UserManager.getInstance().getUser().getUid());
        // The plain password is kept in preferences: that saved value is what the automatic login
        // at start sends.
        assertEquals("secret1", UserPreferences.getPersonalizationPwd(app, null));
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // ChatIMService is the first service started after the login click.
        assertEquals(ChatIMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginChecksRefusalAndReturnToTheCaller() throws Exception {
        // WebActivity asks for a login and waits for the result
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("login_from_other", true)).setup().get();
        // the screen clears its title bar over a white page: the title is not white
        assertNotEquals(Color.WHITE, shownText(login, "登录").getCurrentTextColor());
        // With no account typed the click shows the user-name tip and sends nothing.
        assertEquals(app.getString(R.string.main_tips_input_user_name), click(login, R.id.btn_login));
        type(login, R.id.et_user, "13912345678");
        // A password of spaces around four characters gets the password tip; the empty request
        // list below confirms neither click reached the backend.
        type(login, R.id.et_password, " 1234 ");
        assertEquals(app.getString(R.string.main_tips_input_user_password), click(login, R.id.btn_login));
        assertTrue(backend.requests().isEmpty());

        // Code 3 with a message: the server's message is the toast and the screen stays open.
        serve(data, "login_url", "{\"code\":3,\"message\":\"密码错误\"}");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(idleUntil(() -> "密码错误".equals(toastText())));
        assertFalse(login.isFinishing());

        // Serving the same key again replaces the file, so the next click gets the success answer
        // from the running backend.
        serve(data, "login_url", "{\"code\":0,\"data\":" + USER + "}");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(idleUntil(login::isFinishing));
        // Opened with login_from_other, the screen returns result code 100 to its caller and
        // starts no main frame, unlike the main-frame login.
        assertEquals(100, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void autoLoginAtTheStartThenLogOutFromTheMineTab() throws Exception {
        serve(data, "login_url", "{\"code\":0,\"data\":" + USER + "}");
        // Saved last and current user ids, account and plain password: what the splash reads to
        // sign in without any screen.
        UserPreferences.setLastUserId(app, "u7");
        UserPreferences.setPersonalizationUser(app, "13912345678");
        UserPreferences.setPersonalizationPwd(app, "secret1");
        UserPreferences.setCurrentUserId(app, "u7");
        // Only the splash is built; the login state reaching 1 shows the automatic login finished.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(idleUntil(() -> UserManager.getInstance().getLoginState() == 1));
        // The automatic login sends the MD5 of the saved plain password.
        assertTrue(request(backend, "POST /login_url").contains(md5("secret1")));

        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.ll_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle commits the switch to the mine tab, whose fragment is then found by the tag
        // "mine".
        View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        // the rows that start the account screens
        mine.findViewById(R.id.ll_change_password).performClick();
        // The change-password row opens SmsConfirmActivity for a result with action_type 1, the
        // same value resetAPasswordFromTheMineTab uses to open the reset screen.
        IntentForResult reset = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SmsConfirmActivity.class.getName(), reset.intent.getComponent().getClassName());
        assertEquals(1, reset.intent.getIntExtra("action_type", -1));
        mine.findViewById(R.id.ll_info_update).performClick();
        assertEquals(InfoEditAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.ll_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).clearStartedServices();
        // The logout button asks first in a dialog under tag_dialog, and confirmDialog presses its
        // confirm button.
        mine.findViewById(R.id.btn_confirm).performClick();
        confirmDialog(main, "tag_dialog");
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash comes back with FLAG_ACTIVITY_CLEAR_TASK set on its intent.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout removes the user and the saved password and stops ChatIMService.
        assertNull(UserManager.getInstance().getUser());
        assertNull(UserPreferences.getPersonalizationPwd(app, null));
        assertEquals(ChatIMService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // the next start signs in no more
        int requests = backend.requests().size();
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no saved password the new splash shows default_iv and the state stays 0.
        assertEquals(View.VISIBLE, next.findViewById(R.id.default_iv).getVisibility());
        assertEquals(0, UserManager.getInstance().getLoginState());
        assertEquals(requests, backend.requests().size());
    }

    @Test
    public void aRefusedAutoLoginAsksToLogInAgain() throws Exception {
        // Code 1 with a message: the automatic login ends in state 3, and the main frame then
        // shows the login-again tip.
        serve(data, "login_url", "{\"code\":1,\"message\":\"密码已修改\"}");
        UserPreferences.setLastUserId(app, "u7");
        UserPreferences.setPersonalizationUser(app, "13912345678");
        UserPreferences.setPersonalizationPwd(app, "secret1");
        UserPreferences.setCurrentUserId(app, "u7");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(idleUntil(() -> UserManager.getInstance().getLoginState() == 3));
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        assertEquals(app.getString(R.string.main_page_frame_tips_login_again),
                ((TextView) main.findViewById(R.id.tv_title_tip)).getText().toString());
        main.findViewById(R.id.ll_mine).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The saved account is filled into the login screen the mine tab opens.
        assertEquals("13912345678", ((EditText) login.findViewById(R.id.et_user)).getText().toString());
    }

    @Test
    public void activateAnAccountFromTheLoginScreen() throws Exception {
        // One answer for the code request and one for the activation that follows.
        serve(data, "verify_code_url", "{\"code\":0}");
        serve(data, "user_active_url", "{\"code\":0,\"data\":" + USER + "}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tv_bind opens SmsConfirmActivity for a result; built from that intent it shows the
        // activation title.
        login.findViewById(R.id.tv_bind).performClick();
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        SmsConfirmActivity sms = Robolectric.buildActivity(SmsConfirmActivity.class, started.intent).setup().get();
        assertEquals(app.getString(R.string.main_page_sms_active_title),
                ((TextView) sms.findViewById(R.id.tv_title)).getText().toString());

        type(sms, R.id.et_user, "13912345678");
        sms.findViewById(R.id.tv_get_verification).performClick();
        assertTrue(idleUntil(() -> app.getString(R.string.main_tips_verification_send).equals(toastText())));
        // The code request is a GET with the phone number appended to its path.
        assertNotNull(request(backend, "GET /verify_code_url/13912345678"));
        TextView countdown = sms.findViewById(R.id.anticlockwise);
        assertEquals(View.GONE, sms.findViewById(R.id.tv_get_verification).getVisibility());
        // Once the code is sent the get button hides and the countdown shows 60; 61 seconds of
        // looper time bring the button back.
        assertEquals("60", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, sms.findViewById(R.id.tv_get_verification).getVisibility());

        type(sms, R.id.et_verification, "4321");
        type(sms, R.id.et_password, "secret1");
        type(sms, R.id.et_sure_new_password, "secret1");
        sms.findViewById(R.id.btn_confirm).performClick();
        assertTrue(idleUntil(sms::isFinishing));
        String posted = request(backend, "POST /user_active_url");
        // The activation body carries the typed code, the MD5 of the password and the account.
        assertTrue(posted, posted.contains("\"code\":\"4321\"") && posted.contains(md5("secret1"))
                && posted.contains("\"account\":\"13912345678\""));
        assertEquals(100, shadowOf(sms).getResultCode());
        assertEquals("u7", UserManager.getInstance().getUser().getUid());
        // Handing result 100 back to the login screen makes it start the main frame.
        shadowOf(login).receiveResult(started.intent, 100, null);
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetAPasswordFromTheMineTab() throws Exception {
        serve(data, "reset_password_url", "{\"code\":0,\"data\":" + USER + "}");
        // action_type 1 opens the screen in reset mode; the test sends no code request and posts
        // the reset directly.
        SmsConfirmActivity sms = Robolectric.buildActivity(SmsConfirmActivity.class,
                new Intent(app, SmsConfirmActivity.class).putExtra("action_type", 1)).setup().get();
        assertEquals(app.getString(R.string.main_page_login_reset_password),
                ((TextView) sms.findViewById(R.id.tv_title)).getText().toString());
        type(sms, R.id.et_user, "13912345678");
        type(sms, R.id.et_verification, "4321");
        type(sms, R.id.et_password, "newpass");
        type(sms, R.id.et_sure_new_password, "newpass");
        sms.findViewById(R.id.btn_confirm).performClick();
        assertTrue(idleUntil(sms::isFinishing));
        assertTrue(request(backend, "POST /reset_password_url").contains(md5("newpass")));
        assertEquals(100, shadowOf(sms).getResultCode());
        // After the reset the new plain password replaces the saved one.
        assertEquals("newpass", UserPreferences.getPersonalizationPwd(app, null));
    }

    @Test
    public void smsCodeChecksAndServerErrors() throws Exception {
        SmsConfirmActivity sms = Robolectric.buildActivity(SmsConfirmActivity.class,
                new Intent(app, SmsConfirmActivity.class).putExtra("action_type", 1)).setup().get();
        // The checks run in this order: an empty phone number, then "1391234" too short for a
        // number, then a four-character password against the five-character minimum, then unequal
        // passwords, then a missing code.
        assertEquals("请输入手机号", click(sms, R.id.tv_get_verification));
        assertEquals("请输入手机号", click(sms, R.id.btn_confirm));
        type(sms, R.id.et_user, "1391234");
        assertEquals("请输入正确手机号", click(sms, R.id.tv_get_verification));
        type(sms, R.id.et_password, "1234");
        assertEquals("请至少设置5位数密码", click(sms, R.id.btn_confirm));
        type(sms, R.id.et_password, "secret1");
        type(sms, R.id.et_sure_new_password, "secret2");
        assertEquals(app.getString(R.string.main_tips_sure_password), click(sms, R.id.btn_confirm));
        type(sms, R.id.et_sure_new_password, "secret1");
        assertEquals(app.getString(R.string.main_tips_input_verification), click(sms, R.id.btn_confirm));
        // None of these refused clicks sent a request.
        assertTrue(backend.requests().isEmpty());

        // no verify_code_url data: the stand-in answers 500, the countdown gives way to the button again
        type(sms, R.id.et_user, "13912345678");
        sms.findViewById(R.id.tv_get_verification).performClick();
        assertTrue(idleUntil(() -> app.getString(R.string.main_net_server_err).equals(toastText())));
        // After the server error the get button is visible again, so the user can ask once more.
        assertEquals(View.VISIBLE, sms.findViewById(R.id.tv_get_verification).getVisibility());

        // Code 2 with a message: the server's message is the toast, the screen stays open and no
        // user is saved.
        serve(data, "reset_password_url", "{\"code\":2,\"message\":\"验证码错误\"}");
        type(sms, R.id.et_verification, "0000");
        sms.findViewById(R.id.btn_confirm).performClick();
        assertTrue(idleUntil(() -> "验证码错误".equals(toastText())));
        assertFalse(sms.isFinishing());
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void editThePhoneNumberAndPassword() throws Exception {
        serve(data, "verify_code_url", "{\"code\":0}");
        serve(data, "reset_password_url", "{\"code\":0,\"data\":" + USER + "}");
        // InfoEditAct needs a signed-in member; the backend's reset answer below is the shared
        // user.
        signIn("u1", "c1", "g1", false);
        InfoEditAct edit = Robolectric.buildActivity(InfoEditAct.class).setup().get();
        // The title is not white, so it shows over the screen's white page.
        assertNotEquals(Color.WHITE, shownText(edit, "资料修改").getCurrentTextColor());
        // The phone row opens an edit dialog under tag_dialog; the short number is refused with a
        // toast, and the second try puts a valid number into tv_user_phone_number.
        edit.findViewById(R.id.ll_phonenumber).performClick();
        ((EditText) dialogView(edit, "tag_dialog", R.id.et_message)).setText("1391234");
        confirmDialog(edit, "tag_dialog");
        assertEquals("请输入正确的手机号", toastText());
        edit.findViewById(R.id.ll_phonenumber).performClick();
        ((EditText) dialogView(edit, "tag_dialog", R.id.et_message)).setText("13912345678");
        confirmDialog(edit, "tag_dialog");
        TextView phone = edit.findViewById(R.id.tv_user_phone_number);
        assertEquals("13912345678", phone.getText().toString());

        // tv_bottom_sure checks the code first, then a password of at least the required length,
        // then that the confirmation matches.
        assertEquals(app.getString(R.string.main_tips_input_verification), click(edit, R.id.tv_bottom_sure));
        edit.findViewById(R.id.tv_get_verification).performClick();
        // The code request uses the number taken from the dialog.
        assertTrue(idleUntil(() -> request(backend, "GET /verify_code_url/13912345678") != null));
        type(edit, R.id.et_phone_code, "4321");
        type(edit, R.id.et_new_password, "1234");
        assertEquals(app.getString(R.string.main_tips_input_user_password), click(edit, R.id.tv_bottom_sure));
        type(edit, R.id.et_new_password, "newpass");
        assertEquals(app.getString(R.string.main_tips_sure_password), click(edit, R.id.tv_bottom_sure));
        type(edit, R.id.et_sure_new_password, "newpass");
        edit.findViewById(R.id.tv_bottom_sure).performClick();
        assertTrue(idleUntil(edit::isFinishing));
        String posted = request(backend, "POST /reset_password_url");
        assertTrue(posted, posted.contains("\"account\":\"13912345678\"") && posted.contains(md5("newpass")));
        // The edit screen finishes with result code 100 after the reset succeeds.
        assertEquals(100, shadowOf(edit).getResultCode());
    }

    @Test
    public void backOnThePhoneNumberDialogRunsTheCancelTaskSet() throws Exception {
        signIn("u1", "c1", "g1", false);
        InfoEditAct edit = Robolectric.buildActivity(InfoEditAct.class).setup().get();
        edit.findViewById(R.id.ll_phonenumber).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit dialog is fetched after the idle so the fragment is committed.
        com.ixletia.ui.view.dialog.EditDialogFragment dialog = (com.ixletia.ui.view.dialog.EditDialogFragment) edit.getSupportFragmentManager().findFragmentByTag("tag_dialog");
        boolean[] ran = {false};
        // The task is built with a null value; its run only raises the flag the test waits for.
        dialog.setCancelListener(new com.ixletia.ui.listener.ValueTask<Void>(null) {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        // Back on the dialog itself, not on the activity, must run the cancel task.
        dialog.getDialog().onBackPressed();
        assertTrue(idleUntil(() -> ran[0]));
    }

    @Test
    public void changeTheAvatarWithTheCamera() throws Exception {
        signIn("u1", "c1", "g1", false);
        InfoEditAct edit = Robolectric.buildActivity(InfoEditAct.class).setup().get();
        // With external storage removed, taking a photo shows the no-storage toast and starts no
        // camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        edit.findViewById(R.id.iv_update_head).performClick();
        dialogView(edit, "photo", R.id.ll_take_photo).performClick();
        assertEquals(app.getString(R.string.main_tips_no_sd_to_photo), toastText());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        edit.findViewById(R.id.iv_update_head).performClick();
        dialogView(edit, "photo", R.id.ll_take_photo).performClick();
        IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test writes u1.tmp into the image folder, the camera's output, before returning
        // RESULT_OK.
        File dir = AppDirectories.getInstance().getImageDir();
        jpeg(new File(dir, "u1.tmp"));
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // The camera result leads to a crop request with outputX 200; the test writes u1.jpg as
        // the crop's output.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        jpeg(new File(dir, "u1.jpg"));
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The cropped image is posted to upload_avatar_url with the uid in the path, and the
        // backend stores it as files/u1.jpg in the data folder.
        assertTrue(idleUntil(() -> app.getString(R.string.main_person_upload_photo_success).equals(toastText())));
        assertNotNull(request(backend, "POST /upload_avatar_url/u1"));
        assertTrue(new File(data, "files/u1.jpg").isFile());

        // a picked picture that is gone
        edit.findViewById(R.id.iv_update_head).performClick();
        dialogView(edit, "photo", R.id.ll_take_picture).performClick();
        IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        // A gallery result pointing at a file that does not exist gets the no-picture toast.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(dir, "gone.jpg"))));
        assertEquals(app.getString(R.string.main_tips_no_find_picture), toastText());
    }

    /** Robolectric 4.18 can't decode a file on SDK 35 (ImageDecoder), so the gallery keeps the path. */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryShadow {
        /**
         * The path handed to insertImage, or null while it was never called.
         */
        static String inserted;

        /**
         * Takes the place of MediaStore.Images.Media.insertImage only in the test whose Config
         * lists this shadow; it keeps the path and returns null.
         */
        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            inserted = imagePath;
            return null;
        }
    }

    @Test
    @Config(shadows = GalleryShadow.class)
    public void contactUsCopiesTextsAndSavesTheQrImage() throws Exception {
        // OnLineTalkAct's "联系我们"
        AboutUsActivity us = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // A long press on qq_content opens a copy dialog whose first content child copies the text
        // to the clipboard.
        us.findViewById(R.id.qq_content).performLongClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        ((ViewGroup) copy.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Only DCIM is created here; the assertion below expects the saved file to land in
        // DCIM/Camera under external storage.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.getParentFile().mkdirs();
        // A long press on the QR image asks in a tag_dialog dialog, and confirming saves it.
        us.findViewById(R.id.iv_bottom_erweima).performLongClick();
        confirmDialog(us, "tag_dialog");
        assertEquals("保存成功", toastText());
        // the saved file itself is scanned into the gallery, with no second copy inserted
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(camera, saved.getParentFile());
        assertTrue(saved.length() > 0);
        // insertImage was not called, so no second copy went into the gallery.
        assertNull(GalleryShadow.inserted);
    }

    /**
     * Writes a 40 by 40 bitmap as a JPEG at quality 90, creating the parent folders first, so the
     * screens read a real image file.
     */
    static void jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
