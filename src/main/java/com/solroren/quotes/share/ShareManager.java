/*
 * Sends a poem to email, SMS, Facebook or Twitter, either as text or as an image made from the
 * poem. share saves the chosen method so that authorizeCallback can later pass an activity result
 * to the Facebook or Twitter helper. Those helpers are created on first use and kept for later
 * calls. Email and SMS build a send intent, open it through a chooser, then broadcast a result
 * with sendResponse: an empty message on success, or an error text when no app can handle it.
 * Facebook and Twitter authorize first and post from an OnAuthorizeListener callback.
 */
package com.solroren.quotes.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.solroren.quotes.R;
import com.solroren.quotes.info.PoemInfo;
import com.solroren.quotes.utils.StringUtils;

public class ShareManager
{
	/**
	 * Extra keys that sendResponse writes into its broadcast; the type key holds one of the
	 * RESPONSE_TYPE_* values.
	 */
	public static final String EXTRA_INFO_REPONSE_TYPE 							= "info_response_type";
	public static final String EXTRA_INFO_REPONSE_MSG  							= "info_response_msg";
	public static final String EXTRA_INFO_REPONSE_ACTION 						= "info_response_action";
	
	/**
	 * Email and SMS always report with RESPONSE_TYPE_INFO.
	 */
	public static final int RESPONSE_TYPE_PROGRESS	= 1;
	public static final int RESPONSE_TYPE_INFO				= 2;
	
	public enum ShareMethod
	{
		EMAIL,
		SMS,
		FACEBOOK,
		TWITTER
	}
	
	public enum ShareType
	{
		TEXT,
		IMAGE,
	}

	/**
	 * Given to the Facebook and Twitter helpers; here it does the actual post once authorization
	 * finishes.
	 */
	public interface OnAuthorizeListener
	{
		public void onAuthorized();
	}
	
	//
	// Member variables
	//
	private Activity 						mAuthActivity = null;
	/**
	 * Set on every share call and read by authorizeCallback, so share must run first; a switch on
	 * a null enum throws NullPointerException.
	 */
	private ShareMethod 				mCurrShareMethod;
	
	/**
	 * Created on the first share of that kind and reused, so authorizeCallback reaches the same
	 * instance that started authorizing.
	 */
	private MyFacebook 					mFacebook;
	private MyTwitter 					mTwitter;
	

	public ShareManager(Activity activity)
	{
		mAuthActivity = activity;
	}
	
	public void share(final PoemInfo poemInfo, ShareMethod shareMethod, final ShareType shareType)
	{
		mCurrShareMethod = shareMethod;

		switch(shareMethod)
		{
			case EMAIL:
			{
				shareWithEmail(poemInfo, shareType);
				break;
			}
			case SMS:
			{
				shareWithSms(poemInfo, shareType);
				break;
			}
			case FACEBOOK:
			{
				shareWithFacebook(poemInfo, shareType);
				break;
			}
			case TWITTER:
			{
				shareWithTwitter(poemInfo, shareType);
				break;
			}
		}
	}
	
