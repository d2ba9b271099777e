/*
 * Maps ChatMessage objects to the CHAT_MESSAGE SQLite table for greenDAO's AbstractDao, which
 * prepares the SQL and calls these hooks. Writing goes through bindValues, which fills parameters
 * 1 to 11 from the getters. Reading goes through readKey and readEntity, which read the column at
 * offset plus property ordinal. The Properties ordinals, the CREATE TABLE column order, the bind
 * indexes (ordinal plus one) and the constructor argument order must all agree. The key is a Long
 * row id that SQLite assigns on insert and that updateKeyAfterInsert copies back.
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
 * DAO for table "CHAT_MESSAGE".
*/
public class ChatMessageDao extends AbstractDao<ChatMessage, Long> {

    public static final String TABLENAME = "CHAT_MESSAGE";

    /**
     * Properties of entity ChatMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 maps to the column named _id, not ID, so queries against this table must use
         * _id; ordinals 0 to 10 are also the cursor offsets used by readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageID = new Property(1, String.class, "messageID", false, "MESSAGE_ID");
        public final static Property RoomID = new Property(2, String.class, "roomID", false, "ROOM_ID");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property DatUrl = new Property(7, String.class, "datUrl", false, "DAT_URL");
        /**
         * Protocol and Status are Integer properties stored in INTEGER columns and read back with
         * getInt.
         */
        public final static Property Protocol = new Property(8, Integer.class, "protocol", false, "PROTOCOL");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        public final static Property Timestamp = new Property(10, Long.class, "timestamp", false, "TIMESTAMP");
    }

    public ChatMessageDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // This is empty when ifNotExists is false, so a plain CREATE TABLE fails if the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite hand out ids that are never reused, even after the
        // highest row is deleted; the other ten columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MESSAGE_ID\" TEXT," + // 1: messageID
                "\"ROOM_ID\" TEXT," + // 2: roomID
                "\"UID\" TEXT," + // 3: uid
                "\"NAME\" TEXT," + // 4: name
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"CONTENT\" TEXT," + // 6: content
                "\"DAT_URL\" TEXT," + // 7: datUrl
                "\"PROTOCOL\" INTEGER," + // 8: protocol
                "\"STATUS\" INTEGER," + // 9: status
                "\"TIMESTAMP\" INTEGER);"); // 10: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessage entity) {
        // Unbound parameters are NULL in SQLite, and greenDAO reuses prepared statements. Clearing
        // first makes each field skipped below as null land as NULL instead of as the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the next row id; a non-null
        // id is stored as given and may collide with an existing row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindString(2, messageID);
        }
 
        String roomID = entity.getRoomID();
        if (roomID != null) {
            stmt.bindString(3, roomID);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String datUrl = entity.getDatUrl();
        if (datUrl != null) {
            stmt.bindString(8, datUrl);
        }
 
        Integer protocol = entity.getProtocol();
        if (protocol != null) {
            // The Integer value widens to long for bindLong, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(9, protocol);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(11, timestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindString(2, messageID);
        }
 
        String roomID = entity.getRoomID();
        if (roomID != null) {
            stmt.bindString(3, roomID);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String datUrl = entity.getDatUrl();
        if (datUrl != null) {
            stmt.bindString(8, datUrl);
        }
 
        Integer protocol = entity.getProtocol();
        if (protocol != null) {
            stmt.bindLong(9, protocol);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(11, timestamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset points at this entity's first column in the cursor, which is not 0 when other
        // selected columns come first; a NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        // With offset 0, column 0 becomes id and column 10 becomes timestamp. Each isNull check
        // comes first because getLong and getInt return primitives and cannot express NULL.
        ChatMessage entity = new ChatMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // messageID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // roomID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // datUrl
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // protocol
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        // Refills an existing object instead of creating a new one; every field is overwritten,
        // even with null, so nothing from its earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoomID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDatUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProtocol(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setTimestamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        // Called after an insert with the row id that SQLite reported; storing it makes hasKey
        // true, so later updates and deletes can find the row. For example, inserting a message
        // with a null id into a table whose highest id ever used is 41 sets the id to 42 and
        // returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatMessage entity) {
        // Returns null for a null entity instead of throwing; hasKey below has no such check and
        // needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(ChatMessage entity) {
        // True only once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true: every column has a setter on ChatMessage, and the refilling readEntity
        // overload depends on them.
        return true;
    }
    
}
