/*
 * Stores scanned books in the scanbook table of the SQLite file che.db, mapping each row to and
 * from MyScanBook. The constructor opens the database once through ScanBookOpenHelper so that the
 * table exists. After that, each public method reopens the shared database field, does its work
 * and closes it again. saveBook turns a BookObj into a MyScanBook with toScanBook, then inserts it
 * or updates it depending on whether getBookById finds its _id.
 */
package com.ixletia.db.sqlitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixletia.bean.BookObj;

import java.util.ArrayList;

import utils.FBReaderHelper;

/**
 * 保存扫描书籍在数据库的操作类
 *
 */
public class ScanBookDao {
    Context context;
	ScanBookOpenHelper helper;
	/**
	 * Shared handle, reassigned from helper.getWritableDatabase() by each method and closed at the
	 * end of that method, so it is not kept open between calls.
	 */
	SQLiteDatabase database;
	/**
	 * Opening a writable database here makes the helper create the file and the scanbook table at
	 * version 1 if they are absent. It is closed at once because every later method opens its own
	 * handle.
	 */
	public ScanBookDao(Context context) {
		if (database == null) {
			this.context = context;
			helper = new ScanBookOpenHelper(context, "che.db", 1);
			database = helper.getWritableDatabase();
			database.close();
		}
	}
	
	/**
	 *  获取数据库所有书籍
	 */
	public ArrayList<MyScanBook> getAllBooks() {
		database = helper.getWritableDatabase();
		// select * returns columns in table order (_id, name, image, path, progress, time, words,
		// publisher, author, publishtime, updatetime), which is the order the indexes 0 to 10
		// below assume. An empty table yields an empty list, not null.
		Cursor cursor = database.rawQuery("select * from scanbook", null);
		ArrayList<MyScanBook> books = new ArrayList<MyScanBook>();

		while (cursor.moveToNext()) {
			MyScanBook book = new MyScanBook();
			book.setId(cursor.getString(0));
			book.setName(cursor.getString(1));
			book.setImage(cursor.getString(2));
			book.setPath(cursor.getString(3));
			book.setProgress(cursor.getInt(4));
			book.setTime(cursor.getLong(5));
			book.setWords(cursor.getInt(6));
			book.setPublisher(cursor.getString(7));
			book.setAuthor(cursor.getString(8));
			book.setPublishtime(cursor.getString(9));
			book.setUpdatetime(cursor.getLong(10));
			books.add(book);
		}
		cursor.close();
		database.close();
		return books;
	}


