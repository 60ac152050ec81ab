/*
 * Wraps the app's content provider for quote groups, authors, categories and poems, turning
 * queries into id arrays or cursors and writing single-column updates. Rotation rests on two
 * counters per group: use_order, the global sequence number given when a group is shown, and
 * use_count, how many times a group was accepted. The static sharedOrder holds the highest
 * use_order and mHistoryPtr the order of the group being viewed; setOrder advances both, and
 * history navigation walks use_order up or down from mHistoryPtr. The constructor reloads both
 * values, so each new instance resets these shared statics. Update files are applied in turn, and
 * the version row is set after each one.
 */
package com.solroren.quotes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.protection.ProtectionChecker;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.data.schema.Author;
import com.solroren.quotes.data.schema.Category;
import com.solroren.quotes.data.schema.Groups;
import com.solroren.quotes.data.schema.Poem;
import com.solroren.quotes.data.schema.Smart;
import com.solroren.quotes.data.schema.Version;
import com.solroren.quotes.data.updates.data.UpdatesExecuter;
import com.solroren.quotes.data.updates.dom.UpdatesDomParser;
import com.solroren.quotes.data.updates.types.UpdateRecord;
import com.solroren.quotes.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class Database {

	private Context mContext;

	private UserSettings mSetting;

	/**
	 * sharedOrder starts at the table's highest use_order, so the next setOrder call continues
	 * that sequence; the history pointer is restored from the value saved in user settings.
	 */
	public Database(Context _context) {
		mContext = _context;
		mSetting = UserSettings.getInstance(mContext);
		sharedOrder = getLastDisplayedOrder();
		mHistoryPtr = mSetting.getHistoryPointer();
		ProtectionChecker.getInstance(mContext, null, null, Constants.protectionData);
	}

	/**
	 * Returns author ids sorted by name, or null rather than an empty array when there are no
	 * authors; the same null-on-empty rule holds for every id-array method here.
	 */
	public long[] getAllAuthors() {

		Cursor c = mContext.getContentResolver().query(Author.CONTENT_URI, new String[] { "_id" }, null, null, "name");

		long[] ids = new long[c.getCount()];
		if (c.moveToFirst()) {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = c.getLong(0);
				c.moveToNext();
			}
			c.close();
			return ids;
		}
		c.close();
		return null;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getAuthorById(long id) {
		return mContext.getContentResolver().query(Author.CONTENT_URI, null, "_id = ?",
				new String[] { String.valueOf(id) }, "_id");
	}

	public long[] getAllPoemsByAuthor(long author_id) {

		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "_id" }, "author_id = ?",
				new String[] { String.valueOf(author_id) }, "_id");

		long[] ids = new long[c.getCount()];
		if (c.moveToFirst()) {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = c.getLong(0);
				c.moveToNext();
			}
			c.close();
			return ids;
		}
		c.close();
		return null;
	}

	/**
	 * Only categories with smart = 0 are listed, ordered by their serial column.
	 */
	public long[] getBrowesCategories() {

		Cursor c = mContext.getContentResolver().query(Category.CONTENT_URI, new String[] { "_id" },
				"smart = 0", null, "category.serial");

		long[] ids = new long[c.getCount()];
		if (c.moveToFirst()) {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = c.getLong(0);
				c.moveToNext();
			}
			c.close();
			return ids;
		}
		c.close();
		return null;
	}

	/**
	 * Selects through the groups-author join, so the ids returned are group ids of that category,
	 * ascending.
	 */
	public long[] getAllPoemByCatgory(long cat_id) {

		Cursor c = mContext.getContentResolver().query(Poem.GROUPS_AUTHOR, new String[] { "groups._id as alias_groups_id" }, "groups.category_id = ?",
				new String[] { String.valueOf(cat_id) }, "groups._id");

		long[] ids = new long[c.getCount()];
		if (c.moveToFirst()) {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = c.getLong(0);
				c.moveToNext();
			}
			c.close();
			return ids;
		}
		c.close();
		return null;
	}

	/**
	 * A category with no eligible group yields id 0, so the cursor from getPoemByID is then
	 * expected to be empty; the caller closes it.
	 */
	public Cursor getRandomPoemByCategory(long cat_id) {

		long g_id = getRandomPoemIDByCategory(cat_id);
		return getPoemByID(g_id);
	}

	/**
	 * Picks one random group that is among the least shown in the category, either by lowest
	 * use_count or by lowest use_order.
	 */
	public long getRandomPoemIDByCategory(long cat_id) {

		long g_id = 0;

		String condition = "";
		// With COMMUNITY_THRESHHOLD at 50, a group with 10 likes and 70 dislikes gives 60 > 70,
		// which is false, so it is excluded.
		if (hideDisLike) {
			condition = "(likes+" + COMMUNITY_THRESHHOLD + ") > (dislikes) and ";
		}
		long minCountInCat = getMinCount(cat_id);
		long minOrderInCat = getMinOrder(cat_id);

		// Candidates hold the category's lowest use_count or its lowest use_order. If no candidate
		// passes the dislike filter, or the category has no groups, the method returns 0.
		condition += "category_id = ? and (use_count <= " + minCountInCat + " or use_order <= " + minOrderInCat + ")";

		// Ordering by Random() with LIMIT 1 placed in the sort clause makes the provider return at
		// most one random row.
		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "_id" }, condition,
				new String[] { String.valueOf(cat_id) }, "Random() LIMIT 1");

		if (c.moveToFirst()) {
			g_id = c.getLong(0);
		}
		c.close();
		return g_id;

	}

	/**
	 * Use order of the group currently viewed; the history methods move it and save it to user
	 * settings.
	 */
	public static long mHistoryPtr = 0;

	/**
	 * Minimum number of displays that must pass before a shown group may be accepted again.
	 */
	public static int ORDER_THRESHOLD = 10;

	/**
	 * Largest gap between the highest and lowest use_count at which any count is still acceptable.
	 */
	public static int COUNT_THRESHOLD = 10;
	
	/**
	 * Dislikes may exceed likes by less than this margin before a group is filtered out.
	 */
	public static int COMMUNITY_THRESHHOLD = 50;

	/**
	 * Highest use_order handed out so far; setOrder increments it before writing it.
	 */
	public static long sharedOrder = 0;
	/**
	 * Static and false until assigned; when true, both random selection and acceptance apply the
	 * dislike margin.
	 */
	public static boolean hideDisLike;

	/**
	 * Decides whether a group may be shown now, and on acceptance increments its use_count;
	 * use_order is not touched here, as setHistory does that. Group id 0 always returns false.
	 */
	public boolean checkAcceptanceOfCatgeory(long group_id) {

		int selectedElementOrder = 0, selectedElementCount = 0;
		boolean accepted = false;
		if (group_id != 0) {

			// Community rating system: skip groups with too many dislikes

			if (hideDisLike) {
				Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "likes", "dislikes" }, "_id = ?",
						new String[] { String.valueOf(group_id) }, null);

				if (c.moveToFirst()) {
					int likes = c.getInt(0);
					int dislikes = c.getInt(1);
					c.close();
					// Mirrors the random query's filter: with 10 likes, 60 dislikes gives 60 - 50
					// = 10 >= 10, so the group is rejected.
					if ((dislikes - COMMUNITY_THRESHHOLD) >= likes) return false;
				} else {
					c.close();
				}
			}

			Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "use_order", "use_count" }, "_id = ?",
					new String[] { String.valueOf(group_id) }, null);

			if (c.moveToFirst()) {
				selectedElementOrder = c.getInt(0);
				selectedElementCount = c.getInt(1);
			}

			int lastDisplayedOrder = getLastDisplayedOrder();

			// A use_order of 0 means the group was never shown. Otherwise, with the last order at
			// 25 and this group at 14, the gap of 11 is at least 10, so it passes.
			if (selectedElementOrder == 0 || (lastDisplayedOrder - selectedElementOrder) >= ORDER_THRESHOLD) {

				int minCount = getMinCount(-1);
				int maxCount = getMaxCount();
				// Counts are compared across all groups: with a min of 3 and a max of 20 the
				// spread exceeds 10, so only groups below 20 pass.
				if (((maxCount - minCount) <= COUNT_THRESHOLD) || selectedElementCount < maxCount) {

					int count = c.getInt(c.getColumnIndex("use_count"));
					setCount(group_id, count);
					accepted = true;
				}
			}
			c.close();
		}
		return accepted;
	}

	/**
	 * Records a display by giving the group the next use_order, which also moves the history
	 * pointer to it.
	 */
	public void setHistory(int group_id) {
		setOrder(group_id);

	}

	/**
	 * Maximum over the whole groups table, not per category.
	 */
	private int getMaxCount() {

		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "max(use_count)" }, null, null, null);

		int maxUsagePerCat = 0;
		if (c.moveToFirst()) {
			maxUsagePerCat = c.getInt(0);
		}
		c.close();
		return maxUsagePerCat;
	}

	/**
	 * A cat_id of -1 drops the filter and takes the minimum over all groups.
	 */
	private int getMinCount(long cat_id) {
		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "min(use_count)" },
				cat_id == -1 ? null : "category_id = " + cat_id, null, null);

		int minCountPerCat = 0;
		if (c.moveToFirst()) {
			minCountPerCat = c.getInt(0);
		}
		c.close();
		return minCountPerCat;
	}

	private int getMinOrder(long cat_id) {
		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "min(use_order)" },
				cat_id == -1 ? null : "category_id = " + cat_id, null, null);

		int minOrderPerCat = 0;
		if (c.moveToFirst()) {
			minOrderPerCat = c.getInt(0);
		}
		c.close();
		return minOrderPerCat;
	}
	
	/**
	 * The highest use_order is the order of the most recently shown group.
	 */
	private int getLastDisplayedOrder() {
		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "max(use_order)" }, null, null, null);

		int lastOrder = 0;
		if (c.moveToFirst()) {
			lastOrder = c.getInt(0);
		}
		c.close();
		return lastOrder;
	}

	/**
	 * Bookmarked groups are those whose bookmark column equals 1, returned by ascending id.
	 */
	public long[] getAllBookmarkedPoems() {
		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "_id" }, "bookmark = 1", null, "_id");

		long[] ids = new long[c.getCount()];
		if (c.moveToFirst()) {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = c.getLong(0);
				c.moveToNext();
			}
			c.close();
			return ids;
		}
		c.close();
		return null;
	}

	/**
	 * Moves the history pointer one step and returns that group's poems; at either end of the
	 * history it returns null and the pointer stays where it was.
	 */
	public Cursor getPoemFromHistory(boolean bNext) {
		Cursor result = null;
		long historyGroupId = 0;
		long historyGroupOrder = 0;
		try {
			if (bNext) {
				historyGroupId = getNextHistory();
			} else {
				historyGroupId = getPreviousHistory();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}

		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "use_order" }, "_id = ?",
				new String[] { String.valueOf(historyGroupId) }, null);
		if (c.moveToFirst()) {
			historyGroupOrder = c.getLong(0);
		}
		c.close();
		// The pointer is saved as the group's use_order, not its id, because navigation compares
		// against use_order.
		mHistoryPtr = historyGroupOrder; 
		mSetting.setHistoryPointer((int) mHistoryPtr);
		result = getPoemByID(historyGroupId);
		return result;
	}

	/**
	 * Finds the group with the smallest use_order above the pointer, which is the next one shown
	 * after it.
	 */
	private long getNextHistory() throws Exception {
		long nextGroupId = 0;
		long nextGroupOrder = 0;

		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "_id", "use_order" }, "use_order > ?",
				new String[] { String.valueOf(mHistoryPtr) }, "use_order");

		if (c.moveToFirst()) {
			nextGroupId = c.getLong(c.getColumnIndex("_id"));
			nextGroupOrder = c.getLong(c.getColumnIndex("use_order"));
		}
		c.close();
		// No row leaves both values 0, which signals the end of the history.
		if (nextGroupOrder == 0 || nextGroupId == 0) {
			throw new Exception(mHistoryPtr + " is the last history item");
		}
		return nextGroupId;
	}

	/**
	 * Sorted ascending and read from the last row, this gives the largest use_order below the
	 * pointer.
	 */
	private long getPreviousHistory() throws Exception {
		long prevGroupId = 0;
		long prevGroupOrder = 0;

		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "_id", "use_order" }, "use_order < ?",
				new String[] { String.valueOf(mHistoryPtr) }, "use_order");

		if (c.moveToLast()) {
			prevGroupId = c.getLong(c.getColumnIndex("_id"));
			prevGroupOrder = c.getLong(c.getColumnIndex("use_order"));
		}
		c.close();
		if (prevGroupOrder == 0 || prevGroupId == 0) {
			throw new Exception(mHistoryPtr + " is the first history item");
		}
		return prevGroupId;
	}

	public boolean checkIsAllowed(long g_id) {
		return true;
	}

	/**
	 * There is a next item while the pointer is not on the newest order handed out.
	 */
	public boolean hasNextHistory(long g_id) {
		return mHistoryPtr != sharedOrder;
	}

	/**
	 * Uses the same query as getPreviousHistory but reports the outcome instead of throwing.
	 */
	public boolean hasPreviousHistory() {
		long g_id = 0;
		long g_order = 0;

		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "_id", "use_order" }, "use_order < ?",
				new String[] { String.valueOf(mHistoryPtr) }, "use_order");
		if (c.moveToLast()) {
			g_id = c.getLong(c.getColumnIndex("_id"));
			g_order = c.getLong(c.getColumnIndex("use_order"));
		}
		c.close();
		return g_order == 0 || g_id == 0 ? false : true;
	}

	/**
	 * disAbled is a semicolon-separated list of category ids whose groups are left out; the search
	 * string is matched with LIKE anywhere in the poem's search column.
	 */
	public long[] getSearchResultOf(String string, String disAbled) {

		String[] avoidedCategories = disAbled.split(";");
		List<String> args = new ArrayList<String>();
		args.add("%" + string + "%");
		StringBuilder placeholders = new StringBuilder();
		for (String category : avoidedCategories) {
			String trimmed = category.trim();
			// Blank entries are skipped, so an empty disAbled adds no placeholder and
			// selectionArgs holds only the search pattern.
			if (trimmed.length() == 0) continue;
			if (placeholders.length() > 0) placeholders.append(",");
			placeholders.append("?");
			args.add(trimmed);
		}
		String g_selection = "(select _id from groups where category_id in (" + placeholders + "))";
		String selection = "group_id in (select _id from groups) and search like ?";
		String[] selectionArgs = args.toArray(new String[args.size()]);
		g_selection = "group_id not in " + g_selection;

		Cursor c;
		// The exclusion clause is appended only when disAbled is non-empty, so each placeholder
		// matches one bound argument.
		if (!TextUtils.isEmpty(disAbled)) c = mContext.getContentResolver().query(Poem.CONTENT_URI, new String[] { "DISTINCT group_id" }, selection + " and " + g_selection, selectionArgs, null);
		else
			c = mContext.getContentResolver().query(Poem.CONTENT_URI, new String[] { "DISTINCT group_id" }, selection, selectionArgs, null);

		long[] ids = new long[c.getCount()];
		if (c.moveToFirst()) {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = c.getLong(c.getColumnIndex("group_id"));
				c.moveToNext();
			}
			c.close();
			return ids;
		}
		c.close();
		return null;
	}

	/**
	 * Builds "phrase1;author;category" from the group's first poem by poem id, or returns null
	 * when the group has no poems.
	 */
	public String getGroupHeader(long group_id) {

		String s = null;

		Cursor c = mContext.getContentResolver().query(Poem.ALL_CONTENT_URI, null, "groups._id = ?", new String[] { String.valueOf(group_id) }, "poem._id");

		if (c.moveToFirst()) {
			String poemPhrase1 = c.getString(c.getColumnIndex("phrase1"));
			String poemAuthorName = c.getString(c.getColumnIndex("alias_author_name"));
			String poemCategoryName = c.getString(c.getColumnIndex("alias_category_name"));
			s = poemPhrase1 + ";" + poemAuthorName + ";" + poemCategoryName;
		}
		c.close();
		return s;
	}

	/**
	 * Pre-increments sharedOrder, so with it at 41 the group gets 42 and the history pointer moves
	 * to 42.
	 */
	public boolean setOrder(long g_id) {
		boolean isUpdated = updateValueInGroup(g_id, (int) ++sharedOrder, "use_order");
		mHistoryPtr = sharedOrder;
		mSetting.setHistoryPointer((int) mHistoryPtr);
		return isUpdated;
	}

	/**
	 * Writes count + 1, so the caller passes the value it read, not the new one.
	 */
	public boolean setCount(long g_id, long count) {
		return updateValueInGroup(g_id, (int) ++count, "use_count");
	}

	public boolean setBookmark(long g_id, boolean isBookmarked) {
		return updateValueInGroup(g_id, isBookmarked ? 0 : 1, "bookmark");
	}

	/**
	 * Both columns are written and true is returned whatever the update results.
	 */
	public boolean setRate(long g_id, int bufferedRate, int nUserRate) {
		updateValueInGroup(g_id, nUserRate, "user_rating");
		updateValueInGroup(g_id, bufferedRate, "buff_rating");
		return true;
	}

	/**
	 * Updates one column of one group addressed by id in the URI; true when the provider reports
	 * at least one changed row.
	 */
	private boolean updateValueInGroup(long g_id, int value, String colToUpdate) {

		ContentValues values = new ContentValues();
		values.put(colToUpdate, value);

		Uri g_idUri = Uri.withAppendedPath(Groups.CONTENT_URI, g_id + "");
		int updated = mContext.getContentResolver().update(g_idUri, values, null, null);
		return updated >= 1;
	}

	/**
	 * Each comma-separated entry is "likes-dislikes" for the group whose id is its position plus
	 * one, so entry 0 updates group 1.
	 */
	public boolean sync(String syncString) {
		String s[] = syncString.split(",");
		String[] sRates;
		for (int i = 0; i < s.length; i++) {
			sRates = s[i].split("-");

			try {
				// An entry that is not a number is skipped and the loop goes on with the next
				// group.
				updateValueInGroup(i + 1, Integer.parseInt(sRates[0]), "likes");
				updateValueInGroup(i + 1, Integer.parseInt(sRates[1]), "dislikes");
			} catch (NumberFormatException numberFormatException) {
			}
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @return a cursor containing two columns. The first is group_id and the second is
	 *         the buffered user rating value.
	 */
	public Cursor getBufferedRate() {
		// The caller owns the returned cursor; rows are groups with a positive buffered rating,
		// ordered by id.
		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI, new String[] { "_id", "buff_rating" }, "buff_rating > ?",
				new String[] { "0" }, "groups._id");

		return c;
	}

	/**
	 * Zeroes every positive buffered rating; returns false when none were positive.
	 */
	public boolean resetBufferedRate() {
		ContentValues values = new ContentValues();
		values.put("buff_rating", 0);
		int updated = mContext.getContentResolver().update(Groups.CONTENT_URI, values, "buff_rating > ?", new String[] { "0" });
		return updated >= 1;

	}

	/**
	 * Returns -1 when the version table has no row.
	 */
	public int getVersion() {

		Cursor c = mContext.getContentResolver().query(Version.CONTENT_URI, new String[] { "version" }, null, null, null);

		int version = -1;
		if (c.moveToFirst()) {
			version = c.getInt(c.getColumnIndex("version"));
		}
		c.close();
		return version;
	}

	private void setVersion(int nVer) {
		ContentValues values = new ContentValues();
		values.put("version", nVer);
		mContext.getContentResolver().update(Version.CONTENT_URI, values, null, null);
	}

	/**
	 * For each file, its update records are parsed and run in order; then the version is set from
	 * the file name.
	 */
	public void updateDatabase(String... sUpdatesFile) {

		for (String file : sUpdatesFile) {
			List<UpdateRecord> updateRecords = UpdatesDomParser.parse(file);
			UpdatesExecuter executer = new UpdatesExecuter(mContext);
			for (UpdateRecord updateRecord : updateRecords) {

				// A constraint violation on one record is logged and the remaining records still
				// run.
				try {
					executer.execute(updateRecord);
				} catch (SQLiteConstraintException e) {
					Log.w("Quotes", "ERROR CONSTRAINTS IN " + updateRecord.getTable() + "with id " + updateRecord.getId());

				}
			}
			// The version is the text between the last underscore and ".xml", so "updates_7.xml"
			// sets version 7.
			int dbVersion = Integer.parseInt(file.substring(file.lastIndexOf("_") + 1, file.indexOf(".xml")));
			setVersion(dbVersion);
		}
	}

	/**
	 * Returns all poems of the group joined with author and category data, ordered by poem id; the
	 * caller closes the cursor.
	 */
	public Cursor getPoemByID(long group_id) {

		Cursor c = mContext.getContentResolver().query(Poem.ALL_CONTENT_URI, null, "groups._id = ?",
				new String[] { String.valueOf(group_id) }, "poem._id");
		return c;
	}

	public String getCategoryById(long nCategoryId) {
		Cursor cursor = mContext.getContentResolver().query(Category.CONTENT_URI, null, "_id = ?",
				new String[] { String.valueOf(nCategoryId) }, "_id");
		String sCategory = null;
		if (cursor.moveToFirst()) {
			sCategory = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		}
		cursor.close();
		return sCategory;

	}

	/**
	 * The caller owns and closes the returned cursor.
	 */
	public Cursor getSmartTable() {
		return mContext.getContentResolver().query(Smart.CONTENT_URI, null, null, null, null);
	}

}
