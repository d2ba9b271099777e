/*
 * Stand-in for the reading engine (FBReader's format error): a book file that cannot be read.
 */
package org.geometerplus.fbreader.formats;

public class BookReadingException extends Exception {
	public BookReadingException(String message, Throwable cause) {
		super(message, cause);
	}
}
