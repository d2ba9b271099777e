/*
 * Maps RandomPaper beans to the RANDOM_PAPER table via the hooks greenDAO's AbstractDao calls on
 * insert, update and load. bindValues fills slots 1 to 5 from id, title, count, createTime and
 * questionIndexes, and readEntity takes the same columns back from a cursor offset. Here the key
 * field is id rather than index, generated by AUTOINCREMENT and written back by
 * updateKeyAfterInsert. The questionIndexes text goes in and out unchanged; nothing here parses
 * it.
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
 * DAO for table "RANDOM_PAPER".
*/
public class RandomPaperDao extends AbstractDao<RandomPaper, Long> {

    public static final String TABLENAME = "RANDOM_PAPER";

    /**
     * Properties of entity RandomPaper.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property is named id here but still lives in column _id; ordinals 0 to 4 match
         * the column order in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Count = new Property(2, Integer.class, "count", false, "COUNT");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property QuestionIndexes = new Property(4, String.class, "questionIndexes", false, "QUESTION_INDEXES");
    }

    public RandomPaperDao(DaoConfig config) {
        super(config);
    }
    
    public RandomPaperDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails when the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RANDOM_PAPER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"COUNT\" INTEGER," + // 2: count
                "\"CREATE_TIME\" INTEGER," + // 3: createTime
                "\"QUESTION_INDEXES\" TEXT);"); // 4: questionIndexes
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RANDOM_PAPER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RandomPaper entity) {
        // Clearing first keeps a null field from inheriting the value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With a null id slot 1 stays NULL and SQLite picks the next row id.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            // count is an Integer widened to long here and read back with getInt.
            stmt.bindLong(3, count);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        String questionIndexes = entity.getQuestionIndexes();
        if (questionIndexes != null) {
            // The comma-separated index list is stored as one TEXT value exactly as given.
            stmt.bindString(5, questionIndexes);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RandomPaper entity) {
        // Same body as the DatabaseStatement overload, for a raw SQLiteStatement; keep both in
        // step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(3, count);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
 
        String questionIndexes = entity.getQuestionIndexes();
        if (questionIndexes != null) {
            stmt.bindString(5, questionIndexes);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the key from column offset without reading the other four; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RandomPaper readEntity(Cursor cursor, int offset) {
        // Builds a bean from columns offset to offset+4; any NULL column becomes a null field,
        // e.g. a NULL COUNT gives getCount() null rather than 0.
        RandomPaper entity = new RandomPaper( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // count
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // questionIndexes
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RandomPaper entity, int offset) {
        // Reuses an existing bean, overwriting all five fields with the same column mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setQuestionIndexes(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RandomPaper entity, long rowId) {
        // Puts the generated row id into id, so the bean carries its key from the moment it is
        // inserted.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RandomPaper entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(RandomPaper entity) {
        // Needs a non-null entity, unlike getKey, which returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
