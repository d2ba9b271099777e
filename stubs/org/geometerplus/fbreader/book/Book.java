/*
 * Stand-in for the reading engine (FBReader's book): a book file known to the collection, with the
 * id the collection gave it and the title read from it.
 */
package org.geometerplus.fbreader.book;

public class Book {
	private final long myId;
	private final String myPath;
	private String myTitle;

	public Book(long id, String path) {
		myId = id;
		myPath = path;
	}

	public long getId() {
		return myId;
	}

	public String getPath() {
		return myPath;
	}

	public String getTitle() {
		return myTitle;
	}

	public void setTitle(String title) {
		myTitle = title;
	}
}
