/*
 * Saves what the user reads and lists it back as history. Each record method turns a source object
 * into a ReadRecord, upserts it through the record helper, then adds a log entry through
 * insertReadLog and returns that log so the caller can later hand it to updateLogEndTime.
 * loadReadHistory reads every stored record, orders them newest first, keeps only those whose id
 * prefix matches the current user and wraps them as book or article objects. Both database helpers
 * are created lazily on first use and reused for the life of the store.
 */
package com.ixletia.store;

import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.MaterialObj;
import com.ixletia.db.helper.ReadLogOpenHelper;
import com.ixletia.db.helper.ReadRecordOpenHelper;
import com.ixletia.db.sqlitehelper.MyScanBook;

import greendao.robot.BookShelf;
import greendao.robot.ReadRecord;
import greendao.robot.ReadRecordLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadHistoryStore {
    ReadRecordOpenHelper recordHelper;
    ReadLogOpenHelper logHelper;

    /**
     * Creates the record helper on first call only; every method here reaches it through this
     * getter rather than the field, which starts out null.
     */
    private ReadRecordOpenHelper getRecordHelper(){
        if (recordHelper == null){
            recordHelper = new ReadRecordOpenHelper();
        }
        return recordHelper;
    }

    /**
     * Same lazy pattern for the log helper, so no log database work happens until the first log
     * call.
     */
    private ReadLogOpenHelper getLogHelper(){
        if (logHelper == null){
            logHelper = new ReadLogOpenHelper();
        }
        return logHelper;
    }

    public ReadRecordLog recordMaterialRead(MaterialObj material) {

        // A material without an id is skipped and yields null, because its id forms the record
        // key.
        if(material == null || material.getId() == null)return null;

        // With nobody logged in the uid is empty, so material 42 gets the key "_42"; for uid "u7"
        // it would be "u7_42".
        String uid = UserManager.getInstance().getUser()!=null?UserManager.getInstance().getUser().getUid():"";
        ReadRecord readRecord = new ReadRecord(uid + "_" + material.getId());
        // Type 1 makes loadReadHistory rebuild this record as an ArticleObj, since every type
        // other than 0 becomes one.
        readRecord.setType(1);
        readRecord.setPublishtime(material.getPublishTime());
        readRecord.setAuthor(material.getAuthor());
        readRecord.setName(material.getName());
        readRecord.setPublisher(material.getPublisher());
        readRecord.setFile(material.getFile());
        readRecord.setImage(material.getCoverImage());

        readRecord.setUpdatetime(System.currentTimeMillis());

        // The key is the id built above, so reading the same item again under the same uid
        // overwrites the earlier row and moves its update time forward instead of adding a
        // duplicate.
        getRecordHelper().insertOrReplace(readRecord);

        return insertReadLog(readRecord);
    }

    public ReadRecordLog recordScanBookRead(MyScanBook myScanBook) {

        if(myScanBook == null)return null;

        // Scanned books use their own id as the key with no uid prefix, unlike the other two
        // record methods.
        ReadRecord readRecord = new ReadRecord(myScanBook.getId());
        // Type 0 makes loadReadHistory rebuild this record as a BookObj.
        readRecord.setType(0);
        readRecord.setPublishtime(myScanBook.getPublishtime());
        readRecord.setAuthor(myScanBook.getAuthor());
        readRecord.setName(myScanBook.getName());
        readRecord.setPublisher(myScanBook.getPublisher());
        readRecord.setImage(myScanBook.getImage());

        readRecord.setUpdatetime(System.currentTimeMillis());

        getRecordHelper().insertOrReplace(readRecord);

        return insertReadLog(readRecord);
    }

    public ReadRecordLog recordShelfBookRead(BookShelf shelfBook){

        if(shelfBook == null)return null;

        // Same uid-prefixed key as recordMaterialRead, so each user's row for one shelf book is
        // kept separately.
        String uid = UserManager.getInstance().getUser()!=null?UserManager.getInstance().getUser().getUid():"";
        ReadRecord readRecord = new ReadRecord(uid + "_" + shelfBook.getId());
        readRecord.setType(0);
        readRecord.setPublishtime(shelfBook.getPublishtime());
        readRecord.setAuthor(shelfBook.getAuthor());
        readRecord.setName(shelfBook.getName());
        readRecord.setPublisher(shelfBook.getPublisher());
        readRecord.setImage(shelfBook.getImage());

        readRecord.setUpdatetime(System.currentTimeMillis());

        getRecordHelper().insertOrReplace(readRecord);

        return insertReadLog(readRecord);
    }

    private ReadRecordLog insertReadLog(ReadRecord readRecord){

        // The log owner comes from the stored currentUserId preference, not from UserManager, and
        // is null when that preference has never been written.
        String currentUserId = UserPreferences.getCurrentUserId(BaseApplication.getInstance(), null);
        ReadRecordLog readRecordLog = getLogHelper().insert(readRecord, currentUserId);

        return readRecordLog;
    }

    /**
     * Pass the log returned by one of the record methods; the helper writes the given end time
     * onto it.
     */
    public void updateLogEndTime(long endTime,ReadRecordLog readRecordLog) {
        getLogHelper().updateEndTime(endTime,readRecordLog);
    }

    public List<ReadRecordLog> loadAllReadLogs() {
        return getLogHelper().loadAll();
    }

    public void deleteReadLogs(ArrayList<ReadRecordLog> recordLogs) {
        getLogHelper().deleteInTx(recordLogs);
    }

    /**
     * Pass the full stored key including any uid prefix, such as "u7_42", not the bare item id.
     */
    public void deleteReadRecord(String id){
        getRecordHelper().deleteByKey(id);
    }

    public ArrayList<MaterialObj> loadReadHistory(){

        ArrayList<ReadRecord> readRecords = (ArrayList) getRecordHelper().loadAll();

        // Returns null when the table is empty, but an empty list when records exist and none
        // belong to the current user.
        if(readRecords!=null && readRecords.size()>0){

            // newest first
            Collections.sort(readRecords, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {

                    return compareByUpdateTime((ReadRecord) object1, (ReadRecord) object2);
                }

                public int compareByUpdateTime(ReadRecord readRecord1, ReadRecord readRecord2) {
                    // The operands are swapped so the larger update time sorts first: a record at
                    // 200 comes before one at 100.
                    return readRecord2.getUpdatetime().compareTo(readRecord1.getUpdatetime());
                }
            });

            ArrayList<MaterialObj> readObjs = new ArrayList<>();

            for (ReadRecord readRecord : readRecords) {

                if(readRecord == null)continue;

                // The prefix test takes the text before the first underscore: "u7_42" gives "u7",
                // and "_42" gives "", which matches the empty uid used when nobody is logged in.
                String uid = UserManager.getInstance().getUser()!=null?UserManager.getInstance().getUser().getUid():"";

                // record ids are prefixed with the owner's uid
                if(readRecord.getId().split("_")[0].equals(uid)){
                    // Scan and shelf books (type 0) become BookObj; any other type, such as the 1
                    // set for materials, becomes ArticleObj. Both take the record's update time as
                    // their read time.
                    if(readRecord.getType()==0){
                        BookObj readObj = new BookObj(readRecord);
                        readObj.setReadTime(readRecord.getUpdatetime());
                        readObjs.add(readObj);
                    }
                    else{
                        ArticleObj readObj = new ArticleObj(readRecord);
                        readObj.setReadTime(readRecord.getUpdatetime());
                        readObjs.add(readObj);
                    }
                }
            }

            return readObjs;
        }
        return null;
    }
}
