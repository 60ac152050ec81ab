/*
 * Drives the browsing screens end to end under Robolectric. The main activity's tabs list authors,
 * categories and bookmarks. Tapping a row either shows a header list or starts PoemActivity, whose
 * buttons and swipes change ratings, bookmarks and the header shown. setUp resets AppScreens and
 * builds a fresh MainActivity before each test, and tearDown resets again. Helpers idle the main
 * looper around taps, dispatch touch pairs for swipes, and read texts and drawable resource ids
 * back through shadows. Several checks compare the static PoemActivity.GROUP_IDS with the group
 * ids of the headers listed after a tap.
 */
package com.solroren.quotes.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solroren.quotes.AppScreens;
import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.data.adapter.InteractiveAdapter;
import com.solroren.quotes.data.adapter.StringArrayAdapter;
import com.solroren.quotes.data.schema.Author;
import com.solroren.quotes.data.schema.Groups;
import com.solroren.quotes.data.schema.Poem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoemBrowsingTest {

	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		AppScreens.reset();
		mMain = Robolectric.buildActivity(MainActivity.class, AppScreens.launcherIntent()).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		AppScreens.reset();
	}

	/**
	 * Switches tab and returns that tab's newly started activity. Activities returned earlier are
	 * still used afterwards, as when a test taps the authors tab after opening the categories tab.
	 */
	private Activity tab(int nTab) throws Exception {
		mMain.getTabHost().setCurrentTab(nTab);
		return AppScreens.startCurrentTab(mMain);
	}

	private static List<String> texts(Activity activity) {
		return AppScreens.texts(activity.findViewById(android.R.id.content));
	}

	/** Taps a list row as a user would, and returns the activity this starts, if any. */
	private static Intent tap(Activity activity, int nList, int nPos) {
		// Idles first so pending list work has run before the click. assertTrue fails the test if
		// performItemClick reports that no click was handled.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Shadows.shadowOf((ListView) activity.findViewById(nList)).performItemClick(nPos));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Null when the tap started nothing, for example when it only showed a header list.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private static PoemActivity poemScreen(Intent intent) {
		return Robolectric.buildActivity(PoemActivity.class, intent).setup().get();
	}

	/** A finger moving from x0 to x1 across the poem, as PoemActivity's touch listener reads it. */
	private static void swipe(PoemActivity poem, float x0, float x1) {
		View scroll = ((ViewFlipper) poem.findViewById(R.id.poemFlipper)).getCurrentView();
		// Both events share the down time t. The up comes 80 ms later at x1 with y fixed at 100.
		// In these tests, 50 to 300 moves to the next header and 300 to 50 moves back.
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1, 100, 0));
	}

	/** The first phrase of the poem on screen, without the kashida the justifier stretched it with. */
	private static String firstPhrase(PoemActivity poem) {
		View current = ((ViewFlipper) poem.findViewById(R.id.poemFlipper)).getCurrentView();
		return ((TextView) current.findViewById(R.id.phrase1)).getText().toString().replace("\u0640", "");
	}

	private static int imageOf(Activity activity, int nButton) {
		// Returns the resource id the button's current drawable was created from, for comparison
		// with R.drawable ids.
		return Shadows.shadowOf(((ImageButton) activity.findViewById(nButton)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void authorsTabShowsATappedAuthorsHeadersAndBackReturns() throws Exception {
		Activity authors = tab(1);
		SectionIndexer indexer = (SectionIndexer) ((ListView) authors.findViewById(R.id.list1)).getAdapter();
		// The section for the letter س starts at position 2, the third author.
		assertEquals(2, indexer.getPositionForSection(Arrays.asList(indexer.getSections()).indexOf("س")));

		tap(authors, R.id.list1, 3);
		// texts() reads the whole content view: the author's name, then the first phrase of each
		// of the author's headers ending in an ellipsis.
		assertEquals(Arrays.asList("نديم البحر", "مَضَيْتَ وَفِي الْعَيْنَيْنِ مِنْكَ بَقِيَّةٌ...",
				"عَيْنَـاكِ مِينَاءٌ تَرْسُو فِيهِ سُفُنُ الْحَنِينِ....", "هَبَّ النَّسِيمُ عَلِيلًا فِي خَمَائِلِنَا..."), texts(authors));

		// Back returns to the author list in the same activity and hides the header list.
		authors.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("ابن الغيم", "ريحانة العامرية", "سهل الوادي", "نديم البحر"), texts(authors));
		assertEquals(View.GONE, authors.findViewById(R.id.list2).getVisibility());

		tap(authors, R.id.list1, 0);
		Intent poem = tap(authors, R.id.list2, 2);
		assertEquals(PoemActivity.class.getName(), poem.getComponent().getClassName());
		// The _id extra equals the tapped position 2, while GROUP_IDS holds the three group ids of
		// this author's headers.
		assertEquals(2, poem.getIntExtra("_id", -1));
		assertArrayEquals(new long[] { 1, 5, 9 }, PoemActivity.GROUP_IDS);
	}

	@Test
	public void authorTapAfterTheCategoriesTabClearedTheBrowserShowsThatAuthorsHeaders() throws Exception {
		Activity authors = tab(1);
		// Opening the categories tab first checks that a later author tap still fills GROUP_IDS
		// with that author's groups (4, 8, 12), not stale ones.
		tab(2);
		tap(authors, R.id.list1, 3);
		assertEquals("نديم البحر", texts(authors).get(0));
		assertEquals(PoemActivity.class.getName(), tap(authors, R.id.list2, 0).getComponent().getClassName());
		assertArrayEquals(new long[] { 4, 8, 12 }, PoemActivity.GROUP_IDS);
	}

	private static ContentValues row(String... pairs) {
		// Takes alternating key and value strings. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			v.put(pairs[i], pairs[i + 1]);
		return v;
	}

	@Test
	public void headersOfAnAuthorPastTheFirstPageOfAuthorsPageOn() throws Exception {
		ContentResolver db = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < 30; i++) { // a10..a29 sort first: نديم البحر is row 23, past the first page of authors, with 33 poems
			if (i < 20)
				db.insert(Author.CONTENT_URI, row("name", "a" + (10 + i)));
			// Each round adds a group for author 4 in category 1 and one poem in it. The new group
			// id is the last path segment of the Uri that insert returns.
			db.insert(Poem.CONTENT_URI, row("group_id", db.insert(Groups.CONTENT_URI,
					row("author_id", "4", "category_id", "1", "title", "t")).getLastPathSegment(), "phrase1", "p", "phrase2", ""));
		}
		Activity authors = tab(1);
		tap(authors, R.id.list1, 23);
		assertEquals("نديم البحر", texts(authors).get(0));
		ListView headers = authors.findViewById(R.id.list2);
		// Selecting row 9 and idling must leave 20 header rows, fewer than the author's 33, so
		// headers load in pages as the list scrolls rather than all at once.
		headers.setSelection(9);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, headers.getAdapter().getCount());
	}

	@Test
	public void categoriesTabShowsTheAcceptedCategoriesAndHeadersWithPoets() throws Exception {
		// Category 3 is avoided directly through UserSettings, with an unchecked Model, instead of
		// through the chooser.
		UserSettings.getInstance(mMain).setAvoidedCategories(Arrays.asList(new InteractiveAdapter.Model("فخر", false, 3)));
		Activity categories = tab(2);
		assertEquals(Arrays.asList("غزل", "رثاء", "حكمة", "وصف"), texts(categories));

		tap(categories, R.id.list1, 2);
		// The category name comes first, then each header's first phrase followed by its poet.
		assertEquals(Arrays.asList("حكمة", "إِذَا ضَاقَتِ الأَيَّامُ فَاصْبِرْ لِصَرْفِهَا...", "ابن الغيم",
				"مَنْ أَصْغَى لِقَلْبِهِ لَمْ تُضِلَّهُ الطُّرُقُ....", "ريحانة العامرية",
				"أُعَاتِبُ دَهْرِي وَالْعِتَابُ مُضَيَّعٌ...", "سهل الوادي"), texts(categories));
	}

	@Test
	public void poemScreenRatesBookmarksSharesAndSwipesThroughTheHeaders() throws Exception {
		Activity categories = tab(2);
		tap(categories, R.id.list1, 0); // غزل: group 2 (20 likes, 1 dislike), then group 8 of the poet without about
		PoemActivity poem = poemScreen(tap(categories, R.id.list2, 0));
		ViewGroup lines = poem.findViewById(R.id.poemActLnrPoemsGroup);
		// The first header is laid out with linear_model_a. After the swipe, the second header
		// uses singleLineModel.
		assertEquals(2, lines.getChildCount());
		assertEquals(R.id.linear_model_a, lines.getChildAt(0).getId());
		// kashida stretches the shorter phrases: "تَزِيدُ عَلَى الأَيَّامِ شَوْقًا مُلَهَّبَا" has none in the data
		assertTrue(AppScreens.texts(lines).get(2).startsWith("تَزِيدُ عَلَى الأَيَّامِ شَوْقًا مُل\u0640"));
		assertEquals("سَرَى طَيْفُكُمْ وَاللَّيْلُ سَاجٍ سُكُونُهُ", firstPhrase(poem));
		// The info button is enabled for this header and disabled after the swipe, when the
		// header's poet has no about text.
		assertTrue(poem.findViewById(R.id.btnWidgetPoemInfo).isEnabled());

		poem.findViewById(R.id.btnWidgetLike).performClick();
		// Liking moves the counts from 20 likes and 1 dislike to 21 and 1, shown dislikes first.
		assertEquals(Arrays.asList("1", "21"), AppScreens.texts(poem.findViewById(R.id.lnrCommunityRate)));
		assertEquals(4, poem.findViewById(R.id.imgDislikeRatio).getLayoutParams().width);
		assertEquals(R.drawable.btn_like_pressed, imageOf(poem, R.id.btnWidgetLike));
		poem.findViewById(R.id.btnWidgetDislike).performClick();
		// Disliking afterwards takes the like back: 20 likes and 2 dislikes, and the like button
		// returns to its default image.
		assertEquals(Arrays.asList("2", "20"), AppScreens.texts(poem.findViewById(R.id.lnrCommunityRate)));
		assertEquals(10, poem.findViewById(R.id.imgDislikeRatio).getLayoutParams().width);
		assertEquals(R.drawable.btn_like_default, imageOf(poem, R.id.btnWidgetLike));
		assertEquals(R.drawable.btn_dislike_pressed, imageOf(poem, R.id.btnWidgetDislike));

		ViewFlipper panel = poem.findViewById(R.id.loutFlipper);
		poem.findViewById(R.id.btnWidgetShare).performClick();
		// Share swaps the panel flipper to the share types bar.
		assertEquals(R.id.lnrShareTypesBar, panel.getCurrentView().getId());
		assertEquals(R.drawable.btn_share_pressed, imageOf(poem, R.id.btnWidgetShare));

		poem.findViewById(R.id.activityBookBtn).performClick();
		assertEquals(R.drawable.btn_bookmark_on, imageOf(poem, R.id.activityBookBtn));

		swipe(poem, 50, 300);
		assertEquals("عَيْنَاكِ مِينَاءٌ تَرْسُو فِيهِ سُفُنُ الْحَنِينِ.", firstPhrase(poem));
		assertEquals(R.id.singleLineModel, ((ViewGroup) poem.findViewById(R.id.poemActLnrPoemsGroup)).getChildAt(0).getId());
		assertFalse(poem.findViewById(R.id.btnWidgetPoemInfo).isEnabled());
		assertEquals(R.drawable.btn_bookmark_off, imageOf(poem, R.id.activityBookBtn));
		swipe(poem, 50, 300); // the last header: stays
		assertEquals("عَيْنَاكِ مِينَاءٌ تَرْسُو فِيهِ سُفُنُ الْحَنِينِ.", firstPhrase(poem));
		swipe(poem, 300, 50);
		assertEquals("سَرَى طَيْفُكُمْ وَاللَّيْلُ سَاجٍ سُكُونُهُ", firstPhrase(poem));
		// The bookmark image follows each header's own state, so it is on again back on the first
		// header.
		assertEquals(R.drawable.btn_bookmark_on, imageOf(poem, R.id.activityBookBtn));
		// The bookmarks tab now lists that header's first phrase, in its stretched form with a
		// kashida, followed by its poet.
		assertEquals(Arrays.asList("سَـرَى طَيْفُكُمْ وَاللَّيْلُ سَاجٍ سُكُونُهُ...", "ريحانة العامرية"), texts(tab(0)));
	}

	@Test
	public void infoShowsThePoetTitleCategoryAndMeaningsOnlyWhenThereAreSome() throws Exception {
		Activity categories = tab(2);
		tap(categories, R.id.list1, 2); // حكمة: groups 1 (with meanings) and 6
		PoemActivity poem = poemScreen(tap(categories, R.id.list2, 0));
		poem.findViewById(R.id.btnWidgetPoemInfo).performClick();
		// The info screen is built from the intent that the info button started.
		Activity info = Robolectric.buildActivity(InfoActivity.class, Shadows.shadowOf(poem).getNextStartedActivity()).setup().get();
		assertEquals(Arrays.asList("Title", "صبر الليالي", "Category", "حكمة", "Word meanings", "الدُّجَى: الظَّلَامُ",
				"Poem info", "أبو القاسم عبد الله بن سعيد شاعر من أهل الساحل، عُرف بالحكمة ووصف المطر."), texts(info));

		swipe(poem, 50, 300);
		poem.findViewById(R.id.btnWidgetPoemInfo).performClick();
		info = Robolectric.buildActivity(InfoActivity.class, Shadows.shadowOf(poem).getNextStartedActivity()).setup().get();
		// For a header without word meanings, that section and its label are left out.
		assertEquals(Arrays.asList("Title", "أقوال في الإصغاء", "Category", "حكمة", "Poem info",
				"ريحانة بنت سالم العامرية شاعرة من البادية، لها غزل رقيق وأقوال قصيرة."), texts(info));

		// started without a poem id: Activity.onCreate is called, as the framework checks, and the labels show
		ActivityController<InfoActivity> noId = Robolectric.buildActivity(InfoActivity.class).create();
		assertTrue((Boolean) ReflectionHelpers.getField(noId.get(), "mCalled"));
		assertEquals(Arrays.asList("Title", "Category", "Word meanings", "Poem info"),
				texts(noId.start().postCreate(null).resume().visible().get()));
	}

	@Test
	public void bookmarksTabOpensABookmarkAndSwipesMoveThroughTheBookmarks() throws Exception {
		BrowserManager mgr = BrowserManager.getInstance(RuntimeEnvironment.getApplication());
		// Groups 3, 9 and 10 are bookmarked through BrowserManager before the tab opens.
		for (long g : new long[] { 3, 9, 10 })
			mgr.setBookmarkState(mgr.getPoem(g));
		Activity bookmarks = tab(0);
		List<String> rows = AppScreens.texts(bookmarks.findViewById(android.R.id.list));
		// Rows alternate phrase and poet, so indexes 1, 3 and 5 are the poets of the three
		// bookmarks.
		assertEquals(Arrays.asList("سهل الوادي", "ابن الغيم", "ريحانة العامرية"), Arrays.asList(rows.get(1), rows.get(3), rows.get(5)));

		// Position 1 is the second bookmark, whose phrase is rows.get(2).
		Intent intent = tap(bookmarks, android.R.id.list, 1);
		assertEquals(PoemActivity.MODE_BOOKMARKS, intent.getIntExtra(PoemActivity.EXTRA_MODE, -1));
		ActivityController<PoemActivity> controller = Robolectric.buildActivity(PoemActivity.class, intent).setup();
		PoemActivity poem = controller.get();
		assertEquals(rows.get(2), firstPhrase(poem) + "...");
		swipe(poem, 50, 300);
		assertEquals(rows.get(4), firstPhrase(poem) + "...");
		// After one swipe, the current bookmark index stored in UserSettings is 2.
		assertEquals(2, UserSettings.getInstance(poem).getCurBookmarkPoemIndex());
		// info and back: the screen restarts on the poem it shows (group 10: 8 likes, 0 dislikes)
		controller.pause().stop().restart().resume();
		assertEquals(Arrays.asList("0", "8"), AppScreens.texts(poem.findViewById(R.id.lnrCommunityRate)));
		swipe(poem, 50, 300);
		// On the last bookmark, a further forward swipe stays put.
		assertEquals(rows.get(4), firstPhrase(poem) + "...");
		swipe(poem, 300, 50);
		swipe(poem, 300, 50);
		// Two backward swipes reach the first bookmark, and the stored index returns to 0.
		assertEquals(rows.get(0), firstPhrase(poem) + "...");
		assertEquals(0, UserSettings.getInstance(poem).getCurBookmarkPoemIndex());
	}

	@Test
	public void aTwoValueRowReusedFromOneWithAnEmptySecondValueShowsBothValues() {
		StringArrayAdapter adapter = new StringArrayAdapter(mMain, R.layout.list_header_item,
				Arrays.asList(new String[] { "a", "" }, new String[] { "b", "c" }), new int[] { R.id.poemTitle, R.id.poemAuthor });
		View row = adapter.getView(0, null, null);
		assertEquals(Arrays.asList("a"), AppScreens.texts(row));
		// Passing the first row as convertView checks that reusing a row which showed only one
		// value still shows both values of the next row.
		assertEquals(Arrays.asList("b", "c"), AppScreens.texts(adapter.getView(1, row, null)));
	}
}
