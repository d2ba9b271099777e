/*
 * Stores per-book text statistics, namely paragraph count, text count and version, in BookInfo
 * rows found by the server-side book id. getInstance returns a lazily created shared instance.
 * saveBookStatus updates the first matching row or makes a new one, and getBookInfo and
 * getTextsNumber read that first match back.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.BookInfo;
import greendao.robot.BookInfoDao;
import greendao.robot.DaoSession;

import org.greenrobot.greendao.query.WhereCondition;

public class DBBookInfoHelper extends BaseDao<BookInfo, String, BookInfoDao> {
    private static DBBookInfoHelper helper;

    public static DBBookInfoHelper getInstance() {
        if (helper == null) {
            helper = new DBBookInfoHelper();
        }
        return helper;
    }

    @Override
    protected BookInfoDao assignDao(DaoSession daoSession) {
        return daoSession.getBookInfoDao();
    }

    public void saveBookStatus(long textId, String serverId, int paragraphsNumber, long textsNumber, int version) {
        WhereCondition ifrom = BookInfoDao.Properties.BookId_server.eq(serverId);
        BookInfo bookInfo;
        // Counting before listing keeps get(0) away from an empty result; when several rows share
        // the server id, only the first is updated.
        if (mDao.queryBuilder().where(ifrom).count() > 0) {
            bookInfo = mDao.queryBuilder().where(ifrom).list().get(0);
        } else {
            bookInfo = new BookInfo();
        }
        bookInfo.setBookId(textId);
        bookInfo.setBookId_server(serverId);
        bookInfo.setParagraphsNumber(paragraphsNumber);
        bookInfo.setTextsNumber(textsNumber);
        bookInfo.setVersion(version);
        this.insertOrReplace(bookInfo);
    }

    /**
     * Returns null when no row has that server id.
     */
    public BookInfo getBookInfo(String bookId) {
        WhereCondition ifrom = BookInfoDao.Properties.BookId_server.eq(bookId);
        if (mDao.queryBuilder().where(ifrom).count() > 0) {
            return mDao.queryBuilder().where(ifrom).list().get(0);
        }

        return null;
    }

    /**
     * Returns 0 when the book has no row, the same value as a stored count of zero.
     */
    public long getTextsNumber(String serverId) {
        WhereCondition ifrom = BookInfoDao.Properties.BookId_server.eq(serverId);
        if (mDao.queryBuilder().where(ifrom).count() > 0) {
            return mDao.queryBuilder().where(ifrom).list().get(0).getTextsNumber();
        }
        return 0;
    }
}
