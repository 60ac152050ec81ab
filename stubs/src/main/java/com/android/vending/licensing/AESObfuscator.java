// Stand-in for the Android Market licensing library, which cannot be had: an obfuscator holding nothing.
package com.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
