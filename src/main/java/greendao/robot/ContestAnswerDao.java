/*
 * Maps ContestAnswer objects to the CONTEST_ANSWER SQLite table for greenDAO's AbstractDao. Unlike
 * a row-id table, the key is a TEXT id that the caller must set before inserting, and SQLite never
 * generates it. bindValues writes parameters 1 to 5 from the getters, and readEntity reads columns
 * at offset plus property ordinal. So the Properties ordinals, the CREATE TABLE order, the bind
 * indexes and the constructor argument order must stay aligned.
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
 * DAO for table "CONTEST_ANSWER".
*/
public class ContestAnswerDao extends AbstractDao<ContestAnswer, String> {

    public static final String TABLENAME = "CONTEST_ANSWER";

    /**
     * Properties of entity ContestAnswer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, a TEXT column named ID; ordinals 0 to 4 are also the
         * cursor offsets used by readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ContestId = new Property(1, String.class, "contestId", false, "CONTEST_ID");
        public final static Property QuestionId = new Property(2, String.class, "questionId", false, "QUESTION_ID");
        public final static Property AnswerIds = new Property(3, String.class, "answerIds", false, "ANSWER_IDS");
        public final static Property TimeUsed = new Property(4, Long.class, "timeUsed", false, "TIME_USED");
    }

    public ContestAnswerDao(DaoConfig config) {
        super(config);
    }
    
    public ContestAnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The TEXT key is declared NOT NULL, so an insert with a null id fails the constraint
        // instead of getting a generated value.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTEST_ANSWER\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CONTEST_ID\" TEXT," + // 1: contestId
                "\"QUESTION_ID\" TEXT," + // 2: questionId
                "\"ANSWER_IDS\" TEXT," + // 3: answerIds
                "\"TIME_USED\" INTEGER);"); // 4: timeUsed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTEST_ANSWER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContestAnswer entity) {
        // Clearing resets all five parameters to NULL on the reused statement, so a field skipped
        // below as null is stored as NULL and not as the previous entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        // A null id stays unbound, which means NULL, and the NOT NULL key rejects it; a duplicate
        // id collides with the existing row on a plain insert.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String contestId = entity.getContestId();
        if (contestId != null) {
            stmt.bindString(2, contestId);
        }
 
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(3, questionId);
        }
 
        String answerIds = entity.getAnswerIds();
        if (answerIds != null) {
            stmt.bindString(4, answerIds);
        }
 
        Long timeUsed = entity.getTimeUsed();
        if (timeUsed != null) {
            stmt.bindLong(5, timeUsed);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContestAnswer entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; the two must
        // change together.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String contestId = entity.getContestId();
        if (contestId != null) {
            stmt.bindString(2, contestId);
        }
 
        String questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindString(3, questionId);
        }
 
        String answerIds = entity.getAnswerIds();
        if (answerIds != null) {
            stmt.bindString(4, answerIds);
        }
 
        Long timeUsed = entity.getTimeUsed();
        if (timeUsed != null) {
            stmt.bindLong(5, timeUsed);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the String key from the entity's first column; a NULL stays null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ContestAnswer readEntity(Cursor cursor, int offset) {
        // An isNull check guards each column because getLong returns a primitive; with offset 0,
        // column 4 becomes timeUsed.
        ContestAnswer entity = new ContestAnswer( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contestId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // questionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // answerIds
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // timeUsed
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ContestAnswer entity, int offset) {
        // Overwrites every field of the given object, nulls included, so nothing from its earlier
        // state remains.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContestId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQuestionId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnswerIds(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeUsed(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ContestAnswer entity, long rowId) {
        // The rowId argument is ignored because the key is the TEXT id already on the entity, so
        // nothing is written back after an insert.
        return entity.getId();
    }
    
    @Override
    public String getKey(ContestAnswer entity) {
        // This accepts a null entity, unlike hasKey below, which calls getId on the entity
        // directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(ContestAnswer entity) {
        // False for an entity whose id was never set; such an entity cannot be inserted into this
        // table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true; every field has a setter, and the refilling readEntity overload uses them.
        return true;
    }
    
}
