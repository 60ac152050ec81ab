// Stand-in for the Android Market licensing library, which cannot be had: the callback it calls.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    enum ApplicationErrorCode {
        SERVER_CONTACTING_ERROR
    }

    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);
}
