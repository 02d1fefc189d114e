/*
 * Thin wrappers over android.util.Base64: encoding gives one unbroken line, and decoding uses the
 * default flags.
 */
package com.draberia.msurvey.util;

/**
 * Base64 文本（不换行），委托 android.util.Base64。
 */
public class Base64 {

	public static String encodeBytes(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
