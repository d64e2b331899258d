/*
 * Searches posts by keyword: tapping the search text or pressing the keyboard's search action
 * calls search, whose reply replaces the contents of results, which the adapter draws with the
 * home news row layout. Tapping a row opens BannerDetailActivity for a result with request code
 * 300. When it comes back with an Intent, the row at the returned position gets one more hit
 * locally and the list is redrawn without a new request.
 */
package com.galretra.sixcompetition.home.activity;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.home.adapter.SearchResultAdapter;
import com.galretra.sixcompetition.home.bean.SearchResultBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestPresent;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

/**
 * 搜索资讯
 */
public class SearchActivity extends BaseActivity {
    private EditText keywordInput;
    private TextView searchText;
    private RecyclerView recyclerView;
    private SearchResultAdapter resultAdapter;
    /**
     * Handed to the adapter by reference in initData, so it is cleared and refilled in place;
     * assigning a new list to this field would leave the adapter drawing the old one.
     */
    private ArrayList<SearchResultBean> results = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initViews() {
        keywordInput = (EditText) findViewById(R.id.etSearch);
        searchText = (TextView) findViewById(R.id.tvSearch);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void initData() {
        setTitleWithBack("搜索");
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // 与首页资讯列表同一行布局
        resultAdapter = new SearchResultAdapter(activity, R.layout.item_home_match, results);
        // resultAdapter must exist before initListeners attaches the item click listener to it.
        recyclerView.setAdapter(resultAdapter);
    }

    @Override
    public void initListeners() {
        searchText.setOnClickListener(v -> search());
        // Only the IME search action is consumed; returning false for other actions lets the
        // EditText handle them as usual.
        keywordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        resultAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // 与首页资讯行相同：返回时带回position，浏览数加一
                Intent intent = new Intent(activity, BannerDetailActivity.class);
                // The int id is sent as text, e.g. 57 becomes "57"; position lets onActivityResult
                // find the same row again.
                intent.putExtra("id", "" + results.get(position).getId());
                intent.putExtra("from", "list");
                intent.putExtra("position", position);
                intent.putExtra("url", results.get(position).getUrl());
                // 300 is the request code onActivityResult checks before touching results.
                startActivityForResult(intent, 300);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * 按关键字搜索，关键字为空时不发请求
     */
    private void search() {
        // Trimmed first, so input of only spaces counts as empty and no request is sent.
        String keyword = keywordInput.getText().toString().trim();
        if (keyword.length() == 0) {
            ToastUtils.showToast(activity, "请输入关键字");
            return;
        }
        // Each search builds its own present and callback; every reply writes into the shared
        // results list.
        RequestPresent<BaseBean<ArrayList<SearchResultBean>>> present = new RequestPresent<>(requestDialog, activity, new NetInterface<BaseBean<ArrayList<SearchResultBean>>>() {
            @Override
            public void onSuccess(Response<BaseBean<ArrayList<SearchResultBean>>> response) {
                BaseBean<ArrayList<SearchResultBean>> body = response.body();
                // Cleared before code is checked, so a failed search empties the list while its
                // message is toasted; error and no-network callbacks leave the old results shown.
                results.clear();
                if (body.getCode() == 1) {
                    if (body.getData() != null) {
                        results.addAll(body.getData());
                    }
                } else if (body.getMsg() != null) {
                    ToastUtils.showToast(activity, body.getMsg());
                }
                // One full refresh after the list is rebuilt, covering both the empty and the
                // filled case.
                resultAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(activity, msg);
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // The trimmed text is sent, e.g. "  dota " goes out as "dota".
        present.execute(present.apiService.search(params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a returned Intent with request code 300 counts; its position indexes the current
        // results list.
        if (data != null && requestCode == 300) {
            SearchResultBean bean = results.get(data.getExtras().getInt("position"));
            // Hits change only in the local copy, e.g. 12 becomes 13, and the row is redrawn
            // without reloading.
            bean.setPost_hits(bean.getPost_hits() + 1);
            resultAdapter.notifyDataSetChanged();
        }
    }
}
