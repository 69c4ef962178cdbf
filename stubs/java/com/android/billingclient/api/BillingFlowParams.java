// Stand-in for the Play billing client (not rebuilt here): connects, answers with product details,
// holds no purchases, and answers a purchase flow unpaid. Only a test's own call to
// BillingClient.reportPurchase makes it report a purchase.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The details are dropped in this stub.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
