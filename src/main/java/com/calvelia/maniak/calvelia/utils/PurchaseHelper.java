/*
 * Wraps a Play Billing client so callers make billing requests and get results back through one
 * listener interface. Every request goes through executeServiceRequest, which runs it at once if
 * the client is connected, or else starts a connection and runs it only after setup succeeds. The
 * isServiceConnected flag is set by the setup callback and cleared on disconnect. Purchase updates
 * from the billing flow are passed straight to the listener.
 */
package com.calvelia.maniak.calvelia.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

public class PurchaseHelper {
    public PurchaseHelper(Context context, PurchaseHelperListener purchaseHelperListener) {
        this.context = context;
        billingClient = BillingClient.newBuilder(context)
                .setListener(getPurchaseUpdatedListener())
                .build();

        this.purchaseHelperListener = purchaseHelperListener;

        // The connection starts only after the listener field is assigned, because the setup
        // callback's runnable reads that field when it runs.
        startConnection(getServiceConnectionRequest());
    }

    private void startConnection(final Runnable onSuccessRequest) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // Only code 0 counts as success; on any other code the pending request is dropped
                // and the listener hears nothing.
                if (billingResponseCode == 0) {
                    isServiceConnected = true;
                    billingSetupResponseCode = billingResponseCode;

                    if (onSuccessRequest != null) {
                        onSuccessRequest.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect before running
                // its request.
                isServiceConnected = false;
            }
        });
    }

    public boolean isServiceConnected() {
        return isServiceConnected;
    }

    public void endConnection() {
        // A client that is not ready is left in place and keeps its reference.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void getPurchasedItems(String skuType) {
        executeServiceRequest(() -> {
            // The result's response code is not checked; only its purchase list is forwarded.
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            if (purchaseHelperListener != null) {
                purchaseHelperListener.onPurchaseHistoryResponse(result.getPurchasesList());
            }
        });
    }

    private Runnable getServiceConnectionRequest() {
        return () -> {
            if (purchaseHelperListener != null) {
                purchaseHelperListener.onServiceConnected(billingSetupResponseCode);
            }
        };
    }

    private PurchasesUpdatedListener getPurchaseUpdatedListener() {
        return (responseCode, purchases) -> {
            if (purchaseHelperListener != null) {
                purchaseHelperListener.onPurchasesUpdated(responseCode, purchases);
            }
        };
    }

    public void getSkuDetails (List<String> skuList, String itemType) {
        executeServiceRequest(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(itemType)
                    .setSkusList(skuList)
                    .build();

            billingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) -> {
                // A failed or empty query ends here without a listener callback.
                if (responseCode == 0 && skuDetailsList != null) {
                    if (purchaseHelperListener != null) {
                        purchaseHelperListener.onSkuQueryResponse(skuDetailsList);
                    }
                }
            });
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            // The runnable becomes the success callback, so it runs once setup returns code 0.
            startConnection(runnable);
        }
    }

    public void launchBillingFlowSku(SkuDetails billingSku) {
        executeServiceRequest(() -> {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(billingSku)
                    .build();

            // The Context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            billingClient.launchBillingFlow((Activity) context, flowParams);
        });

    }

    private Context context;
    private PurchaseHelperListener purchaseHelperListener;
    private BillingClient billingClient;
    private boolean isServiceConnected;
    /**
     * Written only on successful setup, so onServiceConnected always reports 0.
     */
    private int billingSetupResponseCode;

    public interface PurchaseHelperListener {
        void onServiceConnected(int responseCode);
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
        void onPurchaseHistoryResponse(List<Purchase> purchases);
        void onSkuQueryResponse(List<SkuDetails> skuDetailsList);
    }
}
