/*
 * Stand-in for the reading engine (FBReader's word cursor): a position inside a paragraph cursor;
 * the null cursor (no page shown) reports paragraph -1.
 */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWordCursor extends ZLTextPosition {
	private final transient ZLTextParagraphCursor myParagraphCursor;
	private final int myParagraphIndex;
	private final int myElementIndex;
	private final int myCharIndex;

	public ZLTextWordCursor() {
		myParagraphCursor = null;
		myParagraphIndex = -1;
		myElementIndex = 0;
		myCharIndex = 0;
	}

	public ZLTextWordCursor(ZLTextParagraphCursor paragraphCursor, int elementIndex, int charIndex) {
		myParagraphCursor = paragraphCursor;
		myParagraphIndex = paragraphCursor.Index;
		myElementIndex = elementIndex;
		myCharIndex = charIndex;
	}

	public boolean isNull() {
		return myParagraphIndex < 0;
	}

	public ZLTextParagraphCursor getParagraphCursor() {
		return myParagraphCursor;
	}

	@Override
	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	@Override
	public int getElementIndex() {
		return myElementIndex;
	}

	@Override
	public int getCharIndex() {
		return myCharIndex;
	}
}
