package com.draberia.msurvey;

/**
 * Holds the permission name as a constant so callers avoid the string literal.
 */
public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
