/*
 * Full-screen guide made of four swipeable pages. initViews inflates every page up front into one
 * list and wires the button on the last page to open the home screen and close the guide. It then
 * hands the list to a pager adapter, which adds and removes those same views as the pager asks, so
 * nothing is inflated again while swiping.
 */
package com.galretra.sixcompetition.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends BaseActivity {
    /**
     * The order here is the page order, and the last entry must contain iv4 and tvGo because
     * initViews looks them up only on that page.
     */
    private static final int[] layoutIds = new int[] {
            R.layout.index1,
            R.layout.index2,
            R.layout.index3,
            R.layout.index4};

    private TextView goButton;
    private ViewPager viewPager;
    private GuideViewPagerAdapter adapter;
    private List<View> pages = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window flags and the no-title feature must be set before super.onCreate, because
        // BaseActivity.onCreate calls setContentView and requestWindowFeature fails once content
        // is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index;
    }

    @Override
    public void initViews() {
        // 初始化引导页
        for (int i = 0; i < layoutIds.length; i++) {
            // Inflated without a parent, because the pager attaches each view later in
            // instantiateItem.
            View view = LayoutInflater.from(this).inflate(layoutIds[i], null);

            if (i == layoutIds.length - 1) {
                ImageView imageView = (ImageView) view.findViewById(R.id.iv4);
                goButton = (TextView) view.findViewById(R.id.tvGo);
                // override makes Glide load the image at the screen size, for example 1080 by 1920
                // pixels, without waiting for the view to be measured.
                DisplayMetrics metric = getResources().getDisplayMetrics();
                Glide.with(activity)
                        .load(R.mipmap.index4)
                        .placeholder(R.mipmap.index4)
                        .dontAnimate()
                        .override(metric.widthPixels, metric.heightPixels)
                        .into(imageView);
                goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish removes the guide, so pressing back on the home screen does not
                        // return to it.
                        HomeActivity.start(activity, "welcome");
                        finish();
                    }
                });
            }

            pages.add(view);
        }

        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        adapter = new GuideViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // All of this listener's callbacks are empty, so page changes trigger nothing.
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    public class GuideViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public GuideViewPagerAdapter (List<View> views) {
            pageViews = views;
        }
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return pageViews!=null? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return arg0 == ((View)arg1);
        }

        /**
         * Only detaches the view, which stays in the list and is added again when the pager needs
         * that position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            ((ViewPager)container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager)container).addView(pageViews.get(position),0);
            // The same stored view object is returned as the key that isViewFromObject matches.
            return pageViews.get(position);
        }
    }

    /** 监听滑动的状态 */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {

        }
    }
}
