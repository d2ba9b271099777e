/*
 * Stand-in for the reading engine (FBReader's book collection interface, with this app's
 * additions): books, bookmarks and highlighting styles, and per book (by server key) its missions,
 * the ranges read and the reading log.
 */
package org.geometerplus.fbreader.book;

import java.util.List;

public interface IBookCollection<B> {
	/**
	 * The book for a file; the reader's server key for it is remembered for getBookIdServer.
	 */
	B getBookByFile(String path, String bookIdServer);

	String getBookIdServer(long bookId);

	List<Bookmark> bookmarks(BookmarkQuery query);

	void saveBookmark(Bookmark bookmark);

	void deleteBookmark(Bookmark bookmark);

	void saveHighlightingStyle(HighlightingStyle style);

	HighlightingStyle getHighlightingStyle(int styleId);

	int getDefaultHighlightingStyleId();

	void setDefaultHighlightingStyleId(int styleId);

	boolean isTask(String bookIdServer);

	boolean isToastShown(String bookIdServer);

	void setShowToast(String bookIdServer, boolean shown);

	List<BookTextPositionQuota> getBookMissionQuota(String bookIdServer);

	long getTextsNumber(String bookIdServer);

	List<BookTextPositionQuota> getReadBookQuota(String bookIdServer);

	void addReadBookQuota(String bookIdServer, BookTextPositionQuota quota, boolean isMission, boolean log);
}
