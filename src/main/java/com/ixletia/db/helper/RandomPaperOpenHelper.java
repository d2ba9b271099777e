/*
 * Binds BaseDao to the RandomPaper table with Long keys; assignDao returns that table's DAO from
 * the session.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.RandomPaper;
import greendao.robot.RandomPaperDao;

public class RandomPaperOpenHelper extends BaseDao<RandomPaper, Long, RandomPaperDao> {

    @Override
    protected RandomPaperDao assignDao(DaoSession daoSession) {
        return daoSession.getRandomPaperDao();
    }
}
