/*
 * Recharge entry screen. It shows the user's diamond and prop counts read through LocalConfig,
 * loads the available payment channels, and opens MyPayActivity with the tapped channel's id. Two
 * tiles open PayDetailActivity with "from" set to "diamond" or "prop". The activity is registered
 * on RxBus from onCreate to onDestroy, so "refresh_recharge_result" events can update the counts
 * while it exists. Going back posts "refresh_user_infos" before finishing.
 */
package com.galretra.sixcompetition.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.LocalConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.mine.adapter.PayTypeAdapter;
import com.galretra.sixcompetition.mine.bean.ChannelBean;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.utils.DensityUtil;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class PayTypeActivity extends BaseActivity {

    private ConstraintLayout diamondLayout;
    private ConstraintLayout propLayout;
    private RecyclerView channelList;
    private TextView diamondCountText;
    private TextView toolCountText;

    private LoginBean.UserBean userInfo;

    private PayTypeAdapter adapter;
    /**
     * Shared with the adapter as its data. It is filled only by loadChannels, and clicks index
     * into it by position.
     */
    private List<ChannelBean> channels = new ArrayList<>();

    /**
     * Convenience launcher that needs no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PayTypeActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_type;
    }

    /**
     * 完成RxBus的注册
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows super.onCreate, and the subscriber method writes to the count
        // TextViews found in initViews.
        RxBus.get().register(this);
    }

    /**
     * 完成RxBus的注销
     */
    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        diamondLayout = (ConstraintLayout) findViewById(R.id.clDiamond);
        propLayout = (ConstraintLayout) findViewById(R.id.clProp);
        channelList = (RecyclerView) findViewById(R.id.rv_pay_channel);
        diamondCountText = (TextView) findViewById(R.id.diamond_count);
        toolCountText = (TextView) findViewById(R.id.tool_count);

        channelList.setLayoutManager(new LinearLayoutManager(activity));
        // 15dp is converted to pixels for the gaps around each channel row.
        channelList.addItemDecoration(new DefaultSpaceItemDecoration(DensityUtil.dp2px(this, 15f)));
        adapter = new PayTypeAdapter(this, R.layout.item_pay_type, channels);
        channelList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        this.initTitle("选择支付方式", false);
        userInfo = LocalConfig.getUserInfo(this);
        // getProp is wrapped in String.valueOf because TextView.setText(int) would take an int as
        // a string resource id.
        diamondCountText.setText(userInfo.getDiamond());
        toolCountText.setText(String.valueOf(userInfo.getProp()));

        // 加载支付渠道数据
        loadChannels();
    }

    @Override
    public void initListeners() {
        // backLayout comes from BaseActivity. Routing it to onBackPressed makes the toolbar back
        // also post the refresh event.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position is valid in channels because that list is the adapter's data.
                MyPayActivity.start(PayTypeActivity.this, channels.get(position).id);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        propLayout.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PayDetailActivity.class);
            intent.putExtra("from", "prop");
            startActivity(intent);
        });
        diamondLayout.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PayDetailActivity.class);
            intent.putExtra("from", "diamond");
            startActivity(intent);
        });
    }

    /**
     * 加载支付渠道数据
     */
    private void loadChannels() {
        HashMap<String, String> localParams = new HashMap<>();
        // The "type" value is both sent in the body and signed into the "sign" header.
        localParams.put("type", "android");

        HashMap<String, String> params = new HashMap<>();
        params.put("XX-Token",SharedPreferenceUtils.getString(this,"token"));
        params.put("XX-Device-Type", "mobile");
        params.put("sign", SignUtils.buildSign(localParams));

        RequestAddHeaderPresent present = new RequestAddHeaderPresent(this, params, new NetInterface() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Response response) {
                BaseBean<List<ChannelBean>> baseBean = (BaseBean<List<ChannelBean>>) response.body();
                if (baseBean.getCode() == 1) {
                    if (baseBean.getData() != null) {
                        // loadChannels runs only from initData, so appending without clearing adds
                        // each channel once.
                        channels.addAll(baseBean.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Failures are only logged, leaving an empty channel list with no message.
                MyLogUtils.logInfo("onFailResult", errorMsg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(PayTypeActivity.this, getString(R.string.app_net_error));
            }
        });
        present.execute(present.apiService.getRechargeChannels(localParams));
    }

    /**
     * Runs for posts whose tag is exactly "refresh_recharge_result" with a UserBean payload, and
     * updates the same two counts as initData.
     */
    @Subscribe(tags = {@Tag("refresh_recharge_result")})
    public void refreshRechargeResult(LoginBean.UserBean userBean) {
        diamondCountText.setText(userBean.getDiamond());
        toolCountText.setText(String.valueOf(userBean.getProp()));
    }

    /**
     * Gives every row a gap on the left, right and bottom. Only the first row also gets a top gap,
     * so two rows are separated by one spacing, not two. With a spacing of 45 px, the first row
     * has 45 above it and each later row sits 45 below the previous one.
     */
    private static class DefaultSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public DefaultSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // getChildAdapterPosition returns 0 only for the first adapter item. Any other row, or
            // a view with no position, gets no top offset.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same tag and payload as MyPersonInfoActivity's back handler, so one subscriber
        // handles leaving either screen.
        RxBus.get().post("refresh_user_infos", "refresh");
        finish();
    }
}
