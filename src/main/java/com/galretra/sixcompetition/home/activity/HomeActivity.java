/*
 * Main screen that hosts four tab fragments in one container under a bottom navigation bar. The
 * fragments sit in a fixed list indexed 0 to 3. Switching hides them all and shows one, adding it
 * on first use with its class name as tag. Those tags let onCreate and onAttachFragment pick up
 * restored instances after recreation. currentIndex and menuItemIds record the open tab so
 * onNewIntent can reselect it. RxBus links the screen to logout and new-version events, and
 * onCreate starts the version check whose result comes back through that bus.
 */
package com.galretra.sixcompetition.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import co.galretra.commonservice.CommonServiceApi;
import co.galretra.commonservice.ErrorCode;
import co.galretra.commonservice.ServiceListener;
import co.galretra.commonservice.entity.Version;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.FindVersionDialogFragment;
import com.galretra.sixcompetition.LocalConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.fragment.HomeFragment;
import com.galretra.sixcompetition.home.fragment.MatchFragment;
import com.galretra.sixcompetition.home.fragment.MyFragment;
import com.galretra.sixcompetition.home.fragment.ShopFragment;
import com.galretra.sixcompetition.login.LoginActivity;
import com.galretra.sixcompetition.utils.AppUtils;
import com.galretra.sixcompetition.utils.BottomNavigationViewHelper;
import com.galretra.sixcompetition.utils.ChannelUtils;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页
 */

public class HomeActivity extends BaseActivity {
    private BottomNavigationView bottomNavigationView;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private MatchFragment matchFragment;
    private ShopFragment shopFragment;
    private MyFragment myFragment;
    /**
     * Ordered by tab index: 0 home, 1 match, 2 shop, 3 my. initFragments fills it, and
     * switchFragment indexes into it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * Maps a tab index to its menu item id. Entry 0 is added in initFragments, and entries 1 and 3
     * when those tabs are chosen. Shop is never selected, so index 2 has no entry.
     */
    private HashMap<Integer, Integer> menuItemIds = new HashMap<>();
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime = 0;

    private String from = "";

