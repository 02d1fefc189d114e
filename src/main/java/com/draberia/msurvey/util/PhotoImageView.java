/*
 * Shows a downsampled image of a file, reusing decoded thumbnails from a cache keyed by file, and
 * keeps each drawable's display count in step with what the view shows. setFile must be called
 * before setCache, which reads mFile.
 */
package com.draberia.msurvey.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * 照片缩略图：先设文件，再设缓存时取缩略图（缓存没有则解码并放入缓存）
 */
public class PhotoImageView extends ImageView {
	/** 缩略图长边的大约像素 */
	private static final int THUMB_SIDE = 200;
	private File mFile;

	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFile(File file) {
		mFile = file;
	}

	public void setCache(PhotoImageCache cache) {
		RecyclingBitmapDrawable drawable = cache.get(mFile);
		if (drawable == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mFile.getPath(), opts);
			// The bounds-only pass gives the full size, e.g. 3264x2448 gives 3264 / 200 = 16, so
			// the bitmap decodes at about 204x153; a file that cannot be read reports -1 and the
			// outer max clamps the factor to 1.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / THUMB_SIDE);
			opts.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(mFile.getPath(), opts);
			// On a failed decode the view keeps what it showed before and nothing is cached.
			if (bmp == null) {
				return; // 不是图片
			}
			drawable = new RecyclingBitmapDrawable(getResources(), bmp);
			cache.addBitmapDrawable(mFile, drawable);
		}
		setImageDrawable(drawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable old = getDrawable();
		super.setImageDrawable(drawable);
		// The new drawable is marked displayed before the old one is unmarked, so setting the same
		// drawable again moves its count up then down and never lets it reach zero and be
		// recycled.
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(true);
		}
		if (old instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) old).setIsDisplayed(false);
		}
	}
}
