/*
 * Checks the preferences screen opened from the menu. Tapping its rows stores the hide-disliked
 * flag and launches the category chooser. Pausing the screen pushes stored settings into the rest
 * of the app. The second test writes the preferences directly, pauses the controller, and then
 * checks the Database flag, SmartManager's group picks and the widget update broadcast.
 * AppScreens.reset around every test keeps state from leaking.
 */
package com.solroren.quotes.ui.prefrences;

import com.solroren.quotes.AppScreens;
import static org.junit.Assert.*;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.solroren.quotes.MenuJobs;
import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.data.Database;
import com.solroren.quotes.smart.SmartManager;
import com.solroren.quotes.ui.activities.CategoryChkdList;
import com.solroren.quotes.ui.widget.PoemWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void reset() throws Exception {
		AppScreens.reset();
	}

	@Test
	public void hideDislikedCheckboxIsStoredAndChooserEntryOpensTheChooser() throws Exception {
		PrefActivity prefs = MenuJobs.<PrefActivity>open(R.string.menu_pref).get();
		// Row 1 is the hide-disliked checkbox; one tap turns its default false into a stored true.
		MenuJobs.tapRow(prefs, 1);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp)
				.getBoolean(UserSettings.KEY_HIDE_COMMUNITY_DISLIKE, false));

		// Row 0 opens the chooser, seen as the next activity the shadow recorded as started.
		MenuJobs.tapRow(prefs, 0);
		assertEquals(CategoryChkdList.class.getName(),
				Shadows.shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingReloadsSettingsRefreshesSmartPicksAndUpdatesWidget() throws Exception {
		SmartManager smart = SmartManager.getInstance(mApp);
		// The controller, not the activity, is kept so the test itself can drive pause.
		ActivityController<PrefActivity> prefs = MenuJobs.open(R.string.menu_pref);
		// what the chooser and the checkbox store: only category 4 browsable, disliked hidden
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(UserSettings.KEY_AVOIDED_CATEGORIES, "1;2;3;5")
				.putBoolean(UserSettings.KEY_HIDE_COMMUNITY_DISLIKE, true).commit();
		// Clearing earlier broadcasts makes get(0) below the one sent when the screen is left.
		Shadows.shadowOf(mApp).clearBroadcastIntents();
		prefs.pause();

		assertTrue(Database.hideDisLike);
		// picks come from category 4 (group 4) and the event category 6 (groups 11, 12) only
		List<Long> allowed = Arrays.asList(4L, 11L, 12L);
		// Every one of 20 picks must fall in the allowed groups.
		for (int i = 0; i < 20; i++)
			assertTrue(allowed.contains(smart.selectPoemGroupId()));
		Intent update = Shadows.shadowOf(mApp).getBroadcastIntents().get(0);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
		assertEquals(PoemWidgetProvider.class.getName(), update.getComponent().getClassName());
	}
}
