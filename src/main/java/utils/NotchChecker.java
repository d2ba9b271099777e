package utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Whether the screen has a notch (a display cutout), read from the window insets of the activity
 * (Android 9 and later).
 */
public class NotchChecker {

    public static DisplayCutout getDisplayCutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static boolean isNotchScreen(Activity activity) {
        return getDisplayCutout(activity) != null;
    }

    public static boolean hasNotch(Activity activity) {
        return isNotchScreen(activity);
    }
}
