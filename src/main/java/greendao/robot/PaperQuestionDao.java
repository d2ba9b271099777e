/*
 * Maps PaperQuestion beans to the PAPER_QUESTION table through the hooks greenDAO's AbstractDao
 * calls on insert, update and load. bindValues writes the five stored fields into slots 1 to 5 and
 * readEntity reads the same five columns back from a cursor offset; the answers list and correct
 * flag are never written or read. The Long index is the key, generated by AUTOINCREMENT and copied
 * back by updateKeyAfterInsert.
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
 * DAO for table "PAPER_QUESTION".
*/
public class PaperQuestionDao extends AbstractDao<PaperQuestion, Long> {

    public static final String TABLENAME = "PAPER_QUESTION";

    /**
     * Properties of entity PaperQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the key property in column _id; each ordinal matches the column's
         * position in createTable and after the cursor offset.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property PaperId = new Property(2, String.class, "paperId", false, "PAPER_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
    }

    public PaperQuestionDao(DaoConfig config) {
        super(config);
    }
    
    public PaperQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true, so a plain call fails if the table
        // is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAPER_QUESTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"ID\" TEXT," + // 1: id
                "\"PAPER_ID\" TEXT," + // 2: paperId
                "\"TITLE\" TEXT," + // 3: title
                "\"TYPE\" INTEGER);"); // 4: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAPER_QUESTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PaperQuestion entity) {
        // Drops values from the last bind first; otherwise a field that is null now would keep the
        // previous entity's value.
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        // Left NULL when the index is null, so an insert gets a fresh row id from SQLite.
        if (index != null) {
            stmt.bindLong(1, index);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String paperId = entity.getPaperId();
        if (paperId != null) {
            stmt.bindString(3, paperId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer type widens to long for binding and comes back through getInt in
            // readEntity.
            stmt.bindLong(5, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PaperQuestion entity) {
        // Mirrors the DatabaseStatement overload for a raw SQLiteStatement; both must change
        // together when a column does.
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String paperId = entity.getPaperId();
        if (paperId != null) {
            stmt.bindString(3, paperId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(5, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key alone from column offset, giving null for a NULL cell.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PaperQuestion readEntity(Cursor cursor, int offset) {
        // Creates a new bean from columns offset to offset+4 in the order of Properties; answers
        // stays null and correct stays false.
        PaperQuestion entity = new PaperQuestion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // paperId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PaperQuestion entity, int offset) {
        // Overwrites the stored fields of an existing bean in place; answers and correct are kept.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPaperId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PaperQuestion entity, long rowId) {
        // Writes the row id SQLite assigned into index and returns it as the key.
        entity.setIndex(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PaperQuestion entity) {
        if(entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(PaperQuestion entity) {
        // Throws NullPointerException on a null entity, which getKey instead answers with null.
        return entity.getIndex() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
