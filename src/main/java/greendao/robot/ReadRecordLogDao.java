/*
 * Maps ReadRecordLog to the READ_RECORD_LOG SQLite table through hooks that greenDAO's AbstractDao
 * calls: bindValues turns an entity into statement parameters for insert or update, readKey and
 * readEntity turn cursor columns back into objects, and updateKeyAfterInsert gives the new row id
 * to the entity. Column positions are shared by Properties, createTable, the bind indexes
 * (position plus one) and the cursor offsets, so adding or reordering a column means changing all
 * four together.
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
 * DAO for table "READ_RECORD_LOG".
*/
public class ReadRecordLogDao extends AbstractDao<ReadRecordLog, Long> {

    public static final String TABLENAME = "READ_RECORD_LOG";

    /**
     * Properties of entity ReadRecordLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 give each column's place in a row and must agree with readEntity's
         * offset + n and bindValues' index n + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User = new Property(1, String.class, "user", false, "USER");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property File = new Property(3, String.class, "file", false, "FILE");
        public final static Property Start = new Property(4, Long.class, "start", false, "START");
        public final static Property End = new Property(5, Long.class, "end", false, "END");
    }

    public ReadRecordLogDao(DaoConfig config) {
        super(config);
    }
    
    public ReadRecordLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table, so it can run at every
        // schema setup; without it a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite issue ids that are not reused even after rows are deleted;
        // every other column accepts NULL, matching the boxed entity fields.
        db.execSQL("CREATE TABLE " + constraint + "\"READ_RECORD_LOG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER\" TEXT," + // 1: user
                "\"TYPE\" INTEGER," + // 2: type
                "\"FILE\" TEXT," + // 3: file
                "\"START\" INTEGER," + // 4: start
                "\"END\" INTEGER);"); // 5: end
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_RECORD_LOG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReadRecordLog entity) {
        // Clearing comes first because a reused statement keeps its old bindings; a null field is
        // then left unbound, and SQLite stores an unbound parameter as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so on insert the INTEGER PRIMARY KEY column takes the
        // next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(4, file);
        }
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(5, start);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(6, end);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReadRecordLog entity) {
        // Does the same binding as the DatabaseStatement overload, for the raw Android statement
        // type; the two must be kept identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, user);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(4, file);
        }
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(5, start);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(6, end);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row, so an entity can be
        // read from a wider row whose earlier columns belong to something else.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ReadRecordLog readEntity(Cursor cursor, int offset) {
        // isNull is checked before each typed getter because getLong and getInt cannot return
        // null; without the check, a NULL column would come back as a number such as 0.
        ReadRecordLog entity = new ReadRecordLog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // file
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // start
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // end
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReadRecordLog entity, int offset) {
        // Refills an existing instance in the same column order and overwrites every field,
        // including those set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStart(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setEnd(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ReadRecordLog entity, long rowId) {
        // Copies the insert's row id into the entity so that a later update or delete of the same
        // object finds its row; for an INTEGER PRIMARY KEY the row id is the key itself.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ReadRecordLog entity) {
        // A null entity gives a null key instead of throwing, unlike hasKey below.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(ReadRecordLog entity) {
        // Throws NullPointerException on a null entity; false means the entity has not been
        // inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
