/*
 * Shows one match in a header: initData reads title, game type, smid and list type from the
 * Intent, then loadMatch fetches the whole day-grouped schedule or result list for that game type
 * and scans it for the entry whose smid matches, which showMatch draws. A login prompt stays
 * visible while the stored isLogin flag is false. After logging in from it, a refresh_match_detail
 * post reaches refreshMatchDetail and the same list is fetched again. The activity registers with
 * RxBus in initViews and unregisters in onDestroy, so posts arrive only while it is alive.
 */
package com.galretra.sixcompetition.home.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galretra.sixcompetition.BaseActivity;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.home.bean.MatchRaceBean;
import com.galretra.sixcompetition.http.NetInterface;
import com.galretra.sixcompetition.http.RequestPresent;
import com.galretra.sixcompetition.login.LoginActivity;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.utils.ToastUtils;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

/**
 * 比赛详情：从赛程(type 1)或赛果(type 2)列表中按smid找到这场比赛
 */
public class MatchDetailActivity extends BaseActivity {
    private ImageView hostLogo, guestLogo;
    private TextView matchNameText, hostNameText, guestNameText, scoreText, statusText, timeText, loginText;
    // 调用方都以String传入
    private String gameTypeId = "", smid = "", type = "1";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_match_detail;
    }

    @Override
    public void initViews() {
        // Registered before the first load so a refresh post sent while the login screen is open
        // is received; paired with the unregister in onDestroy.
        RxBus.get().register(this);
        matchNameText = (TextView) findViewById(R.id.tvMatchName);
        hostLogo = (ImageView) findViewById(R.id.ivHostLogo);
        hostNameText = (TextView) findViewById(R.id.tvHostName);
        guestLogo = (ImageView) findViewById(R.id.ivGuestLogo);
        guestNameText = (TextView) findViewById(R.id.tvGuestName);
        scoreText = (TextView) findViewById(R.id.tvScore);
        statusText = (TextView) findViewById(R.id.tvGameStatus);
        timeText = (TextView) findViewById(R.id.tvTime);
        loginText = (TextView) findViewById(R.id.tvLogin);
    }

    @Override
    public void initData() {
        setTitleWithBack(getIntent().getStringExtra("title"));
        gameTypeId = getIntent().getStringExtra("game_type_id");
        smid = getIntent().getStringExtra("smid");
        type = getIntent().getStringExtra("type");
        loadMatch();
    }

    @Override
    public void initListeners() {
        // 登录成功后LoginActivity发送refresh_match_detail
        loginText.setOnClickListener(v -> LoginActivity.launch(activity, "detail"));
    }

    private void loadMatch() {
        // Re-evaluated on every load, so the reload that follows a login hides the prompt without
        // restarting the activity.
        loginText.setVisibility(SharedPreferenceUtils.getBoolean(activity, "isLogin") ? View.GONE : View.VISIBLE);
        // requestDialog and activity are inherited; on error or no network only a toast is shown
        // and the views keep what they last displayed.
        RequestPresent<BaseBean<ArrayList<MatchRaceBean>>> present = new RequestPresent<>(requestDialog, activity, new NetInterface<BaseBean<ArrayList<MatchRaceBean>>>() {
            @Override
            public void onSuccess(Response<BaseBean<ArrayList<MatchRaceBean>>> response) {
                BaseBean<ArrayList<MatchRaceBean>> body = response.body();
                if (body.getCode() == 1) {
                    if (body.getData() != null) {
                        // Every day's entries are scanned; if several share the smid the last one
                        // drawn stays, and if none matches showMatch never runs and the views keep
                        // their previous text.
                        for (MatchRaceBean day : body.getData()) {
                            if (day.getSchedule_list() == null) continue;
                            for (MatchRaceBean.ScheduleListBean bean : day.getSchedule_list()) {
                                // smid is compared as decimal text, e.g. int 1024 becomes "1024",
                                // so the extra must be the plain id with no padding or spaces.
                                if (smid.equals("" + bean.getSmid())) showMatch(bean);
                            }
                        }
                    }
                } else if (body.getMsg() != null) {
                    // A failed code shows the server message; CustomResponseConverter has already
                    // removed data, so nothing is drawn.
                    ToastUtils.showToast(activity, body.getMsg());
                }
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
        params.put("game_type_id", gameTypeId);
        // The same params map serves both endpoints: type "2" calls getMatchResults, while "1" or
        // a missing extra calls getMatchSchedule.
        present.execute("2".equals(type) ? present.apiService.getMatchResults(params) : present.apiService.getMatchSchedule(params));
    }

    private void showMatch(MatchRaceBean.ScheduleListBean bean) {
        matchNameText.setText(bean.getSeason_match_name());
        Glide.with(activity).load(bean.getHost_team_logo()).into(hostLogo);
        hostNameText.setText(bean.getHost_team_name());
        Glide.with(activity).load(bean.getGuest_team_logo()).into(guestLogo);
        guestNameText.setText(bean.getGuest_team_name());
        // 比分为"主队,客队"，空串为0:0，没有比分显示VS
        String score = bean.getSports_match_score();
        // Examples: null gives "VS", "" gives "0 : 0", and "3,1" gives "3 : 1".
        scoreText.setText(score == null ? "VS" : score.equals("") ? "0 : 0" : score.replace(",", " : "));
        // 0 未开始 1 进行中 2已结束
        int status = bean.getStatus();
        // Any value other than 0 or 1 counts as finished, e.g. 2 and an unexpected 5 both show
        // 已结束.
        statusText.setText(status == 0 ? "未开始" : status == 1 ? "进行中" : "已结束");
        // Only the not-started badge uses primary-colour text; live and finished share white text
        // and differ by background alone.
        statusText.setTextColor(getResources().getColor(status == 0 ? R.color.colorPrimary : R.color.colorWhite));
        statusText.setBackgroundResource(status == 0 ? R.drawable.game_notbegin : status == 1 ? R.drawable.game_going_bg : R.drawable.game_over);
        timeText.setText(bean.getGame_start_time());
    }

    /**
     * Called by RxBus when the tag is posted; the string payload is ignored and the whole list is
     * requested again.
     */
    @Subscribe(tags = {@Tag("refresh_match_detail")})
    public void refreshMatchDetail(String msg) {
        loadMatch();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later refresh posts from calling loadMatch on
        // a finishing activity.
        RxBus.get().unregister(this);
        super.onDestroy();
    }
}
