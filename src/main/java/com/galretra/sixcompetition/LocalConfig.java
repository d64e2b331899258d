/*
 * Static helpers for login and version data: login fields and the version code are kept through
 * SharedPreferenceUtils, while the fetched Version object is held only in memory.
 */
package com.galretra.sixcompetition;

import android.content.Context;

import co.galretra.commonservice.entity.Version;

import com.google.gson.Gson;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;

/**
 * 存储全局数据
 */
public class LocalConfig {
    /**
     * Logs out by overwriting the stored fields with empty values and false instead of removing
     * the keys.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferenceUtils.putString(context, "userInfo", "");
        SharedPreferenceUtils.putString(context, "loginInfo", "");
        SharedPreferenceUtils.putString(context, "token", "");
        SharedPreferenceUtils.putBoolean(context, "isLogin",false);
    }

    public static LoginBean.UserBean getUserInfo(Context context) {
        String json = SharedPreferenceUtils.getString(context, "userInfo");
        // Gson returns null for an empty string, so after clearLoginInfo this yields null instead
        // of a user.
        return new Gson().fromJson(json, LoginBean.UserBean.class);
    }

    /**
     * Null until setVersion is called, and lost when the process ends.
     */
    private static Version cachedVersion = null;
    public static void setVersion(Version version) {
        cachedVersion = version;
    }

    public static Version getVersion() {
        return cachedVersion;
    }

    public static void setVersionCode(Context context, int versionCode) {
        SharedPreferenceUtils.putInt(context, "version", versionCode);
    }

    public static int getVersionCode(Context context) {
        return SharedPreferenceUtils.getInt(context, "version");
    }
}
