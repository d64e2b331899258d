/*
 * Builds the home screen: a category tab bar, a banner carousel, up to two recommended matches and
 * a paged news list, all filled from network requests for the selected category. Loading starts
 * with the category list. Its success picks the current category id and then requests banners,
 * recommendations and the first news page for it. Tapping another tab, pull-to-refresh and
 * load-more rerun parts of that chain, sharing the page counter and currentTypeId. The adapters
 * are built over the fragment's own lists, so each handler changes those lists in place and then
 * notifies the adapter.
 */
package com.galretra.sixcompetition.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.bean.MatchTypeBean;
import com.galretra.sixcompetition.customview.GridSpacingItemDecoration;
import com.galretra.sixcompetition.customview.RequestDialog;
import com.galretra.sixcompetition.home.activity.BannerDetailActivity;
import com.galretra.sixcompetition.home.activity.MatchDetailActivity;
import com.galretra.sixcompetition.home.activity.SearchActivity;
import com.galretra.sixcompetition.home.adapter.HomeMatchAdapter;
import com.galretra.sixcompetition.home.adapter.HomeRecommendMatchAdapter;
import com.galretra.sixcompetition.home.bean.BannerBean;
import com.galretra.sixcompetition.home.bean.MatchNewsBean;
import com.galretra.sixcompetition.home.bean.RecommendMatchBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestPresent;
import com.galretra.sixcompetition.utils.GlideImageLoader;
import com.galretra.sixcompetition.utils.IntentUtils;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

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

