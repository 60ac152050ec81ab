/*
 * Checks two rules of Database's random pick by category. With hideDisLike set, group 7, disliked
 * far beyond its likes, is never picked and fails checkAcceptanceOfCatgeory. The pick also comes
 * from either the least used group or the one shown longest ago, even when these are different
 * groups. reset runs around each test because hideDisLike is static.
 */
package com.solroren.quotes.data;

import com.solroren.quotes.AppScreens;
import static org.junit.Assert.*;


import android.content.ContentValues;
import android.net.Uri;

import com.solroren.quotes.data.schema.Groups;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HideDislikedTest {

	@Before
	@After
	public void reset() throws Exception {
		AppScreens.reset();
	}

	@Test
	public void hiddenDislikesSkipGroupDislikedBeyondThreshold() {
		Database db = new Database(RuntimeEnvironment.getApplication());
		// category 1 holds groups 1, 6 and 7; group 7 has likes 3, dislikes 70
		Database.hideDisLike = true;
		// Thirty picks among three groups make it very likely that a wrongly included group 7
		// would show up.
		for (int i = 0; i < 30; i++)
			assertNotEquals(7L, db.getRandomPoemIDByCategory(1));
		// Under the flag, passing 7 fails and passing 6 passes; clearing the flag makes 7 pass
		// again.
		assertFalse(db.checkAcceptanceOfCatgeory(7));
		assertTrue(db.checkAcceptanceOfCatgeory(6));

		Database.hideDisLike = false;
		assertTrue(db.checkAcceptanceOfCatgeory(7));
	}

	@Test
	public void randomPickFindsAGroupWhenTheLowestCountAndOrderAreInDifferentGroups() {
		Database db = new Database(RuntimeEnvironment.getApplication());
		// category 1: group 1 is the least used, group 6 was shown longest ago
		int[][] countAndOrder = { { 1, 0, 5 }, { 6, 1, 2 }, { 7, 1, 3 } };
		for (int[] g : countAndOrder) {
			ContentValues v = new ContentValues();
			v.put("use_count", g[1]);
			v.put("use_order", g[2]);
			RuntimeEnvironment.getApplication().getContentResolver()
					.update(Uri.withAppendedPath(Groups.CONTENT_URI, String.valueOf(g[0])), v, null, null);
		}
		// Group 7 is neither the least used nor the oldest, so only 1 or 6 may come back; the
		// picked id serves as the failure message.
		for (int i = 0; i < 10; i++) {
			long nId = db.getRandomPoemIDByCategory(1);
			assertTrue(String.valueOf(nId), nId == 1 || nId == 6);
		}
	}
}
