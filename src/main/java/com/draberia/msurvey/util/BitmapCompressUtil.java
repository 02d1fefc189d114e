/*
 * Scales a bitmap proportionally so that neither side exceeds 1024 pixels.
 */
package com.draberia.msurvey.util;

import android.graphics.Bitmap;

/**
 * 拍照图片缩小
 */
public class BitmapCompressUtil {
	/** 长边的最大像素 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 把图片按比例缩到长边不超过 MAX_SIDE，缩小时回收原图
	 */
	public static Bitmap computeSampleSize(Bitmap bmp) {
		int max = Math.max(bmp.getWidth(), bmp.getHeight());
		if (max <= MAX_SIDE) {
			// A small enough bitmap comes back as the same object and is not recycled.
			return bmp;
		}
		// For example, 3000x2000 gives 1024x682, because integer division rounds down; after this
		// the passed bitmap must not be used.
		Bitmap small = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * MAX_SIDE / max,
				bmp.getHeight() * MAX_SIDE / max, true);
		bmp.recycle();
		return small;
	}
}
