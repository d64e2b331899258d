/*
 * Fills one row of the user's prediction history from a MyGuessBean. The row shows the match name
 * and icon, the date, the predicted team and play, the stake, the expected payout, the settlement
 * result and the two team names. Icons load through Glide and fall back to a bundled default.
 * Payout and result text are built from the bean's string fields. The three debug logs only print
 * timestamp formats and change no view.
 */
package com.galretra.sixcompetition.mine.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.bean.MyGuessBean;
import com.galretra.sixcompetition.utils.CountPriceUtils;
import com.galretra.sixcompetition.utils.DateUtils;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MyGuessAdapter extends CommonAdapter<MyGuessBean> {

    public MyGuessAdapter(Context context, int layoutId, List<MyGuessBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MyGuessBean bean, int position) {

        TextView type_name = holder.getView(R.id.tvTypeName);
        TextView create_time = holder.getView(R.id.tvTime);
        TextView result = holder.getView(R.id.tvResult);
        type_name.setText(bean.getBet_match_name());
        ImageView iv_type = holder.getView(R.id.ivType);
        // A null icon loads the bundled default directly. A non-null URL uses that default as both
        // placeholder and error image.
        if (bean.getIcon() != null) {
            Glide.with(mContext).load(bean.getIcon()).error(R.mipmap.ic_type_default).placeholder(R.mipmap.ic_type_default).into(iv_type);
        } else {
            Glide.with(mContext).load(R.mipmap.ic_type_default).into(iv_type);
        }
        create_time.setText(DateUtils.formatDate(bean.getCreate_time()));

        MyLogUtils.logDebug("=1==", DateUtils.formatTime(bean.getCreate_time(), "yyyy-MM-dd \n HH:mm:ss"));
        MyLogUtils.logDebug("==2=", DateUtils.formatTime(bean.getCreate_time(),  "yyyy-MM-dd  HH:mm:ss"));
        MyLogUtils.logDebug("==3=", DateUtils.formatDate(bean.getCreate_time()));
        // A round of 0 leaves the round out of the text; otherwise the value from
        // DateUtils.formatRound is placed between 第 and 局.
        if (bean.getRound() != 0) {
            holder.setText(R.id.tvGuessTeam, "预测" + "第" +DateUtils.formatRound(bean.getRound()) + "局" +bean.getBet_team_name()+ bean.getBet_play_name());
        } else {
            holder.setText(R.id.tvGuessTeam, "预测" +  bean.getBet_team_name() + bean.getBet_play_name());
        }
        holder.setText(R.id.tvBottomPour, "已下注:" + bean.getTotal_amount());
        // The expected payout is stake times odds divided by 1000, so 100 and 1500 give
        // 100×1500/1000 = 150 diamonds.
        holder.setText(R.id.tvGuessDiamondCount, "预计收益:" +CountPriceUtils.divide(CountPriceUtils.multiply(bean.getTotal_amount(), bean.getBet_odds()),"1000")+ "钻石");
        // Both status strings must be non-null, since equals is called on them directly.
        // Distribute "0" means unsettled. Otherwise winnings "0" means a loss and "1" a win, and
        // any other value leaves the label as it was.
        if (bean.getDistribute_status().equals("0")) {
            result.setText("结果:未结算");

        } else {
            if (bean.getWinnings_status().equals("0")) {
                result.setText("结果:未中奖");
            } else if (bean.getWinnings_status().equals("1")) {
                // Action type "1" words the bonus as a refund (返还); any other value words it as a
                // gain (获得).
                if (bean.getAction_type().equals("1"))
                {
                    result.setText("结果:返还"+bean.getWinnings_bonus()+"钻石");
                }else {
                    result.setText("结果:获得"+bean.getWinnings_bonus()+"钻石");
                }
            }
        }
        // A null team name skips setText, leaving the label's existing text in place.
        if (bean.getHost_team_name() != null)
        {
            holder.setText(R.id.tvHostName, bean.getHost_team_name());
        }
        if (bean.getGuest_team_name() != null)
        {
            holder.setText(R.id.tvGuestName, bean.getGuest_team_name());
        }


    }
}
