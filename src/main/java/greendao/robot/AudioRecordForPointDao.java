/*
 * Maps AudioRecordForPoint objects to the AUDIO_RECORD_FOR_POINT table through greenDAO's
 * AbstractDao, keyed by the text mainId. Property ordinals, the column order in createTable, bind
 * indexes (ordinal + 1) and cursor offsets (offset + ordinal) all line up. For example, T at
 * ordinal 3 binds to parameter 4 and is read at offset + 3. Any schema change must touch all four
 * places together.
 */
package greendao.robot;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUDIO_RECORD_FOR_POINT".
*/
public class AudioRecordForPointDao extends AbstractDao<AudioRecordForPoint, String> {

    public static final String TABLENAME = "AUDIO_RECORD_FOR_POINT";

    /**
     * Properties of entity AudioRecordForPoint.
     */
    public static class Properties {
        public final static Property MainId = new Property(0, String.class, "mainId", true, "MAIN_ID");
        public final static Property AudioId = new Property(1, String.class, "audioId", false, "AUDIO_ID");
        public final static Property Rank = new Property(2, String.class, "rank", false, "RANK");
        /**
         * t is a long stored as INTEGER NOT NULL, so bindLong and getLong carry it without
         * conversion.
         */
        public final static Property T = new Property(3, long.class, "t", false, "T");
    }


    public AudioRecordForPointDao(DaoConfig config) {
        super(config);
    }
    
    public AudioRecordForPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only MAIN_ID and T are NOT NULL; AUDIO_ID and RANK accept NULL, which matches the null
        // checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_RECORD_FOR_POINT\" (\"MAIN_ID\" TEXT PRIMARY KEY NOT NULL ,\"AUDIO_ID\" TEXT,\"RANK\" TEXT,\"T\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_RECORD_FOR_POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioRecordForPoint entity) {
        // Clearing first makes skipped null strings NULL rather than leaving values from the
        // previous bind.
        stmt.clearBindings();
 
        String mainId = entity.getMainId();
        // A null mainId leaves parameter 1 NULL, which the NOT NULL primary key rejects on insert.
        if (mainId != null) {
            stmt.bindString(1, mainId);
        }
 
        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(2, audioId);
        }
 
        String rank = entity.getRank();
        if (rank != null) {
            stmt.bindString(3, rank);
        }
        stmt.bindLong(4, entity.getT());
    }

    /**
     * Same binding as the DatabaseStatement overload; keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioRecordForPoint entity) {
        stmt.clearBindings();
 
        String mainId = entity.getMainId();
        if (mainId != null) {
            stmt.bindString(1, mainId);
        }
 
        String audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindString(2, audioId);
        }
 
        String rank = entity.getRank();
        if (rank != null) {
            stmt.bindString(3, rank);
        }
        stmt.bindLong(4, entity.getT());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public AudioRecordForPoint readEntity(Cursor cursor, int offset) {
        // The isNull checks turn NULL text columns into null fields. t needs no check because its
        // column is NOT NULL.
        AudioRecordForPoint entity = new AudioRecordForPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mainId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // audioId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rank
            cursor.getLong(offset + 3) // t
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AudioRecordForPoint entity, int offset) {
        // Overwrites every field of the given object, setting null where a column is NULL.
        entity.setMainId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAudioId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRank(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setT(cursor.getLong(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(AudioRecordForPoint entity, long rowId) {
        // rowId is ignored; the key stays the entity's mainId.
        return entity.getMainId();
    }
    
    @Override
    public String getKey(AudioRecordForPoint entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getMainId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(AudioRecordForPoint entity) {
        // This calls getMainId directly, so, unlike getKey, it needs a non-null entity.
        return entity.getMainId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
