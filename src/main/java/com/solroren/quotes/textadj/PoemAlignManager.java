package com.solroren.quotes.textadj;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible for representing a full poem as a
 * list of Strings and indicates the original width for every single
 * statement in the poem <br /> It will apply the resolving in a
 * statement like extended letter or adding alignment spaces. <br />
 * Given a list a String for poem
 */
public class PoemAlignManager {
	/**
	 * Any other value makes applyExtention a no-op, and apply simply uses up its passes.
	 */
	public static final int APPLY_METHOD_LAST = 0;
	public static final int APPLY_METHOD_PRIORITY = 1;
	public static final int APPLY_METHOD_FIRST = 2;

	/**
	 * if reached this number and we are trying to extend the letters, then we
	 * have a failure Most of time when we set this number too much, we just
	 * finished from every look unused letters
	 */
	private static final int MAX_FAILURE_TIMES = 4;

	private Context activity;
	private Typeface typeface;
	private List<String[]> poemList;
	private List<String[]> newPoemList;
	private List<Statement> leftStatments, rightStatments;
	private int textSize = -1;
	private int failureTimes = 0;

	/**
	 * Constructor of Align manager
	 * 
	 * @param poemList
	 * @param activity
	 * @param typeface
	 */
	public PoemAlignManager(List<String[]> poemList, Context activity,
			Typeface typeface) {
		this.activity = activity;
		this.poemList = poemList;
		this.typeface = typeface;
		newPoemList = new ArrayList<String[]>();
		leftStatments = new ArrayList<Statement>();
		rightStatments = new ArrayList<Statement>();
		textSize = -1;
	}

	/**
	 * Constructor of Align manager
	 * 
	 * @param poemList
	 * @param activity
	 * @param typeface
	 * @param textSize
	 */
	public PoemAlignManager(List<String[]> poemList, Context activity,
			Typeface typeface, int textSize) {
		this(poemList, activity, typeface);
		this.textSize = textSize;

	}

	/**
	 * Max width is computed once, from the unextended text, so every pass stretches toward the
	 * same target. Only the current widths are re-measured after each pass.
	 */
	public void apply(int applyWay) {
		// Measured here, with this manager's typeface and text size, for the passes below.
		calcKashidaWidth();
		initSentences();
		calcOriginalWidth();
		calcMaxWidth();

		// poemList must have at least one row, and each row needs two entries.
		if (!isSingleModel()) {
			while (needMoreExtentions()) {
				applyExtention(applyWay);
				calcOriginalWidth();
			}

			writeNewPoem();
		} else {
			// The result is the caller's own list, not a copy.
			newPoemList = poemList;
		}

	}

	/**
	 * We have a single model when the second sentence is null or empty
	 * 
	 * @return
	 */
	public boolean isSingleModel() {
		// Only the first row decides single or paired mode. TextUtils.isEmpty is true for null or
		// "".
		return TextUtils.isEmpty(poemList.get(0)[1]);
	}

	private void writeNewPoem() {
		newPoemList = new ArrayList<String[]>();
		for (int i = 0; i < poemList.size(); i++) {
			String[] newRaw = { leftStatments.get(i).getExtendedStatment(),
					rightStatments.get(i).getExtendedStatment() };
			newPoemList.add(newRaw);
		}
	}

	/**
	 * Initialize class level sentences, left Statements and rightStatements
	 */
	private void initSentences() {
		for (int i = 0; i < poemList.size(); i++) {
			Statement left = new Statement(poemList.get(i)[0]);
			Statement right = new Statement(poemList.get(i)[1]);
			leftStatments.add(left);
			rightStatments.add(right);
		}
	}

	private void applyExtentionByPriority() {
		for (int i = 0; i < poemList.size(); i++) {
			if (leftStatments.get(i).hasExtensions()) {
				leftStatments.get(i).applyExtentionByPriority();
			}
			if (rightStatments.get(i).hasExtensions()) {
				rightStatments.get(i).applyExtentionByPriority();
			}
		}
	}

