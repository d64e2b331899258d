/*
 * Runs once per start: logs the caller's "from" extra, clears the stored login, opens the login
 * screen with from set to home, and stops itself.
 */
package com.galretra.sixcompetition.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galretra.sixcompetition.LocalConfig;
import com.galretra.sixcompetition.login.LoginActivity;

/**
 * Started when a response says the login has expired (code 10001): clears the stored login and
 * opens the login screen, as HomeActivity does on "login_out".
 */
public class LoginService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogUtils.logDebug("LoginService", "login expired, from " + intent.getStringExtra("from"));
        LocalConfig.clearLoginInfo(this);
        Intent login = new Intent(this, LoginActivity.class);
        login.putExtra("from", "home");
        // 从Service启动Activity需要新任务栈
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(login);
        // stopSelf(startId) stops the service only if no newer start came in. START_NOT_STICKY
        // keeps the system from restarting it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
