/*
 * Holds one repair brand's rates for a loss record, stored in a table named after the class and
 * keyed by setLossId together with setCheckId.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class BrandInfo extends DBitem implements Serializable {
	/**
	 * Returned by otherPimaryKey as this type's key columns.
	 */
	private static String[] otherPimaryKey = { "setLossId", "setCheckId" }; // 联合主键
	public String repairBrandCode;
	public String repairBrandName;
	public long setLossId;
	public long setCheckId;

	/**
	 * The rate fields start at 1, while repairBrandManHour starts at 0 until it is set.
	 */
	public double discountRate = 1; // 折扣率
	public double repairBrandManHour; // 维修品牌工时

	public double manDiscountRate = 1; // 工時折扣率

	public double repairBrandPaintRate = 1; // 维修品牌水漆费
	public double repairFitsAdjustRate = 1; // 品牌配件调整率
	public double repairManHourAdjustRate = 1; // 品牌工时调整率

	public BrandInfo() {
		super();
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	/**
	 * Matches on setLossId only, so the cursor can hold rows for several check ids; the caller
	 * closes it.
	 */
	public static Cursor fetchList(final SQLiteDatabase db, final long id) {
		final String selectStr = "setLossId = ? ";
		final String[] selectArgs = { String.valueOf(id) };
		final Cursor cursor = db.query(BrandInfo.class.getSimpleName(), null,
				selectStr, selectArgs, null, null, null);
		return cursor;
	}

	/**
	 * Narrows the match to one setLossId and setCheckId pair.
	 */
	public static Cursor fetchList(final SQLiteDatabase db, final long id,
			final long checkId) {
		final String selectStr = "setLossId = ? AND  setCheckId= ? ";
		final String[] selectArgs = { String.valueOf(id), String.valueOf(checkId) };
		final Cursor cursor = db.query(BrandInfo.class.getSimpleName(), null,
				selectStr, selectArgs, null, null, null);
		return cursor;
	}

}
