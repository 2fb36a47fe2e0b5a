/*
 * Robolectric tests of first-launch routing and onboarding. The first test runs the splash screen
 * three times: destroyed before its delay, on a first run (which seeds the products and leads to
 * onboarding), and on a later run (which goes to the main screen). A preference the first run
 * clears tells the two full runs apart. The second test clicks through the onboarding start screen
 * and the three-page slider, checking the dots and the buttons on each page.
 */
package com.calvelia.maniak.calvelia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.onboarding.OnboardingActivity;
import com.calvelia.maniak.calvelia.onboarding.OnboardingStartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashOnboardingTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    @Test
    public void launchAndFirstRunRouting() {
        // Left before its 3 s are up, the splash opens nothing
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy();
        // Queued tasks are run and the main looper is advanced the full 3 s, so a delayed start
        // would have fired by the check if the destroyed splash had still scheduled one.
        AppTestSupport.runTasks();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(AppTestSupport.nextStarted());

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppTestSupport.runTasks();
        // The products are counted right after the tasks run and before the delay passes, so
        // seeding happens at launch and not at routing.
        assertEquals("4", AppTestSupport.query("SELECT COUNT(*) FROM tblProducts"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(AppTestSupport.startNext(OnboardingStartActivity.class));
        // The default passed here is true, so the assertion only passes if the first run actually
        // stored false under "firstTime".
        assertFalse(AppTestSupport.context().getSharedPreferences("preferenceFile", Context.MODE_PRIVATE)
                .getBoolean("firstTime", true));

        // With the flag now false, this third launch must skip onboarding and open MainActivity
        // instead.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppTestSupport.runTasks();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(AppTestSupport.startNext(MainActivity.class));
    }

    @Test
    public void onboarding() {
        OnboardingStartActivity start = Robolectric.buildActivity(OnboardingStartActivity.class).setup().get();
        // Robolectric does not tear down an activity that starts another, so the same start screen
        // can be clicked again for Learn how right after Skip.
        start.findViewById(R.id.btn_skip_tutorial).performClick();
        assertNotNull(AppTestSupport.startNext(MainActivity.class));
        start.findViewById(R.id.btn_learn_how).performClick();
        OnboardingActivity ob = AppTestSupport.startNext(OnboardingActivity.class);
        ViewPager pager = ob.findViewById(R.id.vp_slider_ob);
        LinearLayout dots = ob.findViewById(R.id.ll_dots);
        String[] titles = {"Read your cards", "Take notes", "Quiz yourself"};
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertTrue(hasText(pager, titles[page]));
            // Exactly one of the three dots carries colorPressed, the one at the current page; the
            // others are colorDisabled.
            assertEquals(3, dots.getChildCount());
            for (int d = 0; d < 3; d++)
                assertEquals(ob.getColor(d == page ? R.color.colorPressed : R.color.colorDisabled),
                        ((TextView) dots.getChildAt(d)).getCurrentTextColor());
            // On the last page Next is GONE and Skip only INVISIBLE, keeping its space, while
            // Finish appears; on pages 0 and 1 it is the reverse.
            boolean last = page == 2;
            assertEquals(last ? View.GONE : View.VISIBLE, ob.findViewById(R.id.ib_next).getVisibility());
            assertEquals(last ? View.INVISIBLE : View.VISIBLE, ob.findViewById(R.id.btn_skip).getVisibility());
            assertEquals(last ? View.VISIBLE : View.GONE, ob.findViewById(R.id.btn_finish).getVisibility());
            // Skip on the first page starts MainActivity but leaves this onboarding usable, so the
            // loop goes on to pages 1 and 2.
            if (page == 0) {
                ob.findViewById(R.id.btn_skip).performClick();
                assertNotNull(AppTestSupport.startNext(MainActivity.class));
            }
            if (!last) ob.findViewById(R.id.ib_next).performClick();
            // Idling runs the page-change callbacks so the next pass sees the new page's dots and
            // buttons.
            shadowOf(getMainLooper()).idle();
        }
        ob.findViewById(R.id.btn_finish).performClick();
        assertNotNull(AppTestSupport.startNext(MainActivity.class));
        // Back from the last page also finishes the onboarding and starts MainActivity.
        ob.onBackPressed();
        assertTrue(ob.isFinishing());
        assertNotNull(AppTestSupport.startNext(MainActivity.class));
    }

    /**
     * Searches every loaded child of the pager, not just the visible one, because ViewPager keeps
     * neighbouring pages attached; returns false when no tv_title matches.
     */
    private static boolean hasText(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (title.equals(((TextView) pager.getChildAt(i).findViewById(R.id.tv_title)).getText().toString()))
                return true;
        return false;
    }
}
