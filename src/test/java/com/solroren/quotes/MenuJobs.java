package com.solroren.quotes;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.solroren.quotes.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;


/** Starts the screens of MainActivity's options menu for tests. */
public class MenuJobs {

	/** Picks the menu item of the start screen and builds the activity it starts. */
	public static <T extends Activity> ActivityController<T> open(int nMenuItem) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppScreens.launcherIntent()).setup().get();
		Shadows.shadowOf(main).clearNextStartedActivities();
		Shadows.shadowOf(main).clickMenuItem(nMenuItem);
		return started(main);
	}

	/** Builds, as the system would, the activity of the next intent that the given one started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> started(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	/** Taps a row of a preference screen's list. */
	public static void tapRow(PreferenceActivity prefs, int nRow) {
		ListView list = prefs.getListView();
		list.performItemClick(list.getAdapter().getView(nRow, null, list), nRow, nRow);
	}
}
