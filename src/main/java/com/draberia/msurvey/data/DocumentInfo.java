/*
 * Maps rows of the table named after this class, keyed for DBitem by taskId and document, and
 * offers one read and one delete, both scoped to a task. fetchList returns an open Cursor over
 * every row of the task, which the caller closes, and deleteAll removes that same set.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *保险资料  和添加资料 表的对应类
 */
public class DocumentInfo extends DBitem {

	private static String[] otherPimaryKey = { "taskId","document"};
	public long taskId;// 任务编号
	public long document;// 身份证信息编号
	/**
	 * Held as a String, whereas DocImprove and DocInfo keep documentType as an int.
	 */
	public String documentType;//标志是添加资料还是保险资料
	public String hasPhoto = "";

	public static Cursor fetchList(SQLiteDatabase db, long taskId) {
		String selection = "taskId = ? ";
		String[] selectionArgs = new String[] { String.valueOf(taskId) };
		Cursor c = db.query(DocumentInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	public static void deleteAll(SQLiteDatabase db, long taskId) {
		String whereClause = "taskId = ? ";
		String[] whereArgs = new String[] { String.valueOf(taskId) };
		db.delete(DocumentInfo.class.getSimpleName(), whereClause, whereArgs);
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}
}
