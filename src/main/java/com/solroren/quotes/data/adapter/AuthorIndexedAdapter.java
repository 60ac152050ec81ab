package com.solroren.quotes.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor adapter with fast-scroll sections by the first letter of the "name" column.
 */
public class AuthorIndexedAdapter extends SimpleCursorAdapter implements SectionIndexer {

	private static final String ALPHABET = " \u0627\u0628\u062A\u062B\u062C\u062D\u062E\u062F\u0630\u0631\u0632\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063A\u0641\u0642\u0643\u0644\u0645\u0646\u0647\u0648\u064A";

	private AlphabetIndexer mIndexer;

	public AuthorIndexedAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		if (c != null) {
			mIndexer = new AlphabetIndexer(c, c.getColumnIndexOrThrow("name"), ALPHABET);
		}
	}

	@Override
	public Object[] getSections() {
		return (mIndexer != null) ? mIndexer.getSections() : new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		return (mIndexer != null) ? mIndexer.getPositionForSection(section) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return (mIndexer != null) ? mIndexer.getSectionForPosition(position) : 0;
	}
}
