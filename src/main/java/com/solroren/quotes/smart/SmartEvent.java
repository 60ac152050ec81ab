/*
 * Holds one row of the smart events table: priority, category id, name, type and the raw extras
 * string. getInstance builds it from the cursor's current row, and Locator, Occasions and Weather
 * each split the extras on semicolons to test whether the event is active.
 */
package com.solroren.quotes.smart;

import android.database.Cursor;

public class SmartEvent {

	private long		mPriority;
	private long		mCategoryId;
	private String		mName;
	private String		mType;
	private String		mExtras;

	public SmartEvent(final long nPriority, final long nCatId, final String sEventName, final String sEventType, final String sEventExtras) {
		mPriority = nPriority;
		mCategoryId = nCatId;
		mName = sEventName;
		mType = sEventType;
		mExtras = sEventExtras;
	}

	public static SmartEvent getInstance(final Cursor cursor) {

		SmartEvent event = null;

		long nPriority;
		long nCatId;
		String sName;
		String sType;
		String sExtras;

		try {
			// The priority comes from "alias_smart_id" when the query supplies that column, and
			// otherwise from "_id".
			int nColIndex = cursor.getColumnIndex("alias_smart_id");
			if (nColIndex == -1) {
				nColIndex = cursor.getColumnIndexOrThrow("_id");
			}
			nPriority = cursor.getLong(nColIndex);
			nCatId = cursor.getLong(cursor.getColumnIndexOrThrow("category_id"));
			sName = cursor.getString(cursor.getColumnIndexOrThrow("event"));
			sType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
			sExtras = cursor.getString(cursor.getColumnIndexOrThrow("data"));
		} catch (final IllegalArgumentException e) {

			// Any missing required column makes getColumnIndexOrThrow throw, so the result is null
			// rather than a partly filled event.
			return event;
		}

		event = new SmartEvent(nPriority, nCatId, sName, sType, sExtras);

		return event;
	}

	public long getPriority() {
		return mPriority;
	}

	public long getCategoryId() {
		return mCategoryId;
	}

	public String getEventName() {

		return mName;
	}

	public String getEventType() {

		return mType;
	}

	public String getEventExtras() {

		return mExtras;
	}
}
