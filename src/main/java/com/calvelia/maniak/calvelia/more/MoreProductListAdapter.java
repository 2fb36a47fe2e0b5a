/*
 * Binds products to rows of the full product list and recycles rows through a holder stored in
 * each view's tag. Each row shows a gradient made from the product's two colours, the product's
 * title and marketing text, and a button to its web page. A tap on the row goes to
 * redirectToPhysicalCard.
 */
package com.calvelia.maniak.calvelia.more;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;

public class MoreProductListAdapter extends BaseAdapter{

    private Context context;
    private List<Product> productList;
    private Methods methods;

    MoreProductListAdapter(Context context, List<Product> productList)   {

        this.context = context;
        this.productList = productList;
        this.methods = new Methods();

    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is not tied to a product and shifts when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {

        final Holder holder;
        final Product product = productList.get(i);

        // A null view means there is no row to reuse, so a new row is inflated and its child views
        // are cached in a Holder stored in its tag. A reused row only needs its Holder read back.
        if(v == null)    {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_more_product, null);

            holder = new Holder();

            holder.rlColor = v.findViewById(R.id.rl_color);
            holder.tvProductName = v.findViewById(R.id.tv_product_name);
            holder.tvDescription = v.findViewById(R.id.tv_description);
            holder.btnLearnMore = v.findViewById(R.id.btn_learn_more);

            v.setTag(holder);

        }else   {

            holder = (Holder)v.getTag();

        }

        // Everything from here on runs for new and reused rows alike, because a reused row still
        // shows the previous product's data.
        holder.rlColor.setBackground(methods.getGradient(Color.parseColor(product.getPrimary_color()),Color.parseColor(product.getSecondary_color())));
        holder.tvProductName.setText(product.getTitle());
        holder.tvDescription.setText(product.getProduct_marketing());

        // The listeners are set again on each bind, so a recycled row's clicks refer to the
        // product now at position i and not to the one it showed before.
        holder.btnLearnMore.setOnClickListener(view -> Methods.redirectToUrl(context, product.getProduct_url()));
        v.setOnClickListener(view -> methods.redirectToPhysicalCard(context, product));

        return v;

    }

    /**
     * Caches a row's child views, so findViewById runs once per inflated row and not on every
     * bind.
     */
    class Holder    {

        RelativeLayout rlColor;
        TextView tvProductName;
        TextView tvDescription;
        Button btnLearnMore;

    }


}
