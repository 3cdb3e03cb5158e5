// Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback (Google Play Licensing
// Verification Library): told the answer of LicenseChecker.checkAccess. The project uses a
// modified library whose callback methods only appear under the letters its code overrides: b
// (allowed), e (not allowed, with a message) and d (application error); they keep those names.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void b(int reason);

    void e(int reason, String errorMessage);

    void d(int reason);
}
