/*
 * Loads a URL from the starting intent, read from the extra keyed by Intent.ACTION_VIEW, in a
 * JavaScript WebView and sets the activity result. onResume sets RESULT_OK, while Back steps
 * through web history before setting RESULT_CANCELED and closing.
 */
package com.solroren.quotes.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class TwitterWebView extends Activity
{
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		mWebView = new WebView(this); 
		mWebView.getSettings().setJavaScriptEnabled(true); 
		mWebView.setVisibility(View.VISIBLE);
		setContentView(mWebView);

		// Get the Url
		String url = getIntent().getStringExtra(Intent.ACTION_VIEW);
		mWebView.loadUrl(url);
		setResult(Activity.RESULT_OK);
	}

	@Override
	public void onBackPressed() 
	{
		if (mWebView.canGoBack())
		{
			mWebView.goBack();
			return;
		}

		setResult(Activity.RESULT_CANCELED, new Intent("TWITTER_CANCEL_PRESSED"));
		super.onBackPressed();
	}	
}
