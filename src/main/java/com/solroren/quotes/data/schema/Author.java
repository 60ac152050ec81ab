/*
 * Names the author table, its columns, and the content URI and MIME types used to reach authors
 * through the app's provider. The dir type marks a set of rows and the item type a single row.
 */
package com.solroren.quotes.data.schema;

import android.net.Uri;

public class Author {
	/**
	 * Each alias string carries the table name, so it differs from the other schema classes'
	 * aliases and from the shared _id.
	 */
	public static final String ALIAS_ID = "alias_author_id";
	public static final String ALIAS_NAME = "alias_author_name";
	public static final String ALIAS_DESCRIPTION = "alias_author_description";
	
	public static final String TABLE_NAME = "author";
	public static final String AUTHORITY = "com.solroren.quotes";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/author");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solroren.author";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solroren.author";
	
	public static final String DEFAULT_SORT_ORDER = Author.NAME;
	
	// columns
	public static final String _ID = "_id";
	public static final String NAME = "name";
	public static final String FULL_NAME = "full_name";
	public static final String DESCRIPTION = "description";
	public static final String DATE = "date";
}
