/*
 * Reads and writes typed values in one private preferences file. Every getter returns a fixed
 * default when the key is missing. Reading a key that was stored with another type throws
 * ClassCastException.
 */
package com.galretra.sixcompetition.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the app, all in one preferences file.
 */
public class SharedPreferenceUtils {
    private static final String FILE_NAME = "sixcompetition";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // straight after already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 未存过时为""
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static String getStringOrDefault(Context context, String key, String defValue) {
        // Unlike getString, the caller chooses what a missing key yields, and that may be null.
        return getPreferences(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 未存过时为false
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * 未存过时为0
     */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }
}
