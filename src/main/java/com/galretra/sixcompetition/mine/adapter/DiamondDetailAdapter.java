/*
 * Renders diamond and prop history entries, each with a two-line timestamp, a description and a
 * signed count. The count's colour separates positive amounts from the rest. Diamond and prop
 * values share one count label, so when both are non-null the prop value is the one left showing.
 */
package com.galretra.sixcompetition.mine.adapter;

import android.content.Context;
import android.widget.TextView;

import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.bean.DiamondBean;
import com.galretra.sixcompetition.utils.DateUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class DiamondDetailAdapter extends CommonAdapter<DiamondBean.JewelListBean> {

    public DiamondDetailAdapter(Context context, int layoutId, List<DiamondBean.JewelListBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, DiamondBean.JewelListBean bean, int position) {
        // The pattern holds a newline, so the date part and the time part show on separate lines.
        holder.setText(R.id.tvTime, DateUtils.formatTime(bean.getCreate_time(),"yyyy-MM-dd \n HH:mm:ss"));
        holder.setText(R.id.tvContent, bean.getDescription());
        TextView tv_count = holder.getView(R.id.tvCount);
        if (bean.getDiamond() != null)
        {
            // Strictly positive values get a plus sign and the donate colour, while zero and
            // negatives show as given. For example, "5" shows "+5", "-3" stays "-3" and "0" stays
            // "0". The string must parse as a double, or parseDouble throws.
            if (Double.parseDouble(bean.getDiamond()) - 0.0 > 0.0) {
                tv_count.setText("+"+bean.getDiamond());
                tv_count.setTextColor(mContext.getResources().getColor(R.color.colorDonateCount));
            } else {
                tv_count.setText(bean.getDiamond());
                tv_count.setTextColor(mContext.getResources().getColor(R.color.colorHistoryDiamondCount));
            }
        }
        // Runs after the diamond branch and writes to the same label under the same sign rule.
        if (bean.getProp() != null)
        {
            if (Double.parseDouble(bean.getProp()) - 0.0 > 0.0) {
                tv_count.setText("+"+bean.getProp());
                tv_count.setTextColor(mContext.getResources().getColor(R.color.colorDonateCount));
            } else {
                tv_count.setText(bean.getProp());
                tv_count.setTextColor(mContext.getResources().getColor(R.color.colorHistoryDiamondCount));
            }
        }
    }
}
