/*
 * Shows the user agreement. The layout's WebView gets JavaScript and in-view link handling, then a
 * request with no parameters fetches the agreement, and the HTML it returns is rendered straight
 * into that WebView. Errors and lack of network only raise a toast.
 */
package com.galretra.sixcompetition.login;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestPresent;
import com.galretra.sixcompetition.login.bean.AgreementBean;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    /**
     * Set by initViews and used by both initData and the response callback, so initViews must have
     * run before either of them.
     */
    private WebView webView;
    private WebSettings webSettings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.webView);
    }

    @Override
    public void initData() {
        setTitleWithBack(getString(R.string.agreement_title_text));

        webSettings = webView.getSettings();
        //支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Returning true after loadUrl keeps each clicked link inside this WebView instead of
        // letting the system pick another handler.
        webView.setWebViewClient(new WebViewClient() {
            //在当前WebView打开网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        loadAgreement();
    }

    /**
     * Sends an empty parameter map. Success renders the HTML, an error toasts the server's
     * message, and no network toasts a fixed string.
     */
    private void loadAgreement() {
        RequestPresent present = new RequestPresent<>(activity, new NetInterface<BaseBean<AgreementBean>>() {
            @Override
            public void onSuccess(Response<BaseBean<AgreementBean>> response) {
                BaseBean<AgreementBean> base = response.body();
                // The HTML is loaded only when code is 1 and both data and post_content are
                // non-null. Any other success reply leaves the WebView blank and shows no message.
                if (base.getCode() == 1) {
                    if (base.getData() != null) {
                        // The content is loaded with a null base URL and a null history URL, so it
                        // is shown as raw UTF-8 HTML with no origin.
                        if (base.getData().getPost_content() != null) {
                            //html内容由后台返回
                            webView.loadDataWithBaseURL(null, base.getData().getPost_content(), "text/html", "UTF-8", null);
                        }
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

        HashMap<String, String> params = new HashMap<>();
        present.execute(present.apiService.getRegisterAgreement(params));
    }

    @Override
    public void initListeners() {

    }
}
