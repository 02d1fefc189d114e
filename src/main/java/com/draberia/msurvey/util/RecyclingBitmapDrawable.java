/*
 * Frees its bitmap once it is neither held by a cache nor shown by any view, counting the two
 * kinds of use separately under one lock.
 */
package com.draberia.msurvey.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 缩略图：既不在缓存中也不再显示时回收位图
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int mCacheRefCount = 0;
	private int mDisplayRefCount = 0;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public synchronized void setIsCached(boolean isCached) {
		mCacheRefCount += isCached ? 1 : -1;
		checkState();
	}

	public synchronized void setIsDisplayed(boolean isDisplayed) {
		mDisplayRefCount += isDisplayed ? 1 : -1;
		checkState();
	}

	private void checkState() {
		// Example: cached, displayed, then uncached leaves counts 0 and 1, so the bitmap stays;
		// undisplaying brings both to 0 and recycles it. The isRecycled check prevents a second
		// recycle on further decrements.
		if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && !getBitmap().isRecycled()) {
			getBitmap().recycle();
		}
	}
}
