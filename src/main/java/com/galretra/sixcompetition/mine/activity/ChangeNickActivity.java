/*
 * Lets the user edit their nickname. The field starts with the nickname from the user JSON cached
 * in shared preferences. The right-hand title text saves: it validates the input, then sends an
 * update request. When that succeeds, a second request fetches the full user again, rewrites the
 * cache, posts it on RxBus under "refresh_user_info" and closes the screen. The screen closes only
 * after that second request returns code 1.
 */
package com.galretra.sixcompetition.mine.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.SoftInput;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * @Description: 修改昵称界面
 */
public class ChangeNickActivity extends BaseActivity {

    private EditText nickEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_nick;
    }

    @Override
    public void initViews() {
        nickEditText = (EditText) findViewById(R.id.et_nick);
    }

    //初始化数据
    @Override
    public void initData() {
        setTitleWithBack("昵称");
        rightText.setText("保存");
        nickEditText.setText(getCachedUser().getUser_nickname());
    }

    //点击事件
    @Override
    public void initListeners() {
        // Nothing is sent unless validation passes. The keyboard is hidden before the request
        // starts.
        rightText.setOnClickListener(view -> {
            boolean valid = validateNick();
            if (valid) {
                SoftInput.hideSoftInput(nickEditText);
                updateNick(getCachedUser().getAvatar(), nickEditText.getText().toString());
            }
        });
    }

    //检查昵称
    private boolean validateNick() {
        // Empty text and text longer than 10 chars are rejected, each with its own toast. Exactly
        // 10 is accepted, and "小明" counts as 2. Text made only of spaces passes, because
        // TextUtils.isEmpty checks length alone.
        boolean valid = false;
        if (nickEditText.getText() != null && !TextUtils.isEmpty(nickEditText.getText().toString())) {
            if (nickEditText.getText().toString().length() > 10) {
                ToastUtils.showToast(this, "昵称不能超过10个字");
            } else {
                valid = true;
            }
        } else {
            ToastUtils.showToast(this, "昵称不能为空");
        }
        return valid;
    }

    //获取用户信息
    private LoginBean.UserBean getCachedUser() {
        // The cached JSON is parsed again on every call, so it always reflects what
        // refreshUserInfo last stored.
        String data = SharedPreferenceUtils.getString(this, "userInfo");
        return new Gson().fromJson(data, LoginBean.UserBean.class);
    }

    //更新用户昵称
    private void updateNick(String avatar, String nick) {
        HashMap<String, String> params = new HashMap<>();
        // Only the nickname is sent, and the sign header is built from this same one-entry map.
        params.put("user_nickname", nick);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(this, "token"));
        headers.put("XX-Device-Type", "mobile");
        headers.put("sign", SignUtils.buildSign(params));

        RequestAddHeaderPresent present =
                new RequestAddHeaderPresent<BaseBean<String>>(this, headers, new NetInterface<BaseBean<String>>() {
                    @Override
                    public void onSuccess(Response<BaseBean<String>> response) {
                        int code = response.body().getCode();
                        //更新用户信息成功后，刷新用户信息
                        if (code == 1 && response.body().getData() != null) {
                            ToastUtils.showToast(ChangeNickActivity.this, "修改成功");
                            refreshUserInfo();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        Log.d("1231231", msg);
                        ToastUtils.showToast(ChangeNickActivity.this, msg);
                    }

                    @Override
                    public void onNoNetwork() {
                        ToastUtils.showToast(ChangeNickActivity.this, getString(R.string.app_net_error));
                    }
                });
        present.execute(present.apiService.updateUserInfo(params));
    }

    private void refreshUserInfo() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(this, "token"));
        headers.put("XX-Device-Type", "mobile");

        RequestAddHeaderPresent<BaseBean<LoginBean.UserBean>> present =
                new RequestAddHeaderPresent<BaseBean<LoginBean.UserBean>>(this, headers, new NetInterface<BaseBean<LoginBean.UserBean>>() {
                    @Override
                    public void onSuccess(Response<BaseBean<LoginBean.UserBean>> response) {
                        BaseBean<LoginBean.UserBean> baseBean = response.body();
                        int code = baseBean.getCode();
                        //获取成功后缓存用户信息并通知刷新，然后关闭界面
                        if (code == 1) {
                            if (baseBean.getData() != null) {
                                LoginBean.UserBean bean = baseBean.getData();
                                if (bean != null) {
                                    SharedPreferenceUtils.putString(ChangeNickActivity.this, "userInfo", new Gson().toJson(bean));
                                    RxBus.get().post("refresh_user_info", bean);
                                }
                            }
                            ChangeNickActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        Log.d("1231231", msg);
                        ToastUtils.showToast(ChangeNickActivity.this, msg);
                    }

                    @Override
                    public void onNoNetwork() {
                        ToastUtils.showToast(ChangeNickActivity.this, getString(R.string.app_net_error));
                    }
                });
        // The user-info request sends no parameters and, unlike the update, no sign header.
        HashMap<String, String> params = new HashMap<>();
        present.execute(present.apiService.getUserInfo(params));
    }
}
