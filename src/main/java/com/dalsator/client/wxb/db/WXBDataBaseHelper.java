/*
 * Keeps one process-wide SQLiteOpenHelper for "weixiaobao.db" and caches a writable database
 * handle on it. getInstance must run before openDatabase, because openDatabase goes through the
 * static mHelper. onCreate builds the related-person table, while onUpgrade drops it and rebuilds
 * it, discarding the stored rows.
 */
package com.dalsator.client.wxb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WXBDataBaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "WXBDataBaseHelper=========devuser";
	public static final String DATABASE_NAME = "weixiaobao.db";
	public static final int DATABASE_VERSION = 1;
	private SQLiteDatabase db;
	private static WXBDataBaseHelper mHelper;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two helpers. The Context is used
	 * only on the call that creates the instance; later calls ignore it.
	 */
	public static synchronized WXBDataBaseHelper getInstance(Context ctx) {
		if (mHelper == null)
			mHelper = new WXBDataBaseHelper(ctx);
		return mHelper;
	}
	
	/**
	 * Reuses the cached handle while it is open. Otherwise it asks the helper for one, which runs
	 * onCreate or onUpgrade on first open when needed.
	 */
	public SQLiteDatabase openDatabase() {
		if(db == null || !db.isOpen())
		db = mHelper.getWritableDatabase();
		return db;
	}

	/**
	 * Closes both the handle and the helper and clears db, so the next openDatabase reopens. Does
	 * nothing if the handle is already closed or was never opened.
	 */
	public void closeDatabase() {
		if (db != null && db.isOpen()){
			db.close();
			mHelper.close();
			db = null;
			}
	}
	
	private WXBDataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	private WXBDataBaseHelper(Context context){
		   super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(RelatedPersonTableMetaData.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all stored related persons before the table is recreated.
		dropAllTable(db);
		onCreate(db);
	}
	
	public void dropAllTable(SQLiteDatabase db){
		db.execSQL(RelatedPersonTableMetaData.DROP_TABLE_SQL);
	}
}
