/*
 * Shows a swipeable pager of the chosen product's categories, starting with an added "All Cards"
 * entry, and starts a quiz on the category that is showing. onCreate sets up the view holder and
 * database access. init then reads the product, mode and style extras, loads the category list,
 * adds the extra entry to its front, wires the views, and hands that same list to
 * QuizSubjectPagerAdapter. The field position is shared by the page listener, the dot row, the
 * saved preferences and the start button, so they all point at the same category index.
 */
package com.calvelia.maniak.calvelia.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;
import java.util.Objects;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.QUESTION_STYLE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.SEQ_MODE;

public class QuizSubjectActivity extends AppCompatActivity {

    private Holder holder;
    private Product product;
    private int mode;
    private int style;
    private List<Category> categoryList;
    /**
     * Index into categoryList of the page now showing. It starts at 0, the All Cards entry,
     * because the pager opens on its first page.
     */
    private int position = 0;
    private DBAccess dbAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_subject);
        holder = new Holder();
        dbAccess = new DBAccess(getApplicationContext());
        // init must run before addBottomDots, because it fills holder.llDots and adds the All
        // Cards entry that the dot count includes.
        init();
        addBottomDots();
    }

    private void init() {
        Intent intent = getIntent();
        product = (Product) intent.getSerializableExtra("product");
        mode = intent.getIntExtra("mode", SEQ_MODE);
        style = intent.getIntExtra("style", QUESTION_STYLE);

        categoryList = dbAccess.getCategoriesByProduct(product.getId());

        // Added before the adapter is created, so page 0 is always the All Cards entry and page n
        // shows database category n-1.
        addAllCategories();

        holder.vpSliderQuiz = findViewById(R.id.vp_slider_quiz);
        holder.llDots = findViewById(R.id.ll_dots);
        holder.btnStart = findViewById(R.id.btn_start);

        holder.btnStart.setOnClickListener(view -> {
            // Disabled on tap so a second tap cannot start a second quiz; only a later page
            // selection enables it again.
            holder.btnStart.setEnabled(false);
            saveLastQuizMode();
            Intent i = new Intent(getApplicationContext(), QuizInProgressActivity.class);
            // FORWARD_RESULT passes this activity's result target on to QuizInProgressActivity, so
            // a result it sets goes to whoever started this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            i.putExtra("product", product);
            i.putExtra("category", categoryList.get(position));
            i.putExtra("mode", mode);
            i.putExtra("style", style);
            startActivity(i);
        });

        QuizSubjectPagerAdapter viewPagerAdapter = new QuizSubjectPagerAdapter(QuizSubjectActivity.this, categoryList, style, product);
        holder.vpSliderQuiz.setAdapter(viewPagerAdapter);

        holder.vpSliderQuiz.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Updated before the dots are redrawn, because addBottomDots highlights
                // dots[position].
                position = pos;
                addBottomDots();
                holder.btnStart.setEnabled(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void saveLastQuizMode() {
        SharedPreferences pref = (Objects.requireNonNull(getApplicationContext()))
                .getSharedPreferences("preferenceFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("preferredLastQuizMode", mode);
        // True only when the selected page is the added entry with id 0; for example, page 0 gives
        // true and page 2 gives false.
        editor.putBoolean("preferredLastQuizAll", (categoryList.get(position).getId() == 0));
        editor.apply();
    }

    private void addAllCategories() {
        Category category = new Category();
        category.setId(0);
        // Counts cards across the whole product, so the adapter can show this entry in card style
        // without a per-category query.
        category.setNumberOfCards(dbAccess.getNumberOfCardsByProduct(product.getId()));
        category.setPrimary_color(product.getPrimary_color());
        category.setSecondary_color(product.getSecondary_color());
        category.setName("All Cards");
        categoryList.add(0, category);
    }

    private void addBottomDots() {
        int length = this.categoryList.size();
        TextView[] dots = new TextView[length];
        // Clearing first leaves one dot per category after each redraw, instead of adding another
        // row of dots.
        holder.llDots.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Methods.fromHtml("&#8226").toString());
            dots[i].setTextSize(45);
            dots[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorDisabled, null));
            holder.llDots.addView(dots[i]);
        }
        // Example: with four entries and position 2, four grey dots are added and the third is
        // turned white.
        if (dots.length > 0) {
            dots[position].setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
        }
    }

    /**
     * Holds the views found in init so the listeners and addBottomDots can reuse them.
     */
    private class Holder {
        ViewPager vpSliderQuiz;
        Button btnStart;
        LinearLayout llDots;
    }
}
