/*
 * Plain holder with a getter and setter for each private field and no validation, so null strings
 * and any int values pass through unchanged.
 */
package com.draberia.msurvey.data;

/**
 * 单证收集（滑动面板）当前选中的单证类别：类别 flag、车辆、代查勘 flag_d、采集 flag_f、车牌和标题
 */
public class DocSlidingInfo {
	/**
	 * The int flags start at 0 and the strings at null until their setters are called.
	 */
	private int flag;
	private String carId;
	private int flag_d;
	private int flag_f;
	private String licenseNo;
	private String name;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public int getFlag_d() {
		return flag_d;
	}

	public void setFlag_d(int flag_d) {
		this.flag_d = flag_d;
	}

	public int getFlag_f() {
		return flag_f;
	}

	public void setFlag_f(int flag_f) {
		this.flag_f = flag_f;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
