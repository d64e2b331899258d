/*
 * Shows one row per match day: a date heading, and a nested RecyclerView that lists that day's
 * schedule through MatchRaceItemAdapter. A tap on a nested row goes to the ChildItemClick set with
 * setItemClickListener. The tapped schedule item is passed along with its game type id and smid as
 * strings.
 */
package com.galretra.sixcompetition.home.adapter;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.bean.MatchRaceBean;
import com.galretra.sixcompetition.utils.DateUtils;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MatchRaceAdapter extends CommonAdapter<MatchRaceBean> {
    /**
     * This listener must be set before any nested row is tapped, since the click handler calls it
     * without a null check.
     */
    public ChildItemClick itemClickListener;

    public void setItemClickListener(ChildItemClick itemClick){
        itemClickListener=itemClick;
    }
    public MatchRaceAdapter(Context context, int layoutId, List<MatchRaceBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MatchRaceBean bean, int position) {
        TextView tvTime = holder.getView(R.id.tvTime);
        // The raw date string is shown first, and the branches below replace it whenever it is
        // non-null.
        tvTime.setText(bean.getDate());
        if(bean.getDate()!=null){
            // Offset 0 adds 今日 (today) after the MM月dd日 date; any other offset adds the label that
            // DateUtils.getDayLabel gives for the parsed date.
            if(DateUtils.getDayOffset(bean.getDate())==0){
                Date dateNew = DateUtils.parseDate(bean.getDate(), "yyyy-MM-dd");
                MyLogUtils.logDebug("=今日=",DateUtils.formatDate(dateNew,"MM月dd日"));
                tvTime.setText(DateUtils.formatDate(dateNew,"MM月dd日")+" 今日 ");
            }else{
                Date dateNew = DateUtils.parseDate(bean.getDate(), "yyyy-MM-dd");
                MyLogUtils.logDebug("=今日=",DateUtils.formatDate(dateNew,"MM月dd日"));
                tvTime.setText(DateUtils.formatDate(dateNew,"MM月dd日")+"  " + DateUtils.getDayLabel(dateNew));
            }

        }


        RecyclerView rv = holder.getView(R.id.recyclerView);
        // A new layout manager and a new MatchRaceItemAdapter are built on every bind, so a
        // recycled row shows only the current day's schedule list.
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        final ArrayList<MatchRaceBean.ScheduleListBean> scheduleList = bean.getSchedule_list();
        // The divider is added once; a recycled row keeps the one it has.
        if (rv.getItemDecorationCount() == 0) {
            rv.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        }
        final  MatchRaceItemAdapter itemAdapter = new MatchRaceItemAdapter(mContext, R.layout.item_match_child, scheduleList);
        rv.setAdapter(itemAdapter);

        itemAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes the nested adapter, so it picks from the scheduleList this row
                // captured when it was bound. The two ids are concatenated with "" to turn them
                // into Strings.
                itemClickListener.onChildClick(scheduleList.get(position),scheduleList.get(position).getGame_type_id()+"",scheduleList.get(position).getSmid()+"");
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Receives the tapped schedule item plus its game type id and smid, both already converted to
     * strings.
     */
    public interface  ChildItemClick{
        void onChildClick(MatchRaceBean.ScheduleListBean bean,String gameTypeId,String gameID);
    }
}
