/*
 * Stand-in for the reading engine (FBReader's bookmark): a marked range of a book with its text,
 * the reader's note (getOriginalText), a highlighting style and the chapter it lies in. Visible
 * bookmarks are highlights and notes; invisible ones are plain page bookmarks.
 */
package org.geometerplus.fbreader.book;

import java.util.Comparator;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public final class Bookmark {
	public enum DateType {
		Creation, Modification, Access, Latest
	}

	private static long ourLastId;

	private final long myId;
	private final String myBookPath;
	private final String myText;
	private String myOriginalText;
	private final ZLTextFixedPosition myStart;
	private final ZLTextFixedPosition myEnd;
	private final String myTocTree;
	private final boolean myIsVisible;
	private final long myCreationTimestamp;
	private long myModificationTimestamp;
	private long myAccessTimestamp;
	private int myStyleId;

	public Bookmark(Book book, String text, ZLTextPosition start, ZLTextPosition end, String tocTree, boolean visible, int styleId) {
		this(nextId(), book.getPath(), text, "", new ZLTextFixedPosition(start), new ZLTextFixedPosition(end), tocTree,
				visible, System.currentTimeMillis(), 0, 0, styleId);
	}

	Bookmark(long id, String bookPath, String text, String originalText, ZLTextFixedPosition start, ZLTextFixedPosition end,
			 String tocTree, boolean visible, long created, long modified, long accessed, int styleId) {
		myId = id;
		myBookPath = bookPath;
		myText = text;
		myOriginalText = originalText;
		myStart = start;
		myEnd = end;
		myTocTree = tocTree;
		myIsVisible = visible;
		myCreationTimestamp = created;
		myModificationTimestamp = modified;
		myAccessTimestamp = accessed;
		myStyleId = styleId;
	}

	/**
	 * Ids here come from the clock, each at least one above the last, so a bookmark has its final
	 * id as soon as it is built. FBReader instead leaves a new bookmark's id unset until its
	 * database saves the bookmark.
	 */
	private static synchronized long nextId() {
		ourLastId = Math.max(System.currentTimeMillis(), ourLastId + 1);
		return ourLastId;
	}

	public long getId() {
		return myId;
	}

	public String getBookPath() {
		return myBookPath;
	}

	public String getText() {
		return myText;
	}

	public String getOriginalText() {
		return myOriginalText;
	}

	public void setOriginalText(String note) {
		myOriginalText = note;
		myModificationTimestamp = System.currentTimeMillis();
	}

	public ZLTextFixedPosition getStart() {
		return myStart;
	}

	public ZLTextFixedPosition getEnd() {
		return myEnd;
	}

	public int getParagraphIndex() {
		return myStart.ParagraphIndex;
	}

	public String getTocTree() {
		return myTocTree;
	}

	public boolean isVisible() {
		return myIsVisible;
	}

	public int getStyleId() {
		return myStyleId;
	}

	public void setStyleId(int styleId) {
		if (styleId != myStyleId) {
			myStyleId = styleId;
			myModificationTimestamp = System.currentTimeMillis();
		}
	}

	public long getTimestamp(DateType type) {
		switch (type) {
			case Creation:
				return myCreationTimestamp;
			case Modification:
				return myModificationTimestamp;
			case Access:
				return myAccessTimestamp;
			default:
				return Math.max(myCreationTimestamp, Math.max(myModificationTimestamp, myAccessTimestamp));
		}
	}

	public void onOpen() {
		myAccessTimestamp = System.currentTimeMillis();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Bookmark && ((Bookmark) other).myId == myId
				&& myBookPath.equals(((Bookmark) other).myBookPath);
	}

	@Override
	public int hashCode() {
		return (int) (myId ^ (myId >>> 32));
	}

	/**
	 * Latest first.
	 */
	public static class ByTimeComparator implements Comparator<Bookmark> {
		@Override
		public int compare(Bookmark first, Bookmark second) {
			return Long.compare(second.getTimestamp(DateType.Latest), first.getTimestamp(DateType.Latest));
		}
	}
}
