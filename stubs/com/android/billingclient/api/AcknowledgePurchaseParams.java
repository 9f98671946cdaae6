// Stand-in for Google Play Billing's acknowledge parameters (see BillingClient).
package com.android.billingclient.api;

/**
 * Unlike the Play Billing library, build never checks that a purchase token was set.
 */
public final class AcknowledgePurchaseParams {
    String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