	private void shareWithEmail(final PoemInfo poemInfo, ShareType shareType)
	{
		Intent emailIntent = null;
		String sMailBody = "";
		
		switch(shareType)
		{
			case TEXT:
			{
    		emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    		emailIntent.setType("plain/text");
    		sMailBody = poemInfo.getPoemDataInfo().toPoemString();
        break;
			}
			case IMAGE:
			{
    		emailIntent = new Intent(Intent.ACTION_SEND); 
    		// The read-permission flag lets the app that receives the intent open the attached
    		// image URI.
    		emailIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		emailIntent.setType("image/*");
  			
      	// If no URI comes back, the mail still goes out with the text but without an attachment.
      	Uri uri = poemInfo.toBitmapUri(mAuthActivity);
      	if (uri != null) {
      		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
      	}
      	
      	sMailBody = poemInfo.getPoemDataInfo().toPoemString();
      	break;
			}
		}

		// Stays empty on success and is replaced only when no activity can handle the chooser.
		String sMsg = ""; 

		// The intent is null only when shareType matches neither case; the empty response is still
		// broadcast below.
		if(emailIntent != null)
		{
    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  "");
    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mAuthActivity.getString(R.string.txt_email_subject, 
    			mAuthActivity.getString(R.string.app_name), poemInfo.getPoemTitle()));
    	// For poem text "P", the text is "P\n\n" followed by txt_email_body.
    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
    			(!TextUtils.isEmpty(sMailBody) ? sMailBody + "\n\n" : "") + mAuthActivity.getString(R.string.txt_email_body));
    	
    	try 
    	{
        // The chooser lists every app that handles the send intent; ActivityNotFoundException is
        // turned into a message instead of a crash.
        Intent chooserIntent = Intent.createChooser(emailIntent, mAuthActivity.getText(R.string.title_send_mail));
      	mAuthActivity.startActivity(chooserIntent);
      }
    	catch(ActivityNotFoundException e)
      {
      	// There is no email app
      	sMsg = mAuthActivity.getString(R.string.no_email_app_msg);
      }
		}
		
		// Send response 
    sendResponse(mAuthActivity, ShareActivity.ACTION_SHARE_CONNECTION, sMsg, RESPONSE_TYPE_INFO);
	}

	private void shareWithSms(final PoemInfo poemInfo, ShareType shareType)
	{
		Intent msgIntent = null;
		String sMsg = "";

		switch(shareType)
		{
			case TEXT:
			{
				String poemText = poemInfo.getPoemDataInfo().toPoemString();
				// Diacritics are removed only from SMS text; the image path sends the image as it
				// is.
				poemText = StringUtils.removeDiacritics(poemText);
				// Text goes out as ACTION_VIEW with the SMS type and an sms_body extra, while
				// images use ACTION_SEND with EXTRA_STREAM.
				msgIntent = new Intent(Intent.ACTION_VIEW);
				msgIntent.setType("vnd.android-dir/mms-sms");
        msgIntent.putExtra("sms_body", poemText);
        break;
			}
			case IMAGE:
			{
    		msgIntent = new Intent(Intent.ACTION_SEND); 
    		msgIntent.setType("image/*");
    		
      	Uri uri = poemInfo.toBitmapUri(mAuthActivity);
      	if (uri != null) {
      		msgIntent.putExtra(Intent.EXTRA_STREAM, uri);
      	}
      	break;
			}
		}
		
    if(msgIntent != null)
    {
    	try 
    	{
        Intent chooserIntent = Intent.createChooser(msgIntent, mAuthActivity.getText(R.string.title_send_sms));
        mAuthActivity.startActivity(chooserIntent);
      }
    	catch(ActivityNotFoundException e)
    	{
      	// There is no SMS app
      	sMsg = mAuthActivity.getString(R.string.no_sms_app_msg);
      }
    }
		
		// Send response 
    sendResponse(mAuthActivity, ShareActivity.ACTION_SHARE_CONNECTION, sMsg, RESPONSE_TYPE_INFO);
	}
	
	private void shareWithFacebook(final PoemInfo poemInfo, final ShareType shareType)
	{
		if(mFacebook == null)
		{
			mFacebook = new MyFacebook(mAuthActivity);
		}

		// The listener is replaced on each call, so after authorization only the latest poem and
		// share type are posted.
		mFacebook.setOnAuthorizeListener(new OnAuthorizeListener() 
		{
			@Override
			public void onAuthorized() 
			{
				// Authorized
				switch(shareType)
				{
					case TEXT:
					{
						mFacebook.postPoem(poemInfo.getPoemDataInfo().toPoemString());
						break;
					}
					case IMAGE:
					{
						Uri uri = poemInfo.toBitmapUri(mAuthActivity);
						if(uri != null)
						{
							// The bitmap is read from the URI's file path; decodeFile returns null
							// when the file cannot be decoded, and that null is passed to
							// postPoem.
							Bitmap poemBitmap = BitmapFactory.decodeFile(uri.getPath());
							mFacebook.postPoem(poemBitmap, poemInfo.getPoemDataInfo().toPoemString());
						}

						break;
					}
				}
			}
		});

		// A Handler created here posts to the current thread's Looper, so authorize runs after
		// share has returned instead of inside it.
		new Handler().post(new Runnable() 
		{
				public void run() 
				{
					mFacebook.authorize();
				}
		});
	}

	private void shareWithTwitter(final PoemInfo poemInfo, final ShareType shareType)
	{
		if(mTwitter == null)
		{
			mTwitter = new MyTwitter(mAuthActivity);
		}

		mTwitter.setOnAuthorizeListener(new OnAuthorizeListener() 
		{
			@Override
			public void onAuthorized() 
			{
				// Authorized
				switch(shareType)
				{
					case TEXT:
					{
						mTwitter.postPoem(poemInfo);
						break;
					}
					case IMAGE:
					{
						Uri uri = poemInfo.toBitmapUri(mAuthActivity);
						if(uri != null)
						{
							Bitmap poemBitmap = BitmapFactory.decodeFile(uri.getPath());
							mTwitter.postPoem(poemBitmap, poemInfo);
						}

						break;
					}
				}
			}
		});

		// Unlike Facebook, Twitter authorization starts right away within this call.
		mTwitter.authorize();
	}
	
	/**
	 * Callback when authorization and login activity has finished.
	 *
	 * @param requestCode - The integer request code originally supplied to Activity.startActivityForResult()
	 * @param resultCode  - The integer result code returned by the child activity through its setResult().
	 * @param data        - An Intent, which can return result data to the caller (various data can be attached to Intent "extras")
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) 
	{
		// Results go only to the helper for the most recent share method; email and SMS ignore
		// them.
		switch(mCurrShareMethod)
		{
			case EMAIL:
			case SMS:
				break;
			case FACEBOOK:
			{
				if(mFacebook != null)
				{
					mFacebook.authorizeCallback(requestCode, resultCode, data);
				}
				break;
			}
			case TWITTER:
			{
				if(mTwitter != null)
				{
					mTwitter.authorizeCallback(requestCode, resultCode, data);
				}
				
				break;
			}
		}
	}

	/**
	 * Checks if there is a valid session
	 * 
	 * @return True if there is a valid session, false otherwise
	 */
	public boolean hasValidSession(ShareMethod shareMethod) 
	{
		// Email and SMS need no login and always count as valid; Facebook and Twitter report false
		// until a share has created their helper.
		boolean bSession = false;
		
		switch(shareMethod)
		{
			case EMAIL:
			case SMS:
				bSession = true;
				break;
			case FACEBOOK:
			{
				if(mFacebook != null)
					bSession = mFacebook.isSession();
				break;
			}
			case TWITTER:
			{
				if(mTwitter != null)
					bSession = mTwitter.isSession();
				break;
			}
		}

		return bSession;
	}		

	/**
	 * Sends response to listener
	 */
	public static void sendResponse(Context context, String sAskAction, String sMsg, int nMsgType)
	{
		// The action is the broadcast action receivers filter on; the type and message travel as
		// extras.
		Intent intent = new Intent(sAskAction);
		intent.putExtra(EXTRA_INFO_REPONSE_TYPE, nMsgType);
		intent.putExtra(EXTRA_INFO_REPONSE_MSG, sMsg);
		context.sendBroadcast(intent);
	}		
}
