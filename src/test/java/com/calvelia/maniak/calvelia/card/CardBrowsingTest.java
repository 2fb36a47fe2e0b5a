/*
 * Tests the main screen's product slider and the product browser: wrapping sliders, Buy now, Quiz
 * me, category and subcategory lists, search, and card taps that open the reader or the purchase
 * screen. setUp syncs the data, records an owned "sky" purchase and launches MainActivity, whose
 * controller the tests later cycle to imitate returning to the screen. Because Robolectric draws
 * no frames, the helpers drive smooth scrolls by hand. They find pages by their left edge and
 * flatten views into "|"-separated text so that whole rows can be compared as one string.
 */
package com.calvelia.maniak.calvelia.card;

import static android.os.Looper.getMainLooper;
import static com.calvelia.maniak.calvelia.AppTestSupport.nextStarted;
import static com.calvelia.maniak.calvelia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.MainActivity;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.CardNote;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.models.Purchase;
import com.calvelia.maniak.calvelia.purchaseContent.PurchaseContentActivity;
import com.calvelia.maniak.calvelia.quiz.QuizFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardBrowsingTest {
    private MainActivity main;
    /**
     * Kept so a test can pause, stop, restart and resume the same activity, as happens when
     * another screen closes over it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.sync();
        // The store owns "Sky Watching" (product 1): its cards are all open, the others' only 1-5.
        Purchase bought = new Purchase();
        bought.setProduct("sky");
        bought.is_valid = true;
        // The purchase is stored before MainActivity is built, so the screen sees Sky Watching as
        // owned from its first frame.
        new DBAccess(AppTestSupport.context()).insertOrUpdatePurchaseStore(bought);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    private Fragment current() {
        // Fragment transactions commit on the looper, so callers idle it after each click before
        // reading this.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Pages a pager smoothly, as a swipe does. Robolectric draws no frames, so the scroll is
     *  computed here as each frame's draw would, until the pager is idle again. */
    private static void swipeTo(ViewPager pager, int item) {
        pager.setCurrentItem(item, true);
        // 40 steps of 20 ms give 800 ms of simulated time; each computeScroll advances the pager's
        // scroller as a frame would.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
        // The final idle delivers the page-selected callbacks that fire once scrolling stops,
        // including the jump that wraps an edge copy.
        shadowOf(getMainLooper()).idle();
    }

    /** The loaded pages from left to right. */
    private static List<View> pages(ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) pages.add(pager.getChildAt(i));
        // Child order does not follow page order, so the pages are ordered by their left edge.
        pages.sort((a, b) -> a.getLeft() - b.getLeft());
        return pages;
    }

    /** The page shown at the pager's current item. */
    private static View shown(ViewPager pager) {
        for (View page : pages(pager))
            if (page.getLeft() == pager.getScrollX() + pager.getPaddingLeft()) return page;
        return null;
    }

    /**
     * Depth first, each visible TextView adds its text and "|", and a GONE or INVISIBLE child is
     * skipped with its whole subtree, e.g. "Heat|3 Cards  1 Notes 1 Favorites|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // The instanceof check in the loop condition makes a view that is neither TextView nor
        // ViewGroup yield "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void productsSlider() {
        ViewPager pager = main.findViewById(R.id.vp_slider_prod);
        // Four products give six items: item 0 repeats the last product and item 5 the first, as
        // the titles of the pages loaded at start show.
        assertEquals(6, pager.getAdapter().getCount());
        StringBuilder titles = new StringBuilder();
        for (View page : pages(pager)) titles.append(text(page, R.id.tv_title)).append(", ");
        assertEquals("Everyday Phrases, Sky Watching, Garden Basics, Kitchen Science, Everyday Phrases, ",
                titles.toString());
        // The slider opens on item 1, the first real product; since Sky Watching is owned, its Buy
        // now is GONE.
        assertEquals("Sky Watching", text(shown(pager), R.id.tv_title));
        assertEquals(View.GONE, shown(pager).findViewById(R.id.btn_buy_now).getVisibility());
        // The next product peeks in at the right: its own Buy now buys it
        pages(pager).get(2).findViewById(R.id.btn_buy_now).performClick();
        assertEquals("Garden Basics", ((Product) nextStarted().getSerializableExtra("product")).getTitle());

        // Left of the first product wraps to the last one, right of the last back to the first.
        swipeTo(pager, 0);
        // Item 0, the copy of the last product, is replaced by the real one at item 4; item 5
        // likewise becomes item 1.
        assertEquals(4, pager.getCurrentItem());
        View phrases = shown(pager);
        assertEquals("Everyday Phrases", text(phrases, R.id.tv_title));
        swipeTo(pager, 5);
        assertEquals(1, pager.getCurrentItem());
        swipeTo(pager, 0);
        // The view is looked up again after the jump, since the page shown at item 4 need not be
        // the earlier view.
        phrases = shown(pager);

        phrases.findViewById(R.id.btn_buy_now).performClick();
        Intent buy = nextStarted();
        assertEquals(PurchaseContentActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("Everyday Phrases", ((Product) buy.getSerializableExtra("product")).getTitle());

        main.findViewById(R.id.btn_quiz_me).performClick();
        shadowOf(getMainLooper()).idle();
        // Quiz me opens a QuizFragment whose "product" argument is the slider's current product.
        assertEquals(QuizFragment.class, current().getClass());
        assertEquals("Everyday Phrases", ((Product) current().getArguments().getSerializable("product")).getTitle());

        // Back on the slider, it shows the first product again, and Quiz me follows it.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        View sky = shown((ViewPager) main.findViewById(R.id.vp_slider_prod));
        assertEquals("Sky Watching", text(sky, R.id.tv_title));
        main.findViewById(R.id.btn_quiz_me).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Sky Watching", ((Product) current().getArguments().getSerializable("product")).getTitle());
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Tapping the shown page itself opens that product's ProductFragment.
        shown((ViewPager) main.findViewById(R.id.vp_slider_prod)).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ProductFragment.class, current().getClass());
        assertEquals("Sky Watching", text(current().getView(), R.id.tv_product_name));

        // Started again after a product is gone, the slider wraps by the products left
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        AppTestSupport.exec("DELETE FROM tblProducts WHERE id = 3");
        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        pager = main.findViewById(R.id.vp_slider_prod);
        swipeTo(pager, 0);
        // With three products the adapter has five items, so item 0 now wraps to item 3.
        assertEquals(3, pager.getCurrentItem());
        // With no products, Quiz me has nothing to open
        AppTestSupport.exec("DELETE FROM tblProducts");
        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.btn_quiz_me).performClick();
        shadowOf(getMainLooper()).idle();
        // With no products Quiz me does nothing, and the fragment from the restart, a
        // CardFragment, stays current.
        assertEquals(CardFragment.class, current().getClass());
    }

    @Test
    public void productBrowser() {
        DBAccess db = new DBAccess(AppTestSupport.context());
        db.setCardAsFavorite(14, true);
        CardNote note = new CardNote();
        note.setIdCard(14);
        note.setTitle("Water");
        note.setBody("Boils at 100 C");
        // Card 14 gets a favourite and a note before the screen loads, which shows up as "1 Notes
        // 1 Favorites" and "1 annotations" below.
        db.updateOrInsertNote(note, true);

        ViewPager products = main.findViewById(R.id.vp_slider_prod);
        // Item 3 is the third real product, Kitchen Science, since item 0 is a wrap copy.
        swipeTo(products, 3);
        shown(products).performClick();
        shadowOf(getMainLooper()).idle();
        View root = current().getView();
        assertEquals("Kitchen Science", text(root, R.id.tv_product_name));
        ViewPager categories = root.findViewById(R.id.vp_slider_prod_card);
        assertEquals("Heat|3 Cards  1 Notes 1 Favorites|", texts(shown(categories)));
        ListView list = root.findViewById(R.id.lv_subcategories);
        // Each row is subcategory name, card count and ":", then each card's flattened text, e.g.
        // "1|Boiling Point|1 annotations|".
        assertEquals("Boiling 3 cards: 1|Boiling Point|1 annotations|| 2|Altitude|| 3|Simmering||\n", rows(list));

        // Left of the first category wraps to the last.
        swipeTo(categories, 0);
        // The categories wrap the same way: item 0 lands on item 2, Mixing, and the subcategory
        // list follows the category.
        assertEquals(2, categories.getCurrentItem());
        assertEquals("Mixing|3 Cards  0 Notes 0 Favorites|", texts(shown(categories)));
        assertEquals("Emulsions 3 cards: 4|Emulsion|| 5|Egg Yolk|| 6|Splitting||\n", rows(list));
        SearchView search = root.findViewById(R.id.sv_search);
        search.setQuery("yolk", false);
        // Search matches without regard to case ("yolk" finds "Egg Yolk"), and the row's count
        // drops to the cards that match.
        assertEquals("Emulsions 1 cards: 5|Egg Yolk||\n", rows(list));
        search.setQuery("comet", false);
        // When no card matches, the row itself goes away, leaving the adapter empty.
        assertEquals(0, list.getAdapter().getCount());
        // Clearing the query brings back all three Emulsions cards, which the clicks below index
        // into.
        search.setQuery("", false);

        // Card 18 (5th of its product, 2nd of its category) opens the reader at itself.
        clickCard(list, 0, 1);
        Intent open = nextStarted();
        assertEquals(CardDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Egg yolk", ((Card) open.getSerializableExtra("card")).getTitle());
        // Back from the reader, the browser keeps the card's category.
        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals("Mixing|3 Cards  0 Notes 0 Favorites|", texts(shown(categories)));
        assertEquals("Emulsions 3 cards: 4|Emulsion|| 5|Egg Yolk|| 6|Splitting||\n", rows(list));
        // Card 19 is the 6th: past the trial.
        clickCard(list, 0, 2);
        Intent buy = nextStarted();
        assertEquals(PurchaseContentActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("Kitchen Science", ((Product) buy.getSerializableExtra("product")).getTitle());

        main.findViewById(R.id.btn_quiz_me).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(QuizFragment.class, current().getClass());
        assertEquals("Kitchen Science", ((Product) current().getArguments().getSerializable("product")).getTitle());
        // Opened from the browser, Quiz me also passes the category shown, Mixing.
        assertEquals("Mixing", ((Category) current().getArguments().getSerializable("category")).getName());

        // The intent captured from the earlier tap is reused, so the reader starts exactly as that
        // tap would have started it.
        CardDetailActivity reader = Robolectric.buildActivity(CardDetailActivity.class, open).setup().get();
        ViewPager cards = reader.findViewById(R.id.vp_slider_card_detail);
        assertEquals(1, cards.getCurrentItem());
        assertEquals("5/6", text(shown(cards), R.id.tv_card_progress));
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView, so the ListView never has to lay out.
            View row = adapter.getView(i, null, list);
            sb.append(text(row, R.id.tv_subcategory_name)).append(' ').append(text(row, R.id.tv_number_cards)).append(':');
            ViewGroup cards = row.findViewById(R.id.ll_cards);
            for (int c = 0; c < cards.getChildCount(); c++) {
                // Each card in a row is its own one-item ListView inside ll_cards, and that item's
                // view is what gets flattened.
                ListView card = cards.getChildAt(c).findViewById(R.id.smlv_cards);
                sb.append(' ').append(texts(card.getAdapter().getView(0, null, card)));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Taps the index-th card of the sub-th subcategory row. */
    private static void clickCard(ListView list, int sub, int index) {
        // Builds a new row view and clicks position 0 of the chosen card's list; the item listener
        // gets a null view and id 0.
        ViewGroup cards = list.getAdapter().getView(sub, null, list).findViewById(R.id.ll_cards);
        ListView card = cards.getChildAt(index).findViewById(R.id.smlv_cards);
        card.performItemClick(null, 0, 0);
    }
}
