/*
 * A plain Button whose label comes either from a string resource, resolved through the context, or
 * from literal text; the resource constructor ends in the text one.
 */
package com.draberia.msurvey.widget;

import android.content.Context;
import android.widget.Button;

/**
 * 屏幕工具栏上的按钮，由 BaseActivity.addToolBarItem 加入工具栏
 */
public class ToolBarItem extends Button {

	public ToolBarItem(Context context, int textRes) {
		this(context, context.getString(textRes));
	}

	public ToolBarItem(Context context, String text) {
		super(context);
		setText(text);
	}
}
