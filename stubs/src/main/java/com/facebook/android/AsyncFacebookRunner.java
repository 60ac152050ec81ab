// Stand-in for the Facebook Android SDK, which cannot be had: answers each request at once with a new id, no network.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private static int sNextId = 1;

    public AsyncFacebookRunner(Facebook fb) {
    }

    public void request(String graphPath, Bundle parameters, String httpMethod,
            RequestListener listener, Object state) {
        listener.onComplete("{\"id\":\"" + (sNextId++) + "\"}", state);
    }
}
