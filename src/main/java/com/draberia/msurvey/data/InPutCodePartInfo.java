package com.draberia.msurvey.data;

/**
 * Plain holder. Only lossItemType starts as "". The other fields start null.
 */
public class InPutCodePartInfo {
	public String userName;// 用户姓名
	public String userCode;// 编号
	public String userTel;// 电话号码
	public String comCode;// 公司编号
	public String comName;// 公司名称
	public String registNo;// 任务号
	public String taskId;// 任务编号
	public String mTime;//超额任务领取时间
	public String taskState;// 是否保存 是禾实验
	
	public String lossItemType = "";//判断是车还是物
	public String licenseNo;

}
