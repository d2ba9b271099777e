/*
 * Binds the generic BaseDao to the greenDAO AudioDownload table, keyed by String, and exposes the
 * underlying DAO so callers can build their own queries on it.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.AudioDownload;
import greendao.robot.AudioDownloadDao;
import greendao.robot.DaoSession;

public class AudioDownloadOpenHelper extends BaseDao<AudioDownload, String, AudioDownloadDao> {

    @Override
    protected AudioDownloadDao assignDao(DaoSession daoSession) {
        return daoSession.getAudioDownloadDao();
    }

    /**
     * Hands out the same mDao the inherited operations use.
     */
    public AudioDownloadDao getDao() {
        return mDao;
    }
}
