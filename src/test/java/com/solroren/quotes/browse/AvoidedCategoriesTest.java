/*
 * Checks that UserSettings.setAvoidedCategories stores the ids of the unselected models joined
 * with ';'. It also checks that BrowserManager.getAcceptedCategoryIds then returns the selected
 * ids in the models' list order. reset runs before and after the test, so the singletons and
 * static flags start clean.
 */
package com.solroren.quotes.browse;

import com.solroren.quotes.AppScreens;
import static org.junit.Assert.*;

import com.solroren.quotes.UserSettings;
import com.solroren.quotes.data.adapter.InteractiveAdapter.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvoidedCategoriesTest {

	@Before
	@After
	public void reset() throws Exception {
		AppScreens.reset();
	}

	@Test
	public void uncheckedIdsAreJoinedAndLeftOutOfAcceptedIds() {
		UserSettings settings = UserSettings.getInstance(RuntimeEnvironment.getApplication());
		BrowserManager browser = BrowserManager.getInstance(RuntimeEnvironment.getApplication());
		Model cat1 = new Model("c1", false, 1), cat3 = new Model("c3", false, 3);
		// chooser order (serial): 2, 4, 1, 5, 3; ids 1 and 3 are positions too, so removal by index would differ
		List<Model> models = Arrays.asList(new Model("c2", true, 2), new Model("c4", true, 4), cat1,
				new Model("c5", true, 5), cat3);
		// With c1 and c3 unselected, the stored string is "1;3" and the accepted ids are 2, 4, 5
		// in list order.
		settings.setAvoidedCategories(models);
		assertEquals("1;3", settings.getAvoidedCategories());
		assertArrayEquals(new long[] { 2, 4, 5 }, browser.getAcceptedCategoryIds());

		cat1.setSelected(true);
		cat3.setSelected(true);
		// Selecting both again empties the stored string and brings all five ids back in chooser
		// order.
		settings.setAvoidedCategories(models);
		assertEquals("", settings.getAvoidedCategories());
		assertArrayEquals(new long[] { 2, 4, 1, 5, 3 }, browser.getAcceptedCategoryIds());
	}
}
