/*
 * Completes a WeiXin sign-in by attaching a phone number. The profile passed in the starting
 * intent is combined with the phone, SMS code and password the user types, then signed and sent to
 * the wechatLogin endpoint. A 60-second timer locks the code button after each code request, and
 * three text watchers keep the submit button enabled only while all fields hold text. The submit
 * handler validates input in a fixed order before calling bindPhone. On a code-1 reply the login
 * state is saved to shared preferences and the user moves to HomeActivity.
 */
package com.galretra.sixcompetition.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.login.bean.WeiXinBean;
import com.galretra.sixcompetition.utils.RegularUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity {

    private EditText phoneEdit, codeEdit, pwdEdit;
    private TextView codeButton, sendButton;
    private CountDownTimer countDownTimer;
    /**
     * Profile read from the intent extras in initData; bindPhone copies its openid, nickname, sex,
     * headimgurl and unionid into the request.
     */
    private WeiXinBean weiXinInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weixin_bind_phone;
    }

    @Override
    public void initViews() {
        phoneEdit = findViewById(R.id.etPhone);
        codeEdit = findViewById(R.id.etCode);
        pwdEdit = findViewById(R.id.etPwd);
        codeButton = findViewById(R.id.tvCode);
        sendButton = findViewById(R.id.tvSend);
    }

    @Override
    public void initData() {
        setTitleWithBack("绑定手机");
        sendButton.setText("完成");

        // Needs the starting intent to carry extras with a WeiXinBean under the key data. Without
        // any extras, getExtras returns null and this line throws.
        weiXinInfo = (WeiXinBean) getIntent().getExtras().getSerializable("data");

        // Counts down 60 s in 1 s steps. onTick shows whole remaining seconds by integer division,
        // so 45 300 ms left displays 45, and onFinish re-enables the button with its original
        // hint.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                codeButton.setEnabled(false);
                codeButton.setText(getString(R.string.register_code_restart_tip,
                        String.valueOf(l / 1000)));
            }

            @Override
            public void onFinish() {
                codeButton.setEnabled(true);
                codeButton.setText(getString(R.string.register_get_code_hint));
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer no longer updates codeButton once the screen is gone.
        // This assumes initData has already created the timer.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone must be non-empty and exactly 11 characters after trimming. Only then
                // is the button locked by the timer and the SMS request sent.
                if (phoneEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_tip));
                } else if (phoneEdit.getText().toString().trim().length() != 11) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_length_tip));
                } else {
                    // The timer starts before and apart from the SMS request, so the button stays
                    // locked for the full minute whatever the request's outcome.
                    countDownTimer.start();
                    sendSmsCode();
                }
            }
        });

        // This watcher and the two below share one rule: sendButton is enabled only when all three
        // fields contain non-whitespace text. Each watcher reads its own field from the Editable
        // and the other two directly. For example, phone 138 and code 1234 with an empty password
        // keep the button disabled.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0 && codeEdit.getText().toString().trim().length() > 0
                        && pwdEdit.getText().toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0 && phoneEdit.getText().toString().trim().length() > 0
                        && pwdEdit.getText().toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0 && phoneEdit.getText().toString().trim().length() > 0
                        && codeEdit.getText().toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first failure: empty phone, phone
                // length not 11, empty code, empty password, trimmed password shorter than 6, then
                // illegal characters in the untrimmed password. Only input that passes all six
                // reaches bindPhone.
                if (phoneEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_tip));
                } else if (phoneEdit.getText().toString().trim().length() != 11) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_length_tip));
                } else if (codeEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_code_tip));
                } else if (pwdEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_pwd_tip));
                } else if (pwdEdit.getText().toString().trim().length() < 6) {
                    ToastUtils.showToast(activity, getString(R.string.register_pwd_length_tip));
                } else if (RegularUtils.hasIllegalChars(pwdEdit.getText().toString())){
                    ToastUtils.showToast(activity, "密码只能为数字,字母或符号");//密码只能为数字,字母或符号
                } else {
                    bindPhone();
                }
            }
        });
    }

    /**
     * Sends the phone text as username. The sign header is computed from this same map, so every
     * field must be in the map before buildSign is called or it is left out of the signature.
     */
    private void sendSmsCode() {
        HashMap<String, String> data = new HashMap<>();
        data.put("username", phoneEdit.getText().toString());


        HashMap<String, String> headers = new HashMap<>();
        headers.put("sign", SignUtils.buildSign(data));

        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity, headers, new NetInterface<BaseBean<Object>>() {
            @Override
            public void onSuccess(Response<BaseBean<Object>> response) {
                // Any server message is shown whatever the code; nothing else changes, since the
                // click handler has already started the countdown.
                BaseBean<Object> base = response.body();
                if (base.getMsg() != null) {
                    ToastUtils.showToast(activity, base.getMsg());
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
        present.execute(present.apiService.sendVerificationCode(data));
    }

    private void bindPhone() {
        // The request body mixes the five profile fields from weiXinInfo with the raw text of the
        // three edits.
        HashMap<String, String> data = new HashMap<>();
        data.put("openid", weiXinInfo.getOpenid());
        data.put("nickname", weiXinInfo.getNickname());
        data.put("sex", weiXinInfo.getSex());
        data.put("headimgurl", weiXinInfo.getHeadimgurl());
        data.put("unionid", weiXinInfo.getUnionid());
        data.put("mobile", phoneEdit.getText().toString());
        data.put("password", pwdEdit.getText().toString());
        data.put("verification_code", codeEdit.getText().toString());


        HashMap<String, String> headers = new HashMap<>();
        // Signed over the full body built above, as in sendSmsCode.
        headers.put("sign", SignUtils.buildSign(data));

        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity, headers, new NetInterface<BaseBean<LoginBean>>() {
            @Override
            public void onSuccess(Response<BaseBean<LoginBean>> response) {
                BaseBean<LoginBean> base = response.body();
                // The message is toasted for every reply, but the session is stored only when code
                // is 1. Other codes leave the user on this screen to retry.
                if (base.getMsg() != null) {
                    ToastUtils.showToast(activity, base.getMsg());
                }
                if (base.getCode() == 1) {
                    LoginBean bean = base.getData();
                    // The user object is turned into JSON once here and saved under userInfo
                    // below.
                    String userInfo = new Gson().toJson(bean.getUser());
                    // The phone key is written only when the user and its mobile are both present;
                    // otherwise any phone stored earlier is kept.
                    if (base.getData().getUser() != null && base.getData().getUser().getMobile() != null) {
                        SharedPreferenceUtils.putString(activity, "phone",
                                base.getData().getUser().getMobile());
                    }
                    // The token, isLogin and userInfo (the UserBean as JSON) are all
                    // written before HomeActivity is started and this screen is finished.
                    SharedPreferenceUtils.putString(activity, "token", base.getData().getToken());
                    SharedPreferenceUtils.putBoolean(activity, "isLogin", true);
                    SharedPreferenceUtils.putString(activity, "userInfo", userInfo);

                    // Passes the string bindPhone to HomeActivity.start, then finish drops this
                    // screen from the back stack.
                    HomeActivity.start(activity,"bindPhone");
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
        present.execute(present.apiService.wechatLogin(data));
    }
}
