package com.draberia.msurvey.data;

import java.util.ArrayList;

/**
 * Plain holder with no table mapping. Its string fields start as "".
 */
public class InPutCodeInfo {
	public String mCode = "";// 禾实验
	public String mInNum = "";// 输码次数	
	public String registNo = "";// 报案号
	public String taskId = "";// 调度号	
	public String mState = "";// 是否保存 是禾实验
	public String taskType = "";// 任务类型	
	public String lossContent = "";// 出险信息	
	public String taskState = "";//任务状态

	public int taskFlag;//调度标志 用户临时判断勾选类型	
	/**
	 * Starts as an empty list.
	 */
	public ArrayList<InPutCodePartInfo> codeInfos = new ArrayList<InPutCodePartInfo>();

}
