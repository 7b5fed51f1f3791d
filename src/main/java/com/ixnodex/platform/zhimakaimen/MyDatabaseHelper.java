/*
 * Creates the app's SQLite database file, with customer, operation and product tables, and
 * rebuilds it when the version changes. SQLiteOpenHelper calls onCreate when the file is first
 * opened and onUpgrade when the stored version is lower than the one passed in.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper{
	
	private static final String dbName = "zhimakaimen";
	/**
	 * Raising this number makes onUpgrade run on devices that already hold version 1.
	 */
	private static final int dbVersion = 1;
	 
	public MyDatabaseHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	/**
	 * Opens a database with a different file name but the same version and schema.
	 */
	public MyDatabaseHelper(Context context, String name) {
		super(context, name, null, dbVersion);
	}
	
	public MyDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	    // onCreate runs only for a new file. The passport column is the primary key, so each
	    // passport appears at most once in customer.
	    db.execSQL("create table if not exists customer(passport varchar(50) primary key not null,phone varchar(30),phone_confirmed bit,nickname varchar(50),figure text,sex bit)");
		// AUTOINCREMENT means ids in operation and product are never reused, even after their rows
		// are deleted.
		db.execSQL("create table if not exists operation(id INTEGER PRIMARY KEY AUTOINCREMENT,passport varchar(50) not null,catalog varchar(50),description varchar(100),icon varchar(100),opertime datetime)");
		db.execSQL("create table if not exists product(id INTEGER PRIMARY KEY AUTOINCREMENT,product varchar(50) not null,description varchar(100),introduction varchar(1024),icon varchar(100),banner varchar(100),addtime datetime)");
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all three tables and rebuilds them empty, so stored rows are
		// lost on upgrade.
		db.execSQL("drop table if exists customer");
		db.execSQL("drop table if exists operation");
		db.execSQL("drop table if exists product");
		onCreate(db);
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		} 

}
