/*
 * Models one car in a survey task: its fields are filled from an XML element by set or from a
 * database row by query, and the delete methods remove task rows and per-car directories. Rows
 * live in a table named after the class and are grouped by taskId. Each instance also carries a
 * single SetlossCarInfo, created in the constructor. Directory removal depends on taskId already
 * being set on the instance, because the path is built from that field.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.draberia.msurvey.util.XMLHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CheckCarInfo extends DBitem {
	public static final String EXTRA_ID = "CAR_ID";
	/**
	 * Returned by otherPimaryKey as this type's extra key column.
	 */
	private static String[] otherPimaryKey = { "taskId" };
	public long checkCarId;

	/**
	 * String id read from the ThirdPartyId_certifyId tag; it is distinct from the numeric _id and
	 * from the long carId parameter of delete.
	 */
	public String carId = "-1";
	public long taskId;
	public String submitType = "";
	public String submitGroupId = "";
	public String licenseNo = "";
	/**
	 * validity, lossItemType and modelCode start null, unlike most String fields here, which start
	 * as "".
	 */
	public String validity;
	public String lossItemType;
	public String licenseColorCode = "";
	public String licenseTypeCode = "";
	/**
	 * Defaults to a single space rather than "", and set never assigns it.
	 */
	public String port = " ";
	public String carOwner = "";
	public String useNatureCode = "";
	public String enrollDate = "";
	public String modelCode;
	public String modelName = "";
	public String gearboxType = "";
	public String carColorCode = "";
	public String driverName = "";
	public String driverLicenseNo = "";
	public String travelFrom = "";
	public String travelTo = "";
	public String travelRoute = "";
	public String carOwnerAddress = "";
	public String linker = "";
	public String phoneNumber = "";
	public String frameNo = "";
	public String engineNo = "";
	public String ciIndemDuty="";
	/**
	 * Starts at "0", but set replaces it with the parsed isDeconstruct value.
	 */
	public String isDeconstruct="0";
	public String unitAddress="";
	public String lossCost="";
	public String rescueFee="";
	public String rescueFlag="";
	public long lossCar;
	/**
	 * Like port, natrueCode, brandNames, lossCar and taskId, this field is not assigned by set, so
	 * it keeps its default or earlier value after parsing.
	 */
	public String inputInfo = "0";
	public String certifyId = "0";
	public String natrueCode = "";
	public String drivingLicenseNo = "";
	public String acceptLicenseDate = "";
	public String firstLicenseDate = "";
	public String effectiveDate = "";
	public String drivingCarType = "";
	public String biPolicyNo = "";
	public String ciPolicyNo = "";
	public String carKindCode = "";
	public String biInsureComCode = "";
	public String biInsureComName = "";
	public String biComCode = "";
	public String biComName = "";
	public String biRegistNo = "";
	public String biStartDate = "";
	public String biEndDate = "";
	public String insureComName = "";
	public String insureComCode = "";
	public String inComCode = "";
	public String inComName = "";
	public String ciInsureAreaCode = "";
	public String ciRegistNo = "";
	public String ciStartDate = "";
	public String ciEndDate = "";
	public String indemnityDuty = "";
	public String indemnityDutyRate = "";
	public String brandName = "";
	public String brandNames = "";//备用
	public String unCoveredModelFlag = "";
	public String biInsureAreaCode = "";
	public String insuredFlag = "";
	public String awardLicenseOrgan = "";
	

	/**
	 * Always holds exactly one element, added in the constructor; nothing shown adds or removes
	 * entries.
	 */
	private List<SetlossCarInfo> setlosscarList;

	public CheckCarInfo() {
		setlosscarList = new ArrayList<SetlossCarInfo>();
		SetlossCarInfo car = new SetlossCarInfo();
		setlosscarList.add(car);
	}

	/**
	 * Returns the element added by the constructor; get(0) cannot fail because the list is never
	 * emptied.
	 */
	public SetlossCarInfo getSetLossCar() {
		return setlosscarList.get(0);
	}

	/**
	 * Defaults to 0 and is assigned neither by set nor by the constructor.
	 */
	public int isGloomy = 0;// 黑命单标志位，是否是黑命单

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	/**
	 * Each call overwrites every parsed field with the matching child value of checkCar. Some tag
	 * names differ from the field names: licenseType feeds licenseTypeCode, biInsureCompany feeds
	 * biComCode, insureCompany feeds inComCode, receiveLicenseDate feeds acceptLicenseDate and
	 * startDate feeds effectiveDate.
	 */
	public void set(Element checkCar) {
		certifyId = XMLHelper.get(checkCar, "certifyId");
		Log.d("zhenhao", "certifyId:"+certifyId);
		carId = XMLHelper.get(checkCar, "ThirdPartyId_certifyId");
		Log.d("zhenhao", "third part id:"+carId);
		checkCarId = XMLHelper.getL(checkCar, "checkCarId");
		// _id is the numeric id that query later matches on, parsed with getL rather than get.
		_id = XMLHelper.getL(checkCar, "ThirdPartyId");
		submitType = XMLHelper.get(checkCar, "submitType");
		submitGroupId = XMLHelper.get(checkCar,"submitGroupId");
		licenseColorCode = XMLHelper.get(checkCar, "licenseColorCode");
		// Trimmed, as are biComCode, inComCode and carOwner, so whitespace around these values is
		// dropped before they are stored.
		licenseTypeCode = XMLHelper.get(checkCar, "licenseType").trim();
		validity = XMLHelper.get(checkCar, "validity");
		lossItemType = XMLHelper.get(checkCar, "lossItemType");
		licenseNo = XMLHelper.get(checkCar, "licenseNo");
		travelFrom = XMLHelper.get(checkCar, "travelFrom");
		travelTo = XMLHelper.get(checkCar, "travelTo");
		travelRoute = XMLHelper.get(checkCar, "travelRoute");
		useNatureCode = XMLHelper.get(checkCar, "useNatureCode");

		enrollDate = XMLHelper.get(checkCar, "enrollDate");
		frameNo = XMLHelper.get(checkCar, "frameNo");
		engineNo = XMLHelper.get(checkCar, "engineNo");
		modelName = XMLHelper.get(checkCar, "modelName");
		carKindCode = XMLHelper.get(checkCar, "carKindCode");
		gearboxType = XMLHelper.get(checkCar, "gearboxType");
		carColorCode = XMLHelper.get(checkCar, "carColorCode");
		isDeconstruct = XMLHelper.get(checkCar, "isDeconstruct");
		driverName = XMLHelper.get(checkCar, "driverName");
		driverLicenseNo = XMLHelper.get(checkCar, "driverLicenseNo");
		ciIndemDuty=XMLHelper.get(checkCar, "ciIndemDuty");
		drivingLicenseNo = XMLHelper.get(checkCar, "drivingLicenseNo");
		unitAddress=XMLHelper.get(checkCar, "unitAddress");
		lossCost=XMLHelper.get(checkCar, "lossCost");
		rescueFee=XMLHelper.get(checkCar, "rescueFee");
		rescueFlag=XMLHelper.get(checkCar, "rescueFlag");
		linker = XMLHelper.get(checkCar, "linker");
		phoneNumber = XMLHelper.get(checkCar, "phoneNumber");
		biPolicyNo = XMLHelper.get(checkCar, "biPolicyNo");
		ciPolicyNo = XMLHelper.get(checkCar, "ciPolicyNo");
		biInsureComCode = XMLHelper.get(checkCar, "biInsureComCode");
		biInsureComName = XMLHelper.get(checkCar, "biInsureComName");
		insureComName = XMLHelper.get(checkCar, "insureComName");
		insureComCode = XMLHelper.get(checkCar, "insureComCode");
		biInsureAreaCode = XMLHelper.get(checkCar, "biInsureAreaCode");
		biComCode = XMLHelper.get(checkCar, "biInsureCompany").trim();
		biComName = XMLHelper.get(checkCar, "biInsureCompanyName");
		inComCode = XMLHelper.get(checkCar, "insureCompany").trim();
		inComName = XMLHelper.get(checkCar, "insureCompanyName");
		biRegistNo = XMLHelper.get(checkCar, "biRegistNo");
		biStartDate = XMLHelper.get(checkCar, "biStartDate");
		biEndDate = XMLHelper.get(checkCar, "biEndDate");
		ciInsureAreaCode = XMLHelper.get(checkCar, "ciInsureAreaCode");
		ciRegistNo = XMLHelper.get(checkCar, "ciRegistNo");
		ciStartDate = XMLHelper.get(checkCar, "ciStartDate");
		ciEndDate = XMLHelper.get(checkCar, "ciEndDate");
		indemnityDuty = XMLHelper.get(checkCar, "indemnityDuty");
		indemnityDutyRate = XMLHelper.get(checkCar, "indemnityDutyRate");
		carOwner = XMLHelper.get(checkCar, "carOwner").trim();
		carOwnerAddress = XMLHelper.get(checkCar, "carOwnerAddress");
		acceptLicenseDate = XMLHelper.get(checkCar, "receiveLicenseDate");
		firstLicenseDate = XMLHelper.get(checkCar, "firstLicenseDate");
		effectiveDate = XMLHelper.get(checkCar, "startDate");
		drivingCarType = XMLHelper.get(checkCar, "drivingCarType");
		insuredFlag = XMLHelper.get(checkCar, "insuredFlag");
		awardLicenseOrgan = XMLHelper.get(checkCar, "awardLicenseOrgan");

		modelCode = XMLHelper.get(checkCar, "modelCode");
		unCoveredModelFlag = XMLHelper.get(checkCar, "unCoveredModelFlag");
		brandName = XMLHelper.get(checkCar, "brandName");
	}

	/**
	 * Both _id and taskId must match; if no row matches, the fields keep their previous values,
	 * and only the first row is passed to fillData.
	 */
	public void query(final SQLiteDatabase db, long id, long taskId) {
		final String selectStr = "_id = ? AND taskId=?";
		final String[] selectArgs = { String.valueOf(id), String.valueOf(taskId) };
		final Cursor cursor = db.query(getTableName(), null, selectStr,
				selectArgs, null, null, null);
		if (cursor.moveToFirst()) {
			fillData(cursor);
		}
		cursor.close();
	}

	/**
	 * Returns every car of one task from the table named by the class's simple name; the caller
	 * must close the cursor.
	 */
	public static Cursor fetchList(final SQLiteDatabase db, final long id) {
		final String selectStr = "taskId = ? ";
		final String[] selectArgs = { String.valueOf(id) };
		final Cursor cursor = db.query(
				CheckCarInfo.class.getSimpleName(), null, selectStr,
				selectArgs, null, null, null);
		return cursor;
	}

	/**
	 * 删除该车辆的文件目录
	 * 
	 * @param db
	 * @param no
	 * @param carId
	 */
	public void delete(SQLiteDatabase db, String no, long carId) {
		new CheckInfo();
		// With no "R1", pathCheck() returning p, the taskId field 5 and the carId argument 7, the
		// path is msurvey/R1/p5/othercar/7 under external storage; the long carId argument is used
		// here, not the String field.
		File fCar = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + no + "/" + pathCheck() + taskId + "/othercar/" + carId);
		deleteFile(fCar);

		// Uses the same layout with money in place of othercar; it is removed separately because
		// the two trees are siblings.
		File fMoney = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + no + "/" + pathCheck() + taskId + "/money/" + carId);

		deleteFile(fMoney);
	}

	/**
	 * Removes every row for the task in one statement; files on storage are left in place.
	 */
	public static void deleteAllCar(final SQLiteDatabase db, long taskId) {

		final String selectStr = "taskId = ?  ";
		final String[] selectArgs = { String.valueOf(taskId) };

		db.delete(CheckCarInfo.class.getSimpleName(), selectStr,
				selectArgs);
	}

	/**
	 * Deletes depth first, removing a directory's children before the directory itself, because
	 * File.delete fails on a non-empty directory. A missing path only prints a message and deletes
	 * nothing.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
					this.deleteFile(files[i]);// 把每个文件用这个方法进行迭代
				}
			}
			file.delete();// 删除文件夹
		} else {
			System.out.println("所删除的文件不存在！" + '\n');
		}
	}
}
