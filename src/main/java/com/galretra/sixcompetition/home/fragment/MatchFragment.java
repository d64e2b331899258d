/*
 * Shows the match types as a row of tabs and, for the chosen type, either its schedule or its
 * results in a pull-to-refresh list. onCreateView binds the views, which also starts the first
 * match-type request, then builds the tab navigator and the list adapter, then wires the
 * listeners. A successful type load picks the first type's id when none is chosen yet. It then
 * loads races or results for selectedTypeId, depending on currentType. The race/result tabs and
 * the type tabs change currentType and selectedTypeId and reload the list, and the empty layout
 * appears whenever the loaded list is empty.
 */
package com.galretra.sixcompetition.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.bean.MatchTypeBean;
import com.galretra.sixcompetition.customview.RequestDialog;
import com.galretra.sixcompetition.home.activity.MatchDetailActivity;
import com.galretra.sixcompetition.home.adapter.MatchRaceAdapter;
import com.galretra.sixcompetition.home.bean.MatchRaceBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestPresent;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.ArrayList;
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

public class MatchFragment extends Fragment {
    private View rootView;
    private ConstraintLayout emptyLayout;
    private LinearLayout backLayout;
    private TextView titleView;
    /**
     * Created in initAdapters and passed to the race and result requests only; the match-type
     * request is built without it.
     */
    public RequestDialog loadingDialog;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MagicIndicator magicIndicator;
    private TextView raceTab, resultTab;

