/*
 * Wraps one PopupWindow around the given view. initViews builds the window and fills rvCity with a
 * CityAdapter over the shared cities list; a row tap dismisses the window and hands the row's
 * position and area name to the listener. bindTouchListener and show both use the window that
 * initViews creates, so they must come after it.
 */
package com.galretra.sixcompetition.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.adapter.CityAdapter;
import com.galretra.sixcompetition.mine.bean.CityBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

/**
 * Bottom popup that lists area names (CityBean) in the rvCity list of the given view and reports
 * the tapped row. Call initViews, then bindTouchListener and show; setListener before a tap.
 */
public class PopupWindowUtils {
    private Activity activity;
    private View popupView;
    private List<CityBean> cities;
    private PopupWindow popupWindow;
    private PopupWindowInterface listener;

    public PopupWindowUtils(Activity activity, View popupView, List<CityBean> cities) {
        this.activity = activity;
        this.popupView = popupView;
        this.cities = cities;
    }

    public void setListener(PopupWindowInterface listener) {
        this.listener = listener;
    }

    /**
     * 创建弹窗和城市列表
     */
    public void initViews() {
        // The last argument, true, makes the popup focusable so it takes key events such as back.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because older Android versions only close a PopupWindow on
        // outside touches or back when it has one.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.rvCity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        CityAdapter adapter = new CityAdapter(activity, R.layout.item_city, cities);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes the same list the adapter shows, so the name matches the
                // tapped row.
                popupWindow.dismiss();
                listener.onItemSelected(position, cities.get(position).getArea_name());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 点击弹窗外部时关闭弹窗
     */
    public void bindTouchListener() {
        // Making the window outside-touchable lets it receive ACTION_OUTSIDE, which the
        // interceptor below consumes after dismissing.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                // All other events go on to the popup's own views.
                return false;
            }
        });
    }

    /**
     * 在屏幕底部显示
     */
    public void show() {
        // The decor view only supplies the window token; Gravity.BOTTOM with offsets 0,0 pins the
        // popup to the bottom edge.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Receives the position and area name of the tapped row.
     */
    public interface PopupWindowInterface {
        void onItemSelected(int position, String name);
    }
}
