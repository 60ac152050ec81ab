/*
 * Forwards every broadcast it receives to ProtectionChecker.onBootHandle, which can restart push
 * ads from saved preferences without creating a ProtectionChecker.
 */
package com.solroren.protection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	ProtectionChecker.onBootHandle(context);
    }    
}
