/*
 * Tracks a per-document isPoto value for a task, in the SQLite table named after this class. Rows
 * are matched on documentId plus taskId, and taskId is passed to SQL as its decimal string.
 */
package com.draberia.msurvey.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DocDataCheckInfo extends DBitem {

	private static String[] otherPimaryKey = { "taskId", "documentId" };

	public long taskId;
	public String isPoto;
	public String documentId;


	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	/**
	 * The parameter order here is (document, taskId), but fetchList takes (taskId, documentId);
	 * check the order when calling.
	 */
	public static void deleteCheck(SQLiteDatabase db,  String document, long taskId) {
		String selection = "documentId = ? AND taskId = ? ";
		String[] selectionArgs = { document, taskId + "" };
		db.delete(DocDataCheckInfo.class.getSimpleName(), selection,
				selectionArgs);
	}
/**
 * Changes isPoto only on a row that already exists. When no row matches, nothing is inserted.
 */
public static void update(SQLiteDatabase db,String documentId,long taskId,String isPoto ){
	ContentValues contentValues = new ContentValues();
	contentValues.put("isPoto", isPoto);
	String selection = "documentId = ? AND taskId = ? ";
	String[] selectionArgs = { documentId, taskId + "" };
	db.update(DocDataCheckInfo.class.getSimpleName(), contentValues,
			selection, selectionArgs);
}
	   /**
	    * The caller must close the returned cursor.
	    */
	   public static Cursor fetchList(SQLiteDatabase db, long taskId,String documentId){
		   
		  String selectStr = "documentId = ? AND taskId = ? ";
			String[] selectArgs = { documentId,taskId + "" };
		      Cursor cursor = db.query(
		    		  DocDataCheckInfo.class.getSimpleName(), null, selectStr, selectArgs, null, null, null);
		   return cursor;
    }
	   

}
