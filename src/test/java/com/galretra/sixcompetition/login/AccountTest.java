/*
 * Checks the account screens and the rules under them. Login, register and forgotten password each
 * check their fields in a fixed order, call the test server, then store the login or close. The
 * checks rows give phone, code, password and the expected toast, split by |. After a real login
 * the phone, a 32-character token and the user info are kept, and the screen that follows depends
 * on the from extra. Further tests cover an ended token leading to the login screen with the
 * stored login cleared, plus the plain password and sign rules.
 */
package com.galretra.sixcompetition.login;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galretra.sixcompetition.LocalConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.http.SignUtils;
import com.galretra.sixcompetition.mine.activity.BindAccountActivity;
import com.galretra.sixcompetition.utils.LoginService;
import com.galretra.sixcompetition.utils.RegularUtils;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, forgot password, login expiry, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends LoginSteps {

    @Test
    public void loginChecksInOrderThenStoresLoginAndGoesHome() throws Exception {
        LoginActivity login = openLogin();
        // Each row fills only what is needed to pass the earlier checks, which shows the check
        // order. For example, a 10-digit phone with an empty password still gives the 11-digit
        // message.
        checks(login, R.id.tvLogin,
                "|-|12|请输入手机号",
                "1380000000|-||请输入11位手机号",
                "13800000001|-||请输入密码",
                "13800000001|-|12 34|密码不能少于6位",
                "13800000001|-|密码123456|密码只能为数字,字母或符号");
        click(login, R.id.tvPhone);
        next(RegisterActivity.class);
        click(login, R.id.tvForget);
        next(ForgetPwdActivity.class);

        type(login, "13800000001", null, "654321");
        click(login, R.id.tvLogin);
        // A wrong password only raises the toast; nothing is stored.
        waitToast("密码错误");
        type(login, "13800000001", null, "123456");
        click(login, R.id.tvLogin);
        waitLogin();
        assertEquals("13800000001", pref("phone"));
        // The stored token is 32 characters long.
        assertEquals(32, pref("token").length());
        assertEquals("电竞小王", LocalConfig.getUserInfo(app()).getUser_nickname());
        assertEquals("login", next(HomeActivity.class).getStringExtra("from"));
        assertTrue(login.isFinishing());
    }

    public static class DetailRefresh {
        /**
         * Counts how often the refresh_match_detail tag reached this subscriber.
         */
        int count;

        @Subscribe(tags = {@Tag("refresh_match_detail")})
        public void refresh(String s) {
            count++;
        }
    }

    @Test
    public void loginFromMatchDetailRefreshesItInsteadOfGoingHome() throws Exception {
        DetailRefresh detail = new DetailRefresh();
        RxBus.get().register(detail);
        LoginActivity login = open(new Intent(app(), LoginActivity.class).putExtra("from", "detail"));
        type(login, "13800000002", null, "abc123");
        click(login, R.id.tvLogin);
        // Exactly one refresh is posted for a login started from the detail.
        waitUntil("detail refreshed", () -> detail.count == 1);
        // RxBus.get() is shared across tests, so the subscriber is removed here.
        RxBus.get().unregister(detail);
        assertTrue(login.isFinishing());
        // No activity is started: with from=detail the login screen closes instead of going home.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void registerCountsDownAgreesAndLogsIn() throws Exception {
        click(openLogin(), R.id.tvPhone);
        RegisterActivity reg = open(next(RegisterActivity.class));
        TextView code = reg.findViewById(R.id.tvCode);
        // A 10-digit phone is refused before any code is requested.
        type(reg, "1390000001", "", "");
        click(reg, R.id.tvCode);
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        // The button stays enabled, so no countdown started.
        assertTrue(code.isEnabled());

        type(reg, "13900000001", "", "");
        click(reg, R.id.tvCode);
        // whole seconds left (the clock also runs a few ms while the app's threads work)
        assertTrue(code.getText().toString().matches("(60|59)秒后重新获取"));
        // After 58 s on the looper, the label shows 0 to 2 seconds left: 60 − 58 = 2, or fewer if
        // the clock moved.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertTrue(code.getText().toString().matches("[0-2]秒后重新获取"));
        assertFalse(code.isEnabled());
        // Two more seconds end the 60 s countdown and enable the button again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isEnabled());
        waitUntil("SMS code", () -> server.lastCode("13900000001") != null);

        click(reg, R.id.tvAgreement);
        // The SDK WebView wraps a platform WebView, whose shadow records loadDataWithBaseURL.
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) open(next(AgreementActivity.class)).findViewById(R.id.webView)).getView();
        waitUntil("agreement shown", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));

        // ivSelect starts selected; one click clears it so that the agreement check is reached
        // last.
        click(reg, R.id.ivSelect);
        assertFalse(reg.findViewById(R.id.ivSelect).isSelected());
        checks(reg, R.id.tvRegister,
                "|1|1|请输入手机号",
                "139|1|1|请输入11位手机号",
                "13900000001||1|请输入验证码",
                "13900000001|1||请输入密码",
                "13900000001|1|12 34|密码不能少于6位",
                "13900000001|1|abc 123|密码只能为数字,字母或符号",
                "13900000001|1|qwe123|请阅读并同意用户协议");
        click(reg, R.id.ivSelect);
        // Only the last code the server sent for this phone registers.
        type(reg, "13900000001", server.lastCode("13900000001"), "qwe123");
        click(reg, R.id.tvRegister);
        waitLogin();
        assertEquals("13900000001", LocalConfig.getUserInfo(app()).getMobile());
        assertEquals("qwe123", server.user("13900000001").get("password").getAsString());
        // Home once, after the login is stored
        assertEquals("login", next(HomeActivity.class).getStringExtra("from"));
        // Home is started exactly once, with no second start queued after it.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertTrue(reg.isFinishing());
    }

    @Test
    public void forgotPasswordResetsItAndOnlyTheNewOneLogsIn() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.tvForget);
        ForgetPwdActivity forget = open(next(ForgetPwdActivity.class));
        checks(forget, R.id.tvSend,
                "|1|1|请输入手机号",
                "138|1|1|请输入11位手机号",
                "13800000002||1|请输入验证码",
                "13800000002|1||请输入密码",
                "13800000002|1|12 34|密码不能少于6位",
                "13800000002|1|abc 123|密码只能为数字,字母或符号");
        type(forget, "13800000002", "", "");
        click(forget, R.id.tvCode);
        waitUntil("SMS code", () -> server.lastCode("13800000002") != null);
        // A made-up code is refused and the screen stays open.
        type(forget, "13800000002", "000000", "new456");
        click(forget, R.id.tvSend);
        waitToast("验证码错误");
        assertFalse(forget.isFinishing());
        type(forget, "13800000002", server.lastCode("13800000002"), "new456");
        click(forget, R.id.tvSend);
        waitUntil("forget screen closed", forget::isFinishing);

        // After the reset the old password fails and only new456 logs in.
        type(login, "13800000002", null, "abc123");
        click(login, R.id.tvLogin);
        waitToast("密码错误");
        type(login, "13800000002", null, "new456");
        click(login, R.id.tvLogin);
        waitLogin();
    }

    @Test
    public void endedLoginLeadsToTheLoginScreenWithTheLoginCleared() throws Exception {
        // The server ends this user's token while a user info is stored, so the app still looks
        // logged in.
        server.endToken(loggedIn("13800000001"));
        SharedPreferenceUtils.putString(app(), "userInfo", "{\"mobile\":\"13800000001\"}");
        open(new Intent(app(), BindAccountActivity.class));
        // A request from the bind screen meets the ended token and starts LoginService; the test
        // then runs the service by hand.
        waitUntil("login service", () -> shadowOf(app()).peekNextStartedService() != null);
        Intent service = shadowOf(app()).getNextStartedService();
        // The service clears the flag, the token and the user info, then starts the login screen.
        Robolectric.buildService(LoginService.class, service).create().startCommand(0, 1);
        assertFalse(SharedPreferenceUtils.getBoolean(app(), "isLogin"));
        assertEquals("", pref("token"));
        assertNull(LocalConfig.getUserInfo(app()));
        assertTrue(open(next(LoginActivity.class)).findViewById(R.id.tvLogin).isShown());
    }

    @Test
    public void passwordRuleAndSignRule() throws Exception {
        // Letters, digits and these ASCII symbols are all allowed.
        assertFalse(RegularUtils.hasIllegalChars("Abc123!@#$%^&*()_+-=[]{};:'\",.<>/?\\|`~"));
        assertTrue(RegularUtils.hasIllegalChars("abc 123"));
        assertTrue(RegularUtils.hasIllegalChars("密码abc123"));
        // Whitespace such as a tab or space counts as illegal, and so do non-ASCII letters.
        assertTrue(RegularUtils.hasIllegalChars("abc123\t"));

        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("username", "13800000001");
        fields.put("password", "123456");
        fields.put("device_type", "mobile");
        String sign = SignUtils.buildSign(fields);
        // The sign does not depend on insertion order: a LinkedHashMap and a TreeMap of the same
        // fields give the same value.
        assertEquals(sign, SignUtils.buildSign(new TreeMap<>(fields)));
        // The expected sign is the MD5 of the key=value pairs in ascending key order, joined by &,
        // with &key= and the sign key appended. It is written as 32 uppercase hex digits; %032X
        // keeps leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                "device_type=mobile&password=123456&username=13800000001&key=SIGN_KEY_PLACEHOLDER".getBytes());
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);
    }
}
