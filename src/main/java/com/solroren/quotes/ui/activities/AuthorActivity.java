package com.solroren.quotes.ui.activities;

import android.os.Bundle;

import com.solroren.quotes.browse.BrowserManager;

/**
 * Provides a view for the authors list.
 */
public class AuthorActivity extends AnimationActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the browse type before the inherited onCreate runs; keep this order.
		init(BrowserManager.BrowseType.AUTHOR);
		super.onCreate(savedInstanceState);
	}
}
