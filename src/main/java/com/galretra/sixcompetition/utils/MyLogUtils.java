/*
 * Thin wrappers that pass tag and message unchanged to Log.d and Log.i, so debug and info logging
 * go through one place.
 */
package com.galretra.sixcompetition.utils;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class MyLogUtils {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
