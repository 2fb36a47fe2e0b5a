/*
 * Adapts a single Card to a list that always has exactly one row, built from the row_product_cards
 * layout. getView shows the card number on the given background drawable, a confidence icon and an
 * HTML title. The showCat flag picks what the two lower text fields show: either the product title
 * and category name, or the note count and last-read value. SubcategoriestListAdapter builds one
 * of these for each card, with showCat false.
 */
package com.calvelia.maniak.calvelia.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.utils.Methods;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.RESULT_GOOD;

public class CardsListAdapter extends BaseAdapter{
    private Card card;
    private Context context;
    private Drawable drawable;
    private boolean showCat;

    /**
     * drawable becomes the number badge's background, and showCat stays fixed for the adapter's
     * lifetime.
     */
    public CardsListAdapter(Context context, Card card, Drawable drawable, boolean showCat) {
        this.card = card;
        this.context = context;
        this.drawable = drawable;
        this.showCat = showCat;
    }

    @Override
    public int getCount() {
        // The adapter wraps one card, so getItem and getView use that same card at every position.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return card;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row carries its Holder in its tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_product_cards, null);

            holder = new Holder();
            holder.tvCardNumber = convertView.findViewById(R.id.tv_card_number);
            holder.tvTitle = convertView.findViewById(R.id.tv_title);
            holder.tvNumberOfNotes = convertView.findViewById(R.id.tv_number_notes);
            holder.tvTimeAgo = convertView.findViewById(R.id.tv_time_ago);
            holder.ivConfidence = convertView.findViewById(R.id.iv_confidence);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        String title;

        holder.tvCardNumber.setText(String.valueOf(card.getCard_number()));
        holder.tvCardNumber.setBackground(drawable);

        int numberOfNotes = card.getNumberOfNotes();
        if (showCat) {
            holder.tvNumberOfNotes.setText(card.getProduct().getTitle());
            holder.tvTimeAgo.setText(card.getCategory().getName());
        } else {
            // With no notes, the count line is hidden instead of showing "0 annotations"; three
            // notes show "3 annotations".
            if (numberOfNotes > 0) {
                holder.tvNumberOfNotes.setText(String.valueOf(card.getNumberOfNotes()).concat(" annotations"));
            } else {
                holder.tvNumberOfNotes.setVisibility(View.GONE);
            }
            holder.tvTimeAgo.setText(String.valueOf(card.getLastRead()));
        }

        // A null confidence means no result is recorded, so no icon is shown. RESULT_GOOD gets the
        // full-pass icon in the darker tint, and any other value gets the no-pass icon in gray.
        if (card.getConfidence() == null) {
            holder.ivConfidence.setVisibility(View.GONE);
        } else if (card.getConfidence() == RESULT_GOOD) {
            holder.ivConfidence.setVisibility(View.VISIBLE);
            holder.ivConfidence.setImageDrawable(context.getDrawable(R.drawable.full_pass_quiz));
            holder.ivConfidence.setColorFilter(context.getColor(R.color.colorBlack70));
        } else {
            holder.ivConfidence.setVisibility(View.VISIBLE);
            holder.ivConfidence.setImageDrawable(context.getDrawable(R.drawable.no_pass_quiz));
            holder.ivConfidence.setColorFilter(context.getColor(R.color.grayTheme));
        }

        // A questionId of 0 selects the card's title, and any other id shows its question text
        // instead; either one is camel-cased and then parsed as HTML.
        if (card.getQuestionId() == 0) {
            title = Methods.toCamelCase(card.getTitle());
        } else {
            title = Methods.toCamelCase(card.getQuestion());
        }
        // The flagged fromHtml overload exists only from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.tvTitle.setText(Html.fromHtml(title));
        }


        return convertView;
    }

    class Holder {
        TextView tvCardNumber;
        TextView tvTitle;
        TextView tvNumberOfNotes;
        TextView tvTimeAgo;
        ImageView ivConfidence;
    }
}
