/*
 * Reads bank reference tables from a local SQLite file: area codes and names in ts_bankarea, banks
 * in ts_banknew and branch accounts in ts_bankaccount. Each method takes an open SQLiteDatabase
 * such as the one openDb returns. The list methods hand back open cursors that the caller must
 * close, while the two name lookups close their own cursor and return "" when no row matches.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draberia.msurvey.util.Util;

public class BankAreaData {
	public static final String PATH = "/msurvey/bankArea.db";

	/**
	 * Returns null if opening throws, so check the handle before passing it on.
	 */
	public static SQLiteDatabase openDb() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Util.getSDPath() + PATH, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		return db;
	}

	public static Cursor fetchBankList(SQLiteDatabase db) {
		Cursor cursor = db.query("ts_banknew", null, null, null, null, null,
				"bankcode");
		return cursor;
	}

	/**
	 * Keeps areas whose first two code characters appear among the prefixes of codes not starting
	 * with '90', which drops every '90' code, and whose name begins with selectionArgs[0]; for
	 * example, an argument "Ha" matches names starting "Ha". Unlike most methods here, it is an
	 * instance method.
	 */
	public Cursor fetchBigAreaList(SQLiteDatabase db, String[] selectionArgs) {
		String sql = "select areacode, areaname from ts_bankarea where substr(areacode,1, 2) in "
				+ "(select distinct substr(areacode,1, 2) from ts_bankarea where areacode "
				+ "not like '90%' order by 1 ) and areaname like ? || '%'";
		return db.rawQuery(sql, selectionArgs);
	}

	public static Cursor fetchAreaList(SQLiteDatabase db) {
		Cursor cursor = db.query("ts_bankarea", null, null, null, null, null,
				"areacode");
		return cursor;
	}

	public static String getProvinceName(SQLiteDatabase db, String areacode) {
		String provinceName = "";
		String[] column = { "areaname" };
		String selection = "areacode=?";
		String[] selectionArgs = { areacode };
		Cursor cursor = db.query("ts_bankarea", column, selection,
				selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			provinceName = cursor.getString(0);
		}
		cursor.close();
		return provinceName;
	}

	public static String getOpenBankName(SQLiteDatabase db, String code) {
		// Replaces null with "" so the bind argument array holds no null value.
		if (code == null) {
			code = "";
		}
		String openBankName = "";
		String[] column = { "openbankname" };
		String selection = "openbankcode=?";
		String[] selectionArgs = { code };
		Cursor cursor = db.query("ts_bankaccount", column, selection,
				selectionArgs, null, null, null);
		if (cursor.moveToFirst()) {
			openBankName = cursor.getString(0);
		}
		cursor.close();
		return openBankName;
	}

	public static Cursor fetchSubBankList(SQLiteDatabase db, String areaCode,
			String bankCode) {
		String sql = "SELECT  * FROM  ts_bankaccount  WHERE areacode=? AND namecode=?";
		String[] selectionArgs = { areaCode, bankCode };
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Wraps name in % on both sides, so "abc" becomes "%abc%" and matches branch names containing
	 * it anywhere.
	 */
	public static Cursor fetchSubBankList(SQLiteDatabase db, String areaCode,
			String bankCode, String name) {
		String sql = "SELECT  * FROM  ts_bankaccount  WHERE areacode=? AND namecode=? AND openbankname like ? ";
		String openBankName = "%" + name + "%";
		String[] selectionArgs = { areaCode, bankCode, openBankName };
		return db.rawQuery(sql, selectionArgs);
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String selection,
			String[] selectionArgs) {
		return db.query("ts_bankarea", columns, selection, selectionArgs, null,
				null, null);
	}

	/**
	 * Returns row counts in a fixed order: [0] ts_bankarea, [1] ts_banknew, [2] ts_bankaccount; a
	 * slot stays 0 if its cursor has no row.
	 */
	public static long[] getBankNum(SQLiteDatabase db) {
		long[] res = new long[3];
		Cursor cursor = null;
		cursor = db.rawQuery("select count(*) from ts_bankarea",
				new String[] {});
		if (cursor.moveToFirst()) {
			res[0] = cursor.getLong(0);
		}
		cursor.close();

		cursor = db.rawQuery("select count(*) from ts_banknew",
				new String[] {});
		if (cursor.moveToFirst()) {
			res[1] = cursor.getLong(0);
		}
		cursor.close();
		cursor = db.rawQuery("select count(*) from ts_bankaccount",
				new String[] {});
		if (cursor.moveToFirst()) {
			res[2] = cursor.getLong(0);
		}
		cursor.close();
		return res;
	}

}
