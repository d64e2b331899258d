/*
 * Splash screen that shows a full-screen image, waits three seconds on a background thread, then
 * opens either the guide pages or the home screen and finishes itself. The guide is chosen on
 * first launch or when the stored version name differs from the running one. Both markers are
 * written afterwards, so later launches go home until the version changes. Closing the splash
 * during the wait interrupts the thread and skips the jump.
 */
package com.galretra.sixcompetition.activity;

import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.utils.AppUtils;
import com.galretra.sixcompetition.utils.IntentUtils;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;

public class WelcomeActivity extends BaseActivity {

    ImageView backgroundImage;
    /** Waits 3 s, then opens the guide or home; interrupted when the splash is closed first. */
    private Thread jumpThread;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.ivBackground);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        //获取大致屏幕尺寸
        double x = Math.pow(metric.widthPixels / metric.xdpi, 2);
        double y = Math.pow(metric.heightPixels / metric.ydpi, 2);
        //屏幕尺寸
        double screenInches = Math.sqrt(x + y);
        MyLogUtils.logDebug("获取屏幕尺寸",metric.xdpi+"   "+metric.ydpi+"  "+metric.density+"  "+
                (metric.widthPixels / metric.xdpi)+"  "+(metric.heightPixels / metric.ydpi)+"  "+
                metric.widthPixels +"  "+ metric.heightPixels  + "  " + screenInches);
        Glide.with(activity)
                .load(R.mipmap.welcome)
                .placeholder(R.mipmap.welcome)
                .dontAnimate()
                .override(metric.widthPixels, metric.heightPixels)
                .into(backgroundImage);
    }

    @Override
    public void initData() {
        // 3秒后执行跳转
       jumpThread = new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // The splash was closed before the wait ended: open nothing.
                e.printStackTrace();
                return;
            }

           MyLogUtils.logDebug("----", "===" +
                   SharedPreferenceUtils.getBoolean(activity, "isFirstEntry"));
           // 先判断是否第一次进入app
            if (!SharedPreferenceUtils.getBoolean(activity, "isFirstEntry") ||
                    !SharedPreferenceUtils.getStringOrDefault(activity, "versions",
                            "1.0.0").equals(AppUtils.getVersionName(activity))) {
                IntentUtils.startActivity(activity, IndexActivity.class);
            } else {
                HomeActivity.start(activity, "welcome");
            }
            // Written after the choice above, so the check always sees the values left by the
            // previous launch.
            SharedPreferenceUtils.putBoolean(activity, "isFirstEntry", true);
           SharedPreferenceUtils.putString(activity, "versions",
                   AppUtils.getVersionName(activity));
            finish();
       });
       jumpThread.start();
    }

    @Override
    protected void onDestroy() {
        // An interrupt stops the jump only while the thread is still sleeping; once past the wait,
        // the jump still runs.
        jumpThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void initListeners() {

    }


}
