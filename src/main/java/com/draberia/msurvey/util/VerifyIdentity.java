/*
 * Validates a resident ID number by its shape, an embedded birth date that must be a real day in
 * the past, and, for 18-digit numbers, a weighted mod-11 check character.
 */
package com.draberia.msurvey.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 居民身份证号校验：18 位（出生日期、末位校验码）或 15 位旧号（出生日期）
 */
public class VerifyIdentity {
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK = "10X98765432";

	public static boolean Verify(String id) {
		if (id == null) {
			return false;
		}
		// Trimming and upper-casing let a lowercase final x pass.
		id = id.trim().toUpperCase();
		if (id.matches("\\d{15}")) {
			// A 15-digit number carries a two-digit year, so "19" is prefixed before the date
			// check.
			return isDate("19" + id.substring(6, 12));
		}
		if (!id.matches("\\d{17}[\\dX]") || !isDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHT[i];
		}
		// The remainder indexes CHECK; for example a weighted sum of 100 leaves 1 and requires a
		// final '0'.
		return CHECK.charAt(sum % 11) == id.charAt(17);
	}

	private static boolean isDate(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects dates such as month 13 or February 30 instead of rolling
		// them over.
		f.setLenient(false);
		try {
			return f.parse(s).getTime() < System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
