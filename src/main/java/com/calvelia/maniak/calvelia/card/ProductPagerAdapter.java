/*
 * Supplies the category slider's pages, each inflated fresh from slider_categories. A page shows
 * the category's name, its card, note and favorite counts, and a gradient made from its two
 * colors. The page view itself serves as the key object, so isViewFromObject compares views and
 * destroyItem removes that view.
 */
package com.calvelia.maniak.calvelia.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;

public class ProductPagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<Category> categoryList;
    private Methods methods;

    ProductPagerAdapter (Activity activity, List<Category> categoryList){
        this.activity = activity;
        this.categoryList = categoryList;
        methods = new Methods();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The position indexes straight into the list, including the wrap-around copies that
        // ProductFragment adds at both ends.
        Category category = categoryList.get(position);

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.slider_categories, container, false);

        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvDescription = view.findViewById(R.id.tv_description);
        RelativeLayout rlColor = view.findViewById(R.id.rl_color);

        tvName.setText(category.getName());
        // For example, 12 cards, 3 notes and 1 favorite read "12 Cards  3 Notes 1 Favorites".
        tvDescription.setText(String.valueOf(category.getNumberOfCards())
                .concat(" Cards  ")
                .concat(String.valueOf(category.getNumberOfNotes())).concat(" Notes ")
                .concat(String.valueOf(category.getNumberOfFavorites())).concat(" Favorites"));
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so both
        // category colors must be valid color strings such as "#RRGGBB".
        rlColor.setBackground(methods.getGradient(Color.parseColor(category.getPrimary_color()), Color.parseColor(category.getSecondary_color())));
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view.equals(obj);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
