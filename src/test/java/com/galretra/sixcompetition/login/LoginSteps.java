/*
 * Shared steps for the login and account tests, built on Robolectric shadows: they open screens
 * from the intents the app itself starts, type into the phone, code and password fields, tap
 * buttons and read the toast that follows. next takes started intents off the application's queue
 * in order, so each call consumes exactly one. click clears the toast record before tapping, so
 * checks and waitToast only see toasts from that tap. loggedIn writes the preference keys that
 * waitLogin reads, and wechatAgrees plays WeChat's side by delivering a SendAuth response into
 * WXEntryActivity.
 */
package com.galretra.sixcompetition.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galretra.sixcompetition.AppTest;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.galretra.sixcompetition.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: screens opened from the intents the app sends, typing, toasts, WeChat's part. */
public abstract class LoginSteps extends AppTest {
    /**
     * Read each time rather than kept in a field, since Robolectric gives every test its own
     * application.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next screen the app started (waits for it), checked against its class. */
    static Intent next(Class<?> screen) {
        // Peeking first leaves the intent queued while waiting; getNextStartedActivity then
        // removes it, so a later next call sees the screen started after this one.
        waitUntil(screen.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent i = shadowOf(app()).getNextStartedActivity();
        // Fails the test if the app started some other screen first.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Home, then the my tab while logged out: the login screen with from=home. */
    LoginActivity openLogin() throws Exception {
        HomeActivity home = open(new Intent(app(), HomeActivity.class).putExtra("from", "welcome"));
        click(home, R.id.item_my);
        Intent i = next(LoginActivity.class);
        assertEquals("home", i.getStringExtra("from"));
        return open(i);
    }

    static void type(Activity a, String phone, String code, String pwd) {
        ((TextView) a.findViewById(R.id.etPhone)).setText(phone);
        // A null code leaves etCode untouched, for screens whose layout has no code field.
        if (code != null) ((TextView) a.findViewById(R.id.etCode)).setText(code);
        ((TextView) a.findViewById(R.id.etPwd)).setText(pwd);
    }

    static void click(Activity a, int id) {
        // Because toasts are cleared before the tap, getTextOfLatestToast and shownToastCount
        // afterwards reflect only what this tap produced.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Idling the main looper runs what the click posted before the caller checks the result.
        shadowOf(getMainLooper()).idle();
    }

    static void waitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Each case "phone|code|password|toast" (code "-" where the screen has none): tapping shows only that toast. */
    static void checks(Activity a, int button, String... cases) {
        for (String c : cases) {
            // The -1 limit keeps trailing empty fields, so "13900000002|1||请输入密码" still splits
            // into four parts with an empty password.
            String[] f = c.split("\\|", -1);
            type(a, f[0], f[1].equals("-") ? null : f[1], f[2]);
            click(a, button);
            assertEquals(c, f[3], ShadowToast.getTextOfLatestToast());
            // Exactly one toast means only the first failing rule was reported.
            assertEquals(1, ShadowToast.shownToastCount());
            // A rejected input must leave the screen open.
            assertFalse(a.isFinishing());
        }
    }

    static String pref(String key) {
        return SharedPreferenceUtils.getString(app(), key);
    }

    static void waitLogin() {
        // isLogin is the flag loggedIn also sets, so once it reads true the screen has stored its
        // login.
        waitUntil("login stored", () -> SharedPreferenceUtils.getBoolean(app(), "isLogin"));
    }

    /** Stores a login as user/login does, for the screens of a logged-in user. */
    static String loggedIn(String phone) {
        // The token comes from the test server, so later requests made with it are recognised as
        // this phone's.
        String token = server.login(phone);
        SharedPreferenceUtils.putString(app(), "token", token);
        SharedPreferenceUtils.putBoolean(app(), "isLogin", true);
        SharedPreferenceUtils.putString(app(), "phone", phone);
        return token;
    }

    /**
     * WeChat's part (no WeChat app here): the user agrees and WeChat starts the app's WXEntryActivity with
     * a SendAuth response, sent the way the SDK's own channel sends between apps.
     */
    void wechatAgrees(String openid) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = server.issueWechatCode(openid);
        resp.state = "competition";
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.bundle = b;
        // A context that reports WeChat's package name, so the message is sent as from WeChat
        // rather than from the app itself.
        Context wechat = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send must report success; it starts WXEntryActivity, which next then takes from the
        // started queue.
        assertTrue(MMessageActV2.send(wechat, args));
        WXEntryActivity entry = open(next(WXEntryActivity.class));
        // WXEntryActivity finishes itself once it has handed the response on.
        assertTrue(entry.isFinishing());
    }
}
