/*
 * Keeps one ContestRecord per exam contest id, holding the start time, the server request time and
 * the computed completion time. updateContest creates or refreshes the record from an ExamContest,
 * and checkRecordExists tests whether one is stored. saveSubmitTime computes the completion time
 * once and returns that stored value on later calls.
 */
package com.ixletia.db.helper;

import android.text.TextUtils;

import com.ixletia.bean.ExamContest;
import com.ixletia.bean.UserContestRecord;
import com.ixletia.db.BaseDao;

import greendao.robot.ContestRecord;
import greendao.robot.ContestRecordDao;
import greendao.robot.DaoSession;

public class ContestRecordOpenHelper extends BaseDao<ContestRecord, String, ContestRecordDao> {

    @Override
    protected ContestRecordDao assignDao(DaoSession daoSession) {
        return daoSession.getContestRecordDao();
    }

    /**
     * Loads the existing row first so that an already saved completion time survives the rewrite;
     * returns null for a missing contest or an empty id.
     */
    public ContestRecord updateContest(ExamContest examContest) {
        if (examContest == null || TextUtils.isEmpty(examContest.getId())) {
            return null;
        }
        ContestRecord contestRecord = mDao.load(examContest.getId());
        if (contestRecord == null) {
            contestRecord = new ContestRecord(examContest.getId());
        }
        // Without a user record the row is still saved, with its times left as they were.
        UserContestRecord userRecord = examContest.getUserRecord();
        if (userRecord != null) {
            contestRecord.setStartTime(userRecord.getStartAt());
            contestRecord.setRequestTime(userRecord.getCurrentTime());
        }
        mDao.insertOrReplace(contestRecord);
        return contestRecord;
    }

    public boolean checkRecordExists(ExamContest examContest) {
        if (examContest == null || TextUtils.isEmpty(examContest.getId())) {
            return false;
        }
        ContestRecord contestRecord = mDao.load(examContest.getId());
        if (contestRecord != null) {
            return true;
        }
        return false;
    }

    // Returns the stored completion time in seconds, or the current time when no request time is known
    public long saveSubmitTime(ContestRecord contestRecord, long completeTime, long pauseDuration) {
        if (contestRecord == null) {
            return System.currentTimeMillis() / 1000;
        }
        // Once a completion time is stored it is returned unchanged, so later calls ignore their
        // arguments.
        if (contestRecord.getCompleteTime() != null) {
            return contestRecord.getCompleteTime().longValue();
        }
        if (contestRecord.getRequestTime() == null || contestRecord.getRequestTime() == 0) {
            return System.currentTimeMillis() / 1000;
        }
        // Example: requestTime 1000, completeTime 600 and pauseDuration 50 store 1550; all three
        // must share one unit, and the fallbacks above use seconds.
        completeTime = contestRecord.getRequestTime() + completeTime - pauseDuration;
        contestRecord.setCompleteTime(completeTime);
        mDao.insertOrReplace(contestRecord);
        return contestRecord.getCompleteTime();
    }
}
