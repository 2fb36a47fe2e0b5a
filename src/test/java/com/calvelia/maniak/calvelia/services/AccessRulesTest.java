/*
 * Checks which cards and products Sync.canAccess opens as the purchase and sign-in state changes,
 * against content loaded by a sync run in setUp. setUp builds DBAccess, SessionManager and a Sync
 * over one context, so purchases written through db and sign-in times set through session are what
 * Sync reads. accessRules is one ordered walk: no purchase, a store purchase, a web sign-in, an
 * aging sign-in, then expiry. Each step relies on the rows and session left by the one before it.
 * The second test adds a web purchase of product 5 and checks which product numbers it opens.
 */
package com.calvelia.maniak.calvelia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.login.SessionManager;
import com.calvelia.maniak.calvelia.login.SignInActivity;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.models.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessRulesTest {
    private DBAccess db;
    private SessionManager session;
    private Sync sync;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.sync();
        Context ctx = AppTestSupport.context();
        db = new DBAccess(ctx);
        session = new SessionManager(ctx);
        // Sync gets a fully set-up activity as well as the context, and the screens it starts are
        // read back through the application shadow by nextStarted.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        sync = new Sync(ctx, screen);
    }

    /**
     * String.valueOf turns a missing entry into the text "null" rather than throwing. The stored
     * time is compared as text against AppTestSupport.ago values.
     */
    private String lastLogin() {
        return String.valueOf(session.getUserData().get("lastAccountLogin"));
    }

    /**
     * Each call removes one queued intent from the application shadow, so calls must follow the
     * order of launches. It returns null when nothing was started.
     */
    private String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void accessRules() throws Exception {
        // Both lists are read once, before any purchase row exists. Later steps reuse the same
        // Card objects, so each canAccess call judges the same card under a new purchase state.
        List<Card> moon = db.getCards(1, 2, 3, ""), mixing = db.getCards(3, 5, 7, "");
        // No purchase: cards 1 to 5 only
        assertFalse(sync.canAccess(1));
        assertTrue(sync.canAccess(moon.get(1)));
        // This guards the premise of the next line: index 2 is card number 6, the first past the
        // trial limit of 5. The false below therefore tests that limit, not a missing row.
        assertEquals(6, moon.get(2).getCard_number());
        assertFalse(sync.canAccess(moon.get(2)));
        // Store purchase: all cards of its product
        Purchase store = new Purchase();
        store.setProduct("kitchen");
        store.is_valid = true;
        assertTrue(db.insertOrUpdatePurchaseStore(store));
        // The store purchase opens index 2 of the mixing list but leaves the same index of the
        // moon list locked, so it opens only its own product.
        assertTrue(sync.canAccess(mixing.get(2)));
        assertFalse(sync.canAccess(moon.get(2)));
        // Web purchase with a fresh sign-in: all cards of its product
        assertTrue(sync.loginFromWeb("reader@example.com", "reader123"));
        assertTrue(sync.canAccess(moon.get(2)));
        // A fresh sign-in must launch no screen, so nothing should be queued here.
        assertNull(nextStarted());
        // Sign-in over 120 s old: still open; the token check (type 5) at the stand-in renews it
        session.setLastLogin(AppTestSupport.ago(200));
        assertTrue(sync.canAccess(moon.get(2)));
        // The renewal happens in queued background work, so lastAccountLogin is only updated after
        // runTasks drains it. It was set to 200 s ago, and afterwards it must be later than 5 s
        // ago.
        AppTestSupport.runTasks();
        assertTrue(lastLogin().compareTo(AppTestSupport.ago(5)) > 0);
        // Sign-in over 7 days old, checked by the background sync: sign-in screen, session and web purchases cleared
        session.setLastLogin(AppTestSupport.ago(8 * 86400));
        // Expiry is found by the background sync, not by canAccess.
        AppTestSupport.sync();
        assertEquals("Your session has expired", ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(), nextStarted());
        assertFalse(session.isLoged());
        assertFalse(sync.canAccess(moon.get(2)));
        // Only web purchases are cleared; the store purchase from the earlier step still opens
        // product 3.
        assertTrue(sync.canAccess(3));
        // Expired web purchase: its own sign-in's sync ends at the sign-in screen
        assertTrue(sync.loginFromWeb("expired@example.com", "expired123"));
        AppTestSupport.runTasks();
        assertEquals("Your complimentary access has expired", ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(), nextStarted());
        assertFalse(session.isLoged());
    }

    @Test
    public void productRemap_webPurchaseOf3To5UnlocksProducts3To5() throws Exception {
        assertTrue(sync.loginFromWeb("reader@example.com", "reader123"));
        Purchase web = new Purchase();
        web.setProduct("5");
        web.setExpiry("2099-12-31T00:00:00.000Z");
        // The extra web purchase is added on top of the rows written by the sign-in, with an
        // expiry far in the future so the date check passes.
        assertTrue(db.insertPurchaseWS(new Purchase[]{web}));
        // The Product is built by hand with only its two ids set, not read from the database.
        Product fifth = new Product();
        fifth.setCp_store_product_id(5);
        fifth.setStore_product_id("fifth");
        assertTrue(sync.canAccess(fifth));
        assertTrue(sync.canAccess(3));
        assertTrue(sync.canAccess(4));
        assertFalse(sync.canAccess(1));
    }
}
