/*
 * Tests whether a survey's province code equals one fixed code; a null code gives false.
 */
package com.draberia.msurvey.cust;

import com.draberia.msurvey.base.MSurvey;

public class BeiJing {
	public static boolean belong(MSurvey msurvey) {
		String provinceCom = msurvey.getProvinceCom();
		return "11000000".equals(provinceCom);
	}
}
