/*
 * Binds BaseDao to the BookMission table with String keys; assignDao returns that table's DAO from
 * the session.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.BookMission;
import greendao.robot.BookMissionDao;
import greendao.robot.DaoSession;

public class BookMissionOpenHelper extends BaseDao<BookMission,String, BookMissionDao> {

    @Override
    protected BookMissionDao assignDao(DaoSession daoSession) {
        return daoSession.getBookMissionDao();
    }

}
