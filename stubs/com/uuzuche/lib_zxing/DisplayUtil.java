// Stand-in for zxing-library 2.x (com.uuzuche.lib_zxing), which Maven Central does not serve:
// screen metrics and the dp-to-pixel conversion. The metrics are read from the context on each
// conversion (the library fills them once at start-up).
package com.uuzuche.lib_zxing;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
    public static int screenhightPx;
    public static float density;
    public static int densityDPI;

    public static int dip2px(Context context, float dipValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenhightPx = dm.heightPixels;
        density = dm.density;
        densityDPI = dm.densityDpi;
        return (int) (dipValue * dm.density + 0.5f);
    }
}
