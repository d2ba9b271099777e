/*
 * Holds one recorded reading span: its start and end character indices in the book, the matching
 * text positions, and the seconds credited to it. Spans sort by start index.
 */
package org.geometerplus.fbreader.book;

import java.io.Serializable;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class BookTextPositionQuota implements Serializable,
		Comparable<BookTextPositionQuota> {

	public int startTextPositionInBook;
	public int endTextPositionInBook;

	public long seconds;

	public ZLTextPosition startZLTextPosition;
	public ZLTextPosition endZLTextPosition;

	@Override
	public int compareTo(BookTextPositionQuota another) {
		// Orders spans by ascending start index; for example, 10 against 25 gives -15.
		return this.startTextPositionInBook - another.startTextPositionInBook;
	}
}
