/*
 * Measures one stretch of reading and turns it into a stored quota record. setBookModel must be
 * called first: it picks the book and loads any mission spans for it. setReadingState START begins
 * timing, PENDING adds the elapsed time to a running total, and FINISH reads the visible page
 * bounds from the text view. FINISH then converts those bounds to character indices, limits the
 * credited time to a plausible reading speed, and passes the record to the book collection and to
 * statistics. Timing state lives in fields shared across these calls.
 */
package org.geometerplus.fbreader.bookmodel;

import analytics.StatisticsHelper;

import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookTextPositionQuota;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * 1、用来记录用户每次阅读的时间，阅读速度按每秒4到60字计算 2、记录这次阅读的开始和结束位置
 */
public class BookReadQuota {
	private final static int SPEED_MIN_PER_SECOND = 4;// 每秒最少4字
	private final static int SPEED_MAX_PER_SECOND = 60;// 每秒最多60字

	/**
	 * Mission spans for the current book, if it is a task; otherwise empty or null.
	 */
	private List<BookTextPositionQuota> bookMissionTextPositionQuotas;
	private BookModel bookModel;
	/**
	 * Time of the last START, PENDING or successful FINISH, used as the base for the next
	 * interval.
	 */
	private long timeMillionSeconds;
	/**
	 * Reading time gathered since the last START or successful FINISH.
	 */
	private long readingTimeMillionSeconds;
	private ZLTextWordCursor mStartCursor;
	private ZLTextWordCursor mEndCursor;
	private int startPosition = 0;
	private int endPosition = 0;

	public void setBookModel(BookModel bookModel) {
		// With no model or book, bookModel stays null, so setReadingState ignores every state
		// until a valid model is set.
		if (bookModel == null || bookModel.Book == null) {
			this.bookModel = null;
			return;
		}

		final IBookCollection<Book> collection = ((FBReaderApp) FBReaderApp.Instance()).Collection;
		final String bookId = collection.getBookIdServer(bookModel.Book
				.getId());

		this.bookModel = bookModel;
		// 阅读任务
		if (collection.isTask(bookId)) {
			bookMissionTextPositionQuotas = collection
					.getBookMissionQuota(bookId);
		} else if (bookMissionTextPositionQuotas != null) {// 非任务书籍时删除缓存的任务信息
			bookMissionTextPositionQuotas.clear();
		}
	}

	public void setReadingState(ReadingState state) {

		if (bookModel == null)
			return;

		switch (state) {
		case START:
			// START throws away any unrecorded time and restarts the clock.
			timeMillionSeconds = System.currentTimeMillis();
			readingTimeMillionSeconds = 0;
			break;
		// Adds the time elapsed since the last START, PENDING or successful FINISH.
		case PENDING:
			readingTimeMillionSeconds += System.currentTimeMillis()
					- timeMillionSeconds;
			timeMillionSeconds = System.currentTimeMillis();
			break;
		case FINISH:
			final FBView fbView = ((FBReaderApp) FBReaderApp.Instance()).getTextView();
			mStartCursor = fbView.getStartCursor();
			mEndCursor = fbView.getEndCursor();
			// 获得开始/结束位置的字符
			startPosition = FBReaderApp.traverseTextPositionToIndex(
					bookModel.getTextModel(), mStartCursor);
			endPosition = FBReaderApp.traverseTextPositionToIndex(
					bookModel.getTextModel(), mEndCursor);

			// 后续的一些异常情况
			if (bookModel == null || bookModel.Book == null
					|| mStartCursor == null || mEndCursor == null
					|| mStartCursor.isNull() || mEndCursor.isNull()
					|| startPosition < 0 || endPosition < startPosition) {
				// When a check fails, neither timer is reset, so the time carries into the next
				// PENDING or FINISH.
				break;
			}

			readingTimeMillionSeconds += System.currentTimeMillis()
					- timeMillionSeconds;
			// Integer division drops the partial second; for example, 2999 ms counts as 2 s.
			long readingSeconds = readingTimeMillionSeconds / 1000;
			timeMillionSeconds = System.currentTimeMillis();
			readingTimeMillionSeconds = 0;

			// The count of characters on the page, both ends included; for example, indices 100 to
			// 1299 give 1200.
			int passAway = endPosition - startPosition + 1;
			boolean isMission = false;
			if (bookMissionTextPositionQuotas != null) {
				for (BookTextPositionQuota quota : bookMissionTextPositionQuotas) {
					// The page counts as mission reading if it starts inside a span and ends no
					// later than the span's end, or if its end falls inside a span. Any single
					// match sets the flag.
					if ((mStartCursor.compareTo(quota.startZLTextPosition) >= 0)
							&& (mStartCursor.compareTo(quota.endZLTextPosition) < 0)
							&& (mEndCursor
									.compareTo(quota.endZLTextPosition) <= 0)
							|| (mEndCursor.compareTo(quota.startZLTextPosition) > 0)
							&& (mEndCursor
									.compareTo(quota.endZLTextPosition) <= 0)) {
						isMission = true;
					}
				}
			}

			BookTextPositionQuota bookTextPositionQuota = null;

			boolean isReadDebug = FBReaderApp.IS_READ_DEBUG;
			// Reading faster than 60 characters per second is not recorded. For 1200 characters,
			// the time must exceed 20 s. Integer division makes the limit 0 for fewer than 60
			// characters, so any whole second qualifies.
			if (readingSeconds > passAway / SPEED_MAX_PER_SECOND) {
				bookTextPositionQuota = new BookTextPositionQuota();
				bookTextPositionQuota.startTextPositionInBook = startPosition;
				bookTextPositionQuota.endTextPositionInBook = endPosition;
				bookTextPositionQuota.startZLTextPosition = mStartCursor;
				bookTextPositionQuota.endZLTextPosition = mEndCursor;
				// Credit is capped at 4 characters per second: 500 s spent on 1200 characters
				// records 300 s, and 45 s records 45 s.
				bookTextPositionQuota.seconds = Math.min(readingSeconds,
						passAway / SPEED_MIN_PER_SECOND);
			}
			if (bookTextPositionQuota != null) {
				final IBookCollection<Book> collection = ((FBReaderApp) FBReaderApp.Instance()).Collection;
				final String bookId = collection.getBookIdServer(bookModel
						.Book.getId());
				collection.addReadBookQuota(bookId, bookTextPositionQuota,
						isMission, true);

				// The quota is stored before this call, so a statistics failure does not affect
				// the stored record.
				try {
					StatisticsHelper.getInstance().trackChannelTiming(
							bookId,
							bookTextPositionQuota.seconds,
							bookTextPositionQuota.startTextPositionInBook,
							bookTextPositionQuota.endTextPositionInBook,
							FBReaderApp.BOOK_SOURCE);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	public void setTextWordCursor(ZLTextWordCursor start, ZLTextWordCursor end) {

	}

	public enum ReadingState {
		START, PENDING, FINISH
	}

}
