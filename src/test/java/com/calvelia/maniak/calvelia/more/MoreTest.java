/*
 * Drives the More tab of MainActivity under Robolectric: the product slider, the full product
 * list, the options list, sign-in and the physical card screen. setUp syncs the test data, builds
 * the activity and selects the More tab. Helpers then locate slider pages and option rows by their
 * text and read started intents from the shadow activity. signIn goes through SignInActivity and
 * cycles the main activity's lifecycle so the tab reflects the new login state. The checks rely on
 * the synced data holding four products, including Sky Watching and Garden Basics.
 */
package com.calvelia.maniak.calvelia.more;

import static android.os.Looper.getMainLooper;
import static com.calvelia.maniak.calvelia.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.MainActivity;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.login.AccountStatusActivity;
import com.calvelia.maniak.calvelia.login.SignInActivity;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.purchaseContent.PhysicalCardFragment;
import com.calvelia.maniak.calvelia.purchaseContent.PurchaseContentActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Kept so signIn can pause and resume the same activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        // Data is synced before the activity is built, so the More tab finds its products on first
        // load.
        AppTestSupport.sync();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_more);
        // Runs the fragment transaction posted by the tab selection so the More screen exists
        // before any test step.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The fragment in the content frame changes as card screens are pushed and popped, so this is
     * read fresh each time.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Intent next() {
        // Each call consumes one started intent from the shadow, so consecutive calls check
        // different launches.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The slider page that shows the product with this title. */
    private View page(String title) {
        // Only pages the pager has already created as children are searched. null means no created
        // page shows that title.
        ViewPager vp = main.findViewById(R.id.vp_slider_product);
        for (int i = 0; i < vp.getChildCount(); i++)
            if (text(vp.getChildAt(i), R.id.tv_name).equals(title)) return vp.getChildAt(i);
        return null;
    }

    private List<String> options() {
        ListView lv = main.findViewById(R.id.lv_options);
        List<String> labels = new ArrayList<>();
        // Labels come from the adapter rather than laid-out rows, so every option is listed
        // whether or not it is on screen.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) labels.add((String) lv.getAdapter().getItem(i));
        return labels;
    }

    private void option(String label) {
        ListView lv = main.findViewById(R.id.lv_options);
        // The position is found by label because Account Status replaces Sign in after login and
        // row order must not be assumed.
        int i = options().indexOf(label);
        // A null view is enough for the item click listener, which works from position and id;
        // both are the index.
        lv.performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    /** More > Sign in, as the user types it; then back to the main screen. */
    private void signIn(String email, String password) {
        // The next two steps are the sign-in screen that this option starts, built from its
        // intent, and the credentials typed into it.
        option("Sign in with your purchase email");
        SignInActivity signIn = AppTestSupport.startNext(SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.et_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.et_pass)).setText(password);
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // Lets the sign-in request finish before the main screen is shown again.
        AppTestSupport.runTasks();
        // Stopping and restarting re-runs the lifecycle callbacks, so the More tab reloads its
        // options from the new login state. The tasks run after it let any reload work finish.
        controller.pause().stop().restart().start().resume();
        AppTestSupport.runTasks();
    }

    @Test
    public void moreTab() {
        assertEquals("More", text(main.findViewById(R.id.toolbar_main), R.id.tv_title));
        // Products slider: all four, in sort order; Open -> the product's page, a tap -> its physical card
        ViewPager vp = main.findViewById(R.id.vp_slider_product);
        // The slider holds all four products; the next two lines check sort order through the
        // first two created pages.
        assertEquals(4, vp.getAdapter().getCount());
        assertEquals("Sky Watching", text(vp.getChildAt(0), R.id.tv_name));
        assertEquals("Garden Basics", text(vp.getChildAt(1), R.id.tv_name));
        // Open on a page launches a view intent whose data is that product's web page.
        page("Garden Basics").findViewById(R.id.btn_select_mode).performClick();
        assertEquals("https://example.com/garden", next().getDataString());
        // A tap on the page body, after the posted transaction runs, shows the product's physical
        // card in the content frame.
        page("Sky Watching").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Sky Watching", text(shown().getView(), R.id.tv_product_name));
        // Back pops the card screen and returns to the More screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();

        // See all -> the product list, with the same two actions per row
        main.findViewById(R.id.btn_see_all).performClick();
        shadowOf(getMainLooper()).idle();
        ListView products = main.findViewById(R.id.lv_product);
        // The list shows the same four products as the slider, with row 1 being Garden Basics.
        assertEquals(4, products.getAdapter().getCount());
        View row = products.getChildAt(1);
        assertEquals("A printed deck of Garden Basics cards.", text(row, R.id.tv_description));
        row.findViewById(R.id.btn_learn_more).performClick();
        assertEquals("https://example.com/garden", next().getDataString());
        // Row 0 is Sky Watching, and a tap on it opens its PhysicalCardFragment.
        products.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof PhysicalCardFragment);
        assertEquals("Sky Watching", text(shown().getView(), R.id.tv_product_name));
        // Two back presses: the first leaves the card, the second leaves the product list.
        main.getOnBackPressedDispatcher().onBackPressed();
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();

        // Signed out: no Account Status; each option does its own thing
        assertEquals(List.of("Sign in with your purchase email", "Restore Purchases", "Blog", "User Feedback",
                "Tips & Advice", "Terms & Conditions"), options());
        // Blog, Tips & Advice and Terms & Conditions each launch a view intent with their own
        // address.
        option("Blog");
        assertEquals("https://www.company.example/blogs/news", next().getDataString());
        option("Tips & Advice");
        assertEquals("https://help.company.example/hc/en-us", next().getDataString());
        option("Terms & Conditions");
        assertEquals("https://www.company.example/pages/legal", next().getDataString());
        option("User Feedback");
        // User Feedback starts a chooser, so the email intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"support@company.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // A failed sign-in leaves the options as they were; a good one swaps Sign in for Account Status
        signIn("reader@example.com", "wrong-password");
        // After a wrong password the first option is still Sign in.
        assertEquals("Sign in with your purchase email", options().get(0));
        signIn("reader@example.com", "reader123");
        assertEquals(List.of("Account Status", "Restore Purchases", "Blog", "User Feedback",
                "Tips & Advice", "Terms & Conditions"), options());
        // Account Status starts its own activity, which startNext builds from the started intent.
        option("Account Status");
        assertNotNull(AppTestSupport.startNext(AccountStatusActivity.class));
    }

    @Test
    public void physicalCard() {
        // Captured before the card opens, so its visibility can be compared on the card screen and
        // after leaving it.
        View toolbar = main.findViewById(R.id.toolbar_main);
        page("Garden Basics").performClick();
        shadowOf(getMainLooper()).idle();
        View card = shown().getView();
        assertEquals("Garden Basics", text(card, R.id.tv_product_name));
        assertEquals("6 cards", text(card, R.id.tv_number_cards));
        assertEquals("A printed deck of Garden Basics cards.", text(card, R.id.tv_description));
        // The card screen hides the main toolbar; it is made visible again on back.
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        card.findViewById(R.id.btn_buy_physical).performClick();
        // Buy physical launches the product's web page, the same one Open uses.
        assertEquals("https://example.com/garden", next().getDataString());
        // Locked: Unlock in app opens the purchase screen for this product
        card.findViewById(R.id.btn_unlock_app).performClick();
        Intent purchase = next();
        assertEquals(PurchaseContentActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("Garden Basics", ((Product) purchase.getSerializableExtra("product")).getTitle());
        // Leaving the screen shows the main toolbar again
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("More", text(toolbar, R.id.tv_title));

        // Open (a web purchase of Sky Watching after sign-in): no Unlock button
        signIn("reader@example.com", "reader123");
        // After sign-in, the synced web purchase covers Sky Watching, so its card hides the Unlock
        // button.
        page("Sky Watching").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, shown().getView().findViewById(R.id.btn_unlock_app).getVisibility());
    }
}
