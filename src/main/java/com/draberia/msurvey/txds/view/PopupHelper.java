/*
 * Two static helpers: one builds an empty PopupWindow sized to its content, the other places a
 * window beside an anchor using screen coordinates. Placement measures the content view itself
 * unless the window already has a positive size.
 */
package com.draberia.msurvey.txds.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出框的创建与定位
 */
public class PopupHelper {

	/** 空白弹出框：可获得焦点，点外部即关闭 */
	public static PopupWindow newBasicPopupWindow(Context context) {
		PopupWindow window = new PopupWindow(context);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return window;
	}

	/** 像快捷操作一样贴着 anchor 显示：上方放得下就在上方，否则在下方，水平对准 anchor 中线并留在屏内 */
	public static void showLikeQuickAction(PopupWindow window, View root, View anchor,
			WindowManager wm, int xOffset, int yOffset) {
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Width is capped at the screen width and height is unbounded, so tall content is measured
		// at its full height.
		root.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// A positive window size is used over the measured one; WRAP_CONTENT is negative, so
		// windows from newBasicPopupWindow use measured sizes.
		int width = window.getWidth() > 0 ? window.getWidth() : root.getMeasuredWidth();
		int height = window.getHeight() > 0 ? window.getHeight() : root.getMeasuredHeight();
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		// For example, an anchor at x 600 and width 100, a popup width 300 and a screen width 720
		// give a centred 500, clamped to 420; a negative result is raised to 0.
		int x = Math.max(0, Math.min(loc[0] + (anchor.getWidth() - width) / 2, screenWidth - width));
		// The window goes above when the anchor's top is at least the popup's height from the top
		// of the screen; the offsets are added after this choice.
		int y = loc[1] >= height ? loc[1] - height : loc[1] + anchor.getHeight();
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x + xOffset, y + yOffset);
	}
}
