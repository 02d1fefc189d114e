/*
 * Builds the shared prompt asking the user to turn on GPS.
 */
package com.draberia.msurvey.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 公用对话框
 */
public class MsurveyDialogUtil {

	/**
	 * GPS 未开启的提示框，确定进入位置设置
	 */
	public static AlertDialog.Builder getAlertDialog(final Context context, boolean cancelable) {
		// Returns the builder rather than a shown dialog, so the caller can adjust it and must
		// call show; the cancel button only dismisses, and cancelable decides whether the back key
		// dismisses too.
		return new AlertDialog.Builder(context)
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage("GPS未开启，是否去设置中打开GPS？")
				.setCancelable(cancelable)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("取消", null);
	}
}
