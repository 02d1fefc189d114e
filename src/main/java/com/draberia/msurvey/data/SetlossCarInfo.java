/*
 * Holds one vehicle loss-assessment record: vehicle identity, insurance dates, repair shop and
 * discount rates, plus lists of parts, repair items and materials. set() fills it from a server
 * XML result. Along the way it calls setCarType and setReapirShop, which look up vehicle type,
 * grade and adjustment ratios in local SQLite databases and pick a repair brand. getElement writes
 * the record back as upload XML. The add methods keep the cached fee totals in step with the
 * lists, and sumLossFee combines those totals with a fee derived from manageRate. saveAll,
 * queryAll and fillData store the record and its four child tables, linked by setLossId and
 * optionally setCheckId.
 */
package com.draberia.msurvey.data;

import static com.draberia.msurvey.util.XMLHelper.addParam;
import static com.draberia.msurvey.util.XMLHelper.get;
import static com.draberia.msurvey.util.XMLHelper.getD;
import static com.draberia.msurvey.util.XMLHelper.getI;
import static com.draberia.msurvey.util.XMLHelper.getL;
import static com.draberia.msurvey.util.XMLHelper.getSub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.setloss.SearchRepairShopActivity;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @brief 定损车辆--->实体类
 */
@SuppressWarnings("serial")
public class SetlossCarInfo extends DBitem implements Serializable {
    public SetlossCarInfo() {
	}

	/**
	 * Returned by the otherPimaryKey() override; it names checkId as the only entry.
	 */
	private final static String[] otherPimaryKey = { "checkId" };

	public long id_Info;
	public long time;
	/* 车Id 任务标识 */
	public String certifyId = "-1";
	public String carId = "";
	/* 车辆基本信息 */
	public String licenseNo = "";/* 车牌号码 */
	public String engineNo = "";/* 电机号 */
	public String frameNo = "";/* 车架号 */
	public String modelCode = "";/* 车型编码 */
	public String modelName = "";/* 车型名称 */
	public String inModelName = "";
	public String typeId = "";/* 车型代码 */
	public String vananddoors = "";/* 门数 */
	public String colorState = "";/* 车身颜色 */
	public String enrollDate = "";/* 初次登记日期 */
	public String carKindCode;
	public String lossItemType;
	public String insuredFlag;
	public String claimFlag;
	public String lossGearBox;

	/**
	 * Copied by setCarType from the pb_carbrand row; the value "2" makes setCarType read the four
	 * s* fields and makes getElement send them.
	 */
	public String brandType = "";
	/*
	 * brandtype：车型库类型（0：无车型库，1：易通车型库，2：时代新威车型库，当前单证没有这个字段，只有车型代码modelcode，车型名称modelname）
	 */

	public String smodelcode = "";// 时代新威车型代码
	/**
	 * These three stay null unless setCarType found a row in pb_tBusModel for a type-"2" brand;
	 * getElement sends empty strings for them in every other case.
	 */
	public String smaker_id;// 时代新威品牌代码
	public String sserialcode;// 时代新威车系代码
	public String stable_name;// 时代新威车型名称

	/* 跟单相关 */
	public String registNo;/* 报案号 */
	public String handlerCode2;/* 现场查勘员 */
	public String quicklyClaim;/* 快速理赔标识 */

	public String carOwner;
	public String operationTaskId;
	public long checkId;
	public long checkCarId;
	/* 公用数据 */
	public String brandId = "";
	public String brandCode = "";/* 品牌代码 */
	public String repairFactoryCode;/* 修理厂代码 */
	public String factoryName;
	public String factoryTelNo;
	public String lossAddress;/* 出险地点 */
	public String lossAddressHint;
	public String toDefLossBaseVoCarId;
	/**
	 * Set from the chosen factory's factoryFlag; the value "1" makes hasFactory() return true even
	 * without a factory code.
	 */
	public String requestType = "0";
	// 定损文字
	public String lossDescription = "";

	/* 定损基本信息 */
	public String lossReply;// 是否给现场查勘员回复定损结果
	public String lossType;/* 定损类别 */
	public String lossFeeType;/* 定损类型 */
	public String lossLevel;/* 损失程度 */
	public String cetainLossType;// 是否进行零配件的定核损
	public String repairBrandCode = "";
	public String repairBrandName;
	/**
	 * Both start at 1. setRepairBrand overwrites them from the chosen BrandInfo, and set() reads
	 * them from the main XML node with 1 as the default.
	 */
	public double chgDisCountRate = 1D;
	public double manHourDiscount = 1D;
	// 料费折扣率 历史数据 4s 有折扣率但是 修理厂有折扣率 就不用折扣率
	public double chgDisCountRateHistory = 1D;
	// 工时折扣率 历史数据 4s 有折扣率但是 修理厂有折扣率 就不用折扣率
	public double manHourDiscountHistory = 1D;
	public double repairManHourAdjustRate = 1D;// 修理厂工时调整率
	public double repairFitsAdjustRate = 1D;// 修理厂辅料调整率

	/**
	 * Hourly price for the brand; unlike the rates beside it, it starts at 0.
	 */
	public double repairBrandManHour = 0D; // 厂牌工时单价
	public double repairBrandPaintRate = 1D; // 厂牌喷漆材料费调整率

	/**
	 * Kept as text and parsed only in sumManageFee; text that does not parse counts as a rate of
	 * 0.
	 */
	public String manageRate = "0";/* 管理费比例 */
	/**
	 * Holds the server's figure from set(); getElement sends the freshly computed sumManageFee()
	 * rather than this field.
	 */
	public double sumManageFee;/* 管理费合计 */
	/**
	 * The cached totals below are recomputed by the add methods and overwritten by set().
	 * sumRemnant is only set from XML, and checkRemant compares it against the live parts.
	 */
	public double sumRemnant = 0D;/* 残值合计 */
	public double sumChgCompFee;/* 换件费合计 */
	public double sumRepairFee;/* 修理费合计 */
	public double sumMaterialFee;/* 辅料费合计 */

	/* 日期 */
	public String startDate;/* 交强险起保日期 */
	public String endDate;/* 交强险终保日期 */
	public String checkTime;/* 现场勘查时间 */
	public String checkPhone;/* 现场查勘员电话 */
	/**
	 * Starts at "2"; set() replaces it with customerClaimFlag, and the value "1" also sets
	 * isAbandonType to "1".
	 */
	public String isAbandon = "2";/* 客户放弃索赔标识 */
	public String isAbandonType;/* 放弃方式 */
	public String abandonTime;/* 放弃时间 */
	public String sumRescueFee;/* 施救费合计 */
	public String albumid;

	/* 保险 */
	public String licenseType;
	public String biInsureComCode;
	public String biInsureComName;
	public String biRegistNo;
	public String biInsureAreaCode;
	public String biStartDate;
	public String biEndDate;

	public String insureComCode;
	public String insureComName;
	public String ciInsureAreaCode;
	public String ciRegistNo;
	public String biPolicyNo;
	public String ciPolicyNo;

	// 0无责任 1有责任 6责任待定
	public String ciIndemDuty;/* 责任类别 */
	public String factoryType;/* 修理厂类型 */
	public String policyTypeDic;/* 保单类别 */

	public String isDeconstruct = "0";
	/**
	 * Overwritten in set() by each part's chgCompSet in turn, so the last part read decides the
	 * value.
	 */
	public String chgCompSet = "3";// 要不要配件定损
	public String chgCompSetIndex = "";// 要不要配件定损
	public String chgPriceType = "";// 配件价格类型
	public String chgPriceTypeIndex = "";// 配件价格类型所在位置
	/**
	 * In set(), each repair item overwrites this: "2" when the item's chgCompSet is "1", otherwise
	 * "1". getElement writes it into every repair node and derives each item's chgCompSet back
	 * from it.
	 */
	public String gongCompSet = "1";// 要不要工时定损
	public String gongCompSets = "";// 要不要工时定损
	/**
	 * All ratios default to 1. factRatio is set by setSmallFactRatio and setSmallFactRatioNew,
	 * factRatios by the grade-only query in setSmallFactRatioNew, and factRatioOne by
	 * setSmallFactRatioNew4S. orgRatio and orgRatioss are set by the private setSmallOrgRatio,
	 * orgRatios by the public one, and gradeRatio by setSmallGradeRatio.
	 */
	public double factRatio = 1d;
	public double factRatios = 1d;
	public double factRatioOne = 1d;
	public double gradeRatio = 1d;
	public double orgRatio = 1d;
	public double orgRatios = 1d;
	public double orgRatioss = 1d;
	public double sRatio = 1d;
	/**
	 * Set by setManHourRatio from the organisation adjustment table; it stays 1 when no row
	 * exists.
	 */
	public double manHourRatio = 1d; // 可调整工时定损系数

	/**
	 * Set by setManHourRatioFlag; it keeps "-1" when no lock row is found or the query throws.
	 */
	public String manHourFlag = "-1"; // 调整工时调整系数

	public String serverTimeTool = ""; // 报价时的工时

	/* 定损属性 */
	public int sqlType = 1;// 0-db 1-orcl
	public int sqlTypeHistory = 1;// 0-db 1-orcl
	public String typeFlag = "";
	public String repairSmallFlag = "1";// 打印明细标志
	/**
	 * These three are written together by setVehgroupid, and they are reset to "" and "0" when the
	 * series has no rows for the company.
	 */
	public String VehGroupID = "";// 仅在专修厂发布的车系id
	public String publishFlag4S = "0";// 车系发布标志
	public String publishFlagsc = "0";// 车系发布标志
	/**
	 * Filled by setGradeIds during setCarType and then read by setSmallFactRatioNew and
	 * setSmallFactRatioNew4S as the vehicle grade.
	 */
	public String gradeId = "";
	public int _dBCFlag = 0;// 是否允许使用单证核赔复勘0:不允许 1:允许
	/**
	 * Replaced wholesale by setReapirShop with the factory's own list, so both objects then share
	 * one list.
	 */
	public List<BrandInfo> brandInfoList = new ArrayList<BrandInfo>();
	/**
	 * The add methods append to these lists and refresh the matching total. set() clears them in
	 * place, while queryAll and fillData replace them with new lists.
	 */
	public List<SetLossPartInfo> partList = new ArrayList<SetLossPartInfo>();// 配件列表
	public List<SetLossRepairInfo> repairList = new ArrayList<SetLossRepairInfo>();// 修理列表
	public List<SetLossAccInfo> accList = new ArrayList<SetLossAccInfo>();// 辅料列表
	public String toolFlag = "2";// 0:不是从配置更新入口进入定损页面 1:是从配置更新入口进入定损页面
									// 2:不判断是否从配置更新入口进入

