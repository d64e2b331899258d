/*
 * Base screen for the app's activities. onCreate sets the layout from getLayoutId, creates the
 * loading dialog and registers a local broadcast receiver for the logout action. It then calls
 * initViews, initData and initListeners in that order, so subclasses can build on the views and
 * fields already prepared. The receiver lives from onCreate to onDestroy, and each resume stores
 * the screen in a shared static field and reports it to the analytics agent.
 */
package com.galretra.sixcompetition;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jph.takephoto.app.TakePhotoActivity;
import com.galretra.sixcompetition.customview.RequestDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends TakePhotoActivity {

    /**
     * Set to this in onCreate, so anonymous listeners and subclasses can reach the activity
     * without a qualified this.
     */
    public Activity activity;
    public LinearLayout backLayout;
    public TextView titleText;
    public TextView rightText;

    // 加载进度条
    public RequestDialog requestDialog;

    // 获取一个单例的本地广播对象
    public LocalBroadcastManager broadcastManager;
    private LocalBroadcastReceiver receiver;
    private IntentFilter intentFilter;

    /**
     * The layout is passed to setContentView before initViews runs, so views looked up in
     * initViews already exist.
     */
    protected abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();

    //微信对象
    public IWXAPI wxApi;

    /** The screen last resumed: HomeActivity shows the update dialog over it. */
    public static Activity frontActivity;

    /**
     * wxApi stays null until this is called, so callers must call it before they use wxApi.
     */
    public void registerWxApi(){
        wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
        wxApi.registerApp("YOUR_WX_APP_ID"); // 将AppId注册的微信。
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Overwritten on each resume; nothing here clears it on pause or destroy, so it keeps the
        // last screen that was resumed.
        frontActivity = this;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // 设置布局
        setContentView(getLayoutId());
        requestDialog = new RequestDialog(activity , R.style.ProgressDialog);

        //初始化广播
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_login_out");
        receiver = new LocalBroadcastReceiver();
        // Each activity registers its own receiver instance here, and onDestroy unregisters that
        // same instance.
        broadcastManager.registerReceiver(receiver , intentFilter);

        // 初始化视图
        initViews();
        // 初始化显示数据
        initData();
        // 初始化监听器
        initListeners();

    }

    // 设置标题栏显示返回
    public void setTitleWithBack(String titleText) {
        initTitle(titleText, true);
    }

    /**
     * Requires the current layout to contain tvTitle, llBack and tvRight. The title is set in
     * every case, and when showBack is false the back area gets no click listener.
     */
    public void initTitle(String titleStr, Boolean showBack) {
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(titleStr);
        backLayout = (LinearLayout) findViewById(R.id.llBack);
        rightText = (TextView) findViewById(R.id.tvRight);

        if (showBack) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the manager holds no reference to this
        // activity once it is finished.
        broadcastManager.unregisterReceiver(receiver);
    }

    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
