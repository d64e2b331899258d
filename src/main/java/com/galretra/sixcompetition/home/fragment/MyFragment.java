/*
 * Shows the signed-in user's profile summary and links to the account screens. The profile is
 * fetched, with the stored token in the request headers, when the fragment is un-hidden or a
 * "refresh_user_infos" event arrives. The result is cached as JSON and drawn by showUserInfo.
 * Other RxBus events push a ready user object ("refresh_user_info") or a new diamond count
 * ("refresh_recharge_result") straight into the views. No fetch happens when the view is first
 * created, since initData is empty.
 */
package com.galretra.sixcompetition.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.mine.activity.FeedBackActivity;
import com.galretra.sixcompetition.mine.activity.HelpActivity;
import com.galretra.sixcompetition.mine.activity.MyGuessActivity;
import com.galretra.sixcompetition.mine.activity.MyPersonInfoActivity;
import com.galretra.sixcompetition.mine.activity.PayTypeActivity;
import com.galretra.sixcompetition.mine.activity.SettingActivity;
import com.galretra.sixcompetition.http.RequestAddHeaderPresent;
import com.galretra.sixcompetition.utils.GlideCircleTransform;
import com.galretra.sixcompetition.utils.IntentUtils;
import com.galretra.sixcompetition.utils.MyLogUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;

import java.util.HashMap;

import retrofit2.Response;

public class MyFragment extends Fragment {
    private View rootView;
    private ImageView settingButton, avatarView;
    private TextView nickView, diamondView, couponView, guessView, historyView, feedbackView, helpView;
    private ConstraintLayout payLayout, shopLayout;
    private boolean visible = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the tagged subscribers below receive events
        // only between these two calls.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        MyLogUtils.logDebug("onHiddenChanged", "|onHiddenChanged=" + hidden);
        // Fetches fresh data each time the fragment is shown again through show/hide; becoming
        // hidden does nothing.
        if (!hidden) {
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        HashMap<String, String> headerMaps = new HashMap<>();
        // The token saved under "token" identifies the user; the request body is an empty map, so
        // these headers are all that select the account.
        headerMaps.put("XX-Token", SharedPreferenceUtils.getString(getActivity(), "token"));
        headerMaps.put("XX-Device-Type", "mobile");
        RequestAddHeaderPresent present = new RequestAddHeaderPresent<>(getActivity(), headerMaps, new NetInterface() {
            @Override
            public void onSuccess(Response response) {
                // An answer after the fragment has left its screen changes nothing.
                if (!isAdded()) return;
                BaseBean<LoginBean.UserBean> baseBean = (BaseBean<LoginBean.UserBean>) response.body();
                // Only code 1 with non-null data updates both the cached "userInfo" JSON and the
                // views.
                if (baseBean.getCode() == 1) {
                    if (baseBean.getData() != null) {
                        LoginBean.UserBean userBean = baseBean.getData();
                        if (userBean != null) {
                            SharedPreferenceUtils.putString(getActivity(), "userInfo", new Gson().toJson(userBean));
                            showUserInfo(userBean);
                        }
                    }
                }
                // Code 10001 posts "login_out" with an empty payload; this fragment's own views
                // are left as they were.
                if (baseBean.getCode() == 10001) {
                    RxBus.get().post("login_out", "");
                }
            }

            @Override
            public void onError(String s) {
                // Server errors are only logged, with no toast, unlike the no-network case.
                MyLogUtils.logInfo("1231231", s);
            }

            @Override
            public void onNoNetwork() {
                if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.app_net_error));
            }
        });
        HashMap<String, String> maps = new HashMap<>();
        present.execute(present.apiService.getUserInfo(maps));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MyLogUtils.logDebug("isVisibleToUser", "|isVisibleToUser=" + isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, container, false);
        findViews();
        initData();
        setListeners();
        return rootView;

    }

    private void initData() {

    }


    private void setListeners() {
        // The nickname and the avatar both open the profile screen.
        nickView.setOnClickListener(v -> {
            IntentUtils.startActivity(getActivity(), MyPersonInfoActivity.class);
        });
        avatarView.setOnClickListener(v -> {
            IntentUtils.startActivity(getActivity(), MyPersonInfoActivity.class);
        });

        guessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(getActivity(), MyGuessActivity.class);
            }
        });
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History shows a toast instead of navigating.
                ToastUtils.showToast(getActivity(), "功能即将上线！");
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(getActivity(), SettingActivity.class);
            }
        });
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayTypeActivity.start(getActivity());
            }
        });
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(getActivity(), FeedBackActivity.class);
            }
        });
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentUtils.startActivity(getActivity(), HelpActivity.class);
            }
        });
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(getActivity(), "商城功能即将上线！");
            }
        });

    }

    private void showUserInfo(LoginBean.UserBean userBean) {
        // The default head image serves as both placeholder and error image, and the loaded image
        // is cropped to a circle.
        Glide.with(getActivity()).load(userBean.getAvatar()).placeholder(R.drawable.head_default)
                .error(R.drawable.head_default)
                .transform(new GlideCircleTransform(getActivity()))
                .into(avatarView);
        // Without a nickname the phone number is shown instead; a null number, or one whose length
        // is not 11, is shown unchanged.
        if (TextUtils.isEmpty(userBean.getUser_nickname())) {
            String phone = userBean.getMobile();
            // mask the middle digits of an 11-digit phone number
            if (phone != null && phone.length() == 11) {
                // Keeps the first three and last four digits: "12345678901" becomes "123****8901".
                phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
            }
            nickView.setText(phone);
        } else {

            nickView.setText(userBean.getUser_nickname());
        }
        // A null count leaves the previous text in place rather than blanking it.
        if (userBean.getDiamond() != null) {
            diamondView.setText(userBean.getDiamond());
        }
        if (userBean.getCoupon() != null) {

            couponView.setText(userBean.getCoupon());
        }
    }

    private void findViews() {
        settingButton = (ImageView) rootView.findViewById(R.id.ivSetting);
        avatarView = (ImageView) rootView.findViewById(R.id.ivHead);
        nickView = (TextView) rootView.findViewById(R.id.tvNick);
        diamondView = (TextView) rootView.findViewById(R.id.tvDiamondCount);
        couponView = (TextView) rootView.findViewById(R.id.tvRedCount);
        guessView = (TextView) rootView.findViewById(R.id.tvGuess);
        historyView = (TextView) rootView.findViewById(R.id.tvHistory);
        feedbackView = (TextView) rootView.findViewById(R.id.tvFeedback);
        helpView = (TextView) rootView.findViewById(R.id.tvHelp);
        payLayout = (ConstraintLayout) rootView.findViewById(R.id.clPay);
        shopLayout = (ConstraintLayout) rootView.findViewById(R.id.clShop);
    }


    /**
     * Redraws the views from the posted user without a request and without updating the cached
     * "userInfo".
     */
    @Subscribe(
            tags = {@Tag("refresh_user_info")}
    )
    public void refreshUserInfo(LoginBean.UserBean userBean) {
        showUserInfo(userBean);
    }

    /**
     * Only the diamond count is updated from the posted user.
     */
    @Subscribe(
            tags = {@Tag("refresh_recharge_result")}
    )
    public void refreshRechargeResult(LoginBean.UserBean userBean) {
        diamondView.setText(userBean.getDiamond());
    }

    /**
     * The string payload is ignored; the event only triggers a fresh fetch.
     */
    @Subscribe(
            tags = {@Tag("refresh_user_infos")}
    )
    public void refreshNewUserInfo(String s) {
        loadUserInfo();
    }


}
