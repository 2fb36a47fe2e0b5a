/*
 * Provides the pages of the notes and highlights carousels, one page per Category, each colored
 * with that category's gradient. The page is chosen by getNumberOfCardsWithNotes, where -1 marks
 * the placeholder. A count of 1 opens the first card of the notes list directly, or its purchase
 * screen when access is denied. Any other count shows a card total and opens StudySeeAllFragment
 * in notes mode for that category alone. An empty list gets the placeholder appended, so the
 * carousel always has at least one page.
 */
package com.calvelia.maniak.calvelia.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.card.CardDetailActivity;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.services.Sync;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_MODE_NOT;

public class StudyNotesPagerAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * This is the caller's list itself; the placeholder is added to it, so it must be mutable.
     */
    private List<Category> categoryList;
    private Methods methods;
    private Sync sync;

    StudyNotesPagerAdapter(Activity activity, List<Category> categoryList) {
        this.activity = activity;
        this.categoryList = categoryList;
        this.methods = new Methods();
        this.sync = new Sync(activity.getApplicationContext(), activity);
        if (categoryList.size() == 0) {
            Category c = new Category();
            c.setName("Nothing here");
            c.setPrimary_color("#4C4C4C");
            c.setSecondary_color("#FFFFFF");
            // -1 is the sentinel that instantiateItem checks to show a name-only page.
            c.setNumberOfCardsWithNotes(-1);
            this.categoryList.add(c);
        }
    }

    @Override
    public @NonNull
    Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final Category c = categoryList.get(position);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.slider_study, container, false);

        TextView tv_description = view.findViewById(R.id.tv_description);
        TextView tv_name = view.findViewById(R.id.tv_name);
        RelativeLayout rl_color = view.findViewById(R.id.rl_color);

        // Color.parseColor throws on a malformed string, so every category needs valid color
        // strings.
        rl_color.setBackground(methods.getGradient(Color.parseColor(c.getPrimary_color()), Color.parseColor(c.getSecondary_color())));

        // The placeholder page gets no click listener.
        if (c.getNumberOfCardsWithNotes().intValue() == -1) {
            tv_description.setText(c.getName());
        } else if (c.getNumberOfCardsWithNotes().intValue() == 1) {
            tv_name.setText(String.valueOf(c.getProduct()));
            tv_description.setText(c.getNotesList().get(0).getTitle());
            view.setOnClickListener(v -> {
                try {
                    // Access is checked on each tap; any exception from the cast, the lookup or
                    // the navigation is logged and the tap is ignored.
                    if (sync.canAccess((Card) c.getNotesList().get(0))) {
                        Intent intent = new Intent(activity, CardDetailActivity.class);
                        intent.putExtra("card", c.getNotesList().get(0));
                        intent.putExtra("colorCard", c.getPrimary_color());
                        intent.putExtra("sParent", activity.getString(R.string.single_study_pager_adapter));
                        activity.startActivity(intent);
                    } else {
                        // Redirects using the product of the note's card.
                        Methods.redirectToPurchaseContent(activity.getApplicationContext(), c.getNotesList().get(0).getProduct());
                    }

                } catch (Exception e) {
                    Log.e("studyNotesPAError", e.toString());
                }
            });
        } else {
            // Counts of 0, 2 or more all land here; e.g. 5 shows "5 cards".
            tv_name.setText(String.valueOf(c.getNumberOfCardsWithNotes()).concat(" cards"));
            tv_description.setText(c.getName());
            view.setOnClickListener(v -> {

                // Shadows the field so the see-all screen receives only the tapped category.
                List<Category> categoryList = Collections.singletonList(c);

                Bundle bundle = new Bundle();
                bundle.putSerializable("mode", STUDY_MODE_NOT);
                bundle.putSerializable("categoryList", (Serializable) categoryList);

                Fragment fragment = new StudySeeAllFragment();
                fragment.setArguments(bundle);
                // The cast requires the hosting activity to be an AppCompatActivity.
                FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            });
        }
        // The returned view is the page key compared in isViewFromObject and removed in
        // destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // At least 1 after construction, because of the placeholder.
        return categoryList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
