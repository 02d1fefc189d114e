package com.draberia.msurvey;

/**
 * Holds the permission names as constants so callers avoid the string literals.
 */
public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
		/** Signature permission that the senders of the app's own broadcasts hold (AndroidManifest.xml) */
		public static final String BROADCAST = "com.draberia.msurvey.permission.BROADCAST";
	}
}
