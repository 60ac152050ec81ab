/*
 * Runs one share request: onCreate reads the poem id, share type and action from the launching
 * intent, prepares the poem for layout and passes it to ShareManager with the matching method.
 * Progress and results come back as ACTION_SHARE_CONNECTION broadcasts; PROGRESS updates the
 * message view, while INFO shows a toast and finishes the activity. Twitter authorization returns
 * through onActivityResult or onNewIntent, and both forward the intent to
 * ShareManager.authorizeCallback().
 */
package com.solroren.quotes.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.info.PoemInfo;
import com.solroren.quotes.share.ShareManager.ShareMethod;
import com.solroren.quotes.share.ShareManager.ShareType;
import com.solroren.quotes.textadj.PoemAlignManager;
import com.solroren.quotes.utils.FontUtils;
import com.solroren.quotes.utils.Helpers;

public class ShareActivity extends Activity
{
	public static final String EXTRA_POEM_INFO_ID = "extra.POEM_INFO_ID";
	public static final String EXTRA_SHARE_TYPE = "extra.SHARE_TYPE";
	/**
	 * Each action selects one ShareMethod in onCreate.
	 */
	public static final String ACTION_SHARE_SMS = "com.solroren.quotes.action.SEND_SMS";
	public static final String ACTION_SHARE_MAIL = "com.solroren.quotes.action.SEND_MAIL";
	public static final String ACTION_SHARE_FACEBOOK = "com.solroren.quotes.action.SEND_FACEBOOK";
	public static final String ACTION_SHARE_TWITTER = "com.solroren.quotes.action.SEND_TWITTER";
	/**
	 * Broadcast action for share progress and results; the receiver for it is registered in
	 * onCreate and removed in onDestroy.
	 */
	public static final String ACTION_SHARE_CONNECTION = "com.solroren.quotes.action.SHARE_CONNECTION";
				
	private BrowserManager mBrowserMgr;
	private ShareManager mShareManager;
	private ProgressBar mProgressBar;
	private TextView mMessage;

	/**
	 * Broadcasts are relayed through mHandler, which is created with the activity on the main
	 * thread, so handleShareResponse can touch views and call finish().
	 */
	private BroadcastReceiver mShareResponseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			mHandler.post(new Runnable() {
				public void run() {
					handleShareResponse(intent.getExtras());
				}
			});
		}
	};	
	private Handler mHandler = new Handler();
	
	/**
	 * Response types other than PROGRESS and INFO are ignored; an INFO with an empty message still
	 * finishes the activity without a toast.
	 */
	private void handleShareResponse(Bundle extras) {
		if (extras != null) {
			int nMsgType = extras.getInt(ShareManager.EXTRA_INFO_REPONSE_TYPE);
			String sMsg = extras.getString(ShareManager.EXTRA_INFO_REPONSE_MSG);
			switch (nMsgType) {
				case ShareManager.RESPONSE_TYPE_PROGRESS:
					if (mMessage != null) {
						mMessage.setText(sMsg);
					}
					break;
				case ShareManager.RESPONSE_TYPE_INFO:
					if (!TextUtils.isEmpty(sMsg)) {
						Toast.makeText(this, sMsg, Toast.LENGTH_LONG).show();
					}
					finish();
					break;
				default:
					break;
			}
	    }		
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.share_activity);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mMessage = (TextView) findViewById(R.id.message);

		// Init ShareManager
		mShareManager = new ShareManager(this);
		
		// Get BrowserManager
		mBrowserMgr = BrowserManager.getInstance(this);
		
		// Register for share response broadcast messages.
		registerReceiver(mShareResponseReceiver, new IntentFilter(ACTION_SHARE_CONNECTION));
		
		Intent callerIntent =  getIntent();
		if (callerIntent != null) {
			// Look up the poem to share.
			Bundle extras = callerIntent.getExtras();
			if (extras != null) {
				// getLong returns 0 when the id extra is absent.
				long nId = extras.getLong(EXTRA_POEM_INFO_ID);
				PoemInfo poemInfo = mBrowserMgr.getPoem(nId);
				// Need to create the justifier and the controller
				poemInfo.createKashidaJustifier(getApplicationContext(),
												FontUtils.getPoemtextTypeface(),
												getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.widget_poem_text_size),
												PoemAlignManager.APPLY_METHOD_LAST);	
				poemInfo.createController(	getApplicationContext(), 
						-1,
						-1,
						-1);

				int nShareType = extras.getInt(EXTRA_SHARE_TYPE);
				ShareType share_type;
				// Any value other than IMAGE's ordinal is treated as TEXT.
				if (ShareType.IMAGE.ordinal() == nShareType) {
					share_type = ShareType.IMAGE;
				} else {
					share_type = ShareType.TEXT;
				}
				
				// An unknown or missing action leaves method null, so nothing is shared.
				ShareMethod method = null;
		        final String sAction = callerIntent.getAction();	
		        if (ACTION_SHARE_SMS.equals(sAction)) {
					method = ShareMethod.SMS;
				} else if (ACTION_SHARE_MAIL.equals(sAction)) {
					method = ShareMethod.EMAIL;
				} else if (ACTION_SHARE_FACEBOOK.equals(sAction)) {
					method = ShareMethod.FACEBOOK;
				} else if (ACTION_SHARE_TWITTER.equals(sAction)) {
					method = ShareMethod.TWITTER;
				}
				
				if (method != null) {
					if (method == ShareMethod.SMS || method == ShareMethod.EMAIL) {
						// Sms / mail methods do not require network connectivity
						// so no need to check.
					} else {
						// Make sure we have internet connectivity
						boolean hasInternet = Helpers.hasNetworkConnectivity(this);
						// Facebook and Twitter shares stop here without a connection, before
						// ShareManager starts any work.
						if (!hasInternet) {
							Toast.makeText(this, R.string.internet_connection_failed_msg, Toast.LENGTH_LONG).show();
							finish();
							return;
						}
					}
					// Share...
					mShareManager.share(poemInfo, method, share_type);
				}
			}
		}
	}
	
	/**
	 * Runs when the already-open activity receives a new intent, such as the authorization
	 * callback URI; both codes are 0 because there is no activity result here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handle callback from Twitter authorization
		mShareManager.authorizeCallback(0, 0, intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a cancel whose action is TWITTER_CANCEL_PRESSED ends the share; every other result
		// is passed on, and MyTwitter acts on it only if it carries the callback URI.
		if ( (resultCode == RESULT_CANCELED) && (data!= null) && ("TWITTER_CANCEL_PRESSED".equals(data.getAction())) ) {
			finish();
		} else {
			// Handle callback from Twitter authorization
			mShareManager.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
		UserSettings mSettings = UserSettings.getInstance(this);
		mSettings.updateUserSettings(this);
        unregisterReceiverSafe();
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
	 * for example when onCreate stopped before registerReceiver; that case is ignored.
	 */
	private void unregisterReceiverSafe() {
        try {
           unregisterReceiver(mShareResponseReceiver);
        } catch (IllegalArgumentException e) {
           // Receiver was not registered
        }
     } 	
}
