/*
 * Maps ContestRecord objects to rows of the CONTEST_RECORD table through greenDAO's AbstractDao.
 * The primary key is a String id that the caller sets, and the other three columns are nullable
 * Long times. Writes go through bindValues, which fills statement parameters 1 to 4 in column
 * order. Reads go through readEntity and readKey, which take columns offset+0 to offset+3 in that
 * same order. The column order, the Properties ordinals and the CREATE TABLE column list must all
 * change together, or values land in the wrong fields.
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
 * DAO for table "CONTEST_RECORD".
*/
public class ContestRecordDao extends AbstractDao<ContestRecord, String> {

    public static final String TABLENAME = "CONTEST_RECORD";

    /**
     * Properties of entity ContestRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 give each column's position in the table and in cursors, and only Id is
         * flagged as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property RequestTime = new Property(1, Long.class, "requestTime", false, "REQUEST_TIME");
        public final static Property StartTime = new Property(2, Long.class, "startTime", false, "START_TIME");
        public final static Property CompleteTime = new Property(3, Long.class, "completeTime", false, "COMPLETE_TIME");
    }

    public ContestRecordDao(DaoConfig config) {
        super(config);
    }
    
    public ContestRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so inserting an entity whose id is null fails here,
        // because bindValues then leaves parameter 1 NULL. With ifNotExists false the statement
        // throws if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTEST_RECORD\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"REQUEST_TIME\" INTEGER," + // 1: requestTime
                "\"START_TIME\" INTEGER," + // 2: startTime
                "\"COMPLETE_TIME\" INTEGER);"); // 3: completeTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTEST_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContestRecord entity) {
        // Resets every parameter to NULL first; without it, a field skipped because it is null
        // would keep the value bound for an earlier entity. Parameter indexes are 1-based, so
        // column ordinal n binds at n + 1, for example startTime (ordinal 2) at 3.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long requestTime = entity.getRequestTime();
        if (requestTime != null) {
            stmt.bindLong(2, requestTime);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime);
        }
 
        Long completeTime = entity.getCompleteTime();
        if (completeTime != null) {
            stmt.bindLong(4, completeTime);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement; the two bodies must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContestRecord entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long requestTime = entity.getRequestTime();
        if (requestTime != null) {
            stmt.bindLong(2, requestTime);
        }
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime);
        }
 
        Long completeTime = entity.getCompleteTime();
        if (completeTime != null) {
            stmt.bindLong(4, completeTime);
        }
    }

    /**
     * The key is the string id the caller set, not the SQLite row id, so rowId is ignored and the
     * id is returned unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(ContestRecord entity, long rowId) {
        return entity.getId();
    }
    
    @Override
    public String getKey(ContestRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(ContestRecord entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true because ContestRecord has setters, which the in-place readEntity overload below
     * uses to refresh an existing instance.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * offset is where this entity's columns start in the cursor, so a joined query can place them
     * after other columns; with offset 4, id comes from column 4 and completeTime from column 7.
     * Each isNull check turns a NULL column into null instead of a number.
     */
    @SuppressWarnings("Duplicates")
    @Override
    public ContestRecord readEntity(Cursor cursor, int offset) {
        ContestRecord entity = new ContestRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // requestTime
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // startTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // completeTime
        );
        return entity;
    }
     
    /**
     * Overwrites all four fields of an existing instance from the same columns the constructing
     * overload reads, so both overloads must keep the same order.
     */
    @SuppressWarnings("Duplicates")
    @Override
    public void readEntity(Cursor cursor, ContestRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRequestTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCompleteTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /**
     * Reads only the id column at offset + 0 and gives null when that column is NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

}
