/*
 * Checks what the content sync stores in SQLite and how DBAccess reads it back. It then checks
 * that a later re-sync from the splash screen keeps each card's favourite and last-read values,
 * replaces quiz rows, and renews an old sign-in. The counts, titles and names are those of the
 * content the web service returns in these tests. Every test starts from AppTestSupport.setUp and
 * runs its own sync.
 */
package com.calvelia.maniak.calvelia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.SplashScreenActivity;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.login.SessionManager;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }


    /**
     * The table name is joined into the SQL. Only constant names are passed here. The count comes
     * back as text, hence the string expectations.
     */
    private static String count(String table) {
        return AppTestSupport.query("SELECT COUNT(*) FROM " + table);
    }

    @Test
    public void contentSync() {
        AppTestSupport.sync();
        assertEquals("4", count("tblProducts"));
        assertEquals("6", count("tblCategories"));
        assertEquals("9", count("tblSubcategories"));
        assertEquals("25", count("tblCards"));
        assertEquals("25", count("tabQuizzes"));
        // Trial: content only for cards 1 to 5
        assertEquals("0", AppTestSupport.query("SELECT COUNT(*) FROM tblCards WHERE content = '' AND card_number <= 5"));
        // Of the 25 cards, 5 numbered above 5 are stored with empty content until a purchase opens
        // them.
        assertEquals("5", AppTestSupport.query("SELECT COUNT(*) FROM tblCards WHERE content = '' AND card_number > 5"));

        DBAccess db = new DBAccess(AppTestSupport.context());
        List<String> titles = new ArrayList<>();
        for (Product p : db.getProducts()) titles.add(p.getTitle());
        // Products come back in this order, which the list text pins.
        assertEquals("[Sky Watching, Garden Basics, Kitchen Science, Everyday Phrases]", titles.toString());
        List<Category> categories = db.getCategoriesByProduct(1);
        assertEquals("The Moon", categories.get(1).getName());
        // Index 0 holds 3 cards and index 1, The Moon, holds 4.
        assertEquals(3, (int) categories.get(0).getNumberOfCards());
        assertEquals(4, (int) categories.get(1).getNumberOfCards());
        // The search term narrows the two cards found with an empty term (line below) to one title
        // match.
        List<Card> cards = db.getCards(1, 1, 2, "evening");
        assertEquals(1, cards.size());
        assertEquals("Evening star", cards.get(0).getTitle());
        assertEquals(2, db.getCards(1, 1, 2, "").size());
        // A term that matches nothing gives an empty list rather than null, both for cards and for
        // subcategories.
        assertEquals(0, db.getCards(1, 1, 2, "comet").size());
        assertEquals(0, db.getSubcategoriesByCategory(1, "comet").size());
        List<String> questions = new ArrayList<>();
        // Each entry is the card id and its subcategory name. Subcategory 3 holds the four cards 4
        // to 7, all under Phases.
        for (Card c : db.getQuestionsBySubcategory(3)) questions.add(c.getId() + " " + c.getSubcategory());
        assertEquals("[4 Phases, 5 Phases, 6 Phases, 7 Phases]", questions.toString());
    }

    @Test
    public void reSync_keepsFavouriteAndLastRead_replacesQuizzes_andCompletesSignedInAfter120s() {
        AppTestSupport.sync();
        // A real login at the stand-in; its web purchase of product 1 unlocks the full cards
        SessionManager session = new SessionManager(AppTestSupport.context());
        // Sync is built here with the context alone, without an activity.
        assertTrue(new Sync(AppTestSupport.context()).loginFromWeb("reader@example.com", "reader123"));
        // The token is kept so the re-sync can be shown to keep it rather than issue a new one.
        String token = session.getUserData().get("token").toString();
        // 200 s is past the 120 s limit, so the re-sync has to renew the sign-in.
        session.setLastLogin(AppTestSupport.ago(200));
        DBAccess db = new DBAccess(AppTestSupport.context());
        db.setCardAsFavorite(6, true);
        db.setCardLastRead(6, "2024-05-01 10:00:00.000000");
        // A quiz row the server never sent, written so the re-sync can be seen to remove it.
        AppTestSupport.exec("INSERT INTO tabQuizzes (idQuiz, idCard, question) VALUES (?, ?, ?)", 99, 25, "stale");

        // The splash's re-sync, signed in: the token check starts and the sync runs to the last card
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Building the splash starts the re-sync. Its background work only runs when runTasks
        // drains it.
        AppTestSupport.runTasks();
        assertEquals(token, session.getUserData().get("token"));
        assertTrue(session.getUserData().get("lastAccountLogin").toString().compareTo(AppTestSupport.ago(5)) > 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("1", AppTestSupport.query("SELECT favorite FROM tblCards WHERE id = 6"));
        assertEquals("2024-05-01 10:00:00.000000", AppTestSupport.query("SELECT lastRead FROM tblCards WHERE id = 6"));
        // Only the synced question remains for card 25, so quiz rows are replaced, not merged.
        assertEquals("How do you say goodbye?", AppTestSupport.query("SELECT group_concat(question) FROM tabQuizzes WHERE idCard = 25"));
        // Full content for product 1, the trial for the others
        assertEquals("0", AppTestSupport.query("SELECT COUNT(*) FROM tblCards WHERE content = '' AND product_id = 1"));
        // Before the sign-in 5 cards were empty. Product 1 held 2 of them, so 3 remain.
        assertEquals("3", AppTestSupport.query("SELECT COUNT(*) FROM tblCards WHERE content = ''"));
    }
}
