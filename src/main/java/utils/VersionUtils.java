package utils;

import android.os.Build;

/**
 * Checks of the running Android version against the API levels the callers branch on.
 */
public class VersionUtils {

    /** Android 6.0 (API 23) or later: runtime permissions and theme-aware getColor. */
    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAboveMarshmallow() {
        return isAtLeastM();
    }

    public static boolean isMarshmallowOrLater() {
        return isAtLeastM();
    }

    public static boolean supportsRuntimePermissions() {
        return isAtLeastM();
    }

    /** Android 5.0 (API 21) or later. */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopOrAbove() {
        return isLollipopOrLater();
    }

    /** Android 3.0 (API 11) or later, which has the legacy WebView zoom-control setting. */
    public static boolean isLegacyVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
