/*
 * Maps ReadRecord beans to the READ_RECORD table through the hooks greenDAO's AbstractDao calls on
 * insert, update and load. bindValues writes the ten fields into slots 1 to 10 in Properties
 * order, and readKey and readEntity read them back from a cursor starting at an offset. The key is
 * the caller's String id; updateKeyAfterInsert returns it unchanged rather than taking SQLite's
 * row id. Every field but id may be null, and a null field is stored as NULL and read back as
 * null.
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
 * DAO for table "READ_RECORD".
*/
public class ReadRecordDao extends AbstractDao<ReadRecord, String> {

    public static final String TABLENAME = "READ_RECORD";

    /**
     * Properties of entity ReadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key in column ID, text and supplied by the caller; ordinal 0 puts it first in
         * every bind and cursor read.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property Publisher = new Property(4, String.class, "publisher", false, "PUBLISHER");
        public final static Property Publishtime = new Property(5, String.class, "publishtime", false, "PUBLISHTIME");
        public final static Property File = new Property(6, String.class, "file", false, "FILE");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        /**
         * Ordinal 8 is the only Long field, stored as INTEGER; publishtime at ordinal 5 stays
         * text.
         */
        public final static Property Updatetime = new Property(8, Long.class, "updatetime", false, "UPDATETIME");
        public final static Property RunningTitle = new Property(9, String.class, "runningTitle", false, "RUNNING_TITLE");
    }

    public ReadRecordDao(DaoConfig config) {
        super(config);
    }
    
    public ReadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adds IF NOT EXISTS only when asked; without it the statement fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Ten columns, in the order of the Property ordinals 0 to 9; only ID carries NOT NULL, so
        // a record without an id cannot be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"READ_RECORD\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"AUTHOR\" TEXT," + // 3: author
                "\"PUBLISHER\" TEXT," + // 4: publisher
                "\"PUBLISHTIME\" TEXT," + // 5: publishtime
                "\"FILE\" TEXT," + // 6: file
                "\"IMAGE\" TEXT," + // 7: image
                "\"UPDATETIME\" INTEGER," + // 8: updatetime
                "\"RUNNING_TITLE\" TEXT);"); // 9: runningTitle
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReadRecord entity) {
        // Clears every slot first, so a field that is null now is written as NULL and not as a
        // value left from an earlier bind.
        stmt.clearBindings();
 
        String id = entity.getId();
        // A null id leaves slot 1 unbound, and the NOT NULL constraint then rejects the row.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // type is an Integer widened to long; readEntity reads it back with getInt.
            stmt.bindLong(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
 
        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(5, publisher);
        }
 
        String publishtime = entity.getPublishtime();
        if (publishtime != null) {
            stmt.bindString(6, publishtime);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(7, file);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            // Bound as a full long, and getLong reads it back without narrowing.
            stmt.bindLong(9, updatetime);
        }
 
        String runningTitle = entity.getRunningTitle();
        if (runningTitle != null) {
            stmt.bindString(10, runningTitle);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReadRecord entity) {
        // Same binding as the DatabaseStatement overload, for a raw SQLiteStatement; a new or
        // moved column has to be changed in both.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
 
        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(5, publisher);
        }
 
        String publishtime = entity.getPublishtime();
        if (publishtime != null) {
            stmt.bindString(6, publishtime);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(7, file);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        Long updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindLong(9, updatetime);
        }
 
        String runningTitle = entity.getRunningTitle();
        if (runningTitle != null) {
            stmt.bindString(10, runningTitle);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads just the text key at column offset, null when NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ReadRecord readEntity(Cursor cursor, int offset) {
        // Builds a new bean from columns offset to offset+9; e.g. a row with only ID and NAME
        // filled gives a bean whose other eight fields are null.
        ReadRecord entity = new ReadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // author
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // publisher
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // publishtime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // file
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // updatetime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // runningTitle
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReadRecord entity, int offset) {
        // Refills an existing bean in place, overwriting all ten fields, with null for NULL
        // columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPublisher(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPublishtime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdatetime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setRunningTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ReadRecord entity, long rowId) {
        // rowId is ignored: the key is the id already in the bean, so nothing needs to be written
        // back.
        return entity.getId();
    }
    
    @Override
    public String getKey(ReadRecord entity) {
        // A null entity has no key and gets null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(ReadRecord entity) {
        // Dereferences entity, so unlike getKey a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
