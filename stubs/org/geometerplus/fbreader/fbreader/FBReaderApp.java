/*
 * Stand-in for the reading engine (FBReader's reader application, with this app's additions): the
 * open book's model and text view, the collection, text options and colour profile, the actions
 * the panels run, bookmarks and the reading-time count; the statics the app sets before opening a
 * book (server key, task, mission chapters).
 */
package org.geometerplus.fbreader.fbreader;

import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReadQuota;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWord;

public final class FBReaderApp extends ZLApplication {
	/** Server key (SHA-1 of task id and book id) of the book being opened. */
	public static String bookIdServer;
	public static String curTaskId;
	/** The open book's mission chapters as JSON ([{"number": ..}]), "" for none. */
	public static String bookMission;
	public static boolean IS_READ_DEBUG;
	public static int BOOK_SOURCE;

	public final IBookCollection<Book> Collection;
	public BookModel Model;
	public final ViewOptions ViewOptions = new ViewOptions();
	public final FBView BookTextView;
	public final BookReadQuota ReadQuota = new BookReadQuota();
	private String myColorProfileName = "defaultTheme1";

	public FBReaderApp(IBookCollection<Book> collection) {
		Collection = collection;
		BookTextView = new FBView(this);
		// params: the bookmark to restyle; none: highlight the selection in the default style
		addAction("selectionBookmark", new FBAction(this) {
			@Override
			protected void run(Object... params) {
				if (params.length > 0 && params[0] instanceof Bookmark) {
					Collection.saveBookmark((Bookmark) params[0]);
				} else {
					addSelectionBookmark();
				}
				setBookmarkHighlightings(BookTextView, null);
				getViewWidget().repaint();
			}
		});
		addAction("increaseFont", new ChangeFontSizeAction(this, 2));
		addAction("decreaseFont", new ChangeFontSizeAction(this, -2));
	}

	public void openBook(Book book) throws BookReadingException {
		Model = null;
		BookTextView.setModel(null);
		ReadQuota.setBookModel(null);
		Model = BookModel.createModel(book);
		BookTextView.setModel(Model.getTextModel());
		setBookmarkHighlightings(BookTextView, null);
		ReadQuota.setBookModel(Model);
	}

	public FBView getTextView() {
		return BookTextView;
	}

	public String getColorProfileName() {
		return myColorProfileName;
	}

	public void setColorProfileName(String name) {
		myColorProfileName = name;
	}

	/**
	 * Paragraphs are laid out each time they are shown, so there is no layout cache to drop.
	 */
	public void clearTextCaches() {
	}

	public void showBookTextView() {
		hideActivePopup();
		if (getViewWidget() != null) {
			getViewWidget().repaint();
		}
	}

	public void gotoBookmark(Bookmark bookmark, boolean exactly) {
		BookTextView.gotoPosition(bookmark.getStart().ParagraphIndex, bookmark.getStart().ElementIndex,
				bookmark.getStart().CharIndex);
		showBookTextView();
	}

	/**
	 * Reloads the open book's highlights (its visible bookmarks) into the view.
	 */
	public void setBookmarkHighlightings(ZLTextView view, String modelId) {
		if (Model != null && view instanceof FBView) {
			((FBView) view).setHighlightings(Collection.bookmarks(new BookmarkQuery(Model.Book, true, -1)));
		}
	}

	/**
	 * Highlights the selection in the default style; null without a selection or a book.
	 */
	public Bookmark addSelectionBookmark() {
		if (Model == null || BookTextView.isSelectionEmpty()) {
			return null;
		}
		final Bookmark bookmark = new Bookmark(Model.Book, BookTextView.getSelectedText(),
				BookTextView.getSelectionStart(), BookTextView.getSelectionEnd(), getCurrentTOCText(), true,
				Collection.getDefaultHighlightingStyleId());
		Collection.saveBookmark(bookmark);
		setBookmarkHighlightings(BookTextView, null);
		return bookmark;
	}

