/*
 * Static about page: it sets a back title and fills the version text once, and it registers no
 * listeners.
 */
package com.galretra.sixcompetition.mine.activity;

import android.widget.TextView;

import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.utils.AppUtils;

/**
 * 关于我们：应用名、版本号和logo
 */
public class AboutActivity extends BaseActivity {
    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews() {
        versionText = (TextView) findViewById(R.id.tvVersion);
    }

    @Override
    public void initData() {
        setTitleWithBack("关于我们");
        // getVersionName returns "" when the package lookup fails, which leaves just "当前版本 v".
        versionText.setText("当前版本 v" + AppUtils.getVersionName(activity));
    }

    @Override
    public void initListeners() {
    }
}
