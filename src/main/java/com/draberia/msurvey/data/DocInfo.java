/*
 * Keeps the per-user document list in the table named after this class. The static methods query
 * it by userId and documentType, optionally narrowed by carId or taskId, and clear it per user.
 * Each fetch returns an open Cursor that the caller must close, and update marks every row with a
 * given documentId with defaultId "1".
 */
package com.draberia.msurvey.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *材料补录类
 */
public class DocInfo extends DBitem {

	/**
	 * Unlike DocImprove, the key names given to DBitem leave out userId and uuid and include
	 * carId.
	 */
	private static String[] otherPimaryKey = { "taskId","documentId","carId"};
	
	public String userId;//用户编号 必须添加
	public long taskId;
	public String documentId;//身份证信息编号
	public String documentName;//操作名称
	public int documentType;//资料上传 还是车险查勘上传
	public String carId = "-1";

	public static Cursor fetchList(SQLiteDatabase db, String id, int type) {
		String selection = "userId = ? AND documentType = ? ";
		String[] selectionArgs = new String[] { id, String.valueOf(type) };
		Cursor c = db.query(DocInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}
	
	/**
	 * car is bound as text against carId, so "-1" selects rows stored with the default carId.
	 */
	public static Cursor fetchList(SQLiteDatabase db, String id, int type,String car) {
		String selection = "userId = ? AND documentType = ? AND carId = ? ";
		String[] selectionArgs = new String[] { id, String.valueOf(type),car };
		Cursor c = db.query(DocInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}
	
	/**
	 * Sorted by defaultId DESC, so rows that update flagged with "1" are listed before "0" rows.
	 */
	public static Cursor fetchList(SQLiteDatabase db, String id, int type,long taskId) {
		String selection = "userId = ? AND documentType = ? AND taskId = ? ";
		String[] selectionArgs = new String[] { id, String.valueOf(type),String.valueOf(taskId) };
		Cursor c = db.query(DocInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, "defaultId DESC");
		return c;
	}
	/**
	 * Removes the user's rows of every type and task.
	 */
	public static void deleteAll(SQLiteDatabase db, String userId) {
		String whereClause = "userId = ?";
		String[] whereArgs = new String[] { userId };
		db.delete(DocInfo.class.getSimpleName(), whereClause, whereArgs);
	}

	
	
	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	/**
	 * Writes defaultId on every row with that documentId, whatever its user or task; the table
	 * changed is DocInfo's own, not DocImprove's.
	 */
	public static void update(SQLiteDatabase db, String id) {
		new DocImprove();
		ContentValues cv = new ContentValues();
		cv.put("defaultId", "1");
		String whereClause = "documentId=?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		db.update(DocInfo.class.getSimpleName(), cv, whereClause, whereArgs);
	}
}
