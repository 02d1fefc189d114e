/*
 * Writes server-sent rows into tables of the labour-hour and accessory database by Id. Each public
 * method names its table, its column list and how many trailing columns stay plain. The shared
 * upsert encrypts the other columns with Vehicle.encrypt, tries an update keyed on the encrypted
 * Id, and inserts when no row matched. Values must be passed in the same order as the column
 * names.
 */
package com.draberia.msurvey;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.draberia.msurvey.data.vehicle.Vehicle;

/**
 * 工时辅料库（hourAssist.db）的增量更新：按 Id 更新，没有该行时插入。
 * 与库中查询一致，编号和标志列以 Vehicle.encrypt 加密后存储，工时、系数列存明文数字。
 */
public class DBUpdate {

	/** cols 的最后 plain 列存明文，其余加密 */
	private static void upsert(SQLiteDatabase db, String table, String[] cols, int plain, String... vals) {
		// Example: updateRepairLocalHourVehicle passes seven columns with plain 2. Id through
		// RepairGradeID are encrypted, and the two hour values are stored as given. With plain 0,
		// every column is encrypted.
		ContentValues cv = new ContentValues();
		for (int i = 0; i < cols.length; i++)
			cv.put(cols[i], i < cols.length - plain ? Vehicle.encrypt(vals[i]) : vals[i]);
		// Id is always the first column and every caller leaves it encrypted, so the lookup
		// compares against the encrypted value. update returns the number of changed rows, and
		// only zero leads to an insert.
		if (db.update(table, cv, "Id=?", new String[] { cv.getAsString("Id") }) == 0)
			db.insert(table, null, cv);
	}

	public static void updateAssistLocalFee(SQLiteDatabase db, String id, String companyID, String gradeID,
			String assistID, String fee) {
		upsert(db, "pb_assist_Local_Fee", new String[] { "Id", "companyid", "gradeid", "assistid", "price" }, 0,
				id, companyID, gradeID, assistID, fee);
	}

	public static void updateRepairLocalHourGrade(SQLiteDatabase db, String id, String companyID,
			String vehGradeID, String repairID, String repairGradeID, String hour) {
		upsert(db, "pb_RepairLocalHourGrade", new String[] { "Id", "companyId", "vehGradeId", "repairId",
				"RepairGradeID", "RepairLocalHour" }, 1, id, companyID, vehGradeID, repairID, repairGradeID, hour);
	}

	/** 应答中 Jy_ 与 Ds_ 两组数据都写入 pb_RepairLocalHourVehicle */
	public static void updateRepairLocalHourVehicle(SQLiteDatabase db, String id, String companyID,
			String vehGroupID, String repairID, String repairGradeID, String hour4s, String hourSc) {
		upsert(db, "pb_RepairLocalHourVehicle", new String[] { "Id", "companyId", "vehGroupId", "repairId",
				"RepairGradeID", "RepairLocalHour4s", "RepairLocalHourSc" }, 2, id, companyID, vehGroupID, repairID,
				repairGradeID, hour4s, hourSc);
	}

	public static void updateManHourRatioFact(SQLiteDatabase db, String id, String companyID, String factID,
			String vehGradeID, String ratio) {
		upsert(db, "pb_ManHourRatioFact", new String[] { "Id", "companyID", "factID", "vehGradeId", "manHourRatio" },
				1, id, companyID, factID, vehGradeID, ratio);
	}

	public static void updateManHourRatioOrg(SQLiteDatabase db, String id, String qyID, String ppID, String ratio) {
		upsert(db, "pb_ManHourRatioorg", new String[] { "Id", "qyid", "ppid", "manHourRatio" }, 1, id, qyID, ppID,
				ratio);
	}

	public static void updateManHourStateCz(SQLiteDatabase db, String id, String vehGroupID, String companyID,
			String flag4S, String flagSc) {
		// Both publish flags are encrypted here too, since plain is 0.
		upsert(db, "pb_ManHourStateCz", new String[] { "Id", "VehGroupID", "CompanyID", "publishFlag4S",
				"publishFlagsc" }, 0, id, vehGroupID, companyID, flag4S, flagSc);
	}

	public static void updateManHourRatioOrgAdjust(SQLiteDatabase db, String id, String qyID, String ratio) {
		upsert(db, "pb_ManHourRatioorgadjust", new String[] { "Id", "qyid", "man_hour_ratio" }, 1, id, qyID, ratio);
	}

	public static void updateManHourRatioLock(SQLiteDatabase db, String id, String qyID, String type, String flag) {
		upsert(db, "pb_ManHourRatioLock", new String[] { "Id", "QYID", "TYPE", "flag" }, 0, id, qyID, type, flag);
	}
}
