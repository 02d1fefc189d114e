/*
 * Holds a task's duty record and uses policyFlag to choose between two sets of fields: "2" selects
 * the ci-prefixed fields, and any other value selects the claim and indemnity fields. Rows are
 * fetched or removed by taskId.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CheckDutyInfo extends DBitem {
	private static String[] otherPimaryKey = { "taskId" };
	public long taskId;
	public String policyFlag = "";
	public String policyNo = "";
	public String cancelFlag = "";
	public String claimFlag = "1";
	public String indemnityDuty = "";
	public String indemnityDutyRate = "";
	public String ciIndemDuty = "";
	public String ciDutyFlag = "1";
	

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}
	
	/**
	 * Returns "1" only when the flag for the selected branch is "1", otherwise "0"; for example,
	 * policyFlag "2" with ciDutyFlag "0" gives "0" even if claimFlag is "1".
	 */
	public String dutyFlag() {
		String dutyFlag = "0";
		if (policyFlag.equals("2") && ciDutyFlag.equals("1")) {
			dutyFlag = ciDutyFlag;
		} else if (!policyFlag.equals("2") && claimFlag.equals("1")) {
			dutyFlag = claimFlag;
		} 
		return dutyFlag;
	}
	
	/**
	 * Looks the chosen code up in the matching Dic table: ciIndemDuty in Dic.ciDuty when
	 * policyFlag is "2", otherwise indemnityDuty in Dic.dutyCode.
	 */
	public String dutyText() {
		String dutyText;
		if(policyFlag.equals("2"))
		{
			dutyText=Dic.ciDuty.get(ciIndemDuty);
		}
		else {
			dutyText=Dic.dutyCode.get(indemnityDuty);
		}
		return dutyText;
	}
	
	public static Cursor fetchList(final SQLiteDatabase db, final long id) {
		final String selectStr = "taskId = ? ";
		final String[] selectArgs = { String.valueOf(id) };
		final Cursor cursor = db.query(CheckDutyInfo.class.getSimpleName(), null,
				selectStr, selectArgs, null, null, null);
		return cursor;
	}
	
	public static void deleteAllDuty(final SQLiteDatabase db, long taskId) {

		final String selectStr = "taskId = ? ";
		final String[] selectArgs = { String.valueOf(taskId) };

		db.delete(CheckDutyInfo.class.getSimpleName(), selectStr,
				selectArgs);
	}
}
