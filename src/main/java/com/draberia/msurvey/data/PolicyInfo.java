/*
 * Holds a task's policy, coverage and insured-vehicle data in the table named after this class,
 * read and deleted by taskId. Amounts and prices are doubles and dates are longs. indemnityCount
 * uses -1 to mean no value, which has160 tests.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PolicyInfo extends DBitem {

	private static String[] otherPimaryKey = { "taskId" };

	public long taskId;// 任务编号
	public String policyNo;// 保单号
	public double amount;// 保险总金额
	public long enrollDate;// 保单初次登记日期
	public long startTime;// 有效时间 始
	public long endTime;// 有效时间 终
	public double sumAmount;// 保单基本保险金除去免赔额之后的总金额
	public String licenseNo;// 车牌号
	public String carKindName;// 车辆种类
	public String seatCount;// 核定载客量或自重
	public double purchasePrice;// 购置价
	public String useNatureName;// 使用性质
	public String modelName;// 车型名称
	public String frameNo;// 车架号
	public String engineNo;// 发动机号
	public String rule = "";// 检验状态
	public String kindCode;// 险种代码
	public String policyType;// 险种类型
	public String kindName;// 险种名称
	public String clauses;// 条款类型
	public String insuredName;// 被保险人姓名
	public String insurancePhone;// 被保险人电话
	public String insurancePeopleId;// 被保险人证件号码
	public String insurancePeopleIdType;// 被保险人证件号码类型
	public String carOwner;// 车主
	public String comCode;// 承保机构代码
	public String comName;// 承保机构名称
	public String tonCount;// 车载吨位
	/**
	 * Any value other than -1, including 0, counts as present for has160().
	 */
	public int indemnityCount = -1;// indemnityCount160 的值
	public String actualValue;// 实际投保金额
	// 用来考虑承包单位的改变显示问题
	public String comChengCode;// 修改后的承包机构代码
	/**
	 * Kept alongside comCode and comName, so both the original and the changed institution stay
	 * available.
	 */
	public String comChengName;// 修改后的承包机构名称

	public static Cursor fetchList(SQLiteDatabase db, long taskId) {
		String selection = "taskId = ? ";
		String[] selectionArgs = new String[] { String.valueOf(taskId) };
		Cursor c = db.query(PolicyInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	/**
	 * Removes every policy row of the task.
	 */
	public static void deleteList(SQLiteDatabase db, long taskId) {
		String whereClause = "taskId = ? ";
		String[] whereArgs = new String[] { String.valueOf(taskId) };
		db.delete(PolicyInfo.class.getSimpleName(), whereClause, whereArgs);
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	/**
	 * For example, indemnityCount 0 returns true and the default -1 returns false.
	 */
	public boolean has160() {
		return indemnityCount != -1;
	}
}
