/*
 * Shows a vertical RecyclerView of history rows, each bound by HistoryAdapter with the
 * item_history layout. The list is filled in initData before the adapter is attached.
 */
package com.galretra.sixcompetition.mine.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.adapter.HistoryAdapter;

import java.util.ArrayList;

/**
 * 查看历史记录
 */

public class HistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private ArrayList<String> historyItems = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void initData() {
        setTitleWithBack(getString(R.string.mine_history));


        // Fills the list with twenty strings, "0" through "19".
        for(int i=0;i<20;i++){
            historyItems.add(""+i);
        }
        adapter = new HistoryAdapter(activity, R.layout.item_history, historyItems);

        // A LinearLayoutManager with default settings lays the rows out in a single vertical
        // column.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        loadHistory();
    }

    /**
     * 加载历史
     */
    private void loadHistory() {

    }


    @Override
    public void initListeners() {

    }
}
