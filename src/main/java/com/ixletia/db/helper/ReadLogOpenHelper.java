/*
 * Records reading sessions as ReadRecordLog rows. insert opens a log for a ReadRecord and a user,
 * using the record's update time as the start. updateEndTime later sets the end on that same
 * object and writes it back.
 */
package com.ixletia.db.helper;

import android.text.TextUtils;

import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.ReadRecord;
import greendao.robot.ReadRecordLog;
import greendao.robot.ReadRecordLogDao;

public class ReadLogOpenHelper extends BaseDao<ReadRecordLog,Long, ReadRecordLogDao > {


    @Override
    protected ReadRecordLogDao assignDao(DaoSession daoSession) {
        return daoSession.getReadRecordLogDao();
    }

    public  ReadRecordLog insert(ReadRecord readRecord,String userId){

        // Rejects an empty user, a missing record, type or id, and an update time that is null or
        // not positive, returning null so callers have no log to end.
        if( TextUtils.isEmpty(userId) || readRecord == null || readRecord.getType() == null || TextUtils.isEmpty(readRecord.getId()) || readRecord.getUpdatetime() == null || readRecord.getUpdatetime() <= 0){
            return null;
        }

        ReadRecordLog readRecordLog = new ReadRecordLog();
        readRecordLog.setUser(userId);
        readRecordLog.setType(readRecord.getType());
        readRecordLog.setFile(readRecord.getId());
        readRecordLog.setStart(readRecord.getUpdatetime());
        // Uses the inherited insert; the returned object is what updateEndTime needs later.
        insert(readRecordLog);
        return readRecordLog;
    }

    /**
     * Logs without a start, such as ones not produced by insert, are ignored.
     */
    public void updateEndTime(long endTime,ReadRecordLog readRecordLog){
        if(readRecordLog == null || readRecordLog.getStart() == null){
            return;
        }
        readRecordLog.setEnd(endTime);
        update(readRecordLog);
    }

}
