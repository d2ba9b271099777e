/*
 * Stand-in for the reading engine (FBReader's book text view): the text view of the open book, its
 * highlights (visible bookmarks), and the reading-time count as pages come and go.
 */
package org.geometerplus.fbreader.fbreader;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookReadQuota;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class FBView extends ZLTextView {
	private final FBReaderApp myReader;
	private List<Bookmark> myHighlightings = new ArrayList<Bookmark>();

	FBView(FBReaderApp reader) {
		super(reader);
		myReader = reader;
	}

	public List<Bookmark> getHighlightings() {
		return myHighlightings;
	}

	void setHighlightings(List<Bookmark> highlightings) {
		myHighlightings = highlightings;
	}

	@Override
	protected void onPageChanging() {
		myReader.ReadQuota.setReadingState(BookReadQuota.ReadingState.FINISH);
	}

	@Override
	protected void onPageChanged() {
		myReader.onRepaint();
	}
}
