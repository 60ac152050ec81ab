/*
 * Decides where Arabic words may be stretched with the kashida character, and measures or renders
 * text by inflating a layout off screen. Each mapped character is assigned one of 18 group indices
 * through lettersMap. getExtendedLetterPriority then reads the priority for a letter and the
 * letter after it from lettersState, returning 0 early for letters in notExtededList or for
 * unmapped characters. findExtendedLetters and forceExtendLetters walk a Word's letters without
 * tashkeel and wrap every pair with a nonzero priority in a Letter. All state is static: the
 * lookup sets are filled once in static blocks, and kashidaWidth is written from outside.
 */
package com.solroren.quotes.textadj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solroren.quotes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LettersHelper {
	/**
	 * Letter.compareTo sorts on these numbers, so their order matters: a higher value means the
	 * letter is a stronger place to stretch. Only PRIORITY_NOT (0) is filtered out by the finder
	 * methods; PRIORITY_MAY_NOT (-1) letters are still returned.
	 */
	public static final int PRIORITY_MAY_NOT = -1;
	public static final int PRIORITY_NOT = 0;
	public static final int PRIORITY_MAY = 1;
	public static final int PRIORITY_SHOULD = 2;

	/**
	 * Kashida width in pixels; -1 means not yet measured. Each PoemAlignManager.apply measures it
	 * again with that manager's typeface and text size.
	 */
	public static int kashidaWidth = -1;

	/**
	 * Log tag used by every Log.i call in this class.
	 */
	public static String TAG = "Quotes";
	/**
	 * These group indices are both the values stored in lettersMap and the row and column indices
	 * of lettersState, which holds 18 rows of 18 entries. A new group needs a new row and a new
	 * entry in every existing row, or lookups will go out of bounds.
	 */
	public static final int ARABIC_ALEF = 0;
	public static final int ARABIC_BEH = 1;
	public static final int ARABIC_JEEM = 2;
	public static final int ARABIC_DAL = 3;
	public static final int ARABIC_RAA = 4;
	public static final int ARABIC_SEEN = 5;
	public static final int ARABIC_SAD = 6;
	public static final int ARABIC_TAH = 7;
	public static final int ARABIC_AIN = 8;
	public static final int ARABIC_FEH = 9;
	public static final int ARABIC_KAAF = 10;
	public static final int ARABIC_LAAM = 11;
	public static final int ARABIC_MEEM = 12;
	public static final int ARABIC_NOON = 13;
	public static final int ARABIC_HEEH = 14;
	public static final int ARABIC_WAOW = 15;
	public static final int ARABIC_YEH = 16;
	public static final int ARABIC_TEH_MARBOOTA = 17;
	/**
	 * The kashida (tatweel) character inserted to stretch a letter; its pixel width is what
	 * kashidaWidth holds once measured.
	 */
	public static final char KASHIDA = 0x640;

	/*** 
	 * Letter and its group index in the priority table
	 **/
	public static HashMap<Character, Integer> lettersMap = new HashMap<Character, Integer>();
	/**
	 * Filled in the next static block; consulted only for the first letter of a pair, so a letter
	 * in this set never gets a priority, whatever follows it.
	 */
	public static HashSet<Character> notExtededList;
	/**
	 * Holds the combining marks added below together with the Arabic comma and semicolon.
	 */
	public static HashSet<Character> ignoredList;

	static {
		// Several forms share one group so they share a table row and column; for example, all
		// four alef forms map to 0. A character left out of this map makes the lookups in
		// getExtendedLetterPriority and isLetterArabicSEEN fail and fall back to their defaults.
		lettersMap.put('ا', ARABIC_ALEF);
		lettersMap.put('آ', ARABIC_ALEF);
		lettersMap.put('إ', ARABIC_ALEF);// Alef with Hamza under
		lettersMap.put('أ', ARABIC_ALEF);
		lettersMap.put('ب', ARABIC_BEH);
		lettersMap.put('ت', ARABIC_BEH);
		lettersMap.put('ث', ARABIC_BEH);

		lettersMap.put('ج', ARABIC_JEEM);
		lettersMap.put('ح', ARABIC_JEEM);
		lettersMap.put('خ', ARABIC_JEEM);

		lettersMap.put('د', ARABIC_DAL);
		lettersMap.put('ذ', ARABIC_DAL);

		lettersMap.put('ر', ARABIC_RAA);
		lettersMap.put('ز', ARABIC_RAA);

		lettersMap.put('س', ARABIC_SEEN);
		lettersMap.put('ش', ARABIC_SEEN);

		lettersMap.put('ص', ARABIC_SAD);
		lettersMap.put('ض', ARABIC_SAD);

		lettersMap.put('ط', ARABIC_TAH);
		lettersMap.put('ظ', ARABIC_TAH);

		lettersMap.put('ع', ARABIC_AIN);
		lettersMap.put('غ', ARABIC_AIN);

		lettersMap.put('ي', ARABIC_YEH);
		lettersMap.put('\u0649', ARABIC_YEH); // /ي/
		lettersMap.put('ف', ARABIC_FEH);
		lettersMap.put('ق', ARABIC_FEH);
		lettersMap.put('ك', ARABIC_KAAF);
		lettersMap.put('ل', ARABIC_LAAM);
		lettersMap.put('م', ARABIC_MEEM);
		lettersMap.put('ن', ARABIC_NOON);
		lettersMap.put('ه', ARABIC_HEEH);
		lettersMap.put('و', ARABIC_WAOW);
		lettersMap.put('ة', ARABIC_TEH_MARBOOTA);

	}

	// Not extended List
	static {
		// Includes the space character, so a space as the first letter of a pair also yields
		// PRIORITY_NOT.
		notExtededList = new HashSet<Character>();
		notExtededList.add('أ');
		notExtededList.add('آ');
		notExtededList.add('إ');
		notExtededList.add('ا');
		notExtededList.add('ة');
		notExtededList.add('د');
		notExtededList.add('ذ');
		notExtededList.add('ر');
		notExtededList.add('ز');
		notExtededList.add('و');
		// Add SPACE to Not-Extended list
		notExtededList.add(' ');
	}

	// ignored
	static {
		ignoredList = new HashSet<Character>();
		ignoredList.add('ً');
		ignoredList.add('ٌ');
		ignoredList.add('ٍ');
		ignoredList.add('َ');
		ignoredList.add('ُ');
		ignoredList.add('ِ');
		ignoredList.add('ّ');
		ignoredList.add('ْ');
		ignoredList.add('،');// /Arabic comma
		ignoredList.add('؛');// /Arabic semi comma

	}

	/*
	 * Array TABLE that contains the extended state of 2 letters in arabic,
	 * indexed by [letter group][next letter group]
	 */
	private static int[][] lettersState = new int[][] {
			/**
			 * Alef, bah, Jeem, Dal, Raa, Seen. Sad. Tah. Ain. Feh. Qaf. Lam.
			 * Meem. Noon. Heh. Waw. Yeh. Teh
			 */
			/* Alef */{ PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT },
			/* BEH */
			{ PRIORITY_MAY, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_MAY, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY, PRIORITY_MAY, PRIORITY_MAY,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Jeem */
			{ PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_MAY, PRIORITY_MAY_NOT,
					PRIORITY_NOT, PRIORITY_MAY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_MAY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Dal */{ PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT },
			/* Raa */
			{ PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT },
			/* Seen */
			{ PRIORITY_MAY, PRIORITY_SHOULD, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY, PRIORITY_SHOULD,
					PRIORITY_SHOULD, PRIORITY_MAY, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_SHOULD, PRIORITY_SHOULD,
					PRIORITY_MAY_NOT, PRIORITY_SHOULD, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Sad */
			{ PRIORITY_MAY, PRIORITY_SHOULD, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY, PRIORITY_SHOULD,
					PRIORITY_SHOULD, PRIORITY_MAY, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_SHOULD, PRIORITY_SHOULD,
					PRIORITY_MAY_NOT, PRIORITY_SHOULD, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Tah */
			{ PRIORITY_MAY, PRIORITY_SHOULD, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY, PRIORITY_SHOULD,
					PRIORITY_SHOULD, PRIORITY_MAY, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_SHOULD, PRIORITY_SHOULD,
					PRIORITY_MAY_NOT, PRIORITY_SHOULD, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },

			/* Ain */
			{ PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_MAY, PRIORITY_MAY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_MAY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Feh */
			{ PRIORITY_MAY, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_MAY, PRIORITY_MAY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Qaf */
			{ PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY, PRIORITY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_MAY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_MAY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Lam */
			{ PRIORITY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_MAY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* MEEM */
			{ PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_MAY, PRIORITY_MAY_NOT,
					PRIORITY_NOT, PRIORITY_MAY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_MAY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Non */
			{ PRIORITY_MAY, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_MAY, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_MAY, PRIORITY_MAY, PRIORITY_MAY,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Hah */
			{ PRIORITY_NOT, PRIORITY_MAY, PRIORITY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },
			/* Waw */
			{ PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT },
			/* Yah */
			{ PRIORITY_MAY, PRIORITY_NOT, PRIORITY_MAY_NOT,
					PRIORITY_SHOULD, PRIORITY_MAY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_MAY, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_MAY, PRIORITY_MAY_NOT,
					PRIORITY_MAY, PRIORITY_MAY, PRIORITY_MAY,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_SHOULD },

			/* Teh */
			{ PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT,
					PRIORITY_NOT, PRIORITY_NOT, PRIORITY_NOT } };

	/**
	 * Get the width of an Arabic text with specific text-size "in pixel"
	 * 
	 * @param typeface
	 * @param text
	 * @param context
	 * @return - [0]- text-width [1]- text-height
	 */
	public static int[] getTextWidth(Typeface typeface, String text,
			Context context, int textSize) {
		// Each call inflates a fresh view tree and measures it; nothing is cached between calls.
		int[] size = null;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dummyLayout = li.inflate(R.layout.measured_item, null);
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		View measuredView = dummyLayout.findViewById(R.id.measuredParent);
		TextView item = (TextView) dummyLayout
				.findViewById(R.id.measuredTextView);
		item.setText(text);
		item.setTypeface(typeface);
		// -1 keeps the text size set in the layout; any other value is applied as raw pixels.
		if (textSize != -1) {
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		// The display size goes in directly as measure specs; a plain pixel count carries the
		// UNSPECIFIED mode bits, so the view reports its natural size rather than one constrained
		// to the screen.
		measuredView.measure(display.getWidth(), display.getHeight());

		Log.i(TAG, "Text Width " + item.getText() + " = "
				+ String.valueOf(item.getMeasuredWidth()));
		// Returns the TextView's own measured size, not the parent's; callers such as the kashida
		// width measurement read only index 0.
		size = new int[] { item.getMeasuredWidth(), item.getMeasuredHeight() };
		return size;
	}
	
	/**
	 * Renders the text as black, horizontally centred, at the widget text size, with width capped
	 * at the widgetArea dimension minus 5 pixels, and returns the view's drawing cache as the
	 * bitmap.
	 */
	public static Bitmap getWidgetBitmap (Typeface typeface, String text,Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dummyLayout = li.inflate(R.layout.measured_item, null);
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		View measuredView = dummyLayout.findViewById(R.id.measuredParent);
		TextView item = (TextView) dummyLayout
				.findViewById(R.id.measuredTextView);
		item.setText(text);
		item.setMaxWidth((int) context.getResources().getDimension(R.dimen.widgetArea) - 5);
		item.setTypeface(typeface);
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.widget_poem_text_size));
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		item.setTextColor(Color.BLACK);
		measuredView.measure(display.getWidth(), display.getHeight());
		// The view must be laid out before its drawing cache can be built; the bounds come from
		// the parent's measured size.
		item.layout(0, 0, measuredView.getMeasuredWidth(), measuredView.getMeasuredHeight());
		Log.i(TAG, "Text Width " + item.getText() + " = "
				+ String.valueOf(item.getMeasuredWidth()));
		item.setDrawingCacheEnabled(true);
		

        return item.getDrawingCache();
	}

	/**
	 * Return the extended priority level of 2 letters
	 * 
	 * @param previousLetter
	 * @param nextLetter
	 * @return priority level : - -1 for may not extend, - 0 if not extended,
	 *         - 1 for may extend, - 2 for extend should
	 */
	public static int getExtendedLetterPriority(char previousLetter,
			char nextLetter) {
		// At start we check if this is NOT extended letter
		if (notExtended(previousLetter)) {
			// Only the first letter is checked here; for example, an alef followed by any letter
			// returns 0 without touching the table.
			return PRIORITY_NOT;

		} else {
			try {
				// For a character missing from lettersMap, get returns null and intValue throws a
				// NullPointerException, which is caught below. Latin letters, digits, spaces after
				// a mapped letter, and kashida itself therefore all give PRIORITY_NOT.
				int i = lettersMap.get(new Character(previousLetter)).intValue();
				int j = lettersMap.get(new Character(nextLetter)).intValue();
				// Row is the first letter's group, column the following letter's. Seen (5)
				// followed by beh (1) reads lettersState[5][1] = PRIORITY_SHOULD; beh (1) followed
				// by alef (0) reads PRIORITY_MAY.
				return lettersState[i][j];
			} catch (Exception e) {
				// If this is NOT Arabic Character

				return PRIORITY_NOT;
			}
		}
	}
	
	
	/**
	 * Check if this Letter is Arabic character {SEEN}
	 * @param mLetter
	 * @return
	 */
	public static boolean isLetterArabicSEEN(char mLetter) {
		
		try {
			// True only for characters mapped to the SEEN group; an unmapped character throws on
			// unboxing, is logged, and gives false.
			return LettersHelper.ARABIC_SEEN == (lettersMap.get(new Character(mLetter)).intValue());
		} catch (Exception e) {
			// If this is NOT Arabic Character
			Log.i(TAG, "isLetterArabicSEEN(): " + mLetter + " is Not Character");
			return false;
		}
	}

	/**
	 * Check if this character is in NOT-Extended list
	 * 
	 * @param arabicLetter
	 * @return true if this letter is not extended
	 */
	public static boolean notExtended(char arabicLetter) {
		// Membership test only; it does not consult lettersMap.
		return notExtededList.contains(new Character(arabicLetter));
	}

	/**
	 * Find the Extended letters in a specific String statement word
	 * 
	 * @param word
	 * @param wordPosition
	 * @return
	 */
	public static ArrayList<Letter> findExtendedLetters(Word word,
			int wordPosition) {
		ArrayList<Letter> extendedList = null;
		// Pairs are formed over the letters with diacritics removed, so a mark between two letters
		// does not break their pairing. Each result keeps the stripped letter's own getPosition
		// value.
		ArrayList<Letter> lettersWithoutTashkeel = word.getLettersWithoutTashkeel();
		int length = lettersWithoutTashkeel.size();
		// Words of zero or one letter have no pair and yield an empty list.
		if (length <= 1) {
			Log.i(TAG, "ERROR SMALL LENGTH");
			extendedList = new ArrayList<Letter>();

		} else {
			extendedList = new ArrayList<Letter>();
			int p;
			/**
			 * If the first letter is SEEN, only the first letter is checked;
			 * a 3-letter word with SEEN in the middle checks only that letter;
			 * otherwise the inner letters are checked
			 */
			if (isLetterArabicSEEN(lettersWithoutTashkeel.get(0).getLetter()) ||
				((length == 2) && isLetterArabicSEEN(lettersWithoutTashkeel.get(0).getLetter()))){
				// When the word starts with a SEEN-group letter, only the pair (0,1) is tried. For
				// example, seen followed by lam gives lettersState[5][11] = PRIORITY_SHOULD, so
				// one Letter with priority 2 is returned.
				p = getExtendedLetterPriority(lettersWithoutTashkeel.get(0)
						.getLetter(), lettersWithoutTashkeel.get(1).getLetter());
				// Zero is the only value dropped; a -1 result is still added, and callers rely on
				// the sort order to push it last.
				if (p != PRIORITY_NOT) {
					extendedList.add(new Letter(lettersWithoutTashkeel.get(0)
							.getLetter(), wordPosition, lettersWithoutTashkeel.get(0)
							.getPosition(), p));
				}
			} else if ((length == 3) && isLetterArabicSEEN(lettersWithoutTashkeel.get(1).getLetter())){
				// A three-letter word with a SEEN-group letter in the middle tries only the pair
				// (1,2).
				p = getExtendedLetterPriority(lettersWithoutTashkeel.get(1)
						.getLetter(), lettersWithoutTashkeel.get(2).getLetter());
				if (p != PRIORITY_NOT) {
					extendedList.add(new Letter(lettersWithoutTashkeel.get(1)
							.getLetter(), wordPosition, lettersWithoutTashkeel.get(1)
							.getPosition(), p));
				}

			}else{
			

				// Skips the first letter and stops before the last, which has no following letter;
				// a five-letter word checks the pairs (1,2), (2,3) and (3,4).
				for (int i = 1; i < length - 1; i++) {
					p = getExtendedLetterPriority(
							lettersWithoutTashkeel.get(i).getLetter(),
							lettersWithoutTashkeel.get(i + 1).getLetter());
					if (p != PRIORITY_NOT) {
						extendedList.add(new Letter(lettersWithoutTashkeel.get(i)
								.getLetter(), wordPosition,
								lettersWithoutTashkeel.get(i).getPosition(), p));
					}
				}
			}
		}
		// The returned letters carry wordPosition as their word index, so results from several
		// words can be merged and still traced back.
		return extendedList;
	}
	
	/**
	 * Find the extendable letters across the whole word, including the first letter
	 * @param word
	 * @param wordPosition
	 * @return
	 */
	public static ArrayList<Letter> forceExtendLetters(Word word,
			int wordPosition) {
		int p;
		ArrayList<Letter> extendedList = new ArrayList<Letter>();
		// Unlike findExtendedLetters, this starts at index 0, so the first letter can be chosen;
		// with zero letters the bound is -1 and the list stays empty.
		for (int i = 0; i < word.getLettersWithoutTashkeel().size() - 1; i++) {
			p = getExtendedLetterPriority(word.getLettersWithoutTashkeel()
					.get(i).getLetter(), word.getLettersWithoutTashkeel().get(
					i + 1).getLetter());
			// As in findExtendedLetters, only PRIORITY_NOT is filtered out; PRIORITY_MAY_NOT
			// letters are kept.
			if (p != PRIORITY_NOT) {
				extendedList.add(new Letter(word.getLettersWithoutTashkeel().get(i)
						.getLetter(), wordPosition, word
						.getLettersWithoutTashkeel().get(i).getPosition(), p));
			}
		}
		// Letters appear in word order, not in priority order; callers sort them if needed.
		return extendedList;
	}

}