	/**
	 * A page bookmark (invisible) at the page's first paragraph; null without a book.
	 */
	public Bookmark addPageBookmark() {
		if (Model == null || BookTextView.getStartCursor().isNull()) {
			return null;
		}
		final ZLTextParagraphCursor paragraph = BookTextView.getStartCursor().getParagraphCursor();
		final String text = paragraph.getText();
		final Bookmark bookmark = new Bookmark(Model.Book, text.length() > 60 ? text.substring(0, 60) : text,
				paragraph.startCursor(), paragraph.endCursor(), getCurrentTOCText(), false, 0);
		Collection.saveBookmark(bookmark);
		return bookmark;
	}

	/**
	 * The last chapter (in reading order) starting at or before the page; null before the first.
	 */
	public TOCTree getCurrentTOCElement() {
		if (Model == null || BookTextView.getStartCursor().isNull()) {
			return null;
		}
		return findTOCElement(Model.TOCTree, BookTextView.getStartCursor().getParagraphIndex(), null);
	}

	private static TOCTree findTOCElement(TOCTree tree, int paragraph, TOCTree found) {
		for (TOCTree child : tree.subtrees()) {
			if (child.getReference() != null && child.getReference().ParagraphIndex <= paragraph) {
				found = child;
			}
			found = findTOCElement(child, paragraph, found);
		}
		return found;
	}

	private String getCurrentTOCText() {
		final TOCTree element = getCurrentTOCElement();
		return element != null ? element.getText() : "";
	}

	/**
	 * The top-level chapter a mission's chapter number names: its 1-based place, or its title. A
	 * chapter the book lacks gives a new entry outside the tree, so marking it changes nothing.
	 */
	public static TOCTree tocTreeFromChapter(String number, List<TOCTree> chapters) {
		for (TOCTree chapter : chapters) {
			if (number.equals(chapter.getText())) {
				return chapter;
			}
		}
		try {
			final int index = Integer.parseInt(number.trim());
			if (index >= 1 && index <= chapters.size()) {
				return chapters.get(index - 1);
			}
		} catch (NumberFormatException e) {
			// not a place
		}
		return new TOCTree(null);
	}

	/**
	 * Index in the book's text (counting non-space characters) of a position; -1 for no position.
	 */
	public static int traverseTextPositionToIndex(ZLTextModel model, ZLTextPosition position) {
		if (model == null || position == null || position.getParagraphIndex() < 0
				|| position.getParagraphIndex() >= model.getParagraphsNumber()) {
			return -1;
		}
		final ZLTextParagraphCursor paragraph = new ZLTextParagraphCursor(model, position.getParagraphIndex());
		int index = model.getTextLength(position.getParagraphIndex());
		for (int i = 0; i < Math.min(position.getElementIndex(), paragraph.getParagraphLength()); i++) {
			index += ((ZLTextWord) paragraph.getElement(i)).Data.length();
		}
		return index + position.getCharIndex();
	}

	private static final class ChangeFontSizeAction extends FBAction {
		private final int myDelta;

		ChangeFontSizeAction(FBReaderApp fbreader, int delta) {
			super(fbreader);
			myDelta = delta;
		}

		@Override
		protected void run(Object... params) {
			final ZLIntegerRangeOption option = Reader.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption;
			option.setValue(option.getValue() + myDelta);
			Reader.clearTextCaches();
			Reader.getViewWidget().repaint();
		}
	}

	public static final class ViewOptions {
		private final TextStyleCollection myTextStyleCollection = new TextStyleCollection();

		public TextStyleCollection getTextStyleCollection() {
			return myTextStyleCollection;
		}
	}

	public static final class TextStyleCollection {
		private final BaseStyle myBaseStyle = new BaseStyle();

		public BaseStyle getBaseStyle() {
			return myBaseStyle;
		}
	}

	/**
	 * Font size in sp; line space in tenths of the font's line height (10 tight .. 20 loose).
	 */
	public static final class BaseStyle {
		public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption(12, 40, 18);
		public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption(5, 30, 14);
	}
}