	/**
	 * Returns the row with this _id, or null when none matches. Because _id is the primary key
	 * there is at most one row, so the loop body runs at most once and returns. The cursor indexes
	 * follow the columns array, not the table order.
	 */
	public MyScanBook getBookById(String id) {
		database = helper.getWritableDatabase();
		String[] columns = {"_id", "name", "image","path","progress","time","words", "publisher", "author", "publishtime", "updatetime"};
		String selection = "_id=?";
		String[] selectionArgs = { String.valueOf(id) };
		Cursor cursor = database.query("scanbook", columns, selection, selectionArgs, null, null, null);
		MyScanBook book = new MyScanBook();

		while (cursor.moveToNext()) {
			book.setId(cursor.getString(0));
			book.setName(cursor.getString(1));
			book.setImage(cursor.getString(2));
			book.setPath(cursor.getString(3));
			book.setProgress(cursor.getInt(4));
			book.setTime(cursor.getLong(5));
			book.setWords(cursor.getInt(6));
			book.setPublisher(cursor.getString(7));
			book.setAuthor(cursor.getString(8));
			book.setPublishtime(cursor.getString(9));
			book.setUpdatetime(cursor.getLong(10));
			cursor.close();
			database.close();
			return book;

		}
		cursor.close();
		database.close();
		return null;
	}
	
	
	/**
	 * Writes every field, including _id. SQLiteDatabase.insert does not throw when the _id already
	 * exists; it returns -1 and leaves the table unchanged. saveBook checks getBookById first and
	 * sends existing ids to updateBook.
	 */
	public void insertBook(MyScanBook book) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", book.getId());
		values.put("name", book.getName());
        values.put("image",book.getImage());
        values.put("path",book.getPath());
        values.put("progress",book.getProgress());
        values.put("time",book.getTime());
        values.put("words",book.getWords());
		values.put("publisher", book.getPublisher());
		values.put("author", book.getAuthor());
		values.put("publishtime", book.getPublishtime());
		values.put("updatetime", book.getUpdatetime());
		database.insert("scanbook", null, values);
		database.close();

	}
	
	/**
	 * Deletes by _id only and ignores the other fields of book. An unknown id deletes nothing.
	 */
	public void deleteBook(MyScanBook book) {
		database = helper.getWritableDatabase();
		String whereClause = "_id=?";
		String[] whereArgs = { String.valueOf(book.getId()) };
		database.delete("scanbook", whereClause, whereArgs);
		database.close();

	}
	
	/**
	 * Overwrites every column except _id on the row matching the book's id. When no row matches,
	 * update changes nothing and no row is inserted.
	 */
	public void updateBook(MyScanBook book) {
		database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", book.getName());
		values.put("image",book.getImage());
		values.put("path",book.getPath());
		values.put("progress",book.getProgress());
		values.put("time",book.getTime());
		values.put("words",book.getWords());
		values.put("publisher", book.getPublisher());
		values.put("author", book.getAuthor());
		values.put("publishtime", book.getPublishtime());
		values.put("updatetime", book.getUpdatetime());

		String whereClause = "_id=?";
		String[] whereArgs = { String.valueOf(book.getId()) };
		database.update("scanbook", values, whereClause, whereArgs);
		database.close();

	}
	
	/**
	 * Applies the same column updates as updateBook to each book, all through one open handle. A
	 * null list opens and closes the database without writing anything.
	 */
	public void updateBooks(ArrayList<MyScanBook> books) {
		database = helper.getWritableDatabase();
		if (books != null) {
			for (int i = 0; i < books.size(); i++) {
				MyScanBook book = books.get(i);
				ContentValues values = new ContentValues();
				values.put("name", book.getName());
				values.put("image",book.getImage());
				values.put("path",book.getPath());
				values.put("progress",book.getProgress());
				values.put("time",book.getTime());
				values.put("words",book.getWords());
				values.put("publisher", book.getPublisher());
				values.put("author", book.getAuthor());
				values.put("publishtime", book.getPublishtime());
				values.put("updatetime", book.getUpdatetime());

				String whereClause = "_id=?";
				String[] whereArgs = { String.valueOf(book.getId()) };
				database.update("scanbook", values, whereClause, whereArgs);
			}
		}
		database.close();
	}
	
	/**
	 * toScanBook sets progress and time to 0 and updatetime to the current time, so for an
	 * existing row updateBook overwrites the stored progress and time with 0. If conversion fails,
	 * scanBook is null and nothing is written. getBookById, insertBook and updateBook each open
	 * and close the database themselves.
	 */
	public void saveBook(BookObj remoteBook) {
		database = helper.getWritableDatabase();
		MyScanBook scanBook=toScanBook(remoteBook);
		if(scanBook!=null){
			if(getBookById(scanBook.getId())==null){
				insertBook(scanBook);
			}else{
				updateBook(scanBook);
			}
		}
		database.close();
	}

	/**
	 * Any exception while reading remoteBook or building the path, for example from a null
	 * remoteBook, is printed and turned into a null result instead of being thrown. words is not
	 * set here.
	 */
	public static MyScanBook toScanBook(BookObj remoteBook) {
		MyScanBook scanBook;
		try {
			scanBook = new MyScanBook();
			scanBook.setId(remoteBook.getId());
			scanBook.setName(remoteBook.getName());
			scanBook.setImage(remoteBook.getCoverImage());
			scanBook.setUpdatetime(System.currentTimeMillis());
			scanBook.setPath(FBReaderHelper.getPrivateBookPath(remoteBook));
			scanBook.setPublisher(remoteBook.getPublisher());
			scanBook.setAuthor(remoteBook.getAuthor());
			scanBook.setPublishtime(remoteBook.getPublishTime());
			scanBook.setProgress(0);
			scanBook.setTime(0L);
		} catch (Exception e) {
			e.printStackTrace();
			scanBook=null;
		}
		return scanBook;
	}
	
}
