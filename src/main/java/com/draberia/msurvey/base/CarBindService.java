/*
 * Stub bound service: onBind returns null, so clients cannot bind, and the class adds no behaviour
 * of its own.
 */
package com.draberia.msurvey.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 占位：GIS 车辆绑定服务。登录应答 gis_broud_flag 为真时由登录启动、退出时停止；
 * 车辆绑定的后台不在本工程中，这里只是一个什么也不做的服务，让调用方能正常运行。
 */
public class CarBindService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
