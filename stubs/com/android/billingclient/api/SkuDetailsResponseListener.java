// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing
// Library 2.x): receives the answer of BillingClient.querySkuDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
