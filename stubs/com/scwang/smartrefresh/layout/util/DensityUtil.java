// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves:
// only the members this app calls, written from its calls (not the library's code).
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {

    // dp 转 px, 按系统屏幕密度
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
