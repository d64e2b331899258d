/*
 * Shows a paged history of balance changes, either diamonds or props, depending on the "from"
 * extra. The value "diamond" selects the diamond log request and titles, and any other value
 * selects the prop log. Both loaders share page, detailList and the adapter. A refresh resets page
 * to 1, and load-more increments it before requesting. On success, page 1 clears the list before
 * appending. Load-more is turned off once the list holds fewer items than page * pageSize.
 */
package com.galretra.sixcompetition.mine.activity;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.mine.adapter.DiamondDetailAdapter;
import com.galretra.sixcompetition.mine.bean.DiamondBean;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class PayDetailActivity extends BaseActivity {

    private TextView countText;
    private RecyclerView recyclerView;
    private DiamondDetailAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Set from the "from" extra in initData and compared with "diamond" there and in both refresh
     * listeners. PayTypeActivity sends either "diamond" or "prop".
     */
    private String sourceType = "";
    /**
     * The same list instance is handed to the adapter, so clear, addAll and notifyDataSetChanged
     * are what update the screen. Reassigning the field would detach it from the adapter.
     */
    private ArrayList<DiamondBean.JewelListBean> detailList = new ArrayList<>();

    /**
     * Page is 1-based and sent as a string. pageSize is never sent; it only feeds the end-of-data
     * check, which treats a full page as 10 items.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_detail;
    }

    @Override
    public void initViews() {
        countText = (TextView) findViewById(R.id.tvCount);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
    }

    @Override
    public void initData() {
        // getExtras() must be non-null and hold "from", or this line throws.
        sourceType = getIntent().getExtras().getString("from");

        if(sourceType.equals("diamond")) {
            countText.setText("钻石变动");
            setTitleWithBack("钻石明细");
            this.loadDiamondDetails();
        }
        else {
            countText.setText("道具变动");
            setTitleWithBack("道具明细");
            this.loadPropDetails();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        adapter = new DiamondDetailAdapter(activity, R.layout.item_pay_item, detailList);
        recyclerView.setAdapter(adapter);
    }

    private void loadDiamondDetails() {
        HashMap<String, String> localParams = new HashMap<>();
        // Only the page number is sent. No sign header is added here.
        localParams.put("page",""+page);

        HashMap<String, String> params = new HashMap<>();
        params.put("XX-Token",SharedPreferenceUtils.getString(activity,"token"));
        params.put("XX-Device-Type", "mobile");

        RequestAddHeaderPresent present = new RequestAddHeaderPresent(requestDialog, activity, params, new NetInterface() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Response response) {
                // The same callback serves both pull-to-refresh and load-more, so both indicators
                // are stopped.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseBean<List<DiamondBean.JewelListBean>> baseBean = (BaseBean<List<DiamondBean.JewelListBean>>) response.body();
                // Page 1 is cleared before the result code is checked, so a rejected first page
                // leaves an empty list along with the server's message.
                if (page == 1) detailList.clear();
                if(baseBean.getCode() == 1) {
                    if(baseBean.getData() != null)
                        detailList.addAll(baseBean.getData());
                }
                else if(baseBean.getMsg() != null){
                    ToastUtils.showToast(activity,baseBean.getMsg());
                }
                adapter.notifyDataSetChanged();
                // After page 2 the list needs 20 items. With 17, load-more turns off. With exactly
                // 20 it stays on; the next page may then come back empty, leaving 20 < 30, and
                // load-more turns off.
                if (detailList.size() < page*pageSize) refreshLayout.setEnableLoadMore(false);
                else refreshLayout.setEnableLoadMore(true);
            }

            @Override
            public void onError(String errorMsg) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Undoes the page++ from load-more, so the next attempt requests the same page
                // again. A failed first page stays at 1.
                if (page > 1) page--;
                ToastUtils.showToast(activity,errorMsg);
            }

            @Override
            public void onNoNetwork() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (page > 1) page--;
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });
        // Only the endpoint differs from loadPropDetails. The callbacks and paging rules are
        // identical.
        present.execute(present.apiService.getDiamondLog(localParams));
    }

    private void loadPropDetails() {
        HashMap<String, String> localParams = new HashMap<>();
        localParams.put("page", "" + page);

        HashMap<String, String> params = new HashMap<>();
        params.put("XX-Token", SharedPreferenceUtils.getString(activity, "token") );
        params.put("XX-Device-Type", "mobile");

        RequestAddHeaderPresent present = new RequestAddHeaderPresent(requestDialog, activity, params, new NetInterface() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Response response) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseBean<List<DiamondBean.JewelListBean>> baseBean = (BaseBean<List<DiamondBean.JewelListBean>>) response.body();
                // Same page-1 clearing and end-of-data check as in loadDiamondDetails, applied to
                // the prop log.
                if (page == 1) detailList.clear();
                if(baseBean.getCode() == 1) {
                    if(baseBean.getData() != null)
                        detailList.addAll(baseBean.getData());
                }
                else if(baseBean.getMsg() != null){
                    ToastUtils.showToast(activity,baseBean.getMsg());
                }
                adapter.notifyDataSetChanged();
                if (detailList.size() < page*pageSize) refreshLayout.setEnableLoadMore(false);
                else refreshLayout.setEnableLoadMore(true);
            }

            @Override
            public void onError(String errorMsg) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (page > 1) page--;
                ToastUtils.showToast(activity,errorMsg);
            }

            @Override
            public void onNoNetwork() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (page > 1) page--;
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });
        // Requests the prop log with the same page parameter and headers as the diamond loader.
        present.execute(present.apiService.getPropLog(localParams));
    }

    @Override
    public void initListeners() {
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Incremented before loading; both failure callbacks decrement it back, not below 1.
            page++;
            if(sourceType.equals("diamond"))
                loadDiamondDetails();
            else
                loadPropDetails();
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Resetting to 1 makes the success callback clear the list and start over. A failed
            // refresh leaves page at 1.
            page = 1;
            if(sourceType.equals("diamond"))
                loadDiamondDetails();
            else
                loadPropDetails();
        });
    }

}
