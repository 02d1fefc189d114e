/*
 * An LRU cache of bitmap drawables keyed by file and sized in kilobytes. It keeps each drawable's
 * cached flag in step with whether the cache holds it.
 */
package com.draberia.msurvey.util;

import android.support.v4.util.LruCache;

import java.io.File;

/**
 * @ClassName: PhotoImageCache 
 */
public class PhotoImageCache extends LruCache<File, RecyclingBitmapDrawable>{

	public PhotoImageCache(int maxSize) {
		super(maxSize);
	}
	
	@Override
	protected int sizeOf(File key, RecyclingBitmapDrawable bitmapDrawable) {
		if(bitmapDrawable == null){
			return 0;
		}else{
			int bitmapSizeInBytes = Util.getSizeInBytes(bitmapDrawable.getBitmap());
			// Sizes are in KiB, so maxSize must be given in KiB too. For example, a 4,000,000-byte
			// bitmap counts as 3906.
			return bitmapSizeInBytes / 1024;
		}
	}
	
	public void addBitmapDrawable(File file, RecyclingBitmapDrawable bitmapDrawabel) {
		put(file, bitmapDrawabel);
		// Set after put, so re-adding the same drawable under its key ends with the flag true,
		// even though entryRemoved cleared it during put.
		bitmapDrawabel.setIsCached(true);
	}

	/**
	 * LruCache calls this on eviction, on explicit removal and on replacement by put.
	 */
	@Override
	public void entryRemoved(boolean evicted, File key, RecyclingBitmapDrawable oldValue,
			RecyclingBitmapDrawable newValue) {
		//从缓存中剔除item时的回调方法
		oldValue.setIsCached(false);
	}
	
}
