/*
 * Maps Experience objects to the EXPERIENCE SQLite table for greenDAO's AbstractDao, which
 * prepares the SQL and calls these hooks. The key is a TEXT id that the caller sets. bindValues
 * writes rows into parameters 1 to 4, and readEntity reads them from the columns at offset plus
 * property ordinal. The Properties ordinals, the CREATE TABLE order, the bind indexes and the
 * Experience constructor must stay in the same order.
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
 * DAO for table "EXPERIENCE".
*/
public class ExperienceDao extends AbstractDao<Experience, String> {

    public static final String TABLENAME = "EXPERIENCE";

    /**
     * Properties of entity Experience.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * createTime is a Long stored in an INTEGER column; ordinals 0 to 3 here are the cursor
         * offsets that readEntity uses.
         */
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "CREATE_TIME");
    }

    public ExperienceDao(DaoConfig config) {
        super(config);
    }
    
    public ExperienceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key column is TEXT PRIMARY KEY NOT NULL, so each inserted Experience needs an id
        // that is not null and not already taken.
        db.execSQL("CREATE TABLE " + constraint + "\"EXPERIENCE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"CREATE_TIME\" INTEGER);"); // 3: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXPERIENCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Experience entity) {
        // Resets the reused statement so that a null field skipped below binds as NULL instead of
        // keeping the last entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Experience entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns the TEXT key, or null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Experience readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 3 become id, title, content and createTime; isNull comes
        // first because getLong cannot return null.
        Experience entity = new Experience( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Experience entity, int offset) {
        // Refills an existing object; each field is overwritten, so a NULL column clears it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Experience entity, long rowId) {
        // rowId is ignored because the key is the caller's String id, not SQLite's row id.
        return entity.getId();
    }
    
    @Override
    public String getKey(Experience entity) {
        // Returns null for a null entity; hasKey below needs an entity that is not null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Experience entity) {
        // True when the id is set; nothing in this DAO assigns one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
