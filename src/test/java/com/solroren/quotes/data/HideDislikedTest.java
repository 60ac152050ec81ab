package com.solroren.quotes.data;

import com.solroren.quotes.AppScreens;
import static org.junit.Assert.*;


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
		for (int i = 0; i < 30; i++)
			assertNotEquals(7L, db.getRandomPoemIDByCategory(1));
		assertFalse(db.checkAcceptanceOfCatgeory(7));
		assertTrue(db.checkAcceptanceOfCatgeory(6));

		Database.hideDisLike = false;
		assertTrue(db.checkAcceptanceOfCatgeory(7));
	}
}
