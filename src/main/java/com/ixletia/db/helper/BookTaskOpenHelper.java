/*
 * Reads, deletes and bulk-saves BookTask rows through greenDAO query builders. Lookups filter by
 * book id or id, and the tips flag. Deletions first query the matching rows and then remove them
 * in one transaction. setHasTips stores a server-supplied list after cleaning it.
 */
package com.ixletia.db.helper;

import android.text.TextUtils;

import com.ixletia.db.BaseDao;

import greendao.robot.BookTask;
import greendao.robot.BookTaskDao;
import greendao.robot.DaoSession;

import java.util.Iterator;
import java.util.List;

public class BookTaskOpenHelper extends BaseDao<BookTask, String, BookTaskDao> {

    @Override
    protected BookTaskDao assignDao(DaoSession daoSession) {
        return daoSession.getBookTaskDao();
    }

    /**
     * Only tasks of that book whose tips column is true; the list is empty when none match.
     */
    public List<BookTask> loadNeedTipsByBookId(String bookId) {

        List<BookTask> bookTasks = mDao.queryBuilder()
                .where(BookTaskDao.Properties.BookId.eq(bookId),
                        BookTaskDao.Properties.Tips.eq(true))
                .build().list();

        return bookTasks;
    }

    /**
     * Loads every task of the book and deletes them in one transaction; nothing is written when
     * none match.
     */
    public void deleteByBookId(String bookId) {
        List<BookTask> bookTasks = mDao.queryBuilder()
                .where(BookTaskDao.Properties.BookId.eq(bookId)).build().list();
        if (bookTasks != null && bookTasks.size() > 0) {
            mDao.deleteInTx(bookTasks);
        }
    }

    /**
     * Same query-then-delete pattern as deleteByBookId, matched on the Id column instead.
     */
    public void deleteById(String id) {
        List<BookTask> bookTasks = mDao.queryBuilder()
                .where(BookTaskDao.Properties.Id.eq(id)).build().list();
        if (bookTasks != null && bookTasks.size() > 0) {
            mDao.deleteInTx(bookTasks);
        }
    }

    // Drops tasks without an id and clears the tips flag on the rest before saving them
    public void setHasTips(List<BookTask> serverTasks) {
        // A null list is ignored; the passed list itself is changed, since entries are removed
        // through its iterator.
        if (serverTasks == null) {
            return;
        }
        Iterator<BookTask> bookTaskIterator = serverTasks.iterator();
        while (bookTaskIterator.hasNext()) {
            BookTask serverTask = bookTaskIterator.next();
            if (serverTask == null || TextUtils.isEmpty(serverTask.getId())) {
                bookTaskIterator.remove();
            } else {
                serverTask.setTips(false);
            }
        }
        // insertOrReplaceInTx overwrites stored rows with the same id, so any tips flag saved
        // earlier becomes false.
        mDao.insertOrReplaceInTx(serverTasks);
    }
}
