/*
 * Maps BookTask objects to the five-column BOOK_TASK table through greenDAO's AbstractDao, keyed
 * by a text id. Every column except ID is nullable, so each field is bound only when present and
 * read back as null where the column is NULL. The Properties ordinals, the CREATE TABLE order, the
 * bind positions in both bindValues overloads and the cursor offsets in both readEntity methods
 * must stay aligned.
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
 * DAO for table "BOOK_TASK".
*/
public class BookTaskDao extends AbstractDao<BookTask, String> {

    /**
     * Same as the literals in createTable and dropTable, which do not read this constant.
     */
    public static final String TABLENAME = "BOOK_TASK";

    /**
     * Properties of entity BookTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property MissionId = new Property(2, String.class, "missionId", false, "MISSION_ID");
        public final static Property Chapters = new Property(3, String.class, "chapters", false, "CHAPTERS");
        /**
         * Boolean.class with an INTEGER column: the flag is kept as a number and converted in
         * bindValues and readEntity.
         */
        public final static Property Tips = new Property(4, Boolean.class, "tips", false, "TIPS");
    }

    public BookTaskDao(DaoConfig config) {
        super(config);
    }
    
    public BookTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True adds IF NOT EXISTS, so an existing table causes no error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_TASK\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"BOOK_ID\" TEXT," + // 1: bookId
                "\"MISSION_ID\" TEXT," + // 2: missionId
                "\"CHAPTERS\" TEXT," + // 3: chapters
                "\"TIPS\" INTEGER);"); // 4: tips
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_TASK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookTask entity) {
        // Null fields are skipped, so clearing first turns them into NULL instead of values left
        // from an earlier use of the statement.
        stmt.clearBindings();
 
        // ID is NOT NULL, so a null id leaves position 1 unbound and the write fails on that
        // constraint.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String missionId = entity.getMissionId();
        if (missionId != null) {
            stmt.bindString(3, missionId);
        }
 
        String chapters = entity.getChapters();
        if (chapters != null) {
            stmt.bindString(4, chapters);
        }
 
        // True binds 1L and false binds 0L; null binds nothing, so TIPS stays NULL.
        Boolean tips = entity.getTips();
        if (tips != null) {
            stmt.bindLong(5, tips ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookTask entity) {
        // Same steps for the platform statement type; change both overloads together.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String missionId = entity.getMissionId();
        if (missionId != null) {
            stmt.bindString(3, missionId);
        }
 
        String chapters = entity.getChapters();
        if (chapters != null) {
            stmt.bindString(4, chapters);
        }
 
        Boolean tips = entity.getTips();
        if (tips != null) {
            stmt.bindLong(5, tips ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start, so offset 0 reads the id from column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public BookTask readEntity(Cursor cursor, int offset) {
        // Reads columns by position into the constructor. tips becomes true for any nonzero stored
        // value, so a stored 1 or 2 both read as true, and NULL reads as null.
        BookTask entity = new BookTask( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // missionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapters
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // tips
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookTask entity, int offset) {
        // Overwrites all five fields of the existing entity, setting null wherever the column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMissionId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapters(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTips(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(BookTask entity, long rowId) {
        // Returns the entity's own text id; rowId is unused because a TEXT primary key is not the
        // rowid.
        return entity.getId();
    }
    
    @Override
    public String getKey(BookTask entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(BookTask entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
