/*
 * Static helpers: the two version readers ask PackageManager about this app's own package and fall
 * back to a neutral value, while openUrl hands a link to whichever app handles ACTION_VIEW.
 */
package com.galretra.sixcompetition.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * App information and opening links outside the app.
 */
public class AppUtils {

    /**
     * 当前安装的版本名，取不到时为""
     */
    public static String getVersionName(Context context) {
        try {
            // The app always queries its own package, so the catch mainly satisfies the checked
            // exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 当前安装的版本号，取不到时为0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 用外部浏览器打开链接
     */
    public static void openUrl(Context context, String url) {
        // The Uri decides which app receives it, e.g. an http link opens a browser; with no
        // matching app startActivity throws ActivityNotFoundException, and no new-task flag is
        // set, so pass an Activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
