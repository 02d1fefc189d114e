/*
 * Keeps at most one overlay view in the system window manager, held in a static field so show and
 * close act on the same view wherever they are called.
 */
package com.draberia.msurvey.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗：同一时间只显示一个
 */
public class FloatingFunc {
	private static View sView;

	/** 显示悬浮窗（替换正在显示的） */
	public static void show(Context context, View view) {
		// Removing the previous view first keeps sView pointing at the only overlay this class has
		// added.
		close(context);
		// Wrap-content size anchored top-right; FLAG_NOT_FOCUSABLE leaves key input with the
		// window underneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				2002, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		getWm(context).addView(view, params);
		sView = view;
	}

	public static boolean isShow() {
		return sView != null;
	}

	public static void close(Context context) {
		if (sView != null) {
			getWm(context).removeView(sView);
			sView = null;
		}
	}

	private static WindowManager getWm(Context context) {
		// Both show and close go through the application context, so removal uses the same window
		// manager as the add.
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
}
