// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams of the Google Play Billing
// Library 4.0.0 (com.android.billingclient:billing): the token of the purchase to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike the library, accepts an unset purchase token.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
