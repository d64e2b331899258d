/*
 * Drives the logged-in settings screens through Robolectric against the test server inherited from
 * AppTest. It covers cache clearing, the about and entry screens, logging out, password reset,
 * phone rebinding and the update dialog. Screens are reached by clicking on a running activity,
 * taking the intent it started with MyTabTest.next and launching that intent through
 * MyTabTest.launch, so each step needs the screen before it still open. Asynchronous work is
 * awaited with waitUntil, and the main looper is idled before views are read. closeScreens tears
 * every launched activity down after each test, so no screen carries into the next.
 */
package com.galretra.sixcompetition.mine;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galretra.sixcompetition.AppTest;
import com.galretra.sixcompetition.FindVersionDialogFragment;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.login.LoginActivity;
import com.galretra.sixcompetition.mine.activity.AboutActivity;
import com.galretra.sixcompetition.mine.activity.AddressListActivity;
import com.galretra.sixcompetition.mine.activity.BindAccountActivity;
import com.galretra.sixcompetition.mine.activity.ChangePhoneActivity;
import com.galretra.sixcompetition.mine.activity.ResetPwdActivity;
import com.galretra.sixcompetition.mine.activity.SettingActivity;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import co.galretra.commonservice.ErrorCode;
import co.galretra.commonservice.entity.Version;
import co.galretra.commonservice.utils.json.JsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;


