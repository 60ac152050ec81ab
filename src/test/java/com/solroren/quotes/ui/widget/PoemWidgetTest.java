/*
 * Places the poem widget under Robolectric and drives it as a launcher host would. A shadowed
 * AppWidgetManager keeps the widget's RemoteViews drawn. Clicking a drawn view fires its pending
 * intent, which queues a start of PoemsWidgetService. run() hands those starts to one service
 * instance, and the tests then read the redrawn views. Helpers take the shown group id from the
 * poem tap's extra, read drawable resource ids and query the Groups provider, so drawn counts and
 * bars can be compared with stored rows. Native graphics mode makes rendered verse and author
 * bitmaps have real widths.
 */
package com.solroren.quotes.ui.widget;

import com.solroren.quotes.AppScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.data.schema.Groups;
import com.solroren.quotes.data.schema.Poem;
import com.solroren.quotes.share.ShareActivity;
import com.solroren.quotes.share.ShareManager.ShareType;
import com.solroren.quotes.ui.activities.InfoActivity;
import com.solroren.quotes.ui.activities.MainActivity;
import com.solroren.quotes.update.UpdatesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The home-screen widget placed and pressed as the launcher's widget host does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PoemWidgetTest.ShadowWidgetHost.class)
public class PoemWidgetTest {

	/** The host's part: an update sent to the provider goes to each of its placed widgets. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetHost extends ShadowAppWidgetManager {
		/**
		 * Sends a provider-wide update to the id-array overload, so every widget created for that
		 * provider gets the views and getViewFor returns them.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application mApp;
	private ShadowAppWidgetManager mHost;
	private ShadowAlarmManager mAlarms;
	/**
	 * Built on the first start and reused afterwards, so the service's state persists across
	 * presses within a test.
	 */
	private ServiceController<PoemsWidgetService> mService;
	/**
	 * UpdatesService starts collected by run() rather than executed.
	 */
	private final List<Intent> mUpdates = new ArrayList<Intent>();
	private int mWidgetId;

	@Before
	public void placeWidget() throws Exception {
		AppScreens.reset();
		mApp = RuntimeEnvironment.getApplication();
		mHost = shadowOf(AppWidgetManager.getInstance(mApp));
		mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		// Reads the provider's widget info XML, skips to its first start tag and takes
		// android:initialLayout (0 if absent), so the widget uses the layout its metadata
		// declares.
		XmlResourceParser info = mApp.getResources().getXml(R.xml.poem_appwidget_info);
		while (info.next() != XmlPullParser.START_TAG)
			;
		mWidgetId = mHost.createWidget(PoemWidgetProvider.class,
				info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
		// Handles the starts queued by placement, so each test begins with a drawn widget.
		run();
	}

	/** Starts, as the system does, the services asked for; UpdatesService starts are only kept. */
	private void run() {
		Intent i;
		// The loop also picks up starts queued while a command is handled, until none remain.
		while ((i = shadowOf(mApp).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(UpdatesService.class.getName())) {
				mUpdates.add(i);
				continue;
			}
			assertEquals(PoemsWidgetService.class.getName(), i.getComponent().getClassName());
			if (mService == null)
				mService = Robolectric.buildService(PoemsWidgetService.class, i).create();
			// Every start is delivered with flags 0 and start id 1.
			mService.withIntent(i).startCommand(0, 1);
		}
	}

	private View view(int nId) {
		return mHost.getViewFor(mWidgetId).findViewById(nId);
	}

	private void press(int nId) {
		// Clicking a view inflated from RemoteViews fires its pending intent, which run() then
		// hands to the service.
		view(nId).performClick();
		run();
	}

	/** The poem the drawn widget holds: the group id its poem tap carries. */
	private long shown() {
		// The tap's start is taken off the queue here and never handled, so shown() changes
		// nothing that run() will see; -1 means the extra was missing.
		view(R.id.lnrPoems).performClick();
		return shadowOf(mApp).getNextStartedService().getLongExtra("com.solroren.quotes.widget.extra.POEM_ID", -1);
	}

	private int image(int nId) {
		// The resource the drawable was created from, so tests compare against R.drawable ids.
		return shadowOf(((ImageView) view(nId)).getDrawable()).getCreatedFromResId();
	}

	private String text(int nId) {
		return ((TextView) view(nId)).getText().toString();
	}

	/** likes, dislikes, category_id, author_id of a group. */
	private int[] group(long nGroupId) {
		// Selects the one group by _id; the array holds the columns in query order, and assertTrue
		// fails the test if the group is missing.
		Cursor c = mApp.getContentResolver().query(Groups.CONTENT_URI,
				new String[] { "likes", "dislikes", "category_id", "author_id" }, "_id = ?",
				new String[] { String.valueOf(nGroupId) }, null);
		assertTrue(c.moveToFirst());
		int[] row = { c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3) };
		c.close();
		return row;
	}

