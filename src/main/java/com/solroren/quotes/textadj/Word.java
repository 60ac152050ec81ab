/*
 * Cleans one word of kashidas, splits it into Letter objects, and asks LettersHelper which of them
 * may be stretched. The constructor order matters: the cleaned text must exist before letters are
 * built. The letter lists must exist before findExtendedLetters receives this word. A second list
 * leaves out characters found in LettersHelper.ignoredList, and forceExtendWord adds further
 * letters when the sentence needs a fallback.
 */
package com.solroren.quotes.textadj;

import android.util.Log;

import java.util.ArrayList;

public class Word implements Comparable<Word> {
	private String word;
	private int posision;
	private ArrayList<Letter> extendedLetters;
	private ArrayList<Letter> letters;
	private ArrayList<Letter> lettersWithoutTashkeel;
	private int noOfLettersAbleToExtend;

	public Word(String word, int wordPos) {
		Log.i(LettersHelper.TAG, word);
		setWord(word);
		removeKasheda();
		this.posision = wordPos;
		initLetters();
		initLettersWithoutTashkeel();
		this.extendedLetters = LettersHelper.findExtendedLetters(this, wordPos);
	}

	/**
	 * Keeps only a kashida at the very end: the last character is set aside and the rest is
	 * stripped, so a word ending in two kashidas keeps one.
	 */
	private void removeKasheda() {
		if (word.endsWith(String.valueOf(LettersHelper.KASHIDA))) {
			String prefix = word.substring(0, word.length() - 1);
			String suffix = word.substring(word.length() - 1, word.length());
			prefix = prefix.replaceAll(String.valueOf(LettersHelper.KASHIDA), "");
			word = prefix + suffix;
		} else {
			this.word = word.replaceAll(String.valueOf(LettersHelper.KASHIDA), "");
		}
	}

	public ArrayList<Letter> getExtendedLetters() {
		return extendedLetters;
	}

	/**
	 * Orders by descending position, so sorting puts the last word of a sentence first.
	 */
	@Override
	public int compareTo(Word o) {
		return o.posision - this.posision;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getPosision() {
		return posision;
	}

	/**
	 * The loop stops before the final character, so the last character gets no Letter and a
	 * one-character word gets none.
	 */
	private void initLetters() {
		letters = new ArrayList<Letter>();
		for (int i = 0; i < word.length() - 1; i++) {
			letters.add(new Letter(word.charAt(i), posision, i, -1));
		}
	}

	/**
	 * A kept letter counts as able to extend only if notExtended is false for it and it is not at
	 * the last index; reading word.charAt(i) matches letters.get(i) because letters were built
	 * index by index.
	 */
	private void initLettersWithoutTashkeel() {
		lettersWithoutTashkeel = new ArrayList<Letter>();
		noOfLettersAbleToExtend = 0;
		for (int i = 0; i < letters.size(); i++)
			if (!LettersHelper.ignoredList.contains(letters.get(i).getLetter())) {
				lettersWithoutTashkeel.add(letters.get(i));
				if (!LettersHelper.notExtended(word.charAt(i))
						&& i < letters.size() - 1)
					noOfLettersAbleToExtend++;
			}
	}

	public ArrayList<Letter> getLettersWithoutTashkeel() {
		return lettersWithoutTashkeel;
	}

	public ArrayList<Letter> getLettersWithTashkeel() {
		return letters;
	}

	@Override
	public String toString() {
		String letterWithoutTashkeelStr = "";
		for (int i = 0; i < lettersWithoutTashkeel.size(); i++)
			letterWithoutTashkeelStr += lettersWithoutTashkeel.get(i).getLetter();
		return "word: " + word + "\n word clear: " + letterWithoutTashkeelStr;
	}

	public int getNoOfLettersAbleToExtend() {
		return noOfLettersAbleToExtend;
	}

	/**
	 * An empty list is replaced outright; otherwise forced letters are appended to the natural
	 * ones.
	 */
	public void forceExtendWord() {
		if (extendedLetters.isEmpty())
			extendedLetters = LettersHelper.forceExtendLetters(this, posision);
		else
			extendedLetters.addAll(LettersHelper.forceExtendLetters(this,
					posision));
	}
}
