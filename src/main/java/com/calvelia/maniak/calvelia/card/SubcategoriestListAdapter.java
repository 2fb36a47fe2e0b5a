/*
 * Renders a category's subcategories, one row each, with a stack of card views under each row. The
 * cards are read from the database using the current search text. Every card gets its own
 * SwipeMenuListView, backed by a one-item CardsListAdapter and the category's gradient. Tapping a
 * card asks Sync whether it can be opened: if so, CardDetailActivity starts with the card and
 * category; otherwise the user is sent to buy the product.
 */
package com.calvelia.maniak.calvelia.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Globals;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.models.Subcategory;
import com.calvelia.maniak.calvelia.services.Sync;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;

public class SubcategoriestListAdapter extends BaseAdapter {

    private Context context;
    private List<Subcategory> subcategoryList;
    private Sync sync;
    private Product product;
    private Category category;
    /**
     * Shared by getView and createCard: getView points it at the current row's Holder before
     * createCard adds views to that row's llCards.
     */
    private Holder holder;
    private DBAccess dbAccess;
    private String searchText;
    private LayoutInflater inflater;
    private Methods methods;

    SubcategoriestListAdapter(Context context, List<Subcategory> subcategoryList, Product product, Category category, String searchText, Activity activity){
        this.category = category;
        this.product = product;
        this.searchText = searchText;
        this.context = context;
        this.subcategoryList = subcategoryList;
        this.methods = new Methods();
        this.dbAccess = new DBAccess(context);
        this.sync = new Sync(context, activity);
        this.holder = new Holder();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return subcategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return subcategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cards are queried again on every getView call, filtered by product, category,
        // subcategory and search text.
        int subcategoryId = subcategoryList.get(position).getId();
        List<Card> cardList = dbAccess.getCards(product.getId(), category.getId(), subcategoryId, searchText);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_product_subcategories, null);

            holder = new Holder();
            holder.tvSubcategoryName = convertView.findViewById(R.id.tv_subcategory_name);
            holder.tvNumberCards = convertView.findViewById(R.id.tv_number_cards);
            holder.llCards = convertView.findViewById(R.id.ll_cards);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A recycled row still holds the previous row's card views, so they are cleared before
        // this row's cards are added.
        holder.llCards.removeAllViews();
        for (Card card : cardList) {
            createCard(card);
        }

        holder.tvSubcategoryName.setText(subcategoryList.get(position).getName());
        // The count is the subcategory's own value, not the size of cardList.
        holder.tvNumberCards.setText(String.valueOf(subcategoryList.get(position).getNumberOfCards()).concat(" cards"));

        return convertView;
    }

    /**
     * Must run after getView has set holder, because the inflated card view is appended to
     * holder.llCards.
     */
    private void createCard(Card card) {
        LinearLayout llCard = (LinearLayout) inflater.inflate(R.layout.row_subcategories_card, null, false);

        SwipeMenuListView lnlvCardList =  llCard.findViewById(R.id.smlv_cards);
        // The gradient is rebuilt for each card from the category's two colors, and both must
        // parse as colors.
        GradientDrawable gradient = methods.getGradient(Color.parseColor(category.getPrimary_color()), Color.parseColor(category.getSecondary_color()));
        CardsListAdapter cardListAdapter = new CardsListAdapter(context, card, gradient, false);
        lnlvCardList.setAdapter(cardListAdapter);
        lnlvCardList.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // canAccess chooses between opening the card and sending the user to the purchase
                // flow for the product.
                if(sync.canAccess(card)){
                    Intent intent = new Intent(context, CardDetailActivity.class);
                    // FLAG_ACTIVITY_SINGLE_TOP reuses a CardDetailActivity already at the top of
                    // the task instead of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Storing the category in Globals lets ProductFragment restore the same
                    // category when it is shown again.
                    Globals globals = Globals.getInstance();
                    globals.setCategory(category);
                    intent.putExtra("categoryId", category.getId());
                    intent.putExtra("card", card);
                    intent.putExtra("colorCard",category.getPrimary_color());
                    intent.putExtra("sParent", context.getString(R.string.subcategories_list_adapter));
                    context.startActivity(intent);
                } else {
                    Methods.redirectToPurchaseContent(context,product);
                }
            } catch (Exception e) {
                Log.e("subcatLAErr", e.toString());
            }
        });

        holder.llCards.addView(llCard);
    }

    class Holder {
        TextView tvSubcategoryName;
        TextView tvNumberCards;
        LinearLayout llCards;
    }
}
