/*
 * Stores BookRead objects in the two-column BOOK_READ table through greenDAO's AbstractDao, keyed
 * by a text id. Both bindValues overloads write the id to position 1 and the record to position 2.
 * Both readEntity methods read them back from offset and offset plus one, so the Properties
 * ordinals, the column order and these indices must stay aligned.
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
 * DAO for table "BOOK_READ".
*/
public class BookReadDao extends AbstractDao<BookRead, String> {

    /**
     * Matches the quoted literal in createTable and dropTable, which do not use this constant.
     */
    public static final String TABLENAME = "BOOK_READ";

    /**
     * Properties of entity BookRead.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * RECORD is plain TEXT with no constraint, so a null record is stored as NULL.
         */
        public final static Property Record = new Property(1, String.class, "record", false, "RECORD");
    }

    public BookReadDao(DaoConfig config) {
        super(config);
    }
    
    public BookReadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True adds IF NOT EXISTS, so creating a table that is already present does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_READ\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"RECORD\" TEXT);"); // 1: record
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_READ\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookRead entity) {
        // Null fields are skipped rather than bound, so clearing first makes them NULL instead of
        // leaving a value from an earlier use of the statement.
        stmt.clearBindings();
 
        // ID is NOT NULL, so an entity with a null id leaves position 1 unbound and the write
        // fails on that constraint.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String record = entity.getRecord();
        if (record != null) {
            stmt.bindString(2, record);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookRead entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type; change both
        // together.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String record = entity.getRecord();
        if (record != null) {
            stmt.bindString(2, record);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // With offset 4 the key is read from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public BookRead readEntity(Cursor cursor, int offset) {
        // With offset 4 the id comes from column 4 and the record from column 5; a NULL column
        // gives a null field.
        BookRead entity = new BookRead( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // record
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookRead entity, int offset) {
        // Replaces both fields, setting null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRecord(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(BookRead entity, long rowId) {
        // Returns the entity's own text id; rowId is not used because a TEXT primary key is not
        // the rowid.
        return entity.getId();
    }
    
    @Override
    public String getKey(BookRead entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(BookRead entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
