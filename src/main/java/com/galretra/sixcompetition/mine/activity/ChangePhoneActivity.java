/*
 * Shows the currently bound phone number and lets the user bind a new one by entering the new
 * number, a password and an SMS code. Tapping the code button checks the new number, starts a
 * 60-second cooldown on that button and asks the server to send a code. The submit button turns on
 * only while all three inputs hold non-blank text. A successful change stores the new number
 * locally, returns result code 2 to the caller and closes the screen. Both requests send the saved
 * token and a signature in their headers.
 */
package com.galretra.sixcompetition.mine.activity;

import android.content.Intent;
import android.os.CountDownTimer;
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
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 设置绑定手机号
 */

public class ChangePhoneActivity extends BaseActivity {
    private TextView phoneText, getCodeButton, submitButton;
    private EditText newPhoneInput, passwordInput, codeInput;
    /**
     * Created in initData, started by the code button and cancelled in onDestroy, so initData must
     * run before either of those.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    public void initViews() {
        phoneText = (TextView) findViewById(R.id.tvPhone);
        newPhoneInput = (EditText) findViewById(R.id.etNewPhone);
        passwordInput = (EditText) findViewById(R.id.etPwd);
        codeInput = (EditText) findViewById(R.id.etCode);
        getCodeButton = (TextView) findViewById(R.id.tvCode);
        submitButton = (TextView) findViewById(R.id.tvSend);
    }

    @Override
    public void initData() {
        setTitleWithBack("修改绑定手机");

        // Requires the launching intent to carry extras; getExtras() returns null when there are
        // none, and the chained call then throws.
        phoneText.setText(getIntent().getExtras().getString("phone"));

        // Runs for 60000 ms in 1000 ms steps, giving about sixty ticks before onFinish.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabled on every tick, so further taps cannot restart the timer or send another
                // code while the countdown runs.
                getCodeButton.setEnabled(false);
                // Integer division turns the remaining milliseconds into whole seconds: 45300 ms
                // left gives 45300 / 1000 = 45.
                getCodeButton.setText(getString(R.string.register_code_restart_tip, millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores its original label once the full minute has
                // passed.
                getCodeButton.setEnabled(true);
                getCodeButton.setText(getString(R.string.register_get_code_hint));
            }
        };

    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer does not update this screen's views after it is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void initListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhone();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order on the trimmed text: blank shows one tip, any length other
                // than 11 shows another, and only an 11-character number reaches the timer and the
                // request; for example "1380000" has length 7 and is rejected.
                if (newPhoneInput.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.register_phone_tip));
                } else {
                    if (newPhoneInput.getText().toString().trim().length() != 11) {
                        ToastUtils.showToast(activity, getString(R.string.register_phone_length_tip));
                    } else {
                        // The countdown starts before the request is sent and runs its full minute
                        // whatever the request's outcome.
                        countDownTimer.start();
                        sendVerificationCode();
                    }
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
                // The same rule appears in all three watchers: submit is enabled only when code,
                // new phone and password are all non-blank after trimming. Each watcher reads its
                // own field from s and the other two from their views.
                if (s.toString().trim().length() > 0 && newPhoneInput.getText().toString().trim().length() > 0
                        && passwordInput.getText().toString().trim().length() > 0 ) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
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
                if (s.toString().trim().length() > 0 && newPhoneInput.getText().toString().trim().length() > 0
                        && codeInput.getText().toString().trim().length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        newPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0 && passwordInput.getText().toString().trim().length() > 0
                        && codeInput.getText().toString().trim().length() > 0 ) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

    }


    /**
     * 更换绑定手机号
     */
    private void changePhone() {
        // Values are sent as typed, untrimmed; submitting does not check the phone length again.
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", newPhoneInput.getText().toString());
        param.put("password", passwordInput.getText().toString());
        param.put("verification_code", codeInput.getText().toString());

        HashMap headers = new HashMap<>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        headers.put("XX-Device-Type", "mobile");

        // The signature is computed from the body parameters and travels as a header, not as one
        // of the parameters.
        String sign = SignUtils.buildSign(param);
        headers.put("sign", sign);

        RequestAddHeaderPresent changePhonePresent = new RequestAddHeaderPresent(requestDialog, activity, headers, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean baseBean = (BaseBean) response.body();
                // Code 1 means success. Any other code leaves the screen open and only shows the
                // message.
                if (baseBean.getCode() == 1) {
                    // Stores the new number under "phone" so that later reads of that preference
                    // see the change.
                    SharedPreferenceUtils.putString(activity, "phone", newPhoneInput.getText().toString());

                    Intent intent = new Intent();
                    // Result code 2 with an empty intent tells the launching screen that the
                    // binding changed.
                    setResult(2, intent);
                    finish();
                }
                // The server message is shown for success and failure alike, whenever one is
                // present.
                if (baseBean.getMsg() != null) {
                    ToastUtils.showToast(activity, baseBean.getMsg());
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


        // The call built from the service interface is handed to the presenter, which runs it and
        // reports back through the callbacks above.
        changePhonePresent.execute(changePhonePresent.apiService.changeMobile(param));
    }

    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        HashMap<String, String> param = new HashMap<>();
        // The new number goes under the key "username" and is signed the same way as in
        // changePhone.
        param.put("username", newPhoneInput.getText().toString());

        HashMap headers = new HashMap<>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        headers.put("XX-Device-Type", "mobile");

        String sign = SignUtils.buildSign(param);
        headers.put("sign", sign);

        RequestAddHeaderPresent sendCodePresent = new RequestAddHeaderPresent(requestDialog, activity, headers, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean baseBean = (BaseBean) response.body();
                if (baseBean.getMsg() != null) {
                    ToastUtils.showToast(activity, baseBean.getMsg());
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


        sendCodePresent.execute(sendCodePresent.apiService.sendVerificationCode(param));
    }
}
