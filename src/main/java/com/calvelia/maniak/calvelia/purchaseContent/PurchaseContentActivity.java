/*
 * Sells one product as an in-app purchase through a PurchaseHelper built on the Play Billing
 * client. The Product comes from the launching intent. init shows its local details and wires the
 * purchase, login and restore buttons, and only then is the helper created, with a listener that
 * reads those views and the product. Once the billing service connects, the listener queries the
 * store price once, puts it on the screen and enables purchase. Completed or restored purchases
 * are handed to WebServiceAsync, after which the screen finishes; the connection is closed in
 * onDestroy.
 */
package com.calvelia.maniak.calvelia.purchaseContent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.login.SignInActivity;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.services.WebServiceAsync;
import com.calvelia.maniak.calvelia.utils.Methods;
import com.calvelia.maniak.calvelia.utils.PurchaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseContentActivity extends AppCompatActivity {
    class Holder{
        TextView tvProductName, tvDescription, tvNumberCards;
        RelativeLayout rlColor;
        Button btnPurchase, btnLogin, btnRestore;
    }
    private Holder holder;
    /**
     * True until the first SKU query is sent; stops later reconnections from querying again.
     */
    private boolean isPurchaseQueryPending = true;
    private Methods methods;
    private Product product;
    private PurchaseHelper purchaseHelper;
    /**
     * Store details for the product, null until onSkuQueryResponse gets a result; the purchase
     * flow is launched with it.
     */
    private SkuDetails skuDetails;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_content);

        holder = new Holder();
        methods = new Methods();

        setToolbar();

        init();

        // Created after init because the listener's callbacks use the holder views and product,
        // which init sets.
        purchaseHelper = new PurchaseHelper(this, getPurchaseHelperListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(purchaseHelper != null){
            // Releases the billing connection held by the helper.
            purchaseHelper.endConnection();
        }
    }

    private PurchaseHelper.PurchaseHelperListener getPurchaseHelperListener(){
        return new PurchaseHelper.PurchaseHelperListener() {
            @Override
            public void onServiceConnected(int resultCode) {
                // All three conditions must hold: the query is still pending, the helper exists
                // and the product was read from the intent.
                if(isPurchaseQueryPending && purchaseHelper != null && product != null) {
                    List<String> skuList = new ArrayList<>();
                    // The query covers only this product's store id, as an "inapp" type.
                    skuList.add(product.getStore_product_id());

                    purchaseHelper.getSkuDetails(skuList, "inapp");

                    // Don't call getSKuDetails every time onServiceConnected is called
                    isPurchaseQueryPending = false;
                }
            }

            @Override
            public void onSkuQueryResponse(List<SkuDetails> skuDetailsList) {
                try{
                    if (skuDetailsList.size() != 0) {
                        // Only the first result is used, since one id was asked for.
                        skuDetails = skuDetailsList.get(0);

                        holder.tvProductName.setText(skuDetails.getTitle());
                        holder.tvDescription.setText(skuDetails.getDescription());
                        // Currency code and price are joined with no space: code "USD" and price
                        // "$1.99" give "Purchase for USD$1.99".
                        holder.btnPurchase.setText("Purchase for ".concat(skuDetails.getPriceCurrencyCode()).concat(skuDetails.getPrice()));
                        holder.btnPurchase.setClickable(true);
                    } else {
                        // Product not found
                        holder.btnPurchase.setClickable(false);
                    }
                }catch (Exception ex){
                    // Any exception while filling the screen is only logged; fields set before it
                    // stay changed.
                    Log.e("onSkuQueryResponse", ex.toString());
                }
            }

            @Override
            public void onPurchaseHistoryResponse(List<Purchase> purchases) {
                // Restored purchases go to web service task 3; the activity closes once it reports
                // back, whatever the result.
                new WebServiceAsync(getApplicationContext(), PurchaseContentActivity.this, 3, "", "", purchases, (data, taskResult) -> {
                    finish();
                }).execute();
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                Log.i("onPurchasesUpdated", "Response code: " + responseCode);
                // Billing response codes
                switch (responseCode){
                    // Codes 1 to 8 each show an error dialog with the message written beside them;
                    // any code outside 0 to 8 is only logged above.
                    case 1:
                        Methods.createDialog(PurchaseContentActivity.this, "Error","User pressed back or canceled a dialog", "Dismiss");
                        break;
                    case 2:
                        Methods.createDialog(PurchaseContentActivity.this, "Error","Network connection is down", "Dismiss");
                        break;
                    case 3:
                        Methods.createDialog(PurchaseContentActivity.this, "Error","The Google Play Billing AIDL version is not supported for the type requested.", "Dismiss");
                        break;
                    case 4:
                        Methods.createDialog(PurchaseContentActivity.this, "Error","Requested product is not available for purchase", "Dismiss");
                        break;
                    case 5:
                        Methods.createDialog(PurchaseContentActivity.this, "Error","Invalid arguments provided to the API", "Dismiss");
                        break;
                    case 6:
                        Methods.createDialog(PurchaseContentActivity.this, "Error","Fatal error during the API action", "Dismiss");
                        break;
                    case 7:
                        Methods.createDialog(PurchaseContentActivity.this, "Error","Failure to purchase since item is already owned", "Dismiss");
                        break;
                    case 8:
                        Methods.createDialog(PurchaseContentActivity.this, "Error","Failure to consume since item is not owned", "Dismiss");
                        break;
                    case 0:
                        // Success with at least one purchase sends the purchases to the same task
                        // 3 as a restore and closes the screen when it returns; an empty list does
                        // nothing.
                        if (purchases.size() != 0) {
                            new WebServiceAsync(getApplicationContext(), PurchaseContentActivity.this, 3, "", "", purchases, (data, taskResult) -> {
                                finish();
                            }).execute();
                        }
                        break;
                }
            }
        };
    }

    private void setToolbar(){
        View toolbarMainMenu = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbarMainMenu.findViewById(R.id.tv_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getText(R.string.title_purchase_content));
    }

    private void init(){
        // The intent must carry a Serializable Product under "product"; the lines below use it
        // directly.
        product = (Product) getIntent().getSerializableExtra("product");

        holder.tvProductName = findViewById(R.id.tv_product_name);
        holder.tvProductName.setText(product.getTitle());
        holder.tvDescription = findViewById(R.id.tv_description);

        holder.tvNumberCards = findViewById(R.id.tv_number_cards);
        holder.tvNumberCards.setText(product.getNumberOfCards() + " cards");

        holder.rlColor = findViewById(R.id.rl_color);
        // Both colours go through Color.parseColor, which throws IllegalArgumentException on a
        // string it cannot parse.
        holder.rlColor.setBackground(methods.getGradient(Color.parseColor(product.getPrimary_color()), Color.parseColor(product.getSecondary_color())));

        holder.btnLogin = findViewById(R.id.btn_login);
        holder.btnLogin.setOnClickListener(v -> {
            redirectToLogin();
        });

        holder.btnPurchase = findViewById(R.id.btn_purchase_for);
        holder.btnPurchase.setOnClickListener(view -> purchaseProduct());

        holder.btnRestore = findViewById(R.id.btn_restore);
        holder.btnRestore.setOnClickListener(v -> restoreProducts());
    }

    private void restoreProducts(){
        purchaseHelper.getPurchasedItems("inapp");
    }

    /**
     * Launches the billing flow only when the helper exists and its service is connected;
     * otherwise a tap does nothing.
     */
    private void purchaseProduct(){
        if(purchaseHelper == null){
            // Do nothing
        } else if (purchaseHelper.isServiceConnected()) {
            purchaseHelper.launchBillingFlowSku(skuDetails);
        }
    }

    private void redirectToLogin(){
        Intent i = new Intent(getApplicationContext(), SignInActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen, without calling super.
        finish();
    }
}
