/*
 * Specializes the two-position switch with open/close labels and reports position changes to one
 * optional listener.
 */
package com.draberia.msurvey.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关：1 开，2 关；切档时通知 ListenerType
 */
public class DragTabOpenClose extends DragTab {

	public interface ListenerType {
		void onClick(int curTab);
	}

	private ListenerType mListener;

	public DragTabOpenClose(Context context, AttributeSet attrs) {
		super(context, attrs, "开", "关");
	}

	public void setListener(ListenerType listener) {
		mListener = listener;
	}

	@Override
	public void setCurrentDrayTab(int curTab, boolean anim) {
		// The listener fires on every call, including programmatic ones and repeats of the current
		// position, and only after the buttons are updated.
		super.setCurrentDrayTab(curTab, anim);
		if (mListener != null) {
			mListener.onClick(curTab);
		}
	}
}