public class HomeFragment extends Fragment{
    private View rootView;
    private FrameLayout searchFrame;
    private MagicIndicator magicIndicator;
    private RecyclerView recommendRecyclerView;
    private HomeRecommendMatchAdapter recommendMatchAdapter;
    private ArrayList<DelegateAdapter.Adapter> delegateAdapters = new ArrayList<>();
    private ArrayList<MatchTypeBean> matchTypes = new ArrayList<>();
    private ArrayList<BannerBean.ItemsBean> banners = new ArrayList<>();
    /**
     * bannerImages and bannerTitles run parallel to banners: index i in each list refers to the
     * same banner item, so a click position maps straight back to banners.
     */
    private ArrayList<String> bannerImages = new ArrayList<>();
    private ArrayList<String> bannerTitles = new ArrayList<>();
    private ArrayList<RecommendMatchBean> recommendMatches = new ArrayList<>();
    private ArrayList<MatchNewsBean.ListBean> matchNews = new ArrayList<>();
    private Banner banner;
    private RecyclerView matchRecyclerView;
    private CommonNavigator commonNavigator;
    private CommonNavigatorAdapter navigatorAdapter;
    /**
     * Position of the selected tab; a tap on this same position is ignored, so nothing reloads.
     */
    private int currentTypeIndex = 0;
    private GridLayoutManager gridLayoutManager;
    private HomeMatchAdapter matchAdapter;
    /**
     * Page number of the news list, starting at 1. Refresh and tab changes reset it to 1,
     * load-more advances it, and a failed load-more steps it back.
     */
    private int page = 1;
    /**
     * Items expected per full page. It only decides whether another page may exist and is not sent
     * with the request.
     */
    private int pageSize = 10;
    /**
     * Empty until the first category list arrives. After that it stays set across refreshes, so a
     * refresh reloads the same category rather than the first one.
     */
    private String currentTypeId = "";
    private SmartRefreshLayout refreshLayout;
    RequestDialog requestDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, container, false);
        // findViews must run first: it binds every view the later steps use, and it also starts
        // the first category request.
        findViews();
        initAdapters();
        setListeners();
        return rootView;
    }
    /**
     * Registers the click, refresh and load-more handlers; it needs initAdapters to have created
     * both adapters already.
     */
    private void setListeners() {
        recommendMatchAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
                // Ids are turned into strings by concatenating them with an empty string, so the
                // detail screen receives String extras rather than ints.
                intent.putExtra("game_type_id", ""+recommendMatches.get(position).getGame_type_id());
                intent.putExtra("smid", ""+recommendMatches.get(position).getSmid());
                intent.putExtra("title", ""+recommendMatches.get(position).getGame_name());
                intent.putExtra("type", "1");
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        matchAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                intent.putExtra("id", "" + matchNews.get(position).getId());
                intent.putExtra("from", "list");
                // The position goes to the detail screen so it can be returned; onActivityResult
                // reads it back under request code 300 to raise that item's hit count.
                intent.putExtra("position", position);
                intent.putExtra("url", matchNews.get(position).getUrl());
                startActivityForResult(intent, 300);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
           @Override
           public void OnBannerClick(int position) {
               Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
               // position indexes banners directly, which lines up because banners and the image
               // list are filled in the same loop.
               intent.putExtra("id", "" + banners.get(position).getId());
               intent.putExtra("from", "banner");
               intent.putExtra("url", banners.get(position).getLink());
               startActivity(intent);
           }
       });
        searchFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               IntentUtils.startActivity(getContext(), SearchActivity.class);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 and reloads the category list, whose success in turn
                // reloads banners, recommendations and news.
                page =1;
                loadMatchTypes();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request so loadMatchNews sends the new page number; its
                // error handlers step it back if the request fails.
                page = page+1;
                loadMatchNews(currentTypeId);
            }
        });
    }
    private void initAdapters() {
        // Load-more starts off; loadMatchNews turns it on only once a full page has arrived.
        refreshLayout.setEnableLoadMore(false);
        commonNavigator = new CommonNavigator(getActivity());
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count follows matchTypes, so the bar stays empty until categories load and
                // is redrawn by notifyDataSetChanged.
                return matchTypes.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(matchTypes.get(position).getGame_name());
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.colorRegisterText));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a different tab triggers work, which avoids reloading the category
                        // that is already shown.
                        if (currentTypeIndex!=position){
                            page = 1;
                            // Moves the indicator to the tapped tab and redraws the titles so the
                            // selected colour follows it.
                            magicIndicator.onPageSelected(position);
                            commonNavigator.notifyDataSetChanged();
                            // Set before the requests so that a later load-more asks for pages of
                            // the new category.
                            currentTypeId = matchTypes.get(position).getId()+"";
                            loadMatchNews(""+matchTypes.get(position).getId());
                            loadBanners(""+matchTypes.get(position).getId());
                            loadRecommendMatches(""+matchTypes.get(position).getId());
                            // Recorded only after the requests are issued, so the guard above
                            // blocks any repeat tap on this tab.
                            currentTypeIndex = position;
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 2));
                linePagerIndicator.setColors(getResources().getColor(R.color.colorPrimaryDark));
                return linePagerIndicator;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recommendRecyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity(), 2, 8));
        recommendRecyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With exactly one recommendation the item spans both columns; otherwise each item
                // takes one. Example: size 1 returns 2, size 2 returns 1 per item.
                return recommendMatches.size()==1?2:1;
            }
        });
        recommendMatchAdapter = new HomeRecommendMatchAdapter(getActivity(), R.layout.item_recommend_match, recommendMatches);
        recommendRecyclerView.setAdapter(recommendMatchAdapter);
        // Both lists have nested scrolling turned off, so they move with the surrounding scroll
        // container instead of scrolling on their own.
        recommendRecyclerView.setNestedScrollingEnabled(false);

        matchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        matchRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        matchAdapter = new HomeMatchAdapter(getActivity(), R.layout.item_home_match, matchNews);
        matchRecyclerView.setAdapter(matchAdapter);
        matchRecyclerView.setNestedScrollingEnabled(false);
    }
    private void findViews() {
        searchFrame = (FrameLayout) rootView.findViewById(R.id.frameLayout);
        banner = (Banner) rootView.findViewById(R.id.banner);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartRefreshLayout);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magicIndicator);
        recommendRecyclerView = (RecyclerView) rootView.findViewById(R.id.recommendRecyclerView);
        matchRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvMatch);

        // The dialog is passed only to the category request; the other requests use the
        // constructor without it.
        requestDialog = new RequestDialog(getActivity(), R.style.ProgressDialog);
        loadMatchTypes();
    }
    private void loadMatchTypes() {
        // Ends any running refresh or load-more animation as soon as the request is issued, not
        // when its answer arrives.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        RequestPresent requestPresent = new RequestPresent<>(requestDialog, getActivity(), new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                // An answer after the fragment has left its screen changes nothing.
                if (!isAdded()) return;
                BaseBean baseBean = (BaseBean) response.body();
                // Only code 1 counts as success; any other code leaves the tabs and every list as
                // they were.
                if (baseBean.getCode()==1){
                    // Cleared before adding so that a refresh replaces the categories instead of
                    // appending duplicates.
                    matchTypes.clear();
                    if (null!=baseBean.getData()){
                        matchTypes.addAll((Collection<MatchTypeBean>) baseBean.getData());
                    }
                    navigatorAdapter.notifyDataSetChanged();
                    // On the first load the first category becomes current; later loads keep
                    // whatever was already chosen.
                    if (currentTypeId.equals("")){
                        currentTypeId = ""+matchTypes.get(0).getId();
                    }
                    // The other three loads start only after categories succeed, so each one has a
                    // category id to send.
                    loadBanners(currentTypeId);
                    loadRecommendMatches(currentTypeId);
                    loadMatchNews(currentTypeId);
                }
            }
            @Override
            public void onError(String info) {
                if (isAdded()) ToastUtils.showToast(getActivity(), info);
            }
            @Override
            public void onNoNetwork() {
                if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.app_net_error));
            }
        });
        HashMap<String, String> hashMap = new HashMap<>();
        requestPresent.execute(requestPresent.apiService.getMatchTypes(hashMap));
    }
    private void loadMatchNews(String id) {
        RequestPresent requestPresent = new RequestPresent<>(getActivity(), new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                refreshLayout.finishLoadMore();
                BaseBean baseBean = (BaseBean) response.body();
                MyLogUtils.logDebug("getMatchNews", new Gson().toJson(baseBean));
                // Page 1 replaces the list and later pages append. The clear happens even when the
                // code is not 1, so a failed first page leaves the list empty.
                if (page == 1) {
                    matchNews.clear();
                }
                if (baseBean.getCode() == 1) {
                    if (null != baseBean.getData() && null != ((MatchNewsBean) baseBean.getData()).getList() && ((MatchNewsBean) baseBean.getData()).getList().size() > 0) {
                        for (int i = 0; i < ((MatchNewsBean) baseBean.getData()).getList().size(); i++) {
                            matchNews.add(((MatchNewsBean) baseBean.getData()).getList().get(i));
                        }
                    }
                }
                matchAdapter.notifyDataSetChanged();
                // Load-more stays on only while every page so far has been full. Example: on page
                // 2 with pageSize 10, 20 items keep it on, while 15 turn it off.
                if (matchNews.size() >= (page * pageSize)) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onError(String info) {
                if (isAdded()) ToastUtils.showToast(getActivity(), info);
                refreshLayout.finishLoadMore();
                // Undoes the page advanced by load-more, so the next load-more asks for it again.
                if (page > 1) page--;
            }

            @Override
            public void onNoNetwork() {
                if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.app_net_error));
                refreshLayout.finishLoadMore();
                if (page > 1) page--;
            }
        });
        HashMap<String, String> hashMap = new HashMap<>();
        // Only the category and the page number are sent; the page size is never part of the
        // request.
        hashMap.put("category_id", id);
        hashMap.put("page", page + "");
        requestPresent.execute(requestPresent.apiService.getCategoryPosts(hashMap));
    }
    private void loadRecommendMatches(String game_type_id) {
        RequestPresent requestPresent = new RequestPresent<>(getActivity(), new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                BaseBean baseBean = (BaseBean) response.body();
                MyLogUtils.logDebug("RecommendMatchBean", new Gson().toJson(baseBean));
                // Cleared before the code check, so any reply with a code other than 1 empties the
                // recommendations.
                recommendMatches.clear();
                if (baseBean.getCode() == 1) {
                    if (null != baseBean.getData() && ((ArrayList<RecommendMatchBean>)baseBean.getData()).size() > 0) {
                        // Keeps at most two items: 5 received gives size 2, 1 received gives size
                        // 1.
                        int size = ((ArrayList<RecommendMatchBean>)baseBean.getData()).size()<2?((ArrayList<RecommendMatchBean>)baseBean.getData()).size():2;
                        for (int i = 0; i < size; i++) {
                            RecommendMatchBean recommendMatchBean = ((ArrayList<RecommendMatchBean>)baseBean.getData()).get(i);
                            recommendMatches.add(recommendMatchBean);
                        }
                    }
                }
                recommendMatchAdapter.notifyDataSetChanged();
            }
            @Override
            public void onError(String info) {
                if (isAdded()) ToastUtils.showToast(getActivity(), info);
            }
            @Override
            public void onNoNetwork() {
                if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.app_net_error));
            }
        });
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("game_type_id", game_type_id);
        requestPresent.execute(requestPresent.apiService.getRecommendMatches(hashMap));
    }
   private void loadBanners(String category_id) {
       RequestPresent requestPresent = new RequestPresent<>(getActivity(), new NetInterface() {
           @Override
           public void onSuccess(Response response) {
               // An answer after the fragment has left its screen changes nothing.
               if (!isAdded()) return;
               BaseBean baseBean = (BaseBean) response.body();
               MyLogUtils.logDebug("getBanner", new Gson().toJson(baseBean));
               // Unlike recommendations, the banner lists are cleared only on code 1, so other
               // codes keep the old items in the lists.
               if (baseBean.getCode() == 1) {
                   banners.clear();
                   bannerImages.clear();
                   bannerTitles.clear();
                   if (null != baseBean.getData() && ((ArrayList<BannerBean>)baseBean.getData()).size() > 0) {
                       // Only the items of the first BannerBean are used; any further entries in
                       // the data are ignored.
                       for (int i = 0; i < ((ArrayList<BannerBean>)baseBean.getData()).get(0).getItems().size(); i++) {
                           banners.add(((ArrayList<BannerBean>)baseBean.getData()).get(0).getItems().get(i));
                           bannerImages.add(((ArrayList<BannerBean>)baseBean.getData()).get(0).getItems().get(i).getImage());
                           bannerTitles.add(((ArrayList<BannerBean>)baseBean.getData()).get(0).getItems().get(i).getTitle());
                       }
                   }
                   // Shown even when zero items arrived, since only the code decides visibility
                   // here.
                   banner.setVisibility(View.VISIBLE);
                   setupBanner();
               }else {
                   // Hidden on any other code, while the previous items stay in the lists.
                   banner.setVisibility(View.GONE);
              }
           }
           @Override
           public void onError(String info) {
               if (isAdded()) ToastUtils.showToast(getActivity(), info);
           }
           @Override
           public void onNoNetwork() {
               if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.app_net_error));
           }
       });
       HashMap<String, String> hashMap = new HashMap<>();
       hashMap.put("id", category_id);
       requestPresent.execute(requestPresent.apiService.getBanners(hashMap));
   }

    private void setupBanner() {
        // Every banner property is set again before start(), because this runs after each
        // successful banner load.
        banner.setBannerStyle(5);
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.setBannerTitles(bannerTitles);
        // 3000 ms pass between automatic slides.
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(7);
        banner.setImages(bannerImages);
        banner.start();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped when the detail screen returned no intent, which also leaves the hit counts
        // unchanged.
        if (data!=null){
            if (requestCode==300){
                // Adds one to that item's hit count locally without a new request, then redraws
                // the list so the new count shows.
                matchNews.get(data.getExtras().getInt("position")).setPost_hits(matchNews.get(data.getExtras().getInt("position")).getPost_hits()+1);
                matchAdapter.notifyDataSetChanged();
            }
        }
    }
}
