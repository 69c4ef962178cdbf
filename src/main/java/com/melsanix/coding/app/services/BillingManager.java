/*
 * Connects to Google Play Billing and sells one consumable in-app product, "coffee_1". connect
 * builds the client with a purchase listener. Once setup succeeds, it fetches that product's
 * details into coffeeDetails and consumes any coffee_1 purchase already owned so it can be bought
 * again. launchPurchaseFlow uses those details, so it does nothing until connect has run and the
 * details query has answered. Completed purchases are reported to the registered PurchaseListener
 * by product id, and coffee_1 purchases are then consumed.
 */
package com.melsanix.coding.app.services;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {
    private static BillingManager sInstance;
    private BillingClient billingClient;
    /**
     * Set only by the details query in connect; stays null if setup or that query fails, or if
     * Play returns no coffee_1 entry.
     */
    private SkuDetails coffeeDetails;
    private PurchaseListener purchaseListener;

    /**
     * Consumption is asynchronous and keyed by the purchase token; until it succeeds, Play still
     * counts the product as owned and will not sell it again.
     */
    private void consumePurchase(final Purchase purchase) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = builder.build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    String message = purchase.getSku() + " consume succeed";
                }
            }
        });
    }

    public static BillingManager getInstance() {
        if (sInstance == null) {
            sInstance = new BillingManager();
        }

        return sInstance;
    }

    /**
     * A non-null coffeeDetails can only come from connect's query, so billingClient exists
     * whenever this branch runs; the outcome of the flow arrives later in onPurchasesUpdated.
     */
    public void launchPurchaseFlow(Activity activity) {
        if (coffeeDetails != null) {
            // set the parameters we want for the purchase flow on this object
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(coffeeDetails);

            BillingFlowParams purchaseParams = builder.build();

            billingClient.launchBillingFlow(activity, purchaseParams);
        }
    }

    /**
     * Replaces any earlier listener; purchases that arrive while none is set are still consumed
     * but not reported.
     */
    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void connect(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.enablePendingPurchases();
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Non-OK results, such as a user cancel, and a null list are ignored; each
                // purchase is reported before a coffee_1 one is consumed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchaseListener != null) {
                            purchaseListener.onPurchased(purchase.getSku());
                        }

                        if (TextUtils.equals(purchase.getSku(), "coffee_1")) {
                            consumePurchase(purchase);
                        }
                    }
                }
            }
        });

        billingClient = builder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Details and owned purchases are queried only after a successful setup; a failed
                // setup leaves coffeeDetails null and launchPurchaseFlow inert.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("coffee_1");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                    params.setSkusList(skuList).setType("inapp");

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        // Implement onSkuDetailsResponse() method to handle the results from the querySkuDetailsAsync().
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (int i = 0; i < list.size(); i++) {
                                    SkuDetails skuDetails = list.get(i);

                                    if (TextUtils.equals(skuDetails.getSku(), "coffee_1")) {
                                        coffeeDetails = skuDetails;

                                        String message = "coffee_1" + ":" + coffeeDetails.toString();
                                    }
                                }
                            }
                        }
                    });

                    // queryPurchases answers synchronously from the client's cache, so a coffee_1
                    // purchase still owned, such as one whose consumption never finished, is
                    // consumed here and becomes buyable again.
                    Purchase.PurchasesResult queryResult = billingClient.queryPurchases("inapp");

                    List<Purchase> purchases = queryResult.getPurchasesList();

                    // The null check in the loop condition covers a query that returns no list.
                    for (int i = 0; purchases != null && i < purchases.size(); i++) {
                        Purchase purchase = purchases.get(i);

                        if (TextUtils.equals(purchase.getSku(), "coffee_1")) {
                            consumePurchase(purchase);
                        }

                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Called for each successful purchase update with its product id, for every product and not
     * only coffee_1.
     */
    public interface PurchaseListener {
        void onPurchased(String productId);
    }
}
