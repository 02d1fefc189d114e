/*
 * One gesture is tracked by swipe, which both the intercept and the touch handlers call. A down
 * event records the row under the finger. A mostly horizontal move past touch slop starts a swipe:
 * the row slides with the finger and the parent is kept from intercepting. Up or cancel puts the
 * row back, and only an up farther than a third of the width calls the callback.
 */
package com.draberia.msurvey.txds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 横向划过一行超过三分之一宽度即回调 onDismiss(该行位置)，由调用方移除该项。
 */
public class SwipeDismissListView extends ListView {

	public interface OnDismissCallback {
		void onDismiss(int dismissPosition);
	}

	private OnDismissCallback mCallback;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownPosition;
	private View mDownView;
	private boolean mSwiping;

	public SwipeDismissListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDismissCallback(OnDismissCallback callback) {
		mCallback = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down event is never claimed here, so the ListView still handles it normally.
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			// Children are indexed from the first visible row, so the adapter position is shifted
			// to a child index.
			mDownView = mDownPosition == INVALID_POSITION ? null : getChildAt(mDownPosition - getFirstVisiblePosition());
			mSwiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Horizontal travel must exceed vertical travel, so ordinary vertical scrolling never
			// starts a swipe.
			if (mDownView != null && !mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mSwiping)
				mDownView.setTranslationX(dx);
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping)
				return false;
			mSwiping = false;
			// The row is reset before the callback, so it is back in place whether or not the item
			// is then removed.
			mDownView.setTranslationX(0);
			// For example, a 900 px wide list needs more than 300 px of travel; a cancel never
			// dismisses.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - mDownX) > getWidth() / 3 && mCallback != null)
				mCallback.onDismiss(mDownPosition);
			return true;
		}
		return false;
	}
}
