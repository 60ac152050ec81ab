package com.solroren.quotes.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.solroren.quotes.textadj.LettersHelper;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {

	/**
	 * Draws each non-null phrase of each line as the widget draws poem text.
	 * 
	 * @return one array per line, with null where the phrase is null.
	 */
	public static List<Bitmap[]> toBitmaps(Context context, List<String[]> lines) {
		List<Bitmap[]> bitmaps = new ArrayList<Bitmap[]>(lines.size());
		for (String[] line : lines) {
			Bitmap[] row = new Bitmap[line.length];
			for (int i = 0; i < line.length; i++) {
				if (line[i] != null) {
					row[i] = LettersHelper.getWidgetBitmap(FontUtils.getPoemtextTypeface(), line[i], context);
				}
			}
			bitmaps.add(row);
		}
		return bitmaps;
	}
}
