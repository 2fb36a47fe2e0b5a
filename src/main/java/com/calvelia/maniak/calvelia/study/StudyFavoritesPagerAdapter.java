/*
 * Provides the pages of the favourites carousel, one page per Category, each inflated from
 * slider_study and filled with that category's color gradient. A category with no favourites list
 * only shows its name. A category with exactly one favourite opens that card, or its purchase
 * screen when the card cannot be accessed. Any other category shows a card count and opens
 * StudySeeAllFragment restricted to that category. An empty list gets one placeholder category
 * appended, so there is always a page to show.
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

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_MODE_FAV;

public class StudyFavoritesPagerAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * This is the caller's own list, not a copy; the constructor may append to it, so it must be
     * mutable.
     */
    private List<Category> categoryList;
    private Methods methods;
    private Sync sync;

    StudyFavoritesPagerAdapter(Activity activity, List<Category> categoryList) {
        this.activity = activity;
        this.categoryList = categoryList;
        this.methods = new Methods();
        this.sync = new Sync(activity.getApplicationContext(), activity);
        // The placeholder only gets a name and colors, so its page shows just the name.
        if (categoryList.size() == 0) {
            Category c = new Category();
            c.setName("Nothing here");
            c.setPrimary_color("#4C4C4C");
            c.setSecondary_color("#FFFFFF");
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

        // Color.parseColor throws on malformed strings, so every category needs color strings in a
        // form like "#4C4C4C".
        rl_color.setBackground(methods.getGradient(Color.parseColor(c.getPrimary_color()), Color.parseColor(c.getSecondary_color())));

        // This page gets no click listener, so it cannot be tapped.
        if (c.getFavoritesList() == null) {
            tv_description.setText(c.getName());
        } else if (c.getFavoritesList().size() == 1) {
            // String.valueOf turns a null product into the text "null".
            tv_name.setText(String.valueOf(c.getProduct()));
            tv_description.setText(c.getFavoritesList().get(0).getTitle());
            view.setOnClickListener(v -> {
                try {
                    // Whether the card is accessible decides between opening the detail screen and
                    // redirecting to purchase; any exception here is logged and the tap does
                    // nothing.
                    if (sync.canAccess((Card) c.getFavoritesList().get(0))) {
                        Intent intent = new Intent(activity, CardDetailActivity.class);
                        intent.putExtra("card", c.getFavoritesList().get(0));
                        intent.putExtra("colorCard", c.getPrimary_color());
                        intent.putExtra("sParent", activity.getString(R.string.single_study_pager_adapter));
                        activity.startActivity(intent);
                    } else {
                        // Uses the favourite's own product, not the category's.
                        Methods.redirectToPurchaseContent(activity.getApplicationContext(), c.getFavoritesList().get(0).getProduct());
                    }

                } catch (Exception e) {
                    Log.e("studyFavoritesPAError", e.toString());
                }
            });
        } else {
            // The count comes from getNumberOfFavorites rather than the list size; a non-null list
            // of size 0 also lands in this branch.
            tv_name.setText(String.valueOf(c.getNumberOfFavorites()).concat(" cards"));
            tv_description.setText(c.getName());
            view.setOnClickListener(v -> {

                // Shadows the field: the see-all screen receives only this one category.
                List<Category> categoryList = Collections.singletonList(c);

                Bundle bundle = new Bundle();
                bundle.putSerializable("mode", STUDY_MODE_FAV);
                bundle.putSerializable("categoryList", (Serializable) categoryList);

                Fragment fragment = new StudySeeAllFragment();
                fragment.setArguments(bundle);
                // The cast requires the hosting activity to be an AppCompatActivity.
                FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment);
                // Adding to the back stack lets Back return to the study screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            });
        }
        // The page view itself is the key returned to the ViewPager, which is why isViewFromObject
        // and destroyItem work on the view directly.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Never 0 once constructed, because of the placeholder.
        return categoryList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Because the key is the view, removing it is all the cleanup needed.
        container.removeView((View) object);
    }
}
