/*
 * Tests the my tab of HomeActivity and the profile screens behind it: user details loaded from the
 * test server, the entries that open other screens, phone masking, avatar upload from album and
 * camera, and nickname editing. myTab stores a login and waits until the tab shows the expected
 * nickname. click clears the toast record and idles the main looper, so each check sees only its
 * own tap's effects. next takes started intents in order without waiting, so it must come after
 * the click that started the screen, and screens are launched from those intents so their extras
 * stay.
 */
package com.galretra.sixcompetition.mine;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.galretra.sixcompetition.AppTest;
import com.galretra.sixcompetition.LocalConfig;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.mine.activity.ChangeNickActivity;
import com.galretra.sixcompetition.mine.activity.FeedBackActivity;
import com.galretra.sixcompetition.mine.activity.HelpActivity;
import com.galretra.sixcompetition.mine.activity.MyGuessActivity;
import com.galretra.sixcompetition.mine.activity.MyPersonInfoActivity;
import com.galretra.sixcompetition.mine.activity.PayTypeActivity;
import com.galretra.sixcompetition.mine.activity.SettingActivity;
import com.galretra.sixcompetition.utils.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tab; profile, nickname and avatar. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest extends AppTest {
    /** This test's application (a new one for each test). */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next screen the app started, checked against its class. */
    static Intent next(Class<?> screen) {
        // Unlike LoginSteps.next there is no wait: the intent must already be queued, and it is
        // removed from the queue.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static void click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The login that user/login leaves, then Home and its my tab showing the user. */
    static HomeActivity myTab(String phone, String nick) throws Exception {
        SharedPreferenceUtils.putString(app(), "token", server.login(phone));
        SharedPreferenceUtils.putBoolean(app(), "isLogin", true);
        SharedPreferenceUtils.putString(app(), "phone", phone);
        // The explicit type argument fixes which activity type the generic launch returns.
        HomeActivity home = MyTabTest.<HomeActivity>launch(
                new Intent(app(), HomeActivity.class).putExtra("from", "welcome")).get();
        click(home, R.id.item_my);
        // The nickname arrives from the server, so the tab is polled rather than read at once.
        waitUntil("the user on the my tab", () -> nick.equals(text(home, R.id.tvNick)));
        return home;
    }

    @Test
    public void myTabShowsTheUserEachTimeItIsShownAndOpensItsEntries() throws Exception {
        HomeActivity home = myTab("13800000001", "电竞小王");
        assertEquals("1280", text(home, R.id.tvDiamondCount));
        assertEquals("3", text(home, R.id.tvRedCount));
        assertEquals("电竞小王", LocalConfig.getUserInfo(app()).getUser_nickname());

        int[] entries = {R.id.ivHead, R.id.tvNick, R.id.tvGuess, R.id.ivSetting, R.id.clPay, R.id.tvFeedback, R.id.tvHelp};
        Class<?>[] screens = {MyPersonInfoActivity.class, MyPersonInfoActivity.class, MyGuessActivity.class,
                SettingActivity.class, PayTypeActivity.class, FeedBackActivity.class, HelpActivity.class};
        // Each click must start exactly its screen; next consumes the intent, so the following
        // entry is checked against its own.
        for (int i = 0; i < entries.length; i++) {
            click(home, entries[i]);
            next(screens[i]);
        }
        // These two show a coming-soon toast instead of starting a screen.
        click(home, R.id.tvHistory);
        assertEquals("功能即将上线！", ShadowToast.getTextOfLatestToast());
        click(home, R.id.clShop);
        assertEquals("商城功能即将上线！", ShadowToast.getTextOfLatestToast());

        // another login meanwhile: shown again, the tab loads the other user (no nickname: masked phone)
        SharedPreferenceUtils.putString(app(), "token", server.login("13800000002"));
        click(home, R.id.item_home);
        click(home, R.id.item_my);
        // Masking keeps the first three and last four of the eleven digits and stars the middle
        // four.
        waitUntil("the other user", () -> "138****0002".equals(text(home, R.id.tvNick)));
        assertEquals("0", text(home, R.id.tvDiamondCount));
        assertEquals("13800000002", LocalConfig.getUserInfo(app()).getMobile());
    }

    @Test
    public void phoneIsMaskedOnlyWhenItHasElevenDigits() throws Exception {
        HomeActivity home = myTab("13800000002", "138****0002");
        // Ten and twelve digits: neither is masked, on the tab or on the profile screen.
        for (String phone : new String[]{"1380000000", "138000000021"}) {
            String json = "{\"mobile\":\"" + phone + "\",\"user_nickname\":\"\"}";
            // Posting refresh_user_info on RxBus updates the tab with this user; idling the looper
            // delivers it.
            RxBus.get().post("refresh_user_info", new Gson().fromJson(json, LoginBean.UserBean.class));
            shadowOf(getMainLooper()).idle();
            assertEquals(phone, text(home, R.id.tvNick));

            // The profile screen reads the stored userInfo JSON, so the same user is stored before
            // it opens.
            SharedPreferenceUtils.putString(app(), "userInfo", json);
            click(home, R.id.ivHead);
            assertEquals(phone, text(launch(next(MyPersonInfoActivity.class)).get(), R.id.tv_nickname));
        }
    }

    /** A picture of w x h as a gallery or camera app leaves it. */
    private static void picture(File file, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap compressed to JPEG at quality 90 gives a real image file the app
            // can decode.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void profileUploadsTheAvatarFromAlbumAndCamera() throws Exception {
        HomeActivity home = myTab("13800000002", "138****0002");
        click(home, R.id.ivHead);
        MyPersonInfoActivity info = MyTabTest.<MyPersonInfoActivity>launch(next(MyPersonInfoActivity.class)).get();
        assertEquals("138****0002", text(info, R.id.tv_nickname));
        File picked = new File(app().getCacheDir(), "picked.jpg");
        // 1200x900 is wider than tall, so the square check below shows the app crops it.
        picture(picked, 1200, 900);
        String before = "";
        // Album first, then camera; before holds the last avatar so the camera round must yield a
        // different one.
        for (int source : new int[]{R.id.tv_photo_album, R.id.tv_take_photo}) {
            click(info, R.id.head_layout);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            sheet.findViewById(source).performClick();
            assertFalse(sheet.isShowing());
            // the gallery or camera app's part: it returns the picture to the activity
            ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
            Intent data = null;
            if (source == R.id.tv_photo_album) {
                assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
                // The album answers with the picked file's URI as data; the camera instead writes
                // to the EXTRA_OUTPUT path the app gave and returns no data.
                data = new Intent().setData(Uri.fromFile(picked));
            } else {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
                Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                picture(new File(out.getPath()), 600, 1000);
            }
            shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, data);
            // Copied into an effectively final local for the lambda.
            String old = before;
            waitUntil("the new avatar stored", () -> {
                LoginBean.UserBean u = LocalConfig.getUserInfo(app());
                return u.getAvatar() != null && !u.getAvatar().equals(old);
            });
            String avatar = LocalConfig.getUserInfo(app()).getAvatar();
            // The stored avatar and the server record must agree.
            assertEquals(avatar, server.user("13800000002").get("avatar").getAsString());

            // the multipart part "file" carried the cropped, compressed picture under its own name
            File[] made = new File(android.os.Environment.getExternalStorageDirectory(), "competition").listFiles();
            // Files sort by path; the last one is taken as the file just sent.
            Arrays.sort(made);
            File sent = made[made.length - 1];
            // The uploaded name ends with an underscore and the local file's name.
            assertTrue(avatar, avatar.endsWith("_" + sent.getName()));
            try (InputStream in = new URL(avatar).openStream()) {
                // The bytes served at the avatar URL equal the local file.
                assertArrayEquals(Files.readAllBytes(sent.toPath()), in.readAllBytes());
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decoding bounds only reads width and height without loading pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sent.getPath(), o);
            // Square and no side above 800: the 1200x900 album picture and the 600x1000 camera one
            // both come back so.
            assertEquals(o.outWidth, o.outHeight);
            assertTrue(o.outWidth <= 800);
            before = avatar;
        }
    }

    @Test
    public void nicknameChecksThenSaveShowsTheNewName() throws Exception {
        HomeActivity home = myTab("13800000001", "电竞小王");
        click(home, R.id.tvNick);
        ActivityController<MyPersonInfoActivity> info = launch(next(MyPersonInfoActivity.class));
        click(info.get(), R.id.nick_layout);
        ChangeNickActivity nick = MyTabTest.<ChangeNickActivity>launch(next(ChangeNickActivity.class)).get();
        assertEquals("电竞小王", text(nick, R.id.et_nick));
        // An empty name and an eleven-character one are rejected, each leaving the screen open.
        String[][] cases = {{"", "昵称不能为空"}, {"一二三四五六七八九十壹", "昵称不能超过10个字"}};
        for (String[] c : cases) {
            ((TextView) nick.findViewById(R.id.et_nick)).setText(c[0]);
            click(nick, R.id.tvRight);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(nick.isFinishing());
        }
        // Exactly ten characters is accepted.
        String name = "一二三四五六七八九十";
        ((TextView) nick.findViewById(R.id.et_nick)).setText(name);
        click(nick, R.id.tvRight);
        waitUntil("the nickname saved", nick::isFinishing);
        assertEquals(name, server.user("13800000001").get("user_nickname").getAsString());
        // The tab shows the new name without being shown again.
        assertEquals(name, text(home, R.id.tvNick));
        // Pausing and resuming the profile screen makes it show the saved name.
        info.pause().resume();
        assertEquals(name, text(info.get(), R.id.tv_nickname));
    }
}
