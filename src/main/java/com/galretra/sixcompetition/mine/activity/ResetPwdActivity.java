/*
 * Lets a signed-in user change their password. Each of the three input fields has a clear icon
 * that shows only while the field holds non-blank text. The save text in the title bar runs a
 * chain of checks that stops at the first failure and shows one toast. Only when every check
 * passes does submitPasswordReset build the request body, sign it, attach the stored token as a
 * header and send it through RequestAddHeaderPresent. The server's message is shown whatever the
 * result, and the screen closes only when the response code is 1.
 */
package com.galretra.sixcompetition.mine.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

//重置密码activity
public class ResetPwdActivity extends BaseActivity{

    private EditText oldPwdInput, newPwdInput, confirmPwdInput;  //原始密码，新密码，确认密码编辑框

    private ImageView clearOldIcon, clearNewIcon, clearConfirmIcon;  //清除原始密码，新密码，确认密码

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    public void initViews() {
        // Binds the six views that initListeners and submitPasswordReset read. These fields stay
        // null until this runs, so listeners can only be attached afterwards.
        oldPwdInput = (EditText) findViewById(R.id.etOldPwd);
        newPwdInput = (EditText) findViewById(R.id.etNewPhone);
        confirmPwdInput = (EditText) findViewById(R.id.etQueryPwd);

        clearOldIcon = (ImageView) findViewById(R.id.ivClearOld);
        clearNewIcon = (ImageView) findViewById(R.id.ivClearNew);
        clearConfirmIcon = (ImageView) findViewById(R.id.ivClearQuery);
    }

    @Override
    public void initData() {
        setTitleWithBack("重置密码");
        // rightText comes from BaseActivity. Its label is set here, and its click handler in
        // initListeners is what starts validation and the submit.
        rightText.setText("保存");
    }

