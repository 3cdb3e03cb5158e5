// Stand-in for com.google.android.vending.licensing.AESObfuscator (Google Play Licensing
// Verification Library): the obfuscator a policy is built with, from a salt, the package name and
// the device id. The policy stand-in o keeps its records unobfuscated, so this only holds them.
package com.google.android.vending.licensing;

public class AESObfuscator {

    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
