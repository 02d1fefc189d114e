// Stands in for the MDM sign-in SDK (com.justsy.login): registers nothing, reports success (what 1) to the handler.
package com.justsy.login;

import android.content.Context;
import android.os.Handler;

public class JustsyRegister {
	private Handler mHandler;

	public JustsyRegister(Context context, Handler handler, String url, String userId) {
		mHandler = handler;
	}

	public void registDeviceRun() {
		mHandler.sendEmptyMessage(1);
	}
}
