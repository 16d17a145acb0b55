/*
 * Checks two first-run flows under Robolectric with no server: the guide shown before sign-in, and
 * the older welcome wizard. The guide is a three-page SplashGuideViewPager, and a swipe past its
 * last page starts SignNewActivity and closes the guide. The wizard reveals its sections one by
 * one, then starts the feed and clears the show-welcome preference.
 */
package com.taldenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.view.SplashGuideViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide before sign-in leads to the sign page; the old welcome wizard to the feed. */
@RunWith(RobolectricTestRunner.class)
public class ShowGuideBeforeSignActivityJobTest {

    /**
     * Sends a complete drag from x=400 to x=50 at y=300 over 100 ms, then idles the main looper so
     * any work the pager posted runs.
     */
    private static void swipeLeft(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingPastTheLastPageOpensTheSignPage() {
        ShowGuideBeforeSignActivity guide = Robolectric.buildActivity(ShowGuideBeforeSignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowGuideBeforeSignActivity.class))
                .setup().get();
        SplashGuideViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        // Jumping to index 2, the last of the three pages, without animation, followed by an idle,
        // puts the pager at its end before the swipe.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        swipeLeft(pager);

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SignNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theWelcomeWizardStartsTheFeedAndIsNotShownAgain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        welcome.findViewById(R.id.button_1_continue).performClick();
        // Each continue button reveals the next section, and the start button ends the wizard.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layout_section_2).getVisibility());
        welcome.findViewById(R.id.button_2_continue).performClick();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layout_section_3).getVisibility());
        welcome.findViewById(R.id.button_start).performClick();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FeedActivityNew.class.getName(), next.getComponent().getClassName());
        // Finishing the wizard turns the show-welcome preference off, so the wizard is not shown
        // again.
        assertFalse(PrefUtil.getShowWelcome(welcome));
    }
}
