/*
 * Drives the search screen under Robolectric: it opens the screen through MenuJobs, types queries
 * into the search field, fires a search with the editor's search action or a touch release, and
 * reads back the message line and result rows through the texts helper. A hit is asserted as three
 * texts: the header, a verse snippet ending in an ellipsis, and a second line. Short queries and
 * misses instead leave a single message. The avoided-categories setting is written before the
 * screen is opened, and AppScreens.reset runs around every test so no screen or setting carries
 * over.
 */
package com.solroren.quotes.ui.activities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.solroren.quotes.AppScreens;
import com.solroren.quotes.MenuJobs;
import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Running reset both before and after each test keeps screens and state from another test
	 * class out of these tests.
	 */
	@Before
	@After
	public void reset() throws Exception {
		AppScreens.reset();
	}

	@Test
	public void searchListsHitsOutsideAvoidedCategoriesAndOpensTheTappedPoem() throws Exception {
		// commit writes synchronously, so the avoided category is stored before the search screen
		// exists.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(UserSettings.KEY_AVOIDED_CATEGORIES, "1").commit();
		SearchActivity search = MenuJobs.<SearchActivity>open(R.string.menu_search).get();
		EditText field = (EditText) search.findViewById(R.id.searchEditText);

		// "الأيام" is in poems of group 1 (category 1, avoided) and group 2; typed with diacritics
		field.setText("الأَيَّامِ");
		// Simulates the keyboard's search key on the field.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Only the group 2 hit remains, as the header, its verse snippet and one more line of
		// text.
		assertEquals(Arrays.asList("Search results:", "سَـرَى طَيْفُكُمْ وَاللَّيْلُ سَاجٍ سُكُونُهُ...", "ريحانة العامرية"),
				texts(search));

		field.setText("الخيل");
		// A touch release on the field starts a search too, since the rows change without any
		// editor action.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(Arrays.asList("Search results:", "وَنَحْنُ إِذَا نَادَى الصَّرِيخُ رَأَيْتَنَا...", "سهل الوادي"),
				texts(search));

		ListView list = (ListView) search.findViewById(R.id.searchList);
		// Clicks row 0 with its adapter view; MenuJobs.started then returns the activity the
		// search screen launched.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity poem = MenuJobs.started(search).get();
		assertTrue(poem instanceof PoemActivity);
		assertFalse(poem.isFinishing());
		// Normalizing the shown text lets the plain check string match the verse, which is shown
		// with diacritics.
		String sShown = StringUtils.normalize(AppScreens.texts(poem.findViewById(android.R.id.content)).toString());
		assertTrue(sShown, sShown.contains("ونحن إذا نادى الصريخ رأيتنا"));
	}

	@Test
	public void shortQueryAndNoMatchShowTheirMessages() throws Exception {
		SearchActivity search = MenuJobs.<SearchActivity>open(R.string.menu_search).get();
		EditText field = (EditText) search.findViewById(R.id.searchEditText);
		// Tatweel and diacritics in the query still find the hit: the header plus one hit's two
		// lines give three texts.
		field.setText("الـخَيْل");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(3, texts(search).size());

		// Without its diacritics this query is too short for the search, so only the invalid-query
		// message is listed.
		field.setText("خَيْ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList(search.getString(R.string.invalid_search_string)), texts(search));

		// A word found in no poem gives the not-found message alone.
		field.setText("ثلوج");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList(search.getString(R.string.search_not_found)), texts(search));
	}

	@Test
	public void listEmptiedByAKeyOnTheEmptyFieldOrByAShortQueryShowsNoRows() throws Exception {
		SearchActivity search = MenuJobs.<SearchActivity>open(R.string.menu_search).get();
		EditText field = (EditText) search.findViewById(R.id.searchEditText);
		ListView list = (ListView) search.findViewById(R.id.searchList);
		field.setText("الخيل");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Advancing the main looper one second lets posted list work finish before drawn rows are
		// counted.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, list.getChildCount());
		field.setText("");
		// A delete key on the activity while the field is already empty empties the result list.
		search.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the list is told: it neither counts nor draws the dropped row
		assertEquals(0, list.getCount());
		// getCount checks the adapter, while getChildCount checks the rows actually laid out.
		assertEquals(0, list.getChildCount());

		// "ال", too short, is in every poem
		field.setText("الخيل");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The valid search just before fills the list, so the message check shows the short query
		// replaces those rows.
		field.setText("ال");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(search.getString(R.string.invalid_search_string)), texts(search));
	}

	/** The message line and the rows, without the field. */
	private static List<String> texts(Activity search) {
		// The field's own text comes first in the content view's texts, so index 0 is dropped;
		// subList(1, 0) would throw if nothing were found.
		List<String> texts = AppScreens.texts(search.findViewById(android.R.id.content));
		return texts.subList(1, texts.size());
	}
}
