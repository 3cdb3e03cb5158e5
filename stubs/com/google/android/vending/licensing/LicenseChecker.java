// Stand-in for com.google.android.vending.licensing.LicenseChecker (Google Play Licensing
// Verification Library). There is no licence server: every check is refused. checkAccess answers
// the callback the code gives with e(Policy.NOT_LICENSED, message) on the main thread, as the
// library answers later and not within the call; onDestroy() drops an answer not yet given.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.e(Policy.NOT_LICENSED, "not licensed: no licence server answers this app");
            }
        });
    }

    public synchronized void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
