/*
 * Fetches help content from the server as an HTML string and renders it in a com.tencent.smtt
 * WebView. The view is set up before the request is made. Leaving the screen by the back arrow or
 * the back key posts a "refresh_user_infos" event and finishes.
 */
package com.galretra.sixcompetition.mine.activity;

import android.view.View;

import com.hwangjr.rxbus.RxBus;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestPresent;
import com.galretra.sixcompetition.login.bean.AgreementBean;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.galretra.sixcompetition.utils.WebViewUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 帮助
 */

public class HelpActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int getLayoutId() {
        // Reuses the agreement screen's layout, which supplies the webView id looked up below.
        return R.layout.activity_agreement;
    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(R.id.webView);

    }

    @Override
    public void initData() {
        initTitle(getString(R.string.mine_help), false);

        // The WebView is configured before loadHelp, so settings are in place when the HTML
        // arrives.
        WebViewUtils.initWebView(webView);
        loadHelp();
    }

    /**
     * 加载帮助
     */
    private void loadHelp() {
        RequestPresent helpPresent = new RequestPresent(activity, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean helpBean = (BaseBean) response.body();

                if (helpBean.getCode() == 1) {
                    // The page renders only for code 1 with non-null data and post content. The
                    // cast assumes the data is an AgreementBean.
                    if (helpBean.getData() != null && ((AgreementBean) helpBean.getData()).getPost_content() != null) {
                        // The HTML is loaded as a string with no base URL and UTF-8 encoding.
                        webView.loadDataWithBaseURL(null, ((AgreementBean) helpBean.getData()).getPost_content(), "text/html", "UTF-8", null);
                    }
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

        // The help request sends an empty parameter map.
        HashMap<String, String> param = new HashMap<>();

        helpPresent.execute(helpPresent.apiService.getHelp(param));
    }

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both back paths end here, so the refresh event is always posted before the screen
        // closes.
        RxBus.get().post("refresh_user_infos", "refresh");
        finish();
    }
}
