/*
 * Shows the product slider as a looping ViewPager and wires the toolbar's quiz button to the
 * product in view. On each onStart, products are read from DBAccess, then padded with the last
 * product at the front and the first at the back. The pager starts at index 1, and when scrolling
 * settles on a padded end it jumps without animation to the matching real page. Page selection
 * writes the shared position field, and the quiz button reads it.
 */
package com.calvelia.maniak.calvelia.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Globals;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;
import java.util.Objects;

public class CardFragment extends Fragment {

    private Holder holder;
    private Methods methods;

    // Variables to slider
    private CardPagerAdapter cardPagerAdapter;
    private List<Product> productList;
    /**
     * An index into the padded list, not into the raw product list; init resets it to 1.
     */
    private int position = 1;

    private DBAccess dbAccess;

    private class Holder {
        ViewPager vpSliderProd;
        View view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        holder = new Holder();
        methods = new Methods();
        dbAccess = new DBAccess(getContext());

        holder.view = inflater.inflate(R.layout.fragment_card, container, false);

        productList = dbAccess.getProducts();

        return holder.view;
    }

    @Override
    public void onStart() {
        super.onStart();

        setToolbar();

        if (dbAccess == null)
            dbAccess = new DBAccess(getContext());
        init();
    }

    private void init(){

        // Read again on each start; the padding below is applied to this list.
        productList = dbAccess.getProducts();

        if (productList.size() == 0) return;

        // Clone the first and last products at the ends so the slider can loop
        Product cloneFirstProduct = productList.get(0);
        Product cloneLastProduct = productList.get(productList.size()-1);

        // The same Product objects are inserted, not copies; for example [A, B, C] becomes [C, A,
        // B, C, A].
        productList.add(0, cloneLastProduct);
        productList.add(productList.size(), cloneFirstProduct);

        holder.vpSliderProd = holder.view.findViewById(R.id.vp_slider_prod);

        // Clears any category held in the Globals singleton before the slider is shown.
        Globals.getInstance().setCategory(null);
        cardPagerAdapter = new CardPagerAdapter(getContext(), productList, getActivity());
        holder.vpSliderProd.setAdapter(cardPagerAdapter);
        holder.vpSliderProd.setCurrentItem(position = 1);

        holder.vpSliderProd.setClipToPadding(false);
        // Right padding with clipToPadding off lets the next page peek in at the right edge.
        holder.vpSliderProd.setPadding(0,0,150,0);
        holder.vpSliderProd.setPageMargin(60);

        // The last real index: for [C, A, B, C, A] it is 3, and index 4 holds the padded A.
        final int lastItem = productList.size() -2;

        // One listener per start: the one of an earlier start holds that start's lastItem.
        holder.vpSliderProd.clearOnPageChangeListeners();
        holder.vpSliderProd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                position = holder.vpSliderProd.getCurrentItem();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                if (i == ViewPager.SCROLL_STATE_IDLE) {
                    // In the five-entry example, index 0 (padded C) jumps to 3 (real C), and index
                    // 4 (padded A) jumps to 1 (real A). Jumps happen only when idle, so they never
                    // fight a running scroll. With a single product the list is [A, A, A],
                    // lastItem is 1, and both ends return to 1.
                    if (position == 0) {
                        holder.vpSliderProd.setCurrentItem(lastItem, false);
                    } else if (position > lastItem) {
                        holder.vpSliderProd.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    private void setToolbar(){
        // Needs the fragment attached to an activity; requireNonNull throws otherwise.
        View toolbar = Objects.requireNonNull(getActivity()).findViewById(R.id.toolbar_main);

        final TextView tvTitle = toolbar.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        Button btn_quiz_me = toolbar.findViewById(R.id.btn_quiz_me);
        btn_quiz_me.setVisibility(View.VISIBLE);

        btn_quiz_me.setOnClickListener(v -> {
            // position indexes the padded list. Once scrolling is idle, it points at a real
            // product. With no products there is nothing to quiz on.
            if (productList.size() > position)
                Methods.redirectToSelectMode(getContext(),productList.get(position),null);
        });

    }
}
