/*
 * Stores named dictionaries in the SQLite table named after this class. The row whose dicName is
 * the literal "dicName" acts as a marker that holds the overall dictionary version. searchVersion
 * reads the version from that row and updateVersion rewrites it, while searchDic returns every
 * other row and updateDic replaces one dictionary by name.
 */
package com.draberia.msurvey.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draberia.msurvey.ioutil.IOUtils;

public class DicInfo extends DBitem {

	private static final String[] otherPimaryKey = { "dicName" };

	public String dicInfo;
	public String dicVersion = "0";
	public String dicName;
	public String dicTitle;

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	/**
	 * Leaves out the marker row, so the cursor holds only real dictionaries. The caller must close
	 * it.
	 */
	public static Cursor searchDic(SQLiteDatabase mDb) {
		Cursor c = null;
		String selection = " dicName != ? ";
		String[] selectionArgs = { "dicName" };
		c = mDb.query(DicInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	/**
	 * Returns 0 when no marker row exists. Otherwise it returns the marker's dicVersion column
	 * read as an int.
	 */
	public static int searchVersion(SQLiteDatabase mDb) {
		Cursor c = null;
		int version = 0;
		String selection = " dicName = ? ";
		String[] selectionArgs = { "dicName" };
		c = mDb.query(DicInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				version = c.getInt(c.getColumnIndex("dicVersion"));
				IOUtils.close(c);
			}
		}
		return version;
	}

	/**
	 * Only updates an existing marker row. If none exists, no row changes and no marker is
	 * created.
	 */
	public static void updateVersion(SQLiteDatabase db, String version) {
		ContentValues cv = new ContentValues();
		cv.put("dicVersion", version);
		String selection = " dicName = ? ";
		String[] selectionArgs = { "dicName" };
		db.update(DicInfo.class.getSimpleName(), cv, selection, selectionArgs);
	}

	/**
	 * Deleting first ensures only one row per name is left after the insert. Only dicName and
	 * dicInfo are written, so dicVersion and dicTitle from info are not saved.
	 */
	public static void updateDic(SQLiteDatabase db, DicInfo info) {
		String whereClause = "  dicName = ? ";
		String[] whereArgs = { info.dicName };
		db.delete(DicInfo.class.getSimpleName(), whereClause, whereArgs);

		ContentValues cv = new ContentValues();
		cv.put("dicName", info.dicName);
		cv.put("dicInfo", info.dicInfo);
		db.insert(DicInfo.class.getSimpleName(), null, cv);
	}

}
