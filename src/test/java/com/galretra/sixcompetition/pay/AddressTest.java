/*
 * Covers the delivery address list reached from settings and the add/edit form it starts for a
 * result: listing, adding, editing, setting the default, swipe-deleting and the form's checks in
 * order. openList stores a server-issued token in SharedPreferences before opening settings, so
 * the list loads this user's addresses. The list, its RecyclerView and the last result request are
 * kept in fields. form records the request, and after a save the test hands the form's result back
 * to the list by hand, which makes the list reload.
 */
package com.galretra.sixcompetition.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galretra.sixcompetition.AppTest;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.activity.AddAddressActivity;
import com.galretra.sixcompetition.mine.activity.AddressListActivity;
import com.galretra.sixcompetition.mine.activity.SettingActivity;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends AppTest {
    /**
     * Set by openList; every other helper needs openList to have run first.
     */
    private AddressListActivity list;
    private RecyclerView rows;
    /**
     * The intent the list last started for a result, needed to route the form's result back to the
     * list.
     */
    private Intent request;

    /** Settings' 收货地址 with the login that user/login leaves; waits for the list. */
    private void openList(int count) throws Exception {
        // The token comes from the test server, so the list's request is authorised.
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.putString(app, "token", server.login("13800000001"));
        SharedPreferenceUtils.putBoolean(app, "isLogin", true);
        SharedPreferenceUtils.putString(app, "phone", "13800000001");
        SettingActivity set = open(new Intent(app, SettingActivity.class));
        set.findViewById(R.id.tvAddress).performClick();
        // open launches the intent settings started, so the list runs as a real activity.
        list = open(shadowOf(set).getNextStartedActivity());
        rows = list.findViewById(R.id.recyclerView);
        // Waits for the server's answer. count is how many addresses the user then has, 1 for the
        // seeded address.
        waitUntil(count + " addresses", () -> rows.getAdapter().getItemCount() == count);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private View row(int pos) {
        // Idles so the adapter lays out first; a row not yet laid out has no view holder and this
        // would throw.
        shadowOf(getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Add or edit opened from the list (a click there), as the app starts it for a result. */
    private AddAddressActivity form(View button) throws Exception {
        button.performClick();
        ShadowActivity.IntentForResult r = shadowOf(list).getNextStartedActivityForResult();
        // 300 is the request code the list uses for both add and edit.
        assertEquals(300, r.requestCode);
        request = r.intent;
        return open(r.intent);
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Taps an area field and chooses the named row in the picker that comes up. */
    private static void pick(Activity a, int field, String name) {
        // Kept so the wait below can tell the new picker from one shown earlier.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        a.findViewById(field).performClick();
        waitUntil("the picker", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != before && p.isShowing();
        });
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = p.getContentView().findViewById(R.id.rvCity);
        shadowOf(getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        rv.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so the click never lands on an arbitrary row.
        assertEquals(name, 1, found.size());
        found.get(0).performClick();
        // Choosing a row closes the picker.
        assertFalse(p.isShowing());
    }

    private static String save(Activity a) {
        // Toasts are reset first, so an old toast is never returned and a null result means save
        // showed none.
        ShadowToast.reset();
        a.findViewById(R.id.tvRight).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addEditAndDeleteAddresses() throws Exception {
        openList(1);
        View r = row(0);
        // The seeded address joins province, city and county in one field.
        assertEquals("广东省深圳市南山区", text(r, R.id.tvAddress));
        assertEquals("科技园南路1号", text(r, R.id.tvDetailAddress));
        assertEquals("王小明", text(r, R.id.tvName));
        assertEquals(View.VISIBLE, r.findViewById(R.id.tvDefault).getVisibility());

        AddAddressActivity add = form(list.findViewById(R.id.tvAddAddress));
        type(add, R.id.etName, "李四");
        type(add, R.id.etPhone, "13900000003");
        pick(add, R.id.tvProvince, "浙江省");
        pick(add, R.id.tvCity, "杭州市");
        pick(add, R.id.tvCountry, "西湖区");
        type(add, R.id.etDetailAddress, "文三路90号");
        type(add, R.id.etQQ, "123456789");
        ImageView box = add.findViewById(R.id.ivSetDefault);
        // The constant state of the current drawable before the tap; a different one afterwards
        // shows that the checkbox image changed.
        Drawable.ConstantState off = box.getDrawable().getCurrent().getConstantState();
        box.performClick();
        assertTrue(box.getDrawable().getCurrent().getConstantState() != off);
        save(add);
        waitUntil("the address saved", add::isFinishing);
        // 99 is the form's success result. Once the list receives it, it reloads and then holds
        // two rows.
        assertEquals(99, shadowOf(add).getResultCode());
        shadowOf(list).receiveResult(request, 99, shadowOf(add).getResultIntent());
        waitUntil("two addresses", () -> rows.getAdapter().getItemCount() == 2);
        r = row(1);
        assertEquals("浙江省杭州市西湖区", text(r, R.id.tvAddress));
        assertEquals("123456789", text(r, R.id.tvQQ));
        // Making the new address the default moves the marker: the new row shows it and the old
        // one hides it.
        assertEquals(View.VISIBLE, r.findViewById(R.id.tvDefault).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.tvDefault).getVisibility());

        // edit the new one: the form shows it, a new name is saved in its place
        AddAddressActivity edit = form(row(1).findViewById(R.id.tvEdit));
        // The form is filled from the chosen address, including the county and the default flag.
        assertEquals("西湖区", text(edit.getWindow().getDecorView(), R.id.tvCountry));
        assertTrue(edit.findViewById(R.id.ivSetDefault).isSelected());
        type(edit, R.id.etName, "李四四");
        save(edit);
        waitUntil("the address edited", edit::isFinishing);
        // Edit is also started with code 300, so the request that form just recorded is reused.
        shadowOf(list).receiveResult(request, 99, shadowOf(edit).getResultIntent());
        waitUntil("the new name", () -> text(row(1), R.id.tvName).equals("李四四"));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tvDefault).getVisibility());

        // delete both after the confirm: the empty layout shows
        for (int left = 1; left >= 0; left--) {
            ((SwipeMenuRecyclerView) rows).smoothOpenRightMenu(0);
            // Lets the menu's opening animation run to its end.
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            row(0).computeScroll(); // the frame drawn after the menu's animation
            ArrayList<View> found = new ArrayList<>();
            // The delete button is found by its text across the window, and the click goes to its
            // parent view.
            row(0).getRootView().findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
            ((View) found.get(0).getParent()).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvQuery).performClick();
            // Copied into an effectively final local so the lambda can use it.
            int n = left;
            waitUntil(n + " left", () -> rows.getAdapter().getItemCount() == n);
        }
        // With no addresses left, the empty layout is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.clEmpty).getVisibility());
    }

    @Test
    public void formChecksInOrderAndPickersClearLowerLevels() throws Exception {
        openList(1);
        AddAddressActivity a = form(list.findViewById(R.id.tvAddAddress));
        // Each save returns only the first failing check's toast; filling a field moves the
        // message on to the next check.
        assertEquals("请输入姓名", save(a));
        type(a, R.id.etName, "张三");
        assertEquals("请输入手机号", save(a));
        type(a, R.id.etPhone, "1390000000");
        // Ten digits trip the length check, whose text comes from a string resource.
        assertEquals(a.getString(R.string.register_phone_length_tip), save(a));
        type(a, R.id.etPhone, "13900000004");
        assertEquals("请选择省份", save(a));
        pick(a, R.id.tvProvince, "浙江省");
        pick(a, R.id.tvCity, "杭州市");
        pick(a, R.id.tvCountry, "西湖区");
        // another province clears city and county, another city clears the county
        pick(a, R.id.tvProvince, "广东省");
        // A new province empties the county, and the city too, since the next save asks for a
        // city.
        assertEquals("", text(a.getWindow().getDecorView(), R.id.tvCountry));
        assertEquals("请选择城市", save(a));
        pick(a, R.id.tvCity, "深圳市");
        pick(a, R.id.tvCountry, "福田区");
        pick(a, R.id.tvCity, "广州市");
        // Changing only the city empties the county again.
        assertEquals("请选择区/县", save(a));
        pick(a, R.id.tvCountry, "天河区");
        assertEquals("请输入详细地址", save(a));
        // The detail has 30 characters; adding one more gives 31, which is refused.
        String detail = "天河路一二三四五六七八九十一二三四五六七八九十一二三四五六号";
        type(a, R.id.etDetailAddress, detail + "楼");
        assertEquals("详细地址字数不可超过30个", save(a));
        type(a, R.id.etDetailAddress, detail);
        assertEquals("请输入QQ号码", save(a));
        // 16 digits are refused; the 15 digits below are accepted.
        type(a, R.id.etQQ, "1234567890123456");
        assertEquals("QQ数不可超过15位", save(a));
        type(a, R.id.etQQ, "123456789012345");
        // This save passes every check, so the form closes.
        save(a);
        waitUntil("the address saved", a::isFinishing);
        shadowOf(list).receiveResult(request, 99, shadowOf(a).getResultIntent());
        waitUntil("two addresses", () -> rows.getAdapter().getItemCount() == 2);
        // The new address is the second row, joined as province, city and county.
        assertEquals("广东省广州市天河区", text(row(1), R.id.tvAddress));
        assertEquals(detail, text(row(1), R.id.tvDetailAddress));
        assertEquals("123456789012345", text(row(1), R.id.tvQQ));
    }
}
