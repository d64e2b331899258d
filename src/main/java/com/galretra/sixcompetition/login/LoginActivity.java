/*
 * Runs the login screen, which signs the user in with a phone number and password or through
 * WeChat authorization. Both ways end in the same stored session. initData binds the views, copies
 * the "from" extra into source and registers the WeChat API, and initListeners wires the field
 * checks and clicks. For a password login, the fields are checked and then login() posts a signed
 * request. For WeChat, an auth request is sent and the code comes back as an EventBus LoginEvent.
 * fetchWeiXinToken and fetchWeiXinUserInfo then run on worker threads, and loginByWeiXin posts the
 * openid from the main thread. On success, each path writes token, isLogin, userInfo and sometimes
 * phone to shared preferences, then uses source to pick the next screen.
 */
package com.galretra.sixcompetition.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.BuildConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.bean.LoginEvent;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.login.bean.WeiXinBean;
import com.galretra.sixcompetition.utils.GlideRoundTransform;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.RegularUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * activity, requestDialog, backLayout, wxApi, initTitle and registerWxApi are not declared here,
 * so they come from BaseActivity.
 */
public class LoginActivity extends BaseActivity {
    private ImageView backIcon, deleteIcon, logoImage;
    private TextView forgetPasswordText, phoneRegisterText, loginButton, weiXinLoginButton, qqLoginText;
    private EditText phoneInput, passwordInput;
    /**
     * source holds the tag passed to launch and steers onBackPressed and both success handlers.
     * openId is written on the token thread and read later by loginByWeiXin, so it links the two
     * WeChat steps.
     */
    private String source = "", openId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews, so EventBus stops holding this destroyed
        // activity and stops delivering LoginEvent to it.
        EventBus.getDefault().unregister(activity);
    }

    @Override
    public void initViews() {
        // Registering here is what lets onThirdLogin receive the LoginEvent that carries the
        // WeChat authorization code.
        EventBus.getDefault().register(activity);
    }

    @Override
    public void initData() {
        initTitle("登录", false);
        // Writes "login" under thirdLogin every time the screen is set up; nothing in this file
        // reads the key back.
        SharedPreferenceUtils.putString(activity, "thirdLogin", "login");
        backIcon = (ImageView) findViewById(R.id.ivBack);
        deleteIcon = (ImageView) findViewById(R.id.ivDel);
        logoImage = (ImageView) findViewById(R.id.ivBackground);
        phoneInput = (EditText) findViewById(R.id.etPhone);
        passwordInput = (EditText) findViewById(R.id.etPwd);
        loginButton = (TextView) findViewById(R.id.tvLogin);
        phoneRegisterText = (TextView) findViewById(R.id.tvPhone);
        forgetPasswordText = (TextView) findViewById(R.id.tvForget);
        weiXinLoginButton = (TextView) findViewById(R.id.tvWeiXin);
        qqLoginText = (TextView) findViewById(R.id.tvQQ);
        // The close icon is shown and the arrow hidden; the back action is wired on backLayout in
        // initListeners instead.
        deleteIcon.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        // This replaces the empty default with the extra that launch stores, so source is whatever
        // the caller passed.
        source = getIntent().getStringExtra("from");
        // Loads the bundled logo through GlideRoundTransform with the value 10, which gives
        // rounded corners.
        Glide.with(activity)
                .load(R.mipmap.ic_logo)
                .bitmapTransform(new GlideRoundTransform(activity, 10))
                .into(logoImage);
        // The WeChat click handler sends through wxApi, so registration has to happen during
        // setup, before any click.
        registerWxApi();
    }


    @Override
    public void initListeners() {
        // Sending the header back through onBackPressed gives it the same routing as the system
        // back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        weiXinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request asks for the snsapi_userinfo scope and carries a fixed state. The
                // reply does not come back here; it arrives later as a LoginEvent handled by
                // onThirdLogin.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "competition";
                wxApi.sendReq(req);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, each with its own toast:
                // empty phone, phone not exactly 11 characters after trimming, empty password,
                // password under 6 characters, then illegal characters. For example, a phone entry
                // of 10 digits with spaces around it trims to length 10 and shows the length tip.
                // The character check is given the untrimmed password.
                if (phoneInput.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_tip));
                    return;
                }
                if (phoneInput.getText().toString().trim().length() != 11) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_length_tip));
                    return;
                }
                if (passwordInput.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_pwd_tip));
                    return;
                }
                if (passwordInput.getText().toString().trim().length() < 6) {
                    ToastUtils.showToast(activity, getString(R.string.register_pwd_length_tip));
                    return;
                }
                if (RegularUtils.hasIllegalChars(passwordInput.getText().toString())) {
                    ToastUtils.showToast(activity, "密码只能为数字,字母或符号");
                    return;
                }
                login();
            }
        });
        // Both screens open on top of this one, and this one stays open.
        forgetPasswordText.setOnClickListener(view -> startActivity(new Intent(activity, ForgetPwdActivity.class)));
        phoneRegisterText.setOnClickListener(view -> startActivity(new Intent(activity, RegisterActivity.class)));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while both fields hold text that is not all
                // whitespace. Each watcher tests its own Editable plus the other field, so editing
                // either field keeps the state current.
                if (s.toString().trim().length() > 0 && passwordInput.getText().toString().trim().length() > 0) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the phone watcher with the roles of the two fields swapped.
                if (s.toString().trim().length() > 0 && phoneInput.getText().toString().trim().length() > 0) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * map holds the form fields and is both signed and sent as the request body. params carries
     * the sign and device_type into RequestAddHeaderPresent. The sign is computed after all three
     * fields are in map, so a field added after the buildSign call would be sent but not covered
     * by the signature.
     */
    private void login() {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", phoneInput.getText().toString());
        map.put("password", passwordInput.getText().toString());
        map.put("device_type", "mobile");
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", SignUtils.buildSign(map));
        params.put("device_type", "mobile");
        RequestAddHeaderPresent<BaseBean<LoginBean>> present = new RequestAddHeaderPresent<>(requestDialog, activity, params, new NetInterface<BaseBean<LoginBean>>() {
            @Override
            public void onSuccess(Response<BaseBean<LoginBean>> response) {
                BaseBean<LoginBean> body = response.body();
                if (body.getMsg() != null) {
                    ToastUtils.showToast(activity, body.getMsg());
                }
                // Only code 1 stores a session and leaves the screen; any other code shows just
                // the server message, and the user stays here.
                if (body.getCode() == 1) {
                    LoginBean data = body.getData();
                    Gson gson = new Gson();
                    // The user is serialized before the null check, so a missing user is stored as
                    // Gson's "null" text. phone is written only when both user and mobile are
                    // present; otherwise any older stored phone stays.
                    String json = gson.toJson(data.getUser());
                    if (body.getData().getUser() != null) {
                        if (body.getData().getUser().getMobile() != null) {
                            SharedPreferenceUtils.putString(activity, "phone", body.getData().getUser().getMobile());
                        }
                    }
                    SharedPreferenceUtils.putString(activity, "token", body.getData().getToken());
                    SharedPreferenceUtils.putBoolean(activity, "isLogin", true);
                    SharedPreferenceUtils.putString(activity, "userInfo", json);
                    // "home" reopens HomeActivity with "login", and "detail" posts
                    // refresh_match_detail over RxBus for the screen underneath. Any other source
                    // just finishes.
                    if (source.equals("home")) {
                        HomeActivity.start(activity, "login");
                    } else if (source.equals("detail")) {
                        RxBus.get().post("refresh_match_detail", "");
                    }
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(activity, msg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });

        // The call body is map, the same fields the sign was built from.
        present.execute(present.apiService.login(map));
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread. Its msg is used as the WeChat
     * authorization code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLogin(LoginEvent event) {
        MyLogUtils.logDebug("==onThirdLogin=", "onThirdLogin==");
        fetchWeiXinToken(event.getMsg());
    }

    /**
     * Swaps the code for an access token and openid on a new thread, because OkHttp's execute
     * blocks the calling thread. It stores the openid in the field and then chains to
     * fetchWeiXinUserInfo, which starts another thread. Only IOException is caught, and its toast
     * is posted back through runOnUiThread.
     */
    private void fetchWeiXinToken(String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The URL is BuildConfig.WX_API_URL plus the oauth2 access_token path, with the
                // code and grant_type in the query.
                String url = BuildConfig.WX_API_URL + "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    String string = response.body().string();
                    Gson gson = new Gson();
                    WeiXinBean weiXinBean = gson.fromJson(string, WeiXinBean.class);
                    // This openid, not the one in the later profile response, is what
                    // loginByWeiXin sends.
                    openId = weiXinBean.getOpenid();
                    fetchWeiXinUserInfo(weiXinBean.getAccess_token(), openId);
                    MyLogUtils.logDebug("==111=", openId);
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> ToastUtils.showToast(activity, getString(R.string.app_net_error)));
                }
            }
        }).start();
    }

    /**
     * The openId parameter hides the field of the same name; both hold the value set in
     * fetchWeiXinToken. The profile JSON is parsed into the same WeiXinBean type and passed on.
     */
    private void fetchWeiXinUserInfo(String token, String openId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = BuildConfig.WX_API_URL + "sns/userinfo?access_token=" + token + "&openid=" + openId;
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                try {
                    okhttp3.Response response = client.newCall(request).execute();
                    String string = response.body().string();
                    Gson gson = new Gson();
                    WeiXinBean weiXinBean = gson.fromJson(string, WeiXinBean.class);
                    MyLogUtils.logDebug("==getWeiXinInfo=", string);
                    // the request and its toasts run on the main thread, and this worker thread ends
                    runOnUiThread(() -> loginByWeiXin(weiXinBean));
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> ToastUtils.showToast(activity, getString(R.string.app_net_error)));
                }
            }
        }).start();
    }

    /**
     * Signs a map holding only the openid field. Unlike login(), it uses the
     * RequestAddHeaderPresent constructor that takes no requestDialog.
     */
    private void loginByWeiXin(WeiXinBean weiXinBean) {
        HashMap<String, String> map = new HashMap<>();
        map.put("openid", openId);
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", SignUtils.buildSign(map));
        RequestAddHeaderPresent<BaseBean<LoginBean>> present = new RequestAddHeaderPresent<>(activity, params, new NetInterface<BaseBean<LoginBean>>() {
            @Override
            public void onSuccess(Response<BaseBean<LoginBean>> response) {
                BaseBean<LoginBean> body = response.body();
                if (body.getMsg() != null) {
                    ToastUtils.showToast(activity, body.getMsg());
                }
                // 40002: the WeChat account still has to be bound to a phone number
                if (body.getCode() == 40002) {
                    Intent intent = new Intent(activity, BindPhoneActivity.class);
                    // putExtra with an object needs WeiXinBean to be Serializable or Parcelable.
                    // This screen is not finished here, so it stays under the binding screen.
                    intent.putExtra("data", weiXinBean);
                    startActivity(intent);
                } else if (body.getCode() == 1) {
                    LoginBean data = body.getData();
                    Gson gson = new Gson();
                    String json = gson.toJson(data.getUser());
                    if (body.getData().getUser() != null) {
                        if (body.getData().getUser().getMobile() != null) {
                            SharedPreferenceUtils.putString(activity, "phone", body.getData().getUser().getMobile());
                        }
                    }
                    SharedPreferenceUtils.putString(activity, "token", body.getData().getToken());
                    SharedPreferenceUtils.putBoolean(activity, "isLogin", true);
                    SharedPreferenceUtils.putString(activity, "userInfo", json);
                    // Unlike the password path, any source other than "detail" opens home.
                    if (source.equals("detail")) {
                        RxBus.get().post("refresh_match_detail", "");
                    } else {
                        HomeActivity.start(activity, "login");
                    }
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(activity, msg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });

        present.execute(present.apiService.checkWechatLogin(map));
    }

    @Override
    public void onBackPressed() {
        // A caller tagged "home" gets HomeActivity reopened with "login" before this screen
        // closes; any other caller just sees it finish.
        if (source.equals("home")) {
            HomeActivity.start(activity, "login");
        }
        finish();
    }

    /**
     * The from value given here becomes the "from" extra that initData copies into source.
     */
    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
