/*
 * Shows the account's masked phone number and its WeChat binding state, and lets the user bind or
 * unbind WeChat or go on to change the phone. Binding is a chain of steps. A tap sends a WeChat
 * SendAuth request, and the authorization code comes back later as a BindAccountEvent on EventBus.
 * One worker thread trades the code for an access token and openid, and a second worker thread
 * fetches the profile. The profile is then handed back to the main thread, where bindWeiXin sends
 * it to the app server. wxStatus is the shared state: loadBindStatus sets it, a successful bind or
 * unbind changes it, and the tap handler reads it to choose between binding and unbinding.
 */
package com.galretra.sixcompetition.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.BuildConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.bean.BindAccountEvent;
import com.galretra.sixcompetition.customview.MyDialog;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.login.bean.WeiXinBean;
import com.galretra.sixcompetition.mine.bean.BindAccountStatusBean;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * @ClassName BindAccountActivity
 * @Desc 账号绑定
 */
public class BindAccountActivity extends BaseActivity {

    private LinearLayout weiXinLayout, phoneLayout;
    private TextView phoneText, weiXinBindText;
    private IWXAPI bindWxApi;
    private String phone = "";

    /**
     * 1 is shown as bound; any other value is shown as unbound. The tap handler starts binding
     * only when the value is 0 and offers unbinding otherwise.
     */
    private int wxStatus = 0;
    /**
     * Written by fetchAccessToken on its worker thread from the token response.
     */
    private String openId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_account;
    }

    @Override
    public void initViews() {
        // Registration happens here and is undone in onDestroy. Between the two, onThirdLogin can
        // receive BindAccountEvent posts.
        EventBus.getDefault().register(activity);

        phoneLayout = (LinearLayout) findViewById(R.id.llPhone);
        weiXinLayout = (LinearLayout) findViewById(R.id.llWeiXin);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        weiXinBindText = (TextView) findViewById(R.id.tvWeiXinBind);
    }

    //初始化数据
    @Override
    public void initData() {
        setTitleWithBack("账号绑定");
        // Stored before any WeChat request can be sent from this screen; this class never reads
        // the value back.
        SharedPreferenceUtils.putString(activity, "thirdLogin", "bind");
        phone = SharedPreferenceUtils.getString(activity, "phone");

        // Only an 11-character number is masked: the first 3 characters, four asterisks, then the
        // last 4. For example, 12345678901 becomes 123****8901. Any other length leaves phoneText
        // as the layout set it.
        if (phone.length() == 11) {
            phoneText.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
        }

        //通过WXAPIFactory 工厂获取IWXAPI的示例
        bindWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // The app id is registered with the WeChat client so the later sendReq can reach it.
        bindWxApi.registerApp("YOUR_WECHAT_APP_ID");
        loadBindStatus();

    }

    private void loadBindStatus() {
        HashMap<String, String> header = new HashMap<>();
        header.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        header.put("XX-Device-Type", "mobile");

        // This request is built without requestDialog. The label changes only when both data and
        // userInfo are present. A code other than 1 shows the server message, if there is one.
        RequestAddHeaderPresent<BaseBean<BindAccountStatusBean>> present =
                new RequestAddHeaderPresent<BaseBean<BindAccountStatusBean>>(this.activity, header, new NetInterface<BaseBean<BindAccountStatusBean>>() {
                    @Override
                    public void onSuccess(final Response<BaseBean<BindAccountStatusBean>> response) {
                        BaseBean<BindAccountStatusBean> statusBean = response.body();
                        if (statusBean.getCode() == 1) {
                            if (statusBean.getData() != null && statusBean.getData().getUserInfo() != null) {
                                wxStatus = statusBean.getData().getUserInfo().getWxstatus();

                                if (wxStatus == 1) {
                                    weiXinBindText.setText("已绑定");
                                } else {
                                    weiXinBindText.setText("未绑定");
                                }
                            }
                        } else {
                            if (statusBean.getMsg() != null) {
                                ToastUtils.showToast(activity, statusBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(final String msg) {
                        ToastUtils.showToast(activity, msg);
                    }

                    @Override
                    public void onNoNetwork() {
                        ToastUtils.showToast(activity, getString(R.string.app_net_error));
                    }
                });
        HashMap<String, String> params = new HashMap<>();
        present.execute(present.apiService.getBindAccountStatus(params));
    }

    @Override
    public void initListeners() {
        weiXinBindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scope asks for user info, which the later sns/userinfo call needs. The
                // answer does not come back to this listener; it arrives later through
                // onThirdLogin.
                if (wxStatus == 0) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "competition";
                    bindWxApi.sendReq(req);
                } else {
                    MyDialog myDialog = new MyDialog(activity).builder();
                    myDialog.setMsg("是否确认解绑")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    unbindWeiXin();
                                }
                            }).show();
                }
            }
        });


        weiXinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The extra carries the displayed text, so for an 11-character number it is the masked
        // form. On return, onActivityResult reads the number again from shared preferences.
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChangePhoneActivity.class);
                intent.putExtra("phone", phoneText.getText().toString());
                startActivityForResult(intent, 2);
            }
        });
    }

    private void unbindWeiXin() {

        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        header.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        header.put("XX-Device-Type", "mobile");

        RequestAddHeaderPresent<BaseBean<String>> present =
                new RequestAddHeaderPresent<BaseBean<String>>(activity, header, new NetInterface<BaseBean<String>>() {
                    @Override
                    public void onSuccess(final Response<BaseBean<String>> response) {
                        // The server message is shown whatever the code is. Only code 1 changes
                        // the label and sets wxStatus back to 0, so the next tap starts binding
                        // again.
                        BaseBean<String> bean = response.body();
                        if (bean.getMsg() != null) {
                            ToastUtils.showToast(activity, bean.getMsg());
                        }

                        if (bean.getCode() == 1) {
                            weiXinBindText.setText("未绑定");
                            wxStatus = 0;
                        }
                    }

                    @Override
                    public void onError(final String msg) {
                        ToastUtils.showToast(activity, msg);
                    }

                    @Override
                    public void onNoNetwork() {
                        ToastUtils.showToast(activity, getString(R.string.app_net_error));
                    }
                });
        present.execute(present.apiService.unbindWechat(params));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy stops events from reaching this activity once it is
        // gone, matching the register call in initViews.
        EventBus.getDefault().unregister(activity);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread. The event's message is treated as the
     * WeChat authorization code and passed straight on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLogin(BindAccountEvent event) {
        MyLogUtils.logDebug("==onThirdLogin=", "onThirdLogin==" + event.getMsg());
        fetchAccessToken(event.getMsg());
    }

    private void fetchAccessToken(final String code) {
        // OkHttp's execute blocks, so the call runs on a new thread instead of the main thread.
        // The URL joins WX_API_URL, the app credentials, the code and
        // grant_type=authorization_code. Only IOException is caught, and its toast goes through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = BuildConfig.WX_API_URL + "sns/oauth2/access_token?" +
                        "appid=" + "YOUR_WECHAT_APP_ID" +
                        "&secret=" + "YOUR_WECHAT_APP_SECRET" +
                        "&code=" + code + "&grant_type=authorization_code";
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                try {
                    okhttp3.Response response = okHttpClient.newCall(request).execute();
                    String res = response.body().string();
                    WeiXinBean weiXinBean = new Gson().fromJson(res, WeiXinBean.class);
                    openId = weiXinBean.getOpenid();
                    // The token and openid from this response are passed straight on.
                    // fetchWeiXinUserInfo starts its own thread, so this thread ends right after
                    // the call.
                    fetchWeiXinUserInfo(weiXinBean.getAccess_token(), openId);
                    MyLogUtils.logDebug("==111=", openId);
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> ToastUtils.showToast(activity, getString(R.string.app_net_error)));
                }
            }
        }).start();
    }


    private void fetchWeiXinUserInfo(final String accessToken, final String openId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The profile request needs the access token and openid from the previous step.
                // Its JSON is parsed into the same WeiXinBean type as the token response.
                String url = BuildConfig.WX_API_URL + "sns/userinfo?" +
                        "access_token=" + accessToken +
                        "&openid=" + openId;
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                try {
                    okhttp3.Response response = okHttpClient.newCall(request).execute();
                    String res = response.body().string();
                    WeiXinBean weiXinBean = new Gson().fromJson(res, WeiXinBean.class);
                    MyLogUtils.logDebug("==getWeiXinInfo=", res);
                    // the request and its toasts run on the main thread, and this worker thread ends
                    runOnUiThread(() -> bindWeiXin(weiXinBean));
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> ToastUtils.showToast(activity, getString(R.string.app_net_error)));
                }
            }
        }).start();
    }

    private void bindWeiXin(WeiXinBean weiXinBean) {
        HashMap<String, String> params = new HashMap<>();
        // The five profile fields become the request parameters. The sign is computed over the
        // completed map, so any new field must be put before buildSign.
        params.put("openid", weiXinBean.getOpenid());
        params.put("nickname", weiXinBean.getNickname());
        params.put("sex", weiXinBean.getSex());
        params.put("headimgurl", weiXinBean.getHeadimgurl());
        params.put("unionid", weiXinBean.getUnionid());

        HashMap<String, String> header = new HashMap<>();
        header.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        header.put("XX-Device-Type", "mobile");
        header.put("sign", SignUtils.buildSign(params));

        RequestAddHeaderPresent<BaseBean<String>> present =
                new RequestAddHeaderPresent<BaseBean<String>>(activity, header, new NetInterface<BaseBean<String>>() {
                    @Override
                    public void onSuccess(final Response<BaseBean<String>> response) {
                        BaseBean<String> bean = response.body();
                        // Code 1 marks the account as bound and sets wxStatus to 1, so the next
                        // tap offers unbinding. The server message is shown whatever the code is.
                        if (bean.getCode() == 1) {
                            weiXinBindText.setText("已绑定");
                            wxStatus = 1;
                        }
                        if (bean.getMsg() != null) {
                            ToastUtils.showToast(activity, bean.getMsg());
                        }

                    }

                    @Override
                    public void onError(final String msg) {
                        ToastUtils.showToast(activity, msg);
                    }

                    @Override
                    public void onNoNetwork() {
                        ToastUtils.showToast(activity, getString(R.string.app_net_error));
                    }
                });
        present.execute(present.apiService.bindWechat(params));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with an Intent is handled. The new number is taken from shared
        // preferences, not from the returned Intent, and is masked by the same 11-character rule
        // as in initData.
        if (data != null) {
            if (requestCode == 2) {
                phone = SharedPreferenceUtils.getString(activity, "phone");
                if (phone.length() == 11) {
                    phoneText.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
                }
            }
        }
    }

}
