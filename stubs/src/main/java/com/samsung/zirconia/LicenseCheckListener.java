// Stand-in for the Samsung Zirconia licence library, which cannot be had: the listener it calls.
package com.samsung.zirconia;

public interface LicenseCheckListener {
    void licenseCheckedAsValid();

    void licenseCheckedAsInvalid();
}
