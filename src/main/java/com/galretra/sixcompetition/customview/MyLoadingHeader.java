/*
 * Pull-to-refresh header for SmartRefreshLayout. It is a centred horizontal row made of a 20dp
 * progress icon, a 20dp blank spacer and a status text, and it is at least 60dp tall. The refresh
 * layout drives it through the RefreshHeader callbacks. onStateChanged hides the icon while idle
 * or pulling and shows it while refreshing. onStartAnimator starts the spin, and onFinish stops
 * it, writes a success or failure message and asks for a delay before springing back. The drag,
 * release, colour and horizontal-drag callbacks are left empty.
 */
package com.galretra.sixcompetition.customview;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 自定义下拉刷新头部
 */

public class MyLoadingHeader extends LinearLayout implements RefreshHeader {
    /**
     * The same drawable is shown by mProgressView and started and stopped by the refresh
     * callbacks.
     */
    private ProgressDrawable mProgressDrawable;
    private ImageView mProgressView;
    private TextView mHeaderText;

    public MyLoadingHeader(Context context) {
        this(context, null);
    }

    public MyLoadingHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyLoadingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        mProgressDrawable = new ProgressDrawable();
        mProgressView = new ImageView(context);
        mProgressView.setImageDrawable(mProgressDrawable);
        // Sizes go through DensityUtil.dp2px so they scale with screen density. A LinearLayout is
        // horizontal by default, so the icon, the plain spacer View and the text sit side by side.
        addView(mProgressView, DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        addView(new View(context), DensityUtil.dp2px(20), DensityUtil.dp2px(20));
        addView(mHeaderText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setMinimumHeight(DensityUtil.dp2px(60));
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down together with the content rather than stay fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    /**
     * Theme colours passed by the refresh layout are ignored, so the header keeps its own colours.
     */
    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        mProgressDrawable.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // The finish text stays until a later change to None or PullDownToRefresh rewrites it.
        mProgressDrawable.stop();
        if (success)
            mHeaderText.setText("刷新完成");
        else
            mHeaderText.setText("刷新失败");
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetY) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only these three states change the header. Any other state, such as ReleaseToRefresh,
        // leaves the text and icon as they were.
        switch (newState) {
            // None falls through to the pull-down case, so a return to idle resets the text and
            // hides the icon.
            case None:
            case PullDownToRefresh:
                mHeaderText.setText("正在加载");
                mProgressView.setVisibility(GONE);//隐藏加载动画
                break;
            case Refreshing:
                mHeaderText.setText("正在加载");
                mProgressView.setVisibility(VISIBLE);//显示加载动画
                break;
        }
    }
}
