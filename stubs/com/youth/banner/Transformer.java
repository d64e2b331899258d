// Stand-in for Banner 1.x (com.youth.banner), which no registry here serves: only the members this
// app calls, written from its calls (not the library's code).
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change animations for Banner.setBannerAnimation.
 */
public class Transformer {
    // 默认: 页面平移, 不加其他效果
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
