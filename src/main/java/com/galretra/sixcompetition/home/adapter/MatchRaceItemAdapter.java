/*
 * Binds one scheduled match into a row of a day's nested list: game name, host and guest logos and
 * names, a status badge, the start time as hours and minutes, and the score. The status sets the
 * badge text, colour and background, and decides whether the guess icon ivGuess is shown. The
 * score string is split on a comma into host and guest halves, and its two halves fill their own
 * views.
 */
package com.galretra.sixcompetition.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.bean.MatchRaceBean;
import com.galretra.sixcompetition.utils.DateUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MatchRaceItemAdapter extends CommonAdapter<MatchRaceBean.ScheduleListBean> {
    public MatchRaceItemAdapter(Context context, int layoutId, List<MatchRaceBean.ScheduleListBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MatchRaceBean.ScheduleListBean bean, int position) {
        //赛事类型
        TextView tvGameType = holder.getView(R.id.tvGameType);
        tvGameType.setText(bean.getGame_name());

        final ImageView ivH = holder.getView(R.id.ivHostLogo);
        final ImageView ivGuess = holder.getView(R.id.ivGuess);
        // Logos load straight from the bean's URLs with no placeholder or fallback image.
        Glide.with(mContext).load(bean.getHost_team_logo()).into(ivH);
        holder.setText(R.id.tvHostName, bean.getHost_team_name());

        final ImageView ivG = holder.getView(R.id.ivGuestLogo);
        Glide.with(mContext).load(bean.getGuest_team_logo()).into(ivG);
        holder.setText(R.id.tvGuestName, bean.getGuest_team_name());

        TextView tvGameStatus = holder.getView(R.id.tvGameStatus);
        // Only a match that has not started shows the guess icon. Every other branch hides it, so
        // a recycled row does not keep it visible for a match that has started or ended.
        if (bean.getStatus() == 0) {//未开始
            tvGameStatus.setText("未开始");
            tvGameStatus.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            tvGameStatus.setBackground(mContext.getResources().getDrawable(R.drawable.game_notbegin));
            ivGuess.setVisibility(View.VISIBLE);

        }
        // 0 未开始 1 进行中 2已结束
        else if (bean.getStatus() == 1) {//进行中
            tvGameStatus.setText("进行中");
            tvGameStatus.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            tvGameStatus.setBackground(mContext.getResources().getDrawable(R.drawable.game_going_bg));
            ivGuess.setVisibility(View.GONE);

        } else if (bean.getStatus() == 2) {//已结束
            tvGameStatus.setText("已结束");
            tvGameStatus.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            tvGameStatus.setBackground(mContext.getResources().getDrawable(R.drawable.game_over));
            ivGuess.setVisibility(View.GONE);

        }else{
            // Any status other than 0, 1 or 2 gets the same badge and hidden guess icon as an
            // ended match.
            tvGameStatus.setText("已结束");
            tvGameStatus.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            tvGameStatus.setBackground(mContext.getResources().getDrawable(R.drawable.game_over));
            ivGuess.setVisibility(View.GONE);

        }

        final TextView tvTime = holder.getView(R.id.tvTime);
        // Only the time part is shown: for a time part of 14:30:00, lastIndexOf(":") is 5 and
        // substring(0, 5) gives 14:30. The start time must be a date, one space, then a time
        // containing a colon for this indexing to work.
        if (bean.getGame_start_time() != null) {
            String[] match = bean.getGame_start_time().split(" ");
            int day = DateUtils.getDayOffset(match[0]);
            int lastIndex = match[1].lastIndexOf(":");
            tvTime.setText(match[1].substring(0, lastIndex));
        }


        final TextView tvHostScore = holder.getView(R.id.tvHostScore);
        final TextView tvGuestScore = holder.getView(R.id.tvGuestScore);
        // The score is "host,guest"; an empty string shows 0 and 0, a null score changes nothing,
        // and a value without a comma leaves scores[1] out of range.
        if (bean.getSports_match_score() != null) {
            if (bean.getSports_match_score().equals("")) {
                tvHostScore.setText("0");
                tvGuestScore.setText("0");
            } else {
                String[] scores = bean.getSports_match_score().split(",");
                tvHostScore.setText(scores[0]);
                tvGuestScore.setText(scores[1]);
            }
        }


    }
}
