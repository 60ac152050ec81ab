/*
 * Names the poem table and its columns. It also gives the provider URI for poems plus three other
 * paths on the same authority: all, group_author and search.
 */
package com.solroren.quotes.data.schema;

import android.net.Uri;

public class Poem {
		
	public static final String TABLE_NAME = "poem";
	public static final String AUTHORITY = "com.solroren.quotes";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/poem");
	public static final Uri ALL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all");
	public static final Uri GROUPS_AUTHOR = Uri.parse("content://" + AUTHORITY + "/group_author");
	public static final Uri SEARCH_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/search");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solroren.poem";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solroren.poem";
	
	public static final String ALIAS_ID = "alias_poem_id";
	
	/**
	 * Poems sort by group_id, so the poems of one group are listed together.
	 */
	public static final String DEFAULT_SORT_ORDER = Poem.POEM_GROUP;
	
	// columns
	public static final String _ID = "_id";
	public static final String POEM_GROUP = "group_id";
	public static final String PHRASE1 = "phrase1";
	public static final String PHRASE2 = "phrase2";
	public static final String WORDS = "words";
	public static final String SEARCH = "search";
	
	/**
	 * Expands to FOREIGN KEY(group_id) REFERENCES groups(_id), tying each poem to a group row.
	 */
	public static final String FK_POEM_GROUP_REFERENCE_GROUPS = "FOREIGN KEY(" + Poem.POEM_GROUP + ") " + 
		"REFERENCES " + Groups.TABLE_NAME +
		"(" + Groups._ID + ")";
}
