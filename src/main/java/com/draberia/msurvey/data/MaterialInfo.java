package com.draberia.msurvey.data;

/**
 * Plain holder. Counts and prices are kept as strings.
 */
public class MaterialInfo
{
	public String materialName;// 材料名称
	public String materialId;// 材料数
	public String materialMoney;// 材料单价
	public String materialCount;// 材料总价
}
