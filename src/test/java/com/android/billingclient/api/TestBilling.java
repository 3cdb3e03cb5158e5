package com.android.billingclient.api;

/**
 * Test-only: sets the billing stand-in to paid (purchase flows complete) or back to unpaid, which
 * also forgets what was bought.
 */
public final class TestBilling {

    private TestBilling() {
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
        if (!paid) {
            BillingClient.owned.clear();
        }
    }
}
