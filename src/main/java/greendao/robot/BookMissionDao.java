/*
 * Maps BookMission objects to rows of the BOOK_MISSION SQLite table through greenDAO's
 * AbstractDao, keyed by a text id. The column list appears four times and must agree in order: the
 * Properties ordinals, the CREATE TABLE columns, the 1-based bind positions in both bindValues
 * overloads, and the cursor offsets in both readEntity methods. The base class calls bindValues
 * when it writes an entity, and readKey or readEntity when it loads rows. A column added or moved
 * in one place but not in the others shifts every later field.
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
 * DAO for table "BOOK_MISSION".
*/
public class BookMissionDao extends AbstractDao<BookMission, String> {

    /**
     * Same name as the quoted literal in createTable and dropTable, which do not read this
     * constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "BOOK_MISSION";

    /**
     * Properties of entity BookMission.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position among this entity's columns; adding one
         * gives the bind index used in bindValues. The true flag marks ID as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property BookId = new Property(1, String.class, "bookId", false, "BOOK_ID");
        public final static Property TaskId = new Property(2, String.class, "taskId", false, "TASK_ID");
        public final static Property Version = new Property(3, String.class, "version", false, "VERSION");
        /**
         * Process is an Integer, so it can be null. It is stored in an INTEGER column and read
         * back with getInt.
         */
        public final static Property Process = new Property(4, Integer.class, "process", false, "PROCESS");
        public final static Property EffectiveTime = new Property(5, Long.class, "effectiveTime", false, "EFFECTIVE_TIME");
        public final static Property Total = new Property(6, Long.class, "total", false, "TOTAL");
        public final static Property ReadTxt = new Property(7, Long.class, "readTxt", false, "READ_TXT");
        public final static Property BookRecord = new Property(8, String.class, "bookRecord", false, "BOOK_RECORD");
        public final static Property Chapters = new Property(9, String.class, "chapters", false, "CHAPTERS");
        /**
         * NewChapter is a Boolean object with three states: null is stored as SQL NULL, true as 1
         * and false as 0.
         */
        public final static Property NewChapter = new Property(10, Boolean.class, "newChapter", false, "NEW_CHAPTER");
    }

    public BookMissionDao(DaoConfig config) {
        super(config);
    }
    
    public BookMissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "BOOK_MISSION", so
        // calling it on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_MISSION\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"BOOK_ID\" TEXT," + // 1: bookId
                "\"TASK_ID\" TEXT," + // 2: taskId
                "\"VERSION\" TEXT," + // 3: version
                "\"PROCESS\" INTEGER," + // 4: process
                "\"EFFECTIVE_TIME\" INTEGER," + // 5: effectiveTime
                "\"TOTAL\" INTEGER," + // 6: total
                "\"READ_TXT\" INTEGER," + // 7: readTxt
                "\"BOOK_RECORD\" TEXT," + // 8: bookRecord
                "\"CHAPTERS\" TEXT," + // 9: chapters
                "\"NEW_CHAPTER\" INTEGER);"); // 10: newChapter
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error; with true it
        // does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_MISSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookMission entity) {
        // Unset parameters are NULL, and the null fields below are skipped rather than bound.
        // Clearing first keeps a statement used for an earlier entity from carrying that entity's
        // value into a field that is null now.
        stmt.clearBindings();
 
        // ID is declared NOT NULL, so an entity whose id is null leaves position 1 unbound and the
        // write fails on that constraint.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(3, taskId);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }
 
        Integer process = entity.getProcess();
        if (process != null) {
            // The Integer is unboxed and widened to long, so a process of 7 binds as 7L at
            // position 5.
            stmt.bindLong(5, process);
        }
 
        Long effectiveTime = entity.getEffectiveTime();
        if (effectiveTime != null) {
            stmt.bindLong(6, effectiveTime);
        }
 
        Long total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(7, total);
        }
 
        Long readTxt = entity.getReadTxt();
        if (readTxt != null) {
            stmt.bindLong(8, readTxt);
        }
 
        String bookRecord = entity.getBookRecord();
        if (bookRecord != null) {
            stmt.bindString(9, bookRecord);
        }
 
        String chapters = entity.getChapters();
        if (chapters != null) {
            stmt.bindString(10, chapters);
        }
 
        Boolean newChapter = entity.getNewChapter();
        if (newChapter != null) {
            // True binds 1L and false binds 0L; readEntity turns any nonzero stored value back
            // into true.
            stmt.bindLong(11, newChapter ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookMission entity) {
        // Same binding as the DatabaseStatement overload above, for the platform SQLiteStatement;
        // the two must change together.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(3, taskId);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }
 
        Integer process = entity.getProcess();
        if (process != null) {
            stmt.bindLong(5, process);
        }
 
        Long effectiveTime = entity.getEffectiveTime();
        if (effectiveTime != null) {
            stmt.bindLong(6, effectiveTime);
        }
 
        Long total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(7, total);
        }
 
        Long readTxt = entity.getReadTxt();
        if (readTxt != null) {
            stmt.bindLong(8, readTxt);
        }
 
        String bookRecord = entity.getBookRecord();
        if (bookRecord != null) {
            stmt.bindString(9, bookRecord);
        }
 
        String chapters = entity.getChapters();
        if (chapters != null) {
            stmt.bindString(10, chapters);
        }
 
        Boolean newChapter = entity.getNewChapter();
        if (newChapter != null) {
            stmt.bindLong(11, newChapter ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. offset is where those columns start in
        // the cursor, so with offset 3 the id comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public BookMission readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one cursor row, passing null for each SQL NULL, with arguments
        // in column order. With offset 2, effectiveTime is read from column 7 and newChapter from
        // column 12, where a stored 1 or 2 both become true.
        BookMission entity = new BookMission( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // taskId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // version
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // process
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // effectiveTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // total
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // readTxt
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bookRecord
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // chapters
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // newChapter
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookMission entity, int offset) {
        // Overwrites every field of an existing entity from the row, including setting fields to
        // null where the column is NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaskId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProcess(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setEffectiveTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTotal(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setReadTxt(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setBookRecord(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChapters(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNewChapter(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(BookMission entity, long rowId) {
        // The key is the text id the entity already carries. rowId is ignored because a TEXT
        // primary key is not SQLite's rowid alias.
        return entity.getId();
    }
    
    @Override
    public String getKey(BookMission entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(BookMission entity) {
        // True only when an id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells greenDAO that these entities may be changed after creation, which the
        // three-argument readEntity relies on.
        return true;
    }
    
}
