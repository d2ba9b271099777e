/*
 * Stand-in for the reading engine (FBReader's text model): the book's paragraphs as plain
 * strings, and how many (non-space) characters come before each one.
 */
package org.geometerplus.zlibrary.text.model;

import java.util.List;

public final class ZLTextModel {
	private final List<String> myParagraphs;
	private final int[] myTextLengths;

	public ZLTextModel(List<String> paragraphs) {
		myParagraphs = paragraphs;
		myTextLengths = new int[paragraphs.size() + 1];
		for (int i = 0; i < paragraphs.size(); i++) {
			int count = 0;
			for (char c : paragraphs.get(i).toCharArray()) {
				if (!Character.isWhitespace(c)) {
					count++;
				}
			}
			myTextLengths[i + 1] = myTextLengths[i] + count;
		}
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public String getParagraphText(int index) {
		return myParagraphs.get(index);
	}

	/**
	 * Characters before the given paragraph; getTextLength(getParagraphsNumber()) is the whole book.
	 */
	public int getTextLength(int paragraphIndex) {
		return myTextLengths[paragraphIndex];
	}
}
