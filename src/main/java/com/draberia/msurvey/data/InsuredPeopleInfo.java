/*
 * Holds the policy holder details for a task in the table named after this class: name, gender,
 * phone numbers, address, identity document with its issuer and validity, and collection platform
 * and date. Rows are read and removed only by taskId. The key names given to DBitem are taskId and
 * policyNo_true.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class InsuredPeopleInfo extends DBitem {

	private static String[] otherPimaryKey = { "taskId","policyNo_true"};
	public long taskId;// 任务编号
	public String Id;
	/**
	 * Kept apart from policyNo: policyNo starts as "", while policyNo_true has no default and is
	 * null until it is set.
	 */
	public String policyNo_true;//单独考虑到保单号没有置顶的情况
	public String policyType = "";// 险种名称
	public String policyNo = "";// 保单号
	public String peoplePhoneNumber = "";// 投保人电话	
	public String peoplePhoneNumberS = "";// 投保人备用电话	
	public String peopleName = "";// 投保人姓名
	public String peopleGenger = "";// 投保人性别	
	public String peopleNational = "";// 投保人民族	
	public String peopleAddress = "";// 投保人地址	
	public String identifyType = "";// 投保人证件类型	
	public String peopleIdNumber = "";// 投保人证件	
	public String peopleGoverment = "";// 投保人发证机关	
	public String peopleStartTime = "";// 投保人发证日期	
	public String peopleEndTime = "";// 投保人证件到期日	
	//描述投保人的节点
	public String nodeId;
	//描述投保人的code
	public String userCode;
	//描述投保人信息的任务编号
	public String registNo;
	//描述投保人信息的用户姓名
	public String userName;
	//手机是否更改的X表示
	public String mobileChangedOrNot;
	//判断是剪贴过来的还是 自己手输的。
	public String uuid_flag;
	//描述信息存储的时间
	public String inputtime;
	//纪录collectPlatform 和collectDate
	public String collectPlatform;//采集平台信息
	public String collectDate;//采集时间信息
	//描述投保人信息的状态 0 不显示
	public String showOrNot;

	
	/**
	 * Returns every holder row of the task as an open Cursor, which the caller closes.
	 */
	public static Cursor fetchList(SQLiteDatabase db, long taskId) {
		String selection = "taskId = ? ";
		String[] selectionArgs = new String[] { String.valueOf(taskId) };
		Cursor c = db.query(InsuredPeopleInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	/**
	 * Removes the same set of rows that fetchList returns.
	 */
	public static void deleteAll(SQLiteDatabase db, long taskId) {
		String whereClause = "taskId = ? ";
		String[] whereArgs = new String[] { String.valueOf(taskId) };
		db.delete(InsuredPeopleInfo.class.getSimpleName(), whereClause, whereArgs);
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

}
