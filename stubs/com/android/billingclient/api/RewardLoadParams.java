// Stand-in for com.android.billingclient.api.RewardLoadParams (Google Play Billing Library 2.x): the
// rewarded product BillingClient.loadRewardedSku loads.
package com.android.billingclient.api;

public final class RewardLoadParams {

    final SkuDetails skuDetails;

    private RewardLoadParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public RewardLoadParams build() {
            return new RewardLoadParams(skuDetails);
        }
    }
}
