/*
 * Binds BaseDao to the AudioRecord table with String keys and exposes its DAO for custom queries.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.AudioRecord;
import greendao.robot.AudioRecordDao;
import greendao.robot.DaoSession;

public class AudioRecordOpenHelper extends BaseDao<AudioRecord, String, AudioRecordDao> {

    @Override
    protected AudioRecordDao assignDao(DaoSession daoSession) {
        return daoSession.getAudioRecordDao();
    }

    /**
     * Returns the shared mDao rather than a new DAO.
     */
    public AudioRecordDao getDao() {
        return mDao;
    }
}
