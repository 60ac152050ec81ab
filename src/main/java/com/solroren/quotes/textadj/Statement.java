/*
 * Spreads extra width across a sentence by inserting kashida characters into chosen letters. The
 * constructor splits the sentence on spaces into Word objects and gathers the letters each word
 * offers for stretching. If no word offers any, every word is asked to force some. A caller then
 * sets the target width and the measured width. One of the apply methods turns the width gap into
 * a kashida count and hands it to addExtentionToLetter, which rebuilds the affected entries of
 * newWords; writeExtendedStatement then joins them into the sentence returned by
 * getExtendedStatment.
 */
package com.solroren.quotes.textadj;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class Statement {

	private String originalSentence;
	private String newSentence;
	private int maxWidth;
	private int originalWidth;
	private int originalHight;
	/**
	 * Words in sentence order, so a word's index here equals its position, which is how
	 * Letter.getWord() finds it again.
	 */
	private ArrayList<Word> allStatementWords;
	/**
	 * Only the words with at least one extendable letter, kept in sentence order.
	 */
	private ArrayList<Word> wordsToExtend;
	/**
	 * Holds the same Letter objects as the words' own lists, so a count raised here is seen when
	 * that word is rebuilt.
	 */
	private ArrayList<Letter> lettersToExtend;
	/**
	 * Starts as the cleaned words and is replaced entry by entry with their stretched forms.
	 */
	private String[] newWords;
	private static final String TAG = "Quotes";

	public Statement(String sentence) {
		Log.i(LettersHelper.TAG, sentence);
		originalSentence = sentence;
		allStatementWords = new ArrayList<Word>();
		wordsToExtend = new ArrayList<Word>();
		lettersToExtend = new ArrayList<Letter>();
		init();
		// The sentence is rebuilt from the cleaned words before any extension, so
		// getExtendedStatment already has a value.
		createNewStatment();
	}

	private void createNewStatment() {
		newSentence = "";
		for (Word w : allStatementWords)
			newSentence += w.getWord() + " ";
		// Drops the trailing space; split returns at least one element, so there is always a
		// character to drop.
		newSentence = newSentence.substring(0, newSentence.length() - 1);
	}

	private void init() {
		// Consecutive spaces give empty entries, which still become words, so word indexes stay
		// aligned with newWords.
		newWords = originalSentence.split(" ");
		for (int i = 0; i < newWords.length; i++) {
			Word w = new Word(newWords[i], i);
			lettersToExtend.addAll(w.getExtendedLetters());
			allStatementWords.add(w);
			newWords[i] = w.getWord();

			if (!w.getExtendedLetters().isEmpty())
				wordsToExtend.add(w);
		}
		// Fallback used only when no word had a natural extension point; words that still yield no
		// letters are left out of wordsToExtend.
		if (lettersToExtend.isEmpty()) {
			for (int i = 0; i < allStatementWords.size(); i++) {
				allStatementWords.get(i).forceExtendWord();
				if (!allStatementWords.get(i).getExtendedLetters().isEmpty()) {
					wordsToExtend.add(allStatementWords.get(i));
					lettersToExtend
							.addAll(allStatementWords.get(i)
									.getExtendedLetters());
				}
			}
		}
		// Letter's natural order decides which letters receive kashidas first in
		// applyExtentionByPriority.
		Collections.sort(lettersToExtend);
	}

	/**
	 * Adds noEx to the letter's count and rebuilds its word from the cleaned text, putting each
	 * extended letter's full count of kashidas right after the character at its position. For
	 * example, a word abc whose letter at position 1 holds 2 gives a, b, two kashidas, c. The word
	 * is rebuilt from scratch, so repeated calls add up through the counts, not the string.
	 */
	private void addExtentionToLetter(Letter letter, int noEx) {
		letter.setExtended(true);
		letter.setNoExtentions(letter.getNoExtentions() + noEx);
		String word = allStatementWords.get(letter.getWord()).getWord();
		// The word is rebuilt with the kashidas of each of its letters, not only this one's.
		String extendedWord = "";
		for (int c = 0; c < word.length(); c++) {
			extendedWord += word.charAt(c);
			for (Letter l : allStatementWords.get(letter.getWord()).getExtendedLetters()) {
				if (l.getPosition() == c) {
					for (int i = 0; i < l.getNoExtentions(); i++) {
						extendedWord += LettersHelper.KASHIDA;
					}
				}
			}
		}
		newWords[letter.getWord()] = extendedWord;
		Log.w(TAG, "Extend Word: " + word + " TO Be: " + extendedWord);
	}

	/**
	 * Puts all noEx kashidas on the first extendable letter of the word at index wordPos in
	 * wordsToExtend, found again in allStatementWords through its position.
	 */
	private boolean addExtentionToWord(int wordPos, int noEx) {
		boolean result;
		if (wordsToExtend.get(wordPos).getExtendedLetters() == null
				&& wordsToExtend.get(wordPos).getExtendedLetters().isEmpty()) {
			result = false;
		} else {
			ArrayList<Letter> extendedLetters = allStatementWords.get(
					wordsToExtend.get(wordPos).getPosision())
					.getExtendedLetters();
			addExtentionToLetter(extendedLetters.get(0), noEx);
			result = true;
		}
		return result;
	}

	public String getExtendedStatment() {
		return newSentence;
	}

	/**
	 * Integer division turns the width gap into whole kashidas: a gap of 300 - 270 = 30 with a
	 * kashida width of 7 gives 4, and a measured width above the maximum gives a negative count.
	 */
	private int calcExtentionTimes() {
		int diff = maxWidth - originalWidth;
		int noOfExts = diff / LettersHelper.kashidaWidth;
		return noOfExts;
	}

	/**
	 * Also true for a negative count, when the measured width exceeds the maximum.
	 */
	public boolean hasExtensions() {
		return calcExtentionTimes() != 0;
	}

	/**
	 * Joins every entry of newWords, so extensions made earlier on other words stay in the result.
	 */
	private void writeExtendedStatement() {
		Log.w(TAG, "Extend Statment: " + originalSentence);
		String nStatment = "";
		for (String word : newWords) {
			nStatment += word + " ";
		}
		newSentence = nStatment.substring(0, nStatment.length() - 1);
		Log.w(TAG, "After Extention: " + newSentence);
	}

	/**
	 * setMaxWidth and setOriginalMeasures must be called first, otherwise both widths are zero and
	 * no kashidas are added.
	 */
	public void applyExtentionToLastWord() {
		if (wordsToExtend.isEmpty())
			Log.w(TAG, "No Letters To Extened: " + originalSentence);
		else {
			addExtentionToWord(wordsToExtend.size() - 1, calcExtentionTimes());
			writeExtendedStatement();
		}
	}

	public void applyExtentionToFirstWord() {
		if (wordsToExtend.isEmpty())
			Log.w(TAG, "No Letters To Extened: " + originalSentence);
		else {
			addExtentionToWord(0, calcExtentionTimes());
			writeExtendedStatement();
		}
	}

	/**
	 * Spreads the count over letters in sorted order. With 7 extensions and 3 letters, each gets 7
	 * / 3 = 2 and the remainder 1 goes to the first, giving 3, 2, 2. With 2 extensions and 3
	 * letters, only the first two get one each. A negative count adds nothing but still rewrites
	 * the sentence.
	 */
	public void applyExtentionByPriority() {
		int noExt = calcExtentionTimes();
		int noLetters = lettersToExtend.size();
		int remainExt;
		int extPerLetter;
		if (noLetters == 0 || noExt == 0)
			return;
		if (noExt > noLetters) {
			remainExt = noExt % noLetters;
			extPerLetter = noExt / noLetters;
			int i = 0;
			for (i = 0; i < noLetters; i++) {
				addExtentionToLetter(lettersToExtend.get(i), extPerLetter);
			}
			for (i = 0; i < remainExt; i++) {
				addExtentionToLetter(lettersToExtend.get(i), 1);
			}
		} else {
			for (int i = 0; i < noExt; i++) {
				addExtentionToLetter(lettersToExtend.get(i), 1);
			}
		}
		writeExtendedStatement();
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

	/**
	 * Expects at least two values: width first, height second.
	 */
	public void setOriginalMeasures(int[] measures) {
		this.originalWidth = measures[0];
		this.originalHight = measures[1];
	}

	public boolean hasLettersToExtend() {
		return !lettersToExtend.isEmpty();
	}

	public int getOriginalHight() {
		return originalHight;
	}

	public void setOriginalHight(int originalHight) {
		this.originalHight = originalHight;
	}
}
