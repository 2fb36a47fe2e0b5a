/*
 * Drives MainActivity's study tab in Robolectric after a sync: the sliders of favourites, notes
 * and highlights, the last-quiz button, the see-all lists, and what tapping a card launches.
 * Helpers switch tabs through the bottom navigation and idle the main looper after each action, so
 * fragment transactions and posted work finish before assertions. Pages and rows are read straight
 * from adapters and list children. Tests write favourites, a note and quiz rows through DBAccess,
 * then reopen the tab so it reads them again.
 */
package com.calvelia.maniak.calvelia.study;

import static android.os.Looper.getMainLooper;
import static com.calvelia.maniak.calvelia.AppTestSupport.nextStarted;
import static com.calvelia.maniak.calvelia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.MainActivity;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.card.CardDetailActivity;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.CardNote;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.quiz.QuizFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    private DBAccess db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.sync();
        db = new DBAccess(AppTestSupport.context());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment openStudyTab() {
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // Moving to the card tab first makes the study selection a change, so the study fragment
        // is put in place again and reads rows written since.
        nav.setSelectedItemId(R.id.nav_card);
        nav.setSelectedItemId(R.id.nav_study);
        shadowOf(getMainLooper()).idle();
        return shown();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Page i of a slider, as its own adapter builds it. */
    private View page(int pager, int i) {
        ViewPager vp = main.findViewById(pager);
        // The page is built fresh by the adapter in a throwaway container instead of being looked
        // up in the pager, so pages not yet laid out can be read. The adapter's click handling is
        // still attached, as the tap in studyTab relies on.
        return (View) vp.getAdapter().instantiateItem(new FrameLayout(main), i);
    }

    /** Card view j of see-all row i: the card list inside the row. */
    private ListView seeAllCard(int i, int j) {
        // getChildAt counts laid-out children, so only rows on screen can be reached.
        ViewGroup row = (ViewGroup) ((ListView) main.findViewById(R.id.lv_see_all)).getChildAt(i);
        return ((ViewGroup) row.findViewById(R.id.ll_cards)).getChildAt(j).findViewById(R.id.smlv_cards);
    }

    private static void tap(ListView cards) {
        // This clicks position 0 with id 0, the first card of that inner list.
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
    }

    private void favouritesAndNote() {
        // Cards 1 and 2 share a subcategory and card 4 is alone. This is what gives a two-card
        // page and a single-card page in the favourites slider.
        for (int card : new int[]{1, 2, 4}) db.setCardAsFavorite(card, true);
        CardNote note = new CardNote();
        note.setIdCard(8);
        note.setTitle("Loam");
        note.setBody("Sand, silt and clay");
        db.updateOrInsertNote(note, true);
    }

    @Test
    public void studyTab() {
        // With no favourites, notes or quiz, the fragment has no last-quiz button at all.
        assertNull(openStudyTab().getView().findViewById(R.id.btn_last_quiz));
        assertEquals("Study", text(main.findViewById(R.id.toolbar_main), R.id.tv_title));

        favouritesAndNote();
        openStudyTab();
        // With favourites but no quiz result, the button invites a quiz and opens QuizFragment
        // (below).
        assertEquals("Take a quiz", text(main.findViewById(R.id.content_frame), R.id.tv_last_quiz));
        // Two favourites of one subcategory share a page that shows their count. The lone
        // favourite on page 1 shows its product and card titles.
        assertEquals("2 cards Night Sky", text(page(R.id.vp_slider_study_fav, 0), R.id.tv_name) + " "
                + text(page(R.id.vp_slider_study_fav, 0), R.id.tv_description));
        View single = page(R.id.vp_slider_study_fav, 1);
        assertEquals("Sky Watching New moon", text(single, R.id.tv_name) + " " + text(single, R.id.tv_description));
        assertEquals("Garden Basics Loam", text(page(R.id.vp_slider_study_not, 0), R.id.tv_name) + " "
                + text(page(R.id.vp_slider_study_not, 0), R.id.tv_description));
        // An empty highlights slider shows a placeholder page, and its see-all button is hidden.
        assertEquals("Nothing here", text(page(R.id.vp_slider_study_highlight, 0), R.id.tv_description));
        assertEquals(View.GONE, main.findViewById(R.id.btn_see_all_highlight).getVisibility());
        single.performClick();
        Intent i = nextStarted();
        assertEquals(CardDetailActivity.class.getName(), i.getComponent().getClassName());
        // The started intent carries the whole Card, serialized under "card".
        assertEquals("New moon", ((Card) i.getSerializableExtra("card")).getTitle());
        click(R.id.btn_last_quiz);
        assertTrue(shown() instanceof QuizFragment);

        // After a quiz: its count, and the button opens its results
        db.insertQuizResult(1);
        db.insertQuizCard(1, 1);
        db.insertQuizCard(2, 2);
        openStudyTab();
        assertEquals("Last quiz 2 questions", text(main.findViewById(R.id.content_frame), R.id.tv_last_quiz) + " "
                + text(main.findViewById(R.id.content_frame), R.id.tv_number_cards));
        click(R.id.btn_last_quiz);
        assertTrue(shown() instanceof StudySeeAllFragment);
        assertEquals("Quiz Results", text(main.findViewById(R.id.toolbar_main), R.id.tv_title));
    }

    @Test
    public void studySeeAll() {
        favouritesAndNote();
        // Card 6 is past the trial limit of a product not bought, so it is the locked favourite
        // used further down.
        db.setCardAsFavorite(6, true);
        openStudyTab();
        click(R.id.btn_see_all_fav);
        assertEquals("Favorites", text(main.findViewById(R.id.toolbar_main), R.id.tv_title));
        ListView rows = main.findViewById(R.id.lv_see_all);
        // The four favourites group into two rows: Night Sky holds cards 1 and 2, and The Moon
        // holds 4 and 6.
        assertEquals(2, rows.getChildCount());
        assertEquals("Night Sky 2 cards", text(rows.getChildAt(0), R.id.tv_subcategory_name) + " "
                + text(rows.getChildAt(0), R.id.tv_number_cards));
        assertEquals("The Moon 2 cards", text(rows.getChildAt(1), R.id.tv_subcategory_name) + " "
                + text(rows.getChildAt(1), R.id.tv_number_cards));
        assertEquals("Planets", text(seeAllCard(0, 1).getChildAt(0), R.id.tv_title));

        // A row bound again (a layout pass, a scroll) gives the reader no card twice
        rows.getAdapter().getView(0, rows.getChildAt(0), rows);
        tap(seeAllCard(0, 1));
        Intent i = nextStarted();
        assertEquals("StudyPagerAdapter", i.getStringExtra("sParent"));
        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class, i).setup().get();
        ViewPager pages = detail.findViewById(R.id.vp_slider_card_detail);
        // Four pages with index 1 current: the tapped card opens at its place, and the rebind
        // above added no duplicate pages.
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        // The locked card (number 6 of an unbought product) opens the purchase screen
        openStudyTab();
        click(R.id.btn_see_all_fav);
        // Row 1, card 1 is card 6, so the intent carries the Product under "product" instead of a
        // card.
        tap(seeAllCard(1, 1));
        i = nextStarted();
        assertEquals("Sky Watching", ((Product) i.getSerializableExtra("product")).getTitle());

        // Quiz results: a row per category with each card's confidence
        db.insertQuizResult(1);
        db.insertQuizCard(1, 1);
        db.insertQuizCard(2, 2);
        // Only quiz card 1 is updated, so only the first card shows the confidence icon.
        db.updateQuizCard(1, 1, 1);
        openStudyTab();
        click(R.id.btn_last_quiz);
        // rows is reassigned inside the expression because the see-all fragment was replaced and
        // the old list is gone.
        assertEquals("Night Sky 2 questions", text(rows = main.findViewById(R.id.lv_see_all), R.id.tv_subcategory_name) + " "
                + text(rows, R.id.tv_number_cards));
        assertEquals(View.VISIBLE, seeAllCard(0, 0).getChildAt(0).findViewById(R.id.iv_confidence).getVisibility());
        assertEquals(View.GONE, seeAllCard(0, 1).getChildAt(0).findViewById(R.id.iv_confidence).getVisibility());
        assertEquals("What Makes Its Own Light?", text(seeAllCard(0, 0).getChildAt(0), R.id.tv_title));
    }
}
