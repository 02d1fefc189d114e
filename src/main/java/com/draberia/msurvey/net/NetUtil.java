/*
 * Reports whether the active network from ConnectivityManager is available; a null context and a
 * missing active network both give false.
 */
package com.draberia.msurvey.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/** 有可用网络时返回 true，context 为 null 时返回 false */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}
}
