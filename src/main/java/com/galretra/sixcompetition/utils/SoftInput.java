/*
 * Hides the soft keyboard by giving InputMethodManager the token of the view's window, so any view
 * attached to that window will do.
 */
package com.galretra.sixcompetition.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helper.
 */
public class SoftInput {

    /**
     * 收起view所在窗口的软键盘
     */
    public static void hideSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
