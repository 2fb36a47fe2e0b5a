/*
 * Shows the full product list opened from the More screen's "see all" button. The list arrives
 * through the fragment arguments under the "productList" key and is read once, when the view is
 * created. The toolbar title is set on each start.
 */
package com.calvelia.maniak.calvelia.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Product;

import java.util.List;
import java.util.Objects;

public class MoreProductFragment extends Fragment {

    private MoreProductFragment.Holder holder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        holder = new MoreProductFragment.Holder();
        holder.view = inflater.inflate(R.layout.fragment_more_product, container, false);

        init();

        return holder.view;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is set again after returning from another screen.
        setToolbar();
    }

    private void init()   {

        holder.lvProduct = holder.view.findViewById(R.id.lv_product);

        // With no arguments, the list view gets no adapter and shows nothing.
        Bundle args = getArguments();
        if(args != null){
            // Reads back the list that MoreFragment stored as a Serializable; the cast to
            // List<Product> is unchecked.
            List<Product> productList = (List<Product>)args.getSerializable("productList");
            MoreProductListAdapter lvaProduct = new MoreProductListAdapter(getContext(), productList);
            holder.lvProduct.setAdapter(lvaProduct);
        }

    }

    /**
     * Sets the title of the topbar.
     */
    private void setToolbar() {

        View toolbar = Objects.requireNonNull(getActivity()).findViewById(R.id.toolbar_main);
        TextView tvTitle = toolbar.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_more);

    }

    private class Holder {

        View view;
        ListView lvProduct;

    }

}
