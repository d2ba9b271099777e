/*
 * Keeps one recent-reading ReadRecord per item id, filled from a MaterialObj, a BookObj or a
 * BookShelf row. Each overload skips null or id-less input, copies the shared descriptive fields
 * and stamps the current time in milliseconds. It then writes through the inherited
 * insertOrReplace, so reading an item again replaces its row and refreshes its time.
 */
package com.ixletia.db.helper;

import android.text.TextUtils;

import com.ixletia.bean.BookObj;
import com.ixletia.bean.MaterialObj;
import com.ixletia.db.BaseDao;

import greendao.robot.BookShelf;
import greendao.robot.DaoSession;
import greendao.robot.ReadRecord;
import greendao.robot.ReadRecordDao;

public class ReadRecordOpenHelper extends BaseDao<ReadRecord, String, ReadRecordDao> {

    @Override
    protected ReadRecordDao assignDao(DaoSession daoSession) {
        return daoSession.getReadRecordDao();
    }

    public void insertOrReplace(MaterialObj materialObj) {
        if (materialObj == null || TextUtils.isEmpty(materialObj.getId())) {
            return;
        }
        ReadRecord readRecord = new ReadRecord(materialObj.getId());
        // Materials get type 1 and also their file; books from either other source get type 0.
        readRecord.setType(1);
        readRecord.setPublishtime(materialObj.getPublishTime());
        readRecord.setAuthor(materialObj.getAuthor());
        readRecord.setName(materialObj.getName());
        readRecord.setPublisher(materialObj.getPublisher());
        readRecord.setFile(materialObj.getFile());
        readRecord.setImage(materialObj.getCoverImage());
        // ReadLogOpenHelper.insert uses this updatetime as a session start and requires it to be
        // positive.
        readRecord.setUpdatetime(System.currentTimeMillis());
        readRecord.setRunningTitle(materialObj.getRunningTitle());
        insertOrReplace(readRecord);
    }

    public void insertOrReplace(BookObj bookObj) {
        if (bookObj == null || TextUtils.isEmpty(bookObj.getId())) {
            return;
        }
        ReadRecord readRecord = new ReadRecord(bookObj.getId());
        readRecord.setType(0);
        readRecord.setPublishtime(bookObj.getPublishTime());
        readRecord.setAuthor(bookObj.getAuthor());
        readRecord.setName(bookObj.getName());
        readRecord.setPublisher(bookObj.getPublisher());
        readRecord.setImage(bookObj.getCoverImage());
        readRecord.setUpdatetime(System.currentTimeMillis());
        readRecord.setRunningTitle(bookObj.getRunningTitle());
        insertOrReplace(readRecord);

    }

    /**
     * Unlike the BookObj overload, no running title is copied, and since the whole row is
     * replaced, a running title saved earlier is not carried over.
     */
    public void insertOrReplace(BookShelf bookObj) {
        if (bookObj == null || TextUtils.isEmpty(bookObj.getId())) {
            return;
        }
        ReadRecord readRecord = new ReadRecord(bookObj.getId());
        readRecord.setType(0);
        readRecord.setPublishtime(bookObj.getPublishtime());
        readRecord.setAuthor(bookObj.getAuthor());
        readRecord.setName(bookObj.getName());
        readRecord.setPublisher(bookObj.getPublisher());
        readRecord.setImage(bookObj.getImage());
        readRecord.setUpdatetime(System.currentTimeMillis());
        insertOrReplace(readRecord);
    }
}
