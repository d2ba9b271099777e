/*
 * Maps RedDot to the RED_DOT table through greenDAO's AbstractDao hooks: bindValues writes an
 * entity's fields to statement parameters, readKey and readEntity rebuild entities from cursor
 * columns, and the key methods report the String id the caller chose. The key comes from the
 * entity rather than from an auto-increment, so rows are addressed by that text id and the SQLite
 * row id plays no part.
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
 * DAO for table "RED_DOT".
*/
public class RedDotDao extends AbstractDao<RedDot, String> {

    public static final String TABLENAME = "RED_DOT";

    /**
     * Properties of entity RedDot.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property UpdateTime = new Property(2, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Read = new Property(3, boolean.class, "read", false, "READ");
    }

    public RedDotDao(DaoConfig config) {
        super(config);
    }
    
    public RedDotDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so inserting an entity with a null id fails, and a
        // second plain insert with the same id breaks the key. READ is NOT NULL and holds 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"RED_DOT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"UPDATE_TIME\" TEXT," + // 2: updateTime
                "\"READ\" INTEGER NOT NULL );"); // 3: read
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RED_DOT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RedDot entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(3, updateTime);
        }
        // The flag is bound on every call, as 1 for true and 0 for false, because the READ column
        // rejects NULL.
        stmt.bindLong(4, entity.getRead() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RedDot entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(3, updateTime);
        }
        // Kept identical to the DatabaseStatement overload above, including the 1/0 encoding of
        // read.
        stmt.bindLong(4, entity.getRead() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public RedDot readEntity(Cursor cursor, int offset) {
        // read is taken with getShort and no isNull check, since its column is NOT NULL. Any
        // nonzero value counts as true: 1 gives true and 0 gives false.
        RedDot entity = new RedDot( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // updateTime
            cursor.getShort(offset + 3) != 0 // read
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RedDot entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRead(cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(RedDot entity, long rowId) {
        // The rowId from the insert is ignored and the entity's own id is returned, because a TEXT
        // primary key is separate from SQLite's internal row id.
        return entity.getId();
    }
    
    @Override
    public String getKey(RedDot entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(RedDot entity) {
        // Throws on a null entity; a null id means the entity cannot be updated or deleted by key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
