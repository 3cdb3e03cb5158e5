// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing
// Library 2.x): told when BillingClient.startConnection has connected, or the connection is lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
