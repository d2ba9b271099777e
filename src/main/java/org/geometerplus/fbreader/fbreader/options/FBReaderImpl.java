/*
 * Contract that ReadPositionHelper forwards its calls to. It stores and returns reading positions
 * keyed by string, and saves or reports per-book status values such as text and paragraph counts,
 * status version and numeric id.
 */
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public interface FBReaderImpl {

	public void storePosition(String bookIdtionString, final ZLTextPosition textPosition);
	public ZLTextFixedPosition.WithTimestamp getStoredPosition(String idtionString);
	public void saveBookStatus(final long bookId, final String idtionString, 
			final int bookDataType, final long textsNumber, final int textFrom);
	public long getTextsNumber(String bookId);
	public int getParagraphsNumber(String bookId);
	public int getBookStatusVersion(String bookId);
	public long getBookId(String bookId);
}
