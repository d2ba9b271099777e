/*
 * Binds BaseDao to the PaperQuestion table with Long keys; assignDao returns that table's DAO from
 * the session.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.PaperQuestion;
import greendao.robot.PaperQuestionDao;

public class PaperQuestionOpenHelper extends BaseDao<PaperQuestion, Long, PaperQuestionDao> {

    @Override
    protected  PaperQuestionDao assignDao(DaoSession daoSession) {
        return daoSession.getPaperQuestionDao();
    }
}
