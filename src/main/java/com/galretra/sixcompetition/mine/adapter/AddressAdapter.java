/*
 * Binds each AddressListBean to a list row, showing region, street detail, name, phone, QQ and a
 * default badge. A tap on the row's edit label is passed on by position to an EditInterface that
 * the owning screen registers through setEditInterface. Apart from that callback, the adapter
 * keeps no state.
 */
package com.galretra.sixcompetition.mine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.bean.AddressListBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class AddressAdapter extends CommonAdapter<AddressListBean> {
    /**
     * Must be set through setEditInterface before any edit label is tapped, because the click
     * handler calls it with no check.
     */
    private EditInterface editInterface;

    public void setEditInterface(EditInterface editInterface)
    {
        this.editInterface = editInterface;
    }

    public AddressAdapter(Context context, int layoutId, List<AddressListBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, AddressListBean address, int position) {
       // Province, city and county names are joined with no separator, so "A", "B" and "C" show as
       // "ABC".
       holder.setText(R.id.tvAddress, address.getProvince_name() + address.getCity_name() + address.getCounty_name());
       holder.setText(R.id.tvDetailAddress, address.getAddress());
       holder.setText(R.id.tvName, address.getUser_name());
       holder.setText(R.id.tvPhone, address.getUser_phone());
       holder.setText(R.id.tvQQ, address.getUser_qq());

       TextView tv_edit = holder.getView(R.id.tvEdit);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound; the listener is replaced on
                // every rebind, so a recycled view reports its current item.
                editInterface.edit(position);
            }
        });

       TextView tv_default = holder.getView(R.id.tvDefault);
       // Zero removes the badge from the layout and any other value shows it. Both branches set
       // visibility because recycled views would otherwise keep the previous row's state.
       if (address.getIs_default() == 0)
       {
           tv_default.setVisibility(View.GONE);
       }else
       {
           tv_default.setVisibility(View.VISIBLE);

       }
    }
    /**
     * Implemented by the host screen to react to an edit tap; it receives the adapter position of
     * the tapped address.
     */
    public interface EditInterface
    {
        void edit(int position);
    }
}
