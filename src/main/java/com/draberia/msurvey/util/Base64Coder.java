/*
 * Same single-line encoding as Base64.encodeBytes, returned as a char array.
 */
package com.draberia.msurvey.util;

/**
 * Base64 编码（不换行），照片上传用
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return android.util.Base64.encodeToString(in, android.util.Base64.NO_WRAP).toCharArray();
	}
}
