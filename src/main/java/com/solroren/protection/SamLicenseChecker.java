/*
 * Checks the license through Samsung's Zirconia library, which needs an Activity. The listener
 * writes 1 or 0 into the inherited state when the library reports a result. doCheck starts the
 * request, and close has nothing to release.
 */
package com.solroren.protection;

import android.app.Activity;
import android.util.Log;

import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;

public class SamLicenseChecker  extends AbstractChecker{
    
    private Zirconia mZirconia;
    
    class SamLicenseCheckListener implements LicenseCheckListener {
        
        @Override
        public void licenseCheckedAsValid() {
            Log.d("ZirconiaTest", "License is valid");
            mLicenseValid = 1;
        }
        
        @Override
        public void licenseCheckedAsInvalid() {    
            Log.d("ZirconiaTest", "License is invalid, Error: " + mZirconia.getError());
            mLicenseValid = 0;
            }
    }

    /**
     * Uses the no-argument base constructor, so mContext stays null and the state starts at -1.
     */
    public SamLicenseChecker(Activity activity){
        mZirconia = new Zirconia(activity);

        mZirconia.doVariablesTest();
        SamLicenseCheckListener myLicCheckListener = new SamLicenseCheckListener();
        mZirconia.setLicenseCheckListener(myLicCheckListener);
        mZirconia.doVariablesTest();
    }
   
    @Override
    protected void doCheck() {
        // Both flags are passed as false. The result arrives later on the listener, and until then
        // the state stays at -1, which ProtectionChecker treats as still pending.
        mZirconia.checkLicense(false, false);
    }

    @Override
    protected void close(){
    }
}
