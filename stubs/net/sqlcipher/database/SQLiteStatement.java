/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose served AAR carries only native
 * libraries that cannot load here. No encryption: every call hands on to a plain
 * android.database.sqlite.SQLiteStatement. Only the members greenDAO's EncryptedDatabaseStatement
 * calls are present.
 */
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement delegate;

    SQLiteStatement(android.database.sqlite.SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    public void execute() {
        delegate.execute();
    }

    public long simpleQueryForLong() {
        return delegate.simpleQueryForLong();
    }

    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    public long executeInsert() {
        return delegate.executeInsert();
    }

    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    public void clearBindings() {
        delegate.clearBindings();
    }

    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    public void close() {
        delegate.close();
    }
}
