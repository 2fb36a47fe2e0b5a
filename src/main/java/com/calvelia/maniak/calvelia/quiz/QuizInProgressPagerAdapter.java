/*
 * Supplies one page per card to the quiz ViewPager. Each page has a gradient from the card's
 * category colours, the question or the numbered title depending on style, rendered as HTML, with
 * a font size chosen by the text's length, and a subcategory and category label. Pages are added
 * on demand and removed when the pager drops them.
 */
package com.calvelia.maniak.calvelia.quiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.QUESTION_STYLE;

public class QuizInProgressPagerAdapter extends PagerAdapter {

   private Activity activity;
   private Methods methods;
   private List<Card> cardList;
   private int style;

   /**
    * The list is held by reference, so its order, as the activity may shuffle it, is the page
    * order.
    */
   QuizInProgressPagerAdapter(Activity activity, List<Card> cardList, int style){

       this.activity = activity;
       this.cardList = cardList;
       this.style = style;
       methods = new Methods();
   }


    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Card card = cardList.get(position);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.slider_quiz_progress, container, false);


        RelativeLayout rlColor = view.findViewById(R.id.ll_color);
        rlColor.setBackground(methods.getGradient(
                Color.parseColor(card.getCategory().getPrimary_color()),
                Color.parseColor(card.getCategory().getSecondary_color())
        ));


        TextView tvCard = view.findViewById(R.id.tv_card);

        String sCard;
        // Question style shows the question; any other style shows the card number and title, for
        // example "12. Title".
        if (style == QUESTION_STYLE)
            sCard = card.getQuestion();
        else
            sCard = card.getCard_number() + ". " + card.getTitle();


        // The mode argument of Html.fromHtml exists from Android N; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvCard.setText(Html.fromHtml(sCard, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvCard.setText(Html.fromHtml(sCard));
        }


        // Size steps by raw string length, HTML tags included: up to 80 characters gives 36, 81 to
        // 120 gives 30, longer gives 27; a 100-character question gets 30.
        int fontCardSize = 36;

        if (sCard.length() > 120)
            fontCardSize = 27;
        else if (sCard.length() > 80)
            fontCardSize = 30;

        tvCard.setTextSize(fontCardSize);

        TextView tvInfo = view.findViewById(R.id.tv_subcategory_category);
        tvInfo.setText(card.getSubcategory() + " - " + card.getCategory().getName());

        // The page must be added to the container here, since the pager only keeps the returned
        // object.
        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
       return cardList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
       // The page object returned by instantiateItem is the view itself, so identity with the view
       // is enough.
       return  view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
       container.removeView((View) object);
    }



}
