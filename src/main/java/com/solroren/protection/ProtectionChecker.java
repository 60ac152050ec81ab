/*
 * Decides whether the app is licensed and, when it is not, turns on banner ads and push ads. A
 * single instance, obtained through getInstance, holds the ProtectionData configuration.
 * CheckLicense drives a state machine in the static mLicenseValid: -1 not started, -2 check
 * pending, -3 Samsung check waiting for an Activity, 0 unlicensed, 1 licensed. It uses either the
 * OEM allow-list or one AbstractChecker subclass and polls the checker on later calls. Results and
 * push-ad settings go into a private preferences file, so onBootHandle can act without an
 * instance.
 */
package com.solroren.protection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.airpush.android.Airpush;
import com.solroren.protection.util.ProtectionData;

public class ProtectionChecker {
    public static final String TAG = "ProtectionChecker";
    private static final String PREFERENCES_FILE_NAME ="com.solroren.protection_preferences";
    public static final String KEY_LICENSE_TOKEN = "key_license_token";
    public static final String KEY_AIRPUSH_ENABLED = "key_airpush_enabled";
    public static final String KEY_AIRPUSH_APPID = "key_airpush_appid";
    public static final String KEY_AIRPUSH_APIKEY = "key_airpush_apikey";
    public static final String KEY_AIRPUSH_TEST = "key_airpush_test";
    public static final String KEY_AIRPUSH_PUSH_NOTIFY = "key_airpush_push_notify";
    public static final String KEY_AIRPUSH_ICON = "key_airpush_icon";
    
    private static int mLicenseValid;
    /**
     * Counter for displayProtectionWizard. Starting at 8 makes the wizard appear on the third call
     * and then on every tenth call after that.
     */
    private  static int mShow=8;
    private static ProtectionChecker mProtectionChecker;
    private static ProtectionData mProtectionData;
    
    private Adwhirl mAdwhirl;
    private LinearLayout mParentLayout;
    private Context mContext;
    private Activity mActivity;
    private AbstractChecker mChecker;

    public  int mSelectedAccount = 0;
    
    private ProtectionChecker(Context context, Activity activity, 
                             LinearLayout adViewParent, ProtectionData ps){
    	
        mProtectionData = ps;
    	mContext = context;
    	mActivity = activity;
        mParentLayout =  adViewParent;
        mLicenseValid = -1;
        mAdwhirl = null;

        // Push-ad settings are copied to preferences so that onBootHandle can rebuild Airpush
        // after a reboot without access to ProtectionData.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        
        editor.putBoolean(KEY_AIRPUSH_ENABLED, mProtectionData.mEnableAirPush);
        if (mProtectionData.mEnableAirPush && mProtectionData.mAirPushData != null){
          editor.putString(KEY_AIRPUSH_APPID, mProtectionData.mAirPushData.appid);
          editor.putString(KEY_AIRPUSH_APIKEY, mProtectionData.mAirPushData.apikey);
          editor.putBoolean(KEY_AIRPUSH_TEST, mProtectionData.mAirPushData.test_mode);
          editor.putBoolean(KEY_AIRPUSH_PUSH_NOTIFY, mProtectionData.mAirPushData.push_notification);
          editor.putBoolean(KEY_AIRPUSH_ICON, mProtectionData.mAirPushData.icon_adds);
        }

        editor.commit();
    }
    
	/**
	 * Returns the singleton, creating it on the first call. Later calls ignore context and ps, and
	 * replace the activity or the ad parent only when the new value is non-null.
	 */
	public static ProtectionChecker getInstance(Context context, Activity activity, 
			                         LinearLayout adViewParent,  ProtectionData ps
			  			             ) {
			  if(mProtectionChecker == null) {
			      mProtectionChecker = new ProtectionChecker(context, activity, 
			    		                                     adViewParent, ps);
			  } else{
			      
			      if (activity != null)
			          mProtectionChecker.mActivity=activity;
			      
			      if (adViewParent != null)
			          mProtectionChecker.mParentLayout = adViewParent;
			  }
			  return mProtectionChecker;
	}
	
	/**
	 * Needs an earlier getInstance call, because it writes into the singleton directly.
	 */
	public static void setParentLayout(LinearLayout parent){
	    mProtectionChecker.mParentLayout = parent;	    
	}
	
	/**
	 * Starts a check and returns the immediate state. A matching OEM allow-list returns 1 at once.
	 * Otherwise the market setting decides: NONE gives 0, market checkers give -2 while they run,
	 * and a Samsung check without an Activity gives -3, so a later CheckLicense retries once an
	 * Activity has been supplied.
	 */
	private int InitLicenseCheck() {

	      if ( mProtectionData.mCheckOEM){

	            OEMChecker checker = new OEMChecker();
	            if (checker.doCheck(mProtectionData.mAllowedManufacturers)) {
	                mLicenseValid = 1;
	                return mLicenseValid;
	            }
	            // A failed OEM match sets 0, which the market switch below replaces for every
	            // market except the default case.
	            mLicenseValid = 0;
	        }

        switch (mProtectionData.mCheckMarket){
        case NONE:
            mLicenseValid = 0;
            break;
        
        case ANDROID_MARKET:
            mChecker = new AndLicenseChecker (mContext);
            mLicenseValid = -2;
            mChecker.doCheck();
            break;
            
        case SAMSUNG_APPS:{

                if (mActivity != null){
                    mLicenseValid = -2;
                    mChecker = new SamLicenseChecker(mActivity);
                    mChecker.doCheck();
                } else 
                    mLicenseValid = -3;
            }
            break;
                
        case SOLROREN_CHECKOUT:
            mChecker = new PFLicenseChecker (mContext, mProtectionData.mCheckoutItemName);
            mLicenseValid = -2;
            mChecker.doCheck();
            break; 

        default:
            break;
        }
        
		return mLicenseValid;
    }
	
