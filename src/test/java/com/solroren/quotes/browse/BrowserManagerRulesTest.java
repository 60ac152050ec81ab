/*
 * Exercises BrowserManager's paging, search, rating and diacritics rules against the app's content
 * provider. The assertions rely on its seeded rows: author 1 has 3 headers, there are 4 poets, and
 * group 2 has 20 likes and 1 dislike. insert adds rows through the ContentResolver, and pageSizes
 * records successive page sizes. setUp and tearDown reset the singletons, so each test gets a new
 * manager and new settings.
 */
package com.solroren.quotes.browse;

import com.solroren.quotes.AppScreens;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.solroren.quotes.UserSettings;
import com.solroren.quotes.browse.BrowserManager.BrowseType;
import com.solroren.quotes.browse.BrowserManager.UserRate;
import com.solroren.quotes.data.Database;
import com.solroren.quotes.data.schema.Author;
import com.solroren.quotes.data.schema.Category;
import com.solroren.quotes.data.schema.Groups;
import com.solroren.quotes.data.schema.Poem;
import com.solroren.quotes.info.BaseInfo;
import com.solroren.quotes.info.PoemHeaderInfo;
import com.solroren.quotes.info.PoemInfo;
import com.solroren.quotes.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserManagerRulesTest {

	private Application mApp;
	private BrowserManager mMgr;

	@Before
	public void setUp() throws Exception {
		AppScreens.reset();
		mApp = RuntimeEnvironment.getApplication();
		mMgr = BrowserManager.getInstance(mApp);
	}

	@After
	public void tearDown() throws Exception {
		AppScreens.reset();
	}

	/**
	 * Takes column and value pairs in alternating order and returns the new row's id, parsed from
	 * the last path segment of the Uri the insert returns; an odd count throws at pairs[i + 1].
	 */
	private long insert(Uri uri, String... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			v.put(pairs[i], pairs[i + 1]);
		return Long.parseLong(mApp.getContentResolver().insert(uri, v).getLastPathSegment());
	}

	/**
	 * Calls the manager nCalls times in a row: NON reads poets, any other type reads headers of
	 * nId. A null page is recorded as -1, so {3, -1} means one page of 3 and then the end.
	 */
	private int[] pageSizes(int nCalls, BrowseType type, long nId) {
		int[] sizes = new int[nCalls];
		for (int i = 0; i < nCalls; i++) {
			List<?> page = type == BrowseType.NON ? mMgr.getNextPoets() : mMgr.getNextPoemHeads(type, nId);
			sizes[i] = page == null ? -1 : page.size();
		}
		return sizes;
	}

	@Test
	public void headersAndPoetsComeWholeWhenFewElseInPagesOfTen() {
		// Before any inserts, the few rows come as one whole page followed by null.
		assertArrayEquals(new int[] { 3, -1 }, pageSizes(2, BrowseType.AUTHOR, 1));
		assertArrayEquals(new int[] { 4, -1 }, pageSizes(2, BrowseType.NON, 0));

		for (int i = 0; i < 35; i++) {
			String g = String.valueOf(insert(Groups.CONTENT_URI, "author_id", "1", "category_id", "1", "title", "t"));
			insert(Poem.CONTENT_URI, "group_id", g, "phrase1", "p" + i, "phrase2", "");
		}
		for (int i = 0; i < 8; i++)
			insert(Author.CONTENT_URI, "name", "a" + i);
		// clear() drops what was read, so the new rows are seen. Author 1 now has 3 + 35 = 38
		// headers, read as 10, 10, 10, 8 and then null.
		mMgr.clear();
		assertArrayEquals(new int[] { 10, 10, 10, 8, -1 }, pageSizes(5, BrowseType.AUTHOR, 1));
		// another author, or coming back, starts again at the first page
		assertArrayEquals(new int[] { 3, 10 }, new int[] { pageSizes(1, BrowseType.AUTHOR, 4)[0],
				pageSizes(1, BrowseType.AUTHOR, 1)[0] });
		// 4 + 8 = 12 poets come as 10 and then 2.
		assertArrayEquals(new int[] { 10, 2, -1 }, pageSizes(3, BrowseType.NON, 0));
		// Positions count across pages, so 11 is the last of the 12 poets read.
		assertEquals("نديم البحر", mMgr.getPoetByPos(11).getName());

		// bookmarks come whole, and again after a bookmark is toggled
		assertNull(mMgr.getNextPoemHeads(BrowseType.BOOKMARK, -1));
		// setBookmarkState returns true for group 5, which then heads the bookmark list read
		// straight after.
		assertTrue(mMgr.setBookmarkState(mMgr.getPoem(5)));
		assertEquals(5, mMgr.getNextPoemHeads(BrowseType.BOOKMARK, -1).get(0).getGroupId());
	}

	@Test
	public void pagesMoveOnByTheIdsReadWhenSomeGiveNoHeaderNameOrPoet() {
		// 35 groups of a new author, the first without a poem and so without a header
		long nAuthor = insert(Author.CONTENT_URI, "name", "ي");
		for (int i = 0; i < 35; i++) {
			String g = String.valueOf(insert(Groups.CONTENT_URI, "author_id", String.valueOf(nAuthor), "category_id", "1"));
			if (i > 0)
				insert(Poem.CONTENT_URI, "group_id", g, "phrase1", "p" + i, "phrase2", "");
		}
		HashSet<Long> ids = new HashSet<Long>();
		int nPages = 0;
		for (List<PoemHeaderInfo> page; (page = mMgr.getNextPoemHeads(BrowseType.AUTHOR, nAuthor)) != null; nPages++)
			for (PoemHeaderInfo header : page)
				assertTrue(ids.add(header.getGroupId()));
		// ids.add returns false on a repeat, so the loop proves no header came twice; 34 headers,
		// one per group with a poem, arrive in 4 pages before null.
		assertEquals(34, ids.size());
		assertEquals(4, nPages);

		// 12 categories, the 7th without a name; 12 poets, one gone after the list was read
		for (int i = 6; i <= 12; i++)
			insert(Category.CONTENT_URI, "serial", String.valueOf(i), "name", i == 7 ? null : "c" + i);
		int[] sizes = new int[3];
		for (int i = 0; i < 3; i++) {
			List<BaseInfo> page = mMgr.getNextCategories();
			sizes[i] = page == null ? -1 : page.size();
		}
		// The 5 seeded and 7 new categories make 12, read as 9 then 2: the nameless one leaves the
		// first page of 10 one short instead of pulling in the next category.
		assertArrayEquals(new int[] { 9, 2, -1 }, sizes);
		for (int i = 0; i < 7; i++)
			insert(Author.CONTENT_URI, "name", "ي" + i);
		// Reading position 0 makes the manager read the poet list while all 12 poets still exist;
		// the row whose id follows the new author is deleted only afterwards.
		mMgr.getPoetByPos(0);
		mApp.getContentResolver().delete(Uri.withAppendedPath(Author.CONTENT_URI, String.valueOf(nAuthor + 1)), null, null);
		// The deleted poet leaves the first page one short, 9 and then 2, just as the nameless
		// category did.
		assertArrayEquals(new int[] { 9, 2, -1 }, pageSizes(3, BrowseType.NON, 0));
	}

	@Test
	public void aNewSearchWordStartsAtItsFirstHit() {
		// The word is normalized before the search, as the manager is given it; this word has 2
		// hits.
		assertEquals(2, mMgr.getNextSearchHits(StringUtils.normalize("الأيام")).size());
		// A different word starts over at its own first hit, group 3, and does not continue the
		// previous word's paging.
		List<PoemHeaderInfo> hits = mMgr.getNextSearchHits(StringUtils.normalize("الخيل"));
		assertEquals(1, hits.size());
		assertEquals(3, hits.get(0).getGroupId());

		// 25 hits come whole; after a refresh finds 12 more, paging goes on to the last one
		for (int i = 0; i < 37; i++) {
			if (i == 25) {
				assertEquals(25, mMgr.getNextSearchHits("قمر").size());
				mMgr.refresh();
			}
			String g = String.valueOf(insert(Groups.CONTENT_URI, "author_id", "1", "category_id", "1"));
			insert(Poem.CONTENT_URI, "group_id", g, "phrase1", "p", "phrase2", "", "search", "قمر");
		}
		// 37 hits with 25 already read leave 12, read as 10 and then 2, because the same word goes
		// on from where it stopped.
		assertArrayEquals(new int[] { 10, 2 }, new int[] { mMgr.getNextSearchHits("قمر").size(),
				mMgr.getNextSearchHits("قمر").size() });
	}

	/** user rate (as the screen reads it) / buffered rate / community counts, read back from the database */
	private String state(long nGroupId) {
		PoemInfo p = mMgr.getPoem(nGroupId);
		int[] c = p.getCommunityRate();
		return p.getUserRate() + "/" + p.getPoemDataInfo().getBufferedRate() + "/" + c[0] + "-" + c[1];
	}

	@Test
	public void userRatesBufferTheChangeSinceTheLastSync() {
		PoemInfo p = mMgr.getPoem(2); // 20 likes, 1 dislike
		// getUserRate reads like as 1 and dislike as 3. The first like returns true and turns 20-1
		// into 21-1, with 1 buffered.
		assertTrue(mMgr.setUserRate(p, UserRate.LIKE));
		assertEquals("1/1/21-1", state(2));
		// Setting the rate it already has changes nothing and returns false.
		assertFalse(mMgr.setUserRate(p, UserRate.LIKE));
		// Switching to dislike moves the vote: the counts become 20-2 and both the user rate and
		// the buffer read 3.
		assertTrue(mMgr.setUserRate(p, UserRate.DISLIKE));
		assertEquals("3/3/20-2", state(2));
		assertFalse(mMgr.setUserRate(p, UserRate.DISLIKE));
		// Liking again restores 21-1 with a buffer of 1, so the buffer holds only the net change.
		mMgr.setUserRate(p, UserRate.LIKE);
		assertEquals("1/1/21-1", state(2));

		// after a sync the buffer is empty and a change is sent as a move from the synced rate
		Database db = new Database(mApp);
		// resetBufferedRate makes like the synced rate. A dislike from it buffers 4, and a like
		// after that brings the buffer back to 0. From a synced dislike, a like buffers 2.
		db.resetBufferedRate();
		p = mMgr.getPoem(2);
		mMgr.setUserRate(p, UserRate.DISLIKE);
		assertEquals("3/4/19-2", state(2));
		mMgr.setUserRate(p, UserRate.LIKE);
		assertEquals("1/0/20-1", state(2));
		mMgr.setUserRate(p, UserRate.DISLIKE);
		db.resetBufferedRate();
		p = mMgr.getPoem(2);
		mMgr.setUserRate(p, UserRate.LIKE);
		assertEquals("1/2/21-0", state(2));
	}

	@Test
	public void communityRateRatioScalesTheLargerCountToTheRange() {
		// The larger count becomes the range and the other count scales by the same factor: 8-2 at
		// 100 gives 100 and 25, and 1-3 at 10 gives 3 (from 3.33) and 10.
		assertArrayEquals(new int[] { 100, 25 }, PoemInfo.getCommunityRateRatio(new int[] { 8, 2 }, 100));
		assertArrayEquals(new int[] { 3, 10 }, PoemInfo.getCommunityRateRatio(new int[] { 1, 3 }, 10));
		assertArrayEquals(new int[] { 7, 7 }, PoemInfo.getCommunityRateRatio(new int[] { 4, 4 }, 7));
		// Two zero counts give zeros rather than a division by zero; a zero range gives null
		// instead of an array.
		assertArrayEquals(new int[] { 0, 0 }, PoemInfo.getCommunityRateRatio(new int[] { 0, 0 }, 100));
		assertArrayEquals(new int[] { 0, 100 }, PoemInfo.getCommunityRateRatio(new int[] { 0, 5 }, 100));
		assertNull(PoemInfo.getCommunityRateRatio(new int[] { 1, 2 }, 0));
		// Group 7 has 3 likes and 70 dislikes, so the dislikes map to 100 and the likes to 3 * 100
		// / 70, about 4.3, which gives 4.
		assertArrayEquals(new int[] { 4, 100 }, mMgr.getPoem(7).getCommunityRateRatio(100));
	}

	@Test
	public void diacriticsSettingAppliesToHeadersTitlesAndLines() {
		// With diacritics hidden, the header, title, verse pair and word meaning all come without
		// marks.
		UserSettings.getInstance(mApp).setDiacriticsVisibility(false);
		assertEquals("سـرى طيفكم والليل ساج سكونه...", mMgr.getNextPoemHeads(BrowseType.AUTHOR, 2).get(0).getPoemHead());
		PoemInfo p = mMgr.getPoem(2);
		assertEquals("طيف الحبيب", p.getPoemTitle());
		assertArrayEquals(new String[] { "سرى طيفكم والليل ساج سكونه", "فأيقظ في الصدر الحنين المعذبا" }, p.getPoems().get(0));
		assertEquals("ساج: ساكن هادئ", p.getMeaningWords().get(0));

		// Turned back on, a reread group has its marks in the title and in getPoemDataInfo's lines
		// alike.
		UserSettings.getInstance(mApp).setDiacriticsVisibility(true);
		p = mMgr.getPoem(2);
		assertEquals("طَيْفُ الْحَبِيبِ", p.getPoemTitle());
		assertEquals("سَـرَى طَيْفُكُمْ وَاللَّيْلُ سَاجٍ سُكُونُهُ", p.getPoemDataInfo().getPoems().get(0)[0]);
	}
}
