/*
 * Runs one quiz session over the cards of a product or category, shown one per page in a
 * ViewPager. On creation it reads product, category, mode and style from the intent, loads the
 * cards, records a quiz result for the category and a quiz entry for the first card. Each page
 * change records the new card and updates progress; each true or false tap stores a score for the
 * current card and swipes to the next page. Moving past the last card, or onto a card the user
 * cannot access, opens QuizFinishedActivity, the latter also opening the purchase screen.
 */
package com.calvelia.maniak.calvelia.quiz;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.card.CardDetailActivity;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Globals;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.services.Sync;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.Collections;
import java.util.List;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.QUESTION_STYLE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.RAN_MODE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.RESULT_GOOD;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.RESULT_LOW;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.SEQ_MODE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.TITLE_STYLE;

public class QuizInProgressActivity extends AppCompatActivity {

    private List<Card> cardList;
    private Category category;
    private Product product;
    /**
     * The index of the card on screen; both the pager listener and showNext keep it in step with
     * the page.
     */
    private int position = 0, mode, style;

    private DBAccess dbAccess;
    private Sync sync;

    private Holder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_progress);

        holder = new Holder();
        dbAccess = new DBAccess(getApplicationContext());
        sync = new Sync(getApplicationContext(), this);

        init();
        // Called after init, which binds the progress views it writes to.
        setProgress();

    }

    class Holder{

        ViewPager vpSliderQuiz;
        ProgressBar progressBar;
        Button btnShowCard, btnShowAnswer;
        TextView tvCardProgress, tvProgressPercent;
        ImageButton ibResultFalse, ibResultTrue;
    }


    private void init(){

        Intent intent = getIntent();
        category = (Category) intent.getSerializableExtra("category");
        product = (Product) intent.getSerializableExtra("product");
        mode = intent.getIntExtra("mode",SEQ_MODE);
        style = intent.getIntExtra("style",QUESTION_STYLE);

        Globals globals = Globals.getInstance();

        holder.btnShowAnswer = findViewById(R.id.btn_show_answer);
        holder.btnShowAnswer.setOnClickListener(v -> {

            Card card = cardList.get(position);
            Intent intentD = new Intent(getApplicationContext(), CardDetailActivity.class);
            intentD.putExtra("card", card);
            intentD.putExtra("index", cardList.indexOf(card));
            intentD.putExtra("categoryId", category.getId());
            intentD.putExtra("colorCard", category.getPrimary_color());
            intentD.putExtra("sParent", getString(R.string.quiz_in_progress_activity));
            intentD.putExtra("style", style);

            // CardDetailActivity gets the whole list through the Globals singleton instead of the
            // intent.
            globals.setCardList(cardList);

            intentD.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentD);

        });


        // Order matters: the list must be loaded before insertQuizCard records the first card and
        // before the adapter and progress bar read its size; with no cards insertQuizCard finishes
        // the activity.
        getCardList();
        insertQuizCard();

        holder.tvCardProgress = findViewById(R.id.tv_card_progress);
        holder.tvProgressPercent = findViewById(R.id.tv_progress_percent);

        holder.btnShowCard = findViewById(R.id.btn_show_card);
        holder.btnShowCard.setOnClickListener(view -> {
            Card card = cardList.get(position);
            Intent intentD = new Intent(getApplicationContext(), CardDetailActivity.class);
            intentD.putExtra("card", card);
            intentD.putExtra("index", cardList.indexOf(card));
            intentD.putExtra("categoryId", category.getId());
            intentD.putExtra("colorCard", category.getPrimary_color());
            intentD.putExtra("sParent", getString(R.string.quiz_in_progress_activity));
            // Passes 3 instead of the quiz style, so this view of the card differs from the answer
            // button's.
            intentD.putExtra("style", 3);
            globals.setCardList(cardList);
            intentD.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentD);

        });

        holder.ibResultFalse = findViewById(R.id.ib_result_false);
        holder.ibResultFalse.setOnClickListener(view -> setQuizResult(RESULT_LOW));

        holder.ibResultTrue = findViewById(R.id.ib_result_true);
        holder.ibResultTrue.setOnClickListener(view -> setQuizResult(RESULT_GOOD));

        holder.vpSliderQuiz = findViewById(R.id.vp_slider_quiz_progress);
        // The adapter gets the same list object, so the shuffle done in getCardList is what the
        // pages show.
        QuizInProgressPagerAdapter quizInProgressPagerAdapter = new QuizInProgressPagerAdapter(this, cardList, style);
        holder.vpSliderQuiz.setAdapter(quizInProgressPagerAdapter);
        holder.vpSliderQuiz.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float v, int i1) { }
            @Override
            public void onPageSelected(int pos) {
                // Every page change, by swipe or by setCurrentItem, records the newly shown card,
                // then checks access for it without swiping again.
                position = pos;

                insertQuizCard();
                showNext(false, position);

            }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        holder.progressBar = findViewById(R.id.progress_bar);
        holder.progressBar.setMax(cardList.size());
        holder.progressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    private void setQuizResult(int result){

        // Question style stores the question id with the score; title style stores null instead.
        Card card = cardList.get(position);

        if (style == QUESTION_STYLE)
            dbAccess.updateQuizCard(card.getId(), card.getQuestionId(), result);
        else
            dbAccess.updateQuizCard(card.getId(), null, result);

        // For a list of 10 cards, a score on position 9 calls showNext with 10, which is past the
        // end and opens the finished screen.
        showNext(true, position+1);


    }

    private void insertQuizCard(){

        // Nothing to quiz: leave the screen
        if (cardList.size() == 0){
            finish();
            return;
        }


        Card card = cardList.get(position);

        if (style == QUESTION_STYLE)
            dbAccess.insertQuizCard(card.getId(), card.getQuestionId());
        else
            dbAccess.insertQuizCard(card.getId(), null);
    }


    private void getCardList(){

        try {

            // Access is checked once for the product and passed to each query.
            boolean canAccess = sync.canAccess(product);

            // A category id of 0 means the whole product: questions or cards come from the
            // product, otherwise from the category, chosen by style.
            if (category.getId() == 0 && style == QUESTION_STYLE){
                cardList = dbAccess.getQuestionsByProduct(product.getId(), canAccess);
            } else if (category.getId() == 0 && style == TITLE_STYLE){
                cardList = dbAccess.getCardsByProduct(product.getId(), canAccess);
            } else if (style == QUESTION_STYLE){
                cardList = dbAccess.getQuestionsByCategory(category.getId(), canAccess);
            } else{
                cardList = dbAccess.getCardsByCategory(category.getId(), canAccess);
            }

            // The shuffle happens once after loading, so the order holds for the whole session.
            if (mode == RAN_MODE)
                Collections.shuffle(cardList);

            if (style == QUESTION_STYLE)
                holder.btnShowAnswer.setVisibility(View.VISIBLE);

            // Inserting section into QuizResult
            if (cardList.size() > 0)
                dbAccess.insertQuizResult(category.getId());

        } catch (Exception e){
            Log.e("quizInProgErr", e.toString());
        }

    }

    /**
     * The position parameter shadows the field. Three cases: past the end with product access,
     * finish; a card the user can access, move there and refresh progress; anything else, finish
     * and open the purchase screen for the product.
     */
    private void showNext(boolean bSwipe, int position){


        try {

            if (cardList.size() <= position && sync.canAccess(product)){
                redirectToQuizFinished();
                return;
            } else if (cardList.size() > position && sync.canAccess(cardList.get(position))){

                if (bSwipe)
                    holder.vpSliderQuiz.setCurrentItem(position, true);

                setProgress();
                return;

            } else {
                redirectToQuizFinished();
                Methods.redirectToPurchaseContent(getApplicationContext(), product);
                finish();
            }

        } catch (Exception e){
            Log.e("QuizInProgressErr", e.toString());
        }

    }

    private void redirectToQuizFinished(){

        holder.ibResultFalse.setEnabled(false);
        holder.ibResultTrue.setEnabled(false);

        Intent intent = new Intent(getApplicationContext(), QuizFinishedActivity.class);
        // FORWARD_RESULT passes the pending result request made by QuizFragment on to
        // QuizFinishedActivity, so its result goes back to the fragment.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * For 10 cards at position 3 the bar shows 3 of 10 and the label shows 4/10; the percent comes
     * from Methods.getPercent with size and position.
     */
    private void setProgress(){

        holder.progressBar.setProgress(position);
        holder.tvProgressPercent.setText(String.valueOf(Methods.getPercent(cardList.size(), position)).concat(" %"));
        holder.tvCardProgress.setText(String.valueOf(position+1).concat("/").concat(String.valueOf(cardList.size())));

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Recreates the database helper if the field is null when the activity restarts.
        if (dbAccess == null){
            dbAccess = new DBAccess(getApplicationContext());
        }
    }
}
