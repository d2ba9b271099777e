/*
 * Stand-in for the reading engine (FBReader's fixed text position): an immutable paragraph,
 * element, char triple, optionally with the time it was stored.
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextFixedPosition extends ZLTextPosition {
	public final int ParagraphIndex;
	public final int ElementIndex;
	public final int CharIndex;

	public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
		ParagraphIndex = paragraphIndex;
		ElementIndex = elementIndex;
		CharIndex = charIndex;
	}

	public ZLTextFixedPosition(ZLTextPosition position) {
		this(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}

	@Override
	public int getParagraphIndex() {
		return ParagraphIndex;
	}

	@Override
	public int getElementIndex() {
		return ElementIndex;
	}

	@Override
	public int getCharIndex() {
		return CharIndex;
	}

	public static class WithTimestamp extends ZLTextFixedPosition {
		public final long Timestamp;

		public WithTimestamp(int paragraphIndex, int elementIndex, int charIndex, long timestamp) {
			super(paragraphIndex, elementIndex, charIndex);
			Timestamp = timestamp;
		}
	}
}
