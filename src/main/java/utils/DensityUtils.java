package utils;

import android.app.Activity;
import android.content.Context;

/**
 * dp to pixel conversion and the screen width, from the display metrics of the given context.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Activity activity, float dp) {
        return dip2px(activity, dp);
    }

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
