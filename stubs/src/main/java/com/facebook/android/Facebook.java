// Stand-in for the Facebook Android SDK, which cannot be had: a sign-in that always signs in, no network.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private String mAccessToken;
    private long mAccessExpires;

    public Facebook(String appId) {
    }

    /**
     * Calls onComplete at once with a fixed token that never expires, unlike the SDK, which first
     * shows a login dialog.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        mAccessToken = "stand-in-token";
        mAccessExpires = 0;
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        values.putString("expires_in", "0");
        listener.onComplete(values);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    // An expiry of 0 means the token never expires.
    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }
}
