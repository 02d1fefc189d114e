/*
 * Opens or creates an app-private SQLite database and makes sure its btnColorList table, with TEXT
 * columns id, value and flag, exists. createTable calls create, then checks sqlite_master through
 * hasTable before issuing the CREATE, so repeated calls do not fail on an existing table. The
 * returned open handle is left for the caller to close.
 */
package com.draberia.msurvey.txds;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 查勘定损工具的数据库操作
 */
public class SetLossToolDB {

	public static final String DATABASE_NAME = "setlosstoll.db";
	public static final int DATABASE_VERSION = 1;
	public static String btnColorSql = "create table btnColorList(id TEXT,value TEXT,flag TEXT);";

	/**
	 * 创建或打开数据库
	 * 
	 * @param context
	 */
	public static SQLiteDatabase create(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME,
				Context.MODE_PRIVATE, null);
		return db;
	}

	/**
	 * 创建表
	 * 
	 * @param context
	 */
	public static SQLiteDatabase createTable(Context context) {
		SQLiteDatabase db = create(context);
		if (!hasTable(db, "btnColorList")) {
			db.execSQL(btnColorSql);
		}
		return db;
	}

	/**
	 * 检查表是否存在
	 * 
	 * @param db
	 * @param table
	 */
	public static boolean hasTable(SQLiteDatabase db, String table) {
		// A null name returns false without running a query.
		if (null == table) {
			return false;
		}
		boolean has = false;
		Cursor cur = null;
		try {
			String tablesql = "SELECT count(*) as c FROM Sqlite_master  WHERE type ='table' AND name =?";
			String[] selectionArgs = { table };
			cur = db.rawQuery(tablesql, selectionArgs);
			// count(*) always yields one row; a count above 0 means a table by that name exists.
			if (cur.moveToNext()) {
				int count = cur.getInt(0);
				if (count > 0) {
					has = true;
				}
			}
		} finally {
			// The cursor is closed in finally, and it is still null here if rawQuery threw.
			if (null != cur)
				cur.close();
		}
		return has;
	}

}
