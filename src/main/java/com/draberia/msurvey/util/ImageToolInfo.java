/*
 * Holds the location, task and group details that ImageTool.saveImage reads when it records a
 * photo. There is one shared instance; callers set its fields before saving.
 */
package com.draberia.msurvey.util;

public class ImageToolInfo {
	/**
	 * 任务Id
	 */
	private long taskId;
	/**
	 * 地址信息
	 */
	private String image_address;
	/**
	 * 拍照时间
	 */
	private long image_time;
	/**
	 * 经度
	 */
	private String longitude;
	/**
	 * 纬度
	 */
	public String latitude;
	/**
	 * 图片组ID
	 */
	private int mGroup;

	/**
	 * Created on first use by getInstance. Every caller shares and changes the same object, so
	 * values set for one photo remain until they are overwritten.
	 */
	private static ImageToolInfo imageToolInfo = null;

	private ImageToolInfo() {

	}

	public static ImageToolInfo getInstance() {
		if (imageToolInfo == null) {
			imageToolInfo = new ImageToolInfo();
		}
		return imageToolInfo;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getImage_address() {
		return image_address;
	}

	public void setImage_address(String image_address) {
		this.image_address = image_address;
	}

	public long getImage_time() {
		return image_time;
	}

	public void setImage_time(long image_time) {
		this.image_time = image_time;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public int getmGroup() {
		return mGroup;
	}

	public void setmGroup(int mGroup) {
		this.mGroup = mGroup;
	}
}
