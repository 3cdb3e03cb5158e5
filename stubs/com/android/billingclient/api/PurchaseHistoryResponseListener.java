// Stand-in for com.android.billingclient.api.PurchaseHistoryResponseListener (Google Play Billing
// Library 2.x): receives a purchase history (the project implements it but never asks for one).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
