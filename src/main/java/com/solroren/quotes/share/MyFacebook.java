package com.solroren.quotes.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * This class responsible for authentication user to Facebook account
 * and to share poem via it.
 * Sharing is done by uploading an image of the poem to the user photos,
 * or by posting a simple message in the user feed.
 *
 */
public class MyFacebook {

    /**
     * These permissions are requested only when no stored session is valid.
     */
    private static final String[] PERMS = new String[] { "publish_stream" ,"offline_access"};

    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    private Activity mAuthActivity;

    private Facebook mFacebook;

    private AsyncFacebookRunner mAsyncFacebookRunner;

    private ShareManager.OnAuthorizeListener mOnAuthorizeListener;

    /**
     * Set only after a valid stored session or a completed login, and cleared on any login failure
     * or cancel. Posting is skipped while it is false.
     */
    private boolean mIsConnected; // flag to indicate the Facebook connection state

    private UserSettings mSettings;

    public MyFacebook(Activity authActivity) {
        this(authActivity,null);
    }

    public MyFacebook(Activity authActivity, ShareManager.OnAuthorizeListener onAuthorizeListener) {
        mSettings = UserSettings.getInstance(authActivity);
        mAuthActivity = authActivity;
        mOnAuthorizeListener = onAuthorizeListener;
        mFacebook = new Facebook(APP_ID);
        mAsyncFacebookRunner = new AsyncFacebookRunner(mFacebook);
    }

    /**
     * Sets the authorization listener.
     *
     * @param onAuthorizeListener the authorize listener to be set.
     */
    public void setOnAuthorizeListener(ShareManager.OnAuthorizeListener onAuthorizeListener) {
        mOnAuthorizeListener = onAuthorizeListener;
    }

    /**
     * The authenticating status goes out first. Status messages in this class pass
     * RESPONSE_TYPE_PROGRESS while work is in progress and RESPONSE_TYPE_INFO once it has ended.
     */
    public void authorize() {
        // send authenticating message
        String sMsg = mAuthActivity.getString(R.string.txt_authenticating_message);
        ShareManager.sendResponse(mAuthActivity,
            ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_PROGRESS);

        // With no listener set, a valid session only sets the flag; no posting message is sent and
        // nothing is posted.
        if (isSession()) {
            mIsConnected = true;
            // send posting message
            if (mOnAuthorizeListener != null) {
                sMsg = mAuthActivity.getString(R.string.txt_posting_message);
                ShareManager.sendResponse(mAuthActivity,
                    ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_PROGRESS);

                mOnAuthorizeListener.onAuthorized();
            }
        } else {
            mFacebook.authorize(mAuthActivity, PERMS, new LoginDialogListener());
        }
    }

    public boolean isSession() {
        String access_token = mSettings.getFacebookAccessToken();
        long expires = mSettings.getFacebookAccessExpires();

        // The stored token is restored only when both values are saved. An expiry of -1 means none
        // is stored. The SDK then decides whether the session is still valid.
        if(access_token != null && expires != -1) {
            mFacebook.setAccessToken(access_token);
            mFacebook.setAccessExpires(expires);
        }
        return mFacebook.isSessionValid();
    }

    /**
     * the callback handlers will be implemented in the activity
     *
     * @param requestCode The requestCode you passed to Facebook.authorize().
     * @param resultCode The resultCode, as returned by the OAuth provider,
     *            through the redirect URI.
     * @param data Feedback data.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        // The login listener runs only when the activity forwards its result here.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

    public void postPoem(String sPoem) {
        // Before authorization this returns silently, without any status message.
        if (mIsConnected) {
            Bundle params = new Bundle();
            params.putString("message", sPoem);

            mAsyncFacebookRunner.request("me/feed",
                params, "POST", new IDRequestListener(), null);
        }
    }

    public void postPoem(Bitmap bitmap, String sMessage) {
        if (mIsConnected) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] data = baos.toByteArray();

            Bundle params = new Bundle();
            params.putString("message", sMessage);
            params.putByteArray("picture", data);

            mAsyncFacebookRunner.request("me/photos",
                params, "POST", new IDRequestListener(), null);
        }
    }

    /**
     * Implementation of user authentication callback.
     * This callback method should be triggered by Facebook.authorizeCallback
     * which is called from the activity.
     *
     */
    private class LoginDialogListener implements Facebook.DialogListener {

        @Override
        public void onComplete(Bundle values) {
            // The token and expiry are saved so a later isSession call can skip the login dialog.
            String token = mFacebook.getAccessToken();
            long token_expires = mFacebook.getAccessExpires();
            mSettings.setFacebookAccessToken(token);
            mSettings.setFacebookAccessExpires(token_expires);

            mIsConnected = true;
            String sMsg;
            if (mOnAuthorizeListener != null) {
                sMsg = mAuthActivity.getString(R.string.txt_posting_message);
                ShareManager.sendResponse(mAuthActivity,
                    ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_PROGRESS);

                mOnAuthorizeListener.onAuthorized();
            }
        }

        @Override
        public void onFacebookError(FacebookError e) {
            // Clearing the flag makes any later post a no-op until authorize succeeds.
            mIsConnected = false;

            // send posting fail message
            String sMsg = mAuthActivity.getString(R.string.txt_share_error_message);
            ShareManager.sendResponse(mAuthActivity,
                ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
        }

        @Override
        public void onError(DialogError e) {
            mIsConnected = false;

            // send posting fail message
            String sMsg = mAuthActivity.getString(R.string.txt_share_error_message);
            ShareManager.sendResponse(mAuthActivity,
                ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
        }

        @Override
        public void onCancel() {
            mIsConnected = false;

            // send canceling message
            String sMsg = mAuthActivity.getString(R.string.txt_cancel_message);
            ShareManager.sendResponse(mAuthActivity,
                ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
        }
    }

    /**
     * Implementation of user posting callback.
     *
     */
    private class IDRequestListener implements AsyncFacebookRunner.RequestListener {

        /**
         * These request callbacks are invoked by the async runner off the UI thread. Each one ends
         * the operation with RESPONSE_TYPE_INFO.
         */
        @Override
        public void onComplete(String response, Object state) {
            // send sharing success message
            String sMsg = mAuthActivity.getString(R.string.txt_post_success_message);
            ShareManager.sendResponse(mAuthActivity,
                ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
        }

        @Override
        public void onIOException(IOException e, Object state) {
            // send posting fail message
            String sMsg = mAuthActivity.getString(R.string.txt_post_fail_message);
            ShareManager.sendResponse(mAuthActivity,
                ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            // send posting fail message
            String sMsg = mAuthActivity.getString(R.string.txt_post_fail_message);
            ShareManager.sendResponse(mAuthActivity,
                ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
            // send posting fail message
            String sMsg = mAuthActivity.getString(R.string.txt_post_fail_message);
            ShareManager.sendResponse(mAuthActivity,
                ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
            // send posting fail message
            String sMsg = mAuthActivity.getString(R.string.txt_post_fail_message);
            ShareManager.sendResponse(mAuthActivity,
                ShareActivity.ACTION_SHARE_CONNECTION, sMsg, ShareManager.RESPONSE_TYPE_INFO);
        }
    }
}
