/*
 * Feeds the product slider on the More screen. Each page is a card inflated for one product,
 * coloured with a gradient made from the product's two colours and titled with its name. The
 * inflated view itself is the page key, so isViewFromObject compares by equality and destroyItem
 * removes that same view from the container.
 */
package com.calvelia.maniak.calvelia.more;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;

public class MorePagerAdapter extends PagerAdapter {

    private Context context;
    private List<Product> productList;
    private Methods methods;

    /**
     * Keeps the caller's list reference, so getCount and instantiateItem read whatever that list
     * holds.
     */
    MorePagerAdapter(Context _context , List<Product> _productList){

        this.context = _context;
        this.productList = _productList;
        this.methods = new Methods();


    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        Product product = productList.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_quiz, container, false);

        RelativeLayout rlColor = view.findViewById(R.id.rl_color);
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, so
        // each product needs both colours in a form such as "#RRGGBB".
        rlColor.setBackground(methods.getGradient(Color.parseColor(product.getPrimary_color()),Color.parseColor(product.getSecondary_color())));

        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText(product.getTitle());

        Button btnSelectMode = view.findViewById(R.id.btn_select_mode);
        btnSelectMode.setText(R.string.btn_open);
        // The button opens the product's web page, while a tap anywhere else on the card goes to
        // redirectToPhysicalCard.
        btnSelectMode.setOnClickListener(v -> Methods.redirectToUrl(context, product.getProduct_url()));

        view.setOnClickListener(v -> methods.redirectToPhysicalCard(context, product));

        // The adapter must add the page to the container itself before returning it as the key.
        container.addView(view);

        return view;

    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View)object);

    }

}
