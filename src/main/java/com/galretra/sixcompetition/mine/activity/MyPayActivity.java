/*
 * Recharge screen showing the cached diamond and prop balances above a three-column grid of
 * purchasable items loaded from the server. Clicking an item records its id and sends a signed
 * recharge request for the channel passed in at start; a type 1 channel reply opens the returned
 * URL. When the activity resumes after such a click, loadUserInfo fetches fresh balances. It
 * updates the views and the stored user JSON, and broadcasts the result over RxBus. The two
 * balance rows open PayDetailActivity with a "from" extra naming which history to show.
 */
package com.galretra.sixcompetition.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.LocalConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.customview.GridSpacingItemDecoration;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.mine.adapter.MyPayAdapter;
import com.galretra.sixcompetition.mine.bean.CommodityBean;
import com.galretra.sixcompetition.mine.bean.RechargeBean;
import com.galretra.sixcompetition.utils.AppUtils;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import retrofit2.Response;

/**
 * 我的-支付
 */
public class MyPayActivity extends BaseActivity {

    private ConstraintLayout diamondLayout, propLayout;
    private TextView diamondCountView, toolCountView;
    private RecyclerView propRecyclerView;

    private ArrayList<CommodityBean> commodities = new ArrayList<>();
    private MyPayAdapter adapter;

    /**
     * Read once in initData; loadUserInfo updates the views and the stored JSON but not this
     * field.
     */
    private LoginBean.UserBean user;

    /**
     * Channel id from the starting intent, 0 if the extra is absent; sent with every recharge
     * request.
     */
    private int rechargeChannelId;
    /**
     * Stays 0 until an item is clicked; onResume treats a positive value as a sign that a recharge
     * flow has begun.
     */
    private int selectedPropId;

    /**
     * Puts the channel id under the "id" key that initViews reads back.
     */
    public static void start(Context context, int rechargeChannelId) {
        Intent intent = new Intent(context, MyPayActivity.class);
        intent.putExtra("id", rechargeChannelId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initViews() {
        rechargeChannelId = getIntent().getIntExtra("id", 0);

        diamondLayout = (ConstraintLayout) findViewById(R.id.clDiamond);
        propLayout = (ConstraintLayout) findViewById(R.id.clProp);
        propRecyclerView = (RecyclerView) findViewById(R.id.rvProp);

        diamondCountView = (TextView) findViewById(R.id.diamond_count);
        toolCountView = (TextView) findViewById(R.id.tool_count);

        // Three columns, matching the column count given to GridSpacingItemDecoration on the next
        // line.
        propRecyclerView.setLayoutManager(new GridLayoutManager(activity,
                3));
        propRecyclerView.addItemDecoration(new GridSpacingItemDecoration(activity, 3, 10));
        adapter = new MyPayAdapter(activity, R.layout.item_pay, commodities);
        propRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        setTitleWithBack("充值");

        user = LocalConfig.getUserInfo(this);

        // Shows the balances cached at login until loadUserInfo replaces them after a recharge.
        diamondCountView.setText(user.getDiamond());
        toolCountView.setText(String.valueOf(user.getProp()));

        loadProps();
    }

    @Override
    public void initListeners() {
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                // Recorded before the request so the next onResume knows to reload balances.
                selectedPropId = commodities.get(i).id;
                recharge(String.valueOf(rechargeChannelId),
                        String.valueOf(commodities.get(i).id));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                return false;
            }
        });

        propLayout.setOnClickListener(view -> {
            //道具明细
            Intent intent = new Intent(activity, PayDetailActivity.class);
            intent.putExtra("from", "prop");
            startActivity(intent);
        });
        diamondLayout.setOnClickListener(view -> {
            //钻石明细
            Intent intent = new Intent(activity, PayDetailActivity.class);
            intent.putExtra("from", "diamond");
            startActivity(intent);
        });
    }

    //请求-所有道具
    private void loadProps() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(this, "token"));
        headers.put("XX-Device-Type", "mobile");

        HashMap<String, String> params = new HashMap<>();
        RequestAddHeaderPresent present = new RequestAddHeaderPresent(this, headers, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean res = (BaseBean) response.body();
                if (res.getCode() == 1) {
                    if (res.getData() != null) {
                        // Appends without clearing; loadProps runs only from initData, so the list
                        // starts empty.
                        commodities.addAll((Collection) res.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                // A server error is only logged, leaving the grid empty with no message to the
                // user.
                MyLogUtils.logInfo("onFailResult", errorMsg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(MyPayActivity.this, getString(R.string.app_net_error));
            }
        });
        present.execute(present.apiService.getCommodities(params));
    }
    /**
     * 请求-充值
     * @param rechargeChannelId
     * @param propId
     */
    private void recharge(String rechargeChannelId, String propId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("recharge_channel_id", rechargeChannelId);
        params.put("prop_id", propId);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(this, "token"));
        headers.put("XX-Device-Type", "mobile");
        // buildSign receives the finished map, so any parameter added after this line would be
        // missing from the map the sign was built from.
        headers.put("sign", SignUtils.buildSign(params));

        RequestAddHeaderPresent requestAddHeaderPresent = new RequestAddHeaderPresent(this, headers, new NetInterface() {

            @Override
            public void onSuccess(Response response) {
                BaseBean baseBean = (BaseBean) response.body();
                if (baseBean.getCode() == 1) {
                    if (baseBean.getData() != null) {
                        RechargeBean bean = (RechargeBean) baseBean.getData();
                        // Only channel type 1 is handled, by opening targetUrl; for other types
                        // nothing visible happens.
                        if (bean.rechargeChannelType == 1) {
                            AppUtils.openUrl(MyPayActivity.this, bean.targetUrl);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.d("onFailResult", errorMsg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(MyPayActivity.this, getString(R.string.app_net_error));
            }
        });

        requestAddHeaderPresent.execute(requestAddHeaderPresent.apiService.recharge(params));
    }


    @Override
    public void onResume() {
        super.onResume();

        //充值流程的返回，刷新钻石、道具余额
        if (selectedPropId > 0) {
            loadUserInfo();
        }
    }


    //请求-用户信息
    private void loadUserInfo() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(this, "token"));
        headers.put("XX-Device-Type", "mobile");

        RequestAddHeaderPresent userInfoPresent = new RequestAddHeaderPresent(this, headers, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean res = (BaseBean) response.body();
                if (res.getCode() == 1) {
                    if (res.getData() != null) {
                        LoginBean.UserBean userBean = (LoginBean.UserBean) res.getData();
                        if (userBean != null) {
                            //更新缓存
                            SharedPreferenceUtils.putString(MyPayActivity.this, "userInfo", new Gson().toJson(userBean));

                            //更新UI
                            diamondCountView.setText(userBean.getDiamond());
                            toolCountView.setText(String.valueOf(userBean.getProp()));

                            // Broadcasts the refreshed user under this tag so subscribed screens
                            // can update their balances.
                            RxBus.get().post("refresh_recharge_result", userBean);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showToast(MyPayActivity.this, errorMsg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(MyPayActivity.this, getString(R.string.app_net_error));
            }
        });

        // Empty parameters: the user is identified only by the token header.
        HashMap<String, String> params = new HashMap<String, String>();
        userInfoPresent.execute(userInfoPresent.apiService.getUserInfo(params));
    }

}
