/*
 * Registers a new account from a phone number, an SMS code and a password, then logs in with the
 * same credentials. initViews binds the views and preselects the agreement icon, and initData sets
 * the title and builds a 60-second countdown for the send-code button. initListeners wires the
 * field checks and clicks. Sending a code checks the phone, starts the countdown and calls
 * sendVerifyCode. Registering checks every field and the agreement before calling registerAccount.
 * When it returns code 1, autoLogin repeats LoginActivity's login request and stores the session
 * under the same shared preference keys before opening home.
 */
package com.galretra.sixcompetition.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.galretra.sixcompetition.utils.RegularUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.HashMap;

import retrofit2.Response;

public class RegisterActivity extends BaseActivity {
    private TextView registerButton, sendCodeButton, agreementText;
    private EditText phoneInput, codeInput, passwordInput;
    /**
     * Created in initData and used by the send-code click and onDestroy, so initData must run
     * before either of them.
     */
    private CountDownTimer countDownTimer;
    private ImageView agreeIcon;

    /**
     * Adds nothing to BaseActivity's onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initViews() {
        phoneInput = (EditText) findViewById(R.id.etPhone);
        codeInput = (EditText) findViewById(R.id.etCode);
        passwordInput = (EditText) findViewById(R.id.etPwd);
        sendCodeButton = (TextView) findViewById(R.id.tvCode);
        registerButton = (TextView) findViewById(R.id.tvRegister);
        agreementText = (TextView) findViewById(R.id.tvAgreement);
        agreeIcon = (ImageView) findViewById(R.id.ivSelect);
        // The agreement starts as accepted, so registering works without touching the icon; each
        // tap on the icon flips it.
        agreeIcon.setSelected(true);
    }

    @Override
    public void initData() {
        setTitleWithBack(getString(R.string.register_title_text));
        // The agreement text is set to selected once here, and nothing in this file changes it.
        agreementText.setSelected(true);
        // Counts down 60,000 ms in steps of 1000 ms. Each tick disables the button and shows whole
        // seconds left, so l = 45,800 shows 45. onFinish turns the button back on and restores its
        // hint.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(getString(R.string.register_code_restart_tip, l / 1000 + ""));
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(getString(R.string.register_get_code_hint));
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise keep writing to sendCodeButton after the
        // activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty phone or a length other than 11 after trimming blocks the send;
                // the content of the number is not checked here.
                if (phoneInput.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_tip));
                    return;
                } else if (phoneInput.getText().toString().trim().length() != 11) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_length_tip));
                    return;
                }
                // The countdown starts before the request and does not depend on its result, so a
                // failed send still locks the button for the full minute.
                countDownTimer.start();
                sendVerifyCode();
            }
        });
        // The three watchers enable registerButton only while phone, code and password all hold
        // text that is not all whitespace. Each tests its own Editable plus the other two fields.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0 && codeInput.getText().toString().trim().length() > 0 && passwordInput.getText().toString().trim().length() > 0) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0 && phoneInput.getText().toString().trim().length() > 0 && passwordInput.getText().toString().trim().length() > 0) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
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
                if (s.toString().trim().length() > 0 && phoneInput.getText().toString().trim().length() > 0 && codeInput.getText().toString().trim().length() > 0) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: empty phone, phone length
                // not 11, empty code, empty password, password under 6 characters, illegal
                // characters in the untrimmed password, and finally the agreement icon not
                // selected.
                if (phoneInput.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_tip));
                    return;
                }
                if (phoneInput.getText().toString().trim().length() != 11) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_length_tip));
                    return;
                }
                if (codeInput.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_code_tip));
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
                if (!agreeIcon.isSelected()) {
                    ToastUtils.showToast(activity, getString(R.string.register_agree_tip));
                    return;
                }
                registerAccount();
            }
        });
        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This selected state is the agreement flag that the register click reads.
                agreeIcon.setSelected(!agreeIcon.isSelected());
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AgreementActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Signs only the username. The success handler just shows the server message, so the countdown
     * keeps running whatever the reply is.
     */
    private void sendVerifyCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", phoneInput.getText().toString());
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", SignUtils.buildSign(map));
        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity, params, new NetInterface<BaseBean<Object>>() {
            @Override
            public void onSuccess(Response<BaseBean<Object>> response) {
                BaseBean<Object> body = response.body();
                if (body.getMsg() != null) {
                    ToastUtils.showToast(activity, body.getMsg());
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

        present.execute(present.apiService.sendVerificationCode(map));
    }

    /**
     * Signs username, verification_code and password. Alongside the sign, it sends the stored
     * token as XX-Token and "mobile" as XX-Device-Type.
     */
    private void registerAccount() {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", phoneInput.getText().toString());
        map.put("verification_code", codeInput.getText().toString());
        map.put("password", passwordInput.getText().toString());
        HashMap<String, String> params = new HashMap<>();
        params.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        params.put("XX-Device-Type", "mobile");
        params.put("sign", SignUtils.buildSign(map));
        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity, params, new NetInterface<BaseBean<Object>>() {
            @Override
            public void onSuccess(Response<BaseBean<Object>> response) {
                BaseBean<Object> body = response.body();
                if (body.getMsg() != null) {
                    ToastUtils.showToast(activity, body.getMsg());
                }
                // autoLogin opens home and closes this screen once the login is stored.
                if (body.getCode() == 1) {
                    autoLogin();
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

        present.execute(present.apiService.register(map));
    }

    /**
     * Builds map and params exactly as LoginActivity.login does, so the sign covers the same three
     * fields. It reads the current field text, which is the text that was just registered unless
     * the user edited it while the request was pending.
     */
    private void autoLogin() {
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
                // On any code other than 1, only the message is shown and the user stays on this
                // screen, even though the account already exists.
                if (body.getCode() == 1) {
                    LoginBean data = body.getData();
                    Gson gson = new Gson();
                    // As in the login screen, the user is serialized before its null check, and
                    // phone is stored only when both user and mobile exist.
                    String json = gson.toJson(data.getUser());
                    if (body.getData().getUser() != null) {
                        if (body.getData().getUser().getMobile() != null) {
                            SharedPreferenceUtils.putString(activity, "phone", body.getData().getUser().getMobile());
                        }
                    }
                    SharedPreferenceUtils.putString(activity, "token", body.getData().getToken());
                    SharedPreferenceUtils.putBoolean(activity, "isLogin", true);
                    SharedPreferenceUtils.putString(activity, "userInfo", json);
                    // Opens home with "login" and closes this screen, while any screens opened
                    // before it stay in the back stack.
                    HomeActivity.start(activity, "login");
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

        present.execute(present.apiService.login(map));
    }
}
