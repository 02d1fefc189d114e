/*
 * A tab indicator with an icon over a white label whose background switches from dark gray to blue
 * while selected; the second constructor binds a caller-supplied animator to the icon.
 */
package com.draberia.msurvey.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberia.msurvey.util.Anim;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 标签页的标签：图标在上，文字在下，选中时底色变蓝
 */
public class CustTabIndicator extends LinearLayout {
	private ImageView mIcon;
	private TextView mLabel;

	public CustTabIndicator(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setPadding(4, 6, 4, 6);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xFF3A8EE6));
		// The empty state set matches any state, so it has to come after the selected state
		// because StateListDrawable uses the first match.
		bg.addState(new int[0], new ColorDrawable(Color.DKGRAY));
		setBackgroundDrawable(bg);
		mIcon = new ImageView(context);
		addView(mIcon);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.WHITE);
		addView(mLabel);
	}

	/**
	 * 图标带闪烁动画的标签，anim 为 OPEN 时立即闪烁
	 */
	public CustTabIndicator(Context context, ObjectAnimator animator, Anim anim) {
		this(context);
		// The animator is bound to the icon in every case; for values other than OPEN the caller
		// must start it.
		animator.setTarget(mIcon);
		if (anim == Anim.OPEN) {
			animator.start();
		}
	}

	public void setLabel(int textRes, int iconRes) {
		// Both arguments are resource ids, not literal text or drawables.
		mLabel.setText(textRes);
		mIcon.setImageResource(iconRes);
	}
}
