/*
 * Collects free-text feedback and submits it with the send action in the title bar. Leaving the
 * screen with non-blank text first asks the user to confirm. Leaving by way of onBackPressed posts
 * a "refresh_user_infos" event before finishing. A successful submit closes the screen directly
 * instead.
 */
package com.galretra.sixcompetition.mine.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.customview.MyDialog;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 意见反馈
 */

public class FeedBackActivity extends BaseActivity {

    private EditText contentInput;
    private TextView contentLengthView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initViews() {
        contentInput = (EditText) findViewById(R.id.etContent);
        contentLengthView = (TextView) findViewById(R.id.tvContentLength);

    }

    @Override
    public void initData() {
        initTitle(getString(R.string.mine_feedback), false);
        // The title's right-hand text acts as the send button; its click handler is set in
        // initListeners.
        rightText.setText(getString(R.string.mine_feedback_send_text));
    }

    @Override
    public void initListeners() {
        // Routes the title-bar back arrow through onBackPressed, so it gets the same discard
        // prompt as the system back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content that is blank after trimming is never sent; the user gets a tip instead.
                if (contentInput.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(activity, getString(R.string.mine_feedback_no_content_tip));
                } else {
                    submitFeedback();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The confirmation appears only when there is unsent non-blank text; otherwise the screen
        // closes at once.
        if (contentInput.getText().toString().trim().length() > 0) {
            new MyDialog(activity).builder().setTitle(getString(R.string.mine_feedback_query_quit_tip)).
                    setMsg(getString(R.string.mine_feedback_quit_text)).
                    setNegativeButton(getString(R.string.mine_feedback_quit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The negative button is the quit choice: it posts the refresh event
                            // under the tag "refresh_user_infos" and closes the screen.
                            RxBus.get().post("refresh_user_infos", "refresh");
                            finish();
                        }
                    }).
                    setPositiveButton(getString(R.string.mine_feedback_continue), new View.OnClickListener() {
                        // The continue choice runs no code of its own, so the screen stays open
                        // with the text kept.
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        } else {
            RxBus.get().post("refresh_user_infos", "refresh");
            finish();
        }
    }


    /**
     * 发送意见
     */
    private void submitFeedback() {
        // Only the token and device-type headers are sent; unlike ChangePhoneActivity, the
        // signature goes into the body here.
        HashMap headers = new HashMap<>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        headers.put("XX-Device-Type", "mobile");

        RequestAddHeaderPresent feedBackPresent = new RequestAddHeaderPresent(activity, headers, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean feedBackBean = (BaseBean) response.body();
                if (feedBackBean.getMsg() != null) {
                    ToastUtils.showToast(activity, feedBackBean.getMsg());
                }
                // On success the screen closes through activity.finish(), which bypasses
                // onBackPressed, so no refresh event is posted and no prompt appears.
                if (feedBackBean.getCode() == 1) {
                    activity.finish();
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


        HashMap<String, String> param = new HashMap<>();
        param.put("content", contentInput.getText().toString());

        // The signature is computed before it is added to the map, so it covers only "content" and
        // not the "sign" entry itself.
        String sign = SignUtils.buildSign(param);
        param.put("sign", sign);

        feedBackPresent.execute(feedBackPresent.apiService.submitAdvice(param));
    }
}
