/*
 * A database row for one replaced part in a loss assessment, keyed beyond its own id by setLossId
 * and setCheckId. The setPrice variants choose a local price and turn it into lossFee by
 * multiplying it by the smaller of the car's chgDisCountRate and repairFitsAdjustRate, then
 * rounding with Util.forShort. autoQuoteFlag compares lossFee with that same discounted price, and
 * sumPart gives the total after the self rate. searchIdAndName and setPartId fill part ids and
 * names from the vehicle part tables.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.txds.RepairBean;
import com.draberia.msurvey.util.Util;

import java.io.Serializable;

public class SetLossPartInfo extends DBitem implements Cloneable,Serializable{
	/**
	 * Compares lossFee, selfRate, lossCount, reUseFlag, partName, systemCompCode, originalId,
	 * mFlag and remnant, with the doubles matched exactly. Ids, localPrice and the other flags are
	 * ignored.
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag = true;
		if (!(o instanceof SetLossPartInfo)) {
			return false;
		}
		SetLossPartInfo mPart = (SetLossPartInfo) o;
		if (lossFee != mPart.lossFee
				|| selfRate != mPart.selfRate
				|| lossCount != mPart.lossCount
				|| !TextUtils.equals(reUseFlag, mPart.reUseFlag)
				|| !TextUtils.equals(partName, mPart.partName)
				|| !TextUtils.equals(systemCompCode, mPart.systemCompCode)
				|| !TextUtils.equals(originalId, mPart.originalId)
				|| !TextUtils.equals(mFlag, mPart.mFlag)
				|| remnant != mPart.remnant) {
			flag = false;
		}
		return flag;
	}
	
	private static String[] otherPimaryKey = { "setLossId", "setCheckId" };

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}
	public double localPrice = 0;
	/**
	 * Returns "1" when there is no positive local price or lossFee exceeds the discounted local
	 * price. For example, localPrice 200 with rates 0.9 and 0.8 uses 0.8, which gives 160 before
	 * rounding; a lossFee of 170 gives "1".
	 */
	public String autoQuoteFlag(SetlossCarInfo setlossCar) {
		String rescue = "0";
		if (localPrice <= 0) {
			rescue = "1";
		} else {
			double countlocalPrice = localPrice * Math.min(setlossCar.chgDisCountRate, setlossCar.repairFitsAdjustRate);
			countlocalPrice = Util.forShort(countlocalPrice);
			rescue = lossFee > countlocalPrice ? "1" : "0";
		}
		return rescue;
	}
	public long setLossId;
	public long setCheckId;
	public double lossFee;
	public String originalId;
	public double remnant = 0;

	public int lossCount = 1;
	public String reUseFlag = "N";
	public String selfConfigFlag = "1";
	public String partName;
	public String deleteOrModifyFlagV = "n";
	public String deleteOrModifyFlagQ = "n";
	public String systemCompCode = "";
	public String partid = "";
	public String ItemKind="1";
	public double selfRate = 0;
	public String mFlag = "1";
	public String mFlagDeUpAdd = "A";
	public String mFlagPrint = "-1";
	public String quoRemark;
	public String priceUpdatedType="1";
	public String quoSumPrice;
	public String underWriteRemark;
	public String veriSumPrice;
	public int isRece;
	public double sumPart() {
		// selfRate is a percentage. For example, lossFee 100, lossCount 2 and selfRate 10 give 100
		// × 2 × 0.9 = 180 before rounding.
		double ret = lossFee * lossCount * (1 - selfRate / 100);
		return Util.forShort(ret);
	}
	
	public void searchIdAndName(SQLiteDatabase db) {
		if((systemCompCode==null||systemCompCode.length()<=0) || partName==null||(partName!=null&& partName.length()<=0) ){
			String[] selectionArgs = new String[] { this.originalId };
			selectionArgs = Vehicle.getArgs(selectionArgs);
			String sql="SELECT vdp.detailpartid,sp.partname" 
	        	+" FROM pb_vehicledetailpart vdp" 
	        	+" INNER JOIN pb_standardpart sp ON sp.partid=vdp.partid"
	        	+" WHERE vdp.orginalpartcode=?";
			
			// systemCompCode takes the detailpartid through Vehicle.getString, while partName
			// reads column 1 with the cursor's own getString.
			Cursor c = db.rawQuery(sql,selectionArgs);
			try {
				if (c.moveToFirst()) {
					if(systemCompCode == null || systemCompCode.length() == 0)
					{
						systemCompCode = Vehicle.getString(c, 0);
					}
					if(partName == null || partName.length() == 0)
					{
						partName = c.getString(1);
					}
			}
			} finally {
				c.close();
			}
		}
	}
	
	
	
	
	public void setPrice(SetlossCarInfo setlossCar, double[] prices) {
		String chgCompSet = setlossCar.chgCompSet;
		// Throws IllegalArgumentException for a null array or fewer than three prices, even when
		// chgCompSet would select none.
		if (prices == null || prices.length < 3) {
			throw new IllegalArgumentException();
		}
		if ("1".equals(chgCompSet)) {
			localPrice = prices[0];
		} else if ("2".equals(chgCompSet)) {
			localPrice = prices[1];
		} else if ("3".equals(chgCompSet)) {
			localPrice = prices[2];
		}
		lossFee = localPrice * Math.min(setlossCar.chgDisCountRate, setlossCar.repairFitsAdjustRate);
		lossFee = Util.forShort(lossFee);
	}
	
	/**
	 * Recomputes lossFee from the current localPrice, for use after the rates on setlossCar
	 * change.
	 */
	public void setPrice_Req(SetlossCarInfo setlossCar) {
		lossFee = localPrice * Math.min(setlossCar.chgDisCountRate, setlossCar.repairFitsAdjustRate);
		lossFee = Util.forShort(lossFee);
	}
	
	/**
	 * Makes the same choice as setPrice but changes no field; it returns 0 when chgCompSet matches
	 * none of the three.
	 */
	public double setPricev(SetlossCarInfo setlossCar, double[] prices) {
		String chgCompSet = setlossCar.chgCompSet;
		if (prices == null || prices.length < 3) {
			throw new IllegalArgumentException();
		}
		double ret = 0;
		if ("1".equals(chgCompSet)) {
			ret = prices[0];
		} else if ("2".equals(chgCompSet)) {
			ret = prices[1];
		} else if ("3".equals(chgCompSet)) {
			ret = prices[2];
		}
		return ret;
	}
	public void setPrice(SetlossCarInfo setlossCar,double price,double max) {
		
		localPrice=price;
		lossFee=localPrice * Math.min(setlossCar.chgDisCountRate, setlossCar.repairFitsAdjustRate);
		lossFee = Util.forShort(lossFee);
		// The cap applies after rounding and leaves localPrice as given. For example, price 300 at
		// rate 0.9 gives 270, and a max of 250 sets lossFee to 250.
		if(lossFee>max)
			lossFee=max;
	}
	public String typeCode = "";
	public String partType = "1";
	public String partPrice = "3";

	public int vananddoors;
	public int part;
	public int toolFlag=0;
	
	@Override
	protected DBitem clone() throws CloneNotSupportedException {
		return (DBitem) super.clone();
	}

	public void storeRepairBean(RepairBean rBean){
		typeCode = rBean.typeCode;
		vananddoors = rBean.vananddoors;
		part = rBean.part;
		isRece = rBean.isRece;
		
	}
	public void delete(SQLiteDatabase db) {
		// The match uses setLossId and systemCompCode only, so rows are removed under every
		// setCheckId.
		String whereClause = "setLossId = ? AND  systemCompCode=?";
		String[] whereArgs = new String[] { String.valueOf(setLossId) ,systemCompCode };
		db.delete(getTableName(), whereClause, whereArgs);
	}
	
	public static Cursor fetchList(SQLiteDatabase db, long setLossId ,long setCheckId) {
		String selection = "setLossId = ? AND setCheckId= ? ";
		String[] selectionArg = new String[] { String.valueOf(setLossId) ,String.valueOf(setCheckId) };
		Cursor cursor = db.query(SetLossPartInfo.class.getSimpleName(), null,
				selection, selectionArg, null, null, null);
		return cursor;
	}
	
	public static Cursor fetchList(SQLiteDatabase db, long setLossId) {
		String selection = "setLossId = ? ";
		String[] selectionArg = new String[] { String.valueOf(setLossId)  };
		Cursor cursor = db.query(SetLossPartInfo.class.getSimpleName(), null,
				selection, selectionArg, null, null, null);
		return cursor;
	}

	public void setPartId(SQLiteDatabase db){
		String sql = " select t.partid from pb_vehicledetailpart t where t.detailpartid = ? ";
		String selectArgs[] = new String[1];
		// systemCompCode goes through Vehicle.encrypt before it is bound. When no row matches,
		// partid keeps its earlier value, which is "" by default.
		selectArgs[0] = Vehicle.encrypt(systemCompCode);
		Cursor c = db.rawQuery(sql, selectArgs);
		if(c.moveToFirst()){
			partid = Vehicle.getString(c, 0);
		}
		c.close();
	}
}