	private static int width(View view) {
		return ((ImageView) view).getDrawable().getIntrinsicWidth();
	}

	/** Counts as text; bars sized against the larger count, none for a zero count. */
	private void assertRates(int nLikes, int nDislikes) {
		// Example: with 3 likes, 6 dislikes and a range of 100, the like bar is (int)(0.5 * 100) =
		// 50 wide and the dislike bar is 100. The count > 0 check also means nMax is never 0 when
		// dividing.
		int nRange = mApp.getResources().getInteger(R.integer.rating_ratio);
		assertEquals(String.valueOf(nLikes), text(R.id.txtLikeCount));
		assertEquals(String.valueOf(nDislikes), text(R.id.txtDislikeCount));
		int[] counts = { nLikes, nDislikes };
		int[] bars = { R.id.imgLikeRatio, R.id.imgDislikeRatio };
		int nMax = Math.max(nLikes, nDislikes);
		for (int i = 0; i < 2; i++) {
			assertEquals(counts[i] == 0 ? View.GONE : View.VISIBLE, view(bars[i]).getVisibility());
			if (counts[i] > 0)
				assertEquals((int) (1f * counts[i] / nMax * nRange), width(view(bars[i])));
		}
	}

	private static void assertDrawn(View image) {
		assertEquals(View.VISIBLE, image.getVisibility());
		// A bitmap of positive width shows the image was actually rendered, which needs native
		// graphics.
		assertTrue(((ImageView) image).getDrawable() instanceof BitmapDrawable);
		assertTrue(width(image) > 0);
	}

	@Test
	public void placingDrawsASmartPoemSetsTheDailyAlarmAndChecksForUpdates() {
		long nGroup = shown();
		ViewGroup poems = (ViewGroup) view(R.id.lnrPoems);
		Cursor c = mApp.getContentResolver().query(Poem.CONTENT_URI, new String[] { "_id" }, "group_id = ?",
				new String[] { String.valueOf(nGroup) }, null);
		// One line per poem row of the shown group.
		assertEquals(c.getCount(), poems.getChildCount());
		c.close();
		for (int i = 0; i < poems.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) poems.getChildAt(i);
			// The last child of each line is its rendered verse image.
			assertDrawn(line.getChildAt(line.getChildCount() - 1));
		}
		assertDrawn(view(R.id.imgAuthor));
		assertEquals(View.GONE, view(R.id.imgEmpty).getVisibility());
		int[] row = group(nGroup);
		assertRates(row[0], row[1]);
		// With no history yet, previous is hidden.
		assertEquals(View.GONE, view(R.id.btnWidgetPrevious).getVisibility());

		assertEquals(1, mAlarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar midnight = Calendar.getInstance();
		midnight.setTimeInMillis(alarm.getTriggerAtMs());
		// Hour plus minute is 0 only when both are 0, so the alarm is at a midnight in the default
		// zone, and the next check makes it a future one.
		assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertEquals("com.solroren.quotes.widget.action.AUTO_NEXT", shadowOf(alarm.operation).getSavedIntent().getAction());

		assertEquals(1, mUpdates.size());
		// Placing asks UpdatesService for exactly one automatic check.
		assertEquals("solroren.intent.action.AUTOMATIC_UPDATES_CHECK", mUpdates.get(0).getAction());
	}

	@Test
	public void nextRecordsHistoryAndPreviousStepsBackThroughIt() {
		long nFirst = shown();
		press(R.id.btnWidgetNext);
		long nSecond = shown();
		assertNotEquals(nFirst, nSecond);
		assertEquals(View.VISIBLE, view(R.id.btnWidgetPrevious).getVisibility());
		// Previous returns to the first poem and hides itself again, since history starts there.
		press(R.id.btnWidgetPrevious);
		assertEquals(nFirst, shown());
		assertEquals(View.GONE, view(R.id.btnWidgetPrevious).getVisibility());
		// Next after previous replays the recorded second poem instead of picking a new one.
		press(R.id.btnWidgetNext);
		assertEquals(nSecond, shown());
	}

