// Stand-in for Google Play Billing's BillingResult (see BillingClient).
package com.android.billingclient.api;

public final class BillingResult {
    private int mResponseCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Always empty here, where the library gives the service's debug text.
     */
    public String getDebugMessage() {
        return "";
    }

    public static final class Builder {
        private final BillingResult mResult = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            mResult.mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return mResult;
        }
    }
}
