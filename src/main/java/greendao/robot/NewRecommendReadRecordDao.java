/*
 * Maps NewRecommendReadRecord objects to a one-column SQLite table through greenDAO's AbstractDao,
 * so a row holds nothing but its TEXT key. Whether a row with a given id exists is the only thing
 * the table records. bindValues, readKey and readEntity all work on that single column.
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
 * DAO for table "NEW_RECOMMEND_READ_RECORD".
*/
public class NewRecommendReadRecordDao extends AbstractDao<NewRecommendReadRecord, String> {

    public static final String TABLENAME = "NEW_RECOMMEND_READ_RECORD";

    /**
     * Properties of entity NewRecommendReadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
    }

    public NewRecommendReadRecordDao(DaoConfig config) {
        super(config);
    }
    
    public NewRecommendReadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is the only column and a NOT NULL primary key, so a plain insert of the same id twice
        // fails, and so does a null id.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_RECOMMEND_READ_RECORD\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_RECOMMEND_READ_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewRecommendReadRecord entity) {
        // Clearing first keeps a null id from inheriting the previous entity's binding; the
        // parameter then stays NULL and the insert is rejected.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewRecommendReadRecord entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public NewRecommendReadRecord readEntity(Cursor cursor, int offset) {
        // The key and the entity are the same single column, so readKey and readEntity read
        // identical data at the given offset.
        NewRecommendReadRecord entity = new NewRecommendReadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NewRecommendReadRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    @Override
    protected final String updateKeyAfterInsert(NewRecommendReadRecord entity, long rowId) {
        // The String id is the key, so the SQLite rowId passed in is ignored and the entity is
        // left unchanged.
        return entity.getId();
    }
    
    @Override
    public String getKey(NewRecommendReadRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(NewRecommendReadRecord entity) {
        // An entity with a null id reports no key and cannot be stored, given the NOT NULL column.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
