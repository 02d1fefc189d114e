package com.draberia.msurvey.data;

/**
 * Plain holder with no table mapping. All fields start null.
 */
public class JpegInfo {
	public String pngId;// pngId查询用
	public String brandType;// 品牌类型
	public String info;// 标识
	public String brandid;// 品牌名称
}
