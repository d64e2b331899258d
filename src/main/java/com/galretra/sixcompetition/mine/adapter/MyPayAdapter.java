/*
 * Lists purchasable items. Each row loads the item image through Glide into the icon view and
 * shows the name, the bonus diamonds after the 赠送钻石 label, and the price string.
 */
package com.galretra.sixcompetition.mine.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.bean.CommodityBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MyPayAdapter extends CommonAdapter<CommodityBean> {

    public MyPayAdapter(Context context, int layoutId, List<CommodityBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, CommodityBean item, int position) {
        // Glide is bound to the row view's own context rather than the adapter's mContext.
        Glide.with(holder.itemView.getContext())
                .load(item.image)
                .into((ImageView) holder.getView(R.id.icon));
        holder.setText(R.id.commodity_name, item.name);
        // String.valueOf renders the diamond field as text for concatenation.
        holder.setText(R.id.gift_diamond, "赠送钻石"+String.valueOf(item.diamond));
        holder.setText(R.id.price, item.price);
    }
}
