/*
 * Binds BaseDao to the NewRecommendReadRecord table with String keys and exposes its DAO so
 * callers can query it directly.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.NewRecommendReadRecord;
import greendao.robot.NewRecommendReadRecordDao;

public class NewRecommendReadOpenHelper extends BaseDao<NewRecommendReadRecord, String, NewRecommendReadRecordDao> {

    @Override
    protected NewRecommendReadRecordDao assignDao(DaoSession daoSession) {
        return daoSession.getNewRecommendReadRecordDao();
    }

    /**
     * Returns the shared mDao used by the inherited operations.
     */
    public NewRecommendReadRecordDao getDao() {
        return mDao;
    }

}
