/*
 * Drives the home screen end to end under Robolectric against the `server` used by the steps base.
 * It covers the bottom tabs and the double Back that ends the app, and fragment reuse after
 * recreation. It also covers the home tab's type titles, banner, recommended grid and paged news,
 * plus the detail and search screens opened from it. Each test starts a home activity and acts
 * through clicks, drags and typed text. It then waits on the main looper until the views show the
 * expected server data. The last test binds the recommended-match adapter by hand to check its
 * time labels without any server.
 */
package com.galretra.sixcompetition.home;

import android.content.Intent;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.BannerDetailActivity;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.home.activity.SearchActivity;
import com.galretra.sixcompetition.home.adapter.HomeRecommendMatchAdapter;
import com.galretra.sixcompetition.home.bean.RecommendMatchBean;
import com.galretra.sixcompetition.home.fragment.HomeFragment;
import com.galretra.sixcompetition.home.fragment.MatchFragment;
import com.galretra.sixcompetition.login.LoginActivity;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home shell, home tab, news and banner detail, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeSteps {

    @Test
    public void bottomTabsAndBackTwice() throws Exception {
        HomeActivity home = home();
        FragmentManager fm = home.getSupportFragmentManager();
        // Switching to the match tab hides the home fragment rather than removing it: both stay
        // findable by tag and only their visibility changes.
        click(home.findViewById(R.id.item_match));
        assertTrue(fm.findFragmentByTag("MatchFragment").isVisible());
        assertFalse(fm.findFragmentByTag("HomeFragment").isVisible());
        // shop: a toast, the match tab stays
        click(home.findViewById(R.id.item_shop));
        assertEquals("商城功能即将上线！", ShadowToast.getTextOfLatestToast());
        // No ShopFragment is ever added, so the tab shown before the shop click is left untouched.
        assertNull(fm.findFragmentByTag("ShopFragment"));
        assertTrue(fm.findFragmentByTag("MatchFragment").isVisible());
        // my, logged out: login
        click(home.findViewById(R.id.item_my));
        // The same "from" extra is checked elsewhere with other values (detail, login), so its
        // value here must stay "home".
        assertEquals("home", next(LoginActivity.class).getStringExtra("from"));
        assertNull(fm.findFragmentByTag("MyFragment"));
        click(home.findViewById(R.id.item_home));
        assertTrue(fm.findFragmentByTag("HomeFragment").isVisible());

        // Back: a toast; again over 2 s later a toast again; again at once the end
        home.onBackPressed();
        // The time is read right after the first Back, so the wait below measures the real gap
        // between the two presses.
        long first = System.currentTimeMillis();
        assertEquals("再次点击返回退出应用", ShadowToast.getTextOfLatestToast());
        // This waits on the wall clock, not the looper's clock. The next press therefore falls
        // more than 2000 ms after the first and must count as a new first press, showing the toast
        // again.
        waitUntil("2 s after the first Back", () -> System.currentTimeMillis() - first > 2000);
        // Clearing the toasts makes the next assertion prove that a new toast was shown, not the
        // old one read again.
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals("再次点击返回退出应用", ShadowToast.getTextOfLatestToast());
        // One press alone leaves the process alive; only the quick second press of a pair ends it.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        home.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void recreatedHomeKeepsOneFragmentOfEachTab() throws Exception {
        // A controller is used instead of the home() helper so that the same activity can be
        // recreated below.
        ActivityController<HomeActivity> c = launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("from", "welcome"));
        click(c.get().findViewById(R.id.item_match));
        // Pending answers are awaited first, so the recreation starts from a settled screen.
        waitAnswered();
        c.recreate();
        HomeActivity home = c.get();
        idle();
        FragmentManager fm = home.getSupportFragmentManager();
        // Exactly two fragments: the restored HomeFragment and MatchFragment are reused, and no
        // second copy is added next to them.
        assertEquals(2, fm.getFragments().stream().filter(f -> f instanceof HomeFragment || f instanceof MatchFragment).count());
        // After recreation the home tab is shown again, even though the match tab was selected
        // before.
        assertTrue(fm.findFragmentByTag("HomeFragment").isVisible());
        assertFalse(fm.findFragmentByTag("MatchFragment").isVisible());
        click(home.findViewById(R.id.item_match));
        assertTrue(fm.findFragmentByTag("MatchFragment").isVisible());
        assertFalse(fm.findFragmentByTag("HomeFragment").isVisible());
        // Switching tabs after the recreation still adds no new fragment.
        assertEquals(2, fm.getFragments().stream().filter(f -> f instanceof HomeFragment || f instanceof MatchFragment).count());
    }

    @Test
    public void failedLoadMoreAsksForThatPageAgain() throws Exception {
        HomeActivity home = home();
        RecyclerView news = home.findViewById(R.id.rvMatch);
        ViewGroup refresh = home.findViewById(R.id.smartRefreshLayout);
        NestedScrollView scroll = (NestedScrollView) refresh.getChildAt(1);
        serverDown();
        // The content must sit at its very bottom for an upward drag to act as load-more instead
        // of scrolling.
        scroll.scrollTo(0, 100000);
        // A negative distance drags upward, which is the load-more gesture; a positive one pulls
        // down to refresh.
        assertTrue(drag(refresh, -400));
        waitUntil("the failure shown", () -> "网络异常，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // Once the server answers again, the next load-more must ask for the failed page.
        serverBack();
        idle();
        scroll.scrollTo(0, 100000);
        assertTrue(drag(refresh, -400));
        // 12 items means 10 from page 1 plus the 2 of page 2, so the failed page was neither
        // skipped nor counted as loaded.
        waitUntil("page 2", () -> news.getAdapter().getItemCount() == 12);
    }

    @Test
    public void answersAfterHomeIsClosedChangeNothing() throws Exception {
        HomeActivity home = home();
        // The type switch is started and home is then closed before its answers run; the late
        // answers must leave the views as they are.
        withText(home.findViewById(R.id.magicIndicator), "王者荣耀").performClick();
        closeBeforeTheAnswersRun(opened.get(0));
    }

    @Test
    public void typesAnsweredWithoutDataLeaveNoTitles() throws Exception {
        HomeActivity home = home();
        // From here on every request is answered with code 1 but null data, so the refresh gets no
        // types.
        serverAnswers(200, "{\"code\":1,\"msg\":\"\",\"data\":null}");
        assertTrue(drag(home.findViewById(R.id.smartRefreshLayout), 400));
        waitAnswered();
        // The titles from the first load are cleared, not kept, when the types come back without
        // data, and the news list is emptied as well.
        assertEquals(Arrays.asList(), texts(home.findViewById(R.id.magicIndicator)));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rvMatch)).getAdapter().getItemCount());
    }

    @Test
    public void homeTabShowsEachTypeWithPagedNews() throws Exception {
        HomeActivity home = home();
        assertEquals(Arrays.asList("英雄联盟", "王者荣耀", "DOTA2"), texts(home.findViewById(R.id.magicIndicator)));
        ViewGroup banner = home.findViewById(R.id.banner);
        // The banner's first child is its ViewPager; 3 pages means one per banner item of the
        // first type.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertTrue(texts(banner).contains("LPL春季赛火热进行中"));
        // 3 recommended on the server: 2 shown, one column each
        RecyclerView recommended = home.findViewById(R.id.recommendRecyclerView);
        GridLayoutManager grid = (GridLayoutManager) recommended.getLayoutManager();
        assertEquals(2, recommended.getAdapter().getItemCount());
        // With two items each takes one of the grid's two spans; a lone item takes both, as
        // checked for the second type below.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        // Row texts in view order are game, status, host, host score, guest, guest score and time
        // label; 今日 marks a match today.
        assertEquals(Arrays.asList("英雄联盟", "进行中", "RNG", "1", "JDG", "0", "今日 15:00"), texts(row(recommended, 0)));
        assertEquals(Arrays.asList("英雄联盟", "未开始", "EDG", "0", "TES", "0", "今日 19:00"), texts(row(recommended, 1)));

        // news: a full first page of 10 of 12 allows load-more, the 2 on page 2 end it
        RecyclerView news = home.findViewById(R.id.rvMatch);
        ViewGroup refresh = home.findViewById(R.id.smartRefreshLayout);
        NestedScrollView scroll = (NestedScrollView) refresh.getChildAt(1);
        // Page 1 holds 10 items, a full page, which is what keeps load-more on.
        assertEquals(10, news.getAdapter().getItemCount());
        assertEquals("LPL春季赛第三周前瞻：强强对话", texts(row(news, 0)).get(0));
        scroll.scrollTo(0, 100000);
        assertTrue(drag(refresh, -400));
        waitUntil("page 2", () -> news.getAdapter().getItemCount() == 12);
        idle();
        // Row 11 is the last of the 12 items, the second one from page 2.
        assertEquals("LPL春季赛赛程公布", texts(row(news, 11)).get(0));
        scroll.scrollTo(0, 100000);
        // Page 2 held 2 items, fewer than 10, so load-more is now off and the drag does nothing.
        assertFalse(drag(refresh, -400));
        // pull to refresh: page 1 again
        scroll.scrollTo(0, 0);
        // Refresh goes back to page 1, so the count drops from 12 to 10 instead of growing.
        assertTrue(drag(refresh, 400));
        waitUntil("page 1 again", () -> news.getAdapter().getItemCount() == 10);
        // the refresh's banner and recommended answered too, and the header's 500 ms (holding the content down) over
        waitAnswered();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        // another type: its banner, its one recommended match over both columns, its 3 news
        click(withText(home.findViewById(R.id.magicIndicator), "王者荣耀"));
        // Banner, recommended and news all reload for the new type; waiting on all three avoids
        // asserting on a mix of old and new data.
        waitUntil("王者荣耀", () -> news.getAdapter().getItemCount() == 3 && texts(banner).contains("KPL春季赛开赛")
                && recommended.getAdapter().getItemCount() == 1);
        idle();
        assertEquals(1, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        // The single recommended item spans both columns.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(Arrays.asList("王者荣耀", "进行中", "DYG", "2", "TTG", "1", "今日 18:00"), texts(row(recommended, 0)));
        assertEquals("KPL春季赛开赛，十六强齐聚", texts(row(news, 0)).get(0));
        assertEquals("", texts(row(news, 2)).get(1)); // 0 hits: no count, not the one its row showed before
        scroll.scrollTo(0, 100000);
        // 3 news items are less than a full page, so load-more is off for this type too.
        assertFalse(drag(refresh, -400));
    }

    @Test
    public void newsRowAndBannerOpenTheirPage() throws Exception {
        HomeActivity home = home();
        RecyclerView news = home.findViewById(R.id.rvMatch);
        // Row 1 shows post 2, which the server has at 980 hits.
        assertEquals("980人浏览", texts(row(news, 1)).get(1));
        click(row(news, 1));
        // The row starts the detail for a result, which is what lets the detail report back to
        // home.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        BannerDetailActivity detail = open(started.intent);
        assertEquals(server.url() + "page/post/2", loadedUrl(detail));
        click(detail.findViewById(R.id.llBack));
        assertTrue(detail.isFinishing());
        // Leaving through llBack finishes the detail with result code 300.
        assertEquals(300, shadowOf(detail).getResultCode());
        // Robolectric does not hand the result back on its own, so it is delivered by hand.
        shadowOf(home).receiveResult(started.intent, 300, shadowOf(detail).getResultIntent());
        idle();
        // After result 300 the row shows one hit more: 980 becomes 981.
        assertEquals("981人浏览", texts(row(news, 1)).get(1));

        // the banner's first slide
        click(((ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0));
        // The banner's pager is child 0 and its first slide is child 0 of the pager.
        BannerDetailActivity slide = open(next(BannerDetailActivity.class));
        assertEquals(server.url() + "page/post/1", loadedUrl(slide));
        slide.onBackPressed();
        assertTrue(slide.isFinishing());
        // Leaving by system Back sets no result intent, unlike llBack.
        assertNull(shadowOf(slide).getResultIntent());
    }

    /**
     * Returns the last URL that the platform WebView inside the SDK WebView was asked to load, as
     * recorded by its shadow.
     */
    private static String loadedUrl(BannerDetailActivity detail) {
        WebView x5 = detail.findViewById(R.id.webView);
        return shadowOf((android.webkit.WebView) x5.getView()).getLastLoadedUrl();
    }

    @Test
    public void searchListsFoundPostsAndOpensThem() throws Exception {
        HomeActivity home = home();
        click(home.findViewById(R.id.frameLayout));
        SearchActivity search = open(next(SearchActivity.class));
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // no keyword: a toast, no search
        click(search.findViewById(R.id.tvSearch));
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.etSearch)).setText(" rng ");
        // The keyword " rng " still finds the two RNG posts, so neither the spaces nor the case
        // stop the match.
        click(search.findViewById(R.id.tvSearch));
        waitUntil("the found posts", () -> list.getAdapter().getItemCount() == 2);
        idle();
        // Only the first two texts of each row, the title and the hit count, are compared.
        assertEquals(Arrays.asList("RNG 2:1 EDG，下路组合成胜负手", "980人浏览"), texts(row(list, 0)).subList(0, 2));
        assertEquals(Arrays.asList("RNG全明星投票开启", "640人浏览"), texts(row(list, 1)).subList(0, 2));

        click(row(list, 1));
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        BannerDetailActivity detail = open(started.intent);
        assertEquals(server.url() + "page/post/11", loadedUrl(detail));
        detail.onBackPressed();
        // Whatever code and intent the detail set on Back are passed on by hand.
        shadowOf(search).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
        // Closing with Back still raises the row's count, from 640 to 641.
        assertEquals("641人浏览", texts(row(list, 1)).get(1));
        // a 0-hit post in the row that showed a count: no count
        ((EditText) search.findViewById(R.id.etSearch)).setText("段位");
        click(search.findViewById(R.id.tvSearch));
        waitUntil("the 0-hit post", () -> list.getAdapter().getItemCount() == 1);
        idle();
        // The count is empty instead of the stale 641 that this reused row showed before.
        assertEquals(Arrays.asList("王者荣耀新赛季段位继承规则", ""), texts(row(list, 0)).subList(0, 2));
    }

    /** The time label of a recommended match: 今日 (seen above), 明天, 后天, else month.day. */
    @Test
    public void recommendedTimeLabels() {
        // Each bean is built from JSON holding only a start time 1, 2 or 5 days ahead at 08:05.
        // Gson's lenient reading accepts the unquoted key and the single quotes.
        List<RecommendMatchBean> beans = new ArrayList<>();
        for (int days : new int[]{1, 2, 5}) {
            beans.add(new Gson().fromJson("{game_start_time:'" + LocalDate.now().plusDays(days) + " 08:05:00'}",
                    RecommendMatchBean.class));
        }
        // The adapter is used without a RecyclerView, so each holder is created and bound by hand.
        HomeRecommendMatchAdapter adapter = new HomeRecommendMatchAdapter(RuntimeEnvironment.getApplication(),
                R.layout.item_recommend_match, beans);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            // A fresh holder is made for each position, parented to a throwaway FrameLayout, so
            // one label cannot carry over into the next.
            ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.onBindViewHolder(holder, i);
            labels.add(holder.<TextView>getView(R.id.tvTime).getText().toString());
        }
        LocalDate later = LocalDate.now().plusDays(5);
        // Past the day after tomorrow the label is a zero-padded month.day. For example, a date
        // landing on 7 March gives "03.07 08:05".
        assertEquals(Arrays.asList("明天 08:05", "后天 08:05",
                String.format("%02d.%02d 08:05", later.getMonthValue(), later.getDayOfMonth())), labels);
    }
}
