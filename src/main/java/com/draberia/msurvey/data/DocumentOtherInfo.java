/*
 * Maps rows of the table named after this class, keyed for DBitem by taskId and document, with one
 * read and one delete, both scoped to a task. fetchList returns an open Cursor over the task's
 * rows, which the caller closes, and deleteAll removes the same rows.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *其他资料  和添加资料 表的对应类
 */
public class DocumentOtherInfo extends DBitem {

	private static String[] otherPimaryKey = { "taskId","document"};
	public long taskId;// 任务编号
	/**
	 * A String here, while DocumentInfo keeps its document field as a long.
	 */
	public String document;
	public String documentName;
	public String hasPhoto = "";

	public static Cursor fetchList(SQLiteDatabase db, long taskId) {
		String selection = "taskId = ? ";
		String[] selectionArgs = new String[] { String.valueOf(taskId) };
		Cursor c = db.query(DocumentOtherInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	public static void deleteAll(SQLiteDatabase db, long taskId) {
		String whereClause = "taskId = ? ";
		String[] whereArgs = new String[] { String.valueOf(taskId) };
		db.delete(DocumentOtherInfo.class.getSimpleName(), whereClause, whereArgs);
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}
}
