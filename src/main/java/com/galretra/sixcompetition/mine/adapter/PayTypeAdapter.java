/*
 * Shows one row per ChannelBean, with the channel image loaded by Glide and the channel name
 * beside it.
 */
package com.galretra.sixcompetition.mine.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.bean.ChannelBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class PayTypeAdapter extends CommonAdapter<ChannelBean> {
    /**
     * Reassigned on every bind, so it only ever refers to the icon of the most recently bound row.
     */
    private ImageView channelIcon;

    public PayTypeAdapter(Context context, int layoutId, List<ChannelBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, ChannelBean item, int position) {
     channelIcon = holder.getView(R.id.ic_channel);
        Glide.with(channelIcon.getContext())
                .load(item.image)
                .into(channelIcon);
     holder.setText(R.id.channel_name,item.channelName);
    }
}