    /**
     * Launcher that sets the from extra, which onCreate and onNewIntent both read.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. Between the two, the @Subscribe methods
        // receive posts tagged login_out and has_new_version.
        RxBus.get().register(this);

        // Needs extras holding from, which start() supplies.
        from = getIntent().getExtras().getString("from");

        // After recreation the FragmentManager restores fragments added earlier, found by the
        // class-name tags used when adding, and initFragments reuses them. All but home are hidden
        // so no two tabs show at once, and home shows as currentIndex is 0.
        FragmentManager fm = getSupportFragmentManager();
        homeFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.class.getSimpleName());
        matchFragment = (MatchFragment) fm.findFragmentByTag(MatchFragment.class.getSimpleName());
        shopFragment = (ShopFragment) fm.findFragmentByTag(ShopFragment.class.getSimpleName());
        myFragment = (MyFragment) fm.findFragmentByTag(MyFragment.class.getSimpleName());

        FragmentTransaction ft = fm.beginTransaction();
        if (homeFragment != null) ft.show(homeFragment);
        if (matchFragment != null) ft.hide(matchFragment);
        if (shopFragment != null) ft.hide(shopFragment);
        if (myFragment != null) ft.hide(myFragment);
        ft.commitAllowingStateLoss();

        //检查是否有最新的版本
        checkAppVersion();
    }

    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initViews() {
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
    }

    @Override
    public void initData() {
        BottomNavigationViewHelper.disableShiftingMode(bottomNavigationView);
        fragmentManager = getSupportFragmentManager();
        initFragments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent also needs a from extra. Coming from set or setPwd resets the open tab to
        // home.
        from = intent.getExtras().getString("from");
        MyLogUtils.logDebug("item_my", currentIndex + "  " + from);
        if (from.equals("set") || from.equals("setPwd")) {
            currentIndex = 0;
        }
        // setSelectedItemId also fires the navigation listener, which does not switch when its tab
        // already equals currentIndex, so switchFragment below does the showing. For example,
        // after set from tab 3: currentIndex becomes 0 and item_home is selected. The listener
        // sees 0 and skips the switch, then switchFragment(0, 0) hides all tabs and shows home.
        bottomNavigationView.setSelectedItemId(menuItemIds.get(currentIndex));
        switchFragment(currentIndex, currentIndex);
    }

    private void initFragments() {
        // Fragments restored after recreation were assigned in onAttachFragment and are kept.
        if (homeFragment == null) homeFragment = new HomeFragment();
        if (matchFragment == null) matchFragment = new MatchFragment();
        if (shopFragment == null) shopFragment = new ShopFragment();
        if (myFragment == null) myFragment = new MyFragment();

        // The order of these adds fixes each tab's index as used by switchFragment and the menu
        // handler.
        fragments.add(homeFragment);
        fragments.add(matchFragment);
        fragments.add(shopFragment);
        fragments.add(myFragment);

        currentIndex = 0;
        // Only home is added at start, unless it was restored. The other tabs are added on their
        // first switch.
        menuItemIds.put(currentIndex, R.id.item_home);
        if (!homeFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .add(R.id.fl_container, homeFragment, HomeFragment.class.getSimpleName()) // R.id.fl_container是盛放fragment的父容器
                    .show(homeFragment)
                    .commit();
        }
    }

    /**
     * 切换fragment
     */
    public void switchFragment(int lastIndex, int index) {
        // Hiding every fragment first leaves exactly one shown. The tag given on add is the class
        // simple name, the same key onCreate searches for after recreation.
        // commitAllowingStateLoss lets the switch happen even after state was saved, though such a
        // change may then be missing from the saved state.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            ft.hide(fragments.get(i));
        }
        if (!fragments.get(index).isAdded()) {
            ft.add(R.id.fl_container, fragments.get(index), fragments.get(index).getClass().getSimpleName());
        }
        ft.show(fragments.get(index)).commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        // Only a null field is filled, so a reference already held is kept and the first attached
        // fragment of each class is the one reused.
        if (homeFragment == null && fragment instanceof HomeFragment) {
            homeFragment = (HomeFragment) fragment;
        }
        if (matchFragment == null && fragment instanceof MatchFragment) {
            matchFragment = (MatchFragment) fragment;
        }
        if (shopFragment == null && fragment instanceof ShopFragment) {
            shopFragment = (ShopFragment) fragment;
        }
        if (myFragment == null && fragment instanceof MyFragment) {
            myFragment = (MyFragment) fragment;
        }
    }

    @Override
    public void initListeners() {
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_home:
                                MyLogUtils.logDebug("===", "0");
                                // Selecting the tab that is already open runs no transaction, but
                                // the map entry is still written.
                                if (currentIndex != 0) {
                                    switchFragment(currentIndex, 0);
                                    currentIndex = 0;
                                }
                                menuItemIds.put(currentIndex, R.id.item_home);
                                return true;
                            case R.id.item_match:
                                MyLogUtils.logDebug("=1==", "1");
                                if (currentIndex != 1) {
                                    switchFragment(currentIndex, 1);
                                    currentIndex = 1;
                                }
                                menuItemIds.put(currentIndex, R.id.item_match);
                                return true;
                            case R.id.item_shop:
                                // Returning false keeps the shop item from showing as selected, so
                                // index 2 is never opened.
                                ToastUtils.showToast(activity, "商城功能即将上线！");
                                return false;
                            case R.id.item_my:
                                MyLogUtils.logDebug("=3==", "3");
                                // The my tab opens only when the isLogin preference is true.
                                // Otherwise LoginActivity starts with from set to home, and the
                                // shown fragment stays the same.
                                if (SharedPreferenceUtils.getBoolean(activity, "isLogin")) {
                                    if (currentIndex != 3) {
                                        switchFragment(currentIndex, 3);
                                        currentIndex = 3;
                                        menuItemIds.put(currentIndex, R.id.item_my);
                                    }
                                } else {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("from", "home");
                                    startActivity(intent);
                                }
                                return true;
                            default:
                                return false;

                        }
                    }
                });
    }

    @Subscribe(
            tags = {
                    @Tag(value = "login_out")
            }
    )
    public void logout(String msg) {
        // Clears the stored login and opens login. currentIndex is reset to 0 without a fragment
        // switch, so home is shown when onNewIntent next reselects currentIndex.
        LocalConfig.clearLoginInfo(this);
        LoginActivity.launch(this, "home");
        currentIndex = 0;
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms end the process. A first press at 10000 ms shows the toast
        // and stores 10000. A second press at 11500 ms, 1500 ms later, kills the process, while
        // one at 12500 ms would show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showToast(activity, "再次点击返回退出应用");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 检查版本信息
     */
    public void checkAppVersion() {
        // Sends the channel and the installed version code to the version service. A success
        // result is stored and posted as has_new_version only if it has both a name and a code and
        // its code is higher than the installed package's. Errors, failures and a missing package
        // are ignored. For example, with 11 installed, a server answer of 12 is stored and posted,
        // while 11 does nothing.
        CommonServiceApi.checkVersion(activity, ChannelUtils.getChannel(this), AppUtils.getVersionCode(activity), new ServiceListener<Version>() {
            @Override
            public void onSuccess(Context context, Version data) {
                if (data != null && data.versionName != null && data.versionCode != null) {
                    try {
                        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        if (pi.versionCode < data.versionCode) {
                            LocalConfig.setVersion(data);
                            RxBus.get().post("has_new_version", data);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }

            @Override
            public void onError(Context context, ErrorCode errorResponse) {
            }

            @Override
            public void onFailure(Context context, ErrorCode errorCode) {
            }
        });
    }

    @Subscribe(tags = {
            @Tag("has_new_version")
    })
    public void hasNewVersion(Version version) {
        // Reached through RxBus, from checkAppVersion or from any other poster of this tag.
        handleVersion(version);
    }

    /**
     * 处理版本信息
     */
    public void handleVersion(Version version) {
        Version current = LocalConfig.getVersion();
        // A stored forceUpdate of 1 shows the dialog every time. Otherwise the dialog shows only
        // when this code differs from the code recorded at the last prompt: 12 after a prompt for
        // 12 is skipped, and 12 after 11 is shown. current comes from LocalConfig.getVersion(),
        // which checkAppVersion sets just before posting.
        if (current.forceUpdate == 1) {
            showUpdateDialog(version);
        } else if (version.versionCode == LocalConfig.getVersionCode(this)) {
            LocalConfig.setVersionCode(this, version.versionCode);
        } else {
            showUpdateDialog(version);
        }
    }

    /**
     * 显示版本信息
     */
    public void showUpdateDialog(Version version) {
        // The version's name, description, download URL and force flag travel to the dialog as
        // fragment arguments.
        FindVersionDialogFragment fragment = new FindVersionDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("version_num", version.versionName);
        bundle.putString("version_content", version.description);
        bundle.putString("download_url", version.downloadUrl);
        bundle.putInt("key_force_update_type", version.forceUpdate);
        fragment.setArguments(bundle);

        // Shown with the platform FragmentManager of the screen in front, which is another one than
        // Home after Settings' check or a late start-up answer. A screen already stopped shows it
        // when it starts again, instead of throwing after its state was saved.
        frontActivity.getFragmentManager().beginTransaction()
                .add(fragment, FindVersionDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
        // Recording the code here is what makes handleVersion skip this version next time, unless
        // the update is forced.
        LocalConfig.setVersionCode(this, version.versionCode);
    }
}
