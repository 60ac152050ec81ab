/*
 * Connects the share flow to a Twitter account through OAuth and posts poem text as a status
 * update. authorize() broadcasts a progress message and starts a background task that first tests
 * the access token saved in UserSettings with a live account call, and otherwise fetches a request
 * token and opens TwitterWebView on the authorization page. The hosting activity later hands the
 * returned intent to authorizeCallback(), whose task trades the verifier for an access token,
 * saves it and rebuilds the Twitter client. Both paths set mIsConnected and call the listener's
 * onAuthorized(), and postPoem() posts only once that flag is set.
 */
package com.solroren.quotes.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.info.PoemInfo;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

/**
 *	Shares poems on Twitter using the Twitter4J library for posting
 *	and the Signpost library for the OAuth authorization.
 */
public class MyTwitter {	
	
	private final static String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private final static String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	/**
	 * Each endpoint can be overridden by the named Java system property, read once when the class
	 * loads; otherwise the default is used.
	 */
	private final static String REQUEST_URL = System.getProperty("twitter4j.oauth.requestTokenURL", "http://api.twitter.com/oauth/request_token");
	private final static String ACCESS_URL = System.getProperty("twitter4j.oauth.accessTokenURL", "http://api.twitter.com/oauth/access_token");
	private final static String AUTHORIZE_URL = System.getProperty("twitter4j.oauth.authorizationURL", "http://api.twitter.com/oauth/authorize");
	
	public final static String OAUTH_CALLBACK_SCHEME = "x-oauthflow-com.solroren.quotes.twitter";
    private final static String OAUTH_CALLBACK_HOST = "com.solroren.quotes.callback";
    private final static String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
		
	private Twitter mTwitter;
	/**
	 * The same consumer and provider must serve both the request-token and the access-token steps,
	 * because the consumer carries the request token from one background task to the next.
	 */
	private OAuthConsumer mOAuthConsumer;
	private OAuthProvider mOAuthProvider;
	
	private UserSettings mSettings;
	private Activity mAuthActivity;
	private ShareManager.OnAuthorizeListener mOnAuthorizeListener;
	/**
	 * Written by both background tasks and read by postPoem(); stays false until a saved or newly
	 * retrieved token succeeds.
	 */
	private boolean mIsConnected;
	
	/**
	 * Creation errors are only logged, leaving the affected fields null; a null listener means a
	 * successful authorization notifies no one.
	 */
	public MyTwitter(Activity authActivity, ShareManager.OnAuthorizeListener onAuthorizeListener) {
		mSettings = UserSettings.getInstance(authActivity);
		mAuthActivity = authActivity;
		mOnAuthorizeListener = onAuthorizeListener;		

		try {
			mTwitter = new TwitterFactory().getInstance();
			mOAuthConsumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
			mOAuthProvider = new CommonsHttpOAuthProvider(REQUEST_URL, ACCESS_URL, AUTHORIZE_URL);		
		} catch(Exception e) {
			Log.w("Quotes",  "Error creating consumer / provider", e); 
		}
	
	}
	
	public MyTwitter(Activity authActivity) {
		this(authActivity, null);
	}	

	public void setOnAuthorizeListener(ShareManager.OnAuthorizeListener onAuthorizeListener) {
		mOnAuthorizeListener = onAuthorizeListener;
	}

	/**
	 * The progress broadcast makes ShareActivity show the authenticating text while the task runs.
	 */
	public void authorize() {
		String sMsg = mAuthActivity.getString(R.string.txt_authenticating_message);
		ShareManager.sendResponse(mAuthActivity, ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_PROGRESS);
		// The saved tokens are checked by the task, as the check goes to the network.
		new OAuthRequestTokenTask().execute();
	}
	
	/**
	 * True only when both saved token parts are non-empty and getAccountSettings() succeeds with
	 * them, so this makes a network request and belongs off the main thread. An
	 * IllegalStateException from setting credentials again is logged, and the account call then
	 * runs with whatever the client already holds; other TwitterExceptions mean no session.
	 */
	public boolean isSession() {
		boolean connected = false;
	    String sToken = mSettings.getTwitterAccessToken();
	    String sTokenSecret = mSettings.getTwitterAccessTokenSecret();
	    if (!TextUtils.isEmpty(sToken) && !TextUtils.isEmpty(sTokenSecret)) {
		    try {
		    	try {
			    	mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
			    	mTwitter.setOAuthAccessToken(new AccessToken(sToken, sTokenSecret));
		    	} catch (IllegalStateException e) {
					Log.w("Quotes", "MyTwitter.isSession()." + e.getMessage());
					e.printStackTrace();
				}
		    	mTwitter.getAccountSettings();
		    	connected = true;
		    } catch (TwitterException e1) {
		    	connected = false;
		    }
	    }
		return connected;
	}	
	