    @Override
    public void initListeners() {
        //当前台没有输入确认密码时，隐藏清除按钮，输入时显示，增加输入框监听者
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a field holding only spaces counts as empty, so the icon stays
                // hidden; for example "   " has length 0 after trim.
                if(s.toString().trim().length() > 0) {
                    clearConfirmIcon.setVisibility(View.VISIBLE);
                } else {
                    clearConfirmIcon.setVisibility(View.GONE);
                }
            }
        });

        //当前台没有输入新密码时，隐藏清除按钮，输入时显示
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the confirm field: whitespace-only text hides the clear icon.
                if(s.toString().trim().length() > 0) {
                    clearNewIcon.setVisibility(View.VISIBLE);
                } else {
                    clearNewIcon.setVisibility(View.GONE);
                }
            }
        });

        //当前台没有输入原始密码的时候隐藏清除按钮，输入时显示
        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing via the icon sets the text to "", which fires this watcher again and
                // hides the icon.
                if(s.toString().trim().length() > 0) {
                    clearOldIcon.setVisibility(View.VISIBLE);
                } else {
                    clearOldIcon.setVisibility(View.GONE);
                }
            }
        });

        //清除原始密码控件的点击事件，清除输入框内容
        clearOldIcon.setOnClickListener(v -> oldPwdInput.setText(""));

        //清除新密码控件的点击事件，清除输入框内容
        clearNewIcon.setOnClickListener(v -> newPwdInput.setText(""));

        //清除确认密码控件的点击事件，清除输入框内容
        clearConfirmIcon.setOnClickListener(v -> confirmPwdInput.setText(""));

        //当前台点击保存按钮，保存当前的输入的内容
        rightText.setOnClickListener(v -> {
            // Checks run in a fixed order (old, new, confirm), each first for blank and then for
            // fewer than 6 characters after trimming, so the first failing field decides the
            // toast. For example, an old password of " 12345 " trims to 5 and shows the length tip
            // before the new password is looked at.
            if(oldPwdInput.getText().toString().trim().length() == 0) {  //判断原始密码的输入框是否为空
                ToastUtils.showToast(activity, getString(R.string.register_pwd_tip));
            } else if(oldPwdInput.getText().toString().trim().length() < 6) {  //判断原始密码的长度是否合法
                ToastUtils.showToast(activity, getString(R.string.register_pwd_length_tip));
            } else if(newPwdInput.getText().toString().trim().length() == 0) {  //判断新密码的输入框是否为空
                ToastUtils.showToast(activity, getString(R.string.register_pwd_tip));
            } else if(newPwdInput.getText().toString().trim().length() < 6) {  //判断新密码的长度是否合法
                ToastUtils.showToast(activity, getString(R.string.register_pwd_length_tip));
            } else if(confirmPwdInput.getText().toString().trim().length() == 0) {  //判断确认密码的输入框是否为空
                ToastUtils.showToast(activity, getString(R.string.register_pwd_tip));
            } else if(confirmPwdInput.getText().toString().trim().length() < 6) {  //判断确认密码的长度是否合法
                ToastUtils.showToast(activity, getString(R.string.register_pwd_length_tip));
            } else if(!newPwdInput.getText().toString().equals(confirmPwdInput.getText().toString())) {  //新密码与确认密码是否一致
                ToastUtils.showToast(activity, "新密码与确认密码不一致");
            } else if(oldPwdInput.getText().toString().trim().length() == 0 &&
                    newPwdInput.getText().toString().trim().length() == 0 &&
                    confirmPwdInput.getText().toString().trim().length() == 0) {   //原始密码，新密码，确认密码是否为空
                ToastUtils.showToast(activity, "请填写密码");
            } else if(RegularUtils.hasIllegalChars(oldPwdInput.getText().toString())) {  //原始密码的正则匹配
                ToastUtils.showToast(activity, "密码只能为数字,字母或符号");
            } else if(RegularUtils.hasIllegalChars(newPwdInput.getText().toString())) {  //新密码的正则匹配
                ToastUtils.showToast(activity, "密码只能为数字,字母或符号");
            } else if(RegularUtils.hasIllegalChars(confirmPwdInput.getText().toString())) {  //确认密码的正则匹配
                ToastUtils.showToast(activity, "密码只能为数字,字母或符号");
            } else {  //调用接口重置密码
                // Reached only when every check above has passed.
                submitPasswordReset();
            }
        });
    }

    //发送重置密码到后台
    private void submitPasswordReset() {
        //提交到后台的数据
        HashMap<String, String> params = new HashMap<>();
        // Values are sent untrimmed, exactly as typed.
        params.put("old_password", oldPwdInput.getText().toString());
        params.put("password", newPwdInput.getText().toString());
        params.put("confirm_password", confirmPwdInput.getText().toString());

        HashMap<String, String> hashMap = new HashMap<>();
        // Reads the token saved under "token". SettingActivity's logout overwrites it with an
        // empty string.
        hashMap.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        hashMap.put("XX-Device-Type", "mobile");
        // The signature is computed from params, the same map passed to resetPassword below. Any
        // change to the body after this line would not be covered by the sign header.
        hashMap.put("sign", SignUtils.buildSign(params));

        RequestAddHeaderPresent present = new RequestAddHeaderPresent(requestDialog,activity,hashMap,new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                // The body is cast to BaseBean, so resetPassword must declare a BaseBean response
                // type.
                BaseBean baseBean = (BaseBean) response.body();
                if(baseBean.getMsg() != null) {
                    ToastUtils.showToast(activity, baseBean.getMsg());
                }
                // Code 1 is treated as success and closes the screen. Any other code leaves the
                // inputs in place for another attempt.
                if(baseBean.getCode() == 1) {
                    finish();
                }
            }

            @Override
            public void onError(String error) {
                // The error text is shown as the presenter passes it, with no local wording.
                ToastUtils.showToast(activity, error);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });
        // The presenter is built first so that its apiService can create the call. execute then
        // runs that call with the headers above and requestDialog.
        present.execute(present.apiService.resetPassword(params));
    }

}
