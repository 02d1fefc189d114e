/*
 * Opens a local SQLite file of site names and codes and maps a code back to its name.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draberia.msurvey.util.Util;

public class AccisiteData {
	public static final String PATH = "/msurvey/accisite.db";

	public static final String QUERY_SQL = "SELECT acciSiteName,acciSiteCode FROM acciSite WHERE acciSiteName LIKE ? LIMIT 20";

	/**
	 * Returns null instead of throwing when the file cannot be opened, so callers must check the
	 * result before querying.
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

	/**
	 * A null or empty code returns "" without touching the database; a code with no row also
	 * yields "", and only the first matching row's name is used.
	 */
	public static String getTextByCode(SQLiteDatabase db, String code) {
		String text = "";
		if (code == null || code.length() == 0)
			return "";
		final String sql = "SELECT acciSiteName FROM acciSite WHERE acciSiteCode=?";
		final String[] args = { code };
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				text = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return text;
	}

}
