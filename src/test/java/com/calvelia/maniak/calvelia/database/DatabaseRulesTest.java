/*
 * Checks two DBAccess/DBHelper rules under Robolectric: the schema upgrade from older database
 * versions, and how store and web purchases merge in tblPurchase. The upgrade helper writes an old
 * database file by hand, lets DBHelper open it, and probes the new schema with one query. The
 * purchase test drives DBAccess's insert and delete methods and reads the table back as one
 * ordered string after each step.
 */
package com.calvelia.maniak.calvelia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.models.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    /**
     * Application context from AppTestSupport. It locates and deletes the database file and builds
     * DBHelper and DBAccess.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        ctx = AppTestSupport.context();
    }

    /** An old database built by hand (the tables onUpgrade alters, as that version had them), opened by DBHelper. */
    private void upgradeFrom(int version, String cardsColumns, String annotationsColumns) {
        // The file is written with SQLiteDatabase directly, not through DBHelper, so no onCreate
        // runs and the tables hold only the columns passed in.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("CalveLia.db"), null);
        old.execSQL("CREATE TABLE tblCards (id INTEGER PRIMARY KEY, title TEXT" + cardsColumns + ")");
        old.execSQL("CREATE TABLE tblAnnotations (idAnnotation INTEGER PRIMARY KEY AUTOINCREMENT, idCard INTEGER" + annotationsColumns + ")");
        old.execSQL("CREATE TABLE tblProducts (id INTEGER PRIMARY KEY, title TEXT)");
        old.execSQL("CREATE TABLE tblQuizCard (idQuizCard INTEGER PRIMARY KEY AUTOINCREMENT, idCard INTEGER, confidence INTEGER)");
        // One row is seeded so the query after the upgrade has a row to return, proving existing
        // data survives.
        old.execSQL("INSERT INTO tblCards (id, title) VALUES (?, ?)", new Object[]{1, "kept"});
        // The stored version below 3 is what makes DBHelper run onUpgrade instead of onCreate when
        // it opens the file.
        old.setVersion(version);
        old.close();

        // getWritableDatabase is the call that runs the upgrade, so the version must read 3 right
        // after it.
        SQLiteDatabase db = new DBHelper(ctx).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // Every version 3 column and table the upgrade adds
        try (Cursor c = db.rawQuery("SELECT c.title, c.cleaned, a.type, p.sort_order, q.idQuiz, z.idQuiz, z.idCard, z.question, z.answer_content "
                + "FROM tblCards c LEFT JOIN tblAnnotations a LEFT JOIN tblProducts p LEFT JOIN tblQuizCard q LEFT JOIN tabQuizzes z", null)) {
            // rawQuery throws if any named table or column is missing, so reaching this line
            // already proves the schema. LEFT JOIN without ON keeps the seeded card row even
            // though the other tables are empty.
            assertTrue(c.moveToFirst());
            assertEquals("kept", c.getString(0));
        }
        db.close();
        // Removing the file lets the second call in the same test start from nothing instead of an
        // already upgraded database.
        ctx.deleteDatabase("CalveLia.db");
    }

    @Test
    public void onUpgrade_fromVersions1And2() {
        // Version 1 lacks the cleaned and type columns and version 2 has them, so both upgrade
        // paths are exercised.
        upgradeFrom(1, "", "");
        upgradeFrom(2, ", cleaned BOOLEAN", ", type TEXT");
    }

    /**
     * Builds a model purchase with a fixed expiry and the given validity flag, the only fields
     * these tests vary.
     */
    private static Purchase purchase(String product, boolean valid) {
        Purchase p = new Purchase();
        p.setProduct(product);
        p.setExpiry("2099-12-31T00:00:00.000Z");
        p.is_valid = valid;
        return p;
    }

    /**
     * Store rows (type 1) sort before web rows (type 0), then by product. group_concat over no
     * rows gives SQL NULL, which reads back as "null" at the end of the test.
     */
    private static String purchases() {
        return AppTestSupport.query("SELECT group_concat(product || ':' || type) FROM (SELECT * FROM tblPurchase ORDER BY type DESC, product)");
    }

    @Test
    public void purchaseMerges_storeRowsSurviveWebRefresh_revalidationKeepsOrRemoves() {
        DBAccess db = new DBAccess(ctx);
        // A valid store purchase reports true. An invalid one reports false and, as the next
        // assertion shows, leaves no row.
        assertTrue(db.insertOrUpdatePurchaseStore(purchase("sky", true)));
        assertFalse(db.insertOrUpdatePurchaseStore(purchase("garden", false)));
        // A second valid validation keeps the one row
        db.insertOrUpdatePurchaseStore(purchase("sky", true));
        assertEquals("sky:1", purchases());
        // Web refreshes replace the type 0 rows only (products 3, 4, 5 stored as 3)
        assertTrue(db.insertPurchaseWS(new Purchase[]{purchase("1", true), purchase("2", true)}));
        // After this second refresh only 1 and 3 remain. Product 2 from the first call is gone, so
        // a refresh replaces the web rows instead of appending to them.
        assertTrue(db.insertPurchaseWS(new Purchase[]{purchase("1", true), purchase("4", true)}));
        assertEquals("sky:1,1:0,3:0", purchases());
        assertTrue(db.deletePurchasesFromWeb());
        // The second delete finds no web rows left and still reports true.
        assertTrue(db.deletePurchasesFromWeb());
        assertEquals("sky:1", purchases());
        // An invalid validation removes the store row
        assertFalse(db.insertOrUpdatePurchaseStore(purchase("sky", false)));
        assertEquals("null", purchases());
    }
}
