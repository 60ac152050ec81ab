/*
 * Names the version table and its content URI and MIME types. VERSION is a column string that is
 * also version, the same as the table name.
 */
package com.solroren.quotes.data.schema;

import android.net.Uri;

public class Version {
	
	public static final String TABLE_NAME = "version";
	public static final String AUTHORITY = "com.solroren.quotes";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/version");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solroren.version";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solroren.version";
	
	public static final String VERSION = "version";
	
	// columns
	public static final String _ID = "_id";
}
