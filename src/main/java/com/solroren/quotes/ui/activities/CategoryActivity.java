/*
 * Shows the category list through AnimationActivity with the CATEGROY browse type, and rebuilds it
 * on start when the static restartActivity flag asks for it.
 */
package com.solroren.quotes.ui.activities;

import android.os.Bundle;

import com.solroren.quotes.browse.BrowserManager;

/**
 * Provides a view for the category list.
 */
public class CategoryActivity extends AnimationActivity {

	public static int restartActivity = 0; 
	public static final int ACTIVITY_RESTRAT = 0;
	public static final int ACTIVITY_DONT_RESTART = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init(BrowserManager.BrowseType.CATEGROY);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {

		// restartActivity starts at ACTIVITY_RESTRAT, and CategoryChkdList sets it to that value
		// in onPause. The inherited browse manager is cleared before onCreate(null) runs init
		// again.
		if (restartActivity == ACTIVITY_RESTRAT) {
			mBrowseMgr.clear();
			onCreate(null);
		}
		
		super.onStart();
	}

}
