/*
 * Supplies the onboarding pages to a ViewPager, with one inflated slider view for each entry in
 * the list it is given. Each page view serves as its own key: instantiateItem adds it to the
 * container and returns it, isViewFromObject matches by equality, and destroyItem removes it
 * again.
 */
package com.calvelia.maniak.calvelia.onboarding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Onboarding;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OnboardingPagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<Onboarding> onboardingList;

    OnboardingPagerAdapter(Activity activity, List<Onboarding> onboardingList){
        this.activity = activity;
        this.onboardingList = onboardingList;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position){
        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, so the view can be filled in before it is added to the
        // container below.
        View view = layoutInflater.inflate(R.layout.slider_onboarding, container, false);

        ImageView ivSlider = view.findViewById(R.id.iv_slider);
        // The page image is a drawable resource id, used both as the thing to load and as the
        // placeholder.
        Picasso.with(activity.getApplicationContext()).load(onboardingList.get(position).getImage())
                .placeholder(onboardingList.get(position).getImage()).into(ivSlider);

        TextView title = view.findViewById(R.id.tv_title);
        title.setText(onboardingList.get(position).getTitle());

        TextView description = view.findViewById(R.id.tv_content);
        description.setText(onboardingList.get(position).getContent());

        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Reads the shared list each time, so the page count follows that list.
        return onboardingList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