	private void applyExtentionFromLast() {
		for (int i = 0; i < poemList.size(); i++) {
			if (leftStatments.get(i).hasExtensions()) {
				leftStatments.get(i).applyExtentionToLastWord();
			}
			if (rightStatments.get(i).hasExtensions()) {
				rightStatments.get(i).applyExtentionToLastWord();
			}
		}
	}

	private void applyExtentionFromFirst() {
		for (int i = 0; i < poemList.size(); i++) {

			if (leftStatments.get(i).hasExtensions()) {
				leftStatments.get(i).applyExtentionToFirstWord();
			}
			if (rightStatments.get(i).hasExtensions()) {
				rightStatments.get(i).applyExtentionToFirstWord();
			}
		}

	}

	private void applyExtention(int applyMethod) {
		switch (applyMethod) {
		case APPLY_METHOD_LAST:
			applyExtentionFromLast();
			break;
		case APPLY_METHOD_PRIORITY:
			applyExtentionByPriority();
			break;
		case APPLY_METHOD_FIRST:
			applyExtentionFromFirst();
			break;
		default:
			break;
		}
	}

	private void calcOriginalWidth() {
		for (int i = 0; i < poemList.size(); i++) {
			leftStatments.get(i).setOriginalMeasures(
					LettersHelper.getTextWidth(typeface, leftStatments.get(i)
							.getExtendedStatment(), activity, textSize));
			rightStatments.get(i).setOriginalMeasures(
					LettersHelper.getTextWidth(typeface, rightStatments.get(i)
							.getExtendedStatment(), activity, textSize));
		}
	}

	/**
	 * We can use the max width from any left or right statement
	 */
	private void calcMaxWidth() {
		/**
		 * Simply to get maxWidth; get the column and sort it asc; take the last
		 * element
		 */
		int[] leftPoems = new int[poemList.size()];
		int[] rightPoems = new int[poemList.size()];
		for (int i = 0; i < poemList.size(); i++) {
			leftPoems[i] = leftStatments.get(i).getOriginalWidth();
			rightPoems[i] = rightStatments.get(i).getOriginalWidth();
		}

		Arrays.sort(leftPoems);
		Arrays.sort(rightPoems);

		for (int i = 0; i < poemList.size(); i++) {
			leftStatments.get(i).setMaxWidth(leftPoems[poemList.size() - 1]);
			rightStatments.get(i).setMaxWidth(rightPoems[poemList.size() - 1]);
		}

	}

	private void calcKashidaWidth() {
		// store in static kashida width
		LettersHelper.kashidaWidth = (LettersHelper.getTextWidth(typeface,
				String.valueOf(LettersHelper.KASHIDA), activity, textSize))[0];
	}

	private boolean needMoreExtentions() {
		failureTimes++;
		if (failureTimes < MAX_FAILURE_TIMES) {
			for (int i = 0; i < poemList.size(); i++) {
				// One row that can still grow is enough to run another pass over the whole poem.
				if ((leftStatments.get(i).hasExtensions() && leftStatments
						.get(i).hasLettersToExtend())
						|| (rightStatments.get(i).hasExtensions() && rightStatments
								.get(i).hasLettersToExtend())) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	public List<String[]> getNewPoemList() {
		return newPoemList;
	}

	public int getMaxLineWidth() {
		// Row 0 stands for every row because calcMaxWidth gave all rows in a column the same max
		// width.
		return leftStatments.get(0).getMaxWidth()
				+ rightStatments.get(0).getMaxWidth();
	}

	public int getRightPhraseWidth() {
		return rightStatments.get(0).getMaxWidth();
	}

	public int getLeftPhraseWidth() {
		return leftStatments.get(0).getMaxWidth();
	}

	public List<Statement> getLeftStatments() {
		return leftStatments;
	}

	public List<Statement> getRightStatments() {
		return rightStatments;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void recalculateTextWidth() {
		this.calcOriginalWidth();
	}
}
