/*
 * Groups one damage history document: a total, a car type, and lists of vehicle, man-hour and
 * material entries, all starting empty, not null.
 */
package com.draberia.msurvey.data;

import java.util.ArrayList;

public class DamaHistoryDocInfo {
	public String total;
	public String carType;
	public ArrayList<DamaVehice> damaVehices=new ArrayList<DamaVehice>();
	public ArrayList<DamaManhour> damaManhours=new ArrayList<DamaManhour>();
	public ArrayList<MaterialInfo> materialInfos=new ArrayList<MaterialInfo>();
}
