package com.ixletia.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

/**
 * The notch height on the makers' phones that had notches before Android 9 reported them. Each
 * maker's value comes from its own system resource when there is one, else it is the status bar
 * height, which the notch never exceeds. Types: 1 OPPO, 2 vivo, 3 Huawei, 4 Honor, 5 Xiaomi,
 * 0 any other.
 */
public class NotchHeightUtils {

    public static int getNotchType(Activity activity) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        if (maker.contains("oppo")) return 1;
        if (maker.contains("vivo")) return 2;
        if (brand.contains("honor")) return 4;
        if (maker.contains("huawei")) return 3;
        if (maker.contains("xiaomi")) return 5;
        return 0;
    }

    public static int getOppoNotchHeight() {
        return statusBarHeight(Resources.getSystem());
    }

    public static int getVivoNotchHeight(Activity activity) {
        return statusBarHeight(activity.getResources());
    }

    public static int getHuaweiNotchHeight(Activity activity) {
        return statusBarHeight(activity.getResources());
    }

    public static int getHonorNotchHeight() {
        return statusBarHeight(Resources.getSystem());
    }

    /** MIUI names its notch height "notch_height". */
    public static int getXiaomiNotchHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : statusBarHeight(resources);
    }

    private static int statusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
