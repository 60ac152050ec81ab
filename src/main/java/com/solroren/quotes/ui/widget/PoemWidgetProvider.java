/*
 * Handles the poem widget's lifecycle by handing work to PoemsWidgetService. Each update broadcast
 * starts the service with ACTION_UPDATE. When the first widget is placed, fonts are set up, the
 * widget gets a blank like and dislike layout and the service starts in automatic navigation mode,
 * with an update check if the settings ask for one. When the last widget is removed, settings are
 * written and the service stopped.
 */
package com.solroren.quotes.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.update.UpdatesService;
import com.solroren.quotes.utils.FontUtils;

public class PoemWidgetProvider extends AppWidgetProvider{
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	        int[] appWidgetIds) {
		
		Intent serviceIntent = new Intent(context, PoemsWidgetService.class);
	    serviceIntent.setAction(PoemsWidgetService.ACTION_UPDATE);
	    context.startService(serviceIntent);
	}
	
	@Override
	public void onEnabled(Context context) {
		
		FontUtils.setup(context, !UserSettings.getInstance(context).isUsingCustomFonts());
		initViews(context);
		Intent i = new Intent(context, PoemsWidgetService.class);
		i.setAction(PoemsWidgetService.ACTION_NAVIGATE_AUTO);
		context.startService(i);
		if(UserSettings.getInstance(context).shouldStartAutoUpdate()){
			Intent j = new Intent(context, UpdatesService.class);
			j.setAction("solroren.intent.action.AUTOMATIC_UPDATES_CHECK");
			context.startService(j);
		}
	}

	private void initViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.poem_widget_layout);
		// Both counts start at zero and both ratio images are hidden; the layout goes to every
		// instance of this provider through its ComponentName.
		views.setTextViewText(R.id.txtLikeCount, String.valueOf(0));
		views.setTextViewText(R.id.txtDislikeCount, String.valueOf(0));
		views.setViewVisibility(R.id.imgLikeRatio,View.GONE);
		views.setViewVisibility(R.id.imgDislikeRatio,View.GONE);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName comp = new ComponentName(context,
				PoemWidgetProvider.class);
		manager.updateAppWidget(comp, views);
	}
	
	@Override
	public void onDisabled(Context context) {
		UserSettings.getInstance(context).updateUserSettings(context);
		Intent i = new Intent(context, PoemsWidgetService.class);
		context.stopService(i);
	}
}
