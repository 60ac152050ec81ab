/*
 * Applies one UpdateRecord to the app's content provider. execute picks insert, update or delete
 * from the record's action type, and each helper maps the record's table name to a schema URI.
 * Cell values are stored as integers when they parse as one and as strings otherwise. Deleting a
 * group first deletes the poems that reference it.
 */
package com.solroren.quotes.data.updates.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.util.Log;

import com.solroren.quotes.data.schema.Author;
import com.solroren.quotes.data.schema.Category;
import com.solroren.quotes.data.schema.Groups;
import com.solroren.quotes.data.schema.Poem;
import com.solroren.quotes.data.schema.Smart;
import com.solroren.quotes.data.updates.types.Cell;
import com.solroren.quotes.data.updates.types.UpdateRecord;

public class UpdatesExecuter {
	/**
	 * String forms of the three actions; execute itself switches on the ActionType enum.
	 */
	public final static String ACTION_UPDATE = "UPDATE";
	public final static String ACTION_INSERT = "INSERT";
	public final static String ACTION_DELETE = "DELETE";
	
	public enum ActionType {
		UPDATE,
		INSERT,
		DELETE
	};
	private Context mContext;
	
	public UpdatesExecuter(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns the rows changed for an update, the rows removed for a delete, and the new row's id
	 * for an insert. It returns 0 when the table name is unknown.
	 */
	public int execute(UpdateRecord r) throws SQLiteConstraintException {
		int retVal = -1;
		
		switch (r.getActionType()) {
			case UPDATE:
				retVal = updateQuery(r);
				break;
			case INSERT:
				retVal = insertQuery(r);
				break;
			case DELETE:
				retVal = deleteQuery(r);
				break;
		}
		
		return retVal;
	}
	
	
	private int updateQuery(UpdateRecord r) {
		
		ContentValues values = new ContentValues();
		
		// Each cell becomes a ContentValues entry. For example, "12" and "-3" are put as Integer
		// 12 and -3, while "12a", "" or "3000000000" (past int range) fail to parse and go in as
		// strings.
		for (Cell c : r.getCells()) {
			try {
				int value = Integer.parseInt(c.getValue());
					values.put(c.getKey(), Integer.valueOf(value));
			} catch (NumberFormatException e) {
				values.put(c.getKey(), c.getValue());
			}
		}
		
		Uri uri;
		if (r.getTable().equalsIgnoreCase(Groups.TABLE_NAME)) {
			uri = Uri.withAppendedPath(Groups.CONTENT_URI, String.valueOf(r.getId()));
		} else if (r.getTable().equalsIgnoreCase(Poem.TABLE_NAME)) {
			uri = Uri.withAppendedPath(Poem.CONTENT_URI, String.valueOf(r.getId()));
		} else if (r.getTable().equalsIgnoreCase(Author.TABLE_NAME)) {
			uri = Uri.withAppendedPath(Author.CONTENT_URI, String.valueOf(r.getId()));
		} else if (r.getTable().equalsIgnoreCase(Category.TABLE_NAME)) {
			uri = Uri.withAppendedPath(Category.CONTENT_URI, String.valueOf(r.getId()));
		} else if (r.getTable().equalsIgnoreCase(Smart.TABLE_NAME)) {
			uri = Uri.withAppendedPath(Smart.CONTENT_URI, String.valueOf(r.getId()));
		} else {
			// An unknown table is logged and nothing reaches the provider.
			Log.w("Quotes", "Error update " + r.getId()+ " in table " + r.getTable());
			return 0;
		}
		
		return mContext.getContentResolver().update(uri, values, null, null);
		
	}
	
	
	private int insertQuery(UpdateRecord r) {
		
		ContentValues values = new ContentValues();
		
		for (Cell c : r.getCells()) {
			try {
				int value = Integer.parseInt(c.getValue());
					values.put(c.getKey(), Integer.valueOf(value));
			} catch (NumberFormatException e) {
				values.put(c.getKey(), c.getValue());
			}
		}
		
		// Every schema's _ID is "_id", so this key serves any table and sends the record's id as
		// the row's _id.
		values.put(Groups._ID, r.getId());
		
		Uri uri;
		if (r.getTable().equalsIgnoreCase(Groups.TABLE_NAME)) {
			uri = Groups.CONTENT_URI;
		} else if (r.getTable().equalsIgnoreCase(Poem.TABLE_NAME)) {
			uri = Poem.CONTENT_URI;
		} else if (r.getTable().equalsIgnoreCase(Author.TABLE_NAME)) {
			uri = Author.CONTENT_URI;
		} else if (r.getTable().equalsIgnoreCase(Category.TABLE_NAME)) {
			uri = Category.CONTENT_URI;
		} else if (r.getTable().equalsIgnoreCase(Smart.TABLE_NAME)) {
			uri = Smart.CONTENT_URI;
		} else {
			Log.w("Quotes", "Error " + r.getAction() + " " + r.getId()+ " in table " + r.getTable());
			return 0;
		}
		
		// The new row's id is read back from the returned URI's last segment; for example,
		// .../groups/42 yields 42.
		Uri inserted = mContext.getContentResolver().insert(uri, values);
		
		return Integer.parseInt(inserted.getLastPathSegment());
		
	}
	
	private int deleteQuery(UpdateRecord r) {
		Uri uri;
		int count = 0;
		// Poem rows hold group_id under a foreign key to groups(_id), so they are deleted by that
		// column before the group row. The returned count covers only the group row.
		if (r.getTable().equalsIgnoreCase(Groups.TABLE_NAME)) {
			// don't forget to remove poem records
			mContext.getContentResolver().delete(Poem.CONTENT_URI, Poem.POEM_GROUP + " = ?" , 
					new String[] { String.valueOf(r.getId()) });
			uri = Uri.withAppendedPath(Groups.CONTENT_URI, String.valueOf(r.getId()));
			
		} else if (r.getTable().equalsIgnoreCase(Poem.TABLE_NAME)) {
			uri = Uri.withAppendedPath(Poem.CONTENT_URI, String.valueOf(r.getId()));
		} else if (r.getTable().equalsIgnoreCase(Author.TABLE_NAME)) {
			uri = Uri.withAppendedPath(Author.CONTENT_URI, String.valueOf(r.getId()));
		} else if (r.getTable().equalsIgnoreCase(Category.TABLE_NAME)) {
			uri = Uri.withAppendedPath(Category.CONTENT_URI, String.valueOf(r.getId()));
		} else if (r.getTable().equalsIgnoreCase(Smart.TABLE_NAME)) {
			uri = Uri.withAppendedPath(Smart.CONTENT_URI, String.valueOf(r.getId()));
		} else {
			Log.w("Quotes", "Error " + r.getAction() + " " + r.getId()+ " in table " + r.getTable());
			return 0;
		}
		count = mContext.getContentResolver().delete(uri, null, null);
		
		return count;
	}
}
