/*
 * Turns a BookObj into a BookShelf row and saves it through the inherited DAO. insertOrReplace
 * builds the row with the static createBookShelf and writes it, returning -1 when building failed.
 * createBookShelf can also be called on its own to get an unsaved row.
 */
package com.ixletia.db.helper;

import com.ixletia.bean.BookObj;
import com.ixletia.db.BaseDao;

import greendao.robot.BookShelf;
import greendao.robot.BookShelfDao;
import greendao.robot.DaoSession;

import utils.FBReaderHelper;

public class BookShelfOpenHelper extends BaseDao<BookShelf, String, BookShelfDao> {

    @Override
    protected BookShelfDao assignDao(DaoSession daoSession) {
        return daoSession.getBookShelfDao();
    }

    /**
     * Returns greenDAO's row id for the written row, or -1 when createBookShelf gave back null.
     */
    public long insertOrReplace(BookObj obj) {
        BookShelf bookShelf = createBookShelf(obj);
        if (bookShelf != null) {
            return mDao.insertOrReplace(bookShelf);
        }
        return -1;
    }

    /**
     * Any exception while copying fields, including a null obj or a failure in getPrivateBookPath,
     * is printed and yields null instead of a half-filled row.
     */
    public static BookShelf createBookShelf(BookObj obj) {
        BookShelf bookShelf = null;
        try {
            bookShelf = new BookShelf();
            bookShelf.setId(obj.getId());
            bookShelf.setName(obj.getName());
            bookShelf.setImage(obj.getCoverImage());
            bookShelf.setUpdatetime(System.currentTimeMillis());
            bookShelf.setPath(FBReaderHelper.getPrivateBookPath(obj));
            bookShelf.setPublisher(obj.getPublisher());
            bookShelf.setAuthor(obj.getAuthor());
            bookShelf.setPublishtime(obj.getPublishTime());
            // Progress and time start at zero, so saving an id that is already shelved this way
            // resets them; updatetime is the current epoch milliseconds.
            bookShelf.setProgress(0);
            bookShelf.setTime(0L);
            bookShelf.setLastDaysCount(obj.getLastDaysCount());
        } catch (Exception e) {
            e.printStackTrace();
            bookShelf = null;
        }
        return bookShelf;
    }
}
