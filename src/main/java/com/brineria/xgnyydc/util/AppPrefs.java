/*
 * Wraps one private SharedPreferences file behind typed getters and setters, each bound to one
 * fixed key. Every call fetches the preferences afresh, and every write uses apply, so callers
 * need no setup and no instance. getUser is the only method with logic: it falls back to building
 * user JSON from the separately saved id, book and the app's configured avatar.
 */
package com.brineria.xgnyydc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.user.UserInfo;

/**
 * The app's stored settings and session values, all in the "local_kuy" preferences file.
 */
public class AppPrefs {
    private static final String FILE = "local_kuy";

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // A key never written reads as "", so callers test isEmpty rather than null.
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Removes every stored value. */
    public static void clear(Context context) {
        // This wipes settings, the agreement flag and the ad index as well as the session, since
        // all share the one file.
        prefs(context).edit().clear().apply();
    }

    // User and session
    public static String getUserId(Context context) { return getString(context, "user_id"); }
    /**
     * Session values kept as plain strings under their own keys.
     */
    public static void saveUserId(Context context, String userId) { putString(context, "user_id", userId); }
    public static String getToken(Context context) { return getString(context, "token"); }
    public static void saveToken(Context context, String token) { putString(context, "token", token); }
    public static String getOpenId(Context context) { return getString(context, "open_id"); }
    /**
     * The logged-in user as UserInfo JSON: the one a paid-record login stored, else the user id and
     * book the login path saved, with the avatar it received; "" before any login.
     */
    public static String getUser(Context context) {
        // Order of checks: saved "user" JSON wins. If none is saved and user_id is also empty, the
        // empty string is returned. Only otherwise is a UserInfo built from user_id, book_id and
        // MyApplication.appConfig.avatar. For example, with no "user" saved, user_id "42" and
        // book_id "7", the result is the JSON of a UserInfo with id "42", book_id "7" and the
        // configured avatar. The built JSON is never stored, so it is rebuilt on each call.
        String user = getString(context, "user");
        if (!user.isEmpty() || getUserId(context).isEmpty()) return user;
        UserInfo info = new UserInfo();
        info.setId(getUserId(context));
        info.setBook_id(getBookId(context));
        info.setHeadimgurl(MyApplication.appConfig.avatar);
        return JSON.toJSONString(info);
    }
    public static void putUser(Context context, String userJson) { putString(context, "user", userJson); }
    /**
     * The login status and the raw login reply are stored here but read elsewhere, if at all, not
     * through this class.
     */
    public static void saveLoginStatus(Context context, int status) { putInt(context, "login_status", status); }
    public static void saveLoginResult(Context context, String result) { putString(context, "login_result", result); }
    public static void setPendingAuth(Context context, String state) { putString(context, "pending_auth", state); }
    public static String getVipStatus(Context context) { return getString(context, "vip"); }
    /**
     * Stored as text, so setVipFlag(1) makes getVipStatus return "1"; "" means never set.
     */
    public static void setVipFlag(Context context, int vip) { putString(context, "vip", String.valueOf(vip)); }
    /**
     * Both flags default to 0 when never written.
     */
    public static int getIfFree(Context context) { return getInt(context, "if_free", 0); }
    public static int getAgreeFlag(Context context) { return getInt(context, "agree", 0); }
    public static void saveAgreeFlag(Context context, int agree) { putInt(context, "agree", agree); }

    // Current book
    public static String getBookId(Context context) { return getString(context, "book_id"); }
    /**
     * The current book's id and its full JSON live under separate keys and are written separately,
     * so callers must keep them in step.
     */
    public static void saveBookId(Context context, String bookId) { putString(context, "book_id", bookId); }
    public static String getBookJson(Context context) { return getString(context, "book"); }
    public static void saveBookJson(Context context, String bookJson) { putString(context, "book", bookJson); }
    /**
     * A key of its own, apart from book_id; writing one does not change the other.
     */
    public static void putDataBookId(Context context, String bookId) { putString(context, "data_book_id", bookId); }
    /** "1" when the current book is paid for. */
    public static String getActiveState(Context context) { return getString(context, "active"); }
    public static void setActive(Context context, String active) { putString(context, "active", active); }
    /** 1 after the user left for the store review; the payment screens then log out on return. */
    public static int getRatePrompt(Context context) { return getInt(context, "rate_prompt", 0); }
    public static void setRatePrompt(Context context, int prompt) { putInt(context, "rate_prompt", prompt); }

    // Ads and shares
    public static String getAdsJson(Context context) { return getString(context, "ads"); }
    public static void setAdsJson(Context context, String adsJson) { putString(context, "ads", adsJson); }
    public static String getAdsEnabled(Context context) { return getString(context, "ads_enabled"); }
    /**
     * Defaults to 0, the first ad, when nothing is saved.
     */
    public static int getSavedAdIndex(Context context) { return getInt(context, "ad_index", 0); }
    public static void setSavedAdIndex(Context context, int index) { putInt(context, "ad_index", index); }
    public static void putAppShares(Context context, String sharesJson) { putString(context, "app_shares", sharesJson); }

    // Settings
    public static String getFirstToggle(Context context) { return getString(context, "toggle1"); }
    /**
     * Each toggle is kept as a string, "" until first set, so callers decide what text means on or
     * off.
     */
    public static void setFirstToggle(Context context, String value) { putString(context, "toggle1", value); }
    public static String getSecondToggle(Context context) { return getString(context, "toggle2"); }
    public static void setSecondToggle(Context context, String value) { putString(context, "toggle2", value); }
    public static String getThirdToggle(Context context) { return getString(context, "toggle3"); }
    public static void setThirdToggle(Context context, String value) { putString(context, "toggle3", value); }
    public static String getAutoPlaySetting(Context context) { return getString(context, "auto_play"); }
    public static String getGuideFlag(Context context) { return getString(context, "guide"); }
    public static void setGuideFlag(Context context, String value) { putString(context, "guide", value); }
    /** Pause between words in milliseconds. */
    public static int getAutoPlayInterval(Context context) { return getInt(context, "play_interval", 2000); }
    public static void setAutoPlayInterval(Context context, int millis) { putInt(context, "play_interval", millis); }
    /** How often each word is read. */
    public static int getReadStyle(Context context) { return getInt(context, "read_style", 2); }
    public static void setReadStyle(Context context, int style) { putInt(context, "read_style", style); }
}
