/*
 * Single static helper that applies two support-library settings to a bottom navigation view.
 */
package com.galretra.sixcompetition.utils;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Bottom navigation settings.
 */
public class BottomNavigationViewHelper {

    /**
     * 关闭位移动画：所有标签一直显示，选中时图标不平移
     */
    public static void disableShiftingMode(BottomNavigationView view) {
        // Labeled mode keeps every title visible, even with more than three items.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
