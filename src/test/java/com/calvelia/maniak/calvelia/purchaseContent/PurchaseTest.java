/*
 * Tests the purchase screen against a billing double whose owned purchases are listed in
 * BillingClient.TEST_PURCHASES, and the web-service validation that decides what reaches
 * tblPurchase. Each step opens the screen as the app does, clicks Purchase or Restore, runs
 * background tasks, then reads two SQL results: the store rows and the count of product 1 cards
 * with empty content. Restore is also driven from the More tab, and a stopped server checks the
 * failure path.
 */
package com.calvelia.maniak.calvelia.purchaseContent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.MainActivity;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.login.SignInActivity;
import com.calvelia.maniak.calvelia.utils.Methods;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Lists store rows (type 1) as product:json pairs. IFNULL turns the NULL of an empty table
     * into "", so "no rows" compares as an empty string.
     */
    private static final String STORE_ROWS = "SELECT IFNULL(group_concat(product || ':' || purchase_json), '') FROM tblPurchase WHERE type = 1";
    /**
     * Counts Sky Watching cards still without content. It reads 2 before a valid purchase and 0
     * once the full cards are downloaded.
     */
    private static final String EMPTY_SKY_CARDS = "SELECT COUNT(*) FROM tblCards WHERE product_id = 1 AND content = ''";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.sync();
    }

    /** The purchase screen of a product, started as the app starts it (Unlock / Buy now). */
    private PurchaseContentActivity open(int productId) {
        // The product is read from the database and passed to the same redirect the app uses.
        // startNext then builds the activity from the intent it started.
        Methods.redirectToPurchaseContent(AppTestSupport.context(),
                new DBAccess(AppTestSupport.context()).getProductById(productId));
        // Idling runs the screen's posted setup before it is returned.
        PurchaseContentActivity screen = AppTestSupport.startNext(PurchaseContentActivity.class);
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    private static void own(String sku, String token) throws Exception {
        // Owned purchases are JSON with productId and purchaseToken and a fixed signature. An
        // empty token is how the tests make validation refuse a purchase.
        BillingClient.TEST_PURCHASES.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}", "sig"));
    }

    /** Clicks and lets the validation (if any) run. */
    private static void click(PurchaseContentActivity screen, int id) {
        screen.findViewById(id).performClick();
        // Background tasks run after the click so validation and any database writes have finished
        // before the caller's assertions.
        AppTestSupport.runTasks();
    }

    /** More > Restore Purchases. */
    private static void restoreFromMore() {
        // A fresh MainActivity is built on each call, so restore runs from a newly loaded More
        // tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_more);
        shadowOf(getMainLooper()).idle();
        ListView options = main.findViewById(R.id.lv_options);
        // The option at position 1 is checked to be Restore before it is clicked by index.
        assertEquals("Restore Purchases", options.getAdapter().getItem(1));
        options.performItemClick(null, 1, 1);
        AppTestSupport.runTasks();
    }

    @Test
    public void purchaseAndRestore() throws Exception {
        PurchaseContentActivity screen = open(1);
        assertEquals("Sky Watching", ((TextView) screen.findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("7 cards", ((TextView) screen.findViewById(R.id.tv_number_cards)).getText().toString());
        assertEquals("Unlock Content", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The store knows no SKU: Purchase stays inert; a billing flow started anyway is refused
        Button purchase = screen.findViewById(R.id.btn_purchase_for);
        // Purchase is not clickable because the store returned no SKU details. performClick still
        // calls the listener, so the click below reaches the billing flow and is refused.
        assertFalse(purchase.isClickable());
        assertEquals("Purchase", purchase.getText().toString());
        click(screen, R.id.btn_purchase_for);
        assertEquals("Requested product is not available for purchase",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal only shows a dialog; the screen stays open.
        assertFalse(screen.isFinishing());

        // Restore with nothing owned: the validation runs on an empty list, the screen closes
        screen.findViewById(R.id.btn_restore).performClick();
        // A progress dialog is visible while validation is pending and gone once the tasks have
        // run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.runTasks();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.isFinishing());
        // Restore from More with nothing owned also stores nothing and leaves the two empty cards.
        restoreFromMore();
        assertEquals("", AppTestSupport.query(STORE_ROWS));
        assertEquals("2", AppTestSupport.query(EMPTY_SKY_CARDS));

        // Owned: validated, stored as a store purchase, the full cards downloaded; a second restore keeps it
        own("sky", "tok");
        screen = open(1);
        click(screen, R.id.btn_restore);
        // Restore closes the screen when validation finishes, and the row keeps the purchase JSON
        // as the store returned it.
        assertTrue(screen.isFinishing());
        assertEquals("sky:{\"productId\":\"sky\",\"purchaseToken\":\"tok\"}", AppTestSupport.query(STORE_ROWS));
        assertEquals("0", AppTestSupport.query(EMPTY_SKY_CARDS));
        restoreFromMore();
        // A second restore of the same purchase leaves exactly one row, with no duplicate.
        assertEquals("sky:{\"productId\":\"sky\",\"purchaseToken\":\"tok\"}", AppTestSupport.query(STORE_ROWS));

        // Login -> sign-in screen
        open(2).findViewById(R.id.btn_login).performClick();
        // Login on the purchase screen starts SignInActivity.
        assertNotNull(AppTestSupport.startNext(SignInActivity.class));
    }

    @Test
    public void purchaseValidation_refusedDroppedServerDown() throws Exception {
        // A purchase the web service refuses (unknown product, no token) is not stored
        own("nope", "tok");
        own("garden", "");
        PurchaseContentActivity screen = open(2);
        click(screen, R.id.btn_purchase_for);
        assertTrue(screen.isFinishing());
        assertEquals("", AppTestSupport.query(STORE_ROWS));

        // A valid one bought through the billing flow is stored; refused at a later restore, it is dropped
        BillingClient.TEST_PURCHASES.clear();
        own("garden", "tok2");
        click(open(2), R.id.btn_purchase_for);
        assertEquals("garden:{\"productId\":\"garden\",\"purchaseToken\":\"tok2\"}", AppTestSupport.query(STORE_ROWS));
        BillingClient.TEST_PURCHASES.clear();
        // The same product is now owned with an empty token, so the restore's refusal removes the
        // stored row.
        own("garden", "");
        click(open(2), R.id.btn_restore);
        assertEquals("", AppTestSupport.query(STORE_ROWS));

        // Web service down: nothing stored, the screen still closes
        own("sky", "tok");
        // With the server stopped the validation request fails; the screen closes anyway and
        // nothing is stored.
        AppTestSupport.stopServer();
        screen = open(1);
        click(screen, R.id.btn_restore);
        assertTrue(screen.isFinishing());
        assertEquals("", AppTestSupport.query(STORE_ROWS));
    }
}
