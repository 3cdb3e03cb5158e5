// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 2.x). There
// is no Play Store behind it and no payment can be made: it connects, lists each product asked
// about (title and description made from its id; no price is known), owns no purchases, and a
// purchase flow ends without a purchase (the PurchasesUpdatedListener is told USER_CANCELED).
// Like the library it answers listeners on the main thread.
// Test code only (in this package) may set the package-private static "paid": then a purchase
// flow completes and the bought products are owned from then on. No product code can reach it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;

    /** Set only by tests: purchase flows complete. */
    static boolean paid;

    /** Purchases completed while paid was set (only ever filled when a test set paid). */
    static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the library's builder keeps it for its connection to the Play
     * Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(OK, ""));
            }
        });
    }

    /**
     * The type is ignored: every owned purchase comes back whatever its type, while the library
     * returns only purchases of the type asked for.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(OK, ""), new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.skuType);
                String name = sku.replace('_', ' ');
                json.put("title", Character.toUpperCase(name.charAt(0)) + name.substring(1));
                json.put("description", "Product " + sku);
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(OK, ""), details);
            }
        });
    }

    /**
     * No purchase screen is shown and the activity goes unused, unlike the library; the outcome
     * reaches only the PurchasesUpdatedListener, and the result returned here is OK whenever SKU
     * details are given.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) {
            return new BillingResult(DEVELOPER_ERROR, "SKU details are required");
        }
        final BillingResult result;
        final List<Purchase> purchases;
        if (paid) {
            try {
                JSONObject json = new JSONObject();
                json.put("productId", params.skuDetails.getSku());
                json.put("purchaseToken", "token." + params.skuDetails.getSku() + "." + System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("acknowledged", false);
                Purchase purchase = new Purchase(json.toString(), "");
                owned.add(purchase);
                purchases = Collections.singletonList(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            result = new BillingResult(OK, "");
        } else {
            purchases = null;
            result = new BillingResult(USER_CANCELED, "The purchase was not completed: no payment can be made");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        synchronized (owned) {
            for (int i = 0; i < owned.size(); i++) {
                Purchase purchase = owned.get(i);
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    try {
                        JSONObject json = new JSONObject(purchase.originalJson);
                        json.put("acknowledged", true);
                        owned.set(i, new Purchase(json.toString(), ""));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(OK, ""));
            }
        });
    }

    /**
     * Always answers ITEM_UNAVAILABLE without asking any store, whatever product the params name,
     * where the library asks the Play Store for the rewarded product.
     */
    public void loadRewardedSku(RewardLoadParams params, final RewardResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardResponse(new BillingResult(ITEM_UNAVAILABLE, "No rewarded product is available"));
            }
        });
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("pending purchases must be enabled");
            }
            return new BillingClient(listener);
        }
    }
}
