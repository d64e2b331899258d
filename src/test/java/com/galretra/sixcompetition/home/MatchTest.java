/*
 * Drives the match tab of the home screen and the match detail it opens. The tab is reached
 * through the bottom bar of the home activity. Its day list is a RecyclerView whose rows each hold
 * a nested RecyclerView with that day's matches. The tests switch between upcoming races and past
 * results, refresh, and change the game type, checking the rows each time. Expected dates are
 * built from LocalDate.now(), so the checked labels follow the day the test runs. The last test
 * follows a match into its detail, logs in from there and checks that the detail reloads.
 */
package com.galretra.sixcompetition.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.home.activity.MatchDetailActivity;
import com.galretra.sixcompetition.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Match tab and match detail. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest extends HomeSteps {
    /**
     * Weekday labels indexed by DayOfWeek.getValue() minus 1, so Monday comes first.
     */
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /** The match tab of Home with its races of the first type. */
    private View matchTab(HomeActivity home) {
        // Opens the match tab, then waits for the 4 race days of the first type. It idles
        // afterwards so the rows are bound before callers read them.
        click(home.findViewById(R.id.item_match));
        View tab = home.getSupportFragmentManager().findFragmentByTag("MatchFragment").getView();
        RecyclerView days = tab.findViewById(R.id.recyclerView);
        waitUntil("the races", () -> days.getAdapter().getItemCount() == 4);
        idle();
        return tab;
    }

    private static String day(int offset) {
        LocalDate d = LocalDate.now().plusDays(offset);
        // Formats today plus the offset as zero-padded MM月dd日; for example, 3 March gives 03月03日.
        return String.format("%02d月%02d日", d.getMonthValue(), d.getDayOfMonth());
    }

    /** Match i of day d in the list of days. */
    private static View match(RecyclerView days, int d, int i) {
        // Row d of the day list holds its own RecyclerView under the same id, and row i of that
        // list is the match.
        return row((RecyclerView) row(days, d).findViewById(R.id.recyclerView), i);
    }

    @Test
    public void matchTabListsRacesAndResultsByDay() throws Exception {
        View tab = matchTab(home());
        RecyclerView days = tab.findViewById(R.id.recyclerView);
        assertEquals("比赛", ((TextView) tab.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(Arrays.asList("英雄联盟", "王者荣耀", "DOTA2"), texts(tab.findViewById(R.id.magicIndicator)));
        // races from today on: today labelled, later days by weekday
        assertEquals(day(0) + " 今日 ", texts(row(days, 0)).get(0));
        // Later days show two spaces and then the weekday. For example, if tomorrow is a Friday,
        // getValue() is 5 and WEEK[4] is 星期五.
        assertEquals(day(1) + "  " + WEEK[LocalDate.now().plusDays(1).getDayOfWeek().getValue() - 1],
                texts(row(days, 1)).get(0));
        assertEquals(Arrays.asList("英雄联盟", "10:00", "已结束", "IG", "1", ":", "2", "LNG"), texts(match(days, 0, 0)));
        assertEquals(Arrays.asList("英雄联盟", "15:00", "进行中", "RNG", "1", ":", "0", "JDG"), texts(match(days, 0, 1)));
        assertEquals(Arrays.asList("英雄联盟", "19:00", "未开始", "EDG", "0", ":", "0", "TES"), texts(match(days, 0, 2)));
        // The guess icon is hidden for a running match and shown for one that has not started.
        assertEquals(View.GONE, match(days, 0, 1).findViewById(R.id.ivGuess).getVisibility());
        assertEquals(View.VISIBLE, match(days, 0, 2).findViewById(R.id.ivGuess).getVisibility());

        // results, newest day first
        click(tab.findViewById(R.id.tvResult));
        // Results cover 3 days, newest first, so the day two days back is the last row.
        waitUntil("the results", () -> days.getAdapter().getItemCount() == 3);
        idle();
        assertTrue(tab.findViewById(R.id.tvResult).isSelected());
        assertEquals(Arrays.asList("英雄联盟", "17:00", "已结束", "JDG", "0", ":", "2", "TES"), texts(match(days, 1, 0)));
        // substring(0, 6) keeps only the MM月dd日 part of the header.
        assertEquals(day(-2), texts(row(days, 2)).get(0).substring(0, 6));
        // pull to refresh keeps the results; the header says 刷新完成 for 500 ms only, so its texts are kept as set
        RecyclerView.Adapter before = ((RecyclerView) row(days, 0).findViewById(R.id.recyclerView)).getAdapter();
        ViewGroup refresh = tab.findViewById(R.id.smartRefreshLayout);
        assertTrue(drag(refresh, 400));
        // The header's status view is found while it reads 正在加载; the filter then logs every later
        // text into said.
        StringBuilder said = new StringBuilder();
        ((TextView) withText(refresh, "正在加载")).setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            said.append(source).append('|');
            return null;
        }});
        waitAnswered();
        assertTrue(said.toString(), said.toString().contains("刷新完成"));
        // The refresh gives a new adapter yet still a single decoration, so binding a row again
        // adds no second divider.
        assertTrue(((RecyclerView) row(days, 0).findViewById(R.id.recyclerView)).getAdapter() != before);
        assertEquals(1, ((RecyclerView) row(days, 0).findViewById(R.id.recyclerView)).getItemDecorationCount());
        // The refresh stays on results, still showing 3 days.
        assertEquals(3, days.getAdapter().getItemCount());

        // a type without matches: back to races, the empty layout
        click(withText(tab.findViewById(R.id.magicIndicator), "DOTA2"));
        // Changing the type drops back to the races view, which has no days for DOTA2.
        waitUntil("no races", () -> days.getAdapter().getItemCount() == 0);
        assertTrue(tab.findViewById(R.id.tvRace).isSelected());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.clEmpty).getVisibility());
    }

    @Test
    public void typesAnsweredWithoutDataLeaveNoTitles() throws Exception {
        View tab = matchTab(home());
        // Every later request is answered with code 1 and null data, so the refresh brings no
        // types.
        serverAnswers(200, "{\"code\":1,\"msg\":\"\",\"data\":null}");
        assertTrue(drag(tab.findViewById(R.id.smartRefreshLayout), 400));
        waitAnswered();
        assertEquals(Arrays.asList(), texts(tab.findViewById(R.id.magicIndicator)));
        // With no types and no matches left, the empty layout is shown.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.clEmpty).getVisibility());
    }

    @Test
    public void failureAfterHomeIsClosedShowsNothing() throws Exception {
        // A controller is needed so the test can close home itself.
        ActivityController<HomeActivity> c = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("from", "welcome"));
        View tab = matchTab(c.get());
        // The first answers are awaited so that only the DOTA2 switch's request is still open when
        // the server goes down.
        waitAnswered();
        serverDown();
        withText(tab.findViewById(R.id.magicIndicator), "DOTA2").performClick();
        closeBeforeTheAnswersRun(c);
        // The failure arrives after home is closed and raises no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    private static void waitForMatch(MatchDetailActivity detail, String host) {
        // The host name only appears once the detail's own request has been answered, so the test
        // waits on it.
        waitUntil("the match", () -> host.equals(((TextView) detail.findViewById(R.id.tvHostName)).getText().toString()));
    }

    @Test
    public void matchOpensItsDetailWhichReloadsAfterLogin() throws Exception {
        HomeActivity home = home();
        View tab = matchTab(home);
        RecyclerView days = tab.findViewById(R.id.recyclerView);
        click(match(days, 0, 1));
        Intent intent = next(MatchDetailActivity.class);
        // Match 1 of today (RNG vs JDG, running) is opened with game type 1, smid 105, the type
        // name as title and type 1.
        assertEquals(Arrays.asList("1", "105", "英雄联盟", "1"), Arrays.asList(intent.getStringExtra("game_type_id"),
                intent.getStringExtra("smid"), intent.getStringExtra("title"), intent.getStringExtra("type")));
        MatchDetailActivity detail = open(intent);
        waitForMatch(detail, "RNG");
        // The start time is shown in full, date plus 15:00:00, unlike the list's 15:00.
        assertEquals(Arrays.asList("返回", "英雄联盟", "", "LPL春季赛", "RNG", "1 : 0", "进行中", "JDG",
                LocalDate.now() + " 15:00:00", "您还未登录，点击登录"), texts(detail.getWindow().getDecorView()));

        // logged out: login from the detail, which then reloads
        click(detail.findViewById(R.id.tvLogin));
        Intent loginIntent = next(LoginActivity.class);
        // The detail passes from=detail, so after login the login screen does not go home.
        assertEquals("detail", loginIntent.getStringExtra("from"));
        LoginActivity login = open(loginIntent);
        ((EditText) login.findViewById(R.id.etPhone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.etPwd)).setText("123456");
        click(login.findViewById(R.id.tvLogin));
        // No new detail is started: the open instance reloads and hides its login prompt once the
        // login ends.
        waitUntil("the detail reloaded", () -> detail.findViewById(R.id.tvLogin).getVisibility() == View.GONE);
        assertTrue(login.isFinishing());

        // a result (type 2), and a recommended match of the home tab
        click(tab.findViewById(R.id.tvResult));
        waitUntil("the results", () -> days.getAdapter().getItemCount() == 3);
        idle();
        click(match(days, 0, 0));
        MatchDetailActivity result = open(next(MatchDetailActivity.class));
        waitForMatch(result, "IG");
        // The score view's parent holds the score and then the status; IG lost 1 : 2.
        assertEquals(Arrays.asList("1 : 2", "已结束"), texts((View) result.findViewById(R.id.tvScore).getParent()));
        click(home.findViewById(R.id.item_home));
        // Recommended row 1 is EDG vs TES, not yet started, which gives 0 : 0.
        click(row((RecyclerView) home.findViewById(R.id.recommendRecyclerView), 1));
        MatchDetailActivity recommended = open(next(MatchDetailActivity.class));
        waitForMatch(recommended, "EDG");
        assertEquals(Arrays.asList("0 : 0", "未开始"), texts((View) recommended.findViewById(R.id.tvScore).getParent()));
    }
}
