/*
 * Stand-in for the reading engine (FBReader's text position): a place in the book text as
 * paragraph, element (word) and character within the element, ordered in that order.
 */
package org.geometerplus.zlibrary.text.view;

import java.io.Serializable;

public abstract class ZLTextPosition implements Comparable<ZLTextPosition>, Serializable {
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	@Override
	public int compareTo(ZLTextPosition position) {
		int diff = Integer.compare(getParagraphIndex(), position.getParagraphIndex());
		if (diff == 0) {
			diff = Integer.compare(getElementIndex(), position.getElementIndex());
		}
		return diff != 0 ? diff : Integer.compare(getCharIndex(), position.getCharIndex());
	}
}