	/**
	 * False for the two store-managed markets and true otherwise, including NONE.
	 */
	public boolean isPackageUpdatesEnabled(){
	    return  (mProtectionData.mCheckMarket != ProtectionData.AppMarkets.ANDROID_MARKET) &&
	            (mProtectionData.mCheckMarket != ProtectionData.AppMarkets.SAMSUNG_APPS);
	}
	
	public boolean isSolrorenLicense(){
	    return  (mProtectionData.mCheckMarket == ProtectionData.AppMarkets.SOLROREN_CHECKOUT);
	}
	
	/**
	 * Resetting to -1 makes CheckLicense build a new checker and start a fresh check.
	 */
	public int forceReCheckLicense(){
		mLicenseValid = -1;
		return CheckLicense();
	}

	/**
	 * Meant to be called repeatedly: the first call starts a check and later calls poll it. Trace
	 * for the Android market: the first call sets -2 while the checker runs, so it returns the
	 * stored token, or -2 if none is stored. A later call sees getLicenseState return 0, adopts
	 * it, attaches ads, saves 0 and returns 0.
	 */
	public int CheckLicense(){
		if (mLicenseValid < 0) {

			if (-1 == mLicenseValid || -3 == mLicenseValid){
				InitLicenseCheck();
			}
			if (-2 == mLicenseValid) {

				// ask current status of license check
				int freshState = mChecker.getLicenseState();

				// Only settled results (0 or 1) are adopted; a checker still reporting -1 or -2
				// leaves this object pending at -2.
				if (freshState >= 0) {
					mLicenseValid = mChecker.getLicenseState();
				}
			}

			// While the check is unresolved, the last persisted result is returned and nothing is
			// saved, so a previously licensed user keeps 1 during a new check.
			if (-2 == mLicenseValid || -3 == mLicenseValid ) {

				SharedPreferences preferences = mContext
						.getSharedPreferences(PREFERENCES_FILE_NAME,
								Context.MODE_PRIVATE);
				return preferences.getInt(KEY_LICENSE_TOKEN, mLicenseValid);
			}

			// Unlicensed: start push ads and attach a banner. The mAdwhirl check ensures only one
			// banner is ever added.
			if (mLicenseValid == 0) {
		            
		            if (mProtectionData.mEnableAirPush && mProtectionData.mAirPushData != null){
		              new Airpush (
		                  mContext,
		                  mProtectionData.mAirPushData.appid, 
		                  mProtectionData.mAirPushData.apikey, 
		                  mProtectionData.mAirPushData.test_mode, 
		                  mProtectionData.mAirPushData.push_notification,
		                  mProtectionData.mAirPushData.icon_adds);
		            }
		          
		            if ((mProtectionData.mEnableAds) && (mParentLayout != null) && (mAdwhirl == null))
		            {
		                mAdwhirl = new Adwhirl();
		                mAdwhirl.Create (mActivity, mProtectionData.mKeyAdWhirl, mParentLayout);
		            }
			}
		} else {
 		    // The result was already settled, but a banner may still be needed if a parent layout
 		    // was supplied after the result arrived.
 		    if ((mLicenseValid == 0) && (mProtectionData.mEnableAds && (mParentLayout != null) && (mAdwhirl == null))) {
		        mAdwhirl = new Adwhirl();
                mAdwhirl.Create (mActivity, mProtectionData.mKeyAdWhirl, mParentLayout);
            }
        }
       
		// Each call that reaches this point persists the current state, including -1, and
		// onBootHandle reads that stored value.
		SharedPreferences preferences = mContext
				.getSharedPreferences(PREFERENCES_FILE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_LICENSE_TOKEN, mLicenseValid);
		editor.commit();

		return mLicenseValid;
    }
	

	
	public void displayProtectionWizard(Activity parent){
	    // Shown only for SOLROREN_CHECKOUT with a non-null parent, but the counter advances on
	    // every call whether or not the wizard is shown.
	    if ( 0 == (mShow % 10)&& isSolrorenLicense() && parent!=null){
            
            Intent intent = new Intent(mContext, Wizard.class);
            intent.putExtra(Wizard.KEY_APP_URL, mProtectionData.mCheckoutItemPageUrl);
            parent.startActivityForResult(intent, Wizard.REQUEST_CODE);
        }
        mShow++;
    }
        
    /**
     * Releases the market checker and drops the singleton, so the next getInstance builds a new
     * instance from the ProtectionData it is given.
     */
    public void close(){
       if (mChecker != null)
          mChecker.close();
       mProtectionChecker = null;
    }
    
	/**
	 * Reads only preferences. Because the token defaults to 1, push ads start only after a check
	 * has actually stored 0.
	 */
	public static void onBootHandle(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		if (0 == preferences.getInt(KEY_LICENSE_TOKEN, 1)
				&&(preferences.getBoolean(KEY_AIRPUSH_ENABLED, false))) {
			
			String AirPushData_appid = preferences.getString(KEY_AIRPUSH_APPID,"");
			String AirPushData_apikey = preferences.getString(KEY_AIRPUSH_APIKEY,"");
			boolean AirPushData_test_mode = preferences.getBoolean(KEY_AIRPUSH_TEST,false);
			boolean AirPushData_push_notification = preferences.getBoolean(KEY_AIRPUSH_PUSH_NOTIFY,false);
			boolean AirPushData_icon_adds = preferences.getBoolean(KEY_AIRPUSH_ICON,false);
			
			new Airpush(context, 
					AirPushData_appid,
					AirPushData_apikey, 
					AirPushData_test_mode, 
					AirPushData_push_notification,
					AirPushData_icon_adds);       
		}
	}
}
