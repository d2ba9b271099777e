/*
 * Binds BaseDao to the BookRead table with String keys; assignDao returns that table's DAO from
 * the session.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.BookRead;
import greendao.robot.BookReadDao;
import greendao.robot.DaoSession;

public class BookReadOpenHelper extends BaseDao<BookRead, String, BookReadDao> {

    @Override
    protected BookReadDao assignDao(DaoSession daoSession) {
        return daoSession.getBookReadDao();
    }
}