	public String serverTime = "";// 定损时的服务器时间，用于验证系统时间是否被人为修改过

	public String quancheqiFlag = "0"; // 是否是全车漆
	/**
	 * 复勘节点需要用到的数据
	 */
	public double sumRepairFeeT = 0D;
	public double sumRepairFeeF = 0D;
	public double sumRepairFeeTT = 0D;

	/**
	 * Holds the server's loss total from set(); getElement sends the computed sumLossFee()
	 * instead.
	 */
	public double sumLossFee_1;/* 定损金额合计 */

	/**
	 * Returns true when the request type is "1" or a non-empty factory code is set. The state is
	 * also printed to standard output on each call.
	 */
	public boolean hasFactory() {
		System.out.println("equestType--->"+requestType+"     repairFactoryCode--->"+repairFactoryCode);
		if (("1".equals(requestType))||(repairFactoryCode != null && repairFactoryCode.length() > 0)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns the grade cached by setGradeId or setGradeIds; the database argument plays no part
	 * in the result.
	 */
	public String getGradeId(SQLiteDatabase vdb) {
		return gradeId;
	}

	/**
	 * Looks up the grade for a series in Series_Grade_Relation. gradeId keeps its previous value
	 * when no row matches, and the cursor is closed in finally even if reading fails.
	 */
	private void setGradeId(SQLiteDatabase vdb, String vehGroupId) {
		String sql = "SELECT GradeID FROM Series_Grade_Relation  WHERE Seriesid=?";
		String[] selectionArgs = new String[] { vehGroupId };
		selectionArgs = Vehicle.getArgs(selectionArgs);
		Cursor c = vdb.rawQuery(sql, selectionArgs);
		try {
			if (c.moveToFirst()) {
				gradeId = Vehicle.getString(c, 0);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Same lookup against the pb_SeriesGradeRelationSmall table keyed by typeId. setCarType calls
	 * it before setSmallFactRatioNew, which needs the grade it leaves in gradeId.
	 */
	private void setGradeIds(SQLiteDatabase vdb, String typeId) {
		String sql = "SELECT GradeID FROM pb_SeriesGradeRelationSmall  WHERE Seriesid=?";
		String[] selectionArgs = new String[] { typeId };
		selectionArgs = Vehicle.getArgs(selectionArgs);
		Cursor c = vdb.rawQuery(sql, selectionArgs);
		try {
			if (c.moveToFirst()) {
				gradeId = Vehicle.getString(c, 0);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Each add recomputes the whole total rather than adding one amount, so rows flagged "D" stay
	 * excluded and rounding is applied once over the full sum.
	 */
	public void addPart(SetLossPartInfo part) {
		partList.add(part);
		sumChgCompFee = sumChgCompFee();
	}

	public void addRepair(SetLossRepairInfo repair) {
		repairList.add(repair);
		sumRepairFee = sumRepairFee();
	}

	public void addAcc(SetLossAccInfo acc) {
		accList.add(acc);
		sumMaterialFee = sumMaterialFee();
	}

	/**
	 * Adds the three cached totals and a management fee computed now, then rounds. Example: parts
	 * 1000, materials 50, repairs 200 and manageRate "0.05" give a fee of 50, so the result is
	 * Util.forShort(1300).
	 */
	public double sumLossFee() {
		double fee = 0D;
		fee += sumChgCompFee;
		fee += sumMaterialFee;
		fee += sumRepairFee;
		fee += sumManageFee();
		return Util.forShort(fee);
	}

	/**
	 * Multiplies the parsed manageRate by the cached part total. A null or non-numeric rate throws
	 * inside the try and leaves 0, so the fee becomes 0. Example: "0.1" × 1234.56 = 123.456 before
	 * Util.forShort.
	 */
	public double sumManageFee() {
		double dMgrRate = 0D;
		try {
			dMgrRate = Double.parseDouble(manageRate);
		} catch (Exception e) {
		}
		return Util.forShort(dMgrRate * sumChgCompFee);
	}

	/**
	 * @note 所有未标记删除的配件定损换件费合计
	 */
	public double sumChgCompFee() {
		// Each part not flagged "D" adds lossFee × (1 − selfRate/100) × lossCount. Example:
		// lossFee 200, selfRate 20 and count 2 give 200 × 0.8 × 2 = 320. An empty list gives 0.
		double fee = 0D;
		for (int i = 0; i < partList.size(); i++) {
			SetLossPartInfo part = partList.get(i);
			if (!"D".equals(part.mFlagDeUpAdd)) {
				fee += part.lossFee * (1d - part.selfRate / 100D)
						* part.lossCount;
			}
		}
		return Util.forShort(fee);
	}

	/**
	 * @note 所有未标记删除的修理项目定损费合计
	 */
	public double sumRepairFee() {
		// Adds repairFee of every item whose mFlagDeUpAdd is not "D"; a null flag counts as not
		// deleted.
		double fee = 0D;
		for (int i = 0; i < repairList.size(); i++) {
			SetLossRepairInfo repair = repairList.get(i);
			if (!"D".equals(repair.mFlagDeUpAdd)) {
				fee += repair.repairFee;

			}
		}
		return Util.forShort(fee);
	}

	/**
	 * @note 所有未标记删除的辅料定损费合计
	 */
	public double sumMaterialFee() {
		// Adds the stored sumFitItem of each material not flagged "D"; it does not multiply by
		// assistCount here.
		double fee = 0D;
		for (int i = 0; i < accList.size(); i++) {
			SetLossAccInfo acc = accList.get(i);
			if (!"D".equals(acc.mFlagDeUpAdd)) {
				fee += acc.sumFitItem;
			}
		}
		return Util.forShort(fee);
	}

	/**
	 * @note 所有未标记删除的配件定损残料合计
	 */
	public double sumRemnant() {
		// Returns the live remnant total without storing it in the sumRemnant field.
		double Remnant = 0D;
		for (int i = 0; i < partList.size(); i++) {
			SetLossPartInfo part = partList.get(i);
			if (!"D".equals(part.mFlagDeUpAdd)) {
				Remnant += part.remnant;
			}
		}
		return Util.forShort(Remnant);
	}

	/**
	 * @note 检查零件是否存在
	 */
	public boolean hasPart(String systemId) {
		// Matches against systemCompCode and stops at the first hit; a null or empty id returns
		// false without scanning.
		boolean result = false;
		if (systemId == null || systemId.length() == 0) {
			return result;
		}
		Iterator<SetLossPartInfo> iterator = partList.iterator();
		while (iterator.hasNext()) {
			SetLossPartInfo part = iterator.next();
			if (systemId.equals(part.systemCompCode)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * @note 检查辅料是否存在
	 */
	public boolean hasAcc(String systemId) {
		// Same search over materials, compared by assistId.
		boolean result = false;
		if (systemId == null || systemId.length() == 0) {
			return result;
		}
		Iterator<SetLossAccInfo> iterator = accList.iterator();
		while (iterator.hasNext()) {
			SetLossAccInfo acc = iterator.next();
			if (systemId.equals(acc.assistId)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Gives the record fresh empty lists, so code still holding the old lists no longer sees
	 * changes, and zeroes the four cached totals.
	 */
	private void reset() {
		partList = new ArrayList<SetLossPartInfo>();
		repairList = new ArrayList<SetLossRepairInfo>();
		accList = new ArrayList<SetLossAccInfo>();
		partList = new ArrayList<SetLossPartInfo>();
		sumChgCompFee = 0;
		sumRemnant = 0;
		sumRepairFee = 0;
		sumMaterialFee = 0;
	}

	/**
	 * @note 获取小车型库车型等级系数
	 */
	private void setSmallGradeRatio(MSurvey msurvey, String typeId) {
		// Joins the small series-grade table with the grade ratio table for the province company
		// and takes the first ratio. gradeRatio becomes 1 when the series has no grade or no ratio
		// row.
		SQLiteDatabase vdb = msurvey.getVehicleDb();
		String companyID = msurvey.getProvinceCom();
		double ratio = 1d;
		String sql = "SELECT ratio.manHourRatio "
				+ "FROM pb_SeriesGradeRelationSmall relation ,pb_ManHourRatioGrade ratio "
				+ "WHERE  relation.gradeID=ratio.gradeID AND relation.seriesId=? AND ratio.companyID=?";
		String[] args = { typeId, companyID };
		args = Vehicle.getArgs(args);
		Cursor cursor = null;
		try {
			cursor = vdb.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				ratio = cursor.getDouble(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		gradeRatio = ratio;
	}

	/**
	 * @note 获取机构上浮调整率
	 */
	private void setSmallOrgRatio(MSurvey msurvey, String brandId,
			SQLiteDatabase vdb) {
		// The company code is cut to its first four characters plus "0000", so "12345678" becomes
		// "12340000"; codes of four characters or fewer are used as they are.
		String qyid = msurvey.getComCode();
		if (qyid.length() > 4) {
			qyid = qyid.substring(0, 4) + "0000";
		}
		double ratio = 1d;
		String sql = "SELECT manHourRatio FROM pb_ManHourRatioorg WHERE qyid=?  AND ppid=? ";

		String[] args = { qyid, brandId };
		args = Vehicle.getArgs(args);
		Cursor cursor = null;
		try {

			cursor = vdb.rawQuery(sql, args);
			// 如果没有该品牌的数据则只按机构查询
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					orgRatioss = cursor.getDouble(0);
				}
			}
			if (cursor.getCount() == 0) {
				orgRatioss = 1d;
				sql = "SELECT manHourRatio FROM pb_ManHourRatioorg WHERE qyid=? ";
				String[] args1 = { qyid };
				args = Vehicle.getArgs(args1);
				// The first cursor is closed before the variable is reassigned, so only the second
				// one is left for the finally block to close.
				cursor.close();
				cursor = vdb.rawQuery(sql, args);
			}
			if (cursor.moveToFirst()) {
				ratio = cursor.getDouble(0);

			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		orgRatio = ratio;
	}

	/**
	 * @note 获取机构上浮调整率（不区分品牌）
	 */
	public void setSmallOrgRatio(MSurvey msurvey, SQLiteDatabase vdb) {
		// Uses the same four-character organisation prefix. The brand argument is an empty string,
		// and the first row's ratio goes to orgRatios, which stays 1 when no row exists.
		String qyid = msurvey.getComCode();
		if (qyid.length() > 4) {
			qyid = qyid.substring(0, 4) + "0000";
		}
		double ratio = 1d;
		Cursor cursor = null;
		String[] args = { qyid, "" };
		try {

			String sql = "SELECT manHourRatio FROM pb_ManHourRatioorg WHERE qyid=?  AND ppid=? ";
			args = Vehicle.getArgs(args);
			cursor = vdb.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				ratio = cursor.getDouble(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		orgRatios = ratio;
	}

	/**
	 * @note 获取修理厂上浮调整率
	 */
	private void setSmallFactRatio(MSurvey msurvey, String brandId,
			String factType) {
		// Parsing and re-formatting strips leading zeros, so "02" becomes "2". A type that is not
		// numeric throws inside the try and is used as given.
		SQLiteDatabase vdb = msurvey.getVehicleDb();
		String companyID = msurvey.getProvinceCom();
		double ratio = 1d;
		String factId = "";

		try {
			factType = String.format("%s", Integer.parseInt(factType));
		} catch (Exception e) {
		}

		// Maps the factory type to its dictionary ID; factId stays "" when no row matches, and the
		// next query then runs with that empty id.
		String sql = "SELECT ID FROM pb_RepairFactTypeDict WHERE facttypecode=? ";
		String[] args = { factType };
		args = Vehicle.getArgs(args);
		Cursor cursor = null;
		try {
			cursor = vdb.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				factId = Vehicle.getString(cursor, 0);
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}

		sql = "SELECT manHourRatio FROM pb_ManHourRatioFact "
				+ "WHERE companyID=?  AND factID=?  AND ppid=?";
		String[] args1 = { companyID, factId, brandId };
		args1 = Vehicle.getArgs(args1);
		cursor = null;
		try {
			cursor = vdb.rawQuery(sql, args1);
			// With no brand-specific row, the query runs again with an empty brand argument; the
			// first ratio found becomes factRatio, which is 1 when both queries are empty.
			if (cursor.getCount() == 0) {
				String[] args2 = { companyID, factId, "" };
				args2 = Vehicle.getArgs(args2);
				cursor.close();
				cursor = vdb.rawQuery(sql, args2);
			}
			if (cursor.moveToFirst()) {
				ratio = cursor.getDouble(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}


		factRatio = ratio;
	}

	/**
	 * @note 按修理厂类型和车型等级获取修理厂上浮调整率
	 */
	private void setSmallFactRatioNew(MSurvey msurvey, String typeId,
			String factType, SQLiteDatabase vdb) {

		// Depends on gradeId having been set first, which setCarType does through setGradeIds. It
		// sets two values: factRatios from company and grade only, and factRatio from company,
		// factory type and grade.
		String companyID = msurvey.getProvinceCom();
		double ratio = 1d;
		String factId = "";

		try {
			factType = String.format("%s", Integer.parseInt(factType));
		} catch (Exception e) {
		}

		String sql = "SELECT ID FROM pb_RepairFactTypeDict WHERE facttypecode=? ";
		String[] args = { factType };
		args = Vehicle.getArgs(args);
		Cursor cursor = null;
		try {
			cursor = vdb.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				factId = Vehicle.getString(cursor, 0);
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}
		String VehgradeId = gradeId;

		sql = "SELECT manHourRatio FROM pb_ManHourRatioFact "
				+ "WHERE companyID=?  AND vehGradeId=?";
		String[] args1 = { companyID, VehgradeId };
		args1 = Vehicle.getArgs(args1);
		Cursor cursors = null;
		try {
			cursors = vdb.rawQuery(sql, args1);
			// factRatios is set to 1 explicitly when nothing matches, so a value left by an
			// earlier car does not carry over.
			if (cursors.getCount() == 0) {
				factRatios = 1d;
			} else {
				if (cursors.moveToFirst()) {
					factRatios = cursors.getDouble(0);

				}
			}
		} finally {
			if (cursors != null)
				cursors.close();
		}

		sql = "SELECT manHourRatio FROM pb_ManHourRatioFact "
				+ "WHERE companyID=?  AND factID=?  AND vehGradeId=?";
		String[] args2 = { companyID, factId, VehgradeId };
		args2 = Vehicle.getArgs(args2);
		cursor = null;
		try {
			cursor = vdb.rawQuery(sql, args2);
			// If no row matches this grade, the query is repeated with an empty grade argument
			// before falling back to 1.
			if (cursor.getCount() == 0) {
				String[] args3 = { companyID, factId, "" };
				args3 = Vehicle.getArgs(args3);
				cursor.close();
				cursor = vdb.rawQuery(sql, args3);
			}
			if (cursor.moveToFirst()) {
				ratio = cursor.getDouble(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		factRatio = ratio;
	}

	/**
	 * @note 按修理厂类型2获取修理厂上浮调整率
	 */
	public void setSmallFactRatioNew4S(MSurvey msurvey, SQLiteDatabase vdb) {
		// Same steps as the grade-specific part of setSmallFactRatioNew, but with the factory type
		// fixed at "2"; the result goes to factoryRatioOne's field factRatioOne, leaving factRatio
		// untouched.
		String companyID = msurvey.getProvinceCom();
		double ratio = 1d;
		String factId = "";
		String factType = "";
		try {
			factType = String.format("%s", "2");
		} catch (Exception e) {
		}

		String sql = "SELECT ID FROM pb_RepairFactTypeDict WHERE facttypecode=? ";
		String[] args = { factType };
		args = Vehicle.getArgs(args);
		Cursor cursor = null;
		try {
			cursor = vdb.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				factId = Vehicle.getString(cursor, 0);
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}

		String VehgradeId = gradeId;

		sql = "SELECT manHourRatio FROM pb_ManHourRatioFact "
				+ "WHERE companyID=?  AND factID=?  AND vehGradeId=?";
		String[] args1 = { companyID, factId, VehgradeId };
		args1 = Vehicle.getArgs(args1);
		cursor = null;
		try {
			cursor = vdb.rawQuery(sql, args1);
			if (cursor.getCount() == 0) {
				String[] args3 = { companyID, factId, "" };
				args3 = Vehicle.getArgs(args3);
				cursor.close();
				cursor = vdb.rawQuery(sql, args3);
			}
			if (cursor.moveToFirst()) {
				ratio = cursor.getDouble(0);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		factRatioOne = ratio;
	}

	/**
	 * @note 根据车型代码查询车型信息并设置
	 */
	public void setCarType(MSurvey msurvey, final String modelCode,
			String modelName) {
		// Opens the vehicle database named by a string resource. If it is missing, a toast is
		// shown and no field of the record changes.
		SQLiteDatabase db = msurvey.getDB(msurvey.getResources().getString(
				R.string.car_vehicle));
		if (db == null) {
			msurvey.showToast("请检查车型库中的/msurvey/db/vehicle.db文件是否存在", Toast.LENGTH_SHORT);
		} else {
			// The locals start as "" (the s* ones as null), so when no row matches, the overload
			// below is still called and stores these empty values.
			String[] selectionArgs = new String[1];
			selectionArgs[0] = modelCode;
			String typeId = "";
			String brandId = "";
			String brandCode = "";
			String Vehgroupid = "";
			String brandType = "";
			String smodelcode = "";
			String smaker_Id = null;
			String sserialCode = null;
			String stable_Name = null;
			String mVananddoors = "";

			// Resolves the model code to type id, brand id and code, series group, library type
			// and door count by joining rank, type and brand; LIMIT 1 keeps only one match.
			String sql = " SELECT t.typeid,b.brandid,b.brandcode,t.groupid,b.brandType,t.vananddoors  FROM pb_vehiclerank r  "
					+ "INNER JOIN pb_vehicletype t  "
					+ "ON r.rankid=t.rankid  "
					+ "INNER JOIN pb_carbrand b  "
					+ "ON r.brandid=b.brandid  "
					+ "WHERE t.vehiclecode=? LIMIT 1";
			String sqlType = "SELECT * FROM pb_tBusModel T where T.smodelcode = ?";
			Cursor c = null;
			try {
				c = db.rawQuery(sql, selectionArgs);
				if (c.moveToFirst()) {
					typeId = Vehicle.getString(c, 0);
					brandId = Vehicle.getString(c, 1);
					brandCode = Vehicle.getString(c, 2);
					Vehgroupid = Vehicle.getString(c, 3);
					brandType = c.getString(4);
					mVananddoors = c.getString(5);

				}
				// 设置参数区分是从查询有责车型库查的还是从三者车车型库查的
				msurvey.setBrankType(brandType);

				// 如果获取到的参数为时代新威车型库
				if (brandType != null && "2".equals(brandType)) {
					String[] selectionType = new String[1];
					selectionType[0] = modelCode;
					String[] selectionType1 = Vehicle.getArgs(selectionType);
					Cursor cType = db.rawQuery(sqlType, selectionType1);

					if (cType.moveToFirst()) {
						smodelcode = Vehicle.getString(cType,
								cType.getColumnIndex("smodelcode"));
						smaker_Id = Vehicle.getString(cType,
								cType.getColumnIndex("smaker_id"));
						sserialCode = Vehicle.getString(cType,
								cType.getColumnIndex("sserialcode"));
						stable_Name = Vehicle.getString(cType,
								cType.getColumnIndex("stable_name"));
					}
					cType.close();

				}

			} finally {
				if (c != null)
					c.close();
			}
			setCarType(msurvey, typeId, modelCode, brandId, brandCode,
					modelName, Vehgroupid, brandType, smodelcode, smaker_Id,
					sserialCode, stable_Name, mVananddoors);
		}

	} 

	/**
	 * Stores the identifiers first, so they are kept even if the hour-assist database is missing.
	 * The later steps set ratios, the series flags and the grade, and they pick a repair brand
	 * only when a factory brand list is already loaded.
	 */
	public void setCarType(MSurvey msurvey, final String typeId,
			String modelCode, String brandId, String brandCode,
			String modelName, String Vehgroupid, String brandType,
			String smodelcode, String smaker_id, String sserialcode,
			String stable_name, String vananddoors) {

		this.modelCode = modelCode;
		this.typeId = typeId;
		this.brandCode = brandCode;
		this.modelName = modelName;
		this.brandId = brandId;
		this.brandType = brandType;
		this.smodelcode = smodelcode;
		this.smaker_id = smaker_id;// 品牌代码
		this.sserialcode = sserialcode;// 车系
		this.stable_name = stable_name;// 车型名称
		this.vananddoors = vananddoors;// 设置门数

		SQLiteDatabase hour_ass_db = msurvey.getDB(msurvey.getResources()
				.getString(R.string.hourassist));
		if (hour_ass_db == null) {
			msurvey.showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！",
					Toast.LENGTH_SHORT);

		} else {
			// The organisation ratio and series publish flags are read only when
			// Vehicle.hasSmallData reports the small library; setGradeIds below runs whenever the
			// database opened.
			if (Vehicle.hasSmallData(hour_ass_db)) {

				setSmallOrgRatio(msurvey, brandId, hour_ass_db);

				// 根据传入的车系id判断该车系是否仅在专修厂才发布
				setVehgroupid(msurvey, Vehgroupid, hour_ass_db);

			}
			setGradeIds(hour_ass_db, typeId);
			if (brandInfoList != null && brandInfoList.size() > 0) {
				if (Vehicle.hasSmallData(hour_ass_db)) {
					setSmallFactRatioNew(msurvey, typeId, factoryType,
							hour_ass_db);
				}
				boolean findFlag = false;
				// The loop does not stop at a match, so when several brands share the code the
				// last one applied wins. With no match, the first brand in the list is applied.
				for (BrandInfo brand : brandInfoList) {
					if (brandCode.equals(brand.repairBrandCode)) {
						// 选择和车型厂牌相同的
						setRepairBrand(brand);
						findFlag = true;
					}
				}
				// 找不到相同厂牌、选择第一个厂牌
				if (!findFlag) {
					if (brandInfoList != null && brandInfoList.size() > 0) {
						setRepairBrand(brandInfoList.get(0));
					}
				}
				return;
			}
		}
	}

	// 根据车系id判断该车系是否仅在专修厂才发布
	private void setVehgroupid(MSurvey msurvey, String vehgroupid,
			SQLiteDatabase db) {
		// SELECT count(*) always yields one row. If the count is positive, the series id and
		// publish flags from a matching row are kept; otherwise the three fields are reset to "",
		// "0" and "0".
		String CompanyID = msurvey.getProvinceCom();
		String sql = "SELECT count(*), b.publishFlag4S,b.publishFlagsc "
				+ " FROM pb_manhourstatecz b WHERE VehGroupID =? AND CompanyID = ?";
		String[] selectionArgs = new String[] { vehgroupid, CompanyID };
		selectionArgs = Vehicle.getArgs(selectionArgs);
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					VehGroupID = vehgroupid;
					publishFlag4S = Vehicle.getString(cursor, 1);
					publishFlagsc = Vehicle.getString(cursor, 2);
				} else { // 数据库没有该车系的数据
					VehGroupID = "";
					publishFlag4S = "0";
					publishFlagsc = "0";
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Copies the brand's code, name and six rate values onto the record, replacing any rates read
	 * from the XML main node.
	 */
	public void setRepairBrand(BrandInfo brand) {
		repairBrandCode = brand.repairBrandCode;
		repairBrandName = brand.repairBrandName;
		chgDisCountRate = brand.discountRate;
		manHourDiscount = brand.manDiscountRate;
		repairBrandManHour = brand.repairBrandManHour; // 厂牌工时单价
		repairBrandPaintRate = brand.repairBrandPaintRate; // 厂牌喷漆材料费调整率
		repairManHourAdjustRate = brand.repairManHourAdjustRate;// 修理厂工时调整率
		repairFitsAdjustRate = brand.repairFitsAdjustRate;// 修理厂辅料调整率
	}

	/**
	 * @note 检查残料值总和是否和单独项目一样
	 */

	public boolean checkRemant() {
		// Recomputes the remnant total of parts not flagged "D" and accepts a difference under
		// 0.01. Example: 10.005 + 5 against a stored 15.00 differs by 0.005, so the result is
		// true.
		double count = 0D;
		Iterator<SetLossPartInfo> iterator = partList.iterator();
		while (iterator.hasNext()) {
			SetLossPartInfo part = iterator.next();
			if (!"D".equals(part.mFlagDeUpAdd)) {
				count += part.remnant;
			}
		}

		return Math.abs(count - sumRemnant) < 0.01 ? true : false;
	}

	public void setReapirShop(MSurvey msurvey,
			SearchRepairShopActivity.FactoryInfo factory) {

		// Copies the factory's name, code, type, phone and factoryFlag, and takes over its brand
		// list by reference.
		factoryName = factory.factoryName;

		repairFactoryCode = factory.factoryCode;
		factoryType = factory.factoryType;
		factoryTelNo = factory.telNo;
		requestType = factory.factoryFlag;
		brandInfoList = factory.brandList;
		boolean findFlag = false;
		SQLiteDatabase hour_ass_db = msurvey.getDB(msurvey.getResources()
				.getString(R.string.hourassist));
		if (hour_ass_db == null) {
			msurvey.showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！",
					Toast.LENGTH_SHORT);

		} else {
			// Brand selection runs only when the hour-assist database exists and brandCode is
			// non-empty. Otherwise the discount fields keep their earlier values, and the factory
			// ratio is not refreshed.
			if (brandCode != null && brandCode.length() > 0) {
				if (Vehicle.hasSmallData(hour_ass_db)) {
					// 修理厂有品牌时按小车型库赋值系数
					setSmallFactRatioNew(msurvey, typeId, factoryType,
							hour_ass_db);

				}
				for (BrandInfo brand : brandInfoList) {
					if (brandCode.equals(brand.repairBrandCode)) {
						// 选择和车型厂牌相同的
						setRepairBrand(brand);
						findFlag = true;
					}
				}
				if (!findFlag) {
					if (brandInfoList != null && brandInfoList.size() > 0) {
						setRepairBrand(brandInfoList.get(0));
					}
				}
			}
		}
	}

	/**
	 * @note 删除全部信息,包括子表和主表
	 */
	public static void deleteAll(SQLiteDatabase db, long id) {
		// Child rows in the four child tables are removed by setLossId, then the main row by _id;
		// each table name is the simple class name.
		String whereClause = "setLossId" + "=?";
		String[] whereArgs = { String.valueOf(id) };
		db.delete(SetLossPartInfo.class.getSimpleName(), whereClause, whereArgs);
		db.delete(SetLossRepairInfo.class.getSimpleName(), whereClause,
				whereArgs);
		db.delete(SetLossAccInfo.class.getSimpleName(), whereClause, whereArgs);
		db.delete(BrandInfo.class.getSimpleName(), whereClause, whereArgs);
		whereClause = "_id" + "=?";
		whereArgs = new String[] { String.valueOf(id) };
		db.delete(SetlossCarInfo.class.getSimpleName(), whereClause, whereArgs);
	}

	/**
	 * Removes main rows by checkId only; no child table is touched.
	 */
	public static void deleteAlls(SQLiteDatabase db, long id) {
		String whereClause = "checkId" + "=?";
		String[] whereArgs = { String.valueOf(id) };
		db.delete(SetlossCarInfo.class.getSimpleName(), whereClause, whereArgs);
	}

	/**
	 * @note 保存全部信息,包括子表和主表
	 */
	public void saveAll(SQLiteDatabase db) {
		// saveToDB runs first so that _id holds the value written as setLossId in every child row.
		// All child rows for the record are then deleted and re-inserted.
		saveToDB(db);
		String whereClause = "setLossId=?";
		String[] whereArgs = { String.valueOf(_id) };
		db.delete(SetLossPartInfo.class.getSimpleName(), whereClause, whereArgs);
		db.delete(SetLossAccInfo.class.getSimpleName(), whereClause, whereArgs);
		db.delete(SetLossRepairInfo.class.getSimpleName(), whereClause,
				whereArgs);
		db.delete(BrandInfo.class.getSimpleName(), whereClause, whereArgs);

		// Each child _id is reset to its list position, so after a save the ids in each child
		// table run 0, 1, 2 … for this record.
		for (int i = 0; i < partList.size(); i++) {
			SetLossPartInfo info = partList.get(i);
			info._id = i;
			info.setLossId = _id;
			info.saveToDB(db);
		}
		for (int i = 0; i < repairList.size(); i++) {
			SetLossRepairInfo info = repairList.get(i);
			info._id = i;
			info.setLossId = _id;
			info.saveToDB(db);
		}
		for (int i = 0; i < accList.size(); i++) {
			SetLossAccInfo info = accList.get(i);
			info._id = i;
			info.setLossId = _id;
			info.saveToDB(db);
		}
		for (int i = 0; i < brandInfoList.size(); i++) {
			BrandInfo info = brandInfoList.get(i);
			info._id = i;
			info.setLossId = _id;
			info.saveToDB(db);
		}
	}

	/**
	 * Same rewrite, but the delete also matches setCheckId, and every child is stamped with the
	 * given checkId before saving.
	 */
	public void saveAll(SQLiteDatabase db, long checkId) {
		saveToDB(db);
		String whereClause = "setLossId=? AND setCheckId=?";
		String[] whereArgs = { String.valueOf(_id), String.valueOf(checkId) };
		db.delete(SetLossPartInfo.class.getSimpleName(), whereClause, whereArgs);
		db.delete(SetLossAccInfo.class.getSimpleName(), whereClause, whereArgs);
		db.delete(SetLossRepairInfo.class.getSimpleName(), whereClause,
				whereArgs);
		db.delete(BrandInfo.class.getSimpleName(), whereClause, whereArgs);

		for (int i = 0; i < partList.size(); i++) {
			SetLossPartInfo info = partList.get(i);
			info.setCheckId = checkId;
			info._id = i;
			info.setLossId = _id;
			info.saveToDB(db);
		}
		for (int i = 0; i < repairList.size(); i++) {
			SetLossRepairInfo info = repairList.get(i);
			info.setCheckId = checkId;
			info._id = i;
			info.setLossId = _id;
			info.saveToDB(db);
		}
		for (int i = 0; i < accList.size(); i++) {
			SetLossAccInfo info = accList.get(i);
			info.setCheckId = checkId;
			info._id = i;
			info.setLossId = _id;
			info.saveToDB(db);
		}
		for (int i = 0; i < brandInfoList.size(); i++) {
			BrandInfo info = brandInfoList.get(i);
			info.setCheckId = checkId;
			info._id = i;
			info.setLossId = _id;
			info.saveToDB(db);
		}
	}

	/**
	 * @note 查询全部信息,包括子表和主表
	 */
	public boolean queryAll(SQLiteDatabase db, long id) {
		// The child lists are rebuilt only when the main row is found; on a miss the current lists
		// are left as they were. Each cursor is walked by position and closed before the next
		// table is read.
		boolean result = super.query(db, id);
		if (result) {
			partList = new ArrayList<SetLossPartInfo>();
			Cursor cursor = SetLossPartInfo.fetchList(db, id);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				SetLossPartInfo info = new SetLossPartInfo();
				info.fillData(cursor);
				partList.add(info);
			}
			cursor.close();
			repairList = new ArrayList<SetLossRepairInfo>();
			cursor = SetLossRepairInfo.fetchList(db, id);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				SetLossRepairInfo info = new SetLossRepairInfo();
				info.fillData(cursor);
				repairList.add(info);
			}
			cursor.close();
			accList = new ArrayList<SetLossAccInfo>();
			cursor = SetLossAccInfo.fetchList(db, id);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				SetLossAccInfo info = new SetLossAccInfo();
				info.fillData(cursor);
				accList.add(info);
			}
			cursor.close();
			brandInfoList = new ArrayList<BrandInfo>();
			cursor = BrandInfo.fetchList(db, id);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				BrandInfo info = new BrandInfo();
				info.fillData(cursor);
				brandInfoList.add(info);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Copies the record through Java serialization, giving separate child lists and items. Every
	 * object reachable from the record must be Serializable, or writeObject throws
	 * NotSerializableException, which is an IOException.
	 */
	public Object deepClone() throws IOException, OptionalDataException,
			ClassNotFoundException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = new ObjectOutputStream(bo);
		oo.writeObject(this);
		byte[] data = bo.toByteArray();
		oo.close();
		bo.close();
		ByteArrayInputStream bi = new ByteArrayInputStream(data);
		ObjectInputStream oi = new ObjectInputStream(bi);
		Object obj = oi.readObject();
		oi.close();
		bi.close();
		return obj;
	}

	/**
	 * Compares repair items and then materials pairwise by position using each item's equals, so
	 * the same items in a different order count as different. The argument must be a
	 * SetlossCarInfo, or the cast throws ClassCastException.
	 */
	public boolean equalsByDHB(Object o) {
		boolean mFlag = true;
		int mRepairListSize = repairList.size();
		int mAccListSize = accList.size();
		if ((mRepairListSize == ((SetlossCarInfo) o).repairList.size())
				&& (mAccListSize == ((SetlossCarInfo) o).accList.size())) {
			for (int i = 0; i < mRepairListSize; i++) {
				SetLossRepairInfo repair = this.repairList.get(i);
				SetLossRepairInfo repair_temp = ((SetlossCarInfo) o).repairList
						.get(i);
				mFlag = repair.equals(repair_temp);
				if (!mFlag) {
					return mFlag;
				}
			}
			for (int i = 0; i < mAccListSize; i++) {
				SetLossAccInfo acc = this.accList.get(i);
				SetLossAccInfo acc_temp = ((SetlossCarInfo) o).accList.get(i);
				mFlag = acc.equals(acc_temp);
				if (!mFlag) {
					break;
				}
			}
		} else {
			mFlag = false;
		}
		return mFlag;
	}

	/**
	 * Same positional comparison over parts only; a size difference returns false without
	 * comparing items.
	 */
	public boolean equalsByDBH(Object o) {
		boolean mFlag = true;
		int mListSize = this.partList.size();
		if (mListSize == ((SetlossCarInfo) o).partList.size()) {
			for (int i = 0; i < mListSize; i++) {
				SetLossPartInfo part = this.partList.get(i);
				SetLossPartInfo part_temp = ((SetlossCarInfo) o).partList
						.get(i);
				mFlag = part.equals(part_temp);
				if (!mFlag) {
					break;
				}
			}
		} else {
			mFlag = false;
		}

		return mFlag;
	}

	/**
	 * @note 从xml格式的记录中读取定损数据
	 */
	public void set(Element result, MSurvey msurvey, int group) {
		/* 定损查勘 */
		Element node = getSub(result, "toDeflossbaseVo");
		lossReply = get(node, "lossReply");

		lossReply = XMLHelper.get(node, "lossReply");
		toDefLossBaseVoCarId = XMLHelper.get(node, "toDefLossBaseVoCarId");

		node = getSub(result, "toCmainVo");
		// canDBCFlag defaults to 0 when the node or value is absent.
		_dBCFlag = getI(node, "canDBCFlag", 0);

		// 车辆基本信息
		Element toDefLossThirdPartyVo = getSub(result, "toDefLossThirdPartyVo");
		// The vehicle block may arrive under either of two element names; the second is tried only
		// when the first is absent.
		if (toDefLossThirdPartyVo == null) {
			toDefLossThirdPartyVo = getSub(result, "thirdParty");
		}
		if (toDefLossThirdPartyVo != null) {
			// 查勘车辆基本信息
			carId = get(result, "carId");
			certifyId = get(result, "certifyId");
			lossItemType = get(toDefLossThirdPartyVo, "lossItemType");
			licenseNo = get(toDefLossThirdPartyVo, "licenseNo");
			carKindCode = get(toDefLossThirdPartyVo, "carKindCode");
			frameNo = get(toDefLossThirdPartyVo, "frameNo");
			modelCode = get(toDefLossThirdPartyVo, "modelCode");
			modelName = get(toDefLossThirdPartyVo, "brandName");
			// 根据车型代码确定定损的品牌车型
			setCarType(msurvey, modelCode, modelName);
			engineNo = get(toDefLossThirdPartyVo, "engineNo");
			insuredFlag = get(toDefLossThirdPartyVo, "insuredFlag");
			ciIndemDuty = get(toDefLossThirdPartyVo, "ciIndemDuty");
			isDeconstruct = get(toDefLossThirdPartyVo, "isDeconstruct");
			carOwner = get(toDefLossThirdPartyVo, "carOwner");
			licenseType = get(toDefLossThirdPartyVo, "licenseType");
			biInsureComCode = get(toDefLossThirdPartyVo, "biInsureComCode");
			biInsureComName = get(toDefLossThirdPartyVo, "biInsureComName");
			biRegistNo = get(toDefLossThirdPartyVo, "biRegistNo");
			biInsureAreaCode = get(toDefLossThirdPartyVo, "biInsureAreaCode");
			biStartDate = get(toDefLossThirdPartyVo, "biStartDate");
			biEndDate = get(toDefLossThirdPartyVo, "biEndDate");

			insureComName = get(toDefLossThirdPartyVo, "insureComName");
			ciInsureAreaCode = get(toDefLossThirdPartyVo, "ciInsureAreaCode");
			ciRegistNo = get(toDefLossThirdPartyVo, "ciRegistNo");
			startDate = get(toDefLossThirdPartyVo, "ciStartDate");
			endDate = get(toDefLossThirdPartyVo, "ciEndDate");

			biPolicyNo = get(toDefLossThirdPartyVo, "biPolicyNo");
			ciPolicyNo = get(toDefLossThirdPartyVo, "ciPolicyNo");
			insureComCode = get(toDefLossThirdPartyVo, "insureComCode");
			// For group 3, the shared static dictionary is emptied and left holding only this
			// record's commercial insurer.
			if (group == 3) {
				Dic.commerceInsureComCode.clear();
				Dic.commerceInsureComCode.put(biInsureComCode, biInsureComName);
			}
			enrollDate = get(toDefLossThirdPartyVo, "enrollDate");
		}

		Element toDefLossMainVo = XMLHelper.getSub(result, "toDefLossMainVo");
		
		if (toDefLossMainVo != null) {
			// The totals read below overwrite the cached sums; set() never recomputes them from
			// the lists it loads afterwards.
			checkCarId = getL(toDefLossMainVo, "checkCarId");

			// 定损基本信息
			lossFeeType = get(toDefLossMainVo, "lossFeeType");
			lossType = get(toDefLossMainVo, "lossType");
			cetainLossType = get(toDefLossMainVo, "cetainLossType");
			lossLevel = get(toDefLossMainVo, "lossLevel");
			repairFactoryCode = get(toDefLossMainVo, "repairFactoryCode");
			handlerCode2 = get(toDefLossMainVo, "handlerCode2");
			lossAddress = get(toDefLossMainVo, "defSite");

			// 金额等相关内容
			sumManageFee = getD(toDefLossMainVo, "sumManageFee");
			sumChgCompFee = getD(toDefLossMainVo, "sumChgCompFee");
			sumRepairFee = getD(toDefLossMainVo, "sumRepairFee");
			sumMaterialFee = getD(toDefLossMainVo, "sumMaterialFee");
			sumLossFee_1 = getD(toDefLossMainVo, "sumLossFee");
			sumRemnant = getD(toDefLossMainVo, "sumRemnant");

			factoryName = get(toDefLossMainVo, "repairFactoryName");
			// 记录修理厂品牌 代码 名称
			repairBrandCode = get(toDefLossMainVo, "repairBrandCode");
			repairBrandName = get(toDefLossMainVo, "repairBrandName");

			// These rates default to 1 when absent, but setReapirShop further down can replace all
			// of them with the chosen brand's values.
			chgDisCountRate = getD(toDefLossMainVo, "chgDisCountRate", 1D);
			manHourDiscount = getD(toDefLossMainVo, "manHourDiscount", 1D);

			repairBrandManHour = getD(toDefLossMainVo, "repairBrandManHour");
			repairBrandPaintRate = getD(toDefLossMainVo,
					"repairBrandPaintRate", 1D);
			repairManHourAdjustRate = getD(toDefLossMainVo,
					"repairManHourAdjustRate", 1D);
			repairFitsAdjustRate = getD(toDefLossMainVo,
					"repairFitsAdjustRate", 1D);

			// 单证已经有管理费比率就是此字段
			manageRate = get(toDefLossMainVo, "manageRate");
			
			//修理厂信息
			Element FactoryVo = XMLHelper.getSub(toDefLossMainVo,
					"cn.com.picc.claim.interf.mobilecheck.model.FactoryVo");
			// Builds a factory whose first brand is a default entry with rates given as
			// percentages, each defaulting to 100. Example: a discountRate of 95 becomes 0.95, and
			// a missing one becomes 1.0.
			if (FactoryVo != null) {
				SearchRepairShopActivity.FactoryInfo factory = new SearchRepairShopActivity.FactoryInfo();
				factory.factoryName = XMLHelper.get(FactoryVo, "factoryName");
				factory.telNo = XMLHelper.get(FactoryVo, "telNo");
				factory.factoryType = XMLHelper.get(FactoryVo, "factoryType");
				factory.factoryAddress = XMLHelper.get(FactoryVo, "address");
				factory.factoryCode = XMLHelper.get(FactoryVo, "factoryCode");
				BrandInfo defaultBrandInfo = new BrandInfo();
				defaultBrandInfo.repairBrandName = "默认";
				defaultBrandInfo.repairBrandCode = msurvey.repairBrandCode;
				defaultBrandInfo.discountRate = XMLHelper.getD(FactoryVo,
						"discountRate", 100D) / 100D;
				defaultBrandInfo.manDiscountRate = XMLHelper.getD(FactoryVo,
						"manDiscountRate", 100D) / 100D;
				defaultBrandInfo.repairBrandManHour = XMLHelper.getD(FactoryVo,
						"repairBrandManHour");
				defaultBrandInfo.repairBrandPaintRate = XMLHelper.getD(
						FactoryVo, "repairBrandPaintRate", 1D);
				defaultBrandInfo.repairFitsAdjustRate = XMLHelper.getD(
						FactoryVo, "repairFitsAdjustRate", 1D);
				defaultBrandInfo.repairManHourAdjustRate = XMLHelper.getD(
						FactoryVo, "repairManHourAdjustRate", 1D);
				factory.brandList.add(defaultBrandInfo);
				NodeList brandList = FactoryVo
						.getElementsByTagName("cn.com.picc.claim.interf.mobilecheck.model.FactoryBrandVo");
				for (int i = 0; i < brandList.getLength(); i++) {
					Element e = (Element) brandList.item(i);
					BrandInfo brandInfo = new BrandInfo();
					// 代码
					brandInfo.repairBrandCode = XMLHelper
							.get(e, "repairBrandCode").trim();
					// 名称
					brandInfo.repairBrandName = XMLHelper
							.get(e, "repairBrandName").trim();
					// 料费折扣率
					brandInfo.discountRate = XMLHelper.getD(e,
							"repairBranddiscountRate") / 100D;
					// A brand rate that comes out as 0 takes the default brand's value instead, so
					// missing per-brand rates inherit the factory-level ones.
					if (brandInfo.discountRate == 0D) {
						brandInfo.discountRate = defaultBrandInfo.discountRate;
					}
					// 工时折扣率
					brandInfo.manDiscountRate = XMLHelper.getD(e,
							"brandManDiscountRate", 100D) / 100D;
					if (brandInfo.manDiscountRate == 0D) {
						brandInfo.manDiscountRate = defaultBrandInfo.manDiscountRate;
					}
					// 厂牌工时单价
					brandInfo.repairBrandManHour = XMLHelper.getD(e,
							"repairBrandManHour");
					if (brandInfo.repairBrandManHour == 0D) {
						brandInfo.repairBrandManHour = defaultBrandInfo.repairBrandManHour;
					}
					// 厂牌喷漆材料费调整率
					brandInfo.repairBrandPaintRate = XMLHelper.getD(e,
							"repairBrandPaintRate");
					if (brandInfo.repairBrandPaintRate == 0D) {
						brandInfo.repairBrandPaintRate = defaultBrandInfo.repairBrandPaintRate;
					}
					// 修理厂工时调整率
					brandInfo.repairManHourAdjustRate = XMLHelper.getD(e,
							"repairManHourAdjustRate");
					if (brandInfo.repairManHourAdjustRate == 0D) {
						brandInfo.repairManHourAdjustRate = defaultBrandInfo.repairManHourAdjustRate;
					}
					// 修理厂辅料调整率
					brandInfo.repairFitsAdjustRate = XMLHelper.getD(e,
							"repairFitsAdjustRate");
					if (brandInfo.repairFitsAdjustRate == 0D) {
						brandInfo.repairFitsAdjustRate = defaultBrandInfo.repairFitsAdjustRate;
					}
					factory.brandList.add(brandInfo);
				}
				// Applies the factory and picks the brand whose code matches the car's brandCode,
				// otherwise the first brand in the list, which is the default entry.
				setReapirShop(msurvey, factory);
			}
			
			// 管理费比率：取与管理费/换件费之比最接近的字典项
			if (sumManageFee > 0D
					&& ("".equals(manageRate) || "0".equals(manageRate))) {
				double minDValue = 1D;
				int minIndex = -1;
				double rate = sumManageFee / sumChgCompFee;
				for (int i = 0; i < Dic.managerRate.asList().size(); i++) {
					String sRate = ((Dic.Entry) Dic.managerRate.asList().get(i)).getKey();
					double dRate = Double.parseDouble(sRate);
					double dValue = Math.abs(dRate - rate);
					if (dValue < minDValue) {
						minDValue = dValue;
						minIndex = i;
					}
				}
				if (minIndex > 0) {
					manageRate = ((Dic.Entry) Dic.managerRate.asList().get(minIndex))
							.getKey();
				}
			}

			quicklyClaim = get(toDefLossMainVo, "quicklyClaim");
			isAbandon = get(toDefLossMainVo, "customerClaimFlag");
			// Only the value "1" sets the abandon type; any other value leaves isAbandonType as it
			// was.
			if ("1".equals(isAbandon)) {
				isAbandonType = "1";
			}
			abandonTime = get(toDefLossMainVo, "icustomerClaimTime");
			sumRescueFee = get(toDefLossMainVo, "sumRescueFee");

			// 打印明细标志
			repairSmallFlag = get(toDefLossMainVo, "freeuse2", "1");

		}

		// 配件清单
		partList.clear();
		Element componentList = getSub(result, "componentList");
		if (componentList != null) {
			NodeList list = componentList.getElementsByTagName("toComponent");
			// 查询厂牌
			SQLiteDatabase db = msurvey.getDB(brandCode);
			for (int i = 0; i < list.getLength(); i++) {
				Element partNode = (Element) list.item(i);
				SetLossPartInfo part = new SetLossPartInfo();
				part._id = i;
				part.setLossId = _id;
				part.systemCompCode = get(partNode, "systemCompCode").trim();
				part.originalId = get(partNode, "originalId");
				part.partName = get(partNode, "originalName");
				part.lossCount = getI(partNode, "lossCount");
				part.selfConfigFlag = get(partNode, "selfConfigFlag", "1");

				part.ItemKind = get(partNode, "itemKind");
				part.partType = get(partNode, "itemKind");
				// chgCompSet on the record is overwritten by every part; the same value is also
				// kept per part as partPrice, and getElement writes it back under this tag.
				chgCompSet = get(partNode, "chgCompSet");
				part.partPrice = get(partNode, "chgCompSet");

				part.lossFee = getD(partNode, "lossFee");
				part.selfRate = getD(partNode, "selfRate");
				part.remnant = getD(partNode, "remnant");
				part.reUseFlag = get(partNode, "reUseFlag", "N");
				// 获取单价 查询中的换件单价赋值给 本地单价
				part.localPrice = getD(partNode, "refPrice");
				part.deleteOrModifyFlagV = get(partNode,"deleteOrModifyFlagV");
				part.deleteOrModifyFlagQ = get(partNode,"deleteOrModifyFlagQ");
				part.priceUpdatedType = get(partNode,"priceUpdatedType");
				part.mFlag = "1";
				
				//查勘复勘配件
				part.veriSumPrice = get(partNode, "verisumprice");
				part.underWriteRemark = get(partNode, "underwriteremark");
				part.quoSumPrice = get(partNode, "quosumprice");
				part.quoRemark = get(partNode, "quoremark");
								
				// Marking each loaded part "U" keeps it in the totals, which skip only rows
				// flagged "D".
				part.mFlagDeUpAdd = "U"; // 更新
				part.mFlagPrint = "1";
				// 查询
				if ("0".equals(part.selfConfigFlag))
				{
				}
				else {
					if (db != null) {
						part.searchIdAndName(db);
						part.setPartId(db);
					}
				}

				// Without a brand database, each part that is not self-configured shows a toast
				// and is left out of the list.
				if (db == null && !"0".equals(part.selfConfigFlag)) {
					msurvey.showToast("没有此品牌数据！", Toast.LENGTH_SHORT);
					continue;
				}
				partList.add(part);
			}
		}

		// 修理项目
		repairList.clear();
		Element determinerepairList = getSub(result, "determinerepairList");
		if (determinerepairList != null) {
			NodeList list = determinerepairList
					.getElementsByTagName("toDeterminerepair");
			// 查询描述
			SQLiteDatabase db = msurvey.getDB(msurvey.getResources().getString(
					R.string.hourassist));
			if (db == null) {
				msurvey.showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！",
						Toast.LENGTH_SHORT);
				// A missing hour-assist database ends set() here, so materials and the loss text
				// are not read while the parts already loaded stay in place.
				return;
			}
			for (int i = 0; i < list.getLength(); i++) {
				Element repairtNode = (Element) list.item(i);
				SetLossRepairInfo repairt = new SetLossRepairInfo();
				repairt._id = i;
				repairt.setLossId = _id;
				repairt.SystemCompCode = get(repairtNode, "repairId");
				repairt.repairTypeCode = get(repairtNode, "repairTypeCode");
				repairt.repairName = get(repairtNode, "repairTypeName");// 修理项目名称
				String repairGroup = get(repairtNode, "repairCode");
				repairt.repairTime = getD(repairtNode, "refManHour");// 参考工时
				// Every repair item loaded from XML gets type 1.
				repairt.repairType = 1;// 项目类型
				repairt.repairGroupId = get(repairtNode, "repairGroupId");
				repairt.setGroup(repairGroup);
				repairt.searchIdAndName(db,repairSmallFlag);// 查询

				gongCompSet = get(repairtNode, "gongCompSet");
				repairt.levelCode = get(repairtNode, "levelCode");
				repairt.repairFee = getD(repairtNode, "repairFee");
				repairt.selfConfigFlag = get(repairtNode, "selfConfigFlag",
						"1");
				repairt.mFlag = "1";

				//查勘审核 
				repairt.veriManUnitPrice = get(repairtNode, "sumveriloss");
				
				repairt.underWriteRemark = get(repairtNode, "underwriteremark");
				repairt.deleteOrModifyFlagV = get(repairtNode, "deleteOrModifyFlagV");
				repairt.deleteOrModifyFlagQ = get(repairtNode, "deleteOrModifyFlagQ");
				
				repairt.underRepairRemark = get(repairtNode, "defLossRemark");
				
				//核赔审核数据
				repairt.quoManUnitPrice = get(repairtNode, "sumquoloss");
				repairt.quoRemark = get(repairtNode, "quoremark");
				
				repairt.mFlagDeUpAdd = "U"; // 更新
				repairt.mFlagPrint = "1";
				
				repairt.evalType = get(repairtNode, "evalType");
				repairt.evalDetailId = get(repairtNode, "evalDetailId");
				
				repairt.chgCompSet = get(repairtNode, "chgCompSet");

				// Overrides the gongCompSet value read just above, so the last repair item decides
				// the record-wide value; getElement reverses this mapping.
				if ("1".equals(repairt.chgCompSet)) {
					gongCompSet = "2";
				} else {
					gongCompSet = "1";
				}

				// When repairTimeF is non-zero and the item is not self-configured, repairFeeF
				// takes the reference hours; otherwise it takes the fee from the XML.
				if(0d != repairt.repairTimeF && !"0".equals(repairt.selfConfigFlag))
				{
					repairt.repairFeeF = repairt.repairTime;
				}
				else
				{
					repairt.repairFeeF = repairt.repairFee;
				}
				
				// The grade name comes from the shared repair-grade dictionary, and both values
				// are copied into the F fields.
				repairt.levelName = Dic.repairGrade.get(repairt.levelCode);
				
				//定损
				repairt.levelCodeF = repairt.levelCode;
				repairt.levelNameF = repairt.levelName;
				
				repairList.add(repairt);
			}
			
			// Writes the discount and adjustment values now in effect to standard output, after
			// brand selection may have replaced them.
			System.out.println("chgDisCountRate:"+chgDisCountRate);
			System.out.println("manHourDiscount:"+manHourDiscount);
			System.out.println("repairManHourAdjustRate:"+repairManHourAdjustRate);
			System.out.println("repairFitsAdjustRate:"+repairFitsAdjustRate);
			System.out.println("repairBrandManHour:"+repairBrandManHour);
			System.out.println("repairBrandPaintRate:"+repairBrandPaintRate);
			

		}
		
		// 辅料清单
		accList.clear();
		Element materialList = getSub(result, "materialList");
		if (materialList != null) {
			NodeList list = materialList.getElementsByTagName("toMaterial");
			// 查询描述
			SQLiteDatabase db = msurvey.getDB(msurvey.getResources().getString(
					R.string.hourassist));
			// Same missing-database handling as for repairs: a toast, then set() stops before the
			// loss text is read.
			if (db == null) {
				msurvey.showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！",
						Toast.LENGTH_SHORT);
				return;
			}
			for (int i = 0; i < list.getLength(); i++) {
				Element accNode = (Element) list.item(i);
				SetLossAccInfo acc = new SetLossAccInfo();
				acc._id = i;
				acc.setLossId = _id;
				acc.assistCode = get(accNode, "assistCode");
				acc.assistId = get(accNode, "assistId");
				acc.name = get(accNode, "assistName");// 辅料名称
				acc.deleteOrModifyFlagV = get(accNode,"deleteOrModifyFlagV");
				acc.deleteOrModifyFlagQ = get(accNode,"deleteOrModifyFlagQ");
				acc.searchIdAndName(db);
				acc.assistCount = getI(accNode, "assistCount");// 数量
				acc.sumFitItem =getD(accNode, "sumFitItem");// 辅料费合计
				// The material total from XML is passed through Util.forShort before it is stored.
				acc.sumFitItem = Util.forShort(acc.sumFitItem);
				acc.selfConfigFlag = get(accNode, "selfConfigFlag", "1");
				acc.lossFee = getD(accNode, "lossFee");
				acc.mFlag = "1";
				
				//查勘审核
				acc.veriUnitPrice = get(accNode, "verimaterialfee");
				acc.quoteUnitPrice = get(accNode, "quotematerialfee");
				acc.veriRemark = get(accNode, "veriRemark");
				acc.quoRemark = get(accNode, "quoRemark");
				
				acc.mFlagDeUpAdd = "U"; // 更新
				acc.mFlagPrint = "1";
				accList.add(acc);
			}
		}
		 //定损单文字和日志信息
		Element deflossTextVoList = getSub(result, "deflossTextVoList");
		// Each entry overwrites lossDescription as opinionName + four spaces + description, so
		// only the last entry remains; with no entries the field keeps its earlier value.
		if (deflossTextVoList != null) {
			NodeList list = deflossTextVoList.getElementsByTagName("DeflosstextVo");
			for (int i = 0; i < list.getLength(); i++) {
				Element accNode = (Element) list.item(i);
				lossDescription = get(accNode, "opinionName") +"    "+ get(accNode,"description");
			}
		}
	}

	/**
	 * @note 获取xml格式的记录,定损上传专用
	 */
	public void getElement(int RepairPlant, Document doc, Element parentNode,
			String comCode, String id, String userId, String albumId,
			String loo, String lossFeeType_LossCheck, String time,
			String flag, String ocrStatistics) {

		// defLossBaseVoId 车损基础信息id
		Element defLoss = doc.createElement("defLossBaseVoId");
		defLoss.appendChild(doc.createCDATASection(String.valueOf(id)));
		parentNode.appendChild(defLoss);

		// 定损基本信息
		defLoss = doc.createElement("toDeflossbaseVo");
		parentNode.appendChild(defLoss);
		addParam(doc, defLoss, "id", id + "");
		// The carId tag carries the loo argument rather than the carId field.
		addParam(doc, defLoss, "carId", loo + "");
		addParam(doc, defLoss, "taskType", "02");
		addParam(doc, defLoss, "userCode", userId);//定损默认人code
		addParam(doc, defLoss, "lossReply", lossReply);//是否给查勘定损回复
		
		addParam(doc, defLoss, "albumid", albumId);
		addParam(doc, defLoss, "operationTaskId", operationTaskId);
		
		addParam(doc, defLoss, "onclickTime", time);
		addParam(doc, defLoss, "onclickType", flag);
		addParam(doc, defLoss, "ocrStatistics", ocrStatistics);
		
		// 定损日志信息
		defLoss = doc.createElement("toDeflosstextVo");
		parentNode.appendChild(defLoss);
		// The description is sent whole under opinionName, though set() builds it by joining
		// opinionName and description.
		addParam(doc, defLoss, "opinionName", lossDescription);
		
		defLoss = doc.createElement("toCustomFactory");
		parentNode.appendChild(defLoss);
		addParam(doc, defLoss, "requestType", requestType);
		addParam(doc, defLoss, "factoryName", factoryName);
		addParam(doc, defLoss, "factoryType", factoryType);
		addParam(doc, defLoss, "repairBrandCode", repairBrandCode);
		addParam(doc, defLoss, "mobile", "");
		addParam(doc, defLoss, "telNo", factoryTelNo);


		defLoss = doc.createElement("toDefLossMainVo");
		parentNode.appendChild(defLoss);
		
		// 车损基础信息id
		if (Config.CHECK_LOSS) {
			addParam(doc, defLoss, "checkCarId", loo);
			addParam(doc, defLoss, "lossFeeType", lossFeeType_LossCheck);
		} else {
			addParam(doc, defLoss, "lossFeeType", lossFeeType);// 定损类型
		}
		
		addParam(doc, defLoss, "lossType", lossType);
		addParam(doc, defLoss, "cetainLossType", cetainLossType);
		addParam(doc, defLoss, "lossLevel", lossLevel);
		addParam(doc, defLoss, "repairFactoryCode", repairFactoryCode);
		
		addParam(doc, defLoss, "repairBrandCode", repairBrandCode);
		addParam(doc, defLoss, "repairBrandName", repairBrandName);
		
		addParam(doc, defLoss, "defSite", lossAddress);

		// 厂牌单价
		addParam(doc, defLoss, "repairBrandManHour",
				repairBrandManHour + "");
		// 厂牌喷漆材料费调整率
		addParam(doc, defLoss, "repairBrandPaintRate",
				repairBrandPaintRate + "");
		// 修理厂工时调整率
		addParam(doc, defLoss, "repairManHourAdjustRate", repairManHourAdjustRate
				+ "");
		// 修理厂辅料调整率
		addParam(doc, defLoss, "repairFitsAdjustRate", repairFitsAdjustRate + "");
		
		addParam(doc, defLoss, "handlerCode2", handlerCode2);
		addParam(doc, defLoss, "chgDisCountRate", chgDisCountRate + "");
		addParam(doc, defLoss, "manHourDiscount", manHourDiscount + "");
		// The manage fee and the loss total are computed at this point, while the four sums below
		// are the cached fields; the add methods or set() must have left those caches current.
		addParam(doc, defLoss, "sumManageFee", sumManageFee() + "");
		addParam(doc, defLoss, "manageRate", manageRate);
		addParam(doc, defLoss, "quicklyClaim", quicklyClaim);
		addParam(doc, defLoss, "customerClaimFlag", isAbandon);
		addParam(doc, defLoss, "icustomerClaimTime", abandonTime);
		addParam(doc, defLoss, "sumLossFee", sumLossFee() + "");
		addParam(doc, defLoss, "sumRescueFee", sumRescueFee);
		addParam(doc, defLoss, "sumChgCompFee", sumChgCompFee + "");
		addParam(doc, defLoss, "sumRepairFee", sumRepairFee + "");
		addParam(doc, defLoss, "sumMaterialFee", sumMaterialFee + "");
		addParam(doc, defLoss, "sumRemnant", sumRemnant + "");

		addParam(doc, defLoss, "freeuse2", repairSmallFlag);
		addParam(doc, defLoss, "evalLossType", brandType); 
		
		// Type-"2" records send their four extra identifiers, and all others send empty strings
		// under the same tags.
		if ("2".equals(brandType)) {// 新威车型库车型参数保存

			addParam(doc, defLoss, "dstbName", stable_name);// 时代新威车型名称
			addParam(doc, defLoss, "dscxingId", smodelcode);
			addParam(doc, defLoss, "dsppId", smaker_id);
			addParam(doc, defLoss, "dscxId", sserialcode);

		} else {
			addParam(doc, defLoss, "dstbName", "");
			addParam(doc, defLoss, "dscxingId", "");
			addParam(doc, defLoss, "dsppId", "");
			addParam(doc, defLoss, "dscxId", "");
		}

		// 车辆基本信息xml
		Element thirdparty = doc.createElement("toDefLossThirdPartyVo");
		parentNode.appendChild(thirdparty);
		addParam(doc, thirdparty, "licenseNo", licenseNo);
		addParam(doc, thirdparty, "carKindCode", carKindCode);
		addParam(doc, thirdparty, "engineNo", engineNo);
		addParam(doc, thirdparty, "frameNo", frameNo);
		addParam(doc, thirdparty, "modelCode", modelCode);
		addParam(doc, thirdparty, "vehicleId", typeId);
		addParam(doc, thirdparty, "brandName", modelName);
		addParam(doc, thirdparty, "insuredFlag", insuredFlag);
		addParam(doc, thirdparty, "ciIndemDuty", ciIndemDuty);
		addParam(doc, thirdparty, "isDeconstruct", isDeconstruct);
		addParam(doc, thirdparty, "carOwner", carOwner);

		addParam(doc, thirdparty, "licenseType", licenseType);
		addParam(doc, thirdparty, "biInsureComCode", biInsureComCode);
		addParam(doc, thirdparty, "biInsureComName", biInsureComName);
		addParam(doc, thirdparty, "biRegistNo", biRegistNo);
		addParam(doc, thirdparty, "biInsureAreaCode", biInsureAreaCode);
		addParam(doc, thirdparty, "biStartDate", biStartDate);
		addParam(doc, thirdparty, "biEndDate", biEndDate);
		addParam(doc, thirdparty, "insureComName", insureComName);
		addParam(doc, thirdparty, "ciInsureAreaCode", ciInsureAreaCode);
		addParam(doc, thirdparty, "ciRegistNo", ciRegistNo);
		// These hold the compulsory-policy dates read in set() from ciStartDate and ciEndDate,
		// written here under the names startDate and endDate.
		addParam(doc, thirdparty, "startDate", startDate);
		addParam(doc, thirdparty, "endDate", endDate);
		addParam(doc, thirdparty, "biPolicyNo", biPolicyNo);
		addParam(doc, thirdparty, "ciPolicyNo", ciPolicyNo);

		addParam(doc, thirdparty, "insureComCode", insureComCode);
		addParam(doc, thirdparty, "enrollDate", enrollDate);

		// 配件信息xml
		Element part = doc.createElement("toComponentList");
		parentNode.appendChild(part);
		// Every part is written, including ones flagged "D", and its status tag carries the flag
		// so the server can tell additions, updates and deletions apart.
		for (int i = 0; i < partList.size(); i++) {
			Element node = doc.createElement("toComponent");
			part.appendChild(node);

			SetLossPartInfo info = partList.get(i);

			addParam(doc, node, "systemCompCode", info.systemCompCode);
			addParam(doc, node, "originalName", info.partName);// 配件名称
			addParam(doc, node, "originalId", info.originalId);
			addParam(doc, node, "lossCount", info.lossCount + "");
			addParam(doc, node, "selfConfigFlag", info.selfConfigFlag);
			addParam(doc, node, "itemKind", info.partType);

			addParam(doc, node, "chgCompSet", info.partPrice);

			// 配件来源
			addParam(doc, node, "priceSource", comCode);
			addParam(doc, node, "lossFee", info.lossFee + "");// 定损单价

			addParam(doc, node, "selfRate", info.selfRate + "");// 自付比例
			addParam(doc, node, "remnant", info.remnant + "");// 残值
			addParam(doc, node, "reUseFlag", info.reUseFlag);// 旧件复用标志

			// 本地单价
			addParam(doc, node, "refPrice", info.localPrice + "");
			addParam(doc, node, "priceUpdatedType", info.priceUpdatedType);
			// freeuse1 carries the part's autoQuoteFlag, computed against this record.
			addParam(doc, node, "freeuse1", info.autoQuoteFlag(this));
			
			addParam(doc, node, "status", info.mFlagDeUpAdd);// 添加的状态
		}

		// 修理项目xml
		Element repair = doc.createElement("toDeterminerepairList");
		parentNode.appendChild(repair);
		for (int i = 0; i < repairList.size(); i++) {
			Element node = doc.createElement("toDeterminerepair");
			repair.appendChild(node);
			SetLossRepairInfo info = repairList.get(i);
			addParam(doc, node, "repairId", info.SystemCompCode);
			addParam(doc, node, "gongCompSet", gongCompSet);
			addParam(doc, node, "repairTypeCode", info.repairTypeCode);
			addParam(doc, node, "repairTypeName", info.repairName);
			addParam(doc,node, "defLossRemark",info.underRepairRemark);
			addParam(doc, node, "repairCode", info.repairGroup);
			addParam(doc, node, "levelCode", info.levelCode + "");
			addParam(doc, node, "repairFee", info.repairFee + "");
			addParam(doc, node, "selfConfigFlag", info.selfConfigFlag + "");

			addParam(doc, node, "evalDetailId", info.evalDetailId);
			// An empty evalDetailId forces evalType to "0" on the item itself before it is
			// written.
			if ("".equals(info.evalDetailId)) {
				info.evalType = "0";
			}
			addParam(doc, node, "evalType", info.evalType);
			// Each item's chgCompSet is rewritten from the record-wide gongCompSet: "2" gives "1",
			// and anything else gives "2".
			if ("2".equals(gongCompSet)) {
				info.chgCompSet = "1";
			} else {
				info.chgCompSet = "2";
			}
			addParam(doc, node, "chgCompSet", info.chgCompSet);
			// For repair group "02", the reference hours sent are localFee ÷ 10, so a localFee of
			// 150 is sent as "15.0"; every other group sends repairTime.
			if ("02".equals(info.repairGroup)) {
				
				addParam(doc, node, "refManHour", info.localFee / 10.0 + "");

			} else {
				addParam(doc, node, "refManHour", info.repairTime + "");
			}
			addParam(doc, node, "repairGroupId", info.repairGroupId);
			
			// 修理厂品牌来源
			addParam(doc, node, "repairPriceSource", comCode);
			// freeuse1 carries the result of greaterThanRefManHour, computed against this record.
			addParam(doc, node, "freeuse1", info.greaterThanRefManHour(this));
			addParam(doc, node, "status", info.mFlagDeUpAdd);// 添加的状态
		}

		// 辅料信息xml
		Element material = doc.createElement("toMaterialList");
		parentNode.appendChild(material);
		for (int i = 0; i < accList.size(); i++) {
			Element node = doc.createElement("toMaterial");
			material.appendChild(node);
			SetLossAccInfo info = accList.get(i);

			addParam(doc, node, "assistCode", info.assistCode);
			addParam(doc, node, "assistId", info.assistId);
			addParam(doc, node, "assistName", info.name);
			addParam(doc, node, "assistCount", info.assistCount + "");
			addParam(doc, node, "sumFitItem", info.sumFitItem + "");

			addParam(doc, node, "lossFee", info.lossFee + "");
			addParam(doc, node, "selfConfigFlag", info.selfConfigFlag + "");
			addParam(doc, node, "status", info.mFlagDeUpAdd);// 添加的状态
		}
	}

	/**
	 * @note 根据checkId获取列表项
	 */
	public static Cursor fetchList(SQLiteDatabase db, long id) {
		// Returns an open cursor over the main rows with this checkId; the caller must close it.
		String selectStr = "checkId" + " = ? ";
		String[] selectArgs = { String.valueOf(id) };
		Cursor cursor = db.query(SetlossCarInfo.class.getSimpleName(), null,
				selectStr, selectArgs, null, null, null);
		return cursor;
	}

	public void fillData(SQLiteDatabase db, Cursor c, long checkId) {
		// The base fill runs first so that _id is set before it is used with checkId to fetch the
		// four child tables. The cursor c stays owned by the caller.
		super.fillData(c);
		partList = new ArrayList<SetLossPartInfo>();
		Cursor cursor = SetLossPartInfo.fetchList(db, _id, checkId);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			SetLossPartInfo info = new SetLossPartInfo();
			info.fillData(cursor);
			partList.add(info);
		}
		cursor.close();
		repairList = new ArrayList<SetLossRepairInfo>();
		cursor = SetLossRepairInfo.fetchList(db, _id, checkId);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			SetLossRepairInfo info = new SetLossRepairInfo();
			info.fillData(cursor);
			repairList.add(info);
		}
		cursor.close();
		accList = new ArrayList<SetLossAccInfo>();
		cursor = SetLossAccInfo.fetchList(db, _id, checkId);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			SetLossAccInfo info = new SetLossAccInfo();
			info.fillData(cursor);
			accList.add(info);
		}
		cursor.close();
		brandInfoList = new ArrayList<BrandInfo>();
		cursor = BrandInfo.fetchList(db, _id, checkId);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			BrandInfo info = new BrandInfo();
			info.fillData(cursor);
			brandInfoList.add(info);
		}
		cursor.close();
	}

	@Override
	public String[] otherPimaryKey() {
		// Returns the shared static array itself, so a caller that changes it changes it for every
		// instance.
		return otherPimaryKey;
	}

	public boolean set4SPrice(MSurvey msurvey) {
		// True in three cases: plant type 1 with repair plant 1 and brand 2, plant type 3 with
		// repair plant 1, or plant type 2. Example: plant type 1, plant 1 and brand 1 give false.
		boolean boo = false;
		if (msurvey.ismRepairPlantType() == 1
				&& msurvey.getRepairPlant() == 1
				&& msurvey.getmRepairBrand() == 2) {
			boo = true;
		} else if (msurvey.ismRepairPlantType() == 3
				&& msurvey.getRepairPlant() == 1) {
			boo = true;
		} else if (msurvey.ismRepairPlantType() == 2) {
			boo = true;
		}
		return boo;

	}

	// 从 pb_ManHourRatioLock 取工时调整标志，默认为 -1
	public void setManHourRatioFlag(MSurvey msurvey, SQLiteDatabase vdb) {
		// Reads the lock flag of type "04" for the province company. An exception is printed and
		// leaves the flag at "-1".
		String companyID = msurvey.getProvinceCom();
		String flag = "-1";
		String sql = "SELECT L.flag FROM PB_ManHourRatioLock L WHERE L.TYPE=? AND L.QYID=?";
		String[] args = { "04", companyID };
		args = Vehicle.getArgs(args);
		try {
			Cursor cursor = vdb.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				flag = Vehicle.getString(cursor, 0);
			}
			cursor.close();
		} catch (Exception E) {
			E.printStackTrace();
		}
		manHourFlag = flag;
	}

	// 获取机构可调整工时系数
	public void setManHourRatio(MSurvey mSurvey, SQLiteDatabase db) {

		// Uses the same four-character organisation prefix as setSmallOrgRatio. A missing row or a
		// failed query leaves manHourRatio at 1.
		String companyID = mSurvey.getComCode();
		if (companyID.length() > 4) {
			companyID = companyID.substring(0, 4) + "0000";
		}
		double ratio = 1d;
		String sql = "SELECT M.man_hour_ratio FROM pb_ManHourRatioorgadjust M WHERE M.qyid=?";
		String[] selectionArgs = new String[] { companyID };
		selectionArgs = Vehicle.getArgs(selectionArgs);
		try {
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				ratio = cursor.getDouble(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		manHourRatio = ratio;
	}

}
