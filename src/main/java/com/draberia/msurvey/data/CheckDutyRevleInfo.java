/*
 * Holds one policy record attached to a task, with policy, insured party, vehicle and amount
 * fields. Rows are stored in a table named after the class and are listed and deleted by taskId.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CheckDutyRevleInfo extends DBitem {
	/**
	 * Lists _id alongside taskId, whereas the sibling task records list taskId alone.
	 */
	private static String[] otherPimaryKey = { "_id", "taskId" };
	public long taskId;
	public String policyNo;
	public String licenseNo;
	public String registNo;
	public String kindCode;
	public String kindName;
	public String insuredCode;
	public String insuredName;
	/**
	 * startTime, endTime and enrollDate are stored as long values; the numeric fields default to
	 * 0, and the String fields other than rule start null.
	 */
	public long startTime;
	public long endTime;
	public String comName;
	public String insurancePeopleId;
	public String insurancePhone;
	public String clauses;
	public String bzFlag;
	public String isCancledFlag;
	public String policyType;
	public String policyState;
	public String carOwner;
	public long enrollDate;
	public String frameNo;
	public String engineNo;
	public String modelName;
	public String carKindName;
	public String useNatureName;
	public String seatCount;
	public String tonCount;
	public String comCode;
	public String comCodeCname;
	public String insurancePeopleIdType;
	public String comChengCode;
	public String comChengName;
	public double purchasePrice;
	public double amount;
	public String actualValue;
	public double sumAmount;
	/**
	 * The only String field given a non-null default.
	 */
	public String rule = "";
	


	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	public static Cursor fetchList(final SQLiteDatabase db, final long id) {
		final String selectStr = " taskId = ? ";
		// Building through StringBuilder gives the same text as String.valueOf(id); for example,
		// 42 becomes "42".
		final String[] selectArgs = { new StringBuilder(String.valueOf(id)).toString() };
		final Cursor cursor = db.query(CheckDutyRevleInfo.class.getSimpleName(),
				null, selectStr, selectArgs, null, null, null);
		return cursor;
	}
	
	public static void deleteAllDuty(final SQLiteDatabase db, long id) {

		final String selectStr = " taskId = ? ";
		final String[] selectArgs = { new StringBuilder(String.valueOf(id)).toString() };

		db.delete(CheckDutyRevleInfo.class.getSimpleName(), selectStr,
				selectArgs);
	}
}
