/*
 * Robolectric tests for sign-in, input checks, password reset and the account status screen. They
 * run against the local web service and database that AppTestSupport sets up fresh for each test.
 * The signIn helper drives the real SignInActivity and then drains held background work, so each
 * assertion after it sees the finished round trip and its database writes. Dialog and toast text
 * is compared exactly.
 */
package com.calvelia.maniak.calvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelia.maniak.calvelia.login.AccountStatusActivity;
import com.calvelia.maniak.calvelia.login.RequestPasswordActivity;
import com.calvelia.maniak.calvelia.login.SessionManager;
import com.calvelia.maniak.calvelia.login.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Resetting first gives a new server and database connection. The sync then fills the card
        // tables that the sign-in test checks.
        AppTestSupport.setUp();
        AppTestSupport.sync();
    }

    /** Types the email and password into a new SignInActivity and taps Sign in. */
    static SignInActivity signIn(String email, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_email)).setText(email);
        ((TextView) activity.findViewById(R.id.et_pass)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
        // Sign-in work runs on AsyncTasks held by the paused executor. Without this the activity
        // would not yet be finishing or showing its dialog.
        AppTestSupport.runTasks();
        return activity;
    }

    private static String dialogMessage() {
        // Reads the most recent dialog, so each check must follow the action that raised it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Map<String, ?> session() {
        return new SessionManager(AppTestSupport.context()).getUserData();
    }

    @Test
    public void signIn() {
        // Card 6 of product 1 starts with empty content and must be filled afterwards, so signing
        // in is what fills it.
        assertEquals("", AppTestSupport.query("SELECT content FROM tblCards WHERE product_id = 1 AND card_number = 6"));
        SignInActivity activity = signIn("reader@example.com", "reader123");
        assertTrue(activity.isFinishing());
        assertNotNull(session().get(SessionManager.TOKEN));
        assertNotNull(session().get(SessionManager.LAST_LOGIN));
        assertFalse(session().containsKey("password"));
        // Sign-in writes the type-0 purchase row for product 1.
        assertEquals("1", AppTestSupport.query("SELECT product FROM tblPurchase WHERE type = 0"));
        assertNotEquals("", AppTestSupport.query("SELECT content FROM tblCards WHERE product_id = 1 AND card_number = 6"));

        // An account whose only web purchase has expired is sent back to sign in.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity = signIn("expired@example.com", "expired123");
        assertTrue(activity.isFinishing());
        assertEquals("Your complimentary access has expired", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(AppTestSupport.context()).isLoged());
        assertNotNull(AppTestSupport.startNext(SignInActivity.class));

        activity.findViewById(R.id.btn_forgot_pass).performClick();
        assertNotNull(AppTestSupport.startNext(RequestPasswordActivity.class));
        TextView link = activity.findViewById(R.id.tv_validate_account);
        ClickableSpan[] spans = ((Spannable) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
        // Characters 43 to 63 spell the 21-character phrase, so changing the sentence before it
        // moves the link.
        assertEquals("validate your account", link.getText().subSequence(43, 64).toString());
        // The first clickable span is the link, and clicking it must raise a view intent for the
        // migration page.
        spans[0].onClick(link);
        Intent url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://portal.example/migration", url.getDataString());
    }

    /** The checks sign-in makes before and after the call: bad email, short password, wrong credentials. */
    @Test
    public void signInRejectsBadInput() {
        // The address lacks a dotted domain and fails the email check.
        assertFalse(signIn("reader@example", "reader123").isFinishing());
        assertEquals("Invalid email, please type a valid email address", dialogMessage());
        // A five-character password is rejected as too short, with this message.
        assertFalse(signIn("reader@example.com", "12345").isFinishing());
        assertEquals("Please enter your password", dialogMessage());
        // Well-formed input reaches the server, which rejects the wrong password.
        assertFalse(signIn("reader@example.com", "wrong-pass").isFinishing());
        assertEquals("Error logging in.\nPlease check your credentials.", dialogMessage());
        assertFalse(new SessionManager(AppTestSupport.context()).isLoged());
    }

    @Test
    public void passwordReset() {
        RequestPasswordActivity activity = Robolectric.buildActivity(RequestPasswordActivity.class).setup().get();
        TextView email = activity.findViewById(R.id.et_email);
        // Each pair is a typed address and the expected dialog text. An unknown but well-formed
        // address gets the same invalid-email message as a malformed one.
        String[][] runs = {
                {"reader@", "Invalid email, please type a valid email address."},
                {"nobody@example.com", "Invalid email, please type a valid email address."},
                {"expired@example.com", "Please check your email for reset instructions"},
                {"reader@example.com", "Please check your email for reset instructions"}};
        for (String[] run : runs) {
            email.setText(run[0]);
            activity.findViewById(R.id.btn_send).performClick();
            AppTestSupport.runTasks();
            assertEquals(run[1], dialogMessage());
            // The screen stays open after every attempt, successes included, until the dialog's
            // negative button is pressed.
            assertFalse(activity.isFinishing());
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.runTasks();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountStatus() {
        signIn("reader@example.com", "reader123");
        AccountStatusActivity activity = Robolectric.buildActivity(AccountStatusActivity.class).setup().get();
        assertEquals("reader@example.com", ((TextView) activity.findViewById(R.id.tv_account)).getText().toString());
        ListView list = activity.findViewById(R.id.lv_access_expires);
        // Robolectric does not create list rows by itself; populateItems does, so getChildAt
        // works.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        // There is one entry: the reader's single product with its expiry, in month-day-year form.
        assertEquals("Sky Watching: Dec 31, 2099", ((TextView) list.getChildAt(0)).getText().toString());
        activity.findViewById(R.id.btn_sign_out).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(new SessionManager(AppTestSupport.context()).isLoged());
        // Signing out removes the type-0 purchase rows along with the session.
        assertEquals("0", AppTestSupport.query("SELECT COUNT(*) FROM tblPurchase WHERE type = 0"));
    }
}
