/*
 * Wraps one SQLiteOpenHelper and the database handle it last opened. openDatabase must run before
 * insert, update, delete, query or rawQuery, each of which passes straight through to that handle.
 * closeDatabase closes it.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MyDatabase {
	
	public enum DatabaseType {
        ReadableDatabase,
        WritableDatabase
    }

	MyDatabaseHelper myDatabaseHelper; 
	SQLiteDatabase mySQLiteDatabase;
	
	public MyDatabase(Activity activity){
		myDatabaseHelper = new MyDatabaseHelper(activity);
	}
	
	/**
	 * A null type matches neither branch and leaves the previous handle unchanged.
	 */
	public void openDatabase(DatabaseType databaseType){
		if (databaseType == DatabaseType.ReadableDatabase)
			mySQLiteDatabase = myDatabaseHelper.getReadableDatabase();
		else if (databaseType == DatabaseType.WritableDatabase)
			mySQLiteDatabase = myDatabaseHelper.getWritableDatabase();
	}

	public void insert(String table, ContentValues values){
		// The row id returned by insert is dropped, as are the row counts from update and delete
		// below.
		mySQLiteDatabase.insert(table, "", values);
	}
	
	public void update(String table, ContentValues values, String whereClause, String[] whereArgs){
		mySQLiteDatabase.update(table, values, whereClause, whereArgs);
	}
	
	public void delete(String table, String whereClause, String[] whereArgs){
		mySQLiteDatabase.delete(table, whereClause, whereArgs);
	}
	
	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor query (String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit){
		return mySQLiteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public Cursor rawQuery (String sql, String[] selectionArgs){
		return mySQLiteDatabase.rawQuery(sql, selectionArgs);
	}
	
	public void closeDatabase(){
		// After this call, the other methods need openDatabase again before they can use the
		// handle.
		mySQLiteDatabase.close();		
	}

}
