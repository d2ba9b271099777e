package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.SplashInfo;
import greendao.robot.SplashInfoDao;

import java.util.List;

public class SplashInfoOpenHelper extends BaseDao<SplashInfo, String, SplashInfoDao> {

    @Override
    protected SplashInfoDao assignDao(DaoSession daoSession) {
        return daoSession.getSplashInfoDao();
    }

    /**
     * Splash entries whose span holds the given time (seconds), the latest start first.
     */
    public List<SplashInfo> queryLastByTime(long time) {
        return mDao.queryBuilder()
                .where(SplashInfoDao.Properties.StartTime.le(time),
                        SplashInfoDao.Properties.EndTime.ge(time))
                .orderDesc(SplashInfoDao.Properties.StartTime)
                .list();
    }
}
