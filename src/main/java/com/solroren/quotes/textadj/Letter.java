/*
 * Holds one candidate letter for kashida insertion: its character, the index of its word, its
 * position, and a fixed priority on the LettersHelper scale (-1 to 2), plus mutable extension
 * state (isExtended and an extension count). compareTo orders by descending priority, so sorting a
 * list of these puts the highest-priority letters first.
 */
package com.solroren.quotes.textadj;

public class Letter implements Comparable<Letter> {
	private char letter;
	private int priority;
	private int letterPos;
	private boolean isExtended;
	private int noExtentions;
	private int word;

	/**
	 * @param c
	 * @param word
	 * @param letterPos
	 * @param priority
	 * 			- MAY NOT kashida = -1;
	 * 			- DONT KASHIDA = 0;
	 *          - MAY kashida = 1;
	 *          - SHOULD KASHIDA = 2
	 * 
	 */
	public Letter(char c, int word, int letterPos, int priority) {
		setLetter(c);
		setLetterPos(letterPos);
		setWord(word);
		// A new letter starts with zero extensions, and isExtended keeps its default of false
		// until setExtended is called.
		setNoExtentions(0);
		this.priority = priority;
	}

	@Override
	public int compareTo(Letter another) {
		// Subtracting this priority from the other's sorts high priorities first: this=2 and
		// another=1 gives -1, so this letter comes first. With priorities in -1..2, the difference
		// stays within -3..3.
		return another.priority - this.priority;
	}

	public char getLetter() {
		return letter;
	}

	public void setLetter(char letter) {
		this.letter = letter;
	}

	public int getPosition() {
		return letterPos;
	}

	public void setLetterPos(int i) {
		this.letterPos = i;
	}

	public int getWord() {
		return word;
	}

	public void setWord(int word) {
		this.word = word;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isExtended() {
		return isExtended;
	}

	public void setExtended(boolean isExtended) {
		this.isExtended = isExtended;
	}

	public int getNoExtentions() {
		return noExtentions;
	}

	public void setNoExtentions(int noExtentions) {
		this.noExtentions = noExtentions;
	}

}
