/*
 * Stores and looks up document records per user and per task in the SQLite table named after this
 * class (the table is "DocImprove", so renaming the class changes the table used). Each record
 * carries a state string that starts as "0" and a carId. The static fetch methods each build a
 * parameterised selection over userId, taskId, documentType, state, carId or documentName, and
 * return an open Cursor that the caller must close. Several of them sort by defaultId descending,
 * so rows flagged by update come first. insert and updateState turn a boolean into "1" or "0"
 * before writing, and the instance query method loads one row into this object through the
 * inherited fillData.
 */
package com.draberia.msurvey.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *材料补录类
 */
public class DocImprove extends DBitem {
	
	/**
	 * Field names returned to the DBitem base through otherPimaryKey(); the queries, updates and
	 * deletes in this class use the same strings as column names.
	 */
	private static  String[] otherPimaryKey =  { "taskId","userId","documentId","uuid"};
	
	public String userId;
	public long taskId;
	public String documentId;//身份证信息编号
	public String documentName;//操作名称
	public int documentType;//资料上传 还是车险查勘上传
	public String hasPhoto = "";
	/**
	 * Set to "1" by update(), which is the only method here that writes it, so "1" rows sort ahead
	 * of "0" rows in every defaultId DESC query.
	 */
	public String defaultId = "0";
	/**
	 * Kept as text: the boolean overloads of insert and updateState write true as "1" and false as
	 * "0", and the "state != ?" queries return every row whose value differs from the one passed.
	 */
	public String state = "0";//是否已经上传图片了，如果不为0 代表已经上传
	/**
	 * Written by insert as it stands, so a record that never gets a car is stored with carId "-1",
	 * and passing "-1" as the car to the per-car queries selects it.
	 */
	public String carId = "-1";
	public String lossItemId = "0";
	public String uuid;//为车的信息，或者识别号
	
	
	/**
	 * Covers every task of the user for one documentType; docType is bound as its decimal text, so
	 * 1 becomes "1".
	 */
	public static Cursor fetchList(SQLiteDatabase db, String id,int docType) {
		String selection = "userId = ? AND documentType = ? ";
		String[] selectionArgs = new String[] { id ,String.valueOf(docType)};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, "defaultId DESC");
		return c;
	}
	
	/**
	 * The same selection narrowed to one task; taskId+"" turns 42L into "42" for the placeholder.
	 */
	public static Cursor fetchList(SQLiteDatabase db, String id,int docType,long taskId) {
		String selection = "userId = ? AND documentType = ? AND taskId = ? ";
		String[] selectionArgs = new String[] { id ,docType+"",taskId+""};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, "defaultId DESC");
		return c;
	}
	
	/**
	 * An exact state match, e.g. state "0" returns the task's rows that still hold the default
	 * state.
	 */
	public static Cursor fetchList(SQLiteDatabase db, String id,int docType,long taskId,String state) {
		String selection = "userId = ? AND documentType = ? AND taskId = ? AND state=? ";
		String[] selectionArgs = new String[] { id ,docType+"",taskId+"",state};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, "defaultId DESC");
		return c;
	}
	
	/**
	 * 获取 没有上传成功的图片数据
	 * @param db
	 * @param id
	 * @param docType
	 * @param taskId
	 * @param state
	 * @return
	 */
	public static Cursor fetchListState(SQLiteDatabase db, String id,int docType,long taskId,String state) {
		// The "!=" reverses the filter: passing "1" returns every row of that user, type and task
		// whose state is anything other than "1", including "0".
		String selection = "userId = ? AND documentType = ? AND taskId = ? AND state != ? ";
		String[] selectionArgs = new String[] { id ,docType+"",taskId+"",state};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, "defaultId DESC");
		return c;
	}
	/**
	 * 获取 没有上传成功的图片数据
	 * @param db
	 * @param id
	 * @param taskId
	 * @param state
	 * @param carId
	 * @return
	 */
	public static Cursor fetchListCarState(SQLiteDatabase db, String id,long taskId,String state,String carId) {
		String selection = "  userId = ? AND documentType = ? AND taskId = ? AND state != ? AND carId = ? ";
		// documentType is fixed to "1" here, so only type-1 rows of the given car come back, and
		// in no set order.
		String[] selectionArgs = new String[] { id ,"1",taskId+"",state,carId};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}
	/**
	 * 获取数据库中不等于state 的数据
	 * @param db
	 * @param id
	 * @param taskId
	 * @param state
	 * @return
	 */
	public static Cursor fetchList(SQLiteDatabase db, String id,long taskId,String state) {
		// No documentType filter, so rows of every type in the task are included.
		String selection = " userId = ? AND taskId = ? AND state!=? ";
		String[] selectionArgs = new String[] { id ,taskId+"",state};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, "defaultId DESC");
		return c;
	}
	
	/**
	 * 按资料编号和名称获取数据
	 * @param db
	 * @param id
	 * @param taskId
	 * @param docids
	 * @param docName
	 * @return
	 */
	public static Cursor fetchListState(SQLiteDatabase db, String id,long taskId,String docids,String docName) {
		// Matches the same documentId plus documentName pair that updateState(…, docName) uses as
		// its key.
		String selection = "userId = ? AND taskId = ? AND documentId = ? AND documentName = ?";
		String[] selectionArgs = new String[] { id ,taskId+"",docids,docName};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, "defaultId DESC");
		return c;
	}
	
	/**
	 * 得到保险资料表的数据
	 * @param db
	 * @param taskId
	 * @param car
	 * @return
	 */
	public static Cursor fetchListCar(SQLiteDatabase db,long taskId,String car){
		// No userId filter: returns the type-1 rows of this task and car for every user.
		String selection = "  documentType = ? AND taskId = ?  AND carId=? ";
		String[] selectionArgs = new String[] { "1" ,String.valueOf(taskId),car};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}
	public static Cursor fetchListCar(SQLiteDatabase db,long taskId,String state,String car){
		// Like the overload above, plus an exact state match, e.g. state "1" returns only the rows
		// already set to "1".
		String selection = "  documentType = ? AND taskId = ? AND state=? AND carId=? ";
		String[] selectionArgs = new String[] { "1" ,String.valueOf(taskId),state,car};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}
	
	/*
	 * 按资料名称得到保险资料表的数据
	 */
	public static Cursor fetchList(SQLiteDatabase db,long taskId,String id,int docType,String docName){
		// This overload is chosen by its leading long parameter; selectionArgs must stay in the
		// placeholder order taskId, userId, documentType, documentName.
		String selection = "taskId = ? AND userId = ? AND documentType = ? AND documentName = ?";
		String[] selectionArgs = new String[] {  taskId+"" ,id,docType+"",docName};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, "defaultId DESC");
		return c;
	}
	
	public static Cursor fetchList(SQLiteDatabase db,long taskId){
		// Returns every row of the task, whatever its user, type or state.
		String selection = "taskId = ?  ";
		String[] selectionArgs = new String[] {  String.valueOf(taskId)};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	
	
	/**
	 * Removes the user's rows across all tasks and types.
	 */
	public static void deleteAll(SQLiteDatabase db, String userId) {
		String whereClause = "userId = ?";
		String[] whereArgs = new String[] { userId };
		db.delete(DocImprove.class.getSimpleName(), whereClause, whereArgs);
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	/**
	 * Flags every row with this documentId, whoever its user, task or car. String.valueOf on a
	 * null id yields the text "null", which is then matched literally.
	 */
	public static void update(SQLiteDatabase db, String id) {
		ContentValues cv = new ContentValues();
		cv.put("defaultId", "1");
		String whereClause = "documentId = ?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		db.update(DocImprove.class.getSimpleName(), cv, whereClause, whereArgs);
	}
	
	public static void updateState(SQLiteDatabase db, String userId ,String id,long taskId,boolean flag,String docName) {
		// true becomes "1" and false becomes "0", the same mapping as the boolean insert overload.
		String state = flag ? "1" :"0";
		updateState(db, userId, id, taskId,state,docName);
	}
	
	public static void updateState(SQLiteDatabase db, String userId ,String id,long taskId,String state,String docName){
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		// If no row matches all four values, nothing is changed and no error is raised.
		String whereClause = "userId=? AND documentId=? AND taskId= ? AND documentName = ?";
		String[] whereArgs = new String[] {userId, id+"",taskId+"",docName};
		db.update(DocImprove.class.getSimpleName(), cv, whereClause, whereArgs);
	}
	
	public static void updateStateCar(SQLiteDatabase db, String userId ,String id,long taskId,String carId,String state) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		// Keyed by carId instead of documentName, so it reaches the per-car rows; it does not
		// filter on documentType.
		String whereClause = "userId = ? AND documentId=? AND taskId= ? AND carId= ? ";
		String[] whereArgs = new String[] {userId, String.valueOf(id),String.valueOf(taskId),carId};
		db.update(DocImprove.class.getSimpleName(), cv, whereClause, whereArgs);
	}
	
	
	
	public static void insert(SQLiteDatabase db,long taskId,DocImprove docImprove,boolean state){
		String flag = state ? "1" :"0";//1代表true 0 代表false
		insert(db, taskId, docImprove, flag);
	}
	
	/**
	 * Writes only state, userId, taskId, documentId, carId, documentName and documentType. The
	 * taskId argument is used in place of docImprove.taskId, and uuid, hasPhoto, defaultId and
	 * lossItemId are not written by this call.
	 */
	public static void insert(SQLiteDatabase db,long taskId,DocImprove docImprove,String state){
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		cv.put("userId", docImprove.userId);
		cv.put("taskId", taskId);
		cv.put("documentId", docImprove.documentId);
		cv.put("carId", docImprove.carId);
		cv.put("documentName", docImprove.documentName);
		cv.put("documentType", docImprove.documentType);
		db.insert(DocImprove.class.getSimpleName(), null, cv);
	}
	
	/**
	 * The same taskId, carId and documentId triple is used by delete(db, taskId, carId,
	 * documentId), though that delete does not filter on userId.
	 */
	public static Cursor fetchList(SQLiteDatabase db,String userId, long taskId,String documentId,String carId) {
		String selection = "userId = ? AND taskId = ?  AND documentId=? AND carId=? ";
		String[] selectionArgs = new String[] { userId, String.valueOf(taskId),documentId ,carId};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}
	/**
	 * 获取该车定损的数据
	 * @param db
	 * @param userId
	 * @param taskId
	 * @param type
	 * @param carId
	 * @return
	 */
	public static Cursor fetchList(SQLiteDatabase db,String userId, long taskId,int type,String carId) {
		// documentType comes from the caller here, whereas fetchListCar fixes it to 1.
		String selection = "userId = ? AND taskId = ?  AND documentType = ? AND carId = ? ";
		String[] selectionArgs = new String[] { userId, taskId+"" ,type+"",carId};
		Cursor c = db.query(DocImprove.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}
	
	public static void delete(SQLiteDatabase db, String uuid) {
		// Deletes by uuid alone, across all users and tasks.
		String whereClause = "uuid = ?  ";
		String[] whereArgs = new String[] { uuid };
		db.delete(DocImprove.class.getSimpleName(), whereClause, whereArgs);
	}
	
	public static void delete(SQLiteDatabase db, long taskId,String carId,String documentId) {
		String whereClause = "taskId = ? AND carId=? AND  documentId= ?  ";
		String[] whereArgs = new String[] { String.valueOf(taskId),carId,documentId };
		db.delete(DocImprove.class.getSimpleName(), whereClause, whereArgs);
	}
	
	/**
	 * Fills this object from the table given by getTableName(), not the class name; returns false
	 * and leaves the fields untouched when no row matches.
	 */
	public boolean query(SQLiteDatabase db, String id) {
		boolean ret = false;
		String selection = "documentId=?";
		String[] selArgs = new String[] { String.valueOf(id) };
		Cursor c = db.query(this.getTableName(), null, selection, selArgs, null,
				null, null, null);
		// Only the first row is loaded; when several rows share a documentId, the query has no
		// ORDER BY, so which one is loaded is not fixed.
		if (c.moveToFirst()) {
			this.fillData(c);
			ret = true;
		}
		// Closed here because this Cursor never leaves the method, unlike the Cursors the static
		// fetch methods return to their callers.
		c.close();
		return ret;
	}
	
}
