// Stands in for the view-injection library (com.lianzhan.viewinit): fills @ViewInit fields with findViewById.
package com.lianzhan.viewinit;

import android.app.Activity;

import com.lianzhan.viewinit.ann.ViewInit;

import java.lang.reflect.Field;

public class ViewUtilx {
	public static void init(Activity activity) throws IllegalAccessException {
		for (Field f : activity.getClass().getDeclaredFields()) {
			ViewInit v = f.getAnnotation(ViewInit.class);
			if (v != null) {
				f.setAccessible(true);
				f.set(activity, activity.findViewById(v.id()));
			}
		}
	}
}
