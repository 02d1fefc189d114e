/*
 * Tests a survey's province code against one fixed code and holds a fixed driver-license length
 * constant.
 */
package com.draberia.msurvey.cust;

import com.draberia.msurvey.base.MSurvey;

public class ShangHai {
	public static final int DRIVER_LICENSE_LEN = 12;
	public static boolean belong(MSurvey msurvey) {
		String provinceCom = msurvey.getProvinceCom();
		return "31000000".equals(provinceCom);
	}
}
