/*
 * Represents one past damage record of a task and policy. Rows live in an SQLite table whose name
 * is this class's simple name. The static helpers delete or fetch every row for a task ID, and
 * compareTo orders records by damage time.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//封装出险次数信息
public class DamageHistoryInfo extends DBitem implements
		Comparable<DamageHistoryInfo> {

	/**
	 * Returned as-is by otherPimaryKey(), not copied, so changing its contents affects every
	 * instance.
	 */
	private static String[] otherPimaryKey = { "taskId", "policyId" };
	public String damageArea;// 出险区域
	public String damageProcess;// 出险过程
	public String damagePart;// 出险部位
	public String damageReason;// 出险原因
	public long damageTime;
	public String registNo;
	public long taskId;
	public String cMoney;
	public String oMoney;
	public long policyId;

	public void setTime(String timeStr) {

	}

	/**
	 * Orders records by damageTime, earliest first. It compares the values instead of subtracting
	 * them, because a long difference cast to int could overflow and flip the sign. For example,
	 * 100 against 200 gives -1.
	 */
	@Override
	public int compareTo(DamageHistoryInfo another) {
		if (this.damageTime > another.damageTime) {
			return 1;
		} else if (this.damageTime < another.damageTime) {
			return -1;
		}
		return 0;
	}

	/**
	 * Removes every row for the task, whatever its policyId. The table name is taken from the
	 * class name, so renaming the class changes which table is hit.
	 */
	public static void delete(SQLiteDatabase dataBase, long taskId) {
		String whereClause = "taskId=?";
		String[] whereArgs = { String.valueOf(taskId) };
		dataBase.delete(DamageHistoryInfo.class.getSimpleName(), whereClause,
				whereArgs);
	}
	
	/**
	 * The caller owns the returned cursor and must close it. With no matching rows it is empty,
	 * not null.
	 */
	public static Cursor fetchList(SQLiteDatabase dataBase, long taskId) {
		String selectStr = "taskId = ? ";
		String[] selectArgs = { String.valueOf(taskId) };
		Cursor cursor = dataBase.query(
				DamageHistoryInfo.class.getSimpleName(), null, selectStr,
				selectArgs, null, null, null);
		return cursor;
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

}
