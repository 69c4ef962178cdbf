// Stand-in for the Play billing client (not rebuilt here): connects, answers with product details,
// holds no purchases, and answers a purchase flow unpaid. Only a test's own call to
// BillingClient.reportPurchase makes it report a purchase.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + type + "}";
    }
}
