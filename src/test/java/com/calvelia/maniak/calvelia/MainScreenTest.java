/*
 * Robolectric tests for the main screen. They cover which fragment and toolbar state each
 * bottom-navigation tab gives, and how the session check run on resume reacts to the server, other
 * devices and the age of the last login. Each test starts from a fresh local web service, database
 * and content sync. sessionCheckOnResume reuses LoginTest.signIn and drives the server directly
 * through login().
 */
package com.calvelia.maniak.calvelia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.calvelia.maniak.calvelia.card.CardFragment;
import com.calvelia.maniak.calvelia.login.SessionManager;
import com.calvelia.maniak.calvelia.login.SignInActivity;
import com.calvelia.maniak.calvelia.more.MoreFragment;
import com.calvelia.maniak.calvelia.quiz.QuizFragment;
import com.calvelia.maniak.calvelia.study.StudyFragment;
import com.calvelia.maniak.calvelia.utils.Methods;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.sync();
        // Reads and edits the same stored session the app uses, so tests can backdate the last
        // login.
        session = new SessionManager(AppTestSupport.context());
    }

    @Test
    public void mainScreenAndTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Drains fragment transactions posted during setup before the content frame is inspected.
        shadowOf(getMainLooper()).idle();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        TextView title = main.findViewById(R.id.toolbar_main).findViewById(R.id.tv_title);
        View quizMe = main.findViewById(R.id.toolbar_main).findViewById(R.id.btn_quiz_me);
        // The four arrays line up by index: tab id, the fragment it shows, and its toolbar title.
        // A null title means the card tab, which shows none.
        int[] items = {R.id.nav_quiz, R.id.nav_study, R.id.nav_more, R.id.nav_card};
        Class<?>[] fragments = {QuizFragment.class, StudyFragment.class, MoreFragment.class, CardFragment.class};
        String[] titles = {"Quiz", "Study", "More", null};
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CardFragment);
        assertEquals(View.GONE, title.getVisibility());
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            shadowOf(getMainLooper()).idle();
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            // Example: the card tab gives title GONE and quiz-me VISIBLE. Any titled tab gives
            // title VISIBLE and quiz-me INVISIBLE, not GONE.
            assertEquals(titles[i] == null ? View.GONE : View.VISIBLE, title.getVisibility());
            assertEquals(titles[i] == null ? View.VISIBLE : View.INVISIBLE, quizMe.getVisibility());
            if (titles[i] != null) assertEquals(titles[i], title.getText().toString());
        }
        // Back from another screen the toolbar is reset, then set by the tab shown.
        navigation.setSelectedItemId(R.id.nav_more);
        shadowOf(getMainLooper()).idle();
        // After a full stop and restart, the toolbar must match the More tab that is still
        // selected.
        controller.pause().stop().restart().resume();
        assertEquals("More", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.INVISIBLE, quizMe.getVisibility());
    }

    @Test
    public void sessionCheckOnResume() throws Exception {
        LoginTest.signIn("reader@example.com", "reader123");
        // With the server up, the resume check must refresh a day-old last login.
        session.setLastLogin(AppTestSupport.ago(86400));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.runTasks();
        assertTrue(session.isLoged());
        // A difference under 60 means the stored time was rewritten to now rather than left a day
        // back.
        assertTrue(Methods.differenceBetweenDateTime(lastLogin(), Methods.getCurrentDate()) < 60);

        // Logins from two other devices revoke this one's token.
        login("device-b");
        login("device-c");
        // Resume sends the now revoked token. The app signs out, drops the type-0 purchases and
        // asks for sign-in again.
        resume(main);
        assertFalse(session.isLoged());
        assertEquals("0", AppTestSupport.query("SELECT COUNT(*) FROM tblPurchase WHERE type = 0"));
        assertEquals("You have opened a session on too many devices", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppTestSupport.startNext(SignInActivity.class));

        // Server unreachable: the session stays for 3 days after the last login.
        LoginTest.signIn("reader@example.com", "reader123");
        AppTestSupport.stopServer();
        String twoDaysAgo = AppTestSupport.ago(2 * 86400);
        session.setLastLogin(twoDaysAgo);
        resume(main);
        assertTrue(session.isLoged());
        // Offline, the last-login time is left as it was rather than refreshed.
        assertEquals(twoDaysAgo, lastLogin());
        assertEquals("1", AppTestSupport.query("SELECT COUNT(*) FROM tblPurchase WHERE type = 0"));
        // Four days exceeds the 3-day limit while two did not, so this resume ends the session.
        session.setLastLogin(AppTestSupport.ago(4 * 86400));
        resume(main);
        assertFalse(session.isLoged());
        assertEquals("0", AppTestSupport.query("SELECT COUNT(*) FROM tblPurchase WHERE type = 0"));
        assertEquals("Your session has expired", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppTestSupport.startNext(SignInActivity.class));
    }

    private String lastLogin() {
        return session.getUserData().get(SessionManager.LAST_LOGIN).toString();
    }

    private static void resume(ActivityController<MainActivity> main) {
        // Cleared so startNext sees only an intent raised by this resume.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Pause then resume runs onResume again, which starts the session check.
        main.pause().resume();
        AppTestSupport.runTasks();
    }

    /** A sign-in to the web service from another device. */
    private static void login(String device) throws Exception {
        // The path is appended directly to the base URL, so that URL must end with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("webservice.host") + "api/v2/login/").openConnection();
        c.setDoOutput(true);
        // Form-encoded body, where %40 is the encoded "@". Each device name counts as a separate
        // login.
        c.getOutputStream().write(("email=reader%40example.com&password=reader123&device=" + device).getBytes());
        // Reading the response code sends the request, and 200 means the server accepted this
        // login.
        assertEquals(200, c.getResponseCode());
    }

}
