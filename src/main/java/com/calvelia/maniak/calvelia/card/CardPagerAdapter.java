/*
 * Turns each Product into a slide page showing its title, its description and a gradient built
 * from its two colors. A Buy now button appears only when Sync reports that the product cannot be
 * accessed yet. Tapping a page pushes a ProductFragment for that product onto the back stack. The
 * list is shown as received, padded ends included, and getCount covers every entry.
 */
package com.calvelia.maniak.calvelia.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.services.Sync;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.text.ParseException;
import java.util.List;

/**
 CardPagerAdapter. Slider of the products in the main view
 **/
public class CardPagerAdapter extends PagerAdapter {

    private List<Product> productList;

    private Context context;
    private Methods methods;
    private Sync sync;

    CardPagerAdapter(Context context, List<Product> productList, Activity activity) {
        this.productList = productList;
        this.methods = new Methods();
        this.context = context;
        // A Sync instance of its own, used here only for the per-page access check.
        this.sync = new Sync(context, activity);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        Product product = productList.get(position);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View collectionView = inflater.inflate(R.layout.slider_products, collection, false);

        // Getting the views from the slide
        TextView tvTitle = collectionView.findViewById(R.id.tv_title);
        TextView tvDescription = collectionView.findViewById(R.id.tv_description);
        RelativeLayout rlColor = collectionView.findViewById(R.id.rl_color);
        Button btn_buy_now = collectionView.findViewById(R.id.btn_buy_now);

        // Setting the contents
        tvTitle.setText(product.getTitle());
        tvDescription.setText(product.getDescription());
        // Color.parseColor needs strings such as "#RRGGBB" and throws IllegalArgumentException on
        // a format it cannot read.
        rlColor.setBackground(methods.getGradient(Color.parseColor(product.getPrimary_color()),
                Color.parseColor(product.getSecondary_color())));

        // If canAccess throws ParseException, it is only logged: the button keeps its layout
        // visibility and gets no click listener.
        try {
            if(sync.canAccess(product)) {
                btn_buy_now.setVisibility(View.GONE);
            } else {
                btn_buy_now.setVisibility(View.VISIBLE);
                btn_buy_now.setOnClickListener(v -> Methods.redirectToPurchaseContent(context,product));
            }
        } catch (ParseException e) {
            Log.e("cardPagerError", e.toString());
        }

        // Index 0 puts the new page first among the pager's child views.
        collection.addView(collectionView, 0);

        // The next page peeks in at the right, so a tap or Buy now acts on the page's own product.
        collectionView.setOnClickListener(v -> {
            redirectToCardProduct(product);
        });

        return collectionView;
    }

    /**
     * Passes the Product as a Serializable argument. The context must be an AppCompatActivity,
     * because the cast is needed to reach its fragment manager.
     */
    private void redirectToCardProduct(Product product){
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        Fragment cardProductFragment = new ProductFragment();
        cardProductFragment.setArguments(args);

        FragmentTransaction transaction = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, cardProductFragment);
        // Back returns to the slider, and MainActivity's tab switch pops this entry.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public int getCount() {
        return this.productList.size();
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
