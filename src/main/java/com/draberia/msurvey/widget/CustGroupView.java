/*
 * Builds or reuses the text row for a group header, coloured blue while the group is expanded.
 */
package com.draberia.msurvey.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ExpandableListView 的分组标题行
 */
public class CustGroupView {

	public static View getView(Context context, String title, int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; otherwise a new one is made.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are in dp scaled by density, so at a density of 2 the row is at least 96 pixels
		// high and the left inset is 80.
		tv.setMinHeight((int) (48 * density));
		// 左边留出展开指示图标的位置
		tv.setPadding((int) (40 * density), 0, 0, 0);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(18);
		tv.setTextColor(isExpanded ? 0xFF3A8EE6 : Color.BLACK);
		tv.setText(title);
		return tv;
	}
}
