package com.solroren.quotes.smart;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.data.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implements smart selection of quotes: picks a poem group from the categories of the recorded smart events and the
 * accepted browsable categories, visited in random order.
 */
public class SmartManager {

	private static final String		EVENT_TYPE_WEATHER		= "weather";
	private static final String		EVENT_TYPE_OCCASION		= "occasion";
	private static final String		EVENT_TYPE_LOCATION		= "location";

	/**
	 * One shared instance. The context passed to later getInstance calls is ignored.
	 */
	private static SmartManager		mSmartSelectionMgr;
	private List<SmartEvent>		mEventsList;
	private BrowserManager			mBrowserMgr;
	private long[]					mNativeCategoriesIds;
	private long[]					mAllEventsCategoriesIds;
	private long[]					mActiveEventsCategoriesIds;
	private Database				mDataMgr;
	private Locator					mLocator;
	private Occasions				mOccasions;
	private Weather					mWeather;
	private boolean					mLocatorIsNew;

	private SmartManager(final Context context) {

		mBrowserMgr = BrowserManager.getInstance(context);

		mDataMgr = new Database(context);
	}

	public static SmartManager getInstance(final Context context) {

		if (mSmartSelectionMgr == null) {

			mSmartSelectionMgr = new SmartManager(context);

			// Only the first creation loads data. Later callers must call refresh to pick up
			// changes.
			mSmartSelectionMgr.refresh(context, true);
		}

		return mSmartSelectionMgr;
	}

	public void refresh(final Context context, final boolean bLoadInfo) {

		if (bLoadInfo) {

			initSmartInfo(context);
		}

		initSmartData(context);
	}

	private void initSmartInfo(Context context) {

		mLocator = new Locator(context);
		mLocatorIsNew = true;
		mOccasions = new Occasions();
		// Weather needs a location; without one, weather events stay inactive.
		mWeather = mLocator.getCurrentLocation() != null ? new Weather(mLocator.getCurrentLocation()) : null;
	}

	private void initSmartData(Context context) {

		mNativeCategoriesIds = mBrowserMgr.getAcceptedCategoryIds();

		loadSmartEvents();
	}

