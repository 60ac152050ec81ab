package com.solroren.quotes.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Implementation of Broadcast receiver that receives "Updates requests" and passes them to the
 * "Updates Service" for appropriate processing.
 */
public class UpdatesReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Forwards the received intent, with its action and extras, to UpdatesService.
		intent.setClass(context, UpdatesService.class);
        context.startService(intent);
	}
	
}
