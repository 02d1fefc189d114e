/*
 * Holds the bank account, identity and address details of a person for a task in the table named
 * after this class. Rows are read and deleted only by taskId, and fetchList hands an open Cursor
 * to the caller to close.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PeopleRegistInfo extends DBitem {

	/**
	 * Only taskId is named as a key field for DBitem.
	 */
	private static String[] otherPimaryKey = { "taskId" };
	public long taskId;// 任务编号
	public String id;
	public String bankNumber;// 银行卡号
	public String bankName;// 开户银行
	public String branchBankName = "";// 支行银行
	public String isReadOnly = "";// 是否可编辑
	public String peopleType;// 身份类型
	public String peopleName;// 姓名
	public String telephoneNumber;// 固定电话
	public String provance;// 省份Cod
	public String provanceName;// 省份名称
	public String peopleCharacter;// 房产属性
	public String peopleIdType;// 证件类型
	public String peopleId;// 证件号码

	public static Cursor fetchList(SQLiteDatabase db, long taskId) {
		String selection = "taskId = ? ";
		String[] selectionArgs = new String[] { String.valueOf(taskId) };
		Cursor c = db.query(PeopleRegistInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	/**
	 * Same delete-by-task pattern that the other tables name deleteAll.
	 */
	public static void deleteAllPeopleInfo(SQLiteDatabase db, long taskId) {
		String whereClause = "taskId = ? ";
		String[] whereArgs = new String[] { String.valueOf(taskId) };
		db.delete(PeopleRegistInfo.class.getSimpleName(), whereClause, whereArgs);
	}
}