	/**
	 * reads all recorded events into buffered list and collects their category identifiers
	 */
	private void loadSmartEvents() {

		mEventsList = new ArrayList<SmartEvent>(20);
		// Reset first, so a null or empty cursor leaves no event categories instead of stale ones.
		mAllEventsCategoriesIds = new long[0];
		
		final Cursor cursor = mDataMgr.getSmartTable();

		if (cursor != null && cursor.moveToFirst()) {

			int j = 0;

			// One id per row, and duplicates are kept. A category used by several events fills
			// several slots, so it is more likely to come first after shuffling.
			mAllEventsCategoriesIds = new long[cursor.getCount()];

			do {

				final SmartEvent event = SmartEvent.getInstance(cursor);

				mEventsList.add(event);
				mAllEventsCategoriesIds[j++] = event.getCategoryId();

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Fisher-Yates shuffle in place. nextInt(i + 1) includes i, so an element may stay put, and
	 * every order is equally likely.
	 */
	private void shuffle(final long[] array) {
		Random rnd = new Random();
		for (int i = array.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			final long a = array[index];
			array[index] = array[i];
			array[i] = a;
		}
	}

	public long selectPoemGroupId() {

		// -1 is returned when there is no nonzero category to try.
		long nPoemGroupId = -1L;

		followLocationAndWeather();
		mActiveEventsCategoriesIds = getActiveEventsCategoriesIds(mEventsList);
		long[] nCatIds = getAvailableCategoriesIds();

		/**
		 * randomize order of including categories to reach probabilistic object selection
		 */
		shuffle(nCatIds);


		for (int i = 0; i < nCatIds.length; i++) {

			// Zero entries are skipped. Slots of the merged array that were never filled hold 0.
			if (nCatIds[i] != 0) {

				nPoemGroupId = mDataMgr.getRandomPoemIDByCategory(nCatIds[i]);

				// The loop stops at the first group whose acceptance check passes. If none passes,
				// the id from the last attempt is returned.
				if (mDataMgr.checkAcceptanceOfCatgeory(nPoemGroupId)) {
					break;
				}
			}
		}

		return nPoemGroupId;
	}

	/**
	 * Samples the location again, unless a new Locator has just sampled it, hands a new location to the weather, and
	 * collects the weather anew once its reading is from an earlier day.
	 */
	private void followLocationAndWeather() {

		if (!mLocatorIsNew && mLocator.checkLocationChanged()) {

			if (mWeather == null) {
				mWeather = new Weather(mLocator.getCurrentLocation());
			} else {
				mWeather.setCurLocation(mLocator.getCurrentLocation());
			}
		}
		mLocatorIsNew = false;

		if (mWeather != null && mWeather.shouldUpdate()) {
			mWeather = new Weather(mLocator.getCurrentLocation());
		}
	}

	/**
	 * Merges the categories of all events without the categories of active events with the accepted categories.
	 */
	private long[] getAvailableCategoriesIds() {

		int j = 0;

		final int nSize = (mAllEventsCategoriesIds != null ? mAllEventsCategoriesIds.length : 0);

		// Example: 5 event ids, 2 of them active, and 3 accepted ids give 6 slots.
		final int nInActiveSize = nSize - (mActiveEventsCategoriesIds != null ? mActiveEventsCategoriesIds.length : 0);

		long[] nCatIds = new long[nInActiveSize + mNativeCategoriesIds.length];

		if (mActiveEventsCategoriesIds != null && mActiveEventsCategoriesIds.length > 0) {

			// The set drops duplicates as well as active ids, so fewer slots may be filled than
			// reserved. The rest stay 0.
			Set<Long> nCatIdsSet = new HashSet<>(nInActiveSize);

			for (int i = 0; i < mAllEventsCategoriesIds.length; i++) {

				nCatIdsSet.add(mAllEventsCategoriesIds[i]);
			}

			for (int i = 0; i < mActiveEventsCategoriesIds.length; i++) {

				nCatIdsSet.remove(mActiveEventsCategoriesIds[i]);
			}

			for (long nId : nCatIdsSet) {

				nCatIds[j++] = nId;
			}
		} else {

			System.arraycopy(mAllEventsCategoriesIds, 0, nCatIds, j, mAllEventsCategoriesIds.length);
			j = mAllEventsCategoriesIds.length;
		}

		// Accepted ids are copied only if they fit after position j, that is, j plus their count
		// is at most the array length.
		if (j + mNativeCategoriesIds.length - 1 < nCatIds.length) {
			System.arraycopy(mNativeCategoriesIds, 0, nCatIds, j, mNativeCategoriesIds.length);
		} else {
			Log.w("Quotes", "SmartManager.getAvailableCategoriesIds().index is out of range");
		}

		return nCatIds;
	}

	/**
	 * get array of identifiers of categories of active events, or null if there are no events
	 */
	private long[] getActiveEventsCategoriesIds(List<SmartEvent> smartEvents) {

		if (smartEvents == null || smartEvents.size() == 0) {
			return null;
		}

		int j = 0;

		long[] nCatIds = new long[smartEvents.size()];

		for (SmartEvent event : smartEvents) {

			if (isActiveEvent(event)) {
				nCatIds[j++] = event.getCategoryId();
			}
		}

		// The array is trimmed to the number of active events found.
		return Arrays.copyOf(nCatIds, j);
	}

	private boolean isActiveEvent(SmartEvent event) {

		if (EVENT_TYPE_OCCASION.equals(event.getEventType())) {
			return mOccasions.checkActivation(event);
		} else if (EVENT_TYPE_LOCATION.equals(event.getEventType())) {
			return mLocator.checkActivation(event);
		} else if (EVENT_TYPE_WEATHER.equals(event.getEventType())) {
			return mWeather != null && mWeather.checkActivation(event);
		}
		return false;
	}
}
