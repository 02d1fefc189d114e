/*
 * Holds one vehicle entry: count, id, amount and name, all kept as strings.
 */
package com.draberia.msurvey.data;

// 车型
public class DamaVehice {
    public String vehicleConut;
    public String vehicleId;
    public String vehicleMoney;
    public String vehicleName;
}
