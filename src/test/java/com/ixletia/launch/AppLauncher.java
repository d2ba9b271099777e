package com.ixletia.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import backend.BackendStandIn;

import com.ixletia.R;
import com.ixletia.base.network.UrlConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): starts the backend stand-in on a data folder (first argument, default
 * stubs/backend-data), launches the manifest's LAUNCHER activity under Robolectric and goes through
 * the start as a user meets it: agreement, fade-in, permissions, guide, main frame. Each step's
 * screen is written as a PNG beside the second argument (default target/launch.png), which shows
 * the last one. Not a test: surefire's patterns don't name it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** What the launcher types on the login screen; the stand-in's login_url.json answers any. */
    static final String ACCOUNT = "13800000000";
    static final String PASSWORD = "123456";

    public static void main(String[] args) {
        // an unset -Dlaunch.data reaches here from the pom as an empty argument
        System.setProperty("launch.data", args.length > 0 && !args[0].isEmpty() ? args[0] : "stubs/backend-data");
        System.setProperty("launch.png", args.length > 1 ? args[1] : "target/launch.png");
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "launch OK" : "launch FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        String png = System.getProperty("launch.png", "target/launch.png");
        Application app = RuntimeEnvironment.getApplication();
        BackendStandIn backend = new BackendStandIn(new File(System.getProperty("launch.data", "stubs/backend-data")),
                new URL(UrlConfiguration.getElementByName("login_url")).getPort());
        backend.start();
        try {
            // the system's connectivity broadcast, which the app's receiver waits for
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            settle(500);
            save(splash, png, "1-agreement");
            // the agreement's "同意", then the 2 s fade-in
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            settle(2500);
            save(splash, png, "2-permissions");
            // the permission dialog's "allow" asks the system, which grants them here
            String[] permissions = grantAsked(splash, app);
            splash.onRequestPermissionsResult(0, permissions, new int[permissions.length]);
            settle(500);
            save(splash, png, "3-guide");
            ViewPager pager = splash.findViewById(R.id.pager);
            if (pager != null) {
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                settle(500);
                save(splash, png, "4-guide-end");
                clickVisible(splash.getWindow().getDecorView(), R.id.tv_go);
            }
            settle(1000);
            Activity main = open(splash);
            settle(3000);
            save(main, png, "5-main");
            // not logged in: the home tab's tip opens the login screen
            if (clickVisible(main.getWindow().getDecorView(), R.id.tv_login_tip)) {
                settle(500);
                Activity login = open(main);
                ((EditText) login.findViewById(R.id.et_user)).setText(ACCOUNT);
                ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
                save(login, png, "6-login");
                login.findViewById(R.id.btn_login).performClick();
                settle(500);
                main = open(login);
                settle(3000);
            }
            // each tab of the bottom bar, then back to the home tab
            int[] tabs = {R.id.ll_study_center, R.id.ll_xi, R.id.ll_study_manage, R.id.ll_dynamic, R.id.ll_chat, R.id.ll_mine};
            String[] names = {"study", "xi", "manage", "dynamic", "chat", "mine"};
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                settle(1500);
                closeDialogs(main);
                save(main, png, "tab-" + names[i]);
            }
            main.findViewById(R.id.ll_recommend).performClick();
            settle(1000);
            save(main, png, null);
        } finally {
            backend.stop();
        }
    }

    /**
     * Builds the screen the app started last, as the system would; intents for other apps (no
     * component here) are only reported.
     */
    static Activity open(Activity from) throws Exception {
        for (long end = System.currentTimeMillis() + 20000;
             shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        Intent next = null;
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) {
                next = started;
            } else {
                System.out.println("no app here for " + started);
            }
        }
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** Presses back on each dialog the activity shows (a first visit's help, for one). */
    static void closeDialogs(Activity activity) throws InterruptedException {
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != activity.getWindow().getDecorView() && root.isShown()
                    && lp.token == activity.getWindow().getAttributes().token) {
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }
        settle(300);
    }

    /**
     * Runs the main looper for the given time, letting answers from the stand-in arrive, and runs
     * the services the app starts, as the system would.
     */
    static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Grants what the activity asked for last, as a user allowing the system's dialog would. */
    static String[] grantAsked(Activity activity, Application app) {
        View allow = null;
        for (View root : windows()) {
            View button = root.findViewById(R.id.tv_ok);
            if (button != null && button.isShown() && root != activity.getWindow().getDecorView()) {
                allow = button;
            }
        }
        if (allow != null) {
            allow.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request != null ? request.requestedPermissions : new String[0];
        shadowOf(app).grantPermissions(asked);
        return asked;
    }

    /** Clicks the shown view with the id (a pager holds one per page), if there is one. */
    static boolean clickVisible(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        for (View v : found) {
            if (v.isShown()) {
                v.performClick();
                return true;
            }
        }
        return false;
    }

    static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, found);
            }
        }
    }

    /** The root view of every window on the screen, dialogs included. */
    static List<View> windows() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return new ArrayList<>(views);
    }

    /**
     * Draws the activity's window and its dialogs over it (placed by their gravity, the dim behind
     * them) to png, or, for a step, to png's name with "-step" added.
     */
    static void save(Activity activity, String png, String step) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<View> roots = new ArrayList<>();
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root == decor || lp.token == activity.getWindow().getAttributes().token
                    && lp.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && root.isShown()) {
                roots.add(root);
            }
        }
        roots.remove(decor);
        roots.add(0, decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        // Fresco fades an image in over 300 ms from its first draw: drawn once, the looper runs on, then drawn for the file
        drawWindows(canvas, roots, screen);
        settle(1000);
        drawWindows(canvas, roots, screen);
        File file = new File(step == null ? png : png.replaceFirst("(\\.png)?$", "-" + step + ".png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    /** Draws the windows on white, the first (the activity's) over the whole screen, the others placed by their gravity, the dim behind them. */
    static void drawWindows(Canvas canvas, List<View> roots, Rect screen) {
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            Rect at = new Rect(screen);
            if (root != roots.get(0)) {
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), screen, at);
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
    }
}
