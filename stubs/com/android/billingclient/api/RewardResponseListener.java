// Stand-in for com.android.billingclient.api.RewardResponseListener (Google Play Billing Library
// 2.x): receives the answer of BillingClient.loadRewardedSku.
package com.android.billingclient.api;

public interface RewardResponseListener {

    void onRewardResponse(BillingResult billingResult);
}
