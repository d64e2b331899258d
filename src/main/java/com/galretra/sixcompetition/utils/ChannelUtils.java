/*
 * Reads one string from the application's manifest meta-data, with no caching, so each call
 * queries PackageManager again.
 */
package com.galretra.sixcompetition.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel, from the UMENG_CHANNEL meta-data of the application.
 */
public class ChannelUtils {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getString returns null, not "", when the key is absent; "" comes only from the
            // catch.
            return info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
