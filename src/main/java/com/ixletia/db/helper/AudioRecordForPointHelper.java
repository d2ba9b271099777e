/*
 * Binds BaseDao to the AudioRecordForPoint table with String keys; assignDao returns that table's
 * DAO from the session, and all other operations are inherited.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.AudioRecordForPoint;
import greendao.robot.AudioRecordForPointDao;
import greendao.robot.DaoSession;

public class AudioRecordForPointHelper extends BaseDao<AudioRecordForPoint, String, AudioRecordForPointDao> {

    @Override
    protected AudioRecordForPointDao assignDao(DaoSession daoSession) {
        return daoSession.getAudioRecordForPointDao();
    }
}
