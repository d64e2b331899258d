/*
 * Drives WeChat login end to end against the test server: a bound openid logs straight in, an
 * unbound one goes through BindPhoneActivity, and the account screen unbinds and rebinds WeChat.
 * Every test uses the LoginSteps steps, with wechatAgrees standing in for WeChat returning a code
 * the server ties to the given openid. Results are read back from the stored preferences, the
 * server's user records and the intents the screens start.
 */
package com.galretra.sixcompetition.login;

import android.content.Intent;
import android.widget.TextView;

import com.galretra.sixcompetition.LocalConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.login.bean.WeiXinBean;
import com.galretra.sixcompetition.mine.activity.BindAccountActivity;
import com.galretra.sixcompetition.mine.activity.SettingActivity;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login (bound, and unbound through BindPhoneActivity) and the WeChat part of account binding. */
@RunWith(RobolectricTestRunner.class)
public class WechatTest extends LoginSteps {

    @Test
    public void boundWechatLogsInAndGoesHome() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.tvWeiXin);
        // This openid belongs to an account that already has a phone, as the stored 13800000001
        // below shows.
        wechatAgrees("oWX_bound_0001");
        waitLogin();
        assertEquals("13800000001", pref("phone"));
        assertEquals("电竞小王", LocalConfig.getUserInfo(app()).getUser_nickname());
        assertEquals("login", next(HomeActivity.class).getStringExtra("from"));
        assertTrue(login.isFinishing());
        // No thread running code of LoginActivity's nested classes may outlive the navigation.
        workerEnded(LoginActivity.class);
    }

    /** The screen's WeChat OAuth threads end once they have handed on. */
    private static void workerEnded(Class<?> screen) {
        // A thread counts as the screen's while any frame of its stack is in a nested or anonymous
        // class of it, whose names start with the outer name plus $, e.g. LoginActivity$1.
        waitUntil("the WeChat threads of " + screen.getSimpleName(), () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$"))));
    }

    @Test
    public void unboundWechatBindsAPhoneThenLogsIn() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.tvWeiXin);
        wechatAgrees("oWX_fresh_0002");
        // Not logged in yet: the openid travels to BindPhoneActivity inside the serialized
        // WeiXinBean under the data extra.
        Intent i = next(BindPhoneActivity.class);
        assertEquals("oWX_fresh_0002", ((WeiXinBean) i.getSerializableExtra("data")).getOpenid());
        assertFalse(SharedPreferenceUtils.getBoolean(app(), "isLogin"));
        BindPhoneActivity bind = open(i);
        // The rules are met in field order: empty phone, ten digits, empty code, empty password, a
        // password under six characters, then one holding a space.
        checks(bind, R.id.tvSend,
                "|12|1|请输入手机号",
                "1390000000||1|请输入11位手机号",
                "13900000002||12|请输入验证码",
                "13900000002|1||请输入密码",
                "13900000002|1|12 34|密码不能少于6位",
                "13900000002|1|abc 123|密码只能为数字,字母或符号");
        type(bind, "13900000002", "", "");
        // Only the phone is needed to request a code; the server records it and lastCode is polled
        // until it exists.
        click(bind, R.id.tvCode);
        waitUntil("SMS code", () -> server.lastCode("13900000002") != null);
        // A wrong code is turned down with a toast and no login, before the real code is sent.
        type(bind, "13900000002", "000000", "wx1234");
        click(bind, R.id.tvSend);
        waitToast("验证码错误");
        type(bind, "13900000002", server.lastCode("13900000002"), "wx1234");
        click(bind, R.id.tvSend);
        waitLogin();
        assertEquals("新朋友", LocalConfig.getUserInfo(app()).getUser_nickname());
        // The new phone's server record now carries the WeChat openid.
        assertEquals("oWX_fresh_0002", server.user("13900000002").get("openid").getAsString());
        assertEquals("bindPhone", next(HomeActivity.class).getStringExtra("from"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void accountBindingUnbindsAfterConfirmAndBindsWhileTheLoginScreenIgnoresTheCode() throws Exception {
        // Opened before any login is stored, so the end of the test can show this screen is
        // neither finished nor made to navigate when the bind response arrives through
        // WXEntryActivity.
        LoginActivity login = open(new Intent(app(), LoginActivity.class).putExtra("from", "home"));
        String token = loggedIn("13800000001");
        SettingActivity setting = open(new Intent(app(), SettingActivity.class));
        click(setting, R.id.tvAccount);
        BindAccountActivity bind = open(next(BindAccountActivity.class));
        TextView status = bind.findViewById(R.id.tvWeiXinBind);
        assertEquals("138****0001", ((TextView) bind.findViewById(R.id.tvPhone)).getText().toString());
        waitUntil("bound status", () -> status.getText().toString().equals("已绑定"));

        click(bind, R.id.tvWeiXinBind);
        // The first dialog is cancelled and must not unbind; the second is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        click(bind, R.id.tvWeiXinBind);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvQuery).performClick();
        waitToast("解绑成功");
        assertEquals("未绑定", status.getText().toString());
        // Unbinding removes the openid field from the server record rather than blanking it.
        assertNull(server.user("13800000001").get("openid"));

        click(bind, R.id.tvWeiXinBind);
        wechatAgrees("oWX_fresh_0003");
        waitToast("绑定成功");
        assertEquals("已绑定", status.getText().toString());
        assertEquals("oWX_fresh_0003", server.user("13800000001").get("openid").getAsString());
        // Binding keeps the current token and starts no screen, and the waiting LoginActivity does
        // not act on the code.
        assertEquals(token, pref("token"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountWithoutAStoredPhoneLoadsItsStatusAndBinds() throws Exception {
        loggedIn("13800000002");
        // With an empty stored phone, the bound status still has to load before it is read.
        SharedPreferenceUtils.putString(app(), "phone", "");
        BindAccountActivity bind = open(new Intent(app(), BindAccountActivity.class));
        TextView status = bind.findViewById(R.id.tvWeiXinBind);
        waitAnswered();
        assertEquals("未绑定", status.getText().toString());
        click(bind, R.id.tvWeiXinBind);
        wechatAgrees("oWX_fresh_0003");
        waitToast("绑定成功");
        assertEquals("oWX_fresh_0003", server.user("13800000002").get("openid").getAsString());
    }
}
