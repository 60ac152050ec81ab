package com.solroren.quotes.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Arabic text helpers: diacritics (U+064B..U+0652, U+0670) and kashida (U+0640).
 */
public class StringUtils {

	private static final String DIACRITICS = "[\u064B-\u0652\u0670]";
	private static final String KASHIDA = "\u0640";

	/**
	 * @return s when visible, else s without diacritics; null stays null.
	 */
	public static String handleDiacritics(String s, boolean visible) {
		return visible ? s : removeDiacritics(s);
	}

	public static String removeDiacritics(String s) {
		return (s == null) ? null : s.replaceAll(DIACRITICS, "");
	}

	/**
	 * @return a copy of the lines without kashida; null phrases stay null.
	 */
	public static List<String[]> removeCasheda(List<String[]> lines) {
		List<String[]> result = new ArrayList<String[]>(lines.size());
		for (String[] line : lines) {
			String[] copy = null;
			if (line != null) {
				copy = new String[line.length];
				for (int i = 0; i < line.length; i++) {
					copy[i] = (line[i] == null) ? null : line[i].replace(KASHIDA, "");
				}
			}
			result.add(copy);
		}
		return result;
	}

	/**
	 * @return the form of the poem search column: trimmed, without diacritics and kashida.
	 */
	public static String normalize(String s) {
		return (s == null) ? null : removeDiacritics(s).replace(KASHIDA, "").trim();
	}
}
