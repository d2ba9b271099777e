/*
 * Maps User objects to rows of the USER table and back, with the String uid as primary key.
 * Properties gives each of the 21 fields an ordinal that is also its cursor column (offset +
 * ordinal) and, plus one, its statement parameter, so createTable, both bindValues methods and
 * both readEntity methods must keep the same column order. The base AbstractDao drives them: it
 * binds an entity into a prepared insert or update statement, reads rows back through a cursor,
 * and asks for keys through readKey, getKey and hasKey. A null field becomes SQL NULL on the way
 * in and null on the way out, except chief, which is stored as 0 or 1.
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
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, String> {

    /**
     * Must match the quoted table name that createTable and dropTable write into their SQL.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, whether it is the primary key, and column
         * name; Uid is the only key. The ordinal is the column's position in createTable and the
         * offset readEntity adds, so a new column must take the next ordinal everywhere.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Image = new Property(5, String.class, "image", false, "IMAGE");
        /**
         * Gender is a boxed Integer so a NULL column can come back as null; it is stored in an
         * INTEGER column.
         */
        public final static Property Gender = new Property(6, Integer.class, "gender", false, "GENDER");
        public final static Property Company = new Property(7, String.class, "company", false, "COMPANY");
        public final static Property Group = new Property(8, String.class, "group", false, "GROUP");
        public final static Property GroupName = new Property(9, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Department = new Property(10, String.class, "department", false, "DEPARTMENT");
        public final static Property Title = new Property(11, String.class, "title", false, "TITLE");
        public final static Property TitleId = new Property(12, String.class, "titleId", false, "TITLE_ID");
        public final static Property TitleInParty = new Property(13, String.class, "titleInParty", false, "TITLE_IN_PARTY");
        public final static Property TitleInPartyBranchID = new Property(14, String.class, "titleInPartyBranchID", false, "TITLE_IN_PARTY_BRANCH_ID");
        public final static Property TitleInPartyBranchName = new Property(15, String.class, "titleInPartyBranchName", false, "TITLE_IN_PARTY_BRANCH_NAME");
        public final static Property PopulationType = new Property(16, String.class, "populationType", false, "POPULATION_TYPE");
        public final static Property PopulationTypeId = new Property(17, String.class, "populationTypeId", false, "POPULATION_TYPE_ID");
        public final static Property PartyGroup = new Property(18, String.class, "partyGroup", false, "PARTY_GROUP");
        public final static Property Tag = new Property(19, String.class, "tag", false, "TAG");
        /**
         * Chief uses primitive boolean, so it can't be null; its column is NOT NULL and holds 0 or
         * 1.
         */
        public final static Property Chief = new Property(20, boolean.class, "chief", false, "CHIEF");
    }

    /**
     * Builds the DAO from the table config alone, without a session.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used when the DAO belongs to a DaoSession, which the base class keeps.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "USER" ..., so
        // calling it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every name is double-quoted because GROUP is an SQL keyword and would not parse bare.
        // UID is TEXT PRIMARY KEY NOT NULL, so a row needs a non-null uid; CHIEF is the only other
        // NOT NULL column, and GENDER and CHIEF are INTEGER while the rest are TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"NAME\" TEXT," + // 1: name
                "\"ACCOUNT\" TEXT," + // 2: account
                "\"PHONE\" TEXT," + // 3: phone
                "\"EMAIL\" TEXT," + // 4: email
                "\"IMAGE\" TEXT," + // 5: image
                "\"GENDER\" INTEGER," + // 6: gender
                "\"COMPANY\" TEXT," + // 7: company
                "\"GROUP\" TEXT," + // 8: group
                "\"GROUP_NAME\" TEXT," + // 9: groupName
                "\"DEPARTMENT\" TEXT," + // 10: department
                "\"TITLE\" TEXT," + // 11: title
                "\"TITLE_ID\" TEXT," + // 12: titleId
                "\"TITLE_IN_PARTY\" TEXT," + // 13: titleInParty
                "\"TITLE_IN_PARTY_BRANCH_ID\" TEXT," + // 14: titleInPartyBranchID
                "\"TITLE_IN_PARTY_BRANCH_NAME\" TEXT," + // 15: titleInPartyBranchName
                "\"POPULATION_TYPE\" TEXT," + // 16: populationType
                "\"POPULATION_TYPE_ID\" TEXT," + // 17: populationTypeId
                "\"PARTY_GROUP\" TEXT," + // 18: partyGroup
                "\"TAG\" TEXT," + // 19: tag
                "\"CHIEF\" INTEGER NOT NULL );"); // 20: chief
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails with an SQL error; with
        // true it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through the Database abstraction; parameter n holds the
     * field with ordinal n - 1, so uid is parameter 1 and chief parameter 21. It must stay
     * identical to the SQLiteStatement overload below.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Statements are reused between entities; since null fields are skipped rather than bound,
        // clearing first makes each skipped parameter NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        // A null uid leaves parameter 1 NULL, which the NOT NULL primary key rejects on insert.
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        // The Integer unboxes to the long that bindLong takes; a gender of 2 is stored as 2, a
        // null one as NULL.
        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(7, gender);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(8, company);
        }
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(9, group);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(10, groupName);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(11, department);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(12, title);
        }
 
        String titleId = entity.getTitleId();
        if (titleId != null) {
            stmt.bindString(13, titleId);
        }
 
        String titleInParty = entity.getTitleInParty();
        if (titleInParty != null) {
            stmt.bindString(14, titleInParty);
        }
 
        String titleInPartyBranchID = entity.getTitleInPartyBranchID();
        if (titleInPartyBranchID != null) {
            stmt.bindString(15, titleInPartyBranchID);
        }
 
        String titleInPartyBranchName = entity.getTitleInPartyBranchName();
        if (titleInPartyBranchName != null) {
            stmt.bindString(16, titleInPartyBranchName);
        }
 
        String populationType = entity.getPopulationType();
        if (populationType != null) {
            stmt.bindString(17, populationType);
        }
 
        String populationTypeId = entity.getPopulationTypeId();
        if (populationTypeId != null) {
            stmt.bindString(18, populationTypeId);
        }
 
        String partyGroup = entity.getPartyGroup();
        if (partyGroup != null) {
            stmt.bindString(19, partyGroup);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(20, tag);
        }
        // Bound on every call: true becomes 1 and false 0, which satisfies the NOT NULL CHIEF
        // column.
        stmt.bindLong(21, entity.isChief() ? 1L: 0L);
    }

    /**
     * Same binding for a raw Android SQLiteStatement; any change to the column list has to be made
     * in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        Integer gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(7, gender);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(8, company);
        }
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(9, group);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(10, groupName);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(11, department);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(12, title);
        }
 
        String titleId = entity.getTitleId();
        if (titleId != null) {
            stmt.bindString(13, titleId);
        }
 
        String titleInParty = entity.getTitleInParty();
        if (titleInParty != null) {
            stmt.bindString(14, titleInParty);
        }
 
        String titleInPartyBranchID = entity.getTitleInPartyBranchID();
        if (titleInPartyBranchID != null) {
            stmt.bindString(15, titleInPartyBranchID);
        }
 
        String titleInPartyBranchName = entity.getTitleInPartyBranchName();
        if (titleInPartyBranchName != null) {
            stmt.bindString(16, titleInPartyBranchName);
        }
 
        String populationType = entity.getPopulationType();
        if (populationType != null) {
            stmt.bindString(17, populationType);
        }
 
        String populationTypeId = entity.getPopulationTypeId();
        if (populationTypeId != null) {
            stmt.bindString(18, populationTypeId);
        }
 
        String partyGroup = entity.getPartyGroup();
        if (partyGroup != null) {
            stmt.bindString(19, partyGroup);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(20, tag);
        }
        // As above, chief is written as 1 or 0 on every call.
        stmt.bindLong(21, entity.isChief() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column at offset, read as a String; a NULL UID yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User from the row, reading column offset + i for field i in ordinal order,
        // so the arguments must follow the User constructor's parameter order. Each nullable
        // column is checked with isNull first because getInt returns a primitive int and can't
        // report NULL, and getString is treated the same way. Chief is read with getShort, and any
        // non-zero value counts as true.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // gender
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // company
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // group
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // groupName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // department
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // title
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // titleId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // titleInParty
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // titleInPartyBranchID
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // titleInPartyBranchName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // populationType
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // populationTypeId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // partyGroup
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // tag
            cursor.getShort(offset + 20) != 0 // chief
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing User from the row with the same offsets and null
        // checks as the constructor path, for example when the base class refreshes an entity
        // already in memory.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // setGender gets null for a NULL column, otherwise the int boxed to Integer.
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCompany(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroup(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGroupName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDepartment(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTitleId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTitleInParty(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTitleInPartyBranchID(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTitleInPartyBranchName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPopulationType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPopulationTypeId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPartyGroup(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setTag(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // A CHIEF value of 1 sets true, 0 sets false.
        entity.setChief(cursor.getShort(offset + 20) != 0);
     }
    
    /**
     * The rowId SQLite assigned is ignored: the key is the uid the entity already carried into the
     * insert, so nothing on the entity changes.
     */
    @Override
    protected final String updateKeyAfterInsert(User entity, long rowId) {
        return entity.getUid();
    }
    
    /**
     * Returns null for a null entity instead of failing, else the uid, which may itself be null.
     */
    @Override
    public String getKey(User entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /**
     * True once a uid is set; an entity without one has no key to update or delete by.
     */
    @Override    
    public boolean hasKey(User entity) {
        return entity.getUid() != null;
    }

    /**
     * Tells the base class that User can be changed after creation, so it runs
     * updateKeyAfterInsert after an insert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
