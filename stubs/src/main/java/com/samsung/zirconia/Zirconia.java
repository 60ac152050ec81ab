// Stand-in for the Samsung Zirconia licence library, which cannot be had: it always refuses.
package com.samsung.zirconia;

import android.app.Activity;

public class Zirconia {

    private LicenseCheckListener mListener;

    public Zirconia(Activity activity) {
    }

    public void doVariablesTest() {
    }

    public void setLicenseCheckListener(LicenseCheckListener listener) {
        mListener = listener;
    }

    public void checkLicense(boolean b1, boolean b2) {
        if (mListener != null)
            mListener.licenseCheckedAsInvalid();
    }

    public String getError() {
        return "not licensed";
    }
}
