package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds one task's agent details as a SubrogationInfo row found by taskId; fetchList returns an
 * open cursor the caller closes, and deleteAll removes every row for that task.
 */
public class SubrogationInfo extends DBitem {

	/* id 是否允许修改, 代理人姓名, 代理人证件类型, 代理人证件号码, 代理人ID*/
	
	public long taskId;
	
	public String isAllowChange = "0";//是否允许修改;
	public String suPeopleName = "";
	public String suPeopleType = "";
	public String suPeople = "";
	public String supeopleNum = "";
	public String suPeopleId = "";
	public String suPeopleIdNumber = "";
	public String suPeopleT="";
	
	public static Cursor fetchList(SQLiteDatabase db,long id){
		String selectStr = "taskId = ? ";
		String[] selectArgs = {String.valueOf(id)};
		Cursor cursor = db.query(SubrogationInfo.class.getSimpleName(), null, 
				selectStr, selectArgs, null, null, null);
		return cursor;
	}
	public static void deleteAll(SQLiteDatabase db,long id){
		String selectStr = "taskId = ? ";
		String[] selectArgs = {String.valueOf(id)};
		db.delete(SubrogationInfo.class.getSimpleName(), selectStr, selectArgs);
	}
	
	/**
	 * taskId is the extra key column returned by the otherPimaryKey override.
	 */
	private static String[] otherPimaryKey = new String[]{
		"taskId"
	};
	 @Override
	 public String[] otherPimaryKey(){
		 return otherPimaryKey;
	 }
}
