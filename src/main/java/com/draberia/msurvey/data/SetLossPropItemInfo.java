/*
 * Holds one line item of a property-loss record and reads stored items back by the parent id,
 * alone or together with a check id; the parent's load paths call fetchList.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SetLossPropItemInfo extends DBitem {
	/**
	 * Extra key columns for item rows; the parent's saveAll reuses item _id values 0..n-1 under
	 * every parent.
	 */
	private static String[] otherPimaryKey = {"checkId","setLossId"};
	/**
	 * Stays -1 unless the parent's saveAll(db, checkId) stamps it.
	 */
	public long checkId = -1; // 编码
	/**
	 * The owning SetLossPropInfo _id, set by the parent's saveAll.
	 */
	public long setLossId;
	/*
	 * 有加入的项是 对应SetCheckMainVo 中的 /SetCheckBaseSumVo/SetLossBaseVo/
	 * SetLossPropVo 项目
	 */
	// 定损项目编号
	public String propfeeId;
	// 损失种类代码
	 public String lossSpeciesCode;
	// 损失种类名称
	public String lossSpeciesName;
	// 损失项目
	public String lossmoney_name = "";
	// 单价
	public String lossmoney_unitprince;
	// 数量
	public String lossmoney_num;
	// 单位
	public String lossmoney_unit;
	// 费用类型编码
	public String lossmoney_money_num;
	// 费用类型名称
	public String lossmoney_money;
	// 损失金额
	public String lossmoney_sumloss;
	// 免赔金额
	public String lossmoney_kouloss;
	// 过失责任比例
	public String lossmoney_loss;
	// 定损金额
	public String lossmoney_lossmoney;
	// 是否可回收
	public String lossmoney_ynloss;
	// 可回收金额
	public String lossmoney_canloss;

	// 按定损项目编号查询
	public static Cursor fetchList(SQLiteDatabase db, long id) {
		// Matches every item of the parent whatever its checkId; the caller closes the returned
		// cursor.
		String selectStr = "setLossId = ? ";

		String[] selectArgs = { String.valueOf(id) };
		Cursor result = db.query(SetLossPropItemInfo.class.getSimpleName(),
				null, selectStr, selectArgs, null, null, null);

		return result;
	}
	
	/**
	 * Narrows the query to items that match both the parent id and the checkId.
	 */
	public static Cursor fetchList(SQLiteDatabase db, long id, long checkId) {
		String selectStr = "setLossId = ? AND checkId= ? ";
		
		String[] selectArgs = { String.valueOf(id),String.valueOf(checkId)};
		Cursor result = db.query(SetLossPropItemInfo.class.getSimpleName(),
				null, selectStr, selectArgs, null, null, null);
		
		return result;
	}
	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}
}
