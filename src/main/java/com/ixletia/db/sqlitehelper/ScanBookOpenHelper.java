/*
 * Opens the named SQLite file at the given version with the default cursor factory, and builds the
 * single scanbook table when the file is first created.
 */
package com.ixletia.db.sqlitehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类,调用父类方法
 *
 */
public class ScanBookOpenHelper extends SQLiteOpenHelper {



	public ScanBookOpenHelper(Context context, String name,
								  int version) {
		super(context, name, null, version);
	}

	/**
	 * The column order here is the order getAllBooks reads by index after select *. _id is a text
	 * primary key, so a duplicate id is rejected.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建数据表
		db.execSQL("create table scanbook (_id varchar PRIMARY KEY ,name varchar,image varchar,path varchar,progress int,time int,words int,publisher varchar,author varchar,publishtime varchar,updatetime int)");
	}

	/**
	 * Empty, so raising the version leaves the existing table and its data unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
