/*
 * Names the category table, its columns, and the URI and MIME types used to reach categories
 * through the provider.
 */
package com.solroren.quotes.data.schema;

import android.net.Uri;

public class Category {
	public static final String ALIAS_ID = "alias_category_id";
	public static final String ALIAS_NAME = "alias_category_name";
	
	
	public static final String TABLE_NAME = "category";
	public static final String AUTHORITY = "com.solroren.quotes";
	/**
	 * All schema classes share the authority com.solroren.quotes. The path after it selects the
	 * table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/category");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solroren.category";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solroren.category";
	
	/**
	 * Categories sort by name. The ORDER constant maps to the column serial, not to a column named
	 * order.
	 */
	public static final String DEFAULT_SORT_ORDER = Category.NAME;
			
	// columns
	public static final String _ID = "_id";
	public static final String NAME = "name";
	public static final String SMART = "smart";
	public static final String ORDER = "serial";
	
}
