/*
 * Binds one recommended match into each list row: game icon and name, host and guest logos and
 * names, a status badge, a start-time label and the score. The start time is split into a date
 * part and a time part. The date part becomes a relative day label through DateUtils.getDayOffset,
 * and the time part loses its last field. The score string is split on a comma into host and guest
 * halves.
 */
package com.galretra.sixcompetition.home.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.bean.RecommendMatchBean;
import com.galretra.sixcompetition.utils.DateUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.Date;
import java.util.List;

public class HomeRecommendMatchAdapter extends CommonAdapter<RecommendMatchBean> {


    public HomeRecommendMatchAdapter(Context context, int layoutId, List<RecommendMatchBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, RecommendMatchBean bean, int position) {
        TextView tvGameType = holder.getView(R.id.tvGameType);
        ImageView ivType = holder.getView(R.id.ivType);
        // A null icon URL loads the default type icon, so the row does not keep the previous
        // match's icon. Otherwise the default icon fills in while loading and on failure.
        if (bean.getIcon() != null) {
            Glide.with(mContext).load(bean.getIcon())
                    .error(R.mipmap.ic_type_default)
                    .placeholder(R.mipmap.ic_type_default)
                    .into(ivType);

        } else {
            Glide.with(mContext).load(R.mipmap.ic_type_default).into(ivType);
        }
        tvGameType.setText(bean.getGame_name());

        final ImageView ivH = holder.getView(R.id.ivHostLogo);
        // Team logos load straight from the bean's URLs with no placeholder or fallback image.
        Glide.with(mContext).load(bean.getHost_team_logo()).into(ivH);
        holder.setText(R.id.tvHostName, bean.getHost_team_name());


        final ImageView ivG = holder.getView(R.id.ivGuestLogo);
        Glide.with(mContext).load(bean.getGuest_team_logo()).into(ivG);
        holder.setText(R.id.tvGuestName, bean.getGuest_team_name());

        TextView tvGameStatus = holder.getView(R.id.tvGameStatus);
        // Each status sets the text, text colour and background together; a status outside 0, 1
        // and 2 changes none of them.
        if (bean.getStatus() == 0) {//未开始
            tvGameStatus.setText("未开始");
            tvGameStatus.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            tvGameStatus.setBackground(mContext.getResources().getDrawable(R.drawable.game_notbegin));

        }
        // 0 未开始 1 进行中 2已结束
        else if (bean.getStatus() == 1) {//进行中
            tvGameStatus.setText("进行中");
            tvGameStatus.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            tvGameStatus.setBackground(mContext.getResources().getDrawable(R.drawable.game_going_bg));

        } else if (bean.getStatus() == 2) {//已结束
            tvGameStatus.setText("已结束");
            tvGameStatus.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
            tvGameStatus.setBackground(mContext.getResources().getDrawable(R.drawable.game_over));
        }

        final TextView tvTime = holder.getView(R.id.tvTime);
        // With no start time, the label keeps whatever text the view already had.
        if (bean.getGame_start_time() != null) {
            // The start time must be a date, one space, then a time containing a colon. For a time
            // part of 14:30:00, lastIndexOf(":") is 5, so substring(0, 5) shows 14:30.
            String[] match = bean.getGame_start_time().split(" ");
            int day = DateUtils.getDayOffset(match[0]);
            int lastIndex = match[1].lastIndexOf(":");
            // Offsets 0, 1 and 2 put the labels 今日, 明天 and 后天 (today, tomorrow, the day after
            // tomorrow) before the trimmed time.
            if (day == 0) {
                //今日
                tvTime.setText("今日 " + match[1].substring(0, lastIndex));
            } else if (day == 1) {
                //明天
                tvTime.setText("明天 " + match[1].substring(0, lastIndex));
            } else if (day == 2) {
                //后天
                tvTime.setText("后天 " + match[1].substring(0, lastIndex));
            } else {
                // Any other offset shows the date re-parsed from the yyyy-MM-dd date part and
                // formatted as MM.dd, in place of a label.
                Date time = DateUtils.parseDate(match[0], "yyyy-MM-dd");
                tvTime.setText(DateUtils.formatDate(time, "MM.dd") + " " + match[1].substring(0, lastIndex));
            }
        }

        final TextView tvHostScore = holder.getView(R.id.tvHostScore);
        final TextView tvGuestScore = holder.getView(R.id.tvGuestScore);
        // The score is "host,guest"; an empty string or a null score shows 0 and 0, so a recycled
        // row keeps no other match's score.
        if (bean.getSports_match_score() != null) {
            if (bean.getSports_match_score().equals("")) {
                tvHostScore.setText("0");
                tvGuestScore.setText("0");
            } else {
                // A non-empty score without a comma leaves scores[1] out of range.
                String[] scores = bean.getSports_match_score().split(",");
                tvHostScore.setText(scores[0]);
                tvGuestScore.setText(scores[1]);
            }
        } else {
            tvHostScore.setText("0");
            tvGuestScore.setText("0");
        }


    }
}
