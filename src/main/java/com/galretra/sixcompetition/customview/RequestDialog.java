/*
 * Loading dialog that shows an animated frame drawable. onCreate inflates the progress layout and
 * sets the loading drawable, show() starts its animation and dismiss() stops it.
 */
package com.galretra.sixcompetition.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galretra.sixcompetition.R;

/**
 * 请求加载数据dialog
 */

public class RequestDialog extends Dialog {
    private ImageView iv;
    private AnimationDrawable mAnimationDrawable;

    public RequestDialog(Context context, int theme) {
        super(context, theme);
    }

    protected RequestDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RequestDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_dialog, null);
        iv = v.findViewById(R.id.waiting_iv);
        iv.setImageResource(R.drawable.loading);
        setContentView(v);
    }

    @Override
    public void show() {
        // super.show() comes first because Dialog runs onCreate during its first show, and that is
        // where iv is assigned. The drawable must be an AnimationDrawable, or the cast fails.
        super.show();
        mAnimationDrawable = (AnimationDrawable) iv.getDrawable();
        mAnimationDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mAnimationDrawable = (AnimationDrawable) iv.getDrawable();
        mAnimationDrawable.stop();
    }
}
