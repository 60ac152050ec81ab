/*
 * Tests the category chooser reached from preferences. Rows show each category with its check
 * state. Unchecking a row and pausing saves the avoided category ids to default shared
 * preferences, and the main screen's categories tab then lists only the accepted categories. A
 * second test drives the back key's warning dialog: with two categories left the screen stays
 * open, otherwise OK closes it. Helpers tap rows through the adapter, read each row's label and
 * check mark, and show and answer the warning dialog by hand.
 */
package com.solroren.quotes.ui.activities;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.quotes.AppScreens;
import com.solroren.quotes.MenuJobs;
import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.ui.prefrences.PrefActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CategoryChkdListTest {

	@Before
	@After
	public void reset() throws Exception {
		AppScreens.reset();
	}

	@Test
	public void uncheckedCategoriesAreSavedOnPauseAndLeftOutOfTheCategoriesTab() throws Exception {
		// Id 3 is avoided before the chooser opens, so its row starts unchecked.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(UserSettings.KEY_AVOIDED_CATEGORIES, "3").commit();
		PrefActivity prefs = MenuJobs.<PrefActivity>open(R.string.menu_pref).get();
		// Tapping preference row 0 is what starts the chooser obtained on the next line.
		MenuJobs.tapRow(prefs, 0);
		ActivityController<CategoryChkdList> chooser = MenuJobs.started(prefs);
		ListView list = (ListView) chooser.get().findViewById(R.id.catChooserList);
		// rows in serial order: 2, 4, 1, 5, 3 (avoided)
		assertEquals(Arrays.asList("غزل+", "رثاء+", "حكمة+", "وصف+", "فخر-"), rows(list));

		// Row 2 holds category 1. Unchecking it adds 1 to the avoided ids.
		tap(list, 2);
		assertEquals("حكمة-", rows(list).get(2));
		chooser.pause();
		// Pausing writes both avoided ids, 1 and 3, separated by a semicolon.
		assertEquals("1;3", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(UserSettings.KEY_AVOIDED_CATEGORIES, null));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppScreens.launcherIntent()).setup().get();
		// Tab 2 is the categories tab. The categories with ids 1 and 3 are missing from its list.
		main.getTabHost().setCurrentTab(2);
		assertEquals(Arrays.asList("غزل", "رثاء", "وصف"),
				AppScreens.texts(AppScreens.startCurrentTab(main).findViewById(R.id.list1)));
	}

	@Test
	public void backWarnsAndStaysWithTwoLeftElseWarnsAndClosesOnOk() throws Exception {
		CategoryChkdList chooser = Robolectric.buildActivity(CategoryChkdList.class).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.catChooserList);
		// Unchecking three of the five rows leaves two checked, and back then warns and stays.
		tap(list, 0);
		tap(list, 1);
		tap(list, 2);
		assertEquals(chooser.getString(R.string.pref_warning_msg_no), back(chooser));
		assertFalse(chooser.isFinishing());

		// Checking row 2 again leaves three checked, and back then warns and finishes on OK.
		tap(list, 2);
		assertEquals(chooser.getString(R.string.pref_warning_msg), back(chooser));
		assertTrue(chooser.isFinishing());
	}

	/**
	 * Presses and releases back, which leaves the screen open while the warning shows, and answers OK to
	 * the warning; returns its message. Robolectric's showDialog asks onCreateDialog(int) only, so the
	 * dialog of onCreateDialog(int, Bundle) is shown here, as Activity does.
	 */
	@SuppressWarnings("unchecked")
	private static String back(CategoryChkdList chooser) throws Exception {
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(chooser.isFinishing());
		ShadowActivity shadow = Shadows.shadowOf(chooser);
		// The dialog is built for the id Robolectric recorded as last shown, with a null Bundle.
		AlertDialog dialog = (AlertDialog) chooser.onCreateDialog(shadow.getLastShownDialogId(), null);
		// Reads ShadowActivity's private dialogForId map by reflection. A change to that field's
		// name would make getDeclaredField throw NoSuchFieldException.
		Field dialogs = ShadowActivity.class.getDeclaredField("dialogForId");
		dialogs.setAccessible(true);
		((Map<Integer, Dialog>) dialogs.get(shadow)).put(shadow.getLastShownDialogId(), dialog);
		dialog.show();
		String sMsg = Shadows.shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the OK click runs before the caller checks
		// isFinishing.
		ShadowLooper.idleMainLooper();
		return sMsg;
	}

	private static void tap(ListView list, int nRow) {
		// Builds a fresh row view from the adapter rather than using the on-screen child, and
		// passes the position as the id too.
		list.performItemClick(list.getAdapter().getView(nRow, null, list), nRow, nRow);
	}

	/** Each row's label with + when checked, - when not. */
	private static List<String> rows(ListView list) {
		// Each row is a fresh getView with a null convertView, so no recycled state is read.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.label)).getText()
					+ (((CheckBox) row.findViewById(R.id.check)).isChecked() ? "+" : "-"));
		}
		return rows;
	}
}
