/*
 * Builds a popup from the popup_horizontal layout and adds one inflated item view per ActionItem,
 * in insertion order, to the tracks container. Tapping an item reports its insertion index and
 * action id to the listener, then dismisses the window. show measures the content and places it
 * above or below the anchor by available space, centred on the anchor but kept on screen. It
 * points the matching arrow at the anchor's centre and picks an animation style from mAnimStyle.
 */
package com.draberia.msurvey.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draberia.msurvey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷操作弹出框（横排，orientation 0）：在 anchor 上方（放不下时下方）列出各项，点一项回调后关闭。
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	// setAnimStyle：1 左、2 右、3 居中、4 反射，其他按居中
	private static final int[] ANIM_UP = { R.style.Animations_PopUpMenu_Left, R.style.Animations_PopUpMenu_Right,
			R.style.Animations_PopUpMenu_Center, R.style.Animations_PopUpMenu_Reflect };
	private static final int[] ANIM_DOWN = { R.style.Animations_PopDownMenu_Left, R.style.Animations_PopDownMenu_Right,
			R.style.Animations_PopDownMenu_Center, R.style.Animations_PopDownMenu_Reflect };

	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private View mRoot;
	private ViewGroup mTrack;
	/**
	 * An index in this list equals the pos given to the listener and the index accepted by
	 * getActionItem.
	 */
	private List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;
	/**
	 * The default of 3 selects the centre animation.
	 */
	private int mAnimStyle = 3;

	public QuickAction(Context context, int orientation) {
		mInflater = LayoutInflater.from(context);
		mRoot = mInflater.inflate(R.layout.popup_horizontal, null);
		mTrack = (ViewGroup) mRoot.findViewById(R.id.tracks);
		// The last argument makes the window focusable, and together with outside touch a tap
		// outside the popup closes it.
		mWindow = new PopupWindow(mRoot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// pos is read before the add, so the first item gets 0; no method here removes items, so
		// these indices stay valid.
		final int pos = mItems.size();
		final int actionId = action.getActionId();
		mItems.add(action);
		View item = mInflater.inflate(R.layout.action_item_horizontal, mTrack, false);
		((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onItemClick(QuickAction.this, pos, actionId);
				// Dismissal follows the callback and also happens when no listener is set.
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public ActionItem getActionItem(int index) {
		return mItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void setAnimStyle(int animStyle) {
		mAnimStyle = animStyle;
	}

	public void show(View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		// UNSPECIFIED lets the content take its natural size, which is then used for placement.
		mRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = mRoot.getMeasuredWidth();
		int height = mRoot.getMeasuredHeight();
		int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
		// For example, an anchor at x 500 and width 100, a popup width 300 and a screen width 720
		// give min(500 - 100, 720 - 300) = 400; a negative result is raised to 0.
		int x = Math.max(0, Math.min(loc[0] + (anchor.getWidth() - width) / 2, screenWidth - width));
		// The popup goes above only if the anchor's top is at least the popup's height from the
		// top of the screen.
		boolean onTop = loc[1] >= height;
		// 箭头指向 anchor 中线：上方弹出用下箭头，下方弹出用上箭头
		View arrow = mRoot.findViewById(onTop ? R.id.arrow_down : R.id.arrow_up);
		// The unused arrow is hidden on every call, because an earlier show may have made it
		// visible.
		mRoot.findViewById(onTop ? R.id.arrow_up : R.id.arrow_down).setVisibility(View.GONE);
		// leftMargin then centres the arrow on the anchor: with the numbers above, 500 + 50 - 400
		// = 150, less half the arrow's width.
		arrow.setVisibility(View.VISIBLE);
		((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin = loc[0] + anchor.getWidth() / 2 - x
				- arrow.getMeasuredWidth() / 2;
		// Styles 1 to 4 map to indices 0 to 3; any other value uses index 2, the centre style,
		// taken from the set for the chosen side.
		mWindow.setAnimationStyle((onTop ? ANIM_UP : ANIM_DOWN)[mAnimStyle >= 1 && mAnimStyle <= 4 ? mAnimStyle - 1 : 2]);
		// Above, the popup's bottom meets the anchor's top; below, its top meets the anchor's
		// bottom.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, onTop ? loc[1] - height : loc[1] + anchor.getHeight());
	}
}
