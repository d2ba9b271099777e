/*
 * Maps ReadPosition beans to the READ_POSITION table through greenDAO's AbstractDao hooks. Its key
 * is the caller's String id rather than a generated row id, and the four number fields sit in NOT
 * NULL columns, so they are bound and read without null checks. bindValues fills slots 1 to 5 and
 * readEntity reads the same columns from a cursor offset.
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
 * DAO for table "READ_POSITION".
*/
public class ReadPositionDao extends AbstractDao<ReadPosition, String> {

    public static final String TABLENAME = "READ_POSITION";

    /**
     * Properties of entity ReadPosition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A String key in column ID, not _id; the Property types for the other fields are
         * primitives to match the NOT NULL columns.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ParagraphIndex = new Property(1, int.class, "ParagraphIndex", false, "PARAGRAPH_INDEX");
        public final static Property ElementIndex = new Property(2, int.class, "ElementIndex", false, "ELEMENT_INDEX");
        public final static Property CharIndex = new Property(3, int.class, "charIndex", false, "CHAR_INDEX");
        public final static Property Timestamp = new Property(4, long.class, "Timestamp", false, "TIMESTAMP");
    }

    public ReadPositionDao(DaoConfig config) {
        super(config);
    }
    
    public ReadPositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so every row needs a caller-supplied id and two rows
        // cannot share one.
        db.execSQL("CREATE TABLE " + constraint + "\"READ_POSITION\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PARAGRAPH_INDEX\" INTEGER NOT NULL ," + // 1: ParagraphIndex
                "\"ELEMENT_INDEX\" INTEGER NOT NULL ," + // 2: ElementIndex
                "\"CHAR_INDEX\" INTEGER NOT NULL ," + // 3: charIndex
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 4: Timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_POSITION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReadPosition entity) {
        // Clears old bindings; only id can be skipped below, so only its slot can end up NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Primitives are bound unconditionally; a position never set writes 0 here.
        stmt.bindLong(2, entity.getParagraphIndex());
        stmt.bindLong(3, entity.getElementIndex());
        stmt.bindLong(4, entity.getCharIndex());
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReadPosition entity) {
        // Same as the DatabaseStatement overload, for a raw SQLiteStatement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getParagraphIndex());
        stmt.bindLong(3, entity.getElementIndex());
        stmt.bindLong(4, entity.getCharIndex());
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key at column offset, or null if that cell is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ReadPosition readEntity(Cursor cursor, int offset) {
        // Only id gets an isNull check; the other columns are NOT NULL, so getInt and getLong read
        // them directly.
        ReadPosition entity = new ReadPosition( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getInt(offset + 1), // ParagraphIndex
            cursor.getInt(offset + 2), // ElementIndex
            cursor.getInt(offset + 3), // charIndex
            cursor.getLong(offset + 4) // Timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReadPosition entity, int offset) {
        // Overwrites all five fields of an existing bean with the same mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setParagraphIndex(cursor.getInt(offset + 1));
        entity.setElementIndex(cursor.getInt(offset + 2));
        entity.setCharIndex(cursor.getInt(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ReadPosition entity, long rowId) {
        // Ignores rowId and returns the id the bean already carries, since the key is not
        // generated.
        return entity.getId();
    }
    
    @Override
    public String getKey(ReadPosition entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(ReadPosition entity) {
        // A null entity throws NullPointerException here; getKey returns null for it instead.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
