/*
 * Reads and writes per-user flags, ids, credentials and reminder timestamps through static
 * getter/setter pairs over one private SharedPreferences file. Every accessor shown opens the file
 * named by PREF_NAME_USER with MODE_PRIVATE and touches exactly one key. Callers therefore share
 * no state beyond the stored file and need no set-up or call order. Getters return the caller's
 * default when a key is absent, and setters write with commit. A key must always be read with the
 * same type it was written with.
 */
package org.geometerplus.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PreferenceBag {

    /**
     * Name of the preferences file used by every method below; changing it makes values saved
     * earlier unreachable.
     */
    public static final String PREF_NAME_USER = "pref_user";
    public static final String PREF_NAME_APP = "pref_app";

    /**
     * The key strings, not the constant names, are what is stored on disk. Each string must stay
     * exactly as written, spelling included, or previously saved data will no longer be found.
     */
    private static final String KEY_PERSONAL_USER = "personalization_user";

    private static final String KEY_PERSONAL_PWD = "personalization_pwd";

    private static final String KEY_GUIDE_SPALSH_END = "guide_splsh_end";

    private static final String KEY_GUIDE_LOGIN_BING_SHOWED = "guide_login_bing_showed";

    private static final String KEY_GUIDE_MAIN_BING_SHOWED = "guide_main_bing_showed";

    private static final String KEY_GUIDE_GROUP_HELP_SHOWED = "key_guide_group_help_showed";

    /**
     * The last and the current user id are kept under separate keys, so setting one never changes
     * the other.
     */
    private static final String KEY_LAST_USER_ID = "lastUserId";

    private static final String KEY_USER_ID = "currentUserId";

    /**
     * Holds a set of strings rather than a single value; only getNoChatNotice and setNoChatNotice
     * use it.
     */
    private static final String KEY_NO_CHAT_NOTICE = "no_chat_notice";

    /**
     * The timestamp keys below are stored as longs with no unit conversion in this class, so
     * readers and writers must agree on the unit.
     */
    private static final String KEY_MISSION_UPLOAD_TIME = "mission_upload_time";
    private static final String KEY_MISSION_TIPS_TIME_MILLIS = "mission_tips_time_millis";
    private static final String KEY_EXAM_TIPS_TIME = "key_exam_tips_time";
    private static final String KEY_CONTEST_TIPS_TIME = "key_contest_tips_time";
    private static final String KEY_QN_TIPS_TIME = "key_qn_tips_time";
    private static final String KEY_VOTE_TIPS_TIME = "key_vote_tips_time";
    private static final String KEY_LOAD_OLD_CHAT_MESSAGE = "key_load_old_chat_message";
    private static final String KEY_LOAD_OLD_BOOK_SHELF = "key_load_old_book_shelf";
    private static final String KEY_LOAD_OLD_SCAN_BOOK = "key_load_old_scan_book";

    private static final String KEY_SERVER_BASE = "server_base";
    private static final String KEY_SERVER_HAS_SET_ORIGIN = "has_server_origin";

    private static final String KEY_APK_TASK_ID = "apkTaskId";
    private static final String KEY_APK_LINK = "apkLink";

    private static final String KEY_CHAT_LOGOUT = "chat_logout";

    private static final String KEY_SCANBOOK_OVERTIME = "key_scanbook_overtime_tag";

    /**
     * Returns defaultValue when the key has never been written, so callers decide what an absent
     * user name means.
     */
    public static String getPersonalUser(Context context, String defaultValue) {
        // getSharedPreferences caches the instance per file name within the process, so opening it
        // on every call does not reread the file each time.
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getString(KEY_PERSONAL_USER, defaultValue);
    }

    /**
     * Overwrites any earlier value; passing null removes the key, so the next read returns the
     * caller's default.
     */
    public static void setPersonalUser(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is on disk when the method returns; on the
        // main thread this blocks until the write finishes.
        preferences.edit().putString(KEY_PERSONAL_USER, value).commit();
    }

    public static String getPersonalPwd(Context context, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getString(KEY_PERSONAL_PWD, defaultValue);
    }

    /**
     * Saved as a plain string under its own key, in the same private file as the user name.
     */
    public static void setPersonalPwd(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_PERSONAL_PWD, value).commit();
    }

    /**
     * The caller chooses the default. For example, passing false makes a fresh install read the
     * guide as not finished until setGuideSpalshEnd(context, true) has run.
     */
    public static boolean getGuideSpalshEnd(Context context, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_GUIDE_SPALSH_END, defaultValue);
    }

    public static void setGuideSpalshEnd(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_GUIDE_SPALSH_END, value).commit();
    }

    /**
     * The method names say Bind while the key constant says BING; only the stored string matters
     * when reading the value back.
     */
    public static boolean getGuideLoginBindShowed(Context context, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_GUIDE_LOGIN_BING_SHOWED, defaultValue);
    }

    public static void setGuideLoginBindShowed(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_GUIDE_LOGIN_BING_SHOWED, value).commit();
    }

    public static boolean getGuideMainBindShowed(Context context, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_GUIDE_MAIN_BING_SHOWED, defaultValue);
    }

    public static void setGuideMainBindShowed(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_GUIDE_MAIN_BING_SHOWED, value).commit();
    }

    /**
     * Each guide flag has its own key, so marking one guide as shown leaves the others untouched.
     */
    public static boolean getGuideGroupHelpShowed(Context context, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_GUIDE_GROUP_HELP_SHOWED, defaultValue);
    }

    public static void setGuideGroupHelpShowed(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_GUIDE_GROUP_HELP_SHOWED, value).commit();
    }

    public static String getLastUserId(Context context, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getString(KEY_LAST_USER_ID, defaultValue);
    }

    public static void setLastUserId(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_LAST_USER_ID, value).commit();
    }

    public static String getUserId(Context context, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getString(KEY_USER_ID, defaultValue);
    }

    /**
     * Only the current-user key changes; callers who want to remember the previous user must call
     * setLastUserId themselves.
     */
    public static void setUserId(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_USER_ID, value).commit();
    }

    public static Set<String> getNoChatNotice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        // Returns an empty set when nothing is stored. The returned set belongs to
        // SharedPreferences and must not be modified, so copy it before adding or removing
        // entries.
        return preferences.getStringSet(KEY_NO_CHAT_NOTICE, new HashSet<String>());
    }

    public static void setNoChatNotice(Context context, Set<String> value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        // Pass a new set rather than the one from getNoChatNotice edited in place; otherwise the
        // editor may see no change and skip writing it.
        preferences.edit().putStringSet(KEY_NO_CHAT_NOTICE, value).commit();
    }

    /**
     * If the key was ever stored with another type, getLong throws ClassCastException instead of
     * returning the default.
     */
    public static long getMissionUploadTime(Context context, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_MISSION_UPLOAD_TIME, defaultValue);
    }

    public static void setMissionUploadTime(Context context, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        preferences.edit().putLong(KEY_MISSION_UPLOAD_TIME, value).commit();
    }

    /**
     * 用户最后一次点击"不再提示"的日期
     */
    public static long getMissionTipsTimeMillis(Context context, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_MISSION_TIPS_TIME_MILLIS, defaultValue);
    }

    public static void setMissionTipsTimeMillis(Context context, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        preferences.edit().putLong(KEY_MISSION_TIPS_TIME_MILLIS, value).commit();
    }

    /**
     * 考试 提示更新的时间
     */
    public static long getExamTipsTime(Context context, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_EXAM_TIPS_TIME, defaultValue);
    }

    public static void setExamTipsTime(Context context, long currentTiemsMillis) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        // Same effect as the one-line setters above: put the long under one key, then commit.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(KEY_EXAM_TIPS_TIME, currentTiemsMillis);
        edit.commit();
    }

    /**
     * 竞赛 提示更新的时间
     */
    public static long getContestTipsTime(Context context, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_CONTEST_TIPS_TIME, defaultValue);
    }

    /**
     * Each tips time uses its own key, so updating the exam, contest, Qn or vote time never
     * overwrites another.
     */
    public static void setContestTipsTime(Context context, long currentTiemsMillis) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(KEY_CONTEST_TIPS_TIME, currentTiemsMillis);
        edit.commit();
    }

    /**
     * Qn 提示更新的时间
     */
    public static long getQnTipsTime(Context context, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_QN_TIPS_TIME, defaultValue);
    }

    public static void setQnTipsTime(Context context, long currentTiemsMillis) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(KEY_QN_TIPS_TIME, currentTiemsMillis);
        edit.commit();
    }

    /**
     * 投票 提示更新的时间
     */
    public static long getVoteTipsTime(Context context, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_VOTE_TIPS_TIME, defaultValue);
    }

    public static void setVoteTipsTime(Context context, long currentTiemsMillis) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(KEY_VOTE_TIPS_TIME, currentTiemsMillis);
        edit.commit();
    }

    /**
     * 是否加载历史聊天消息
     */
    public static boolean getIsLoadOldMessage(Context context, boolean defaultValue) {
        // An unset key returns the caller's default; once a value is stored, the saved flag wins
        // whatever default is passed.
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_LOAD_OLD_CHAT_MESSAGE, defaultValue);
    }

    public static void setIsLoadOldMessage(Context context, boolean isLoad) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(KEY_LOAD_OLD_CHAT_MESSAGE, isLoad);
        edit.commit();
    }

    /**
     * 是否加载旧书架
     */
    public static boolean getIsLoadOldBookShelf(Context context, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_LOAD_OLD_BOOK_SHELF, defaultValue);
    }

    public static void setIsLoadOldBookShelf(Context context, boolean isLoad) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(KEY_LOAD_OLD_BOOK_SHELF, isLoad);
        edit.commit();
    }

    /**
     * 扫书是否超出限制
     */
    public static void setScanbookOverTime(Context context, boolean overTime) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(KEY_SCANBOOK_OVERTIME, overTime);
        edit.commit();
    }

    /**
     * 获取扫书是否超出限制
     */
    public static boolean getScanbookOverTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        // Unlike the other getters there is no default parameter. An unset key reads as true, so a
        // fresh install reports the limit as exceeded until setScanbookOverTime(context, false) is
        // stored.
        return preferences.getBoolean(KEY_SCANBOOK_OVERTIME, true);
    }

    /**
     * 是否加载旧的扫书记录
     */
    public static boolean getIsLoadOldScanBook(Context context, boolean defaultValue) {
        // Reads the boolean written by setIsLoadOldScanBook; the three load-old flags for chat,
        // shelf and scan records are independent keys.
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_LOAD_OLD_SCAN_BOOK, defaultValue);
    }

    /**
     * Mirrors getIsLoadOldScanBook and commits before returning, so a read right afterwards sees
     * the new flag.
     */
    public static void setIsLoadOldScanBook(Context context, boolean isLoad) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(KEY_LOAD_OLD_SCAN_BOOK, isLoad);
        edit.commit();
    }

}
