/*
 * Maps AudioRecord objects to rows of the AUDIO_RECORD table through greenDAO's AbstractDao, keyed
 * by the text rankId. Properties fixes each field's ordinal and column name. createTable lays out
 * the columns in that same order. bindValues writes an entity into statement parameters numbered
 * ordinal + 1, and the readEntity methods read it back from cursor columns at offset + ordinal.
 * These four must stay in step, so adding or reordering a column means changing all of them
 * together.
 */
package greendao.robot;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AudioRecordDao extends AbstractDao<AudioRecord, String> {

    /**
     * The same name is also written, quoted, inside the SQL strings of createTable and dropTable,
     * so renaming the table means changing those strings too.
     */
    public static final String TABLENAME = "AUDIO_RECORD";

    /**
     * Properties of entity AudioRecord.
     */
    public static class Properties {
        /**
         * The true flag marks rankId as the primary key. The leading number is the ordinal that
         * the binding and reading code follow: RankId at 0 binds to parameter 1 and is read at
         * offset + 0, and CurrentTime at 10 binds to parameter 11 and is read at offset + 10.
         */
        public final static Property RankId = new Property(0, String.class, "rankId", true, "RANK_ID");
        public final static Property ActualTime = new Property(1, double.class, "actualTime", false, "ACTUAL_TIME");
        public final static Property AudioId = new Property(2, String.class, "audioId", false, "AUDIO_ID");
        public final static Property AudioRank = new Property(3, String.class, "audioRank", false, "AUDIO_RANK");
        public final static Property CreateTime = new Property(4, String.class, "createTime", false, "CREATE_TIME");
        public final static Property EffectiveTime = new Property(5, double.class, "effectiveTime", false, "EFFECTIVE_TIME");
        /**
         * process is a float, but its column is REAL: bindValues widens it through bindDouble and
         * readEntity narrows it back with getFloat.
         */
        public final static Property Process = new Property(6, float.class, "process", false, "PROCESS");
        public final static Property TaskId = new Property(7, String.class, "taskId", false, "TASK_ID");
        public final static Property TotalTime = new Property(8, double.class, "totalTime", false, "TOTAL_TIME");
        public final static Property UserId = new Property(9, String.class, "userId", false, "USER_ID");
        public final static Property CurrentTime = new Property(10, String.class, "currentTime", false, "CURRENT_TIME");
    }


    public AudioRecordDao(DaoConfig config) {
        super(config);
    }
    
    public AudioRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true produces CREATE TABLE IF NOT EXISTS, so calling this on an existing table
        // does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The double and float fields get REAL NOT NULL because primitives cannot be null. String
        // fields become nullable TEXT, except the key, which is TEXT PRIMARY KEY NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_RECORD\" (" + //
                "\"RANK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: rankId
                "\"ACTUAL_TIME\" REAL NOT NULL ," + // 1: actualTime
                "\"AUDIO_ID\" TEXT," + // 2: audioId
                "\"AUDIO_RANK\" TEXT," + // 3: audioRank
                "\"CREATE_TIME\" TEXT," + // 4: createTime
                "\"EFFECTIVE_TIME\" REAL NOT NULL ," + // 5: effectiveTime
                "\"PROCESS\" REAL NOT NULL ," + // 6: process
                "\"TASK_ID\" TEXT," + // 7: taskId
                "\"TOTAL_TIME\" REAL NOT NULL ," + // 8: totalTime
                "\"USER_ID\" TEXT," + // 9: userId
                "\"CURRENT_TIME\" TEXT);"); // 10: currentTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there makes execSQL throw an SQL
        // error instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioRecord entity) {
        // Clearing comes first because null strings are simply skipped. Without it, a skipped
        // parameter would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        String rankId = entity.getRankId();
        // A null rankId leaves parameter 1 NULL, which the NOT NULL primary key column rejects on
        // insert.
        if (rankId != null) {
            stmt.bindString(1, rankId);
        }
        // Primitive fields are bound unconditionally, so an unset value is stored as 0.0, never as
        // NULL.
        stmt.bindDouble(2, entity.getActualTime());
 
        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(3, audioId);
        }
 
        String audioRank = entity.getAudioRank();
        if (audioRank != null) {
            stmt.bindString(4, audioRank);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(5, createTime);
        }
        stmt.bindDouble(6, entity.getEffectiveTime());
        stmt.bindDouble(7, entity.getProcess());
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(8, taskId);
        }
        stmt.bindDouble(9, entity.getTotalTime());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(10, userId);
        }
 
        String currentTime = entity.getCurrentTime();
        if (currentTime != null) {
            stmt.bindString(11, currentTime);
        }
    }

    /**
     * This does the same binding as the DatabaseStatement overload, but for the platform
     * SQLiteStatement; the two must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioRecord entity) {
        stmt.clearBindings();
 
        String rankId = entity.getRankId();
        if (rankId != null) {
            stmt.bindString(1, rankId);
        }
        stmt.bindDouble(2, entity.getActualTime());
 
        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(3, audioId);
        }
 
        String audioRank = entity.getAudioRank();
        if (audioRank != null) {
            stmt.bindString(4, audioRank);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(5, createTime);
        }
        stmt.bindDouble(6, entity.getEffectiveTime());
        stmt.bindDouble(7, entity.getProcess());
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(8, taskId);
        }
        stmt.bindDouble(9, entity.getTotalTime());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(10, userId);
        }
 
        String currentTime = entity.getCurrentTime();
        if (currentTime != null) {
            stmt.bindString(11, currentTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so a row's identity can be had without building the
        // whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public AudioRecord readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row. NULL text columns
        // become null fields, while the REAL columns are read without an isNull check because the
        // schema declares them NOT NULL.
        AudioRecord entity = new AudioRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // rankId
            cursor.getDouble(offset + 1), // actualTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // audioId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audioRank
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createTime
            cursor.getDouble(offset + 5), // effectiveTime
            cursor.getFloat(offset + 6), // process
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // taskId
            cursor.getDouble(offset + 8), // totalTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // currentTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AudioRecord entity, int offset) {
        // Refills an existing object in place rather than allocating a new one. Every setter is
        // called, so a NULL column overwrites the old field value with null.
        entity.setRankId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setActualTime(cursor.getDouble(offset + 1));
        entity.setAudioId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAudioRank(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEffectiveTime(cursor.getDouble(offset + 5));
        entity.setProcess(cursor.getFloat(offset + 6));
        entity.setTaskId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTotalTime(cursor.getDouble(offset + 8));
        entity.setUserId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCurrentTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final String updateKeyAfterInsert(AudioRecord entity, long rowId) {
        // The key is the entity's own text rankId, so the SQLite rowId is ignored and nothing new
        // is written back into the entity.
        return entity.getRankId();
    }
    
    @Override
    public String getKey(AudioRecord entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getRankId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(AudioRecord entity) {
        // Unlike getKey, this calls getRankId directly, so the entity passed in must not be null.
        return entity.getRankId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to update existing rows of this entity by key.
        return true;
    }
    
}
