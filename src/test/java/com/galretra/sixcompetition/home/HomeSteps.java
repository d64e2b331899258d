/*
 * Shared helpers for the Home tests. home() opens Home as the welcome screen does and waits until
 * its news, recommended and banner lists have content. The static steps click, scroll, drag and
 * read texts, idling the main looper briefly so layouts and posted work catch up.
 * closeBeforeTheAnswersRun destroys Home after its answers arrive but before they are handled.
 */
package com.galretra.sixcompetition.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galretra.sixcompetition.AppTest;
import com.galretra.sixcompetition.R;
import com.galretra.sixcompetition.home.activity.HomeActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the home and match tests share: Home as the app opens it, taps, drags, texts of a view. */
public abstract class HomeSteps extends AppTest {
    /** Home as WelcomeActivity opens it, with the home tab's sections loaded. */
    HomeActivity home() throws Exception {
        // open records the controller in opened, so AppTest destroys it after the test.
        HomeActivity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("from", "welcome"));
        RecyclerView news = home.findViewById(R.id.rvMatch), recommended = home.findViewById(R.id.recommendRecyclerView);
        // The banner's first child is taken to be its ViewPager of slides.
        ViewPager slides = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitUntil("the home tab", () -> news.getAdapter().getItemCount() > 0
                && recommended.getAdapter().getItemCount() > 0 && slides.getAdapter().getCount() > 0);
        // One more short idle lays out the rows that just arrived.
        idle();
        return home;
    }

    /** Closes Home once the app's requests have their answers, before those run on the main looper. */
    static void closeBeforeTheAnswersRun(ActivityController<?> home) throws InterruptedException {
        // Taken out of opened so closeAll does not destroy it a second time.
        opened.remove(home);
        while (calls().queuedCallsCount() + calls().runningCallsCount() > 0) Thread.sleep(10);
        // Only the dispatcher was waited on, never the looper, so the answers are posted but not
        // yet run; the idle below then runs them against the destroyed screen.
        home.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /** The next screen the app started, checked against its class. */
    static Intent next(Class<?> screen) {
        // Read from the application's shadow and consumed, so each call checks the next start in
        // order.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Lets the main looper run and lay out the views. */
    static void idle() {
        // Advances the looper clock by 50 ms and runs whatever falls due, including tasks posted
        // with short delays.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void click(View view) {
        // Toasts are cleared first, so a test reading ShadowToast afterwards sees only what this
        // click raised.
        ShadowToast.reset();
        view.performClick();
        idle();
    }

    /** The texts of a view and its children, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Visibility is checked only on TextViews, so the children of a hidden group are still
        // collected and empty texts are kept.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The first TextView under root that shows this text. */
    static View withText(View root, String text) {
        // Searches depth-first, parent before children, ignoring visibility; returns null when
        // nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Row of a list, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // findViewHolderForAdapterPosition needs the row laid out, which the idle after scrolling
        // provides.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger dragged dy px over a refresh layout; true when its content followed the finger. */
    static boolean drag(ViewGroup refresh, int dy) {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            // Integer steps of dy/10: a dy of 200 moves to y 320, 340 and so on up to 500, all
            // stamped with the same time.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
        }
        // Read while the finger is still down, before the UP event ends the gesture.
        boolean moved = refresh.getChildAt(1).getTranslationY() != 0;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        return moved;
    }
}