	private class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (isSession()) {
				mIsConnected = true;
				// The flag is set even without a listener; with one, the posting stage is reported
				// before handing over.
				if (mOnAuthorizeListener != null) {
					String sMsg = mAuthActivity.getString(R.string.txt_posting_message);
					ShareManager.sendResponse(mAuthActivity, ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_PROGRESS);
					mOnAuthorizeListener.onAuthorized();
				}
				return null;
			}
			try {
				String url = mOAuthProvider.retrieveRequestToken(mOAuthConsumer, OAUTH_CALLBACK_URL);
				// Show authorization page in the TwitterWebView
				Intent intent = new Intent();
				intent.setClass(mAuthActivity.getApplicationContext(), TwitterWebView.class);
				// NO_HISTORY keeps the web view off the back stack; the page URL travels as a
				// string extra keyed by Intent.ACTION_VIEW.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_FROM_BACKGROUND);
				intent.putExtra(Intent.ACTION_VIEW, url);
				// ShareActivity receives this result in onActivityResult() and passes it on
				// through ShareManager.
				mAuthActivity.startActivityForResult(intent, 0);
			} catch (Exception e) {
				Log.w("Quotes", "Error during OAUth retrieve request token", e);
				// Any failure ends with an INFO broadcast, which makes ShareActivity show the
				// message and finish.
				mIsConnected = false;
				String sMsg = mAuthActivity.getString(R.string.txt_share_error_message);
				ShareManager.sendResponse(mAuthActivity, ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
			}
			return null;
		}
	}
		
	/**
	 * requestCode and resultCode are ignored; only intent data whose host matches
	 * OAUTH_CALLBACK_HOST starts the token exchange, so unrelated or cancelled results do nothing.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Uri uri;
		if (data != null && (uri = data.getData()) != null) {		
		    if (uri != null && uri.getHost().equals(OAUTH_CALLBACK_HOST)) {
				new RetrieveAccessTokenTask().execute(data.getData());
		    }
		}
	}
	
	private class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {
		@Override
		protected Void doInBackground(Uri... params) {
				// The callback url has the host com.solroren.quotes.callback, followed by a '?' and name=value pairs   
				String oauth_verifier = params[0].getQueryParameter("oauth_verifier");  
				try {
					// Signs with the request token held by the consumer; on success the consumer
					// holds the access token and secret instead.
					mOAuthProvider.retrieveAccessToken(mOAuthConsumer, oauth_verifier);
					String sToken = mOAuthConsumer.getToken();
					String sTokenSecret = mOAuthConsumer.getTokenSecret();
					
					// Saving both parts lets the next isSession() reuse them without another
					// browser round trip.
					mSettings.setTwitterAccessToken(sToken);
					mSettings.setTwitterAccessTokenSecret(sTokenSecret);
					
				    mOAuthConsumer.setTokenWithSecret(sToken, sTokenSecret);

				    // A check of stale saved tokens has already set the consumer, which can be set only once.
				    mTwitter = new TwitterFactory().getInstance();
				    try {
				    	mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
				    	mTwitter.setOAuthAccessToken(new AccessToken(sToken, sTokenSecret));
			    	} catch (IllegalStateException e) {
						Log.w("Quotes",  "MyTwitter.RetrieveAccessTokenTask.doInBackground()." + e.getMessage());
						e.printStackTrace();
					} 
				    
			    	// Unlike the saved-session path, no posting-progress broadcast is sent before
			    	// the listener is called.
			    	mIsConnected = true;
			    	if (mOnAuthorizeListener != null) {
			    		mOnAuthorizeListener.onAuthorized();
					}
				} catch(Exception e) {
					Log.w("Quotes",  "OAuth - Access Token Retrieval Error", e);
					mIsConnected = false;
					String sMsg = mAuthActivity.getString(R.string.txt_share_error_message);
					ShareManager.sendResponse(mAuthActivity, ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
				}
				return null;
			}	
	}	
	
	public void postPoem(PoemInfo poemInfo) {
		// Does nothing before a session is established; success and failure each send an INFO
		// broadcast, which closes ShareActivity.
		if (mIsConnected) {
			// Twitter status updates are limited to 140 characters.
			String sPoem = poemInfo.getPoemDataInfo().toPoemString(140);				
			try {
				mTwitter.updateStatus(sPoem);
		    	String sMsg = mAuthActivity.getString(R.string.txt_post_success_message);
		    	ShareManager.sendResponse(mAuthActivity, ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);	
			} catch (TwitterException te) {
				Log.w("Quotes", "OAuth - Error sending to Twitter", te);
		    	String sMsg = mAuthActivity.getString(R.string.txt_post_fail_message);
		    	ShareManager.sendResponse(mAuthActivity, ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);	
			}
		}
	}
	
	public void postPoem(Bitmap bitmap, PoemInfo poemInfo) {
		if (mIsConnected) {
			postPoem(poemInfo);
		}
	}	
}
