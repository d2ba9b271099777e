/*
 * Saves and restores a reader position as a ReadPosition row keyed by a string id: paragraph,
 * element and character index, plus an optional timestamp. storePosition writes whatever
 * ZLTextPosition it is given, and getStoredPosition rebuilds it as a
 * ZLTextFixedPosition.WithTimestamp. A lazily created shared instance comes from getInstance.
 */
package com.ixletia.db.helper;

import com.ixletia.db.BaseDao;

import greendao.robot.DaoSession;
import greendao.robot.ReadPosition;
import greendao.robot.ReadPositionDao;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.greenrobot.greendao.query.WhereCondition;

public class DBReadPostionHelper extends BaseDao<ReadPosition, String, ReadPositionDao> {

    private static DBReadPostionHelper helper;

    public static DBReadPostionHelper getInstance() {
        if (helper == null) {
            helper = new DBReadPostionHelper();
        }
        return helper;
    }

    @Override
    protected ReadPositionDao assignDao(DaoSession daoSession) {
        return daoSession.getReadPositionDao();
    }

    /**
     * position must not be null, as its indexes are read without a check.
     */
    public void storePosition(String id, ZLTextPosition position) {
        final ReadPositionDao indexDao = mDao;
        WhereCondition iFileId = ReadPositionDao.Properties.Id.eq(id);
        ReadPosition read;
        // The stored row is reused when present; because the id is set again and insertOrReplace
        // is used, the earlier position is overwritten.
        if (indexDao.queryBuilder().where(iFileId).count() > 0) {
            read = indexDao.queryBuilder().where(iFileId).list().get(0);
        } else {
            read = new ReadPosition();
        }
        read.setId(id);
        read.setCharIndex(position.getCharIndex());
        read.setElementIndex(position.getElementIndex());
        read.setParagraphIndex(position.getParagraphIndex());
        // Positions without a timestamp are saved with -1, which getStoredPosition later hands
        // back as the timestamp.
        if (position instanceof ZLTextFixedPosition.WithTimestamp) {
            read.setTimestamp(((ZLTextFixedPosition.WithTimestamp) position).Timestamp);
        } else {
            read.setTimestamp(-1L);
        }
        indexDao.insertOrReplace(read);
    }

    /**
     * Returns null when nothing was stored for the id.
     */
    public ZLTextFixedPosition.WithTimestamp getStoredPosition(String id) {
        final ReadPositionDao indexDao = mDao;
        WhereCondition iFileId = ReadPositionDao.Properties.Id.eq(id);
        if (indexDao.queryBuilder().where(iFileId).count() > 0) {
            ReadPosition final_read = indexDao.queryBuilder().where(iFileId).list().get(0);

            return new ZLTextFixedPosition.WithTimestamp(final_read.ParagraphIndex, final_read.ElementIndex, final_read.getCharIndex(), final_read.Timestamp);
        }
        return null;
    }
}
