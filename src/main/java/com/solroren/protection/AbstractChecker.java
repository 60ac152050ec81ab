/*
 * Base class for market license checkers. A subclass starts a check in doCheck and writes the
 * outcome into mLicenseValid, and ProtectionChecker polls that value through getLicenseState. The
 * value starts at -1 before any result arrives.
 */
package com.solroren.protection;

import android.content.Context;

public abstract class AbstractChecker {
	
	protected int       mLicenseValid;
	protected Context   mContext;
	
	public AbstractChecker(){
		mLicenseValid = -1;
	}
	
	public AbstractChecker(Context context){
		mContext = context;
		mLicenseValid = -1;
	}
	public int getLicenseState(){return mLicenseValid;}
	
    protected abstract void doCheck ();
    protected abstract void close ();
}
