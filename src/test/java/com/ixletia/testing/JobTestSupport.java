package com.ixletia.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import backend.BackendStandIn;

import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.service.InitIntentService;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the job tests: the backend stand-in on the port the app's configuration names, serving
 * the test's own data folder, a signed-in member, and waiting for answers on the paused main looper.
 */
public final class JobTestSupport {
    /** The data folder of the stand-in started last. */
    private static File served;
    /** The port of the stand-in started last. */
    private static int servedPort;

    private JobTestSupport() {
    }

    /** Writes dataDir/key.json for the stand-in. */
    public static void serve(File dataDir, String key, String json) throws Exception {
        Files.write(new File(dataDir, key + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes key.json into the data folder of the stand-in started last. */
    public static void serve(String key, String json) throws Exception {
        serve(served, key, json);
    }

    /** Starts the stand-in on a free port that the app's loaded configuration is moved to; stop it in @After. */
    public static BackendStandIn startBackend(File dataDir) throws Exception {
        served = dataDir;
        servedPort = usePrivatePort();
        BackendStandIn backend = new BackendStandIn(dataDir, servedPort);
        backend.start();
        return backend;
    }

    /**
     * Moves the URLs the app loaded from domain.properties (this machine, one port) to a free port, so
     * that test runs side by side do not meet on the configured one. Returns that port.
     */
    @SuppressWarnings("unchecked")
    public static int usePrivatePort() throws Exception {
        String configured = ":" + new URL(UrlConfiguration.getElementByName("login_url")).getPort() + "/";
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Field field = UrlConfiguration.class.getDeclaredField("map");
        field.setAccessible(true);
        for (Map.Entry<String, String> url : ((Map<String, String>) field.get(null)).entrySet()) {
            url.setValue(url.getValue().replace(configured, ":" + port + "/"));
        }
        return port;
    }

    /** Signs in a member as the login screen does once the server accepted the password. */
    public static void signIn(String uid, String company, String group, boolean chief) {
        UserManager.getInstance().saveLoginUser("13800000000", "password",
                "{\"uid\":\"" + uid + "\",\"name\":\"张伟\",\"company\":\"" + company + "\",\"group\":\"" + group
                        + "\",\"groupName\":\"第一支部\",\"chief\":" + chief + "}");
    }

    /** Idles the main looper until the condition holds (network answers arrive from other threads). */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Runs the user's pull-down on the list and waits until its data changed and its first row is laid out again. */
    public static void pullDown(RecyclerView list, Runnable refresh) throws InterruptedException {
        boolean[] changed = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        refresh.run();
        assertTrue(idleUntil(() -> changed[0] && list.findViewHolderForAdapterPosition(0) != null));
    }

    /** The first logged request that starts with the given text ("GET /key", "POST /key ..."), or null. */
    public static String request(BackendStandIn backend, String start) {
        List<String> requests = backend.requests();
        for (String line : requests) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        return null;
    }
    /** Idles until a shown TextView under the activity's window has the text; returns it, or null. */
    public static android.widget.TextView shownText(android.app.Activity activity, String text) throws InterruptedException {
        android.widget.TextView[] found = new android.widget.TextView[1];
        idleUntil(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** Whether the view is shown on screen: visible in a visible window, laid out with a width and a height. */
    public static boolean seen(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private static android.widget.TextView findText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast (CommonUtil.showToast puts it in the toast view's txt_toast_popup_info). */
    public static String toastText() {
        return toastText(org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    private static String toastText(Toast toast) {
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(com.ixletia.R.id.txt_toast_popup_info);
        return text == null ? null : text.getText().toString();
    }

    /** Idles until a toast shown after the test's first `since` toasts has the text, so toasts of other loads shown later do not hide it. */
    public static boolean toastShownSince(int since, String text) throws InterruptedException {
        return idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().skip(since).anyMatch(toast -> text.equals(toastText(toast))));
    }

    /** Idles, then presses the confirming button (tv_ok, or tv_right in a TipsDialog) of the dialog shown under the tag. */
    public static void confirmDialog(android.support.v4.app.FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        android.view.View ok = dialog.findViewById(com.ixletia.R.id.tv_ok);
        (ok != null ? ok : dialog.findViewById(com.ixletia.R.id.tv_right)).performClick();
    }

    /**
     * Binds FileDownloader to its download service in this process, as Android's bindService would. The
     * service and the app share one process here: the service's handler would take the app's place as
     * the receiver of download messages, so the app's receiver is put back, as in the app's own process.
     */
    public static void bindDownloadService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.os.IBinder binder = org.robolectric.Robolectric.buildService(
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class).create().get().onBind(new android.content.Intent());
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class), binder);
        // drops the service an earlier test of this run bound, so the next download binds this one
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(
                com.liulishuo.filedownloader.FileDownloadServiceProxy.getImpl(), "handler"), "service", null);
    }

    /** Like idleUntil, but the main looper's clock runs on, so delayed messages (downloads, players) arrive. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    /** SyncManager is a process-wide singleton holding database helpers of the application it first ran in: a test starts with a new one, as a new process would. */
    public static void newSyncManager() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixletia.store.SyncManager.class, "instance", null);
    }

    /** FileProvider keeps the storage folders of the first test that shared a file: a test starts with none, as a new process would. */
    public static void newFileProviderRoots() {
        ((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** Cancels the app's pending requests (call in @After), so no answer meant for this test reaches the next one in the same JVM. */
    public static void dropPendingRequests() {
        com.android.volley.RequestQueue queue = org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.ixletia.base.network.Network.getInstance(), "getRequestQueue");
        queue.cancelAll(request -> true);
    }

    /** Counts the app's requests to the key's path that end from now on: answered, failed, or dropped as cancelled. */
    public static java.util.concurrent.atomic.AtomicInteger requestsEnded(String key) {
        java.util.concurrent.atomic.AtomicInteger ended = new java.util.concurrent.atomic.AtomicInteger();
        com.android.volley.RequestQueue queue = org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.ixletia.base.network.Network.getInstance(), "getRequestQueue");
        queue.addRequestFinishedListener(request -> {
            if (request.getUrl().contains("/" + key)) {
                ended.incrementAndGet();
            }
        });
        return ended;
    }

    /**
     * Idles until no request to the stand-in started last is in flight: each one answered, or dropped
     * as cancelled. (Requests of earlier tests whose answers the looper's reset dropped stay listed.)
     */
    public static boolean idleUntilAnswered() throws InterruptedException {
        com.android.volley.RequestQueue queue = org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.ixletia.base.network.Network.getInstance(), "getRequestQueue");
        java.util.Set<com.android.volley.Request<?>> inFlight = org.robolectric.util.ReflectionHelpers.getField(queue, "mCurrentRequests");
        String stand = ":" + servedPort + "/";
        return idleUntil(() -> {
            synchronized (inFlight) {
                return inFlight.stream().noneMatch(request -> request.getUrl().contains(stand));
            }
        });
    }

    /** The intent of the screen the activity started next, once it did; it names the given screen. */
    public static Intent started(Activity from, Class<?> type) throws InterruptedException {
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the screen the activity starts next and builds it from the intent the activity passed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Builds the screen from the intent, addressed to it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The intent of an app link (a push's or a scheme's) to the target with its data. */
    public static Intent link(String target, String json) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("ixletia://action?target=" + target + "&data=" + Uri.encode(json)));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list row (the view a user taps) holding the shown view. */
    public static View rowOf(View shown) {
        View row = shown;
        while (!(row.getParent() instanceof RecyclerView || row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The row at the position, scrolled into view. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the InitIntentService commands started so far, as Android would; returns their numbers. */
    public static String runStartedCommands() {
        StringBuilder commands = new StringBuilder();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (InitIntentService.class.getName().equals(started.getComponent().getClassName())) {
                commands.append(started.getIntExtra("action_command", -1)).append(' ');
                Robolectric.buildService(InitIntentService.class, started).create().startCommand(0, 1);
            }
        }
        return commands.toString();
    }
}
