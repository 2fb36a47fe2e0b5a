/*
 * Tests the card reader opened from Sky Watching's "The Moon" category, covering paging, progress
 * text, stored highlights, lastRead, the trial limit, the favourite toggle, font size and theme.
 * open builds the intent as a tap on a card in that category's list would. The helpers find the
 * shown page by its left edge, step the pager's smooth scroll by hand, and read an icon's tint by
 * reflection. Results are checked in the database, in preferences under "preferenceFile", and on
 * the shown page's views.
 */
package com.calvelia.maniak.calvelia.card;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.customWebView.CustomWebView;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.CardAnnotation;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.purchaseContent.PurchaseContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    private CardDetailActivity reader;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.sync();
    }

    /** Opens the reader as a tap on card `id` of Sky Watching's "The Moon" / "Phases" does. */
    private void open(int id) {
        DBAccess db = new DBAccess(AppTestSupport.context());
        // Index 1 is the product's second category, "The Moon".
        Category moon = db.getCategoriesByProduct(1).get(1);
        Card card = null;
        // If no card has the id, card stays null and goes into the intent as null.
        for (Card c : db.getCards(1, moon.getId(), 3, "")) if (c.getId() == id) card = c;
        Intent intent = new Intent(AppTestSupport.context(), CardDetailActivity.class)
                .putExtra("categoryId", moon.getId()).putExtra("card", card)
                .putExtra("colorCard", moon.getPrimary_color())
                .putExtra("sParent", AppTestSupport.context().getString(R.string.subcategories_list_adapter));
        reader = Robolectric.buildActivity(CardDetailActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        pager = reader.findViewById(R.id.vp_slider_card_detail);
    }

    private View shown() {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        return null;
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    private void swipeTo(int item) {
        pager.setCurrentItem(item, true);
        settle();
    }

    /** Robolectric draws no frames: the pager's smooth scroll is computed here as each frame's
     *  draw would, until the pager is idle again. */
    private void settle() {
        // 40 steps of 20 ms, each followed by computeScroll, carry the smooth scroll to its end
        // before the final idle.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        reader.findViewById(id).performClick();
        settle();
    }

    /** The tint the code set on an image button's icon (no public getter has it). */
    private int tint(int id) throws Exception {
        Drawable.ConstantState state = ((ImageButton) reader.findViewById(id)).getDrawable().getConstantState();
        // Reads the private mTint field of the drawable's state by reflection, so it depends on
        // that platform class having the field.
        Field tint = state.getClass().getDeclaredField("mTint");
        tint.setAccessible(true);
        return ((ColorStateList) tint.get(state)).getDefaultColor();
    }

    private SharedPreferences prefs() {
        return reader.getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
    }

    @Test
    public void cardReader() {
        CardAnnotation mark = new CardAnnotation();
        mark.setIdCard(4);
        mark.setType("mark");
        mark.setStartPosition(2);
        mark.setEndPosition(6);
        // The mark is stored before the reader opens, so the first load of the page includes it.
        new DBAccess(AppTestSupport.context()).insertMarksByCard(mark);
        open(4);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("New moon", text(R.id.tv_card_title));
        assertEquals("Phases · The Moon", text(R.id.tv_sub_cat));
        assertEquals("4/7", text(R.id.tv_card_progress));
        CustomWebView page = shown().findViewById(R.id.tv_card);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>At new moon the lit side faces away from us.</p>"));
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        assertEquals("javascript: android.selection.loadHighlights('[[2, 6, \"mark\", \"mk-1\"]]');",
                shadowOf(page).getLastLoadedUrl());
        // Opening a card stamps its lastRead; the query shows a SQL NULL as the string "null".
        assertNotEquals("null", AppTestSupport.query("SELECT lastRead FROM tblCards WHERE id = 4"));

        click(R.id.ib_next);
        assertEquals("Full moon", text(R.id.tv_card_title));
        assertEquals("5/7", text(R.id.tv_card_progress));
        assertNotEquals("null", AppTestSupport.query("SELECT lastRead FROM tblCards WHERE id = 5"));

        // Card 6 is past the trial: the reader steps back to card 5 and opens the purchase screen.
        swipeTo(2);
        // The swipe to item 2 is undone: the pager returns to item 1 and the purchase screen opens
        // for the product.
        assertEquals(1, pager.getCurrentItem());
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PurchaseContentActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("Sky Watching", ((Product) buy.getSerializableExtra("product")).getTitle());
        // The refused card is not marked as read.
        assertEquals("null", AppTestSupport.query("SELECT lastRead FROM tblCards WHERE id = 6"));
    }

    @Test
    public void favourite() throws Exception {
        open(5);
        int plain = reader.getColor(R.color.colorPrimary);
        assertEquals(plain, tint(R.id.ib_favorite));
        click(R.id.ib_favorite);
        assertEquals("1", AppTestSupport.query("SELECT favorite FROM tblCards WHERE id = 5"));
        // Favouriting writes 1 and tints the icon yellowDark; a second tap writes 0 and restores
        // colorPrimary.
        assertEquals(reader.getColor(R.color.yellowDark), tint(R.id.ib_favorite));
        click(R.id.ib_favorite);
        assertEquals("0", AppTestSupport.query("SELECT favorite FROM tblCards WHERE id = 5"));
        assertEquals(plain, tint(R.id.ib_favorite));
    }

    @Test
    public void readingSettings() throws Exception {
        open(4);
        click(R.id.ib_settings);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.cl_settings_menu).getVisibility());
        for (int i = 0; i < 6; i++) click(R.id.ib_font_plus);
        // The presses overshoot: body size stops at 29 and the title at 36, keeping the title 7
        // above the body.
        assertEquals(29, prefs().getInt("fontSize", 0));
        assertEquals(36, prefs().getInt("titleFontSize", 0));
        assertFalse(reader.findViewById(R.id.ib_font_plus).isEnabled());
        assertEquals(36f, ((TextView) shown().findViewById(R.id.tv_card_title)).getTextSize(), 0);
        // The new sizes reach the shown page's title view and its web view's default font size.
        assertEquals(29, ((CustomWebView) shown().findViewById(R.id.tv_card)).getSettings().getDefaultFontSize());
        for (int i = 0; i < 11; i++) click(R.id.ib_font_min);
        assertEquals(9, prefs().getInt("fontSize", 0));
        assertEquals(16, prefs().getInt("titleFontSize", 0));
        // At the lower limit the body is 9 and the title 16, and the minus button is disabled.
        assertFalse(reader.findViewById(R.id.ib_font_min).isEnabled());
        click(R.id.ib_reset);
        // Reset brings the sizes back to 19 and 26.
        assertEquals(19, prefs().getInt("fontSize", 0));
        assertEquals(26, prefs().getInt("titleFontSize", 0));
        assertEquals(26f, ((TextView) shown().findViewById(R.id.tv_card_title)).getTextSize(), 0);

        click(R.id.ib_theme);
        assertEquals(1, prefs().getInt("kCurrentCardStyle", 0));
        assertEquals(reader.getColor(R.color.colorWhite), ((TextView) shown().findViewById(R.id.tv_card_title)).getCurrentTextColor());
        // Style 1 turns the title and the favourite icon white.
        assertEquals(reader.getColor(R.color.colorWhite), tint(R.id.ib_favorite));
        click(R.id.ib_theme);
        // The default passed here is 1, so the assertion only passes if the style was actually
        // written back as 0.
        assertEquals(0, prefs().getInt("kCurrentCardStyle", 1));
        assertEquals(reader.getColor(R.color.colorPrimary), ((TextView) shown().findViewById(R.id.tv_card_title)).getCurrentTextColor());
    }
}
