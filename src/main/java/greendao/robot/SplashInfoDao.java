/*
 * Maps SplashInfo to the SPLASH_INFO table through greenDAO's AbstractDao: bindValues turns
 * entities into statement parameters, readKey and readEntity turn cursor columns back into
 * entities, and the key methods use the entity's own String id. The Properties ordinals,
 * createTable's column order, the bind index (ordinal plus one) and the cursor offsets must stay
 * aligned.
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
 * DAO for table "SPLASH_INFO".
*/
public class SplashInfoDao extends AbstractDao<SplashInfo, String> {

    public static final String TABLENAME = "SPLASH_INFO";

    /**
     * Properties of entity SplashInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions, used as offset + n when reading and as index n
         * + 1 when binding.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Image = new Property(1, String.class, "image", false, "IMAGE");
        public final static Property StartTime = new Property(2, Long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, Long.class, "endTime", false, "END_TIME");
    }

    public SplashInfoDao(DaoConfig config) {
        super(config);
    }
    
    public SplashInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is constrained: each row needs a unique non-null id, while IMAGE and both time
        // columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SPLASH_INFO\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"IMAGE\" TEXT," + // 1: image
                "\"START_TIME\" INTEGER," + // 2: startTime
                "\"END_TIME\" INTEGER);"); // 3: endTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPLASH_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SplashInfo entity) {
        // Clearing matters because a reused statement keeps earlier bindings; without it, a field
        // that is null now would carry the previous entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(2, image);
        }
 
        // Times are bound as 64-bit integers and read back with getLong, so they round-trip
        // exactly; a null leaves the parameter NULL.
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SplashInfo entity) {
        // Mirrors the DatabaseStatement overload for the raw Android statement; the two must
        // change together.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(2, image);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the TEXT key at the start of this entity's columns; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public SplashInfo readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull before its typed getter, because getLong
        // cannot return null. For example, a NULL END_TIME becomes a null endTime rather than 0.
        SplashInfo entity = new SplashInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // image
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // startTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // endTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SplashInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setImage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(SplashInfo entity, long rowId) {
        // Returns the entity's id unchanged; the rowId passed in is SQLite's internal row number,
        // not the key of this TEXT-keyed table.
        return entity.getId();
    }
    
    @Override
    public String getKey(SplashInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(SplashInfo entity) {
        // Throws on a null entity, unlike getKey above.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
