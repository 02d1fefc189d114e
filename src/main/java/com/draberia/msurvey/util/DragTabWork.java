/*
 * Specializes the two-position switch with on-duty and off-duty labels and adds no other
 * behaviour.
 */
package com.draberia.msurvey.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 上下班开关：1 上班，2 下班
 */
public class DragTabWork extends DragTab {

	public interface CallDragTabWork {
		void getDataOpenWork(int curTab);
	}

	public DragTabWork(Context context, AttributeSet attrs) {
		super(context, attrs, "上班", "下班");
	}
}
