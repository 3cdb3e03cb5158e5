// Stand-in for the licensing callback type the project's code writes as
// com.google.android.vending.licensing.g_2 (its Licensing Verification Library was modified and
// obfuscated, so the real name cannot be told and the written one is kept). It is the
// LicenseCheckerCallback the code passes to BaseApp.checkLicense.
package com.google.android.vending.licensing;

public interface g_2 extends LicenseCheckerCallback {
}
