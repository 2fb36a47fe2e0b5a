/*
 * Binds one list row per category, showing a title, a card count and a stack of nested card lists
 * whose source depends on mode: favorites, notes or quiz cards. getView puts the row's cards into
 * cardListByCategory, merges them into the running cardList, clears the row's container and calls
 * createCard for each card. createCard reads the inflater and holder fields that getView has just
 * set, so it must only run inside getView. A card click either opens CardDetailActivity on the
 * shared cardList or, when Sync refuses access, opens the purchase screen for the card's product.
 */
package com.calvelia.maniak.calvelia.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.card.CardDetailActivity;
import com.calvelia.maniak.calvelia.card.CardsListAdapter;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Globals;
import com.calvelia.maniak.calvelia.services.Sync;
import com.calvelia.maniak.calvelia.utils.GeneralInfo;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static android.content.Context.MODE_PRIVATE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.QUESTION_STYLE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.RAN_MODE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.SEQ_MODE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_MODE_FAV;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_MODE_NOT;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_QUIZ;

public class StudySeeAllAdapter extends BaseAdapter {

    private Context context;
    private int mode;
    /**
     * Filled by addAll in the constructor, so clearing it on a card click empties this adapter's
     * rows without touching the list the caller passed in.
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * cardList collects every card bound so far across all rows, each once however often its row
     * is bound again. The click handler publishes it to Globals and takes the clicked card's index
     * from it, so paging in the detail screen follows the order in which rows were first bound.
     */
    private List<Card> cardListByCategory, cardList = new ArrayList<>();
    private LayoutInflater inflater;
    private Holder holder;
    private Methods methods;
    private boolean showCat = false;
    /**
     * quizMode and quizAll are reloaded from preferences by getLastQuizMode each time a quiz row
     * is bound.
     */
    private int quizMode;
    private boolean quizAll;
    private Sync sync;

    /**
     * c must not be null, since addAll throws on null; activity is only handed to Sync.
     */
    StudySeeAllAdapter(Context context, int mode, List<Category> c, Activity activity) {
        this.context = context;
        this.mode = mode;
        this.categoryList.addAll(c);
        this.holder = new Holder();
        methods = new Methods();
        sync = new Sync(context, activity);
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Category category = categoryList.get(i);
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row gets a new Holder stored as its tag; a recycled row hands back its tag
        // instead of repeating the findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.row_product_subcategories, null);

            holder = new Holder();

            holder.tvSubcategoryName = view.findViewById(R.id.tv_subcategory_name);
            holder.tvNumberCards = view.findViewById(R.id.tv_number_cards);

            holder.llCards = view.findViewById(R.id.ll_cards);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // Each mode branch sets cardListByCategory, which the merge and card loop below read, so
        // mode is expected to be one of the three study constants.
        if (mode == STUDY_MODE_FAV) {
            cardListByCategory = category.getFavoritesList();
            holder.tvNumberCards.setText(String.valueOf(category.getFavoritesList().size()).concat(" cards"));
            holder.tvSubcategoryName.setText(category.getName());
        } else if (mode == STUDY_MODE_NOT) {
            cardListByCategory = category.getNotesList();
            holder.tvNumberCards.setText(String.valueOf(category.getNotesList().size()).concat(" cards"));
            holder.tvSubcategoryName.setText(category.getName());
        } else if (mode == STUDY_QUIZ) {
            getLastQuizMode();
            // After a random quiz over all categories, the row shows the last-quiz label. showCat
            // then stays true for every later row and is passed to each CardsListAdapter.
            if (quizMode == RAN_MODE && quizAll) {
                showCat = true;
                holder.tvSubcategoryName.setText(context.getString(R.string.text_last_quiz));
            } else {
                holder.tvSubcategoryName.setText(category.getName());
            }
            cardListByCategory = category.getQuizCardList();
            // The label follows the saved quiz style, which defaults to QUESTION_STYLE: 5 quiz
            // cards read "5 questions" under that style and "5 cards" under any other.
            int preferredQuizStyle = Objects.requireNonNull(context).getSharedPreferences(GeneralInfo.PREFERENCE_FILE_KEY, MODE_PRIVATE).getInt(GeneralInfo.PREFERENCE_QUIZ_STYLE, QUESTION_STYLE);
            holder.tvNumberCards.setText(String.valueOf(cardListByCategory.size()).concat(preferredQuizStyle == QUESTION_STYLE ? " questions" : " cards"));
        }


        // Merging before the card views exist means cardList already holds this row's cards when
        // any of them is clicked.
        addToCardList();

        // A recycled row still carries card views from the category it showed before; without this
        // they would pile up under the new ones.
        holder.llCards.removeAllViews();

        for (Card c : cardListByCategory) {
            createCard(c);
        }

        return view;

    }


    private void createCard(final Card c) {

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.row_subcategories_card, null, false);
        SwipeMenuListView listViewCard = linearLayout.findViewById(R.id.smlv_cards);

        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
        // which ends this row's binding.
        GradientDrawable gradientDrawable = methods.getGradient(Color.parseColor(c.getCategory().getPrimary_color()), Color.parseColor(c.getCategory().getSecondary_color()));

        CardsListAdapter cardsListAdapter = new CardsListAdapter(context, c, gradientDrawable, showCat);
        listViewCard.setAdapter(cardsListAdapter);
        listViewCard.setEnabled(true);

        listViewCard.setOnItemClickListener((adapterView, view, pos, l) -> {
            try {
                // Any exception inside the handler, from the access check or the launch, is only
                // logged, so the click then does nothing visible.
                if (sync.canAccess(c)) {
                    // Emptying the rows before leaving means the list shows nothing until the
                    // fragment builds a new adapter from its own list in onResume.
                    categoryList.clear();
                    notifyDataSetChanged();
                    //  ADDING TO GLOBALS ALL THE CARDS, IN ORDER TO ACHIEVE PAGING SWIPE
                    Globals.getInstance().setCardList(cardList);
                    Intent intent = new Intent(context, CardDetailActivity.class);
                    // NEW_TASK is required when context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("card", c);
                    // Rows A with a1, a2 and B with b1, bound in that order, give cardList [a1,
                    // a2, b1], so clicking b1 sends 2; indexOf matches with equals.
                    intent.putExtra("index", cardList.indexOf(c));
                    intent.putExtra("sParent", context.getString(R.string.study_pager_adapter));
                    context.startActivity(intent);
                } else {
                    // Denied cards lead to the purchase screen for the product returned by the
                    // clicked card.
                    Methods.redirectToPurchaseContent(context, c.getProduct());
                }
            } catch (Exception e) {
                Log.e("studySeeAllErr", e.toString());
            }
        });

        holder.llCards.addView(linearLayout);

    }

    /**
     * With no stored last quiz, the defaults SEQ_MODE and false make quiz rows show the category
     * name.
     */
    private void getLastQuizMode() {
        SharedPreferences prefs = Objects.requireNonNull(context).
                getSharedPreferences(GeneralInfo.PREFERENCE_FILE_KEY, MODE_PRIVATE);
        quizMode = prefs.getInt(GeneralInfo.PREFERENCE_LAST_QUIZ_MODE, SEQ_MODE);
        quizAll = prefs.getBoolean(GeneralInfo.PREFERENCE_LAST_QUIZ_ALL, false);
    }

    private void addToCardList() {
        for (Card c : cardListByCategory) {
            if (!cardList.contains(c)) cardList.add(c);
        }
    }

    class Holder {
        TextView tvSubcategoryName, tvNumberCards;
        LinearLayout llCards;
    }
}
