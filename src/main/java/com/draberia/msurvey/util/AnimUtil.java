/*
 * Holds one static animator: each getAnim call replaces it with a new endless alpha pulse.
 * openAnim and closeAnim act only on the newest animator.
 */
package com.draberia.msurvey.util;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 单证标签图标的闪烁动画，最近一次 getAnim() 的动画由 openAnim/closeAnim 控制
 */
public class AnimUtil {
	private static ObjectAnimator sAnim;

	/** 新建闪烁动画（目标由标签设置） */
	public static ObjectAnimator getAnim() {
		sAnim = ObjectAnimator.ofFloat(null, "alpha", 1f, 0.2f);
		// Each fade from 1 to 0.2 takes 600 ms, then runs back, repeating without end.
		sAnim.setDuration(600);
		sAnim.setRepeatCount(ValueAnimator.INFINITE);
		sAnim.setRepeatMode(ValueAnimator.REVERSE);
		return sAnim;
	}

	public static void openAnim() {
		// The isStarted check stops a running pulse from being restarted.
		if (sAnim != null && !sAnim.isStarted()) {
			sAnim.start();
		}
	}

	/** 停止闪烁，图标恢复不透明 */
	public static void closeAnim() {
		if (sAnim != null) {
			sAnim.cancel();
			sAnim.setCurrentPlayTime(0);
		}
	}
}
