package com.ixletia.reading.progress;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixletia.app.BaseApplication;
import com.ixletia.ui.view.main.collection.BookCollectionManager;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.BookTextPositionQuota;
import org.geometerplus.fbreader.formats.BookReadingException;

import java.util.List;

/**
 * The reading record of one book, or of one task's book, under the id the reader keeps it by: the
 * ranges read (the reader's read quotas), the ranges the task asks for (its mission quotas), the
 * book's length in characters, and whether the record is locked to a task. The ranges and the
 * length live in the reader's book collection; the lock flag is kept in the preferences file
 * "book_lock".
 */
public class BookLock {

    private final String bookId;

    public BookLock(String bookId) {
        this.bookId = bookId;
    }

    private static SharedPreferences getLocks() {
        return BaseApplication.getInstance().getSharedPreferences("book_lock", Context.MODE_PRIVATE);
    }

    private static BookCollectionShadow getCollection() {
        return BookCollectionManager.getInstance().bookCollection;
    }

    public boolean isLocked() {
        return getLocks().getBoolean(String.valueOf(bookId), false);
    }

    public void setLocked(boolean locked) {
        getLocks().edit().putBoolean(String.valueOf(bookId), locked).apply();
    }

    /**
     * Adds one range read (for example from a record synced from the server) to the book's record.
     */
    public void addQuota(BookTextPositionQuota quota) {
        getCollection().addReadBookQuota(bookId, quota, isLocked(), false);
    }

    /**
     * Loads a record kept in the first format into the book's record. Its ranges already carry
     * the character positions in the book at path, so they are added as they are.
     */
    public void load(Context context, String path, List<BookTextPositionQuota> quotas) throws BookReadingException {
        if (quotas == null) {
            return;
        }
        for (BookTextPositionQuota quota : quotas) {
            addQuota(quota);
        }
    }

    public List<BookTextPositionQuota> getReadQuotas() {
        return getCollection().getReadBookQuota(bookId);
    }

    public List<BookTextPositionQuota> getBookQuotas() {
        return getCollection().getBookMissionQuota(bookId);
    }

    public long getTotalLength() {
        return getCollection().getTextsNumber(bookId);
    }

    /**
     * The share of the book read, in percent (0 to 100): the characters of the ranges read against
     * the book's length; 0 while the length is unknown.
     */
    public long getProgress() {
        long total = getTotalLength();
        List<BookTextPositionQuota> quotas = getReadQuotas();
        if (total <= 0 || quotas == null) {
            return 0;
        }
        long read = 0;
        for (BookTextPositionQuota quota : quotas) {
            read += quota.endTextPositionInBook - quota.startTextPositionInBook + 1;
        }
        return Math.min(read, total) * 100 / total;
    }
}