import static android.os.Looper.getMainLooper;
import static com.galretra.sixcompetition.mine.MyTabTest.app;
import static com.galretra.sixcompetition.mine.MyTabTest.click;
import static com.galretra.sixcompetition.mine.MyTabTest.myTab;
import static com.galretra.sixcompetition.mine.MyTabTest.next;
import static com.galretra.sixcompetition.mine.MyTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, password reset, phone change, version update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * Runs after every test, so activities launched through MyTabTest, including those opened by
     * the helpers below, are gone before the next test starts its own home screen.
     */
    @After
    public void closeScreens() {
        MyTabTest.closeAll();
    }

    /**
     * Takes the intent that the previous click started, has next check that it targets c, then
     * creates and starts that activity. It must follow a click that started exactly that screen,
     * otherwise next fails.
     */
    private static <T extends android.app.Activity> T screen(Class<T> c) throws Exception {
        return MyTabTest.<T>launch(next(c)).get();
    }

    /**
     * The settings icon is on the home screen's my tab, so home must already show that tab, as
     * myTab leaves it.
     */
    private static SettingActivity settings(HomeActivity home) throws Exception {
        click(home, R.id.ivSetting);
        return screen(SettingActivity.class);
    }

    /**
     * Replaces the whole text in one call, which still notifies the field's text watchers, so the
     * clear icons checked below react to it.
     */
    private static void type(android.app.Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Polls because the toast only appears after the server has answered.
     */
    private static void waitToast(String s) {
        waitUntil("toast " + s, () -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsShowCacheAboutEntriesAndLogOut() throws Exception {
        // A file of 3 << 20 = 3,145,728 bytes in the app cache directory makes the reported size
        // predictable: 3.0MB.
        File junk = new File(app().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[3 << 20]); // beside it, Glide's disk cache holds some KB at most
        }
        HomeActivity home = myTab("13800000002", "138****0002");
        SettingActivity set = settings(home);
        // The size is read right after settings opens, so the file written above is already
        // counted in it.
        assertEquals("3.0MB", text(set, R.id.tvCacheCount));
        click(set, R.id.llClear);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // Clearing removes files anywhere in the cache directory, so the junk file is gone too.
        assertFalse(junk.exists());

        click(set, R.id.tvAbout);
        AboutActivity about = screen(AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.tvTitle));
        assertEquals("当前版本 v1.0.0", text(about, R.id.tvVersion));
        // Parallel arrays: entries[i] on settings must start screens[i]. next only checks the
        // started intent and the target is never launched, so settings stays in front for the
        // following click.
        int[] entries = {R.id.tvAddress, R.id.tvChangePwd, R.id.tvAccount};
        Class<?>[] screens = {AddressListActivity.class, ResetPwdActivity.class, BindAccountActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(set, entries[i]);
            next(screens[i]);
        }

        // Waits for the composition to load, so the isAnimating checks below reflect the logout
        // and not the asynchronous load.
        LottieAnimationView loading = set.findViewById(R.id.animationView);
        waitUntil("the animation loaded", () -> loading.getComposition() != null);
        click(set, R.id.tvQuit);
        // Confirms the quit dialog. The animation runs while the logout request is pending and has
        // stopped by the time the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvQuery).performClick();
        assertTrue(loading.isAnimating());
        waitUntil("logged out", set::isFinishing);
        assertFalse(loading.isAnimating());
        // Logging out clears the login flag and leaves an empty stored token.
        assertFalse(SharedPreferenceUtils.getBoolean(app(), "isLogin"));
        assertEquals("", SharedPreferenceUtils.getString(app(), "token"));
        // Settings starts home with from=set. Delivering that intent to the first opened activity,
        // the home screen, and then idling selects the home tab and hides the my fragment.
        Intent back = next(HomeActivity.class);
        assertEquals("set", back.getStringExtra("from"));
        MyTabTest.opened.get(0).newIntent(back);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.item_home, ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MyFragment").isHidden());
    }

    @Test
    public void resetPasswordChecksInOrderThenTheNewOneLogsIn() throws Exception {
        // The second argument is what the my tab shows for this user, here a nickname rather than
        // a masked phone.
        HomeActivity home = myTab("13800000001", "电竞小王");
        click(settings(home), R.id.tvChangePwd);
        ResetPwdActivity reset = screen(ResetPwdActivity.class);
        // Field ids in the order old, new, confirm, paired by index with their clear icons.
        int[] fields = {R.id.etOldPwd, R.id.etNewPhone, R.id.etQueryPwd};
        int[] clears = {R.id.ivClearOld, R.id.ivClearNew, R.id.ivClearQuery};
        // Each clear icon shows once its field has text and hides again after it empties the
        // field.
        for (int i = 0; i < 3; i++) {
            type(reset, fields[i], "abc");
            assertEquals(View.VISIBLE, reset.findViewById(clears[i]).getVisibility());
            click(reset, clears[i]);
            assertEquals("", text(reset, fields[i]));
            assertEquals(View.GONE, reset.findViewById(clears[i]).getVisibility());
        }
        // each case "old|new|confirm|toast" fails the named check and later ones too: the first shows alone
        String[] cases = {"|ab|ab|请输入密码", "12345||x|密码不能少于6位", "123456||x|请输入密码",
                "123456|abc||密码不能少于6位", "123456|abcdef||请输入密码", "123456|abcdef|abc|密码不能少于6位",
                "12 3456|abcdef|abcdeg|新密码与确认密码不一致", "12 3456|abcdef|abcdef|密码只能为数字,字母或符号",
                "123456|abc de|abc de|密码只能为数字,字母或符号", "654321|abcdef|abcdef|原密码错误"};
        // Example: "12345||x|密码不能少于6位" splits into old "12345", new "", confirm "x" and the
        // expected toast.
        for (String c : cases) {
            String[] f = c.split("\\|", -1);
            // All three fields are overwritten each round, so nothing carries over from the
            // previous case.
            for (int i = 0; i < 3; i++) type(reset, fields[i], f[i]);
            click(reset, R.id.tvRight);
            waitToast(f[3]);
            // A single toast per attempt shows that the checks stop at the first failure; the case
            // string labels the assertion.
            assertEquals(c, 1, ShadowToast.shownToastCount());
            // No failing case may close the screen; only the valid attempt below does.
            assertFalse(reset.isFinishing());
        }
        // 123456 is the old password the server accepts, as the last case fails only with 654321.
        // new-pass1 has at least 6 characters made of letters, digits and a symbol.
        for (int i = 0; i < 3; i++) type(reset, fields[i], i == 0 ? "123456" : "new-pass1");
        click(reset, R.id.tvRight);
        waitUntil("the password reset", reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // A fresh login screen with from=home proves that the server now holds the new password.
        LoginActivity login = MyTabTest.<LoginActivity>launch(
                new Intent(app(), LoginActivity.class).putExtra("from", "home")).get();
        type(login, R.id.etPhone, "13800000001");
        type(login, R.id.etPwd, "new-pass1");
        click(login, R.id.tvLogin);
        waitUntil("logged in", login::isFinishing);
    }

    @Test
    public void accountBindingChangesThePhone() throws Exception {
        HomeActivity home = myTab("13800000001", "电竞小王");
        click(settings(home), R.id.tvAccount);
        BindAccountActivity bind = screen(BindAccountActivity.class);
        assertEquals("138****0001", text(bind, R.id.tvPhone));
        // The binding status arrives from the server after the screen opens, hence the wait.
        waitUntil("the WeChat status", () -> "已绑定".equals(text(bind, R.id.tvWeiXinBind)));
        click(bind, R.id.llPhone);
        // Bind starts the change screen for a result, so the request is kept to deliver the answer
        // back later.
        ShadowActivity.IntentForResult change = shadowOf(bind).getNextStartedActivityForResult();
        ChangePhoneActivity phone = MyTabTest.<ChangePhoneActivity>launch(change.intent).get();
        assertEquals("138****0001", text(phone, R.id.tvPhone));
        // Ten digits: the code button refuses this with a toast before any request is made.
        type(phone, R.id.etNewPhone, "1390000123");
        click(phone, R.id.tvCode);
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.etNewPhone, "13900001234");
        click(phone, R.id.tvCode);
        waitToast("验证码已发送");
        // The button is disabled once a code has been sent.
        assertFalse(phone.findViewById(R.id.tvCode).isEnabled());
        type(phone, R.id.etPwd, "123456");
        // Uses the code the test server last issued for the new number.
        type(phone, R.id.etCode, server.lastCode("13900001234"));
        click(phone, R.id.tvSend);
        waitUntil("the phone changed", phone::isFinishing);
        // 2 is the result code that bind receives below; the server record already carries the new
        // mobile.
        assertEquals(2, shadowOf(phone).getResultCode());
        assertEquals("13900001234", server.user("13900001234").get("mobile").getAsString());
        // The result is handed to bind by hand, after which it masks the new number as
        // 139****1234.
        shadowOf(bind).receiveResult(change.intent, 2, shadowOf(phone).getResultIntent());
        assertEquals("139****1234", text(bind, R.id.tvPhone));
    }

    /**
     * A home started as if from welcome runs a version check, which offered and checked then wait
     * for.
     */
    private static HomeActivity home() throws Exception {
        return MyTabTest.<HomeActivity>launch(new Intent(app(), HomeActivity.class).putExtra("from", "welcome")).get();
    }

    /**
     * Returns null when no update dialog has been added to this activity's fragment manager.
     */
    private static FindVersionDialogFragment dialog(android.app.Activity screen) {
        return (FindVersionDialogFragment) screen.getFragmentManager().findFragmentByTag("FindVersionDialogFragment");
    }

    /** Waits until the version checks asked so far have answered (AsyncTask runs them in turn). */
    private static void checked() {
        // A marker task queued after the pending checks can only run once they are done. Idling
        // the main looper then applies their results, which adds any dialog.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("the version check", done::get);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Asserts the version text is the name with a v prefix, plus the description. A forced update
     * also has a hidden cancel button and a dialog that cannot be cancelled.
     */
    private static DialogFragment offered(android.app.Activity screen, String name, String description, boolean forced) {
        checked();
        DialogFragment d = dialog(screen);
        assertTrue(d.getDialog().isShowing());
        assertEquals("v" + name, ((TextView) d.getDialog().findViewById(R.id.dialog_version_num)).getText().toString());
        assertEquals(description, ((TextView) d.getDialog().findViewById(R.id.dialog_version_content)).getText().toString());
        assertEquals(forced ? View.GONE : View.VISIBLE, d.getDialog().findViewById(R.id.dialog_version_cancel).getVisibility());
        assertEquals(!forced, d.isCancelable());
        return d;
    }

    @Test
    public void homeOffersAnOptionalVersionOncePerCodeAndAForcedOneEachTime() throws Exception {
        String url = server.url() + "download/app.apk";
        // Code 2 with a last argument of 0 is an optional update, returned by the server on the
        // next check.
        server.setVersion(2, "1.1.0", "修复了一些问题", url, 0);
        DialogFragment d = offered(home(), "1.1.0", "修复了一些问题", false);
        // Update starts an ACTION_VIEW intent for the download URL.
        d.getDialog().findViewById(R.id.dialog_version_update).performClick();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        // An optional dialog stays after update, so cancel can still be clicked, and it removes
        // the dialog.
        d.getDialog().findViewById(R.id.dialog_version_cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(d.isAdded());

        // A new home with the same optional code 2 must not offer it a second time.
        MyTabTest.closeAll();
        HomeActivity again = home();
        checked();
        assertNull(dialog(again));

        // Code 3 with force flag 1 must be offered by every new home, and back must not dismiss
        // it.
        server.setVersion(3, "2.0.0", "必须更新", url, 1);
        for (int i = 0; i < 2; i++) {
            MyTabTest.closeAll();
            d = offered(home(), "2.0.0", "必须更新", true);
            // Back on the dialog itself leaves it showing, because the forced dialog is not
            // cancelable.
            d.getDialog().onBackPressed();
            assertTrue(d.getDialog().isShowing());
        }
    }

    @Test
    public void settingsCheckOffersAVersionAndAServerErrorShowsNothing() throws Exception {
        HomeActivity home = myTab("13800000001", "电竞小王");
        opened.get(0).pause(); // Home goes under Settings as the system takes it: paused, stopped, state saved
        SettingActivity set = settings(home);
        // With home stopped and its state saved, only settings can host the dialog, so dialog(set)
        // is where it is looked for.
        opened.get(0).stop().saveInstanceState(new Bundle());
        // With no server the check fails and no dialog is added.
        serverDown();
        click(set, R.id.tvUpdate);
        checked();
        assertNull(dialog(set));
        // an error body without a code
        serverAnswers(500, "{\"msg\":\"服务维护中\"}");
        // A 500 answer whose body lacks a code must also produce no dialog.
        click(set, R.id.tvUpdate);
        checked();
        assertNull(dialog(set));
        // Once answers are normal again, version 4 is offered from settings just as home offers
        // one.
        serverBack();
        server.setVersion(4, "1.4.0", "新功能", server.url() + "download/app.apk", 0);
        click(set, R.id.tvUpdate);
        offered(set, "1.4.0", "新功能", false);
    }

    @Test
    public void jsonColumnNamesBothWaysAndErrorCodes() {
        // Version maps the JSON names code, name, description, download_url and force_update onto
        // its fields.
        Version v = JsonUtil.fromJson("{\"code\":7,\"name\":\"1.2\",\"description\":\"d\",\"download_url\":\"u\","
                + "\"force_update\":1}", Version.class);
        assertEquals("7 1.2 d u 1", v.versionCode + " " + v.versionName + " " + v.description + " "
                + v.downloadUrl + " " + v.forceUpdate);
        // Serialising back must give the same names in the same order, so toJson uses the JSON
        // names too.
        JsonObject back = JsonParser.parseString(JsonUtil.toJson(v)).getAsJsonObject();
        assertEquals("{\"code\":7,\"name\":\"1.2\",\"description\":\"d\",\"download_url\":\"u\",\"force_update\":1}",
                back.toString());
        // fromCode maps 0, 800 and 10001 to their constants and gives UNKOWN for an unknown code
        // such as 12345.
        assertSame(ErrorCode.SUCCESS, ErrorCode.fromCode(0));
        assertSame(ErrorCode.SERVER_ERROR, ErrorCode.fromCode(800));
        assertSame(ErrorCode.SERVER_CONNECTION_ERROR, ErrorCode.fromCode(10001));
        assertSame(ErrorCode.UNKOWN, ErrorCode.fromCode(12345));
    }
}
