/*
 * Names the groups table and its columns, and builds SQL foreign-key clauses tying each group to
 * an author and to a category. Poem rows in turn point at groups through their group_id column.
 */
package com.solroren.quotes.data.schema;

import android.net.Uri;

public class Groups {
	public static final String TABLE_NAME = "groups";
	public static final String AUTHORITY = "com.solroren.quotes";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/groups");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solroren.groups";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solroren.groups";
	
	public static final String ALIAS_ID = "alias_groups_id";
	public static final String ALIAS_DESCRIPTION = "alias_groups_description";
	
	/**
	 * Groups sort by category_id, which keeps the groups of one category together.
	 */
	public static final String DEFAULT_SORT_ORDER = Groups.GROUP_CATEGORY;
	
	// columns
	public static final String _ID = "_id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	/**
	 * COUNT and ORDER map to use_count and use_order, not to the SQL words of those names.
	 */
	public static final String COUNT = "use_count";
	public static final String ORDER = "use_order";
	public static final String GROUP_AUTHOR = "author_id";
	public static final String GROUP_CATEGORY = "category_id";
	public static final String USER_RATING = "user_rating";
	public static final String BUFFERED_RATING = "buff_rating";
	
	public static final String COMMUNITY_LIKE = "likes";
	public static final String COMMUNITY_DIS_LIKE = "dislikes";
	public static final String BOOKMARK = "bookmark";
	
	/**
	 * Expands to FOREIGN KEY(author_id) REFERENCES author(_id). The category clause below gives
	 * FOREIGN KEY(category_id) REFERENCES category(_id).
	 */
	public static final String FK_GROUP_AUTHOR_REFRENCE_AUTHOR = "FOREIGN KEY(" + Groups.GROUP_AUTHOR + ") " + 
	"REFERENCES " + Author.TABLE_NAME +
	"(" + Author._ID + ")";
	
	public static final String FK_GROUP_CATEGORY_REFRENCE_CATEGORY = "FOREIGN KEY(" + Groups.GROUP_CATEGORY + ") " + 
	"REFERENCES " + Category.TABLE_NAME +
	"(" + Category._ID + ")";
}
