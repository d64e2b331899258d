/*
 * Checks three screens of the my tab: feedback, which rejects blank text, asks before leaving with
 * text and posts to the test server; help, which loads its HTML page into a web view; and browsing
 * history, which lists twenty rows. Each screen is built through an ActivityController and
 * destroyed at the end of its test. backWithText is the shared step of typing into the feedback
 * box and pressing back.
 */
package com.galretra.sixcompetition.mine;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galretra.sixcompetition.AppTest;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.mine.activity.FeedBackActivity;
import com.galretra.sixcompetition.mine.activity.HelpActivity;
import com.galretra.sixcompetition.mine.activity.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import static com.galretra.sixcompetition.mine.GuessTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, help, history. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackHelpHistoryTest extends AppTest {

    /** Back with text in the box: the leave-or-continue dialog. */
    private static Dialog backWithText(FeedBackActivity a, String content) {
        ((EditText) a.findViewById(R.id.etContent)).setText(content);
        // Back with text in the box does not close the screen but shows the dialog, whose title is
        // read from the dialog's own window.
        a.findViewById(R.id.llBack).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("确定离开吗？", text(d.getWindow().getDecorView(), R.id.tvDialogTitle));
        return d;
    }

    @Test
    public void feedbackChecksEmptyAsksOnBackAndSends() {
        // Sending feedback uses the stored login that GuessTest.login leaves.
        GuessTest.login();
        ActivityController<FeedBackActivity> c = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity a = c.get();
        TextView send = a.findViewById(R.id.tvRight);
        ((EditText) a.findViewById(R.id.etContent)).setText("   ");
        // Whitespace-only content counts as empty.
        send.performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        Dialog d = backWithText(a, "希望增加DOTA2的赛事");
        // This button keeps the screen and text, so the send button still reads 提交.
        d.findViewById(R.id.tvQuery).performClick(); // 继续填写
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        assertEquals("提交", send.getText().toString());
        send.performClick();
        // Sending closes the screen, polled since the reply may come later; the server then holds
        // exactly this one item.
        waitUntil("the screen to close after sending", a::isFinishing);
        assertEquals(Collections.singletonList("希望增加DOTA2的赛事"), server.feedback());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        c.destroy();

        c = Robolectric.buildActivity(FeedBackActivity.class).setup();
        // A fresh screen where the other button leaves; nothing is sent, so the count stays at
        // one.
        backWithText(c.get(), "不发了").findViewById(R.id.tvCancel).performClick(); // 离开
        assertTrue(c.get().isFinishing());
        assertEquals(1, server.feedback().size());
        c.destroy();
    }

    @Test
    public void helpShowsTheHelpHtml() {
        ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).setup();
        assertEquals("帮助中心", text(c.get().getWindow().getDecorView(), R.id.tvTitle));
        com.tencent.smtt.sdk.WebView x5 = c.get().findViewById(R.id.webView);
        // X5 is not loaded here, so it draws through the system WebView
        ShadowWebView web = shadowOf((WebView) x5.getView());
        // The page arrives through loadDataWithBaseURL, which the shadow records; polled because
        // it may load later.
        waitUntil("the help page", () -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>常见问题</h3>"));
        c.destroy();
    }

    @Test
    public void historyShowsTwentyRows() {
        ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity a = c.get();
        assertEquals("浏览历史", text(a.getWindow().getDecorView(), R.id.tvTitle));
        // Twenty rows are there right after setup, with no server wait.
        assertEquals(20, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        a.findViewById(R.id.llBack).performClick();
        assertTrue(a.isFinishing());
        c.destroy();
    }
}
