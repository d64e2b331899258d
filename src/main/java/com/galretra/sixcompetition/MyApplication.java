/*
 * Runs once per process at startup. It starts the X5 web engine setup and configures the analytics
 * SDK with the install channel and the phone device type.
 */
package com.galretra.sixcompetition;

import android.app.Application;

import com.galretra.sixcompetition.utils.ChannelUtils;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // 使用x5内核
        initX5();

        // 初始化Umeng
        UMConfigure.init(getApplicationContext(),"YOUR_UMENG_APP_KEY",
                ChannelUtils.getChannel(this),UMConfigure.DEVICE_TYPE_PHONE,"");

    }

    private void initX5() {
        // The callback only logs whether the X5 engine loaded, and the core-init hook does
        // nothing.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功
                MyLogUtils.logInfo("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
