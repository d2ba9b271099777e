package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.encrypt.EncryptFactory;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.db.helper.SplashInfoOpenHelper;
import com.ixletia.push.PushClickHandler;
import com.ixletia.push.PushManager;
import com.ixletia.service.NetBroadcastReceiver;
import com.ixletia.store.ReadHistoryStore;
import com.umeng.message.entity.UMessage;

import greendao.robot.BookShelf;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import utils.AppDirectories;

/** Start-up service commands, push binding and clicks, deep links, app update and network state. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        // A static flag that insideTheAppEachPushTargetOpensItsScreen sets to true, reset here so
        // every test starts outside the app.
        PushManager.insideApp = false;
        signIn("u1", "c1", "g1", false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theMainFrameStartsTheServiceWhichStoresSplashAndPrivileges() throws Exception {
        serve("splash_info_url", "{\"code\":0,\"data\":[{\"id\":\"s1\",\"image\":\"http://127.0.0.1/s1.png\",\"startTime\":1,\"endTime\":4102444800000}]}");
        serve("get_user_privilege_ingroup_url", "{\"code\":0,\"data\":{\"modules\":[{\"tagID\":\"GS\",\"privValue\":\"0x0000000000000001\"},{\"tagID\":\"PT\",\"privValue\":\"0x0000000000000003\"}]}}");
        // a shelved book the server no longer lends: its file goes and it has no days left
        serve("books_info_url", "{\"code\":0,\"data\":[{\"book\":\"b1\",\"referencedStatus\":false}]}");
        File book = data.newFile("b1.txt");
        // A shelf entry with 30 days left whose file really exists, so its deletion can be
        // checked.
        new BookShelfOpenHelper().insertOrReplace(new BookShelf("b1", "党章", null, book.getPath(), 0, 0, null, null, null, 0L, 30));
        // Splash rows and the privilege map are emptied first, so the waits below can only pass on
        // freshly fetched results.
        new SplashInfoOpenHelper().deleteAll();
        GroupPowerModel.getInstance().setMap(null);
        Robolectric.buildActivity(MainFrameActivity.class).setup();
        // Runs the service commands the main frame started; start-up must include commands 3, 4
        // and 8.
        String commands = runStartedCommands();
        assertTrue(commands, commands.contains("3 ") && commands.contains("4 ") && commands.contains("8 "));
        // The three results arrive independently, so one wait covers the privilege map, the single
        // splash row and the book's days falling from 30 to 0.
        assertTrue(idleUntil(() -> GroupPowerModel.getInstance().getMap() != null && new SplashInfoOpenHelper().loadAll().size() == 1
                && new BookShelfOpenHelper().load("b1").getLastDaysCount() == 0));
        assertFalse(book.exists());
        // The lending check posts the shelved book ids as a list together with the company.
        assertTrue(request(backend, "POST /books_info_url").contains("{\"books\":[\"b1\"],\"company\":\"c1\"}"));
        assertEquals("s1", new SplashInfoOpenHelper().loadAll().get(0).getId());
        assertTrue(request(backend, "POST /splash_info_url").contains("\"company\":\"c1\""));
        assertNotNull(request(backend, "GET /get_user_privilege_ingroup_url"));
        // From the two served modules, GS must come out granted and PT not.
        assertTrue(GroupPowerModel.getInstance().getMap().get("GS"));
        assertFalse(GroupPowerModel.getInstance().getMap().get("PT"));
    }

    @Test
    public void theNextStartUploadsTheReadingLogsAndDropsThem() throws Exception {
        serve("upload_read_log_url", "{\"code\":0}");
        ReadHistoryStore store = new ReadHistoryStore();
        // b1's log gets an end time a minute ahead, which closes it, while b2's log is left
        // without one.
        store.updateLogEndTime(System.currentTimeMillis() + 60000,
                store.recordShelfBookRead(new BookShelf("b1", "党章", null, null, 0, 0, null, null, null, 0L, 30)));
        store.recordShelfBookRead(new BookShelf("b2", "党史", null, null, 0, 0, null, null, null, 0L, 30)); // still open
        // Creating the splash screen is enough for command 1 to be started.
        Robolectric.buildActivity(com.ixletia.ui.view.SplashActivity.class).create();
        assertTrue(runStartedCommands().contains("1 "));
        // Every log is dropped after the upload, the open b2 log included, yet only b1 is sent,
        // under the file name u1_b1 built from user and book.
        assertTrue(idleUntil(() -> store.loadAllReadLogs().isEmpty()));
        String upload = request(backend, "POST /upload_read_log_url");
        assertTrue(upload, upload.contains("\"user\":\"u1\"") && upload.contains("\"file\":\"u1_b1\"") && !upload.contains("b2"));
    }

    @Test
    public void theServiceRunsUnderItsChannelAndKeepsTheUserCommandsForASignedInUser() throws Exception {
        com.ixletia.db.helper.AudioRecordForPointHelper records = new com.ixletia.db.helper.AudioRecordForPointHelper();
        records.insert(new greendao.robot.AudioRecordForPoint("a11", "a1", "1", 30));
        // Signed out before the service is created, so both commands below find no user.
        com.ixletia.app.UserManager.getInstance().logout();
        com.ixletia.service.InitIntentService service = Robolectric.buildService(com.ixletia.service.InitIntentService.class).create().get();
        // The service goes to the foreground at create, and its notification's channel must
        // already be registered with the NotificationManager.
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        assertNotNull(((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel));
        for (Intent command : new Intent[]{new Intent().putExtra("action_command", 8),
                new Intent().putExtra("action_command", 9).putExtra("data_listen_record_detail_audio", "a1")}) {
            // onHandleIntent is protected, so it is called through reflection on the created
            // service, one command at a time on the test thread.
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, command));
        }
        assertEquals(30, records.load("a11").getT()); // kept for the next signed-in upload
    }

    @Test
    public void signingInUploadsThePushRegistrationAndSigningOutClearsIt() throws Exception {
        // Umeng's singletons keep the first test's application: start with none, as a new process would
        ReflectionHelpers.setStaticField(com.umeng.message.PushAgent.class, "singleton", null);
        ReflectionHelpers.setStaticField(com.umeng.message.MessageSharedPrefs.class, "c", null);
        ReflectionHelpers.setStaticField(com.umeng.message.provider.a.class, "m", null);
        // the id Umeng's push server hands the SDK, kept where the SDK keeps it
        com.umeng.message.MessageSharedPrefs.getInstance(app).setDeviceToken("device-1");
        // Waits until the agent reports the stored token as its registration id, since the upload
        // after sign-in must carry it.
        assertTrue(idleUntil(() -> "device-1".equals(com.umeng.message.PushAgent.getInstance(app).getRegistrationId())));
        signIn("u2", "c1", "g1", false);
        assertTrue(idleUntil(() -> request(backend, "POST /upload_push_reg_id_url2") != null));
        String upload = request(backend, "POST /upload_push_reg_id_url2");
        // The upload names the device, the user u2 and tags built from the company and group ids.
        assertTrue(upload, upload.contains("\"deviceId\":\"device-1\"") && upload.contains("\"userId\":\"u2\"")
                && upload.contains("company_c1") && upload.contains("group_g1"));
        com.ixletia.app.UserManager.getInstance().logout();
        // Signing out sends a clearing request for the same device id.
        assertTrue(idleUntil(() -> request(backend, "POST /clear_push_reg_id_url3") != null));
        assertTrue(request(backend, "POST /clear_push_reg_id_url3").contains("\"deviceId\":\"device-1\""));
    }

    @Test
    public void aPushClickOutsideTheAppOpensItsArticleThroughTheLink() throws Exception {
        String custom = "{\"type\":\"article\",\"data\":{\"id\":\"a1\",\"file\":\"http://127.0.0.1/a1.html\",\"categoryName\":\"党史\"}}";
        MipushTestActivity click = Robolectric.buildActivity(MipushTestActivity.class).get();
        // The click arrives as a JSON string whose body holds the custom payload, itself a JSON
        // string carrying type and data.
        click.onMessage(new Intent().putExtra("body", new JSONObject().put("body", new JSONObject().put("custom", custom)).toString()));
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("article", link.getData().getQueryParameter("target"));
        // Resolving through the package manager checks that the manifest routes the link's VIEW
        // action to the main frame.
        assertEquals(MainFrameActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Started with the link, the main frame forwards to the article screen with type 1 and the
        // article's URL, taking the title from categoryName.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, link).setup().get();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(PushNewsWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1, article.getIntExtra("action_type", 0));
        assertEquals("http://127.0.0.1/a1.html", article.getStringExtra("action_url"));
        assertEquals("党史", article.getStringExtra("action_title"));
    }

    @Test
    public void insideTheAppEachPushTargetOpensItsScreen() throws Exception {
        PushManager.insideApp = true;
        // Target names are given as the handler spells them, and exams and prectices both open
        // TipsExamActivity.
        String[][] targets = {{"notice", "PushNewsWebActivity"}, {"exams", "TipsExamActivity"},
                {"contest", "TipsContestActivity"}, {"task", "TipsMissionActivity"}, {"party_fee", "PartyDuesTipActivity"},
                {"limit_point", "TipsLimitedPointActivity"}, {"experience", "TipsExperienceActivity"},
                {"exchange", "TipsPointExchangeActivity"}, {"vote", "TipsVoteActivity"},
                {"questionaire", "TipsQuestionnaireActivity"}, {"book_recommend", "TipsBookRecommendActivity"},
                {"prectices", "TipsExamActivity"}};
        for (String[] target : targets) {
            new PushClickHandler().dealWithCustomAction(app,
                    new UMessage(new JSONObject().put("msg_id", "m1").put("display_type", "custom").put("body", new JSONObject().put("custom", "{\"type\":\"" + target[0] + "\",\"data\":{\"title\":\"t\"}}"))));
            // Reading the next started activity consumes it, so each turn sees only the screen its
            // own message opened.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertNotNull(target[0], opened);
            // Matching on a dot plus the simple name stops a class whose name merely ends the same
            // way from passing.
            assertTrue(target[0] + " " + opened.getComponent(), opened.getComponent().getClassName().endsWith("." + target[1]));
        }
        // an unknown target opens nothing
        PushManager.handleMessage(app, "{\"type\":\"unknown\",\"data\":{}}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Sets the shadow ConnectivityManager to one connected Wi-Fi network or to none, broadcasts
     * the change and idles the main looper so receivers have run before it returns.
     */
    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        // Networks are cleared before the Wi-Fi one is added, so calling wifi(true) twice does not
        // leave two.
        shadowOf(cm).clearAllNetworks();
        if (on) {
            shadowOf(cm).addNetwork(org.robolectric.shadows.ShadowNetwork.newInstance(7), info);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewerVersionIsDownloadedOnWifiCheckedAndOffered() throws Exception {
        File files = new File(data.getRoot(), "files");
        files.mkdirs();
        // Any bytes will do, because the checks are on length and MD5, not on package contents.
        byte[] apk = "not really an apk, but the bytes the server sent".getBytes("UTF-8");
        Files.write(new File(files, "app.apk").toPath(), apk);
        String url = com.ixletia.base.network.UrlConfiguration.getElementByName("app_update_url").replaceFirst("(https?://[^/]+)/.*", "$1/files/app.apk");
        File target = AppDirectories.getInstance().getApkFile(url);
        // Removed so that only a fresh download can give the file the expected length.
        target.delete();
        File plain = data.newFile("plain.apk");
        Files.write(plain.toPath(), apk);
        // The digest is taken from a separate copy of the same bytes, so it matches only if the
        // download arrives whole.
        String md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(plain);
        serve("app_update_url", "{\"level\":2,\"url\":\"" + url + "\",\"md5\":\"" + md5 + "\",\"tip\":\"新版本\"}");
        // Wi-Fi is on before the main frame starts, the case the test name ties the download to.
        wifi(true);
        bindDownloadService();
        Robolectric.buildActivity(MainFrameActivity.class).setup();
        // Done when the target reaches the served length.
        assertTrue(runUntil(() -> target.length() == apk.length));
        assertNotNull(request(backend, "GET /files/app.apk"));
        // the next start finds the checked file and offers it
        MainFrameActivity again = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        assertTrue(idleUntil(() -> again.getSupportFragmentManager().findFragmentByTag("AppUpdateFragmentDialog") != null));
        DialogFragment dialog = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("AppUpdateFragmentDialog");
        // Level 2 gives a dialog that can be dismissed and that shows the next-time row.
        assertTrue(dialog.isCancelable());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.ll_next_time).getVisibility());
    }

    @Test
    public void aForcedUpdateKeepsItsDialogAndInstallsTheCheckedApkOnReturn() throws Exception {
        String url = "http://127.0.0.1/files/app.apk";
        // The APK is already in place and its digest is served, so nothing needs downloading
        // before the dialog.
        File apk = AppDirectories.getInstance().getApkFile(url);
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "the bytes downloaded before".getBytes("UTF-8"));
        String md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5).encrypt(apk);
        serve("app_update_url", "{\"level\":1,\"url\":\"" + url + "\",\"md5\":\"" + md5 + "\"}");
        newFileProviderRoots();
        org.robolectric.android.controller.ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity main = controller.get();
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("AppUpdateFragmentDialog") != null));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AppUpdateFragmentDialog");
        // Level 1 gives a dialog that cannot be dismissed, hides the next-time row and shows the
        // default forced text.
        assertFalse(dialog.isCancelable());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.ll_next_time).getVisibility());
        assertEquals(main.getString(R.string.main_update_info_force_default),
                ((android.widget.TextView) dialog.getView().findViewById(R.id.tv_info)).getText().toString());
        // Earlier started activities are cleared so that the next one read is the install started
        // by pausing and resuming the screen.
        shadowOf(main).clearNextStartedActivities();
        controller.pause().resume();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Once the install is offered, the main frame finishes.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theTrackingConfigIsFetchedFromTheAnalyticsHostNotTheDeviceId() throws Exception {
        com.sdk.analytics.analytics.AgentConfig config = com.sdk.analytics.analytics.AgentConfig.getInstance();
        String host = config.getCurrentHost();
        config.setDeviceId("device-1");
        config.setAppKey("key-1");
        config.setCurrentHost("127.0.0.1:" + new java.net.URL(com.ixletia.base.network.UrlConfiguration.getElementByName("login_url")).getPort());
        // AgentConfig is a shared instance, so the old host is restored and the device id cleared
        // even if loading throws.
        try {
            com.a.analytics.tracking.ConfigLoader.loadConfig(app);
        } finally {
            config.setCurrentHost(host);
            config.setDeviceId(null);
        }
        // The path carries only the app key and OS; the device id was set to show that it takes no
        // part.
        assertNotNull(request(backend, "GET /app/mars/marsconfig/?appkey=key-1&os=android"));
    }

    @Test
    public void theQueuedReportsAreSealedUnderAFreshIvAndReadBack() throws Exception {
        // Two equal entries, saved twice under the same name.
        org.json.JSONArray queue = new org.json.JSONArray().put("0123456789abcdef").put("0123456789abcdef");
        File file = new File(app.getFilesDir(), "queue" + app.getPackageName());
        com.net.http.FileStore.saveJsonFile(app, queue, "queue");
        byte[] first = Files.readAllBytes(file.toPath());
        com.net.http.FileStore.saveJsonFile(app, queue, "queue");
        // Saving equal content twice gives different file bytes, each save sealing under a new IV,
        // yet the file reads back to the same array.
        assertFalse(java.util.Arrays.equals(first, Files.readAllBytes(file.toPath())));
        assertEquals(queue.toString(), com.net.http.FileStore.loadJsonFile(app, "queue").toString());
    }

    @Test
    public void networkChangesReachTheScreensAndCrashesReachThePreviousHandler() throws Exception {
        wifi(true);
        // NetBroadcastReceiver keeps the last network type in a static that the broadcast from
        // wifi updates.
        assertEquals(NetBroadcastReceiver.NET_TYPE.WIFI, NetBroadcastReceiver.lastNetType);
        wifi(false);
        assertEquals(NetBroadcastReceiver.NET_TYPE.NONE, NetBroadcastReceiver.lastNetType);

        Throwable[] caught = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is installed first, so it is the previous handler the crash handler
        // picks up on init.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> caught[0] = e);
        try {
            new com.sdk.analytics.crash.CrashHandler().init(app);
            RuntimeException crash = new RuntimeException("crash");
            // Calling the now-default handler must pass the very same exception on to the
            // recorder.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, caught[0]);
        } finally {
            // The process-wide handler is put back whatever happens, as it outlives this test.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
