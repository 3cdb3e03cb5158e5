package za.co.dravidex.thetreeapp;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: a licence check that never answers, so a test can begin behind the check (from the
 * state a passed check leaves) without the refusing stand-in ending the test JVM.
 */
@Implements(LicenseChecker.class)
public class ShadowLicenseChecker {

    @Implementation
    protected void checkAccess(LicenseCheckerCallback callback) {
    }
}
