/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose served AAR carries only native
 * libraries that cannot load here. No encryption: every call hands on to a plain
 * android.database.sqlite.SQLiteDatabase, and the password given to SQLiteOpenHelper is ignored.
 * Only the members greenDAO's encrypted path (EncryptedDatabase, EncryptedHelper) calls are present.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {

    /** Passed as null by greenDAO; kept for the SQLiteOpenHelper constructor's signature. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase delegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    /** SQLCipher loads its native libraries here; this stand-in has none to load. */
    public static void loadLibs(Context context) {
    }

    public void beginTransaction() {
        delegate.beginTransaction();
    }

    public void endTransaction() {
        delegate.endTransaction();
    }

    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    public void execSQL(String sql) {
        delegate.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        delegate.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(delegate.compileStatement(sql));
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new PlainCursor(delegate.rawQuery(sql, selectionArgs));
    }

    public boolean isDbLockedByCurrentThread() {
        return delegate.isDbLockedByCurrentThread();
    }

    public void close() {
        delegate.close();
    }

    private static class PlainCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        PlainCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
