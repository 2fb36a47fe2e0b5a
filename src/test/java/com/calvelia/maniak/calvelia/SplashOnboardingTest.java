package com.calvelia.maniak.calvelia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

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
    public void j1_launchAndFirstRunRouting() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppTestSupport.runTasks();
        assertEquals("4", AppTestSupport.query("SELECT COUNT(*) FROM tblProducts"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(AppTestSupport.startNext(OnboardingStartActivity.class));
        assertFalse(AppTestSupport.context().getSharedPreferences("preferenceFile", Context.MODE_PRIVATE)
                .getBoolean("firstTime", true));

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AppTestSupport.runTasks();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(AppTestSupport.startNext(MainActivity.class));
    }
}
