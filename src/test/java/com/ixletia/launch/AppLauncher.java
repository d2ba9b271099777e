package com.ixletia.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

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

    public static void main(String[] args) {
        // an unset -Dlaunch.data reaches here from the pom as the literal "${launch.data}"
        System.setProperty("launch.data", args.length > 0 && !args[0].startsWith("${") ? args[0] : "stubs/backend-data");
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
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            settle(500);
            save(png, "1-agreement");
            // the agreement's "同意", then the 2 s fade-in
            ((View) ReflectionHelpers.getField(ReflectionHelpers.getField(splash, "agreementDialog"), "okView")).performClick();
            settle(2500);
            save(png, "2-permissions");
            // the permission dialog's "allow" asks the system, which grants them here
            String[] permissions = grantAsked(splash, app);
            splash.onRequestPermissionsResult(0, permissions, new int[permissions.length]);
            settle(500);
            save(png, "3-guide");
            ViewPager pager = splash.findViewById(R.id.pager);
            if (pager != null) {
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                settle(500);
                save(png, "4-guide-end");
                clickVisible(splash.getWindow().getDecorView(), R.id.tv_go);
            }
            settle(1000);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                throw new AssertionError("the start opened no screen after the guide");
            }
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup();
            settle(3000);
            save(png, null);
        } finally {
            backend.stop();
        }
    }

    /** Runs the main looper for the given time, letting answers from the stand-in arrive. */
    static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    static List<View> windows() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return new ArrayList<>(views);
    }

    /** Draws every window on the screen, dialogs over their activity, to png (step: its own file). */
    static void save(String png, String step) throws Exception {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return;
        }
        View first = roots.get(0);
        int width = Math.max(first.getWidth(), 320), height = Math.max(first.getHeight(), 470);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            if (!root.isShown() && root.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(step == null ? png : png.replaceFirst("(\\.png)?$", "-" + step + ".png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
