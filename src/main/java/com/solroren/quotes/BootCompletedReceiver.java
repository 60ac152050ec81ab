/*
 * Starts UpdatesService for every broadcast delivered here, without checking the intent's action.
 */
package com.solroren.quotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroren.quotes.update.UpdatesService;

public class BootCompletedReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent sIntent = new Intent(context, UpdatesService.class);
		context.startService(sIntent);
		
	}

}
