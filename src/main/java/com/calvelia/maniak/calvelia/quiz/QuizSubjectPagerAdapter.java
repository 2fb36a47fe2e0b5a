/*
 * Builds one page per category for the ViewPager, filled with the category's primary colour and
 * showing its name and a count. In question style the count comes from DBAccess, with the result
 * of Sync.canAccess on the product passed as an argument; otherwise the count stored on the
 * category is shown. Each page view also serves as its own key and is added to and removed from
 * the container here.
 */
package com.calvelia.maniak.calvelia.quiz;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.services.Sync;

import java.text.ParseException;
import java.util.List;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.QUESTION_STYLE;

public class QuizSubjectPagerAdapter extends PagerAdapter {

    private Activity _activity;
    private List<Category> _list;
    private int style;
    private DBAccess dbAccess;
    private Sync sync;
    private Product product;

    QuizSubjectPagerAdapter(Activity activity, List<Category> list, int style, Product product) {
        this._activity = activity;
        // Kept by reference, so the All Cards entry the activity added at index 0 is what this
        // adapter sees.
        this._list = list;
        this.style = style;
        this.dbAccess = new DBAccess(activity.getApplicationContext());
        this.sync = new Sync(activity.getApplicationContext(), activity);
        this.product = product;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        Category category = _list.get(position);

        // Inflated without attaching so it is added to the container once, below, after its fields
        // are set.
        View viewLayout = inflater.inflate(R.layout.slider_quiz_subject, container, false);

        RelativeLayout ll_color = viewLayout.findViewById(R.id.ll_color);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        ll_color.setBackgroundColor(Color.parseColor(category.getPrimary_color()));

        TextView tv_name = viewLayout.findViewById(R.id.tv_name);
        tv_name.setText(category.getName());

        TextView tv_number_cards = viewLayout.findViewById(R.id.tv_number_cards);

        try {
            // Besides returning a flag, Sync.canAccess may show a toast and open sign-in when the
            // stored session or purchase has lapsed.
            boolean canAccess = sync.canAccess(product);
            // Id 0 is the All Cards entry, so its question count covers the whole product instead
            // of one category.
            if (category.getId() == 0 && style == QUESTION_STYLE) {
                int qty = dbAccess.getQuestionsByProductQty(product.getId(), canAccess);
                tv_number_cards.setText(String.valueOf(qty).concat(" questions"));
            } else if (style == QUESTION_STYLE) {
                int qty = dbAccess.getQuestionsByCategoryQty(category.getId(), canAccess);
                tv_number_cards.setText(String.valueOf(qty).concat(" questions"));
            } else {
                int qty = category.getNumberOfCards();
                tv_number_cards.setText(String.valueOf(qty).concat(" cards"));
            }
        } catch (ParseException e) { e.printStackTrace(); }

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public int getCount() {
        return this._list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a view matches only its own
        // key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
