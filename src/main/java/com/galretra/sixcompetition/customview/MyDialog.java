/*
 * Builds a reusable confirm dialog from the dialog_feedback layout through a chained API:
 * construct it, call builder() to inflate the views and create the Dialog, then call any setters,
 * then show(). The setters must come after builder(), because the view fields and the dialog are
 * null until it runs. Each setter fills a view and raises a flag. show() passes these flags to
 * setLayout(), which makes views visible and supplies a default title or a dismiss-only confirm
 * button when none was set. Button listeners run the caller's handler and then dismiss the dialog.
 */
package com.galretra.sixcompetition.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galretra.sixcompetition.R;

/**
 * 自定义通用dialog
 *
 */
public class MyDialog {
    private Context context;
    private Dialog dialog;
    private ConstraintLayout clLayout;
    private TextView tvDialogTitle;
    private TextView tvDialogMsg;
    private TextView tvCancel;
    private TextView tvQuery;


    /**
     * Default display, read once in the constructor; builder() sizes the dialog to 80% of its
     * width.
     */
    private Display display;

    /**
     * Flags raised by the setters and read only by setLayout() when show() runs. They start false,
     * and setLayout() only ever sets views VISIBLE for raised flags; the title is the one view it
     * can set GONE.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    /**
     * The initial value never reaches the view by itself; only setMsgColor() applies a colour, and
     * it applies the one it is given.
     */
    private int textColor = Color.parseColor("#999999");

    public MyDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public MyDialog builder() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_feedback, null);
        clLayout = view.findViewById(R.id.clLayout);
        tvDialogTitle = view.findViewById(R.id.tvDialogTitle);
        tvDialogMsg = view.findViewById(R.id.tvDialogMsg);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvQuery = view.findViewById(R.id.tvQuery);
        // All setters write into the views bound above and into this dialog, so builder() must run
        // before any of them.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // The root gets a fixed width of 80% of the display width, truncated to int: on a 1080 px
        // wide display that is 864 px. The height wraps its content.
        clLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8),
                FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }


    public MyDialog setTitle(String title) {
        showTitle = true;
        // An empty title falls back to a fixed placeholder text, and any other value is shown as
        // given. The flag is raised either way.
        if ("".equals(title)) {
            tvDialogTitle.setText("标题");
        } else {
            tvDialogTitle.setText(title);
        }
        return this;
    }

    public MyDialog setMsg(String msg) {
        showMsg = true;
        // Same rule as setTitle: an empty message shows a placeholder, and the flag is raised
        // either way.
        if ("".equals(msg)) {
            tvDialogMsg.setText("内容");
        } else {
            tvDialogMsg.setText(msg);
        }
        return this;
    }

    public MyDialog setMsgColor(int color) {
        // Setting a colour also marks the message visible, even if setMsg() is never called.
        showMsg = true;
        if (this.textColor != color) {
            this.textColor = color;
        }
        tvDialogMsg.setTextColor(textColor);
        return this;
    }

    public MyDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 确定键监听器
     */
    public MyDialog setPositiveButton(String text,
                                      final View.OnClickListener listener) {
        // The listener must not be null. The wrapper calls it first and then dismisses, so the
        // handler runs while the dialog is still showing.
        showPosBtn = true;
        tvQuery.setText(text);

        tvQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public MyDialog setNegativeButton(String text,
                                      final View.OnClickListener listener) {
        // Mirrors setPositiveButton for the cancel view, with the same non-null listener rule and
        // the same call-then-dismiss order.
        showNegBtn = true;
        tvCancel.setText(text);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Runs on each show() and turns the flags into visibility. Apart from the title, a view whose
     * flag is false keeps the visibility the inflated layout gave it.
     */
    private void setLayout() {
        // 标题和内容都不显示的时候，默认显示标题
        if (!showTitle && !showMsg) {
            tvDialogTitle.setText("提示");
            showTitle = true;
        }
        // 标题是否显示
        if (showTitle) {
            tvDialogTitle.setVisibility(View.VISIBLE);
        } else {
            tvDialogTitle.setVisibility(View.GONE);
        }
        // 内容文字是否显示
        if (showMsg) {
            tvDialogMsg.setVisibility(View.VISIBLE);

        }

        // 确定和取消都不显示的时候，默认显示确定
        if (!showPosBtn && !showNegBtn) {
            tvQuery.setVisibility(View.VISIBLE);
            // With no button configured, the confirm view keeps its layout text and gets a
            // listener that only dismisses.
            tvQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // 确定和取消是否显示
        if (showPosBtn && showNegBtn) {
            tvQuery.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
        }
        if (showPosBtn && !showNegBtn) {
            tvQuery.setVisibility(View.VISIBLE);
        }
        if (!showPosBtn && showNegBtn) {
            tvCancel.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        // setLayout() must come before dialog.show() so visibility is settled before the dialog
        // appears.
        setLayout();
        dialog.show();
    }
}
