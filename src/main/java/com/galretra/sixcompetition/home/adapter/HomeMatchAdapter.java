/*
 * Binds one news item into each CommonAdapter row: a rounded thumbnail or the default picture, the
 * title, a view count and a formatted creation time.
 */
package com.galretra.sixcompetition.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.bean.MatchNewsBean;
import com.galretra.sixcompetition.utils.DateUtils;
import com.galretra.sixcompetition.utils.GlideRoundTransform;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HomeMatchAdapter extends CommonAdapter<MatchNewsBean.ListBean> {



    public HomeMatchAdapter(Context context, int layoutId, List<MatchNewsBean.ListBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MatchNewsBean.ListBean bean, int position) {
        final ImageView ivNews = holder.getView(R.id.ivNews);
        // The remote image loads only when both more and its thumbnail are non-null. Glide shows
        // the default picture while loading and if the load fails, and rounds the loaded image
        // with GlideRoundTransform.
        if (bean.getMore() !=null&& bean.getMore().getThumbnail() != null) {
            Glide.with(mContext).load(bean.getMore().getThumbnail())
                    .error(R.mipmap.ic_home_list_default)
                    .placeholder(R.mipmap.ic_home_list_default)
                    .transform(new GlideRoundTransform(mContext, 15))
                    .into(ivNews);

        } else {
            // Loading the default picture explicitly also replaces the image a recycled row held
            // for its previous item.
            Glide.with(mContext).load(R.mipmap.ic_home_list_default).into(ivNews);
        }
        holder.setText(R.id.tvNewsTitle, bean.getPost_title());
        // With zero hits the row shows no count, not one left from the post it showed before.
        if(bean.getPost_hits()!=0){
            // For example, 25 hits gives 25人浏览.
            holder.setText(R.id.tvViewCount, bean.getPost_hits()+"人浏览");
        } else {
            holder.setText(R.id.tvViewCount, "");
        }
        // Concatenating with "" turns create_time into the String that formatTime takes.
        holder.setText(R.id.tvTime, DateUtils.formatTime(""+bean.getCreate_time()));




    }
}
