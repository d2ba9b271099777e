/*
 * Turns two string preferences, the primary colour choice and the base theme, into a theme style
 * and a set of cached colour values. loadColors resolves colour resources into static fields, and
 * getThemeStyle maps the same two preferences to a style resource. applyTheme runs both. On newer
 * releases it then sets the task description, and on older ones the action bar icon. The task
 * description uses the cached primary colour, so loadColors must run before that colour is read.
 */
package utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;

import com.ixletia.R;

public class ThemeUtils {

    /**
     * Cached colour ints, written only by loadColors; as static ints they stay 0 until it runs.
     */
    private static int primaryColor;
    private static int primaryDarkColor;
    private static int accentColor;

    private static int textListColor;
    private static int textDetailColor;
    private static int backgroundColor;
    private static int dividerColor;

    private static int backgroundElevatedColor;

    private static int miniplayerBackgroundColor;

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    public static void loadColors(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Resources resources = context.getResources();

        // Preferences hold these numbers as strings, and a value that isn't numeric makes parseInt
        // throw NumberFormatException. The default "5" and any value without its own case land in
        // the default branch; the branch's position before case 6 does not affect matching.
        int primaryColorPref = Integer.parseInt(preferences.getString("prefColorPrimary", "5"));
        switch (primaryColorPref) {
            case 0:
                primaryColor = resources.getColor(R.color.primary_grey);
                primaryDarkColor = resources.getColor(R.color.primary_dark_grey);
                accentColor = resources.getColor(R.color.accent_grey);
                break;
            case 1:
                primaryColor = resources.getColor(R.color.primary_red);
                primaryDarkColor = resources.getColor(R.color.primary_dark_red);
                accentColor = resources.getColor(R.color.accent_red);
                break;
            case 2:
                primaryColor = resources.getColor(R.color.primary_orange);
                primaryDarkColor = resources.getColor(R.color.primary_dark_orange);
                accentColor = resources.getColor(R.color.accent_orange);
                break;
            case 3:
                primaryColor = resources.getColor(R.color.primary_yellow);
                primaryDarkColor = resources.getColor(R.color.primary_dark_yellow);
                accentColor = resources.getColor(R.color.accent_yellow);
                break;
            case 4:
                primaryColor = resources.getColor(R.color.primary_green);
                primaryDarkColor = resources.getColor(R.color.primary_dark_green);
                accentColor = resources.getColor(R.color.accent_green);
                break;
            default:
                // This branch takes the primary colours from com.abag.R, while its accent and all
                // other cases use com.ixletia.R.
                primaryColor = resources.getColor(com.abag.R.color.primary);
                primaryDarkColor = resources.getColor(com.abag.R.color.primary_dark);
                accentColor = resources.getColor(R.color.accent);
                break;
            case 6:
                primaryColor = resources.getColor(R.color.primary_purple);
                primaryDarkColor = resources.getColor(R.color.primary_dark_purple);
                accentColor = resources.getColor(R.color.accent_purple);
                break;
        }

        // Any base theme value other than 1 selects the _dark resources.
        if (Integer.parseInt(preferences.getString("prefBaseTheme", "1")) != 1) {
            textListColor = resources.getColor(R.color.text_list_dark);
            textDetailColor = resources.getColor(R.color.text_detail_dark);
            backgroundColor = resources.getColor(R.color.background_dark);
            backgroundElevatedColor = resources.getColor(R.color.background_elevated_dark);
            dividerColor = resources.getColor(R.color.divider_dark);
            miniplayerBackgroundColor = resources.getColor(R.color.background_miniplayer_dark);
        } else {
            textListColor = resources.getColor(R.color.text_list);
            textDetailColor = resources.getColor(R.color.text_detail);
            backgroundColor = resources.getColor(R.color.background);
            backgroundElevatedColor = resources.getColor(R.color.background_elevated);
            dividerColor = resources.getColor(R.color.divider);
            miniplayerBackgroundColor = resources.getColor(R.color.background_miniplayer);
        }
    }

    @StyleRes
    public static int getThemeStyle(Context context) {
        int style = R.style.AppTheme_Blue;
        int baseTheme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("prefBaseTheme", "1"));
        int primaryColor = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("prefColorPrimary", "5"));

        if (baseTheme == 1) {
            switch (primaryColor) {
                case 0:
                    style = R.style.AppThemeLight_Black;
                    break;
                case 1:
                    style = R.style.AppThemeLight_Red;
                    break;
                case 2:
                    style = R.style.AppThemeLight_Orange;
                    break;
                case 3:
                    style = R.style.AppThemeLight_Yellow;
                    break;
                case 4:
                    style = R.style.AppThemeLight_Green;
                    break;
                default:
                    style = R.style.AppThemeLight_Blue;
                    break;
                case 6:
                    style = R.style.AppThemeLight_Purple;
                    break;
            }
        } else {
            switch (primaryColor) {
                case 0:
                    style = R.style.AppTheme_Black;
                    break;
                case 1:
                    style = R.style.AppTheme_Red;
                    break;
                case 2:
                    style = R.style.AppTheme_Orange;
                    break;
                case 3:
                    style = R.style.AppTheme_Yellow;
                    break;
                case 4:
                    style = R.style.AppTheme_Green;
                    break;
                case 5:
                    style = R.style.AppTheme_Blue;
                    break;
                case 6:
                    style = R.style.AppTheme_Purple;
                    break;
            }
        }

        return style;
    }

    /**
     * Must run before the activity inflates its views, because setTheme affects only views created
     * afterwards. loadColors runs first because the task description reads primaryColor. On
     * Lollipop and later, the app name, launcher bitmap and primary colour label the task in the
     * recents screen. Earlier versions instead set the launcher icon on the action bar when one
     * exists.
     */
    public static void applyTheme(Activity activity) {
        ThemeUtils.loadColors(activity);
        activity.setTheme(ThemeUtils.getThemeStyle(activity));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String label = activity.getResources().getString(com.abag.R.string.app_name);
            Bitmap icon = ThemeUtils.loadLauncherBitmap(activity);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(label, icon, ThemeUtils.primaryColor);
            activity.setTaskDescription(taskDesc);
        } else {
            if (activity.getActionBar() != null)
                activity.getActionBar().setIcon(ThemeUtils.getLauncherIconRes(activity));
        }
    }

    /**
     * Decodes the launcher mipmap into a new Bitmap on each call.
     */
    public static Bitmap loadLauncherBitmap(Context context) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), com.abag.R.mipmap.ic_launcher);
        return icon;
    }

    /**
     * Builds the same Lollipop-only task description as applyTheme without reapplying the theme.
     * primaryColor is whatever loadColors last cached, or 0 if it never ran.
     */
    public static void updateTaskDescription(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = ThemeUtils.loadLauncherBitmap(activity);
            String label = activity.getResources().getString(com.abag.R.string.app_name);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(label, icon, ThemeUtils.primaryColor);
            activity.setTaskDescription(taskDesc);
        }

    }

    @DrawableRes
    public static int getLauncherIconRes(Context context) {
        int iconRes = com.abag.R.mipmap.ic_launcher;
        return iconRes;
    }
}
