/*
 * Holds a list of strings for a row layout but binds nothing, so each row shows the layout as
 * inflated.
 */
package com.galretra.sixcompetition.mine.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HistoryAdapter extends CommonAdapter<String> {

    public HistoryAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }

    /**
     * The body is empty, so neither the item nor the position is read.
     */
    @Override
    protected void convert(ViewHolder holder, String s, int position) {

    }
}
