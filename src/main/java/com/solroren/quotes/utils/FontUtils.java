package com.solroren.quotes.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Shared typefaces for headers, poem text and list items: the system defaults or the custom font
 * in assets.
 */
public class FontUtils {

	private static final String CUSTOM_FONT = "fonts/poem.ttf";

	private static Typeface sHeaderTypeface;
	private static Typeface sPoemtextTypeface;
	private static Typeface sItemTypeface;

	/**
	 * @return true until setup has run.
	 */
	public static boolean requiresSetup() {
		return sPoemtextTypeface == null;
	}

	public static void setup(Context context, boolean useDefaultFonts) {
		if (useDefaultFonts) {
			sHeaderTypeface = Typeface.DEFAULT_BOLD;
			sPoemtextTypeface = Typeface.DEFAULT;
			sItemTypeface = Typeface.DEFAULT;
		} else {
			Typeface custom = Typeface.createFromAsset(context.getAssets(), CUSTOM_FONT);
			sHeaderTypeface = Typeface.create(custom, Typeface.BOLD);
			sPoemtextTypeface = custom;
			sItemTypeface = custom;
		}
	}

	public static Typeface getHeaderTypeface() {
		return sHeaderTypeface;
	}

	public static Typeface getPoemtextTypeface() {
		return sPoemtextTypeface;
	}

	public static Typeface getItemTypeface() {
		return sItemTypeface;
	}
}
