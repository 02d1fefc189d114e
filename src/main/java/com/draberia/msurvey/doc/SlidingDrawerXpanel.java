/*
 * Toggles the visibility of a child content view when a child handle is clicked, and reports each
 * change to one optional listener. The open state is read from the content view's visibility, so
 * the panel keeps no separate flag.
 */
package com.draberia.msurvey.doc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.draberia.msurvey.R;

/**
 * 单证列表抽屉：点把手（panelHandle）展开或收起内容（panelContent），展开、收起时通知监听者
 */
public class SlidingDrawerXpanel extends LinearLayout {
	public interface OnPanelListener {
		void onPanelOpened(SlidingDrawerXpanel panel);

		void onPanelClosed(SlidingDrawerXpanel panel);
	}

	private View mContent;
	private OnPanelListener mListener;

	public SlidingDrawerXpanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content view must be found here before isOpen or setOpen is called, since both read
		// mContent.
		mContent = findViewById(R.id.panelContent);
		findViewById(R.id.panelHandle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!isOpen(), true);
			}
		});
	}

	public void setOnPanelListener(OnPanelListener l) {
		mListener = l;
	}

	public boolean isOpen() {
		return mContent.getVisibility() == VISIBLE;
	}

	/** animate：本实现直接显示或隐藏 */
	public void setOpen(boolean open, boolean animate) {
		mContent.setVisibility(open ? VISIBLE : GONE);
		// The listener fires on every call, even when the content was already in the requested
		// state.
		if (mListener != null) {
			if (open) {
				mListener.onPanelOpened(this);
			} else {
				mListener.onPanelClosed(this);
			}
		}
	}
}
