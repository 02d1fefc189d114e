package com.draberia.msurvey.util;

import java.text.DecimalFormat;

public class NumberUtil {
	/**
	 * 将double 类型保留小数点后两位,例("3.90233432" add to "3.90")
	 * @param num
	 * @return
	 */
	public static String getNumberFormat(double num){
		// Always two decimals, rounded half-even: 0.5 gives "0.50", 0.125 gives "0.12".
		DecimalFormat fmt = new DecimalFormat("0.00");
		return fmt.format(num);
	}
}
