/*
 * Tests the quiz flow: the Quiz tab in MainActivity, the subject picker, the quiz in progress and
 * the finished screen, plus DBAccess's quiz records. Screens are chained by taking the last
 * started intent, checking its class, and building the next activity from it, so the extras passed
 * between screens are verified. Ownership of Sky Watching is switched by writing a store purchase
 * through DBAccess, with a sync when valid so full card content is present. Progress is checked
 * both on screen and in tblQuizResult and tblQuizCard.
 */
package com.calvelia.maniak.calvelia.quiz;

import static android.os.Looper.getMainLooper;
import static com.calvelia.maniak.calvelia.AppTestSupport.nextStarted;
import static com.calvelia.maniak.calvelia.AppTestSupport.query;
import static com.calvelia.maniak.calvelia.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.MainActivity;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.card.CardDetailActivity;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.models.Purchase;
import com.calvelia.maniak.calvelia.purchaseContent.PurchaseContentActivity;
import com.calvelia.maniak.calvelia.study.StudyFragment;
import com.calvelia.maniak.calvelia.utils.Methods;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Shared DBAccess for product and category lookups, ownership changes and the record test.
     */
    private DBAccess db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.sync();
        db = new DBAccess(AppTestSupport.context());
    }

    /** Page i of a pager, as its own adapter builds it. */
    private static View page(ViewPager vp, int i) {
        // instantiateItem builds the page in a throwaway container, so pages the pager has not
        // laid out can still be read.
        return (View) vp.getAdapter().instantiateItem(new FrameLayout(vp.getContext()), i);
    }

    /** The activity started last (and removed from the list). */
    private static Intent next(String type) {
        Intent i = nextStarted();
        // The regex strips everything up to the last dot, leaving the simple class name. For
        // example, ".quiz.QuizSubjectActivity" becomes "QuizSubjectActivity".
        assertEquals(type, i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return i;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs any posted navigation or fragment work before the next
        // check.
        shadowOf(getMainLooper()).idle();
    }

    /** The store owns Sky Watching (stored as the purchase job stores it, full cards synced), or no longer does. */
    private void ownSky(boolean valid) {
        Purchase p = new Purchase();
        p.setProduct("sky");
        p.setJson("{}");
        p.is_valid = valid;
        // A valid row stands for an owned product; an invalid one removes the row, as the purchase
        // rules test shows. Only the valid case syncs, so card content is downloaded only while
        // owned.
        db.insertOrUpdatePurchaseStore(p);
        if (valid) AppTestSupport.sync();
    }

    private QuizInProgressActivity quiz(Category category, int mode, int style) {
        // Starts the quiz directly for product 1, skipping the tab and the subject picker.
        Intent i = new Intent(AppTestSupport.context(), QuizInProgressActivity.class).putExtra("product", db.getProductById(1))
                .putExtra("category", category).putExtra("mode", mode).putExtra("style", style);
        return Robolectric.buildActivity(QuizInProgressActivity.class, i).setup().get();
    }

    /** Product, category, mode and style that a quiz screen is started with. */
    private static String extras(Intent i) {
        Category c = (Category) i.getSerializableExtra("category");
        // Renders "title category mode style". The category shows "null" when absent, as when the
        // tab's Start opens the subject picker, and a missing mode or style shows -1.
        return ((Product) i.getSerializableExtra("product")).getTitle() + " " + (c == null ? null : c.getName())
                + " " + i.getIntExtra("mode", -1) + " " + i.getIntExtra("style", -1);
    }

    /**
     * A category with id 0 and no name is used for "all cards"; quiz(all(), 1, 1) covers all seven
     * Sky Watching cards.
     */
    private static Category all() {
        Category c = new Category();
        c.setId(0);
        return c;
    }

    @Test
    public void quizSetup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.nav_quiz);
        shadowOf(getMainLooper()).idle();
        assertEquals("Quiz", text(main, R.id.tv_title));
        assertEquals("Study using a set of questions created by our editorial team", text(main, R.id.tv_style_info));
        // The three clicks pick a style, a mode and a product. The next assertion shows each is
        // stored as preference value 1.
        click(main, R.id.mb_title);
        click(main, R.id.mb_random);
        click(main, R.id.rl_lsf);
        SharedPreferences p = main.getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(p.getInt("kPreferredQuizStyle", 0),
                p.getInt("kPreferredQuizMode", 0), p.getInt("kPreferredQuizProduct", 0)));
        // With no category chosen, Start opens the subject picker with Garden Basics and the
        // stored mode and style.
        click(main, R.id.btn_start);
        assertEquals("Garden Basics null 1 1", extras(next("QuizSubjectActivity")));

        // The tab opened again shows the stored choices
        nav.setSelectedItemId(R.id.nav_card);
        nav.setSelectedItemId(R.id.nav_quiz);
        shadowOf(getMainLooper()).idle();
        assertEquals("Recall information using only the card\u2019s title", text(main, R.id.tv_style_info));
        // The selected product is drawn with a GradientDrawable background.
        assertTrue(main.findViewById(R.id.rl_lsf).getBackground() instanceof GradientDrawable);

        // Quiz me from a product's category: no product cards, Start opens the quiz itself
        Methods.redirectToSelectMode(main, db.getProductById(1), db.getCategoriesByProduct(1).get(1));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_cards).getVisibility());
        click(main, R.id.btn_start);
        assertEquals("Sky Watching The Moon 1 1", extras(next("QuizInProgressActivity")));
        // Back on the tab, its view made again from the back stack: the products are still offered
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_cards).getVisibility());
    }

    @Test
    public void quizSubject() {
        Intent start = new Intent(AppTestSupport.context(), QuizSubjectActivity.class).putExtra("product", db.getProductById(1));
        // Mode 1 with no style extra. The started quiz below reports style 0.
        QuizSubjectActivity a = Robolectric.buildActivity(QuizSubjectActivity.class, new Intent(start).putExtra("mode", 1)).setup().get();
        ViewPager vp = a.findViewById(R.id.vp_slider_quiz);
        // Three pages: All Cards plus the two Sky Watching categories, with one dot per page.
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_dots)).getChildCount());
        // In mode 1 the pages count questions: 5 over all cards, 2 for The Moon.
        assertEquals("All Cards 5 questions", text(page(vp, 0), R.id.tv_name) + " " + text(page(vp, 0), R.id.tv_number_cards));
        assertEquals("The Moon 2 questions", text(page(vp, 2), R.id.tv_name) + " " + text(page(vp, 2), R.id.tv_number_cards));

        // Choosing page 2 and Start stores the last mode and a false "all" flag, then passes The
        // Moon to the quiz.
        vp.setCurrentItem(2, true);
        shadowOf(getMainLooper()).idle();
        click(a, R.id.btn_start);
        SharedPreferences p = a.getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
        assertEquals(1, p.getInt("preferredLastQuizMode", 0));
        assertEquals(false, p.getBoolean("preferredLastQuizAll", true));
        assertEquals("Sky Watching The Moon 1 0", extras(next("QuizInProgressActivity")));

        // Page 0 sets the "all" flag and passes the All Cards category.
        vp.setCurrentItem(0, true);
        shadowOf(getMainLooper()).idle();
        click(a, R.id.btn_start);
        assertTrue(p.getBoolean("preferredLastQuizAll", false));
        assertEquals("Sky Watching All Cards 1 0", extras(next("QuizInProgressActivity")));

        // Titles style counts cards
        a = Robolectric.buildActivity(QuizSubjectActivity.class, new Intent(start).putExtra("style", 1)).setup().get();
        vp = a.findViewById(R.id.vp_slider_quiz);
        assertEquals("7 cards", text(page(vp, 0), R.id.tv_number_cards));
        assertEquals("4 cards", text(page(vp, 2), R.id.tv_number_cards));
    }

    @Test
    public void quizInProgress() {
        // Owning the product first lets the quiz show every card instead of ending at a locked
        // one.
        ownSky(true);
        // From the Quiz tab: Start, then the first category in the subject picker
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.nav_quiz);
        shadowOf(getMainLooper()).idle();
        click(main, R.id.btn_start);
        Intent started = next("QuizSubjectActivity");
        QuizSubjectActivity s = Robolectric.buildActivity(QuizSubjectActivity.class, started).setup().get();
        ((ViewPager) s.findViewById(R.id.vp_slider_quiz)).setCurrentItem(1, true);
        shadowOf(getMainLooper()).idle();
        click(s, R.id.btn_start);
        QuizInProgressActivity a = Robolectric.buildActivity(QuizInProgressActivity.class, next("QuizInProgressActivity")).setup().get();
        ViewPager vp = a.findViewById(R.id.vp_slider_quiz_progress);
        // Page 0 shows the first card's question and its subcategory and category names.
        assertEquals("What makes its own light?", text(page(vp, 0), R.id.tv_card));
        assertEquals("Stars - Night Sky", text(page(vp, 0), R.id.tv_subcategory_category));
        // Before any answer: card 1 of 3 and 0 percent.
        assertEquals("1/3 0 %", text(a, R.id.tv_card_progress) + " " + text(a, R.id.tv_progress_percent));
        // Starting the quiz already records a result for category 1 and card 1 in quiz 1.
        assertEquals("1", query("SELECT idCategory FROM tblQuizResult"));
        assertEquals("1", query("SELECT idQuiz FROM tblQuizCard WHERE idCard = 1"));

        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_show_answer).getVisibility());
        // Show answer opens the card detail with this activity named as parent and style 0.
        click(a, R.id.btn_show_answer);
        Intent i = next("CardDetailActivity");
        assertEquals("QuizInProgressActivity", i.getStringExtra("sParent"));
        assertEquals(0, i.getIntExtra("style", -1));
        assertNotNull(Robolectric.buildActivity(CardDetailActivity.class, i).setup().get());

        // A true answer stores confidence 1 and moves to page 1. One of 3 answered gives 100 / 3 =
        // 33 percent, and the progress bar holds 1.
        click(a, R.id.ib_result_true);
        assertEquals("1", query("SELECT confidence FROM tblQuizCard WHERE idCard = 1"));
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2/3 33 %", text(a, R.id.tv_card_progress) + " " + text(a, R.id.tv_progress_percent));
        assertEquals(1, ((ProgressBar) a.findViewById(R.id.progress_bar)).getProgress());
        // Show card on the second page opens card 2 with style 3.
        click(a, R.id.btn_show_card);
        i = next("CardDetailActivity");
        assertEquals(3, i.getIntExtra("style", -1));
        assertEquals(2, (int) ((Card) i.getSerializableExtra("card")).getId());

        // A false answer stores confidence 0. Two of 3 answered is 66.7, shown as 67 percent, so
        // the value is rounded rather than cut off.
        click(a, R.id.ib_result_false);
        assertEquals("0", query("SELECT confidence FROM tblQuizCard WHERE idCard = 2"));
        assertEquals("3/3 67 %", text(a, R.id.tv_card_progress) + " " + text(a, R.id.tv_progress_percent));
        // Answering the last card finishes the quiz and starts the finished screen.
        click(a, R.id.ib_result_true);
        assertTrue(a.isFinishing());
        QuizFinishedActivity f = Robolectric.buildActivity(QuizFinishedActivity.class, next("QuizFinishedActivity")).setup().get();
        // Go now sets RESULT_OK and passes the mode back as the string "1".
        click(f, R.id.btn_go_now);
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertEquals("1", shadowOf(f).getResultIntent().getStringExtra("mode"));
        assertTrue(f.isFinishing());
        // Go now's result, forwarded to the Quiz tab's request, brings up the Study tab with its last quiz
        shadowOf(main).receiveResult(started, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.nav_study, nav.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StudyFragment);
        // The Study tab shows the quiz just taken, with its 3 questions.
        assertEquals("Last quiz 3 questions", text(main, R.id.tv_last_quiz) + " " + text(main.findViewById(R.id.content_frame), R.id.tv_number_cards));

        // Titles in random order over all the product's cards, each page recorded as shown
        a = quiz(all(), 1, 1);
        vp = a.findViewById(R.id.vp_slider_quiz_progress);
        assertEquals(View.GONE, a.findViewById(R.id.btn_show_answer).getVisibility());
        List<String> pages = new ArrayList<>();
        // All seven pages are built through the adapter, whatever order the random mode chose.
        for (int n = 0; n < 7; n++) pages.add(text(page(vp, n), R.id.tv_card));
        // Only page 0 has been shown, so the join finds just its card, and it matches page 0
        // whatever order was drawn.
        assertEquals(pages.get(0), query("SELECT card_number || '. ' || title FROM tblCards JOIN tblQuizCard ON idCard = id"));
        // Sorting removes the random order so the full set of numbered titles can be compared.
        Collections.sort(pages);
        assertEquals(Arrays.asList("1. What a star is", "2. Planets", "3. Evening star", "4. New moon", "5. Full moon",
                "6. Waxing", "7. Waning"), pages);
    }

    /** showNext's ends: a locked card mid-quiz, and the last card answered without the product. */
    @Test
    public void quizInProgress_lockedCardAndTrialEnd() {
        ownSky(true);
        // Category 1 in mode 0 with titles style holds 4 cards, starting while the product is
        // owned.
        QuizInProgressActivity a = quiz(db.getCategoriesByProduct(1).get(1), 0, 1);
        assertEquals("1/4", text(a, R.id.tv_card_progress));
        click(a, R.id.ib_result_true);
        // Ownership is dropped after the first answer. The second answer then reaches a card that
        // is no longer available, which ends the quiz early.
        ownSky(false);
        assertEquals("2/4", text(a, R.id.tv_card_progress));
        click(a, R.id.ib_result_true);
        assertTrue(a.isFinishing());
        // Ending early starts both the purchase screen for Sky Watching and the finished screen.
        assertEquals("Sky Watching", ((Product) next("PurchaseContentActivity").getSerializableExtra("product")).getTitle());
        next("QuizFinishedActivity");

        // Category 0 has three cards; answering them all without owning the product also ends with
        // the purchase and finished screens.
        a = quiz(db.getCategoriesByProduct(1).get(0), 0, 0);
        for (int n = 0; n < 3; n++) click(a, R.id.ib_result_true);
        assertTrue(a.isFinishing());
        next("PurchaseContentActivity");
        next("QuizFinishedActivity");
    }

    /** DBAccess's quiz result and quiz-card records. */
    @Test
    public void quizResultAndQuizCardRecords() {
        // One result for category 1, then quiz cards keyed by card and question id, including a
        // repeated pair. The update sets confidence 1 on card 1, question 1.
        db.insertQuizResult(1);
        db.insertQuizCard(1, 1);
        db.insertQuizCard(1, 1);
        db.insertQuizCard(2, 2);
        db.updateQuizCard(1, 1, 1);
        Category result = db.getQuizResult().get(0);
        assertEquals("Night Sky", result.getName());
        List<Card> cards = result.getQuizCardList();
        assertEquals("What makes its own light?", cards.get(0).getQuestion());
        // Only the updated card has a confidence; the other stays null.
        assertEquals(Arrays.asList(1, null), Arrays.asList(cards.get(0).getConfidence(), cards.get(1).getConfidence()));

        // A new quiz drops the last one; a title-style card is kept once and answered by card
        db.insertQuizResult(2);
        // Inserting a new result empties tblQuizCard.
        assertEquals("0", query("SELECT COUNT(*) FROM tblQuizCard"));
        // Card 4 with a null question is inserted twice but kept once, so cards 4 and 5 give two
        // rows. The update then finds card 4 by card id alone.
        db.insertQuizCard(4, null);
        db.insertQuizCard(4, null);
        db.insertQuizCard(5, null);
        db.updateQuizCard(4, null, 0);
        assertEquals("1 2", query("SELECT COUNT(*) || ' ' || (SELECT COUNT(*) FROM tblQuizCard) FROM tblQuizResult WHERE idCategory = 2"));
        cards = db.getQuizResult().get(0).getQuizCardList();
        // A null question is read back as question id 0.
        assertEquals(0, cards.get(0).getQuestionId());
        assertEquals(Arrays.asList(0, null), Arrays.asList(cards.get(0).getConfidence(), cards.get(1).getConfidence()));
        // Only The Moon, category 2, is listed; the earlier result for category 1 no longer
        // appears.
        assertEquals("[The Moon]", db.getQuizAllResult().stream().map(Category::getName).collect(Collectors.toList()).toString());
    }
}
