/*
 * Shows a product's card details and the purchase options for its physical version. The Product
 * arrives as a Serializable under the "product" argument. init fills in the name, card count,
 * marketing text and a two-colour gradient from it, and sends the buy button to the product's web
 * address. It shows the unlock button only when Sync reports no access. onStart hides the
 * activity's main toolbar and onStop shows it again.
 */
package com.calvelia.maniak.calvelia.purchaseContent;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.services.Sync;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.Objects;

public class PhysicalCardFragment extends Fragment {
    class Holder{
        View view;
        TextView tvProductName, tvDescription, tvNumberCards;
        RelativeLayout rlColor;
        Button btnBuyPhysical, btnUnlockApp;
    }
    private Holder holder;
    private Methods methods;
    private Sync sync;
    private Product product;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        methods = new Methods();
        holder = new Holder();
        sync = new Sync(getContext(), getActivity());
        holder.view = inflater.inflate(R.layout.fragment_physical_card, container, false);
        init();
        return holder.view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setToolbar();
    }

    private void init(){
        Bundle bundle = this.getArguments();
        if(bundle != null){
            // Every setter below reads product, so the arguments must carry it.
            product = (Product) bundle.getSerializable("product");
        }

        holder.tvProductName = holder.view.findViewById(R.id.tv_product_name);
        holder.tvProductName.setText(product.getTitle());

        holder.tvNumberCards = holder.view.findViewById(R.id.tv_number_cards);
        // Example: a product with 52 cards shows "52 cards".
        holder.tvNumberCards.setText(product.getNumberOfCards() + " cards");

        holder.tvDescription = holder.view.findViewById(R.id.tv_description);
        holder.tvDescription.setText(product.getProduct_marketing());

        holder.rlColor = holder.view.findViewById(R.id.rl_color);
        // Both colour strings go through Color.parseColor, which throws IllegalArgumentException
        // on a value it cannot parse.
        holder.rlColor.setBackground(methods.getGradient(Color.parseColor(product.getPrimary_color()), Color.parseColor(product.getSecondary_color())));

        holder.btnBuyPhysical = holder.view.findViewById(R.id.btn_buy_physical);
        holder.btnBuyPhysical.setOnClickListener(v -> Methods.redirectToUrl(Objects.requireNonNull(getContext()), product.getProduct_url()));

        holder.btnUnlockApp = holder.view.findViewById(R.id.btn_unlock_app);
        // If canAccess throws, the exception is only logged: the unlock button keeps its layout
        // visibility and gets no click handler.
        try {
            if(sync.canAccess(product)){
                holder.btnUnlockApp.setVisibility(View.GONE);
            }else {
                holder.btnUnlockApp.setVisibility(View.VISIBLE);
                // Without access, the button opens the in-app purchase screen for this same
                // product.
                holder.btnUnlockApp.setOnClickListener(v -> {
                    Methods.redirectToPurchaseContent(getContext(), product);
                });
            }
        }catch (Exception ex){
            Log.e("canAccess", ex.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Shown again for the screen that follows.
        Objects.requireNonNull(getActivity()).findViewById(R.id.toolbar_main).setVisibility(View.VISIBLE);
    }

    /**
     * Called from onStart, so the toolbar is hidden each time the fragment starts, paired with
     * onStop showing it again.
     */
    private void setToolbar() {
        // Hide the toolbar
        Objects.requireNonNull(getActivity()).findViewById(R.id.toolbar_main).setVisibility(View.INVISIBLE);
    }
}
