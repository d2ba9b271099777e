/*
 * Binds BaseDao to the Experience table with String keys; assignDao returns that table's DAO from
 * the session.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.Experience;
import greendao.robot.ExperienceDao;

public class ExperienceOpenHelper extends BaseDao<Experience, String, ExperienceDao> {
    @Override
    protected ExperienceDao assignDao(DaoSession daoSession) {
        return daoSession.getExperienceDao();
    }
}
