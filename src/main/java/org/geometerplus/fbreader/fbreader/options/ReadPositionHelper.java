/*
 * Process-wide holder for one FBReaderImpl that forwards each position and book-status call to it.
 * Until setFbReader supplies a non-null implementation, store calls do nothing, getStoredPosition
 * returns null and the numeric getters return 0.
 */
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class ReadPositionHelper {

	public FBReaderImpl fbReader;

	private static ReadPositionHelper instance;

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static ReadPositionHelper getInstance() {
		if (instance == null) {
			instance = new ReadPositionHelper();
		}
		return instance;
	}

	/**
	 * Replaces any earlier implementation. Passing null switches every call back to the do-nothing
	 * defaults.
	 */
	public void setFbReader(FBReaderImpl fbReader) {
		this.fbReader = fbReader;
	}

	public void storePosition(String idtionString, ZLTextPosition textPosition) {
		if (fbReader != null) {
			fbReader.storePosition(idtionString, textPosition);
		}
	}

	public ZLTextFixedPosition.WithTimestamp getStoredPosition(String idtionString) {
		return fbReader == null ? null : fbReader
				.getStoredPosition(idtionString);
	}

	public void saveBookStatus(long bookId, String idtionString,
			int bookDataType, long textsNumber, int textFrom) {
		if (fbReader != null) {
			fbReader.saveBookStatus(bookId, idtionString, bookDataType,
					textsNumber, textFrom);
		}

	}

	public long getTextsNumber(String bookId) {
		return fbReader == null ? 0 : fbReader
				.getTextsNumber(bookId);
	}

	public int getParagraphsNumber(String bookId) {
		return fbReader == null ? 0 : fbReader
				.getParagraphsNumber(bookId);
	}

	public int getBookStatusVersion(String bookId) {
		return fbReader == null ? 0 : fbReader
				.getBookStatusVersion(bookId);
	}

	public long getBookId(String bookId) {
		return fbReader == null ? 0 : fbReader.getBookId(bookId);
	}
}
