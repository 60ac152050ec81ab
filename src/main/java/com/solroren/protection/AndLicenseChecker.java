package com.solroren.protection;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class AndLicenseChecker  extends AbstractChecker {
    
    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;

    public AndLicenseChecker(Context context) {
        super(context);
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker(
            mContext, new ServerManagedPolicy(mContext,
                new AESObfuscator(SALT, mContext.getPackageName(), deviceId)),
                              BASE64_PUBLIC_KEY);  
        doCheck();
    }
    
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow() {
            mLicenseValid = 1;
        }

        @Override
         public void dontAllow() {
            mLicenseValid = 0;
        }

        @Override
        public void applicationError(ApplicationErrorCode e) {
            // Only a failure to reach the server is treated as retryable by resetting to -1; every
            // other error code counts as denied.
            if (ApplicationErrorCode.SERVER_CONTACTING_ERROR.compareTo(e) == 0){
                // Retry later because network is unavailable
                mLicenseValid = -1;
            } else {
                mLicenseValid = 0;
            }
        }  
    }
           
	@Override
	protected void doCheck() {
        // -2 marks the check as pending until one of the callback methods overwrites it.
        mLicenseValid = -2;
        mChecker.checkAccess(mLicenseCheckerCallback);
	}

	@Override
	public void close() {
        // Releases the licensing service connection held by the checker.
        mChecker.onDestroy();	
		}
}
