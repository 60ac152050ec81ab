// Stand-in for the Airpush SDK, which cannot be had: an ad service that does nothing, no network.
package com.airpush.android;

import android.content.Context;

public class Airpush {

    public Airpush(Context context, String appId, String apiKey, boolean testMode,
            boolean pushNotification, boolean iconAds) {
    }
}
