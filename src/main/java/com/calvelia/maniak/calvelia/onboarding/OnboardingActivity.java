/*
 * Runs a three-page introduction in a ViewPager and then sends the user on to the main screen.
 * onCreate builds the page list from drawable and string resources. init then wires the views, the
 * buttons and an OnboardingPagerAdapter over that same list, and addBottomDots draws the page
 * indicator. The page change listener keeps the indicator and the set of buttons in step with the
 * current page. Skip, finish and back all lead to the main screen, either through
 * Methods.redirectToMain or through a direct MainActivity intent.
 */
package com.calvelia.maniak.calvelia.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.MainActivity;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Onboarding;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.ArrayList;
import java.util.List;

public class OnboardingActivity extends AppCompatActivity {
    // Hold the views
    private static class Holder{
        ViewPager vpSliderOb;
        LinearLayout llDots;
        Button btnNext, btnSkip, btnFinish;
    }
    private Holder holder;
    /**
     * Page data shared by reference with the pager adapter; its size also sets the dot count and
     * decides which page counts as the last one.
     */
    private List<Onboarding> onboardingList;
    private Methods methods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        holder = new Holder();
        methods = new Methods();
        onboardingList = new ArrayList<>();

        Onboarding onboarding = new Onboarding(R.drawable.illustration_onboarding_page1, getApplicationContext().
                getString(R.string.title_onboarding_1), getApplicationContext()
                .getString(R.string.text_onboarding_1));
        onboardingList.add(onboarding);
        Onboarding onboarding2 = new Onboarding(R.drawable.illustration_onboarding_page2, getApplicationContext().
                getString(R.string.title_onboarding_2), getApplicationContext()
                .getString(R.string.text_onboarding_2));
        onboardingList.add(onboarding2);
        Onboarding onboarding3 = new Onboarding(R.drawable.illustration_onboarding_page3, getApplicationContext().
                getString(R.string.title_onboarding_3), getApplicationContext()
                .getString(R.string.text_onboarding_3));
        onboardingList.add(onboarding3);
        // The list must be filled before init, since the adapter and the last-page test read it,
        // and init must run before addBottomDots, which uses llDots set there.
        init();
        addBottomDots(0);

    }

    private void init(){
        holder.vpSliderOb = findViewById(R.id.vp_slider_ob);
        holder.llDots = findViewById(R.id.ll_dots);
        holder.btnNext = findViewById(R.id.ib_next);
        holder.btnFinish = findViewById(R.id.btn_finish);
        holder.btnSkip = findViewById(R.id.btn_skip);

        // Moves forward one page; the pager's listener then updates the dots and buttons.
        holder.btnNext.setOnClickListener(view -> holder.vpSliderOb.
                setCurrentItem(holder.vpSliderOb.
                        getCurrentItem() + 1));

        holder.btnSkip.setOnClickListener(view -> methods.redirectToMain(getApplicationContext()));

        holder.btnFinish.setOnClickListener(view -> methods.redirectToMain(getApplicationContext()));
        OnboardingPagerAdapter onboardingPagerAdapter = new OnboardingPagerAdapter(this, onboardingList);
        holder.vpSliderOb.setAdapter(onboardingPagerAdapter);

        // Set a page change listener
        holder.vpSliderOb.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                addBottomDots(i);
                // On the last page show only the finish button
                if (holder.vpSliderOb.getCurrentItem() + 1 == onboardingList.size()) {
                    holder.btnNext.setVisibility(View.GONE);
                    holder.btnSkip.setVisibility(View.INVISIBLE);
                    holder.btnFinish.setVisibility(View.VISIBLE);
                } else {
                    holder.btnNext.setVisibility(View.VISIBLE);
                    holder.btnSkip.setVisibility(View.VISIBLE);
                    holder.btnFinish.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    /**
     * Rebuilds the whole indicator on every call: one text dot per page in the disabled colour,
     * then the dot at currentPage is recoloured with the pressed colour, so currentPage must be a
     * valid page index.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dotsActive = new TextView[onboardingList.size()];

        // Clearing first stops the dots from piling up each time the page changes.
        holder.llDots.removeAllViews();
        for (int i = 0; i < dotsActive.length; i++) {
            dotsActive[i] = new TextView(this);
            dotsActive[i].setText(Methods.fromHtml("&#8226"));// &#8226 -> Symbol of image dot
            dotsActive[i].setTextSize(45);
            dotsActive[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorDisabled, null));
            holder.llDots.addView(dotsActive[i]);
        }

        // Guards the index lookup when the page list is empty.
        if (dotsActive.length > 0) {
            dotsActive[currentPage].setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPressed, null));
        }
    }

    @Override
    public void onBackPressed() {
        // super lets the default back handling close this screen; MainActivity is then started
        // with NO_HISTORY, so it is not kept in the back stack once the user leaves it.
        super.onBackPressed();
        Intent i = new Intent(OnboardingActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }
}
