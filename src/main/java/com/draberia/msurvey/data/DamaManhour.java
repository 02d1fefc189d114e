/*
 * Holds one man-hour entry: its id, its name and its amount, all kept as strings.
 */
package com.draberia.msurvey.data;

public class DamaManhour {
	public String manHourId;
	public String manHourName;
	public String manHourMoney;
}
