/*
 * Checks the start path. The welcome screen opens the guide on the first launch and Home with
 * from=welcome on the next. Back on the welcome screen starts nothing. Tapping the guide's button
 * on its last page opens Home and finishes the guide.
 */
package com.galretra.sixcompetition;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.galretra.sixcompetition.activity.IndexActivity;
import com.galretra.sixcompetition.activity.WelcomeActivity;
import com.galretra.sixcompetition.home.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private static Intent nextScreenAfterWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(welcome);
        // Both parts must hold, since a started intent alone would not show that the welcome
        // screen also closed.
        waitUntil("the welcome screen to move on and close",
                () -> shadow.peekNextStartedActivity() != null && welcome.isFinishing());
        return shadow.getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideAndLaterStartGoesHome() {
        assertEquals(IndexActivity.class.getName(), nextScreenAfterWelcome().getComponent().getClassName());

        // Both launches run in one test, so whatever state the first launch left is still there;
        // Robolectric resets app state only between tests.
        Intent second = nextScreenAfterWelcome();
        assertEquals(HomeActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("welcome", second.getStringExtra("from"));
    }

    @Test
    public void backOnTheWelcomeScreenOpensNothing() throws Exception {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        // Real time passes first and the looper is then idled, so anything another thread posted
        // in the meantime also runs before the check.
        Thread.sleep(3500);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(welcome.get()).peekNextStartedActivity());
    }

    @Test
    public void lastGuidePageOpensHome() {
        IndexActivity guide = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages; false skips the animation.
        pager.setCurrentItem(3, false);
        guide.findViewById(R.id.tvGo).performClick();

        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
