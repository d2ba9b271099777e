/*
 * Stand-in for the reading engine (FBReader's bookmark query): a book's visible (highlights,
 * notes) or invisible (page) bookmarks, at most Limit of them (-1: all).
 */
package org.geometerplus.fbreader.book;

public final class BookmarkQuery {
	public final Book Book;
	public final boolean Visible;
	public final int Limit;

	public BookmarkQuery(Book book, int limit) {
		this(book, true, limit);
	}

	public BookmarkQuery(Book book, boolean visible, int limit) {
		Book = book;
		Visible = visible;
		Limit = limit;
	}
}
