/*
 * Holds one repair line of a vehicle loss assessment, stored as a row of the SetLossRepairInfo
 * table, and prices it from the car-level ratios in SetlossCarInfo. countFee and
 * greaterThanRefManHour both go through getCountFee_New, which picks a formula from the
 * repair-small flag, the repair group id and the car's sqlType. searchIdAndName fills a missing
 * id, name or group id from the reference tables before pricing. setRepairGroup, setGroup and
 * getGroupdId keep the short group code and the long group id in step.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.txds.RepairBean;
import com.draberia.msurvey.util.Util;

import java.io.Serializable;

public class SetLossRepairInfo extends DBitem implements Serializable {
	public long setLossId;
	public long setCheckId;
	public String SystemCompCode;//维修项目ID
	public String repairTypeCode;//维修项目代码
	public String levelCodeF;//喷漆等级代码
	public String levelNameF;//喷漆等级名称
	public double repairTimeF;//喷漆工时
	public String repairName;
	/**定型工时*/
	public double repairTime;
	public String repairGrade;
	public String quoManUnitPrice;
	public String veriManUnitPrice;
	public String quoRemark;
	public String underWriteRemark;
	public String deleteOrModifyFlagV = "n";
	public String deleteOrModifyFlagQ = "n";
	/**
	 * Long group id; getCountFee_New compares it with the id that getGroupdId gives for code "02"
	 * to choose the local-fee formula over the repair-time one.
	 */
	public String repairGroupId = "";
	 /*@see Dic.repairGroup*/
	public String repairGroup;
	public String levelCode = "";
	public double repairFee = 0;
	public double repairFeeF = 0;
	public String levelName;

	/**上方及局部费用*/
	public double localFee = 0;
	/**是否为定型项目*/
	public String selfConfigFlag = "1";

	/**备件标志*/
	public String mFlag = "1";
	
	/**备件备注*/
	public String underRepairRemark = " ";
	
	/**是否是上侧项目*/
	public int isAnd;

	/**上侧类型（1：发动机盖处;2:左翼子板处;3右翼子板处;4或5:车门顶盖处;6：车门窗下处，7：车门窗框处)*/
	public int part;

	/**是否是面包车门*/
	public int vananddoors;

	public String mFlagDeUpAdd ="A";
	public String mFlagPrint ="-1";
	/**评估书类型宝马项目编码及检测项目筛选用1评估书类型：0报价单类型：1定损类别：0为修复*/
	public String evalType ="0";
	public String evalDetailId ="";
	/**宝马修理项目，是否更换零部件标志1更换，2未更换*/
	public String chgCompSet ="1";
	/**菲亚特车型默认维修类型*/
	public int repairType = 0;
	
	public int toolFlag = 0;
	
	
	/**宝马远程定损-定损级别*/
	public String level="";
	
	@Override
	public boolean equals(Object o) {
		// Any other object gives false. Each nullable field is checked from both sides, so a null
		// matches only another null. Remarks are trimmed first, so the default " " equals "".
		if (!(o instanceof SetLossRepairInfo)) {
			return false;
		}
		SetLossRepairInfo mRepair=(SetLossRepairInfo)o;
		// Only the fees, time, grade, name, config flag, level code, group, SystemCompCode and
		// remark take part; ids, repairTypeCode and the other flags are ignored, and doubles are
		// compared exactly.
		if((localFee == mRepair.localFee) 
				&& (repairFee == mRepair.repairFee) 
				&& (repairTime == mRepair.repairTime) 
				&& (repairGrade != null ? repairGrade.equals(mRepair.repairGrade) : true) 
				&& (mRepair.repairGrade != null ? mRepair.repairGrade.equals(repairGrade):true) 
				&& TextUtils.equals(repairName, mRepair.repairName) 
				&& TextUtils.equals(selfConfigFlag, mRepair.selfConfigFlag) 
				&& TextUtils.equals(levelCode, mRepair.levelCode) 
				&& (repairGroup != null ? repairGroup.equals(mRepair.repairGroup) : true)
				&& (mRepair.repairGroup != null ? mRepair.repairGroup.equals(repairGroup) : true)
				&& (SystemCompCode != null ? SystemCompCode.equals(mRepair.SystemCompCode) : true) 
				&& (mRepair.SystemCompCode != null ? mRepair.SystemCompCode.equals(SystemCompCode) : true) 
				&& TextUtils.equals(underRepairRemark == null ? null : underRepairRemark.trim(),
						mRepair.underRepairRemark == null ? null : mRepair.underRepairRemark.trim())){
			return true;
		}
		return false;
	}
	/**
	 * Maps the group codes "01" to "05" to fixed id strings; any other code, or null, gives "".
	 */
	public String getGroupdId(){
		String groupid="";
		if("01".equals(repairGroup))groupid="40288019136194dc011361e4cba70001";
		if("05".equals(repairGroup))groupid="402880421845807d011845846fad0001";
		if("03".equals(repairGroup))groupid="40288019136194dc011361e50f090002";
		if("04".equals(repairGroup))groupid="40288019136194dc011361e55cac0003";
		if("02".equals(repairGroup))groupid="402880851362666c0113626aafaf0003";		
		return groupid;
	}
	/**
	 * Sets both halves of the group pair from the id, so repairGroup follows whatever code Dic
	 * returns for it.
	 */
	public void setRepairGroup(String repairGroupId) {
		this.repairGroupId = repairGroupId;
		repairGroup = Dic.getRepairGroupCode(repairGroupId);
	}



	/**
	 * Gives "1" only when the stored repairFee is strictly above a fresh price computed with the
	 * car's own repairSmallFlag; an equal fee gives "0".
	 */
	public String greaterThanRefManHour(SetlossCarInfo car){
		double local_mainHour = getCountFee_New(car,car.repairSmallFlag); //通过系数计算出来的值
		if(repairFee > local_mainHour)
			return "1";
		else
			return "0";
	}
	
	/**
	 * Takes the first key in Dic.repairGroup's order that occurs anywhere in group, so list order
	 * decides when more than one key matches; null or no match leaves repairGroup unchanged.
	 */
	public void setGroup(String group) {
		if(group == null) return;
		for(int i=0;i<Dic.repairGroup.asList().size();i++){
			String key = Dic.repairGroup.asList().get(i).getKey();
			if(group.indexOf(key) >= 0) {
				repairGroup = key;
				return;
			}
		}
	}
	
	public void countGroupId(String repairSmallFlag) {
	}

	
	/**
	 * Overwrites repairFee, so the car's ratios and repairGroupId must be set before this call.
	 */
	public void countFee(SetlossCarInfo setLossCar,String repairSmallFlag) {
			repairFee =  Util.forShort(getCountFee_New(setLossCar,repairSmallFlag));
	}
	
	private double getCountFee(SetlossCarInfo setLossCar,String repairSmallFlag) {
		double manHourPrice = 0;
		// 是否是定型项目
		if("1".equals(repairSmallFlag)){
			if("402880851362666c0113626aafaf0003".equals(repairGroupId)){
				manHourPrice = localFee*setLossCar.factRatio*setLossCar.gradeRatio*setLossCar.orgRatio*Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
				System.out.println("setLossCar.factRatio-->"+setLossCar.factRatio+"  --setLossCar.gradeRatio"+setLossCar.gradeRatio+"  setLossCar.orgRatio"+setLossCar.orgRatio);
			}
			else{
				manHourPrice = repairTime * 10 * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
			}
		}
		else{
			if("402880851362666c0113626aafaf0003".equals(repairGroupId)){
				manHourPrice = localFee * setLossCar.repairBrandPaintRate  * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
			}
			else
				manHourPrice = repairTime * setLossCar.repairBrandManHour * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
		}
		 
		return Util.forShort(manHourPrice);
	}
	
	/**
	 * Every branch multiplies by the lower of the adjust rate and the discount. For example, a
	 * non-small, non-paint item with repairTime 2, repairBrandManHour 50, adjust rate 0.9 and
	 * discount 1.0 gives 2 * 50 * 0.9 = 90 before Util.forShort. A small non-paint item with
	 * repairTime 3 and the same minimum gives 3 * 10 * 0.9 = 27.
	 */
	public double getCountFee_New(SetlossCarInfo setLossCar,String repairSmallFlag) {
		double manHourPrice = 0; 
		// 是否是定型项目
		if("1".equals(repairSmallFlag)){//定型
			if("402880851362666c0113626aafaf0003".equals(repairGroupId)){//喷漆项目
				// Selects the ratio chain by the car's sqlType; any value other than 1, 2 or 3
				// leaves the price at 0.
				switch (setLossCar.sqlType) {
					case 1:
						manHourPrice = localFee * typeSmallLocal_4S_Sc(setLossCar) * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
						break;
					case 2:
						manHourPrice = localFee * setLossCar.orgRatioss * manHourRatio(setLossCar) * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
						break;
					case 3:
						// Factory type "01" uses factRatioOne directly; any other type goes
						// through manHourRatioFact.
						if("01".equals(setLossCar.factoryType)){
							manHourPrice = localFee * setLossCar.factRatioOne * setLossCar.orgRatios * manHourRatio(setLossCar) * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
						}else{
							manHourPrice = localFee * manHourRatioFact(setLossCar) * setLossCar.orgRatios  * manHourRatio(setLossCar) * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
						}
						break;
					default:
						break;
				}
				
				System.out.println("setLossCar.factRatio-->"+setLossCar.factRatio+"  --setLossCar.gradeRatio"+setLossCar.gradeRatio+"  setLossCar.orgRatio"+setLossCar.orgRatio);
			}
			else{
				manHourPrice = repairTime * 10 * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
			}
		}
		else{//非定型
			if("402880851362666c0113626aafaf0003".equals(repairGroupId)){//喷漆项目
				manHourPrice = localFee * setLossCar.repairBrandPaintRate  * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
			}
			else
				manHourPrice = repairTime * setLossCar.repairBrandManHour * Math.min(setLossCar.repairManHourAdjustRate, setLossCar.manHourDiscount);
		}

		return Util.forShort(manHourPrice);
	}

	/**
	 * typeFlag "n" and "4sn" both use manHourRatioFact * orgRatio; "scn" uses factRatioOne instead
	 * when factoryType is "01". Any other typeFlag keeps small at 1. The result is then scaled by
	 * manHourRatio.
	 */
	private double typeSmallLocal_4S_Sc(SetlossCarInfo carInfo){//维修类别小项目：本地，4S店，市场价
		double small = 1;
		if ("n".equals(carInfo.typeFlag)){//无正厂件
			small =  manHourRatioFact(carInfo) * carInfo.orgRatio;
		}else if("4sn".equals(carInfo.typeFlag)){//4S店厂家公布
			small = manHourRatioFact(carInfo) * carInfo.orgRatio;
		}else if("scn".equals(carInfo.typeFlag)){//市场价公布
			if("01".equals(carInfo.factoryType)){
				small = carInfo.factRatioOne * carInfo.orgRatio;
			}else{
				small = manHourRatioFact(carInfo) * carInfo.orgRatio;
			}
		}

		return manHourRatio(carInfo) * small;//4S店厂家工时信息是否公布系数
	}
	/**
	 * gongCompSet "1" selects factRatio; any other value, null included, selects factRatios.
	 */
	private double  manHourRatioFact(SetlossCarInfo carInfo){
		//维修厂家管理-厂家工时系数是否可修改1 不可修改，2可修改
		double manHourRatioFact = "1".equals(carInfo.gongCompSet)? carInfo.factRatio : carInfo.factRatios;
		return manHourRatioFact;
	}

	/**
	 * Gives 1 when the 4S flag is "1" and gongCompSet is "2", even if manHourFlag is "1".
	 * Otherwise it gives the car's manHourRatio only when manHourFlag is "1", and 1 in every other
	 * case.
	 */
	private double manHourRatio(SetlossCarInfo carInfo){
		/**	  4S公布工时是否可以修改1可修改 2不可修改*/
		double manHourRatio = 1;
		if ("1".equals(carInfo.publishFlag4S) && "2".equals(carInfo.gongCompSet)){
			manHourRatio = 1;
		}else if ("1".equals(carInfo.manHourFlag)){
			manHourRatio = carInfo.manHourRatio;
		}
		return manHourRatio;
	}
	
	
	
	
	/**
	 * Returns an open cursor on all lines of one loss; the caller must close it.
	 */
	public static Cursor fetchList(SQLiteDatabase db,long id){
		String selectStr = "setLossId = ? ";
		String[] selectArgs = {String.valueOf(id)};
		Cursor cursor = db.query(SetLossRepairInfo.class.getSimpleName(), null, 
				selectStr, selectArgs, null, null, null);
		return cursor;
	}
	
	/**
	 * Narrows the same query to one check as well.
	 */
	public static Cursor fetchList(SQLiteDatabase db,long id,long checkId){
		String selectStr = "setLossId = ? AND setCheckId= ? ";
		String[] selectArgs = {String.valueOf(id),String.valueOf(checkId)};
		Cursor cursor = db.query(SetLossRepairInfo.class.getSimpleName(), null, 
				selectStr, selectArgs, null, null, null);
		return cursor;
	}
	
	public void delete(SQLiteDatabase db){		
        String whereClause = "setLossId = ? AND  repairCode=?";
        String[] whereArgs = new String[]{ String.valueOf(setLossId),SystemCompCode }; 
        db.delete(getTableName(), whereClause, whereArgs); 
	}	
	/**
	 * Extra key columns, returned by the otherPimaryKey override.
	 */
	private static String[] otherPimaryKey = new String[]{
		"setLossId","setCheckId"
	};
	@Override
	 public String[] otherPimaryKey(){
		 return otherPimaryKey;
	 }
	
	/**
	 * The lookup key is repairTypeCode, run through Vehicle.getArgs. For non-small items an empty
	 * group id is filled from getGroupdId first, and it can stay "" when repairGroup is unknown.
	 */
	public void searchIdAndName(SQLiteDatabase db,String repairSmallFlag) {
		String pk[] = { repairTypeCode };
		String[] selectionArgs=pk;
		selectionArgs = Vehicle.getArgs(selectionArgs);
		if((repairGroupId==null || repairGroupId.length()==0)&&!"1".equals(repairSmallFlag)) repairGroupId=getGroupdId();
		
		// The reference tables are queried only when at least one of id, name or group id is still
		// empty.
		if (SystemCompCode == null || SystemCompCode.length() <= 0|| repairName == null || repairName.length() <= 0|| repairGroupId == null || repairGroupId.length() <= 0) {
			Cursor c = null;
			try{
				// Small items read pb_RepairStdItemSmall, which also yields a group id in column
				// 2. Other items pick a table by repairGroup. An unknown code leaves c null, and
				// nothing is filled.
				if("1".equals(repairSmallFlag)){
					String columns[] = new String[] { "ID", "RepairName","RepairGroupID" };
					c = db.query("pb_RepairStdItemSmall", columns, "RepairCode=?",
							selectionArgs, null, null, null);
				}else{
					if("01".equals(repairGroup) || "03".equals(repairGroup)||"04".equals(repairGroup)){
						String columns[] = new String[] { "repairprojid", "repairprojname" };
						c = db.query("pb_repairproj", columns, "repairprojcode=?", selectionArgs, null, null, null);
					}else if("02".equals(repairGroup)){
						String columns[] = new String[] { "paintid", "paintprojectname" };
						c = db.query("pb_paintStandard", columns, "paintcode=?", selectionArgs, null, null, null);
					}else if("05".equals(repairGroup)){
						String columns[] = new String[] { "projectid", "projectname" };
						c = db.query("pb_assemblyproj", columns, "projectcode=?", selectionArgs, null, null, null);
					}
				}
				
				// Only the first matching row is read, and only fields that are still empty are
				// overwritten, so values that are already set are kept.
				if (c != null && c.moveToFirst()) {
					if(SystemCompCode == null || SystemCompCode.length() == 0) SystemCompCode = Vehicle.getString(c,0);
		
					if (repairName == null || repairName.length() == 0)  repairName = Vehicle.getString(c,1);
					
					if("1".equals(repairSmallFlag)) if (repairGroupId == null || repairGroupId.length() == 0)  repairGroupId = Vehicle.getString(c,2);

				} 
			} finally {
				// Closed in finally so the cursor is released even if a read throws.
				if (c != null) c.close();
			}	
			
		}

	}
	/**
	 * 存储查询出来的结果
	 * @param rBean
	 */
	public void storeRepairBean(RepairBean rBean){
		this.level = rBean.level;
		this.vananddoors = rBean.vananddoors;
		this.isAnd = rBean.isAnd;
		this.part = rBean.part;
	}
}
