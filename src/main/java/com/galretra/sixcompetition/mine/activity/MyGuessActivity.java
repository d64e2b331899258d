/*
 * Shows the user's guess history, filtered by a game type chosen from a server-loaded tab strip
 * and by one of three status tabs, with pull-to-refresh and paged load-more. initData builds the
 * game-type navigator and requests the types, and that request's success callback fetches the
 * first page of guesses. gameId, distributeStatus and page hold the current query. Every filter
 * change or refresh resets page to 1 and calls loadGuesses. Its callbacks replace or append
 * guessList, then update the load-more switch and the empty view.
 */
package com.galretra.sixcompetition.mine.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.bean.MatchTypeBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.http.RequestPresent;
import com.galretra.sixcompetition.mine.adapter.MyGuessAdapter;
import com.galretra.sixcompetition.mine.bean.MyGuessBean;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import retrofit2.Response;

//我的竞猜
public class MyGuessActivity extends BaseActivity {


    private MagicIndicator magicIndicator;
    private TextView allTab, guessingTab, guessOverTab;
    private ConstraintLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CommonNavigator navigator;
    private CommonNavigatorAdapter navigatorAdapter;
    private MyGuessAdapter adapter;
    /**
     * Game types from loadMatchTypes; the navigator's title count and the click positions both
     * index into this list.
     */
    private ArrayList<MatchTypeBean> matchTypes = new ArrayList<>();
    /**
     * Filled in initData in the order all, guessing, over, before any click can reach selectTab.
     */
    private ArrayList<TextView> tabViews = new ArrayList<>();

    //参数
    private String distributeStatus = "2";  //0竞猜中，1竞猜结束，2全部
    /**
     * Sent as game_id; replaced by the clicked game type's id when a tab other than the current
     * one is chosen.
     */
    private String gameId = "1";
    /**
     * Position of the game tab last loaded; compared on click so the same tab never reloads.
     */
    private int selectedTabIndex = 0;

    //返回
    private ArrayList<MyGuessBean> guessList = new ArrayList<>();

    //分页参数
    private int page = 1;
    /**
     * Expected items per full page; it is not sent in the request and is used only to decide
     * whether another page may exist.
     */
    private int pageSize = 10;


    @Override
    public void onBackPressed() {
        // Posts an RxBus event so subscribers can refresh user info; the title-bar back button
        // also routes here, so both exits post it.
        RxBus.get().post("refresh_user_infos", "refresh");
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guess_match;
    }

