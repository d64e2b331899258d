/*
 * Walks the app from its launcher screen the way a user would. Each screen is built with
 * Robolectric, given 1.5 s of looper time, and its visible texts are printed. If the screen shows
 * the guide pager, its last page's button is tapped. The next intent the screen started becomes
 * the next screen, and the walk stops when a screen starts nothing within 5 s.
 */
package com.galretra.sixcompetition;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start example, not a test: does the host's part. It launches the manifest's launcher
 * activity against the stand-in server, lets the app run its own course (the user taps the guide's
 * last page) and prints the text of each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        while (true) {
            print(screen);
            ViewPager guide = screen.findViewById(R.id.viewPager);
            if (guide != null) {
                // The user's part: swipe to the last guide page and tap its button.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                screen.findViewById(R.id.tvGo).performClick();
            }
            // A final copy, because the lambda below cannot capture the reassigned screen
            // variable.
            Activity current = screen;
            long end = System.currentTimeMillis() + 5000;
            // The condition also turns true after 5 s, so waitUntil's own 15 s failure never fires
            // and a screen that starts nothing simply ends the loop.
            waitUntil("the next screen", () -> shadowOf(current).peekNextStartedActivity() != null
                    || System.currentTimeMillis() > end);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) break;
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(Activity screen) {
        // Give the screen's requests time to answer before reading it.
        long end = System.currentTimeMillis() + 1500;
        // Real milliseconds pass while the main looper keeps being idled, so posted answers get to
        // run.
        waitUntil("the screen to settle", () -> System.currentTimeMillis() > end);
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
