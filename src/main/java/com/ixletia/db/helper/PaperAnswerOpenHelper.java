/*
 * Removes and reads PaperAnswer rows, keyed by Long, by the question index they belong to.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.PaperAnswer;
import greendao.robot.PaperAnswerDao;

import java.util.List;

public class PaperAnswerOpenHelper extends BaseDao<PaperAnswer, Long, PaperAnswerDao> {

    @Override
    protected PaperAnswerDao assignDao(DaoSession daoSession) {
        return daoSession.getPaperAnswerDao();
    }

    /**
     * Matches any of the given question indexes and deletes the hits in one transaction; the
     * descending order does not change what is deleted.
     */
    public void deleteByQuestionIds(List<Long> questionIds) {
        List<PaperAnswer> paperAnswerList = mDao.queryBuilder()
                .where(PaperAnswerDao.Properties.QuestionIndex.in(questionIds))
                .orderDesc(PaperAnswerDao.Properties.QuestionIndex)
                .build().list();
        if (paperAnswerList != null && paperAnswerList.size() > 0) {
            mDao.deleteInTx(paperAnswerList);
        }
    }

    /**
     * Answers of one question, highest Index first; the list is empty when none match.
     */
    public List<PaperAnswer> loadByQuestionId(long id) {
        List<PaperAnswer> paperAnswerList = mDao.queryBuilder()
                .where(PaperAnswerDao.Properties.QuestionIndex.eq(id))
                .orderDesc(PaperAnswerDao.Properties.Index)
                .build().list();
        return paperAnswerList;
    }
}
