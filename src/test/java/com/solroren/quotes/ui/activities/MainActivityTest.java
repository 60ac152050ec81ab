/*
 * Starts the main activity from AppScreens' launcher intent and checks its three tabs in order.
 * The first is bookmarks with the empty-list text; authors and categories follow, listing the
 * shipped rows. Each tab's activity is started by AppScreens.startCurrentTab after setCurrentTab,
 * and its row texts come from AppScreens.texts.
 */
package com.solroren.quotes.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import com.solroren.quotes.AppScreens;
import com.solroren.quotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithThreeTabsListingTheShippedRows() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppScreens.launcherIntent()).setup().get();
		TabHost tabHost = main.getTabHost();

		tabHost.setCurrentTab(0);
		// The label is read through two shadows: the TabHost's gives the current TabSpec, and the
		// TabSpec's gives its indicator label.
		assertEquals("Bookmarks", Shadows.shadowOf(Shadows.shadowOf(tabHost).getCurrentTabSpec()).getIndicatorLabel());
		Activity bookmarks = AppScreens.startCurrentTab(main);
		assertTrue(bookmarks instanceof BookmarkActivity);
		// Only the first text under the content view is compared; any texts after it are ignored.
		assertEquals(Arrays.asList(main.getString(R.string.bookmark_list_empty)),
				AppScreens.texts(bookmarks.findViewById(android.R.id.content)).subList(0, 1));

		tabHost.setCurrentTab(1);
		Activity authors = AppScreens.startCurrentTab(main);
		assertTrue(authors instanceof AuthorActivity);
		assertEquals(Arrays.asList("ابن الغيم", "ريحانة العامرية", "سهل الوادي", "نديم البحر"),
				rows(authors, R.id.list1));

		tabHost.setCurrentTab(2);
		Activity categories = AppScreens.startCurrentTab(main);
		assertTrue(categories instanceof CategoryActivity);
		assertEquals(Arrays.asList("غزل", "رثاء", "حكمة", "وصف", "فخر"), rows(categories, R.id.list1));
	}

	private static List<String> rows(Activity activity, int nList) {
		return AppScreens.texts(activity.findViewById(nList));
	}
}