    private CommonNavigator navigator;
    private CommonNavigatorAdapter navigatorAdapter;
    private ArrayList<MatchTypeBean> matchTypes = new ArrayList<>();
    private MatchRaceAdapter raceAdapter;
    private ArrayList<MatchRaceBean> matchRaces = new ArrayList<>();
    /**
     * "1" loads the schedule through getMatchSchedule and "2" loads results through
     * getMatchResults; the value is also passed to the detail screen as "type".
     */
    private String currentType = "1";
    /**
     * Id of the chosen match type, as a string; it is empty until the first successful type load
     * sets it to the first type's id, and it is kept across pull-to-refresh so a refresh reloads
     * the same type.
     */
    private String selectedTypeId = "";
    /**
     * Index of the highlighted type tab; it starts at 0 to match the first type chosen by default,
     * so tapping the first tab before any other does nothing.
     */
    private int selectedIndex = 0;
    private String lastTypeId = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false inflates without attaching to container; the fragment's returned view is
        // added by the framework.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_match, container, false);
        // bindViews must run first because initAdapters and setListeners use the view fields it
        // assigns, and setListeners needs the raceAdapter created in initAdapters.
        bindViews();
        initAdapters();
        setListeners();
        return rootView;
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull refresh reloads the type list first, and its success then reloads the
                // list for the current type and tab; every callback path ends the refresh
                // animation.
                loadMatchTypes();
            }
        });
        // gameType and match_id come from the adapter, and currentType tells the detail screen
        // whether the entry came from the schedule or the results tab.
        raceAdapter.setItemClickListener(new MatchRaceAdapter.ChildItemClick() {
            @Override
            public void onChildClick(MatchRaceBean.ScheduleListBean bean, String gameType, String match_id) {
                Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
                intent.putExtra("game_type_id", gameType);
                intent.putExtra("smid", match_id);
                intent.putExtra("title", bean.getGame_name());
                intent.putExtra("type", currentType);
                startActivity(intent);
            }
        });
        resultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reacts only to a real switch; tapping the tab that is already selected does not
                // reload.
                if (!resultTab.isSelected()) {
                    raceTab.setSelected(false);
                    resultTab.setSelected(true);
                    currentType = "2";
                    // If no type has loaded yet, selectedTypeId is still empty and the request
                    // carries an empty game_type_id.
                    loadResults(selectedTypeId);
                }
            }
        });
        raceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!raceTab.isSelected()) {
                    resultTab.setSelected(false);
                    raceTab.setSelected(true);
                    currentType = "1";
                    loadRaces(selectedTypeId);
                }
            }
        });
    }


    /**
     * Results are written into the same matchRaces list and adapter as the schedule, so both tabs
     * share one list view.
     */
    private void loadResults(String gameType) {
        RequestPresent present = new RequestPresent<>(loadingDialog, getActivity(), new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseBean<ArrayList<MatchRaceBean>> racesBean = (BaseBean<ArrayList<MatchRaceBean>>) response.body();
                MyLogUtils.logDebug("getMatchNews", new Gson().toJson(racesBean));
                // The list is cleared before the code is checked, so a reply with any code other
                // than 1, or with null data, leaves the list empty and shows the empty layout.
                matchRaces.clear();
                if (racesBean.getCode() == 1) {
                    if (racesBean.getData() != null) {
                        matchRaces.addAll(racesBean.getData());
                    }
                }
                raceAdapter.notifyDataSetChanged();
                if (matchRaces.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String s) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Only the toast needs an attached fragment; on failure the list keeps whatever it
                // showed before.
                if (isAdded()) ToastUtils.showToast(getActivity(), s);
            }

            @Override
            public void onNoNetwork() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.app_net_error));
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("game_type_id", gameType);
        present.execute(present.apiService.getMatchResults(params));
    }

    /**
     * Builds the loading dialog, the header, the type-tab navigator and the race list; every view
     * it touches is assigned in bindViews.
     */
    private void initAdapters() {
        loadingDialog = new RequestDialog(getActivity(), R.style.ProgressDialog);
        titleView.setText("比赛");
        backLayout.setVisibility(View.GONE);
        recyclerView.setNestedScrollingEnabled(false);
        navigator = new CommonNavigator(getActivity());
        // The adapter reads matchTypes at call time, so calling notifyDataSetChanged on it after
        // matchTypes changes rebuilds the tabs from the new contents.
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return matchTypes.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(matchTypes.get(index).getGame_name());
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.colorRegisterText));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A different type resets the screen to the schedule tab and loads that
                        // type's schedule; index is final, so each title view keeps its own
                        // position.
                        if (selectedIndex != index) {
                            resultTab.setSelected(false);
                            raceTab.setSelected(true);
                            currentType = "1";
                            selectedTypeId = matchTypes.get(index).getId() + "";
                            // The indicator is driven by hand: onPageSelected moves the underline
                            // and title colours to the tapped index.
                            magicIndicator.onPageSelected(index);
                            navigator.notifyDataSetChanged();
                            if (currentType.equals("1")) {
                                loadRaces(selectedTypeId);
                            } else {
                                loadResults(selectedTypeId);
                            }
                            // Recorded after the load is started; the next tap is compared against
                            // it.
                            selectedIndex = index;
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                indicator.setColors((getResources().getColor(R.color.colorPrimaryDark)));
                return indicator;
            }
        };
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);
        // Load-more is turned off, so only pull-to-refresh triggers a reload from the list.
        refreshLayout.setEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The callbacks clear and refill this same matchRaces object in place and then call
        // notifyDataSetChanged, rather than replacing the list.
        raceAdapter = new MatchRaceAdapter(getActivity(), R.layout.item_match_parent, matchRaces);
        recyclerView.setAdapter(raceAdapter);
    }

    private void bindViews() {
        emptyLayout=(ConstraintLayout)rootView.findViewById(R.id.clEmpty);
        backLayout = (LinearLayout) rootView.findViewById(R.id.llBack);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magicIndicator);
        raceTab = (TextView) rootView.findViewById(R.id.tvRace);
        resultTab = (TextView) rootView.findViewById(R.id.tvResult);
        // The schedule tab starts selected, matching the initial currentType of "1".
        raceTab.setSelected(true);
        // The first type request starts here, before initAdapters creates navigatorAdapter and
        // raceAdapter, which its success callback uses.
        loadMatchTypes();

    }

    /**
     * Reloads the type tabs and then chains into loadRaces or loadResults.
     */
    private void loadMatchTypes() {
        RequestPresent present = new RequestPresent<>(getActivity(), new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                // An answer after the fragment has left its screen changes nothing.
                if (!isAdded()) return;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseBean<ArrayList<MatchTypeBean>> matchTypesBean = (BaseBean<ArrayList<MatchTypeBean>>) response.body();
                MyLogUtils.logDebug("dddd", new Gson().toJson(matchTypesBean));
                // On any code other than 1, the old tabs and list are left untouched and no list
                // request follows.
                if (matchTypesBean.getCode() == 1) {
                    matchTypes.clear();
                    if (matchTypesBean.getData() != null) {
                        matchTypes.addAll(matchTypesBean.getData());
                    }
                    navigatorAdapter.notifyDataSetChanged();
                    // For types with ids 5 and 7 and nothing chosen yet, selectedTypeId becomes
                    // "5"; if "7" was already chosen it stays "7", even after a refresh.
                    if (selectedTypeId.equals("") && matchTypes.size() > 0) {
                        selectedTypeId = matchTypes.get(0).getId() + "";
                    }
                    // Reloads whichever tab is active, so a pull refresh on the results tab
                    // refreshes the results.
                    if (currentType.equals("1")) {
                        loadRaces(selectedTypeId);
                    } else {
                        loadResults(selectedTypeId);
                    }
                }
            }

            @Override
            public void onError(String s) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (isAdded()) ToastUtils.showToast(getActivity(), s);

            }

            @Override
            public void onNoNetwork() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.app_net_error));
            }
        });

        HashMap<String, String> params = new HashMap<>();
        present.execute(present.apiService.getMatchTypes(params));
    }

    /**
     * Same flow as loadResults, except for the schedule endpoint and the logging of each entry's
     * date.
     */
    private void loadRaces(String gameType) {
        RequestPresent present = new RequestPresent<>(loadingDialog, getActivity(), new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                BaseBean<ArrayList<MatchRaceBean>> racesBean = (BaseBean<ArrayList<MatchRaceBean>>) response.body();
                MyLogUtils.logDebug("getMatchNews", new Gson().toJson(racesBean));
                // As with results, a non-1 code or null data ends with an empty list and the empty
                // layout shown.
                matchRaces.clear();
                if (racesBean.getCode() == 1) {
                    if (racesBean.getData() != null) {
                        matchRaces.addAll(racesBean.getData());
                        for (int i = 0; i < matchRaces.size(); i++) {
                            MyLogUtils.logDebug("race", matchRaces.get(i).getDate());
                        }
                    }
                }
                raceAdapter.notifyDataSetChanged();
                if (matchRaces.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String s) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (isAdded()) ToastUtils.showToast(getActivity(), s);

            }

            @Override
            public void onNoNetwork() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.app_net_error));
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("game_type_id", gameType);
        present.execute(present.apiService.getMatchSchedule(params));
    }


}
