/*
 * Runs Database.sync on four entries and reads back the likes and dislikes of groups 1 to 5 in id
 * order. 30-4 and 0-2 are stored. Group 2 keeps its seeded 20-1, where "x-9" has a part that is
 * not a number. Group 5, which has no entry, keeps 9-4.
 */
package com.solroren.quotes.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.solroren.quotes.data.schema.Groups;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Database.sync stores the server's likes-dislikes, entry i for group i + 1. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncTest {

	@Test
	public void syncStoresEachGroupsCountsAndSkipsWhatIsNotANumber() {
		Application app = RuntimeEnvironment.getApplication();
		new Database(app).sync("30-4,x-9,0-2,6-y");
		StringBuilder sb = new StringBuilder();
		try (Cursor c = app.getContentResolver().query(Groups.CONTENT_URI, new String[] { "likes", "dislikes" },
				"_id <= 5", null, "groups._id")) {
			while (c.moveToNext())
				sb.append(c.getInt(0)).append('-').append(c.getInt(1)).append(' ');
		}
		assertEquals("30-4 20-1 0-2 6-0 9-4 ", sb.toString());
	}
}
