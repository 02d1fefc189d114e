/*
 * Stacks a header bar, the subclass's view filling the remaining height, and a footer bar. A tap
 * on either bar sets mRefreshing, records that bar's mode, shows a loading label and calls the
 * listener. While mRefreshing is true, taps on both bars are ignored. Something must call
 * onRefreshComplete to clear the flag and restore both labels.
 */
package com.draberia.msurvey.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可刷新的列表外框：点顶部条刷新（模式 1），点底部条加载更多（模式 2），
 * 数据回来后调用 onRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	public static final int MODE_PULL_UP_TO_REFRESH = 2;

	private TextView mHeader;
	private TextView mFooter;
	private T mRefreshableView;
	private OnRefreshListener mListener;
	private int mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = addBar(MODE_PULL_DOWN_TO_REFRESH);
		// This is called from the base constructor, so subclass fields are not yet initialized
		// when it runs.
		mRefreshableView = createRefreshableView(context);
		// Height 0 with weight 1 lets the view take whatever height the two bars leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mFooter = addBar(MODE_PULL_UP_TO_REFRESH);
		// This must follow both addBar calls, since it sets the text of both bars.
		onRefreshComplete();
	}

	protected abstract T createRefreshableView(Context context);

	private TextView addBar(final int mode) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, 16, 0, 16);
		bar.setTextColor(Color.GRAY);
		bar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One flag covers both bars; without a listener a tap does nothing and the bar
				// keeps its idle label.
				if (mRefreshing || mListener == null) {
					return;
				}
				mRefreshing = true;
				mCurrentMode = mode;
				((TextView) v).setText("正在加载...");
				mListener.onRefresh();
			}
		});
		addView(bar);
		return bar;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 最近一次刷新的模式：1 顶部刷新，2 底部加载更多 */
	public int getCurrentMode() {
		return mCurrentMode;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText("点击刷新");
		mFooter.setText("点击加载更多");
	}
}
