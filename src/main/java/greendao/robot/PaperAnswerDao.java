/*
 * Maps PaperAnswer beans to the PAPER_ANSWER table through the hooks that greenDAO's AbstractDao
 * calls on insert, update and load. bindValues puts the five stored fields into statement slots 1
 * to 5, and readKey and readEntity take the same five columns from a cursor starting at an offset.
 * The Long index is the key: SQLite fills it through AUTOINCREMENT and updateKeyAfterInsert copies
 * it back. The Property ordinals, the column order in createTable, the bind slots and the cursor
 * positions have to stay in step.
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
 * DAO for table "PAPER_ANSWER".
*/
public class PaperAnswerDao extends AbstractDao<PaperAnswer, Long> {

    public static final String TABLENAME = "PAPER_ANSWER";

    /**
     * Properties of entity PaperAnswer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make this the primary key property, in column _id; every
         * ordinal here equals the column's position after the cursor offset.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Answer = new Property(2, String.class, "answer", false, "ANSWER");
        public final static Property IsRight = new Property(3, Boolean.class, "isRight", false, "IS_RIGHT");
        public final static Property QuestionIndex = new Property(4, Long.class, "questionIndex", false, "QUESTION_INDEX");
    }

    public PaperAnswerDao(DaoConfig config) {
        super(config);
    }
    
    public PaperAnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAPER_ANSWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"ID\" TEXT," + // 1: id
                "\"ANSWER\" TEXT," + // 2: answer
                "\"IS_RIGHT\" INTEGER," + // 3: isRight
                "\"QUESTION_INDEX\" INTEGER);"); // 4: questionIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAPER_ANSWER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PaperAnswer entity) {
        // Clears values bound for a previous entity, so a null field skipped below goes in as NULL
        // instead of a stale value.
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        if (index != null) {
            // A null index leaves slot 1 NULL, and SQLite then assigns a new row id for the
            // INTEGER PRIMARY KEY.
            stmt.bindLong(1, index);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(3, answer);
        }
 
        Boolean isRight = entity.getIsRight();
        if (isRight != null) {
            // Stored as 1 or 0 in the INTEGER column; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(4, isRight ? 1L: 0L);
        }
 
        Long questionIndex = entity.getQuestionIndex();
        if (questionIndex != null) {
            stmt.bindLong(5, questionIndex);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PaperAnswer entity) {
        // Same binding as the DatabaseStatement overload, for the plain Android statement; a
        // change to one has to be made in both.
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(3, answer);
        }
 
        Boolean isRight = entity.getIsRight();
        if (isRight != null) {
            stmt.bindLong(4, isRight ? 1L: 0L);
        }
 
        Long questionIndex = entity.getQuestionIndex();
        if (questionIndex != null) {
            stmt.bindLong(5, questionIndex);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PaperAnswer readEntity(Cursor cursor, int offset) {
        // Builds a new bean from five consecutive columns starting at offset, with a NULL column
        // giving a null field; choose is not read and stays false.
        PaperAnswer entity = new PaperAnswer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // answer
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isRight
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // questionIndex
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PaperAnswer entity, int offset) {
        // Refills an existing bean with the same mapping, leaving choose untouched.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAnswer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsRight(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setQuestionIndex(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PaperAnswer entity, long rowId) {
        // Copies the new row id into index, so after inserting a row that gets id 7 the bean's
        // getIndex() returns 7.
        entity.setIndex(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PaperAnswer entity) {
        if(entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(PaperAnswer entity) {
        // Unlike getKey this has no null check, so a null entity throws NullPointerException.
        return entity.getIndex() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
