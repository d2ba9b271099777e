/*
 * Maps BookShelf objects to rows of BOOK_SHELF through greenDAO's AbstractDao, keyed by a text id.
 * PROGRESS, TIME and LAST_DAYS_COUNT hold primitive fields. They are declared NOT NULL, bound on
 * every write and read without a null check, while the seven other columns besides ID may be NULL.
 * The Properties ordinals, the CREATE TABLE order, the bind positions (ordinal plus one) in both
 * bindValues overloads and the cursor offsets in both readEntity methods must all stay aligned.
 * The in-memory select flag has no column, so it is neither written nor restored.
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
 * DAO for table "BOOK_SHELF".
*/
public class BookShelfDao extends AbstractDao<BookShelf, String> {

    /**
     * Same name as the literals in createTable and dropTable, which do not read this constant.
     */
    public static final String TABLENAME = "BOOK_SHELF";

    /**
     * Properties of entity BookShelf.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Image = new Property(2, String.class, "image", false, "IMAGE");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        /**
         * int.class rather than Integer.class marks a primitive property, matching the NOT NULL
         * column.
         */
        public final static Property Progress = new Property(4, int.class, "progress", false, "PROGRESS");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        public final static Property Publisher = new Property(6, String.class, "publisher", false, "PUBLISHER");
        public final static Property Author = new Property(7, String.class, "author", false, "AUTHOR");
        public final static Property Publishtime = new Property(8, String.class, "publishtime", false, "PUBLISHTIME");
        /**
         * Long.class, so updatetime may be null, unlike the primitive time at ordinal 5.
         */
        public final static Property Updatetime = new Property(9, Long.class, "updatetime", false, "UPDATETIME");
        public final static Property LastDaysCount = new Property(10, int.class, "lastDaysCount", false, "LAST_DAYS_COUNT");
    }

    public BookShelfDao(DaoConfig config) {
        super(config);
    }
    
    public BookShelfDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True adds IF NOT EXISTS, so an existing table is left untouched instead of raising an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_SHELF\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMAGE\" TEXT," + // 2: image
                "\"PATH\" TEXT," + // 3: path
                "\"PROGRESS\" INTEGER NOT NULL ," + // 4: progress
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"PUBLISHER\" TEXT," + // 6: publisher
                "\"AUTHOR\" TEXT," + // 7: author
                "\"PUBLISHTIME\" TEXT," + // 8: publishtime
                "\"UPDATETIME\" INTEGER," + // 9: updatetime
                "\"LAST_DAYS_COUNT\" INTEGER NOT NULL );"); // 10: lastDaysCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_SHELF\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookShelf entity) {
        // Nullable fields are skipped rather than bound, so clearing first makes each of them NULL
        // rather than a value left from a previous use of the statement.
        stmt.clearBindings();
 
        // ID is NOT NULL, so a null id leaves position 1 unbound and the write fails on that
        // constraint.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        // No null check here: primitives always have a value, so an unset progress is written as
        // 0, which satisfies the NOT NULL column.
        stmt.bindLong(5, entity.getProgress());
        stmt.bindLong(6, entity.getTime());
 
        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(7, publisher);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(8, author);
        }
 
        String publishtime = entity.getPublishtime();
        if (publishtime != null) {
            stmt.bindString(9, publishtime);
        }
 
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(10, updatetime);
        }
        // lastDaysCount is widened from int to long, so 5 binds as 5L at position 11.
        stmt.bindLong(11, entity.getLastDaysCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookShelf entity) {
        // Same steps as the DatabaseStatement overload, for the platform statement type; the two
        // must change together.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        stmt.bindLong(5, entity.getProgress());
        stmt.bindLong(6, entity.getTime());
 
        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(7, publisher);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(8, author);
        }
 
        String publishtime = entity.getPublishtime();
        if (publishtime != null) {
            stmt.bindString(9, publishtime);
        }
 
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(10, updatetime);
        }
        stmt.bindLong(11, entity.getLastDaysCount());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The id is the first of the entity's columns, found at offset, so offset 2 reads it from
        // column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public BookShelf readEntity(Cursor cursor, int offset) {
        // Passes columns by position to the eleven-argument constructor. With offset 0, progress
        // comes from column 4 and lastDaysCount from column 10. Both are read with getInt and no
        // null check because those columns are NOT NULL.
        BookShelf entity = new BookShelf( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.getInt(offset + 4), // progress
            cursor.getLong(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // publisher
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // author
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // publishtime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // updatetime
            cursor.getInt(offset + 10) // lastDaysCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookShelf entity, int offset) {
        // Overwrites every stored field of an existing entity, nulls included; the select flag
        // keeps its current value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProgress(cursor.getInt(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setPublisher(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAuthor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPublishtime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdatetime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setLastDaysCount(cursor.getInt(offset + 10));
     }
    
    @Override
    protected final String updateKeyAfterInsert(BookShelf entity, long rowId) {
        // Returns the entity's own text id; rowId is ignored because a TEXT primary key is not the
        // rowid.
        return entity.getId();
    }
    
    @Override
    public String getKey(BookShelf entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(BookShelf entity) {
        // True only when an id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
