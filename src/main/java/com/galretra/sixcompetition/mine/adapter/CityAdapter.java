/*
 * Shows a list of CityBean rows, writing only each item's area name into the row's tvCity label.
 */
package com.galretra.sixcompetition.mine.adapter;

import android.content.Context;

import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.bean.CityBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CityAdapter extends CommonAdapter<CityBean> {

    /**
     * The layoutId passed in must contain a view with id tvCity, which convert fills.
     */
    public CityAdapter(Context context, int layoutId, List<CityBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, CityBean cityBean, int position) {
        holder.setText(R.id.tvCity, cityBean.getArea_name());
    }
}
