/*
 * Uses the first two children: the main view is measured to the full height minus the collapsed
 * strip. The panel's top comes from mSlideOffset, a 0 to 1 fraction of the slide range, which is
 * the panel height minus the collapsed height. Every move goes through setSlideOffset, which
 * clamps, re-lays out and reports progress; settle also reports the end state. A touch is taken
 * over only after vertical travel beyond touch slop inside the drag view; the finger then drives
 * the offset, and release snaps to collapsed, expanded or the anchor. dispatchDraw dims the area
 * above the panel in step with the offset and draws the shadow at the panel's top.
 */
package com.draberia.msurvey.txds.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.draberia.msurvey.R;

/**
 * 上滑面板：第一个子视图为主界面，第二个为面板。收起时面板只露出 collapsedHeight 高，
 * 点按把手（dragView，未指定时为面板）展开或收起，也可上下拖动；展开时按 fadeColor 遮暗主界面。
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelExpanded(View panel);

		void onPanelCollapsed(View panel);

		void onPanelAnchored(View panel);
	}

	private int mCollapsedHeight;
	private int mShadowHeight;
	private int mFadeColor;
	private int mDragViewId;
	private Drawable mShadow;
	private float mAnchorPoint;
	// 0 收起，1 展开
	private float mSlideOffset;
	private float mDownY, mDownOffset;
	private boolean mDragging;
	private int mTouchSlop;
	private PanelSlideListener mListener;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are in dp and converted with the display density; for example, 68dp at density
		// 2 gives 136 px.
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
		mCollapsedHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_collapsedHeight, (int) (68 * density));
		mShadowHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_shadowHeight, (int) (4 * density));
		// The alpha byte of the fade colour is the dim reached at offset 1; its RGB part is used
		// unchanged.
		mFadeColor = a.getColor(R.styleable.SlidingUpPanelLayout_fadeColor, 0x99000000);
		// 0 means no drag view id, so getDragView falls back to the panel.
		mDragViewId = a.getResourceId(R.styleable.SlidingUpPanelLayout_dragView, 0);
		a.recycle();
		// Minimum vertical travel before a drag is taken over from the children.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setShadowDrawable(Drawable drawable) {
		mShadow = drawable;
		// The shadow only affects drawing, so a redraw is enough and no new layout is requested.
		invalidate();
	}

	/** 松手时可停在的中间位置（0～1），0 表示没有 */
	public void setAnchorPoint(float anchorPoint) {
		// Used only on release after a drag; taps on the drag view switch between 0 and 1 and
		// never stop at the anchor.
		mAnchorPoint = anchorPoint;
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	private View getPanel() {
		return getChildAt(1);
	}

	private View getDragView() {
		// If the id is not found under this layout, the panel itself is used.
		View v = mDragViewId != 0 ? findViewById(mDragViewId) : null;
		return v != null ? v : getPanel();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only after inflation; any offset above 0 counts as open, so a tap at
		// the anchor collapses and only a fully collapsed panel expands.
		getDragView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settle(mSlideOffset > 0 ? 0 : 1);
			}
		});
	}

	private int getSlideRange() {
		// Valid only after measuring; for example, a 500 px panel with a 68 px strip gives a 432
		// px range.
		return getPanel().getMeasuredHeight() - mCollapsedHeight;
	}

	private void setSlideOffset(float offset) {
		// Clamping pins the panel at either end when a drag goes too far; requestLayout moves it
		// through onLayout, and invalidate redraws the dim and the shadow.
		mSlideOffset = Math.max(0, Math.min(1, offset));
		requestLayout();
		invalidate();
		if (mListener != null)
			mListener.onPanelSlide(getPanel(), mSlideOffset);
	}

	private void settle(float offset) {
		// Listeners get onPanelSlide first, then one end-state call; exact float comparison works
		// because targets are the literals 0 and 1 or the anchor value.
		setSlideOffset(offset);
		if (mListener == null)
			return;
		if (offset == 1)
			mListener.onPanelExpanded(getPanel());
		else if (offset == 0)
			mListener.onPanelCollapsed(getPanel());
		else
			mListener.onPanelAnchored(getPanel());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The main view stops short of the collapsed strip, so the collapsed panel never covers
		// it.
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height - mCollapsedHeight, MeasureSpec.EXACTLY));
		// A fixed height is used exactly, MATCH_PARENT takes the full layout height, and
		// WRAP_CONTENT is capped at that height.
		int lpHeight = getPanel().getLayoutParams().height;
		getPanel().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				lpHeight >= 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(height, lpHeight == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
		// The layout always takes the spec sizes, whatever their mode.
		setMeasuredDimension(width, height);
	}

	private int getPanelTop() {
		// For example, a 1000 px layout with a 68 px strip, a 432 px range and offset 0.5 gives
		// 1000 - 68 - 216 = 716; at offset 1 the top is 500 and a 500 px panel ends at the bottom
		// edge.
		return getMeasuredHeight() - mCollapsedHeight - (int) (getSlideRange() * mSlideOffset);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View main = getChildAt(0);
		main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
		int top = getPanelTop();
		getPanel().layout(0, top, getPanel().getMeasuredWidth(), top + getPanel().getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int top = getPanelTop();
		// For example, alpha 0x99 (153) at offset 0.5 gives 76; the clip stops at the panel's top,
		// so the panel itself is not dimmed.
		if (mSlideOffset > 0) {
			int alpha = (int) ((mFadeColor >>> 24) * mSlideOffset);
			canvas.save();
			canvas.clipRect(0, 0, getWidth(), top);
			canvas.drawColor(alpha << 24 | (mFadeColor & 0xffffff));
			canvas.restore();
		}
		if (mShadow != null) {
			// The shadow is a strip of mShadowHeight ending at the panel's top edge, drawn at
			// every offset, collapsed included.
			mShadow.setBounds(0, top - mShadowHeight, getWidth(), top);
			mShadow.draw(canvas);
		}
	}

	private boolean isInDragView(MotionEvent ev) {
		int[] loc = new int[2];
		View drag = getDragView();
		drag.getLocationOnScreen(loc);
		// Only the vertical range of the drag view is checked, using screen coordinates;
		// horizontal position is ignored.
		float y = ev.getRawY();
		return y >= loc[1] && y < loc[1] + drag.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// The offset at touch-down is the base for the drag, so the panel moves with the
			// finger from where it was.
			mDownOffset = mSlideOffset;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 在把手上竖向拖动超过阈值才接管
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop && isInDragView(ev))
				mDragging = true;
			break;
		}
		// A down event is never intercepted, since mDragging was just cleared, so children still
		// receive taps.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Moving up raises the offset; for example, a 216 px move up over a 432 px range,
			// starting from 0, gives 0.5.
			setSlideOffset(mDownOffset + (mDownY - ev.getY()) / getSlideRange());
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			// 停到最近的位置：收起、锚点或展开
			float target = mSlideOffset > 0.5f ? 1 : 0;
			// For example, offset 0.6 with anchor 0.5: target 1 is 0.4 away and the anchor only
			// 0.1, so the panel settles at the anchor.
			if (mAnchorPoint > 0 && Math.abs(mSlideOffset - mAnchorPoint) < Math.abs(mSlideOffset - target))
				target = mAnchorPoint;
			settle(target);
		}
		return true;
	}
}
