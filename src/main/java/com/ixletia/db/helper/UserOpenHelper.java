package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.User;
import greendao.robot.UserDao;

/**
 * Helper binding BaseDao to User entities keyed by uid.
 */
public class UserOpenHelper extends BaseDao<User, String, UserDao> {

    @Override
    protected UserDao assignDao(DaoSession daoSession) {
        return daoSession.getUserDao();
    }
}
