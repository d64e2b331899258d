/*
 * Supplies banner rows to a vlayout DelegateAdapter, one row for each MatchTypeBean in the given
 * list, stacked in a single vertical column by LinearLayoutHelper. onCreateViewHolder inflates
 * item_home_banner into a MyViewHolder, which looks up its ConvenientBanner once when it is built.
 * onBindViewHolder passes that holder and its position on to bindViewHolder.
 */
package com.galretra.sixcompetition.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.MatchTypeBean;

import java.util.ArrayList;

public class HomeBannerAdapter extends DelegateAdapter.Adapter {

    private Context context;
    /**
     * The list is kept by reference, not copied, so the row count follows later changes to the
     * caller's list. It must not be null, since getItemCount reads its size.
     */
    private ArrayList<MatchTypeBean> banners;

    public HomeBannerAdapter(Context context, ArrayList<MatchTypeBean> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder instances.
        bindViewHolder((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_home_banner, parent, false));
    }

    public void bindViewHolder(MyViewHolder holder, final int position) {

    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ConvenientBanner banner;

        public MyViewHolder(View view) {
            super(view);
            banner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        }
    }
}
