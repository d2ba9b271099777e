/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose served AAR carries only native
 * libraries that cannot load here. No encryption: the database is a plain android.database.sqlite
 * file. Only the members greenDAO's encrypted path (EncryptedDatabase) calls are present.
 */
package net.sqlcipher;

/**
 * The cursor type SQLiteDatabase.rawQuery returns; it is an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
