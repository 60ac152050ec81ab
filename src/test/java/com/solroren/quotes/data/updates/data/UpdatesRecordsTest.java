/*
 * Writes updates XML to a temp file, parses it with UpdatesDomParser, runs each UpdateRecord
 * through UpdatesExecuter and reads the rows back through the content resolver. The parser accepts
 * action and table names in any case and keeps only cell elements, in order, skipping the note. It
 * returns an empty list for a missing or truncated file. row gives the first matching row's first
 * column, or null when nothing matches.
 */
package com.solroren.quotes.data.updates.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.solroren.quotes.data.schema.Groups;
import com.solroren.quotes.data.schema.Poem;
import com.solroren.quotes.data.updates.dom.UpdatesDomParser;
import com.solroren.quotes.data.updates.types.UpdateRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** UpdatesDomParser reads the records of an updates file and UpdatesExecuter runs them. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesRecordsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void recordsInsertUpdateAndDeleteAGroupAfterItsPoems() throws Exception {
		List<UpdateRecord> records = UpdatesDomParser.parse(write("<updates>"
				+ "<record action=\"insert\" id=\"14\" table=\"GROUPS\"><cell key=\"author_id\">1</cell>"
				+ "<note>skipped</note><cell key=\"category_id\">2</cell><cell key=\"title\"></cell></record>"
				+ "<record action=\"UPDATE\" id=\"5\" table=\"poem\"><cell key=\"phrase2\">نص</cell></record>"
				+ "<record action=\"DELETE\" id=\"2\" table=\"groups\"/>"
				+ "<record action=\"DELETE\" id=\"1\" table=\"nowhere\"/></updates>"));
		// All four records are kept, including the one with an unknown table; only executing it
		// shows that it changes nothing.
		assertEquals(4, records.size());
		UpdateRecord insert = records.get(0);
		assertEquals(UpdatesExecuter.ActionType.INSERT, insert.getActionType());
		assertEquals(3, insert.getCells().size());
		assertEquals("category_id=2", insert.getCells().get(1).getKey() + "=" + insert.getCells().get(1).getValue());
		assertEquals("", insert.getCells().get(2).getValue());

		UpdatesExecuter executer = new UpdatesExecuter(app);
		// execute returns the new row id for an insert (14, taken from the id attribute) and the
		// number of rows affected otherwise, which is 0 for the unknown table.
		assertEquals(14, executer.execute(insert));
		assertEquals(1, executer.execute(records.get(1)));
		assertEquals(1, executer.execute(records.get(2)));
		assertEquals(0, executer.execute(records.get(3)));
		// The empty title cell is stored as an empty string, so the joined value ends with the
		// bar.
		assertEquals("2|", row(Groups.CONTENT_URI, "category_id || '|' || title", "_id = 14"));
		assertEquals("نص", row(Poem.CONTENT_URI, "phrase2", "_id = 5"));
		// Deleting group 2 also removes its poems, as the last check shows.
		assertEquals(null, row(Groups.CONTENT_URI, "_id", "_id = 2"));
		assertEquals(null, row(Poem.CONTENT_URI, "_id", "group_id = 2"));
	}

	@Test
	public void aMissingOrBrokenFileGivesNoRecords() throws Exception {
		assertTrue(UpdatesDomParser.parse("/nonexistent/updates_9.xml").isEmpty());
		assertTrue(UpdatesDomParser.parse(write("<updates><record action=\"DELETE\"")).isEmpty());
	}

	private String row(Uri uri, String sColumn, String sWhere) {
		try (Cursor c = app.getContentResolver().query(uri, new String[] { sColumn }, sWhere, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Writes the XML as UTF-8 so the Arabic cell text survives, and returns the path the parser
	 * reads; the file is deleted when the JVM exits.
	 */
	private static String write(String sXml) throws Exception {
		File file = File.createTempFile("updates_", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), sXml.getBytes("UTF-8"));
		return file.getPath();
	}
}
