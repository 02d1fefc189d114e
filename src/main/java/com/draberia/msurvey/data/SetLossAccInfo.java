/*
 * A database row for one assist item of a loss assessment, keyed beyond its own id by setLossId
 * and setCheckId through otherPimaryKey. The static fetchList methods read rows from the table
 * named by the class's simple name, and delete removes rows through getTableName().
 * searchIdAndName fills a missing assistId or name from the pb_assist_Std_Item table, using
 * assistCode as the key.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.txds.RepairBean;

import java.io.Serializable;

public class SetLossAccInfo extends DBitem implements Serializable {
	@Override
	public boolean equals(Object o) {
		// Only selfConfigFlag, name, sumFitItem, lossFee and assistCount are compared. Ids and
		// remarks are ignored, and the doubles must match exactly. Any other object gives false,
		// and a null selfConfigFlag or name matches only another null.
		boolean flag = true;
		if (!(o instanceof SetLossAccInfo)) {
			return false;
		}
		SetLossAccInfo mAcc = (SetLossAccInfo) o;
		if (!TextUtils.equals(selfConfigFlag, mAcc.selfConfigFlag)
				|| !TextUtils.equals(name, mAcc.name)
				|| sumFitItem != mAcc.sumFitItem
				|| lossFee != mAcc.lossFee
				|| assistCount != mAcc.assistCount
			) {
			flag = false;
		}
			
		return flag;
	}
	
	/**
	 * The same array instance goes to every caller of otherPimaryKey(), so a change to its
	 * contents affects all instances.
	 */
	private static String[]	otherPimaryKey	= { "setLossId", "setCheckId" };

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}
	public long	setLossId;
	public long	setCheckId;
    public String	deleteOrModifyFlagV = "n";
    public String	deleteOrModifyFlagQ = "n";
	public String	assistId;
	public int	assistCount = 1;
	public String	selfConfigFlag = "1";
	public String	quoteUnitPrice;
	public String	name;
	public double	lossFee = 0;
	public String	veriUnitPrice;
	public String	assistCode;
	public double	sumFitItem = 0;
	public String	quoRemark;
	public String	mFlag = "1";
	public String	mFlagDeUpAdd = "A";
	public String	mFlagPrint = "-1";
	public String	veriRemark;

	public int toolFlag=0; //判断item是否为工具

	/**
	 * Passes a null column list, so the query returns every column. The caller owns the returned
	 * cursor and must close it.
	 */
	public static Cursor fetchList(SQLiteDatabase db, long setLossId) {
		String selection = "setLossId = ? ";
		String[] selectionArg = new String[] { String.valueOf(setLossId) };
		Cursor cursor = db.query(SetLossAccInfo.class.getSimpleName(), null,
				selection, selectionArg, null, null, null);
		return cursor;
	}
	public static Cursor fetchList(SQLiteDatabase db, long setLossId,long setCheckId) {
		String selection = "setLossId = ? AND  setCheckId= ? ";
		String[] selectionArg = new String[] { String.valueOf(setLossId) ,String.valueOf(setCheckId) };
		Cursor cursor = db.query(SetLossAccInfo.class.getSimpleName(), null,
				selection, selectionArg, null, null, null);
		return cursor;
	}
	
	
	
	/**
	 * The match uses setLossId and assistId only, so rows with that pair are removed under every
	 * setCheckId.
	 */
	public void delete(SQLiteDatabase db) {
		String whereClause = "setLossId = ? AND  assistId=?";
		String[] whereArgs = new String[] { String.valueOf(setLossId),assistId };
		db.delete(getTableName(), whereClause, whereArgs);
	}
	
	public void searchIdAndName(SQLiteDatabase db) {
		// The lookup runs when assistId or name is null or empty.
		if((assistId==null||assistId.length()<=0) || name==null||(name!=null&& name.length()<=0) ){
			String[] selectionArgs = new String[] { this.assistCode };
			selectionArgs = Vehicle.getArgs(selectionArgs);
			String[] cols = { "assistid", "assistName" };
			Cursor c = db.query("pb_assist_Std_Item", cols,
					"assistCode=?", selectionArgs, null, null, null);
			try {
				// Only the first matching row is used. Each field is filled only if it is still
				// empty, so a value already present is kept.
				if (c.moveToFirst()) {
					if(assistId == null || assistId.length() == 0)
					{
						assistId = Vehicle.getString(c, 0);
					}
					if(name == null || name.length() == 0)
					{
						name = Vehicle.getString(c, 1);
					}
			}
			} finally {
				c.close();
			}
		}
	}

	public void storeRepairBean(RepairBean rBean){
		
	}
	
}
