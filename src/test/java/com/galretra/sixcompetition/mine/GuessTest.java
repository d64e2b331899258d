/*
 * Tests the my-guesses list, filled from the test server in pages of ten and filtered by game type
 * and by settlement status. open stores a login and waits for a full first page; row binds a fresh
 * holder from the adapter, so any position's texts can be read without scrolling. drag pulls the
 * refresh layout: a positive dy at the top refreshes, a negative one at the end loads more. The
 * last test also checks the round names and decimal arithmetic behind the row texts.
 */
package com.galretra.sixcompetition.mine;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galretra.sixcompetition.AppTest;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.activity.MyGuessActivity;
import com.galretra.sixcompetition.utils.CountPriceUtils;
import com.galretra.sixcompetition.utils.DateUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My guesses. */
@RunWith(RobolectricTestRunner.class)
public class GuessTest extends AppTest {
    /**
     * Set by open and used by row, drag and the click helpers.
     */
    private ActivityController<MyGuessActivity> controller;
    private MyGuessActivity activity;
    private RecyclerView list;

    /** The login state that user/login leaves. */
    static void login() {
        Context c = RuntimeEnvironment.getApplication();
        // The same keys and values LoginSteps.loggedIn writes.
        SharedPreferenceUtils.putString(c, "token", server.login("13800000001"));
        SharedPreferenceUtils.putBoolean(c, "isLogin", true);
        SharedPreferenceUtils.putString(c, "phone", "13800000001");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void open() {
        login();
        controller = Robolectric.buildActivity(MyGuessActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerView);
        // Ten rows is a full first page.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
    }

    /** Row pos as MyGuessAdapter binds it. */
    private View row(int pos) {
        // The holder is never attached to the list, so binding it to pos leaves the visible rows
        // as they are.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, pos);
        return h.itemView;
    }

    private String result(int pos) {
        return text(row(pos), R.id.tvResult);
    }

    /** A finger pulling the refresh layout by dy pixels. */
    private void drag(int dy) {
        pull(activity.findViewById(R.id.smartRefreshLayout), dy);
    }

    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        // The text must match exactly one view, so a label that also appears in a row fails the
        // assert instead of clicking the wrong view.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    private void showsAfterClick(String text, int rows) {
        click(text);
        waitUntil(rows + " rows after " + text, () -> list.getAdapter().getItemCount() == rows);
        // The empty view shows exactly when the filter leaves no rows.
        assertEquals(rows == 0, activity.findViewById(R.id.clEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void guessesByGameTypeAndStatusPagedByTen() {
        open();
        // 全部 sends no distribute_status: settled and unsettled guesses of 英雄联盟 together, newest first
        assertEquals("结果:未结算", result(0));
        assertEquals("结果:获得630钻石", result(5));
        TextView all = activity.findViewById(R.id.tvAll), guessing = activity.findViewById(R.id.tvGuessing);
        int chosen = ContextCompat.getColor(activity, R.color.colorAccent);
        assertEquals(chosen, all.getCurrentTextColor());

        list.scrollToPosition(9);
        // Load more only starts once the list can no longer scroll down; the upward drag then
        // fetches page two, two more rows for twelve.
        waitUntil("the list at its end", () -> !list.canScrollVertically(1));
        drag(-600);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("预测第一局EDG首杀", text(row(10), R.id.tvGuessTeam));

        // This status keeps only unsettled guesses; the chosen filter takes the accent colour and
        // 全部 loses it.
        showsAfterClick("竞猜中", 5);
        assertEquals(chosen, guessing.getCurrentTextColor());
        assertTrue(all.getCurrentTextColor() != chosen);
        for (int i = 0; i < 5; i++) assertEquals("结果:未结算", result(i));
        showsAfterClick("已结束", 7);
        for (int i = 0; i < 7; i++) assertTrue(!result(i).equals("结果:未结算"));

        // pull to refresh loads page 1 again in place of the rows shown
        list.scrollToPosition(0);
        waitUntil("the list at its top", () -> !list.canScrollVertically(-1));
        drag(600);
        // Refresh replaces the seven rows with page 1 of the same filters, so the count stays at
        // seven instead of growing.
        waitUntil("the refresh", () -> list.getAdapter().getItemCount() == 7);

        // A game type with no guesses shows the empty view; another with one settled guess shows
        // its bonus.
        showsAfterClick("DOTA2", 0);
        showsAfterClick("王者荣耀", 1);
        assertEquals("结果:获得180钻石", result(0));
        controller.destroy();
    }

    @Test
    public void failedRefreshKeepsLoadMoreOnPageTwo() throws Exception {
        open();
        // The next request gets a 500 with an empty body, reported in a toast.
        serverAnswers(500, "");
        drag(600);
        waitUntil("the failure shown", () -> "返回错误码:500".equals(ShadowToast.getTextOfLatestToast()));
        serverBack();
        login();
        // After the server is restored and the login stored again, the looper runs half a second
        // so the header can close.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500)); // the refresh header's close
        list.scrollToPosition(9);
        waitUntil("the list at its end", () -> !list.canScrollVertically(1));
        drag(-600);
        // The failed refresh left paging on page one, so load more still fetches page two and
        // reaches twelve rows.
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 12);
        controller.destroy();
    }

    @Test
    public void rowTextsFollowRoundStakeGainAndResult() {
        open();
        View r = row(3);
        assertEquals("LPL春季赛", text(r, R.id.tvTypeName));
        assertEquals("RNG", text(r, R.id.tvHostName));
        assertEquals("JDG", text(r, R.id.tvGuestName));
        assertEquals("预测第二局JDG首杀", text(r, R.id.tvGuessTeam));
        assertEquals("已下注:40", text(r, R.id.tvBottomPour));
        assertEquals("预计收益:75.2钻石", text(r, R.id.tvGuessDiamondCount));
        assertEquals("预测RNG全场独赢", text(row(0), R.id.tvGuessTeam));
        assertEquals("预计收益:825钻石", text(row(0), R.id.tvGuessDiamondCount));
        assertEquals("预计收益:262.5钻石", text(row(4), R.id.tvGuessDiamondCount));
        // settled: action_type 1 returns the stake, won gives the bonus, lost gives nothing
        assertEquals("预测第三局WBG小龙", text(row(6), R.id.tvGuessTeam));
        assertEquals("结果:返还60钻石", result(6));
        assertEquals("结果:获得192钻石", result(7));
        assertEquals("结果:未中奖", result(9));
        controller.destroy();

        // formatRound writes numerals: 10 is 十 alone, 11 is 十一, 20 is 二十, 23 is 二十三.
        assertEquals("十", DateUtils.formatRound(10));
        assertEquals("十一", DateUtils.formatRound(11));
        assertEquals("二十", DateUtils.formatRound(20));
        assertEquals("二十三", DateUtils.formatRound(23));
        // 33 × 1855 = 61215, and 61215 / 1000 = 61.215, shown as 61.22: two decimals with the half
        // rounded up.
        assertEquals("61.22", CountPriceUtils.divide(CountPriceUtils.multiply("33", "1855"), "1000"));
    }
}
