/*
 * Shows a home banner's detail page by loading the URL from the launching intent into a WebView
 * prepared by WebViewUtils.
 */
package com.galretra.sixcompetition.home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.utils.WebViewUtils;
import com.tencent.smtt.sdk.WebView;

/**
 * 首页banner详情
 */

public class BannerDetailActivity extends BaseActivity {
    private TextView tvNewsTitle;
    private WebView webView;
    private String newsId = "";
    private int count = 0;
    private String url = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_detail;
    }

    @Override
    public void initViews() {
        tvNewsTitle = findViewById(R.id.tvNewsTitle);
        webView = findViewById(R.id.webView);
    }

    @Override
    public void initData() {
        initTitle(getString(R.string.home_news_detail_title), false);

        // The launching intent must carry extras. id and url are read from them, and url is loaded
        // exactly as given.
        newsId = getIntent().getExtras().getString("id");
        url = getIntent().getExtras().getString("url");
        WebViewUtils.initWebView(webView);
        webView.loadUrl(url);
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
        // The from extra must be present, or equals() is called on null. Only when the page was
        // opened from a list does it set result code 300 with count and the position extra it was
        // started with; otherwise it just finishes.
        if (getIntent().getExtras().getString("from").equals("list")) {
            Intent countIntent = new Intent();
            countIntent.putExtra("count", count);
            countIntent.putExtra("position", getIntent().getExtras().getInt("position"));
            setResult(300, countIntent);
        }
        finish();
    }
}
