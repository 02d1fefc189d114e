package com.draberia.msurvey.data;

/**
 *其他人伤亡情况
 */
public class OtherDataInfo {
	/**
	 * Plain holder with no table mapping. All fields start null.
	 */
	public String mInterestName;// 姓名	
	public String mInterestType;// 人员类型
	public String mInterestNum;// 伤亡情况及赔款级别
	public String mInterestPope;// 人员电话
	public String mInterestAddres;// 人员地址

}
