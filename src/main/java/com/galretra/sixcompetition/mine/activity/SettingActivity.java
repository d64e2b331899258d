/*
 * Builds the settings screen reached from the user's profile. Rows open the account, password,
 * address and about screens; one clears the cache, one checks for an update, and one logs out
 * after a confirm dialog. Logout plays a Lottie animation while it sends the stored token to the
 * server. On code 1 it wipes the saved token, phone and login flag, returns to HomeActivity and
 * finishes. The update check posts has_new_version on RxBus only when the server reports a higher
 * version code than the installed one, and leaving by back posts refresh_user_infos.
 */
package com.galretra.sixcompetition.mine.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.galretra.commonservice.CommonServiceApi;
import co.galretra.commonservice.ErrorCode;
import co.galretra.commonservice.ServiceListener;
import co.galretra.commonservice.entity.Version;

import com.airbnb.lottie.LottieAnimationView;
import com.hwangjr.rxbus.RxBus;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.LocalConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.customview.MyDialog;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.utils.AppUtils;
import com.galretra.sixcompetition.utils.ChannelUtils;
import com.galretra.sixcompetition.utils.DataCleanManager;
import com.galretra.sixcompetition.utils.IntentUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.HashMap;

import retrofit2.Response;

//我的页面设置界面
public class SettingActivity extends BaseActivity{

    private TextView accountText;  //绑定新账号

    private TextView changePwdText;  //修改密码

    private TextView addressText;  //收货地址

    private LinearLayout clearCacheLayout;  //清除缓存

    private TextView cacheSizeText;  //缓存大小

    private TextView aboutText;  //关于我们

    private TextView quitText;  //退出登录

    private TextView updateText;  //检查更新

    /**
     * Loaded in initData but only played during logout.
     */
    private LottieAnimationView loadingAnimation;  //退出时的加载动画

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {
        accountText = findViewById(R.id.tvAccount);
        changePwdText = findViewById(R.id.tvChangePwd);
        addressText = findViewById(R.id.tvAddress);
        clearCacheLayout = findViewById(R.id.llClear);
        cacheSizeText = findViewById(R.id.tvCacheCount);
        aboutText = findViewById(R.id.tvAbout);
        quitText = findViewById(R.id.tvQuit);
        loadingAnimation = findViewById(R.id.animationView);
        updateText = findViewById(R.id.tvUpdate);
        registerWxApi();
    }

    @Override
    public void initData() {
        initTitle("设置", false);

        //获取缓存大小
        try {
            // getTotalCacheSize returns ready-made display text. If it throws, the row shows 0KB
            // instead.
            cacheSizeText.setText(DataCleanManager.getTotalCacheSize(activity));
        } catch (Exception e) {
            cacheSizeText.setText("0KB");
        }

        // Loads the animation file and its image folder from assets up front, so logout only has
        // to call playAnimation.
        loadingAnimation.setAnimation("images/super.json");  //只在退出时显示动画
        loadingAnimation.setImageAssetsFolder("images/");
    }

    @Override
    public void initListeners() {
        //点击关闭该界面
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the title-bar back button through onBackPressed so that this exit also
                // posts the refresh event.
                onBackPressed();
            }
        });

        //检查更新的点击事件
        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForUpdate();
            }
        });

        //退出登录的点击事件
        quitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs only from the confirm button. The cancel listener adds no action of
                // its own.
                new MyDialog(activity).builder().setMsg("确认注销登录状态吗?")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                }).show();
            }
        });

        // 关于我们点击监听事件
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(activity,AboutActivity.class);
            }
        });

        //清除缓存的点击事件
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCleanManager.clearCache(activity);
                // The label is reset by hand after clearing rather than read again from
                // DataCleanManager.
                cacheSizeText.setText("0K");
                ToastUtils.showToast(activity,"清除成功");
            }
        });

        // 设置收货地址的点击事件
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(activity, AddressListActivity.class);
            }
        });

        // 修改密码的点击事件
        changePwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(activity, ResetPwdActivity.class);
            }
        });

        // 修改账号的点击事件
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(activity, BindAccountActivity.class);
            }
        });

    }

    //退出登录的方法
    private void logout() {
        // Started before the request. Each of the three callbacks below calls cancelAnimation(), so every
        // outcome ends it.
        loadingAnimation.playAnimation();  //显示退出动画
        //封装参数
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        headerParams.put("XX-Device-Type", "mobile");

        RequestAddHeaderPresent present = new RequestAddHeaderPresent(requestDialog,activity,headerParams,new NetInterface() {

            @Override
            public void onSuccess(Response response) {
                // Only code 1 clears the saved session. Any other code leaves the user logged in
                // and just stops the animation.
                BaseBean baseBean = (BaseBean) response.body();
                //退出登录时清除保存的一些信息
                if(baseBean.getCode() == 1) {
                    // Empty strings and false mark the user as logged out for later reads of these
                    // keys. For example, the token header sent by ResetPwdActivity would then be
                    // empty.
                    SharedPreferenceUtils.putString(activity, "token", "");
                    SharedPreferenceUtils.putString(activity, "phone", "");
                    SharedPreferenceUtils.putBoolean(activity, "isLogin", false);
                    // Opens HomeActivity with the argument "set", then finishes this screen so it
                    // is removed from the back stack.
                    HomeActivity.start(activity, "set");
                    activity.finish();
                }
                loadingAnimation.cancelAnimation();
            }

            @Override
            public void onError(String error) {
                loadingAnimation.cancelAnimation();
            }

            @Override
            public void onNoNetwork() {
                loadingAnimation.cancelAnimation();
            }
        });

        // The logout call takes an empty body; the token travels only in the headers.
        HashMap<String, String> params = new HashMap<>();
        present.execute(present.apiService.logout(params));
    }

    //检查更新的方法
    public void checkForUpdate(){
        // Sends the channel and the installed version code. The result is handled below by version
        // code.
        CommonServiceApi.checkVersion(this, ChannelUtils.getChannel(this), AppUtils.getVersionCode(activity), new ServiceListener<Version>() {
            @Override
            public void onSuccess(Context context, Version data) {
                // A reply missing the object, its name or its code is ignored, with no message to
                // the user.
                if(data != null && data.versionName != null && data.versionCode != null) {
                    try {
                        PackageManager manager = context.getPackageManager();
                        // Compares against the installed versionCode read from PackageManager. For
                        // example, installed 12 against server 13 posts the event, while 13
                        // against 13 posts nothing.
                        int current_version = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
                        if (current_version < data.versionCode) {
                            // The new version is stored in LocalConfig before the event goes out,
                            // so has_new_version listeners can read it from there.
                            LocalConfig.setVersion(data);
                            RxBus.get().post("has_new_version", data);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }

            // Errors and failures are dropped without a message, so a failed check shows nothing
            // to the user.
            @Override
            public void onError(Context context, ErrorCode errorCode) {

            }

            @Override
            public void onFailure(Context context, ErrorCode errorCode) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Posted on every exit through back, whether or not anything changed here, so subscribers
        // reload the user info.
        RxBus.get().post("refresh_user_infos", "refresh");
        finish();
    }

}
