/*
 * Maps BookInfo objects to the BOOK_INFO table through greenDAO's AbstractDao, keyed by the text
 * bookId_server. Property ordinals, the column order in createTable, bind indexes (ordinal + 1)
 * and cursor offsets (offset + ordinal) must match. For example, Version at ordinal 4 binds to
 * parameter 5 and is read at offset + 4. The four numeric fields are all primitives, so only the
 * key can be NULL on either side.
 */
package greendao.robot;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BookInfoDao extends AbstractDao<BookInfo, String> {

    public static final String TABLENAME = "BOOK_INFO";

    /**
     * Properties of entity BookInfo.
     */
    public static class Properties {
        public final static Property BookId_server = new Property(0, String.class, "bookId_server", true, "BOOK_ID_SERVER");
        public final static Property BookId = new Property(1, long.class, "bookId", false, "BOOK_ID");
        /**
         * paragraphsNumber is an int stored as INTEGER: it is widened through bindLong and read
         * back with getInt.
         */
        public final static Property ParagraphsNumber = new Property(2, int.class, "paragraphsNumber", false, "PARAGRAPHS_NUMBER");
        public final static Property TextsNumber = new Property(3, long.class, "textsNumber", false, "TEXTS_NUMBER");
        public final static Property Version = new Property(4, long.class, "version", false, "VERSION");
    }


    public BookInfoDao(DaoConfig config) {
        super(config);
    }
    
    public BookInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true produces IF NOT EXISTS, so calling this again on an existing table does
        // nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except the key is INTEGER NOT NULL because the matching fields are
        // primitives and cannot be null.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_INFO\" (" + //
                "\"BOOK_ID_SERVER\" TEXT PRIMARY KEY NOT NULL ," + // 0: bookId_server
                "\"BOOK_ID\" INTEGER NOT NULL ," + // 1: bookId
                "\"PARAGRAPHS_NUMBER\" INTEGER NOT NULL ," + // 2: paragraphsNumber
                "\"TEXTS_NUMBER\" INTEGER NOT NULL ," + // 3: textsNumber
                "\"VERSION\" INTEGER NOT NULL );"); // 4: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_INFO\"";
        // Without IF EXISTS, dropping a table that is not there makes execSQL throw.
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookInfo entity) {
        // Clearing first ensures a null key ends up NULL rather than keeping the previous bind.
        stmt.clearBindings();
 
        String bookId_server = entity.getBookId_server();
        if (bookId_server != null) {
            // A null bookId_server leaves parameter 1 NULL, which the NOT NULL primary key rejects
            // on insert.
            stmt.bindString(1, bookId_server);
        }
        // Primitives are always bound, so an unset number is stored as 0, never NULL.
        stmt.bindLong(2, entity.getBookId());
        stmt.bindLong(3, entity.getParagraphsNumber());
        stmt.bindLong(4, entity.getTextsNumber());
        stmt.bindLong(5, entity.getVersion());
    }

    /**
     * Mirrors the DatabaseStatement overload for SQLiteStatement; change both together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BookInfo entity) {
        stmt.clearBindings();
 
        String bookId_server = entity.getBookId_server();
        if (bookId_server != null) {
            stmt.bindString(1, bookId_server);
        }
        stmt.bindLong(2, entity.getBookId());
        stmt.bindLong(3, entity.getParagraphsNumber());
        stmt.bindLong(4, entity.getTextsNumber());
        stmt.bindLong(5, entity.getVersion());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public BookInfo readEntity(Cursor cursor, int offset) {
        // Only column 0 is checked for NULL. Columns 1 to 4 are NOT NULL and are read directly,
        // with getInt used only for paragraphsNumber.
        BookInfo entity = new BookInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bookId_server
            cursor.getLong(offset + 1), // bookId
            cursor.getInt(offset + 2), // paragraphsNumber
            cursor.getLong(offset + 3), // textsNumber
            cursor.getLong(offset + 4) // version
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookInfo entity, int offset) {
        // Refills the given object in place; a NULL key column sets bookId_server to null.
        entity.setBookId_server(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBookId(cursor.getLong(offset + 1));
        entity.setParagraphsNumber(cursor.getInt(offset + 2));
        entity.setTextsNumber(cursor.getLong(offset + 3));
        entity.setVersion(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(BookInfo entity, long rowId) {
        // The key is the text bookId_server, so rowId is ignored.
        return entity.getBookId_server();
    }
    
    @Override
    public String getKey(BookInfo entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getBookId_server();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(BookInfo entity) {
        // This dereferences entity directly, so it must not be null.
        return entity.getBookId_server() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
