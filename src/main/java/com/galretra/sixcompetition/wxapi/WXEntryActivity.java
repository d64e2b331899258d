/*
 * Receives WeChat's callbacks. The intent from each start or new start is passed to the WeChat
 * API, which calls onReq or onResp, and the activity finishes after either. The code from a
 * successful authorization is posted on EventBus as a LoginEvent or a BindAccountEvent, chosen by
 * the thirdLogin value in preferences.
 */
package com.galretra.sixcompetition.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galretra.sixcompetition.bean.BindAccountEvent;
import com.galretra.sixcompetition.bean.LoginEvent;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调：授权成功后把code交给登录页(thirdLogin=login)或账号绑定页(thirdLogin=bind)
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 与BaseActivity.registerWxApi相同的AppId
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // handleIntent returns false when the intent carries no WeChat callback, so there is
        // nothing to handle and the screen closes.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is kept as the current one so later getIntent calls see the newest
        // callback.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            // When thirdLogin is neither value, including when it was never stored, the code is
            // dropped and only finish runs.
            String thirdLogin = SharedPreferenceUtils.getString(this, "thirdLogin");
            if (thirdLogin.equals("login")) {
                EventBus.getDefault().post(new LoginEvent(code));
            } else if (thirdLogin.equals("bind")) {
                EventBus.getDefault().post(new BindAccountEvent(code));
            }
        }
        finish();
    }
}