    @Override
    public void initViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magicIndicator);
        allTab = (TextView) findViewById(R.id.tvAll);
        guessingTab = (TextView) findViewById(R.id.tvGuessing);
        guessOverTab = (TextView) findViewById(R.id.tvGuessOver);
        emptyLayout = (ConstraintLayout) findViewById(R.id.clEmpty);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void initData() {
        initTitle("我的竞猜", false);

        tabViews.add(allTab);
        tabViews.add(guessingTab);
        tabViews.add(guessOverTab);

        //禁止嵌套滑动
        recyclerView.setNestedScrollingEnabled(false);

        // Game types arrive asynchronously; the first guess list is requested only from this
        // request's success callback.
        loadMatchTypes();

        //禁止上拉加载
        refreshLayout.setEnableLoadMore(false);

        //适配顶部导航栏
        navigator = new CommonNavigator(activity);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return matchTypes.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(matchTypes.get(position).getGame_name());
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(activity, R.color.colorRegisterText));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click on the current position does nothing. Otherwise page goes back
                        // to 1 so the reply replaces the list, and the indicator is moved by hand
                        // through onPageSelected. The titles then redraw to show the selection.
                        // Because selectedTabIndex starts at 0, gameId keeps "1" until a different
                        // position is clicked.
                        if (selectedTabIndex != position) {
                            page = 1;
                            gameId = "" + matchTypes.get(position).getId();
                            magicIndicator.onPageSelected(position);
                            navigator.notifyDataSetChanged();
                            loadGuesses();
                            selectedTabIndex = position;
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                indicator.setColors(getResources().getColor(R.color.colorPrimaryDark));
                return indicator;
            }
        };
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);

        // "All" starts selected, matching the initial distributeStatus of "2".
        allTab.setSelected(true);    //默认全部

        //竞猜列表
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MyGuessAdapter(activity, R.layout.item_my_guess, guessList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // onError and onNoNetwork step page back down (not below 1), so a failed request
                // can be asked for again.
                page++;
                loadGuesses();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadGuesses();
            }
        });

        // Each status tab sets its code, resets page to 1, marks itself selected and reloads; the
        // equals check ignores a click on the tab already active.
        guessOverTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!distributeStatus.equals("1")) {
                    distributeStatus = "1";
                    page = 1;
                    selectTab(guessOverTab);
                    loadGuesses();
                }
            }
        });
        guessingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!distributeStatus.equals("0")) {
                    distributeStatus = "0";
                    page = 1;
                    selectTab(guessingTab);
                    loadGuesses();
                }
            }
        });
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!distributeStatus.equals("2")) {
                    distributeStatus = "2";
                    page = 1;
                    selectTab(allTab);
                    loadGuesses();
                }
            }
        });
    }

    //竞猜列表
    private void loadGuesses() {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        // With "2" no distribute_status key is sent, so the server gets no status filter.
        if (!distributeStatus.equals("2")) {
            params.put("distribute_status", distributeStatus);
        }
        params.put("page", "" + page);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("XX-Token", SharedPreferenceUtils.getString(activity, "token"));
        headers.put("XX-Device-Type", "mobile");

        final RequestAddHeaderPresent requestAddHeaderPresent = new RequestAddHeaderPresent(requestDialog, activity, headers, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                BaseBean baseBean = (BaseBean) response.body();

                // Page 1 replaces the list (refresh, tab or status change), and later pages
                // append. A page-1 reply whose code is not 1 leaves the list empty, so the empty
                // view appears.
                if (page == 1) {
                    guessList.clear();
                }
                if (baseBean.getCode() == 1 && baseBean.getData() != null) {
                    guessList.addAll((Collection) baseBean.getData());
                }

                //刷新UI
                adapter.notifyDataSetChanged();

                //看是否显示空页面
                if (guessList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                //看有没有更多
                if (guessList.size() < page * pageSize) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(String errorMsg) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                ToastUtils.showToast(activity, errorMsg);
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again. A failed first page stays at 1.
                if (page > 1) page = page - 1;

                //看是否显示空页面
                if (guessList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNoNetwork() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (page > 1) page = page - 1;
                ToastUtils.showToast(activity, getString(R.string.app_net_error));

                //看是否显示空页面
                if (guessList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
        requestAddHeaderPresent.execute(requestAddHeaderPresent.apiService.getBetHistory(params));
    }

    //更改tab
    private void selectTab(TextView newTab) {
        // Clears every status tab before marking the new one, so exactly one shows as selected.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(false);
        }
        newTab.setSelected(true);
    }

    //网络请求-赛事类型列表
    private void loadMatchTypes() {
        RequestPresent requestPresent = new RequestPresent<>(requestDialog, activity, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                BaseBean baseBean = (BaseBean) response.body();
                // Cleared even when code is not 1, so the navigator shows no titles after the
                // notify below.
                matchTypes.clear();
                if (baseBean.getCode() == 1) {
                    if (baseBean.getData() != null) {
                        matchTypes.addAll((Collection) baseBean.getData());
                    }

                    // Guesses are fetched only when code is 1; on any other code the list stays
                    // empty and no request is made.
                    loadGuesses();  //此处仅为默认加载一次
                }
                //更新顶部导航栏
                navigatorAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(String errorMsg) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                ToastUtils.showToast(activity, errorMsg);
            }

            @Override
            public void onNoNetwork() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                ToastUtils.showToast(activity, getString(R.string.app_net_error));
            }
        });

        HashMap<String, String> params = new HashMap<>();
        // Sent with no parameters and without the token headers that loadGuesses adds.
        requestPresent.execute(requestPresent.apiService.getMatchTypes(params));
    }

}
