/*
 * Static accessors for single values in the app-private shared-preferences file "pref_user". Each
 * getter and setter pair shares one key string; the getter returns the caller's default when the
 * key has never been written, and the setter stores with commit, which writes synchronously before
 * returning. The class keeps no state of its own: every call looks the file up again through the
 * given Context, and any Context of the app reaches the same file, so a value written by one call
 * is seen by the next.
 */
package com.ixletia.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class UserPreferences {
    /**
     * Renaming a key string here or in its setter strands the value saved under the old key, and
     * reading a key with a different type than it was written with makes SharedPreferences throw
     * ClassCastException, so each key must keep one type.
     */
    public static String getPersonalizationUser(Context context, String def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getString("personalization_user", def);
    }

    public static void setPersonalizationUser(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // commit writes on the calling thread and its boolean success result is discarded, so
        // these setters report nothing back to their callers.
        pref.edit().putString("personalization_user", value).commit();
    }

    public static int getRecmdListNum(Context context, int def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getInt("key_recmd_list_num", def);
    }

    public static void setRecmdListNum(Context context, int value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putInt("key_recmd_list_num", value).commit();
    }

    /**
     * Flags like this start as whatever default each caller passes, so two callers passing
     * different defaults can read different values until the flag is first stored.
     */
    public static boolean getRecmdRedDot(Context context, boolean def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getBoolean("key_recmd_red_dot", def);
    }

    public static void setRecmdRedDot(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putBoolean("key_recmd_red_dot", value).commit();
    }

    public static String getPersonalizationPwd(Context context, String def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getString("personalization_pwd", def);
    }

    public static void setPersonalizationPwd(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putString("personalization_pwd", value).commit();
    }

    public static boolean getGuideSplshEnd(Context context, boolean def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getBoolean("guide_splsh_end", def);
    }

    public static void setGuideSplshEnd(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putBoolean("guide_splsh_end", value).commit();
    }

    public static boolean getGuideLoginBingShowed(Context context, boolean def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getBoolean("guide_login_bing_showed", def);
    }

    public static void setGuideLoginBingShowed(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putBoolean("guide_login_bing_showed", value).commit();
    }

    public static boolean getGuideGroupHelpShowed(Context context, boolean def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getBoolean("key_guide_group_help_showed", def);
    }

    public static void setGuideGroupHelpShowed(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putBoolean("key_guide_group_help_showed", value).commit();
    }

    /**
     * lastUserId and currentUserId are separate keys; writing one leaves the other unchanged, so
     * callers update each themselves.
     */
    public static String getLastUserId(Context context, String def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getString("lastUserId", def);
    }

    public static void setLastUserId(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putString("lastUserId", value).commit();
    }

    /**
     * ReadHistoryStore reads this with a null default to tag each reading log, so it yields null
     * there until setCurrentUserId has run.
     */
    public static String getCurrentUserId(Context context, String def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getString("currentUserId", def);
    }

    /**
     * Passing null to putString removes the key, after which getCurrentUserId returns the caller's
     * default again.
     */
    public static void setCurrentUserId(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putString("currentUserId", value).commit();
    }

    public static Set<String> getNoChatNotice(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // When the key is absent a fresh empty HashSet comes back; when present, SharedPreferences
        // forbids changing the returned instance, so copy it before adding or removing ids.
        return pref.getStringSet("no_chat_notice",new HashSet<String>());
    }

    public static void setNoChatNotice(Context context,Set<String> id) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // Saves the whole set under one key, replacing the previous one; to add a single id, read
        // the set, copy it, add to the copy and write the copy back.
        pref.edit().putStringSet("no_chat_notice",id).commit();
    }

    public static long getMissionUploadTime(Context context, long def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // The stored long is returned exactly as written; its unit is whatever the caller used
        // when setting it.
        return pref.getLong("mission_upload_time", def);
    }

    public static void setMissionUploadTime(Context context, long value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putLong("mission_upload_time", value).commit();
    }

    public static long getMissionTipsTimeMillis(Context context, long def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getLong("mission_tips_time_millis", def);
    }

    public static void setMissionTipsTimeMillis(Context context, long value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        pref.edit().putLong("mission_tips_time_millis", value).commit();
    }

    public static long getExamTipsTime(Context context, long def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // Exam, practice and contest tip times use three separate keys, so setting one leaves the
        // other two at their defaults.
        return pref.getLong("key_exam_tips_time", def);
    }

    public static void setExamTipsTime(Context context, long value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // Same effect as the chained form in the other setters: one editor, one put, one
        // synchronous commit.
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("key_exam_tips_time", value);
        editor.commit();
    }

    public static long getPrectiseTipsTime(Context context, long def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getLong("key_prectise_tips_time", def);
    }

    public static void setPrectiseTipsTime(Context context, long value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("key_prectise_tips_time", value);
        editor.commit();
    }

    public static long getContestTipsTime(Context context, long def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getLong("key_contest_tips_time", def);
    }

    public static void setContestTipsTime(Context context, long value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("key_contest_tips_time", value);
        editor.commit();
    }

    public static boolean getLoadOldBookShelf(Context context, boolean def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getBoolean("key_load_old_book_shelf", def);
    }

    public static void setLoadOldBookShelf(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("key_load_old_book_shelf", value);
        editor.commit();
    }

    public static boolean getLoadOldScanBook(Context context, boolean def) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        return pref.getBoolean("key_load_old_scan_book", def);
    }

    public static void setLoadOldScanBook(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("key_load_old_scan_book", value);
        editor.commit();
    }

    public static void setScanbookOvertimeTag(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("key_scanbook_overtime_tag", value);
        editor.commit();
    }

    public static boolean getScanbookOvertimeTag(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // Unlike most getters here the default is fixed rather than supplied: true whenever the
        // tag was never written.
        return pref.getBoolean("key_scanbook_overtime_tag", true);
    }

    public static void setUserAgreement(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("key_user_agreement", value);
        editor.commit();
    }

    public static boolean getUserAgreement(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // Fixed default of false, so this reads false until setUserAgreement has stored true.
        return pref.getBoolean("key_user_agreement", false);
    }
}
