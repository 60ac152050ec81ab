/*
 * Names the smart table, its columns, and its content URI and MIME types. UpdatesExecuter
 * addresses single rows by appending an id to CONTENT_URI.
 */
package com.solroren.quotes.data.schema;

import android.net.Uri;

public class Smart {

	public static final String TABLE_NAME = "smart";
	public static final String AUTHORITY = "com.solroren.quotes";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/smart");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solroren.smart";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solroren.smart";
	
	public static final String ALIAS_ID = "alias_smart_id";
	/**
	 * Expands to _id DESC, listing the highest ids first.
	 */
	public static final String DEFAULT_SORT_ORDER = Smart._ID + " DESC";
	
	// columns
	public static final String _ID = "_id";
	public static final String DATA = "data";
	public static final String TYPE = "type";
	public static final String CATEGORY_ID = "category_id";
	public static final String EVENT = "event";
}
