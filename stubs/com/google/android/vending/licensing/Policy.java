// Stand-in for com.google.android.vending.licensing.Policy (Google Play Licensing Verification
// Library): what a LicenseChecker keeps its answers in. Here only the "not licensed" answer is
// ever given.
package com.google.android.vending.licensing;

public interface Policy {

    int NOT_LICENSED = 0x0231;
}
