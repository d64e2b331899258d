/*
 * Resets a forgotten password with an SMS code: the user enters the phone, requests a code, then
 * types the code and a new password and submits. A 60-second timer locks the code button after
 * each request, and three text watchers enable submit only while all fields hold text. The submit
 * handler validates in a fixed order before calling resetPassword. Both requests are signed over
 * their body map; the reset also carries the stored token and a device-type header, and a code-1
 * reply closes the screen.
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

import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.utils.RegularUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {

    private EditText phoneEdit, codeEdit, pwdEdit;
    private TextView codeButton, sendButton;
    /**
     * Created in initData, started by valid code-button clicks and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget;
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
        setTitleWithBack(getString(R.string.pwd_forget_title_text));

        // Runs 60 s with 1 s ticks. Each tick disables the button and shows the remaining whole
        // seconds, so 12 800 ms left gives 12, and onFinish restores the enabled hint text.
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
        // Without this cancel, ticks could keep writing to codeButton after the screen is
        // destroyed. It relies on initData having set the timer.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an 11-character trimmed phone starts the countdown and the SMS request;
                // shorter, longer or empty input only raises a toast.
                if (phoneEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_tip));
                } else if (phoneEdit.getText().toString().trim().length() != 11) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_length_tip));
                } else {
                    countDownTimer.start();
                    sendSmsCode();
                }
            }
        });

        // All three watchers use the same rule: submit is enabled only if phone, code and password
        // each have text after trimming. Typing only spaces into any field disables it.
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
                // Validation order is empty phone, phone not 11 long, empty code, empty password,
                // trimmed password under 6, then illegal characters in the untrimmed password. The
                // first failure toasts and stops, so a 5-character password with a valid phone and
                // code gets the length tip before the character check runs.
                if (phoneEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_tip));
                } else if (phoneEdit.getText().toString().trim().length() != 11) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_length_tip));
                } else if (codeEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_code_tip));
                } else if (pwdEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_pwd_tip));
                } else if (pwdEdit.getText().toString().trim().length() < 6) {
                    // Length is measured on trimmed text, so a password of spaces around a single
                    // letter counts as 1 and fails here.
                    ToastUtils.showToast(activity, getString(R.string.register_pwd_length_tip));
                } else if (RegularUtils.hasIllegalChars(pwdEdit.getText().toString())){
                    ToastUtils.showToast(activity, "密码只能为数字,字母或符号");//密码只能为数字,字母或符号
                } else {
                    resetPassword();
                }
            }
        });
    }

    /**
     * The signature is built from the same map that is sent as the body, so a key added after
     * buildSign would not be covered.
     */
    private void sendSmsCode() {
        HashMap<String, String> data = new HashMap<>();
        data.put("username", phoneEdit.getText().toString());


        HashMap<String, String> headers = new HashMap<>();
        headers.put("sign", SignUtils.buildSign(data));

        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity, headers, new NetInterface<BaseBean<Object>>() {
            @Override
            public void onSuccess(Response<BaseBean<Object>> response) {
                // Only the message is shown; the code is not checked and the countdown keeps
                // running either way.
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

    private void resetPassword() {
        // The phone is sent as username, with the new password and SMS code alongside it, all as
        // raw untrimmed text.
        HashMap<String, String> data = new HashMap<>();
        data.put("username", phoneEdit.getText().toString());
        data.put("password", pwdEdit.getText().toString());
        data.put("verification_code", codeEdit.getText().toString());


        HashMap<String, String> headers = new HashMap<>();
        // The token comes from shared preferences, where BindPhoneActivity stores it on login. The
        // sign header covers only the body map, not these headers.
        headers.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        headers.put("XX-Device-Type", "mobile");
        headers.put("sign", SignUtils.buildSign(data));

        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(requestDialog, activity, headers, new NetInterface<BaseBean<Object>>() {
            @Override
            public void onSuccess(Response<BaseBean<Object>> response) {
                BaseBean<Object> base = response.body();
                // Any message is toasted, but only code 1 finishes the activity, so a wrong code
                // or other failure keeps the entered values for another attempt.
                if (base.getMsg() != null) {
                    ToastUtils.showToast(activity, base.getMsg());
                }
                if (base.getCode() == 1) {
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
        present.execute(present.apiService.forgetPassword(data));
    }
}
