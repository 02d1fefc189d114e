package com.draberia.msurvey.gps;

/**
 * 定位结果回调，在主线程调用。
 */
public interface OnLocationListener {

	/** obj 为 HashMap&lt;String, String&gt;，键 lon、lat、coordType */
	void onLocationComplete(LocationAsync location, Object obj);

	/** 超时、无可用定位源或无权限 */
	void onLocationError(LocationAsync location, Exception error);
}
