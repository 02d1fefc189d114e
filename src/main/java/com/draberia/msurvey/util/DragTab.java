/*
 * A two-position switch built from two equal-width cells, each stacking a blue highlighted slider
 * under a gray clickable button with the same label. Selecting a position hides that cell's button
 * so the slider beneath shows through. Click listeners attach to the buttons, and subclasses pass
 * their own labels through the protected constructor.
 */
package com.draberia.msurvey.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 两档开关：左档 1（game），右档 2（app）。当前档的按钮隐藏，露出下面高亮的滑块
 */
public class DragTab extends LinearLayout {

	public interface CallDragTab {
		void getData(int curTab);
	}

	private TextView mGame;
	private TextView mApp;

	public DragTab(Context context, AttributeSet attrs) {
		this(context, attrs, "关闭", "开启");
	}

	protected DragTab(Context context, AttributeSet attrs, String game, String app) {
		super(context, attrs);
		mGame = addCell(game);
		mApp = addCell(app);
	}

	/** 一档：下层高亮滑块，上层可点的按钮 */
	private TextView addCell(String text) {
		// Children are drawn in add order, so index 0 (white on blue) is the slider and index 1
		// (dark gray on light gray) covers it; the returned view is index 1, the button.
		FrameLayout cell = new FrameLayout(getContext());
		for (int i = 0; i < 2; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(text);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(20, 12, 20, 12);
			tv.setTextColor(i == 0 ? Color.WHITE : Color.DKGRAY);
			tv.setBackgroundColor(i == 0 ? 0xFF3A8EE6 : Color.LTGRAY);
			cell.addView(tv);
		}
		// Zero width with weight 1 makes both cells split the row width equally.
		addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return (TextView) cell.getChildAt(1);
	}

	/**
	 * 切到 curTab 档（滑块直接到位，anim 不做动画）
	 */
	public void setCurrentDrayTab(int curTab, boolean anim) {
		// Only 1 and 2 select a position; any other value, such as 0, leaves both buttons visible
		// and no slider showing.
		mGame.setVisibility(curTab == 1 ? INVISIBLE : VISIBLE);
		mApp.setVisibility(curTab == 2 ? INVISIBLE : VISIBLE);
	}

	public void setGameClickListener(OnClickListener l) {
		mGame.setOnClickListener(l);
	}

	public void setAppClickListener(OnClickListener l) {
		mApp.setOnClickListener(l);
	}

	/** 左档按钮的可见性：INVISIBLE 即当前在 1 档 */
	public int getGameVisibility() {
		return mGame.getVisibility();
	}
}
