/*
 * Maps AudioDownload objects to the AUDIO_DOWNLOAD SQLite table for greenDAO's AbstractDao, keyed
 * by the text rankId. createTable and dropTable manage the schema, Properties gives each field a
 * column index, the two bindValues methods write an entity's fields into statement parameters, and
 * the two readEntity methods build or refill an entity from cursor columns starting at an offset.
 * Column position is the shared contract: Property ordinal n is cursor column offset+n and
 * statement parameter n+1. The schema string, Properties, both bindValues and both readEntity
 * methods must therefore change together.
 */
package greendao.robot;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "AUDIO_DOWNLOAD".
*/
public class AudioDownloadDao extends AbstractDao<AudioDownload, String> {

    /**
     * Same name as the quoted table name in createTable and dropTable; the three must stay
     * identical.
     */
    public static final String TABLENAME = "AUDIO_DOWNLOAD";

    /**
     * Properties of entity AudioDownload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument true marks rankId as the primary key; ordinal 0 is also its cursor
         * column and statement parameter 1.
         */
        public final static Property RankId = new Property(0, String.class, "rankId", true, "RANK_ID");
        public final static Property AudioId = new Property(1, String.class, "audioId", false, "AUDIO_ID");
        public final static Property AudioTitle = new Property(2, String.class, "audioTitle", false, "AUDIO_TITLE");
        public final static Property CoverImage = new Property(3, String.class, "coverImage", false, "COVER_IMAGE");
        /**
         * Declared float.class to match the REAL NOT NULL column; primitive fields such as this
         * one and IsTask have no null case in bindValues or readEntity.
         */
        public final static Property DownProgress = new Property(4, float.class, "downProgress", false, "DOWN_PROGRESS");
        public final static Property IsTask = new Property(5, boolean.class, "isTask", false, "IS_TASK");
        public final static Property SubAudioCreateTime = new Property(6, String.class, "subAudioCreateTime", false, "SUB_AUDIO_CREATE_TIME");
        public final static Property SubAudioDownPath = new Property(7, String.class, "subAudioDownPath", false, "SUB_AUDIO_DOWN_PATH");
        public final static Property SubAudioDownState = new Property(8, String.class, "subAudioDownState", false, "SUB_AUDIO_DOWN_STATE");
        public final static Property SubAudioFileUrl = new Property(9, String.class, "subAudioFileUrl", false, "SUB_AUDIO_FILE_URL");
        public final static Property SubAudioMd5 = new Property(10, String.class, "subAudioMd5", false, "SUB_AUDIO_MD5");
        public final static Property SubAudioName = new Property(11, String.class, "subAudioName", false, "SUB_AUDIO_NAME");
        public final static Property SubAudioRank = new Property(12, String.class, "subAudioRank", false, "SUB_AUDIO_RANK");
        public final static Property SubAudioSize = new Property(13, String.class, "subAudioSize", false, "SUB_AUDIO_SIZE");
        public final static Property SubAudioTotalTime = new Property(14, String.class, "subAudioTotalTime", false, "SUB_AUDIO_TOTAL_TIME");
        public final static Property AudioInstruction = new Property(15, String.class, "audioInstruction", false, "AUDIO_INSTRUCTION");
    }


    /**
     * Builds the DAO without a session; the constructor below also passes a DaoSession on to
     * AbstractDao.
     */
    public AudioDownloadDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public AudioDownloadDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists; with false an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order; DOWN_PROGRESS and IS_TASK are NOT NULL because they
        // hold primitives, while every other TEXT column accepts NULL for a null field.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_DOWNLOAD\" (" +
                "\"RANK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: rankId
                "\"AUDIO_ID\" TEXT," + // 1: audioId
                "\"AUDIO_TITLE\" TEXT," + // 2: audioTitle
                "\"COVER_IMAGE\" TEXT," + // 3: coverImage
                "\"DOWN_PROGRESS\" REAL NOT NULL ," + // 4: downProgress
                "\"IS_TASK\" INTEGER NOT NULL ," + // 5: isTask
                "\"SUB_AUDIO_CREATE_TIME\" TEXT," + // 6: subAudioCreateTime
                "\"SUB_AUDIO_DOWN_PATH\" TEXT," + // 7: subAudioDownPath
                "\"SUB_AUDIO_DOWN_STATE\" TEXT," + // 8: subAudioDownState
                "\"SUB_AUDIO_FILE_URL\" TEXT," + // 9: subAudioFileUrl
                "\"SUB_AUDIO_MD5\" TEXT," + // 10: subAudioMd5
                "\"SUB_AUDIO_NAME\" TEXT," + // 11: subAudioName
                "\"SUB_AUDIO_RANK\" TEXT," + // 12: subAudioRank
                "\"SUB_AUDIO_SIZE\" TEXT," + // 13: subAudioSize
                "\"SUB_AUDIO_TOTAL_TIME\" TEXT," + // 14: subAudioTotalTime
                "\"AUDIO_INSTRUCTION\" TEXT);"); // 15: audioInstruction
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes the statement fail, while true turns
        // that case into a no-op; the table's rows are lost in both cases.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_DOWNLOAD\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioDownload entity) {
        // Clearing first matters because null fields are skipped below; without it a reused
        // statement would keep the previous entity's value in that parameter instead of NULL.
        stmt.clearBindings();
 
        String rankId = entity.getRankId();
        // A null rankId leaves parameter 1 unbound, which SQLite treats as NULL, so the NOT NULL
        // primary key rejects the row.
        if (rankId != null) {
            stmt.bindString(1, rankId);
        }
 
        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(2, audioId);
        }
 
        String audioTitle = entity.getAudioTitle();
        if (audioTitle != null) {
            stmt.bindString(3, audioTitle);
        }
 
        String coverImage = entity.getCoverImage();
        if (coverImage != null) {
            stmt.bindString(4, coverImage);
        }
        // The float is widened to double for binding, so for example 0.5f is stored as 0.5 in the
        // REAL column.
        stmt.bindDouble(5, entity.getDownProgress());
        // true becomes 1 and false becomes 0; readEntity turns them back with getShort != 0.
        stmt.bindLong(6, entity.getIsTask() ? 1L: 0L);
 
        String subAudioCreateTime = entity.getSubAudioCreateTime();
        if (subAudioCreateTime != null) {
            stmt.bindString(7, subAudioCreateTime);
        }
 
        String subAudioDownPath = entity.getSubAudioDownPath();
        if (subAudioDownPath != null) {
            stmt.bindString(8, subAudioDownPath);
        }
 
        String subAudioDownState = entity.getSubAudioDownState();
        if (subAudioDownState != null) {
            stmt.bindString(9, subAudioDownState);
        }
 
        String subAudioFileUrl = entity.getSubAudioFileUrl();
        if (subAudioFileUrl != null) {
            stmt.bindString(10, subAudioFileUrl);
        }
 
        String subAudioMd5 = entity.getSubAudioMd5();
        if (subAudioMd5 != null) {
            stmt.bindString(11, subAudioMd5);
        }
 
        String subAudioName = entity.getSubAudioName();
        if (subAudioName != null) {
            stmt.bindString(12, subAudioName);
        }
 
        String subAudioRank = entity.getSubAudioRank();
        if (subAudioRank != null) {
            stmt.bindString(13, subAudioRank);
        }
 
        String subAudioSize = entity.getSubAudioSize();
        if (subAudioSize != null) {
            stmt.bindString(14, subAudioSize);
        }
 
        String subAudioTotalTime = entity.getSubAudioTotalTime();
        if (subAudioTotalTime != null) {
            stmt.bindString(15, subAudioTotalTime);
        }
 
        String audioInstruction = entity.getAudioInstruction();
        if (audioInstruction != null) {
            stmt.bindString(16, audioInstruction);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but on Android's SQLiteStatement; both
     * must keep the same parameter indices or the two write paths would store different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioDownload entity) {
        // Cleared for the same reason: a skipped null field must not inherit the previous entity's
        // binding.
        stmt.clearBindings();
 
        String rankId = entity.getRankId();
        if (rankId != null) {
            stmt.bindString(1, rankId);
        }
 
        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(2, audioId);
        }
 
        String audioTitle = entity.getAudioTitle();
        if (audioTitle != null) {
            stmt.bindString(3, audioTitle);
        }
 
        String coverImage = entity.getCoverImage();
        if (coverImage != null) {
            stmt.bindString(4, coverImage);
        }
        // Same double widening and 1/0 encoding as the other overload.
        stmt.bindDouble(5, entity.getDownProgress());
        stmt.bindLong(6, entity.getIsTask() ? 1L: 0L);
 
        String subAudioCreateTime = entity.getSubAudioCreateTime();
        if (subAudioCreateTime != null) {
            stmt.bindString(7, subAudioCreateTime);
        }
 
        String subAudioDownPath = entity.getSubAudioDownPath();
        if (subAudioDownPath != null) {
            stmt.bindString(8, subAudioDownPath);
        }
 
        String subAudioDownState = entity.getSubAudioDownState();
        if (subAudioDownState != null) {
            stmt.bindString(9, subAudioDownState);
        }
 
        String subAudioFileUrl = entity.getSubAudioFileUrl();
        if (subAudioFileUrl != null) {
            stmt.bindString(10, subAudioFileUrl);
        }
 
        String subAudioMd5 = entity.getSubAudioMd5();
        if (subAudioMd5 != null) {
            stmt.bindString(11, subAudioMd5);
        }
 
        String subAudioName = entity.getSubAudioName();
        if (subAudioName != null) {
            stmt.bindString(12, subAudioName);
        }
 
        String subAudioRank = entity.getSubAudioRank();
        if (subAudioRank != null) {
            stmt.bindString(13, subAudioRank);
        }
 
        String subAudioSize = entity.getSubAudioSize();
        if (subAudioSize != null) {
            stmt.bindString(14, subAudioSize);
        }
 
        String subAudioTotalTime = entity.getSubAudioTotalTime();
        if (subAudioTotalTime != null) {
            stmt.bindString(15, subAudioTotalTime);
        }
 
        String audioInstruction = entity.getAudioInstruction();
        if (audioInstruction != null) {
            stmt.bindString(16, audioInstruction);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; with offset 0 the key is
        // column 0, and a NULL column yields null rather than a string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AudioDownload readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which equals the column order; with offset 0,
        // column 4 feeds downProgress and column 5 feeds isTask, and those two are read without a
        // null check because their columns are NOT NULL.
        AudioDownload entity = new AudioDownload(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // rankId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // audioId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // audioTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coverImage
            cursor.getFloat(offset + 4), // downProgress
            cursor.getShort(offset + 5) != 0, // isTask
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // subAudioCreateTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // subAudioDownPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // subAudioDownState
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // subAudioFileUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // subAudioMd5
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // subAudioName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // subAudioRank
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // subAudioSize
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // subAudioTotalTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // audioInstruction
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AudioDownload entity, int offset) {
        // Refills an existing instance through its setters in the same column order instead of
        // creating one; every field is overwritten, including the key.
        entity.setRankId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAudioId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAudioTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoverImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // A stored IS_TASK of 1 gives true on the next line and 0 gives false; no null checks are
        // needed here because both columns are NOT NULL.
        entity.setDownProgress(cursor.getFloat(offset + 4));
        entity.setIsTask(cursor.getShort(offset + 5) != 0);
        entity.setSubAudioCreateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubAudioDownPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSubAudioDownState(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSubAudioFileUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSubAudioMd5(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSubAudioName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSubAudioRank(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSubAudioSize(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSubAudioTotalTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAudioInstruction(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(AudioDownload entity, long rowId) {
        // The rowId SQLite assigned is ignored because the key is the text rankId set before the
        // insert, not the row id.
        return entity.getRankId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(AudioDownload entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getRankId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AudioDownload entity) {
        // Unlike getKey this dereferences entity directly, so callers must pass a non-null entity;
        // it is true only when rankId is set.
        return entity.getRankId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that AudioDownload instances can be changed after creation, consistent
        // with the setter-based readEntity above.
        return true;
    }
    

}
