/*
 * Serves the app's quote data (poems, their groups, authors, categories, and the smart and version
 * tables) through a content provider keyed by URI paths. On creation it copies a bundled SQLite
 * file into the databases directory if none is there. It then opens that file once through the
 * nested helper and keeps the writable handle in db for every later call. Each operation matches
 * the URI to an integer code with the static matcher. It then either works on one table, narrowed
 * to a row when the path ends in an id, or for the all, search and group_author paths builds a raw
 * joined SQL string. Writes notify the content resolver, and each returned cursor watches its
 * request URI so observers refresh.
 */
package com.solroren.quotes.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.quotes.R;
import com.solroren.quotes.data.schema.Author;
import com.solroren.quotes.data.schema.Category;
import com.solroren.quotes.data.schema.Groups;
import com.solroren.quotes.data.schema.Poem;
import com.solroren.quotes.data.schema.Smart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseProvider extends ContentProvider {

	/**
	 * Built once in onCreate. Its writable database is cached in db, which query, insert, update
	 * and delete all use directly.
	 */
	private DatabaseHelper openHelper;

	private static final long serialVersionUID = 1L;

	/**
	 * Match code for the four-table join. ALL, SEARCH and GROUP_AUTHOR are the only public codes;
	 * the rest are private.
	 */
	public static final int ALL = 12;

	public static final int SEARCH = 13;

	public static final int GROUP_AUTHOR = 16;

	private SQLiteDatabase db;

	/**
	 * A uri matcher instance to determine if select all, select item view,
	 * update item or add item.
	 */
	private static final UriMatcher sUriMatcher;

	/** The authority. */
	private static final String AUTHORITY = "com.solroren.quotes";

	private static final String DATABASE_NAME = "quotes.db";

	/**
	 * Schema version given to SQLiteOpenHelper. The helper runs onCreate when the file's stored
	 * version is 0 and onUpgrade when it is lower than this value.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * A matcher code for the version path, not a schema version. It only has to differ from the
	 * other codes.
	 */
	private static final int VERSION = 9;

	private static final int POEM = 1;

	private static final int POEM_ID = 2;

	private static final int AUTHOR = 3;

	private static final int AUTHOR_ID = 4;

	private static final int GROUPS = 5;

	private static final int GROUPS_ID = 6;

	private static final int CATEGORY = 7;

	private static final int CATEGORY_ID = 8;

	private static final int SMART = 14;

	private static final int SMART_ID = 15;

	static {
		// NO_MATCH makes unlisted paths match as -1, which each switch below sends to its default
		// branch and an IllegalArgumentException. The # wildcard matches only a numeric segment,
		// so the id cases can read path segment 1 as digits.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "poem", POEM);
		sUriMatcher.addURI(AUTHORITY, "poem/#", POEM_ID);
		sUriMatcher.addURI(AUTHORITY, "smart", SMART);
		sUriMatcher.addURI(AUTHORITY, "smart/#", SMART_ID);
		sUriMatcher.addURI(AUTHORITY, "version", VERSION);
		sUriMatcher.addURI(AUTHORITY, "author", AUTHOR);
		sUriMatcher.addURI(AUTHORITY, "author/#", AUTHOR_ID);
		sUriMatcher.addURI(AUTHORITY, "groups", GROUPS);
		sUriMatcher.addURI(AUTHORITY, "groups/#", GROUPS_ID);
		sUriMatcher.addURI(AUTHORITY, "category", CATEGORY);
		sUriMatcher.addURI(AUTHORITY, "category/#", CATEGORY_ID);
		sUriMatcher.addURI(AUTHORITY, "all", ALL);
		sUriMatcher.addURI(AUTHORITY, "group_author", GROUP_AUTHOR);
		sUriMatcher.addURI(AUTHORITY, "search", SEARCH);

	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {

				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Tables are created parents first: groups references author and category, and poem
			// references groups.
			final String CREATE_CATEGORYS = "CREATE TABLE category (_id INTEGER PRIMARY KEY NOT NULL,name TEXT);";

			final String CREATE_AUTHOR = "CREATE TABLE author (_id INTEGER PRIMARY KEY NOT NULL,name TEXT,date TEXT,"
					+ "description TEXT,full_name TEXT);";

			final String CREATE_GROUPS = "CREATE TABLE groups (_id INTEGER PRIMARY KEY NOT NULL,author_id INTEGER,"
					+ "category_id INTEGER,user_rating INTEGER DEFAULT 0, likes INTEGER DEFAULT 0,"
					+ "dislikes INTEGER DEFAULT 0,buff_rating INTEGER DEFAULT 0,use_order INTEGER DEFAULT 0,"
					+ "use_count INTEGER DEFAULT 0,bookmark INTEGER DEFAULT 0,description TEXT,title TEXT,"
					+ "FOREIGN KEY(author_id) REFERENCES author(_id),"
					+ "FOREIGN KEY(category_id) REFERENCES category(_id));";

			final String CREATE_POEMS = "CREATE TABLE poem (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "group_id INTEGER,phrase1 TEXT,phrase2 TEXT,words TEXT,"
					+ "FOREIGN KEY(group_id) REFERENCES groups(_id));";

			try {
				db.execSQL(CREATE_CATEGORYS);
				db.execSQL(CREATE_AUTHOR);
				db.execSQL(CREATE_GROUPS);
				db.execSQL(CREATE_POEMS);
			} catch (SQLiteException e) {
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all four tables and their rows, then rebuilds them empty
			// through onCreate.
			db.execSQL("DROP TABLE IF EXISTS groups");
			db.execSQL("DROP TABLE IF EXISTS poem");
			db.execSQL("DROP TABLE IF EXISTS category");
			db.execSQL("DROP TABLE IF EXISTS author");

			onCreate(db);
		}
	}

	/**
	 * Column aliases used by the joined queries.
	 */
	// Project ALWAYS the id as an alias. This ensures that ListViews will
	// always have a known column id to reference.
	private static final String POEM_ALIAS = "poem._id AS alias_poem_id";

	private static final String GROUP_ALIAS = "groups._id AS alias_groups_id";

	private static final String GROUP_DESC_ALIAS = "groups.description AS alias_groups_description";

	private static final String AUTHOR_ALIAS = "author._id AS alias_author_id";

	private static final String DESC_ALIAS = "author.description AS alias_author_description";

	private static final String AUTHOR_NAME_ALIAS = "author.name AS alias_author_name";

	private static final String CAT_ALIAS = "category._id AS alias_category_id";

	private static final String CAT_NAME_ALIAS = "category.name AS alias_category_name";

	/**
	 * Default projection for the all path. Each table's _id, both description columns and both
	 * name columns are aliased because the comma join puts same-named columns side by side, where
	 * a bare name would be ambiguous. Every other column here exists in only one of the four
	 * tables.
	 */
	private static final String[] sAllColumnsArray = new String[] {
			// poems
			POEM_ALIAS, "group_id", "phrase1", "phrase2", "words",
			// groups
			GROUP_ALIAS, "author_id", "category_id", "user_rating", "likes", "dislikes",
			"buff_rating", "use_order", "use_count", "bookmark", GROUP_DESC_ALIAS, "title",
			// author
			AUTHOR_ALIAS, AUTHOR_NAME_ALIAS, "date", DESC_ALIAS, "full_name",
			// category(rhyme)
			CAT_ALIAS, CAT_NAME_ALIAS };

	@Override
	public boolean onCreate() {

		// Check is the database exist, If not copy it.
		copyDataIfNotFound(getContext());
		// The copy runs first so that the helper opens the bundled file at that path instead of
		// creating a new one.
		openHelper = new DatabaseHelper(getContext());
		db = openHelper.getWritableDatabase();

		return (db == null) ? false : true;
	}

	/**
	 * Copies the bundled quotes resource to the database path only when no file exists there yet.
	 * It returns true when no listed exception was raised, whether or not a copy happened. Each
	 * failure is logged and reported as false rather than thrown.
	 */
	private boolean copyDataIfNotFound(Context context) {
		boolean done = false;
		try {
			// The raw resource is opened even when the copy is skipped, and it is closed after the
			// if block.
			InputStream myInput = context.getResources().openRawResource(R.raw.quotes);

			// Path to the application's databases directory
			String DestPath = context.getDatabasePath(DATABASE_NAME).getParent();
			String FilePath = DestPath + File.separator + DATABASE_NAME;

			File f = new File(FilePath);
			// An existing file is never overwritten, so user changes in the database survive a
			// restart.
			if (!f.exists()) {
				File destDir = new File(DestPath);
				// mkdir creates only the last directory level and returns false if it already
				// exists, which is harmless here.
				destDir.mkdir();
				OutputStream myOutput = new FileOutputStream(f);

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[2048];
				int length;
				// read returns -1 at end of stream, which stops the loop. For example, a 5000-byte
				// resource is written in chunks of 2048, 2048 and 904 bytes.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myOutput.close();
			}
			myInput.close();
			done = true;
		} catch (Resources.NotFoundException e) {
			Log.e("Quotes", "Coping Poems' data Faild due to NotFoundException");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.e("Quotes", "Coping Poems' data Faild due to FileNotFoundException");
			e.printStackTrace();
		} catch (SecurityException e) {
			Log.e("Quotes", "Coping Poems' data Faild due to SecurityException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Quotes", "Coping Poems' data Faild due to IOException");
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			Log.e("Quotes", "Coping Poems' data Faild due to IndexOutOfBoundsException");
			e.printStackTrace();
		}

		return done;
	}

	/**
	 * Returns the MIME type for the given uri.
	 */
	@Override
	public String getType(Uri uri) {
		String type;
		// Collection paths give a dir MIME type and id paths give an item type. The same table
		// name is used in both forms.
		switch (sUriMatcher.match(uri)) {
		case POEM:
			type = "vnd.android.cursor.dir/vnd.solroren.poem";
			break;
		case POEM_ID:
			type = "vnd.android.cursor.item/vnd.solroren.poem";
			break;
		case AUTHOR:
			type = "vnd.android.cursor.dir/vnd.solroren.author";
			break;
		case AUTHOR_ID:
			type = "vnd.android.cursor.item/vnd.solroren.author";
			break;
		case GROUPS:
			type = "vnd.android.cursor.dir/vnd.solroren.groups";
			break;
		case GROUPS_ID:
			type = "vnd.android.cursor.item/vnd.solroren.groups";
			break;
		case CATEGORY:
			type = "vnd.android.cursor.dir/vnd.solroren.category";
			break;
		case CATEGORY_ID:
			type = "vnd.android.cursor.item/vnd.solroren.category";
			break;
		case VERSION:
			type = "vnd.android.cursor.dir/vnd.solroren.version";
			break;
		case ALL:
			type = "vnd.android.cursor.dir/vnd.solroren.all";
			break;
		case SMART:
			type = "vnd.android.cursor.dir/vnd.solroren.smart";
			break;
		case SMART_ID:
			type = "vnd.android.cursor.item/vnd.solroren.smart";
			break;
		case GROUP_AUTHOR:
			type = "vnd.android.cursor.dir/vnd.solroren.group_author";
			break;
		case SEARCH:
			type = "vnd.android.cursor.dir/vnd.solroren.search";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	/**
	 * Used for delete a specific row or a group of rows.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		int count = 0;

		// Collection paths delete with the caller's where as given. Id paths prepend the row id to
		// it.
		switch (sUriMatcher.match(uri)) {
		case AUTHOR:
			count = db.delete("author", where, whereArgs);
			break;
		case AUTHOR_ID:
			// Segment 0 is the table path and segment 1 is the id. For author/7 with where
			// "name=?", the clause becomes "_id=7 AND (name=?)", and the parentheses keep an OR in
			// where from widening the match.
			String authorId = uri.getPathSegments().get(1);
			count = db.delete("author", "_id=" + authorId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case POEM:
			count = db.delete("poem", where, whereArgs);
			break;
		case POEM_ID:
			String poemId = uri.getPathSegments().get(1);
			count = db.delete("poem", "_id=" + poemId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case GROUPS:
			count = db.delete("groups", where, whereArgs);
			break;
		case GROUPS_ID:
			String groupsId = uri.getPathSegments().get(1);
			// With foreign keys on, deleting a group that poem rows still reference raises a
			// constraint error. The warning is logged and count stays 0.
			try {
				count = db.delete("groups", "_id=" + groupsId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			} catch (SQLiteConstraintException e) {
				Log.w("Quotes", "couldn't delete Group: " + groupsId + " because of forign key in poem table. ");
			}
			break;
		case CATEGORY:
			count = db.delete("category", where, whereArgs);
			break;
		case CATEGORY_ID:
			String categoryId = uri.getPathSegments().get(1);
			count = db.delete("category", "_id=" + categoryId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case SMART:
			count = db.delete("smart", where, whereArgs);
			break;
		case SMART_ID:
			String id = uri.getPathSegments().get(1);
			count = db.delete("smart", "_id=" + id + (!TextUtils.isEmpty(where)
					? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The change is sent for the request URI even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count;
		// Uses the same id-plus-where pattern as delete, and it throws for any path outside this
		// switch.
		switch (sUriMatcher.match(uri)) {
		case POEM:
			count = db.update("poem", values, where, whereArgs);
			break;
		case POEM_ID:
			String poemId = uri.getPathSegments().get(1);
			count = db.update("poem", values, "_id=" + poemId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case AUTHOR:
			count = db.update("author", values, where, whereArgs);
			break;
		case AUTHOR_ID:
			String authorId = uri.getPathSegments().get(1);
			count = db.update("author", values, "_id=" + authorId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case GROUPS:
			count = db.update("groups", values, where, whereArgs);
			break;
		case GROUPS_ID:
			String gruopsId = uri.getPathSegments().get(1);
			count = db.update("groups", values, "_id=" + gruopsId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case CATEGORY:
			count = db.update("category", values, where, whereArgs);
			break;
		case CATEGORY_ID:
			String categoryId = uri.getPathSegments().get(1);
			count = db.update("category", values, "_id=" + categoryId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		case VERSION:
			// The version path always updates only row 1 and ignores the caller's where and
			// whereArgs.
			count = db.update("version", values, "_id= 1", null);
			break;
		case SMART:
			count = db.update("smart", values, where, whereArgs);
			break;
		case SMART_ID:
			String id = uri.getPathSegments().get(1);
			count = db.update("smart", values, "_id=" + id + (!TextUtils.isEmpty(where)
					? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		String table = null;
		Uri contentUri = null;

		// Only collection paths accept inserts. Id, version, all, search and group_author paths
		// throw.
		switch (sUriMatcher.match(uri)) {
		case POEM:
			table = "poem";
			contentUri = Poem.CONTENT_URI;
			break;
		case GROUPS:
			table = "groups";
			contentUri = Groups.CONTENT_URI;
			break;
		case AUTHOR:
			table = "author";
			contentUri = Author.CONTENT_URI;
			break;
		case CATEGORY:
			table = "category";
			contentUri = Category.CONTENT_URI;
			break;
		case SMART:
			table = "smart";
			contentUri = Smart.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		long rowId = db.insert(table, null, initialValues);

		// a failed insert returns -1 and yields no uri
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(contentUri, rowId);
			// The notification goes to the new row's URI built from the schema class's content
			// URI, not to the URI passed in.
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		return null;
	}

	/**
	 * retrive a data from database
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Constructs a new query builder
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The single-table cases set a table, a default order and possibly an id filter, then fall
		// through to the shared query after the switch. The joined cases build raw SQL and return
		// early.
		String orderBy = null;
		Cursor c;
		String tabALL[] = { "poem", "groups", "author", "category" };

		switch (sUriMatcher.match(uri)) {
		case POEM:
			qb.setTables("poem");
			orderBy = "group_id";
			break;
		case POEM_ID:
			qb.setTables("poem");
			orderBy = "group_id";
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;

		case GROUPS:
			qb.setTables("groups");
			orderBy = "category_id";
			break;
		case GROUPS_ID:
			qb.setTables("groups");
			orderBy = "category_id";
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;

		case AUTHOR:
			qb.setTables("author");
			orderBy = "name";
			break;

		case AUTHOR_ID:
			qb.setTables("author");
			orderBy = "name";
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case CATEGORY:
			qb.setTables("category");
			orderBy = "name";
			break;
		case CATEGORY_ID:
			qb.setTables("category");
			orderBy = "name";
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case VERSION:
			qb.setTables("version");
			qb.appendWhere("_id= 1");
			break;
		case ALL:
			// A null projection selects the aliased column list, so the cursor never has two
			// columns called _id.
			if (projection == null) {
				projection = sAllColumnsArray;
			}
			// The comma list of tables becomes an inner join through these equalities. Each poem
			// row is matched to its group, and the group to its author and category.
			String and = "author._id = author_id and category._id = category_id and groups._id = group_id";
			String query = generateQuery(tabALL, and, projection, selection, selectionArgs, sortOrder);
			// generateQuery only writes the placeholders of selection into the SQL. The
			// selectionArgs are bound here by rawQuery.
			c = db.rawQuery(query, selectionArgs);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		case SEARCH:
			// Author is left out, so search results carry poem, group and category columns only.
			String[] search_tabALL = { "poem", "groups", "category" };
			String query1 = generateSearchQuery(search_tabALL, "category._id = category_id and groups._id = group_id",
					projection, selection, selectionArgs, sortOrder);
			c = db.rawQuery(query1, selectionArgs);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		case SMART:
			qb.setTables("smart");
			orderBy = "_id DESC";
			break;
		case SMART_ID:
			qb.setTables("smart");
			orderBy = "_id DESC";
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case GROUP_AUTHOR:
			// With no projection given, only the group id is returned, under its alias.
			if (projection == null) {
				projection = new String[1];
				projection[0] = "groups._id as alias_groups_id";
			}
			String tabALL1[] = { "groups", "author" };
			String and1 = "author._id = author_id";
			String query2 = generateQuery(tabALL1, and1, projection, selection, selectionArgs, sortOrder);
			c = db.rawQuery(query2, selectionArgs);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// A non-empty caller sortOrder replaces the per-table default. The version path has no
		// default, so its rows come in database order unless one is given.
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		}

		// appendWhere filters from the id cases are ANDed with the caller's selection by the query
		// builder.
		c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		qb.buildQuery(projection, selection, selectionArgs, null, null, orderBy, null);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Builds "select <cols> from t1 , t2 where <join> and <where> order by <sort>". For tables
	 * {"groups","author"}, join "author._id = author_id", columns {"a","b"}, where "x=?" and a
	 * null sort, the result is "select a,b from groups , author where author._id = author_id and
	 * x=? ". whereARGs is not read. tables must hold at least one name.
	 */
	public String generateQuery(String[] tables, String joinCondition, String[] columnNames, String where, String[] whereARGs,
			String sortOrder) {

		String tables_temp = "";
		String projection = "";
		for (int i = 0; i < tables.length - 1; i++) {
			tables_temp += tables[i] + " , ";
		}
		tables_temp += tables[tables.length - 1];
		// A null array or an empty first entry projects every column with *. Otherwise the entries
		// are joined with commas and the trailing comma is cut off.
		if (columnNames != null && !TextUtils.isEmpty(columnNames[0])) {
			for (String column : columnNames) {
				projection+= column + ",";
			}
			projection = projection.substring(0, projection.length() - 1);
		} else {
			projection = "*";
		}
		String selectionWhere = "";
		if (!TextUtils.isEmpty(where)) {
			// The caller's where is appended with "and" because the join condition already opened
			// the WHERE clause.
			selectionWhere = "and " + where;
		}
		String query = "select " + projection + " from " + tables_temp + " where "
				+ joinCondition + " " + selectionWhere + " "
				+ ((sortOrder != null) ? "order by " + sortOrder : "");
		return query;
	}

	/**
	 * Used for search query.
	 */
	private String generateSearchQuery(String[] tables, String joinCondition, String[] columnNames, String where,
			String[] whereARGs, String sortOrder) {

		// Builds an explicit join with one ON clause after the last table. For
		// {"poem","groups","category"}, the search join condition and where "name=?", the result
		// is "select * from poem join groups join category on category._id = category_id and
		// groups._id = group_id where name=? ".
		String tables_temp = "";
		String projection = "";
		for (int i = 0; i < tables.length - 1; i++) {
			// Tables are chained with join and not commas, so the ON clause placed after the last
			// table holds the join conditions.
			tables_temp += tables[i] + " join ";
		}
		tables_temp += tables[tables.length - 1];
		if (columnNames != null && !TextUtils.isEmpty(columnNames[0])) {
			for (String column : columnNames) {
				projection+= column + ",";
			}
			projection = projection.substring(0, projection.length() - 1);
		} else {
			projection = "*";
		}
		String selectionWhere = "";
		if (!TextUtils.isEmpty(where)) {
			// Here the caller's where opens its own WHERE clause, since the join conditions sit in
			// ON.
			selectionWhere = "where " + where;
		}
		String query = "select " + projection + " from " + tables_temp
				+ " on " + joinCondition + " " + selectionWhere + " "
				+ ((sortOrder != null) ? "order by " + sortOrder : "");
		return query;
	}
}
