// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams (Google Play Billing Library
// 2.x): the purchase token (and developer payload) BillingClient.acknowledgePurchase acknowledges.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    /**
     * In this stub the token can be read only from inside the package, whereas the library's
     * params expose it through a public getPurchaseToken().
     */
    final String purchaseToken;
    final String developerPayload;

    private AcknowledgePurchaseParams(String purchaseToken, String developerPayload) {
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String purchaseToken;
        private String developerPayload;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken, developerPayload);
        }
    }
}
