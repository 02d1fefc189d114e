/*
 * A layout that shows or hides one child view when another child, the handle, is clicked; both are
 * found by ids read from XML attributes, falling back to panelHandle and panelContent.
 */
package com.draberia.msurvey.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.draberia.msurvey.R;

/**
 * 可收起的面板：点把手（handle）显示或收起内容（content）
 */
public class Panel extends LinearLayout {
	private int mHandleId;
	private int mContentId;
	private View mContent;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mHandleId = a.getResourceId(R.styleable.Panel_handle, R.id.panelHandle);
		mContentId = a.getResourceId(R.styleable.Panel_content, R.id.panelContent);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Lookups wait for onFinishInflate because the children exist only once inflation ends;
		// isOpen and setOpen must not be called before then, as mContent is still null.
		mContent = findViewById(mContentId);
		findViewById(mHandleId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!isOpen());
			}
		});
	}

	public boolean isOpen() {
		return mContent.getVisibility() == VISIBLE;
	}

	public void setOpen(boolean open) {
		// GONE rather than INVISIBLE releases the content's space, so the panel shrinks when
		// closed.
		mContent.setVisibility(open ? VISIBLE : GONE);
	}
}