	@Test
	public void likeDislikeAndBookmarkChangeWhatIsDrawn() {
		int[] row = group(shown());
		press(R.id.btnWidgetLike);
		assertEquals(R.drawable.btn_like_pressed, image(R.id.btnWidgetLike));
		assertRates(row[0] + 1, row[1]);
		// Disliking clears the like: likes go back to the stored count while dislikes gain one, so
		// a poem holds one vote at a time.
		press(R.id.btnWidgetDislike);
		assertEquals(R.drawable.btn_like_default, image(R.id.btnWidgetLike));
		assertEquals(R.drawable.btn_dislike_pressed, image(R.id.btnWidgetDislike));
		assertRates(row[0], row[1] + 1);
		assertEquals(R.drawable.ic_bookmark_off, image(R.id.btnWidgetSetBookmark));
		press(R.id.btnWidgetSetBookmark);
		assertEquals(R.drawable.ic_bookmark_on, image(R.id.btnWidgetSetBookmark));
	}

	@Test
	public void bookmarksModeShowsOnlyBookmarkedPoemsOrTheEmptyMessage() {
		// With nothing bookmarked, bookmarks mode shows the empty image, hides the poem list and
		// disables liking.
		press(R.id.btnBookmarkMode);
		assertEquals(R.drawable.ic_bookmarks_selected, image(R.id.btnBookmarkMode));
		assertDrawn(view(R.id.imgEmpty));
		assertEquals(View.GONE, view(R.id.lnrPoems).getVisibility());
		assertFalse(view(R.id.btnWidgetLike).isEnabled());

		press(R.id.btnPoemMode);
		long nFirst = shown();
		press(R.id.btnWidgetSetBookmark);
		press(R.id.btnWidgetNext);
		long nSecond = shown();
		press(R.id.btnWidgetSetBookmark);
		press(R.id.btnWidgetNext);
		long nThird = shown();

		press(R.id.btnBookmarkMode);
		assertEquals(View.GONE, view(R.id.imgEmpty).getVisibility());
		// Bookmarks are stepped through by ascending group id: the smaller id comes first, and at
		// the larger one next is hidden.
		assertEquals(Math.min(nFirst, nSecond), shown());
		assertEquals(View.GONE, view(R.id.btnWidgetPrevious).getVisibility());
		press(R.id.btnWidgetNext);
		assertEquals(Math.max(nFirst, nSecond), shown());
		assertEquals(View.GONE, view(R.id.btnWidgetNext).getVisibility());
		press(R.id.btnWidgetPrevious);
		assertEquals(Math.min(nFirst, nSecond), shown());

		press(R.id.btnPoemMode);
		assertEquals(R.drawable.ic_poem_selected, image(R.id.btnPoemMode));
		// Back in poem mode, the poem shown before entering bookmarks mode returns.
		assertEquals(nThird, shown());
		assertEquals(View.VISIBLE, view(R.id.btnWidgetNext).getVisibility());
	}

	@Test
	public void startsQueuedBeforeTheFirstIsHandledEachDoTheirOwnAction() {
		long nFirst = shown();
		// Clicks without run() leave two starts queued; both reach onStartCommand with ids 2 and 3
		// before the looper idles, so each must keep its own action.
		view(R.id.btnWidgetSetBookmark).performClick();
		view(R.id.btnWidgetNext).performClick();
		Intent bookmark = shadowOf(mApp).getNextStartedService();
		Intent next = shadowOf(mApp).getNextStartedService();
		mService.get().onStartCommand(bookmark, 0, 2);
		mService.get().onStartCommand(next, 0, 3);
		// Idling runs work the commands posted, and run() then handles any starts that work
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
		run();
		assertTrue(BrowserManager.getInstance(mApp).getPoem(nFirst).isBookmark());
		assertNotEquals(nFirst, shown());
	}

	@Test
	public void unbookmarkingInBookmarksModeMovesToAnotherBookmarkThenToTheEmptyMessage() {
		long nFirst = shown();
		press(R.id.btnWidgetSetBookmark);
		press(R.id.btnWidgetNext);
		long nSecond = shown();
		press(R.id.btnWidgetSetBookmark);
		press(R.id.btnBookmarkMode);
		// Unbookmarking the smaller id, shown first in bookmarks mode, moves to the other
		// bookmark; unbookmarking that one leaves the empty image.
		press(R.id.btnWidgetSetBookmark);
		assertEquals(Math.max(nFirst, nSecond), shown());
		assertEquals(R.drawable.ic_bookmark_on, image(R.id.btnWidgetSetBookmark));
		press(R.id.btnWidgetSetBookmark);
		assertDrawn(view(R.id.imgEmpty));
	}

