/*
 * Closes a cursor only when it is not null, and creates empty StringBuffer instances.
 */
package com.draberia.msurvey.ioutil;

import android.database.Cursor;

public class IOUtils {

	public static void close(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	/** 新的空 StringBuffer */
	public static StringBuffer getStringBuffer() {
		return new StringBuffer();
	}
}
