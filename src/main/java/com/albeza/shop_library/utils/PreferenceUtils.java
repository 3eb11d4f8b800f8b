/*
 * Gives static read and write access to one SharedPreferences file through a static reference that
 * getInstance fills; the returned instance holds no state of its own. Writes use apply, so they
 * are visible in memory at once and reach disk asynchronously. Reads fall back to an empty string,
 * 0 or false when a key is absent.
 */
package com.albeza.shop_library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file "albeza_shop". getInstance(Context) must run first (MyApplication).
 */
public class PreferenceUtils {
    private static final String FILE_NAME = "albeza_shop";
    private static PreferenceUtils instance;
    private static SharedPreferences sp;

    private PreferenceUtils() {
    }

    public static synchronized PreferenceUtils getInstance(Context context) {
        // Runs on every call, so the preferences are fetched again from whichever context was
        // passed last.
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new PreferenceUtils();
        }
        return instance;
    }

    public static void saveParam(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void saveParam(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void saveParam(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static String getStringParam(String key) {
        return getStringParam(key, "");
    }

    public static String getStringParam(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static int getIntParam(String key) {
        return getIntParam(key, 0);
    }

    public static int getIntParam(String key, int defValue) {
        // A key stored with another type makes the typed getter throw ClassCastException, e.g. a
        // value saved with saveParam(key, "5") and read with getIntParam(key).
        return sp.getInt(key, defValue);
    }

    public static boolean getBooleanParam(String key) {
        return getBooleanParam(key, false);
    }

    public static boolean getBooleanParam(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
