/*
 * Exercises recharge and the diamond and prop detail lists against the test server that AppTest
 * provides. Each test logs in by storing a server-issued token in SharedPreferences, then walks
 * through screens by clicking a view, checking the intent it started and launching that intent.
 * Rows are read in two ways: row binds a fresh view holder for any position, while tap needs the
 * row laid out on screen. Balances come from the server's user record, so the recharge test can
 * check that an unpaid order changes nothing and that a paid one raises the totals on every open
 * screen.
 */
package com.galretra.sixcompetition.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galretra.sixcompetition.AppTest;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.mine.activity.MyPayActivity;
import com.galretra.sixcompetition.mine.activity.PayDetailActivity;
import com.galretra.sixcompetition.mine.activity.PayTypeActivity;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Recharge; diamond and prop details. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTest {
    /**
     * The seeded user, who starts with 1280 diamonds and 5 props.
     */
    private static final String PHONE = "13800000001";

    /** The screen that a click on view id of a opens, checked against its class. */
    private Intent next(Activity a, int id, Class<?> screen) {
        // Compares class names, since the started intent identifies its target by component, and
        // returns the intent so the caller can launch it or read its extras.
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row pos of a list as its adapter binds it. */
    private static View row(RecyclerView list, int pos) {
        // Assumes view type 0 for every row and binds off screen, so any position can be read
        // without scrolling.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, pos);
        return h.itemView;
    }

    /** A finger on row pos of a list on screen. */
    private static void tap(RecyclerView list, int pos) {
        // Idles so the list lays out; a row not yet laid out has no holder and the click would
        // throw.
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private static RecyclerView list(Activity a, int id, int count) {
        RecyclerView list = a.findViewById(id);
        // Waits until the adapter reaches count, which happens once the server's data arrives.
        waitUntil(count + " rows", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void rechargeStaysUnpaidUntilPaidThenBalancesRise() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.putString(app, "token", server.login(PHONE));
        SharedPreferenceUtils.putBoolean(app, "isLogin", true);
        SharedPreferenceUtils.putString(app, "phone", PHONE);
        HomeActivity home = AppTest.<HomeActivity>launch(new Intent(app, HomeActivity.class).putExtra("from", "welcome")).get();
        home.findViewById(R.id.item_my).performClick();
        // 1280 is the seeded balance, shown once the my tab has loaded the user.
        waitUntil("the my tab", () -> text(home.getWindow().getDecorView(), R.id.tvDiamondCount).equals("1280"));

        PayTypeActivity type = AppTest.<PayTypeActivity>launch(next(home, R.id.clPay, PayTypeActivity.class)).get();
        View t = type.getWindow().getDecorView();
        assertEquals("1280", text(t, R.id.diamond_count));
        assertEquals("5", text(t, R.id.tool_count));
        // Both entries open the same detail screen, told apart by the from extra.
        assertEquals("diamond", next(type, R.id.clDiamond, PayDetailActivity.class).getStringExtra("from"));
        assertEquals("prop", next(type, R.id.clProp, PayDetailActivity.class).getStringExtra("from"));
        // Two channels; row 1 is the second one, 微信支付.
        RecyclerView channels = list(type, R.id.rv_pay_channel, 2);
        assertEquals("微信支付", text(row(channels, 1), R.id.channel_name));

        // 支付宝 (type 1): an item opens the order's payment page; back unpaid, nothing changes
        tap(channels, 0);
        // The controller is kept so the page can be paused and resumed later.
        ActivityController<MyPayActivity> pay = launch(shadowOf(type).getNextStartedActivity());
        RecyclerView props = list(pay.get(), R.id.rvProp, 3);
        // Props are laid out three per row.
        assertEquals(3, ((GridLayoutManager) props.getLayoutManager()).getSpanCount());
        View p = row(props, 1);
        assertEquals("应援棒", text(p, R.id.commodity_name));
        assertEquals("赠送钻石300", text(p, R.id.gift_diamond));
        assertEquals("30.00", text(p, R.id.price));
        // Two orders for the same item: each tap creates an order whose page is pay/<id>, numbered
        // 1 and then 2, and the balance stays at 1280 while they are unpaid.
        for (int order = 1; order <= 2; order++) {
            tap(props, 1);
            waitUntil("the payment page", () -> shadowOf(pay.get()).peekNextStartedActivity() != null);
            Intent page = shadowOf(pay.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(server.url() + "pay/" + order, page.getDataString());
            assertEquals(1280, server.user(PHONE).get("diamond").getAsInt());
        }
        // the payment provider's word for the second order only
        server.markPaid(2);
        // Resuming makes the app fetch balances again: the paid order adds 300 diamonds (1280 +
        // 300 = 1580) and one prop (5 + 1 = 6), and home and the pay type screen show the same
        // totals.
        pay.pause().resume();
        waitUntil("the new balances", () -> text(t, R.id.diamond_count).equals("1580"));
        assertEquals("6", text(t, R.id.tool_count));
        assertEquals("1580", text(pay.get().getWindow().getDecorView(), R.id.diamond_count));
        assertEquals("1580", text(home.getWindow().getDecorView(), R.id.tvDiamondCount));

        // 微信支付 (type 2): the order is made, no page opens
        tap(channels, 1);
        ActivityController<MyPayActivity> wx = launch(shadowOf(type).getNextStartedActivity());
        tap(list(wx.get(), R.id.rvProp, 3), 0);
        // Waits on the server's order counter, since no intent appears that could be waited for.
        waitUntil("the third order", () -> server.lastOrderId() == 3);
        shadowOf(getMainLooper()).idle();
        // null means no activity was started.
        assertNull(shadowOf(wx.get()).getNextStartedActivity());
    }

    /** A finger pulling the refresh layout of a by dy pixels, the list first scrolled to that end. */
    private static void drag(Activity a, RecyclerView list, int dy) {
        // Scrolls to the last row for an upward pull (negative dy) or the first row for a downward
        // one, and waits until the list can scroll no further that way, so the pull reaches the
        // refresh layout.
        list.scrollToPosition(dy < 0 ? list.getAdapter().getItemCount() - 1 : 0);
        waitUntil("the list at its end", () -> !list.canScrollVertically(dy < 0 ? 1 : -1));
        pull(a.findViewById(R.id.smartRefreshLayout), dy);
    }

    /** The amount of row pos and whether it has the donate colour (else the history colour). */
    private static String amount(RecyclerView list, int pos) {
        TextView v = row(list, pos).findViewById(R.id.tvCount);
        // Both colours are read from resources, so the check does not depend on their values.
        int donate = ContextCompat.getColor(v.getContext(), R.color.colorDonateCount);
        int history = ContextCompat.getColor(v.getContext(), R.color.colorHistoryDiamondCount);
        int c = v.getCurrentTextColor();
        // Any other colour fails here instead of being reported as history.
        assertEquals(true, c == donate || c == history);
        return v.getText() + (c == donate ? " donate" : " history");
    }

    @Test
    public void detailsPagedByTenStepBackOnFailureAndSignColours() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.putString(app, "token", server.login(PHONE));
        SharedPreferenceUtils.putBoolean(app, "isLogin", true);
        SharedPreferenceUtils.putString(app, "phone", PHONE);
        // The detail screen reads the stored user info, so the server's user record is converted
        // to the app's bean and stored as JSON.
        SharedPreferenceUtils.putString(app, "userInfo", new Gson().toJson(
                new Gson().fromJson(server.user(PHONE), LoginBean.UserBean.class)));
        PayTypeActivity type = AppTest.<PayTypeActivity>launch(new Intent(app, PayTypeActivity.class)).get();

        PayDetailActivity d = AppTest.<PayDetailActivity>launch(next(type, R.id.clDiamond, PayDetailActivity.class)).get();
        assertEquals("钻石变动", text(d.getWindow().getDecorView(), R.id.tvCount));
        // The first page holds 10 rows.
        RecyclerView list = list(d, R.id.recyclerView, 10);
        // Negative amounts and zero use the history colour; positive amounts use the donate
        // colour.
        assertEquals("-300 history", amount(list, 0));
        assertEquals("+60 donate", amount(list, 1));
        assertEquals("0 history", amount(list, 8));
        // a full page: pulling up asks for page 2; it fails (the server busy past the app's 10 s
        // read timeout), so the next pull asks for page 2 again
        synchronized (server) {
            // Holding the server object's lock stalls its answers until the block ends, so the
            // failure toast must be awaited inside it.
            drag(d, list, -600);
            waitUntil("the failure", () -> "网络连接超时".equals(ShadowToast.getTextOfLatestToast()));
        }
        // The failed page adds no rows.
        assertEquals(10, list.getAdapter().getItemCount());
        drag(d, list, -600);
        // Page 2 brings 3 rows: 10 + 3 = 13.
        list(d, R.id.recyclerView, 13);
        assertEquals("+500 donate", amount(list, 12));
        // 13 rows are less than two full pages: pulling up asks for nothing
        ShadowDialog.reset();
        drag(d, list, -600);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // pull to refresh: page 1 in place of the rows shown
        drag(d, list, 600);
        list(d, R.id.recyclerView, 10);

        PayDetailActivity p = AppTest.<PayDetailActivity>launch(next(type, R.id.clProp, PayDetailActivity.class)).get();
        assertEquals("道具变动", text(p.getWindow().getDecorView(), R.id.tvCount));
        // Prop details use the same screen, with four rows.
        list = list(p, R.id.recyclerView, 4);
        assertEquals("0 history", amount(list, 0));
        assertEquals("+3 donate", amount(list, 1));
        assertEquals("-1 history", amount(list, 2));
    }
}
