/*
 * Applies the app's shared settings to an X5 WebView: JavaScript is on, scripts may open windows,
 * and page links load inside the same view.
 */
package com.galretra.sixcompetition.utils;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Common setup of the X5 WebViews.
 */
public class WebViewUtils {

    /**
     * 开启JavaScript，链接在当前WebView内打开
     */
    public static void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loadUrl tells the view the load was handled here, so links
                // are not handed to an outside app.
                return true;
            }
        });
    }
}