	@Test
	public void shareBarButtonsStartShareActivityForThePoemAndFlipBack() {
		long nGroup = shown();
		int[] buttons = { R.id.btnWidgetShareFacebook, R.id.btnWidgetShareTwitter, R.id.btnWidgetShareMail,
				R.id.btnWidgetShareSMS };
		String[] actions = { "FACEBOOK", "TWITTER", "MAIL", "SMS" };
		for (int i = 0; i < buttons.length; i++) {
			// Share swaps the rating bar for the share bar; each share button starts ShareActivity
			// with its own action and the group id, SMS as TEXT and the others as IMAGE, and then
			// the rating bar returns.
			press(R.id.btnWidgetShare);
			assertEquals(View.VISIBLE, view(R.id.lnrShareTypesBar).getVisibility());
			assertEquals(View.GONE, view(R.id.lnrRatingBar).getVisibility());
			assertEquals(R.drawable.btn_share_pressed, image(R.id.btnWidgetShare));
			press(buttons[i]);
			Intent share = shadowOf(mApp).getNextStartedActivity();
			assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
			assertEquals("com.solroren.quotes.action.SEND_" + actions[i], share.getAction());
			assertEquals(nGroup, share.getLongExtra(ShareActivity.EXTRA_POEM_INFO_ID, -1));
			assertEquals((i == 3 ? ShareType.TEXT : ShareType.IMAGE).ordinal(), share.getIntExtra(ShareActivity.EXTRA_SHARE_TYPE, -1));
			assertEquals(View.GONE, view(R.id.lnrShareTypesBar).getVisibility());
			assertEquals(View.VISIBLE, view(R.id.lnrRatingBar).getVisibility());
		}
	}

	@Test
	public void tapsOpenTheCategoriesAndAuthorsTabsAndInfoOpensThePoemInfo() {
		long nGroup = shown();
		int[] row = group(nGroup);
		int[] taps = { R.id.lnrPoems, R.id.imgAuthor };
		int[] tabs = { 2, 1 };
		for (int i = 0; i < taps.length; i++) {
			press(taps[i]);
			Intent main = shadowOf(mApp).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			// row[2 + i] is category_id for the poem tap and author_id for the author image,
			// opening MainActivity on tabs 2 and 1.
			assertEquals(row[2 + i], main.getLongExtra("com.solroren.quotes.widget.extra.ITEM_ID", -1));
			assertEquals(tabs[i], Robolectric.buildActivity(MainActivity.class, main).setup().get()
					.getTabHost().getCurrentTab());
		}
		press(R.id.btnWidgetPoemInfo);
		Intent info = shadowOf(mApp).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(nGroup, info.getLongExtra("_id", -1));
		// Builds InfoActivity from the sent intent and compares its title with the group's stored
		// title.
		InfoActivity screen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		Cursor c = mApp.getContentResolver().query(Groups.CONTENT_URI, new String[] { "title" }, "_id = ?",
				new String[] { String.valueOf(nGroup) }, null);
		c.moveToFirst();
		assertEquals(c.getString(0), ((TextView) screen.findViewById(R.id.poemTitleText)).getText().toString());
		c.close();
	}

	@Test
	public void dailyAlarmSyncsRatesAndMovesToTheNextPoem() {
		long nFirst = shown();
		mUpdates.clear();
		// Firing the daily alarm sends its AUTO_NEXT intent; the service asks UpdatesService for a
		// sync and moves on, which records history and shows previous.
		mAlarms.fireAlarm(mAlarms.getScheduledAlarms().get(0));
		run();
		assertEquals(1, mUpdates.size());
		assertEquals("solroren.intent.action.START_UPDATES", mUpdates.get(0).getAction());
		assertEquals(UpdatesService.UPDTAE_SYNC, mUpdates.get(0).getIntExtra(UpdatesService.EXTRA_UPDATE_TYPE, -1));
		assertNotEquals(nFirst, shown());
		assertEquals(View.VISIBLE, view(R.id.btnWidgetPrevious).getVisibility());
	}

	@Test
	public void removingTheLastWidgetStopsTheServiceAndCancelsTheAlarm() {
		// Sends the disabled broadcast straight to the provider, which must stop the service; the
		// service is then destroyed before the alarm list is checked.
		mHost.getAppWidgetProviderFor(mWidgetId).onReceive(mApp,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(PoemsWidgetService.class.getName(),
				shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
		mService.destroy();
		assertEquals(0, mAlarms.getScheduledAlarms().size());
	}
}
