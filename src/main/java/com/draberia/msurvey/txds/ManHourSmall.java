/*
 * Picks and runs SQLite queries that list small repair items and vehicle parts for a body location
 * (bwbm) and a door count (vananddoors). Callers first store company, grade and vehicle settings
 * through setRepairParam and setPartParam. These land in static fields that every query reads.
 * setSmall picks one of three repair-hour SQL variants and records the choice on a SetlossCarInfo.
 * getDataListByBwbm runs the chosen SQL against the hour database. The part queries attach the
 * brand database under the alias DZA2 so that one join can span both files, and every query method
 * closes its cursor and connection before it returns.
 */
package com.draberia.msurvey.txds;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.util.Util;

import java.io.File;
import java.util.ArrayList;

public class ManHourSmall {

	/**
	 * Path under the SD card root (Util.getSDPath()) of the hour database that most queries here
	 * open.
	 */
	public static String MANHOUR_PATH = "/msurvey/db/hourAssist.db";
	/**
	 * Path of the part database; setPartParam replaces it with a brand-specific file, and the part
	 * queries attach or open whatever path is current.
	 */
	public static String DZA_PATH = "/msurvey/db/DZA2.db";
	/**
	 * Shared query parameters, empty until setRepairParam or setPartParam runs; because they are
	 * static, each call overwrites the values for every later query.
	 */
	public static String vehGradeId="",companyId="",parentId="",carCode="";
	/**
	 * Read by each bean-building query for chgPriceType and chgCompSet, so one of the two setters
	 * must have run before those queries.
	 */
	public static SetlossCarInfo mSetlossCarInfo;
	/**
	 * Local-hour query: the bind order is vananddoors, bwbm, companyId, vehGradeId, and column 4
	 * is repairLocalHour from the grade table. Rows sort by the trimmed orderby cast to an
	 * integer, highest first.
	 */
	private static final String SQL_SMALL_LOCAL=
			"SELECT c.RepairName,b.repairstditemsmallid,c.repaircode,a.vananddoors,d.repairLocalHour,c.RepairGroupID,b.selected,a.bwbm,d.repairGradeId "
					+"FROM pb_repair_txdxbwzdb a "
					+"INNER JOIN pb_txdxbw_repair_relation_small b "
					+"INNER JOIN pb_RepairStdItemSmall c "
					+"INNER JOIN pb_RepairLocalHourGrade d "
					+"ON "
					+"a.id=b.txdxbwzdbid "
					+"AND c.id=b.repairstditemsmallid "
					+"AND d.repairId=c.id "
					+"AND a.vananddoors=? "
					+"AND a.bwbm=? "
					+"AND d.companyId =? "
					+"AND d.vehGradeId =? "
					+"ORDER BY cast(trim(b.orderby) as int) DESC";
	/**
	 * 4S-hour query: same columns and bind order as the local query, but column 4 is
	 * repairLocalHour4s from pb_RepairLocalHourVehicle and the fourth argument is compared with
	 * vehGroupId.
	 */
	private static final String SQL_SMALL_4S=
			"SELECT c.RepairName,b.repairstditemsmallid,c.repaircode,a.vananddoors,d.repairLocalHour4s,c.RepairGroupID,b.selected,a.bwbm,d.repairGradeId "
					+"FROM pb_repair_txdxbwzdb a "
					+"INNER JOIN pb_txdxbw_repair_relation_small b "
					+"INNER JOIN pb_RepairStdItemSmall c "
					+"INNER JOIN pb_RepairLocalHourVehicle d "
					+"ON "
					+"a.id=b.txdxbwzdbid "
					+"AND c.id=b.repairstditemsmallid "
					+"AND d.repairId=c.id "
					+"AND a.vananddoors=? "
					+"AND a.bwbm=? "
					+"AND d.companyId =? "
					+"AND d.vehGroupId =? "
					+"ORDER BY cast(trim(b.orderby) as int) DESC";
	/**
	 * Market-hour query: identical to the 4S query except that column 4 is repairLocalHourSc.
	 */
	private static final String SQL_SMALL_MARKET=
			"SELECT c.RepairName,b.repairstditemsmallid,c.repaircode,a.vananddoors,d.repairLocalHourSc,c.RepairGroupID,b.selected,a.bwbm,d.repairGradeId "
					+"FROM pb_repair_txdxbwzdb a "
					+"INNER JOIN pb_txdxbw_repair_relation_small b "
					+"INNER JOIN pb_RepairStdItemSmall c "
					+"INNER JOIN pb_RepairLocalHourVehicle d "
					+"ON "
					+"a.id=b.txdxbwzdbid "
					+"AND c.id=b.repairstditemsmallid "
					+"AND d.repairId=c.id "
					+"AND a.vananddoors=? "
					+"AND a.bwbm=? "
					+"AND d.companyId =? "
					+"AND d.vehGroupId =? "
					+"ORDER BY cast(trim(b.orderby) as int) DESC";


	/**
	 * parentId is only used by getDataListByBwbm, as the fallback company when the query for
	 * companyId returns no rows.
	 */
	public static void setRepairParam(String vehGradeId2,String companyId2,String parentId2,SetlossCarInfo mSetlossCarInfo2){

		vehGradeId = vehGradeId2;
		companyId = companyId2;
		parentId = parentId2;
		mSetlossCarInfo = mSetlossCarInfo2;
	}
	/**
	 * Also points DZA_PATH at "/msurvey/db/<brand>.db", so the part queries that follow read that
	 * brand's file.
	 */
	public static void setPartParam(String carCode2,String brand, SetlossCarInfo mSetlossCarInfo2){

		carCode = Vehicle.getArgs(carCode2);
		mSetlossCarInfo = mSetlossCarInfo2;
		DZA_PATH = "/msurvey/db/"+brand+".db";
		Log.d("hourlog", "DZA_PATH:"+DZA_PATH);
	}
	/**
	 * Returns false when the hour database is missing or fails to open, or when any of the five
	 * listed tables is absent; the loop stops at the first missing table and the connection is
	 * closed in both outcomes.
	 */
	public static boolean hasTxdxData(){
		SQLiteDatabase db = ManHourSmall.openDb(ManHourSmall.MANHOUR_PATH);
		if(db==null){
			return false;
		}
		boolean hasTxdx = true;
		String[] tables = new String[]{"pb_repair_txdxbwzdb",
				"pb_txdxbw_repair_relation_small",
				"pb_txdxbw_pj_lbjbzb_relation",
				"pb_txdx_repair_pj_mutex_relation",
				"pb_txdx_repair_mutex_small"};
		for(String table:tables){
			if(!Util.hasTable(db, table)){
				System.out.println("no tabel:"+table);
				hasTxdx = false;
				break;
			}
		}
		db.close();
		return hasTxdx;
	}
	/**
	 * Returns null rather than throwing when the file does not exist or the open fails, since the
	 * exception is swallowed. The flag 0 is SQLiteDatabase.OPEN_READWRITE. A non-null result must
	 * be closed by the caller.
	 */
	public static SQLiteDatabase openDb(String DBPATH){
		String mDbfile = Util.getSDPath()+DBPATH;
		File fPath = new File(mDbfile);
		SQLiteDatabase db = null;
		if(fPath.exists()){
			db = null;
			try{
				db = SQLiteDatabase.openDatabase(
						Util.getSDPath() + DBPATH, 
						null,
						0);
			}catch(Exception ex){
			}
		}

		return db;
	}
	/**
	 * Picks the hour SQL from the survey's plant type, plant and brand plus the publish flags. It
	 * writes sqlType (1 local, 2 4S, 3 market) and typeFlag onto the passed object as a side
	 * effect. Example: plant type 2, gongCompSet "1", publishFlagsc "1" gives sqlType 3, typeFlag
	 * "scy" and the market query. Integer.parseInt throws NumberFormatException if a flag it reads
	 * is not numeric.
	 */
	public static String setSmall(MSurvey mSurvey,SetlossCarInfo mSetlossCarInfo){
		// When both publish flags are "0" this branch returns before any parseInt, so the other
		// branches only see cases where at least one flag is not "0".
		if("0".equals(mSetlossCarInfo.publishFlag4S)&&"0".equals(mSetlossCarInfo.publishFlagsc)){//都发布为0 则用本地的数据
			mSetlossCarInfo.sqlType=1;
			mSetlossCarInfo.typeFlag = "n";
			if("1".equals(mSetlossCarInfo.gongCompSet)){
				mSetlossCarInfo.typeFlag = "scn";
			}
			return  SQL_SMALL_LOCAL;
		}else if(mSurvey.ismRepairPlantType()==1&&mSurvey.getmRepairBrand()==1){
			switch (Integer.parseInt(mSetlossCarInfo.publishFlagsc)) {
			case 0:
				mSetlossCarInfo.sqlType=1;
				mSetlossCarInfo.typeFlag = "scn";
				return SQL_SMALL_LOCAL;
			case 1:
				mSetlossCarInfo.sqlType=3;
				mSetlossCarInfo.typeFlag = "scy";
				return SQL_SMALL_MARKET;
			case 2:
				break;
			default:
				break;}
		}else if(mSurvey.ismRepairPlantType()==1&&mSurvey.getRepairPlant()==1&&mSurvey.getmRepairBrand()==2){
			if("2".equals(mSetlossCarInfo.gongCompSet)){//公司设置的标识实现哪个价格为主
				switch (Integer.parseInt(mSetlossCarInfo.publishFlag4S)) {
				case 0:
					mSetlossCarInfo.sqlType=1;
					mSetlossCarInfo.typeFlag = "4sn";
					return SQL_SMALL_LOCAL;
				case 1:
					mSetlossCarInfo.sqlType=2;
					mSetlossCarInfo.typeFlag = "4sy";
					return SQL_SMALL_4S;
				case 2:
					break;
				default:
					break;}
			}else if("1".equals(mSetlossCarInfo.gongCompSet)){//市场价格为主
				switch (Integer.parseInt(mSetlossCarInfo.publishFlagsc)) {
				case 0:
					mSetlossCarInfo.sqlType=1;
					mSetlossCarInfo.typeFlag = "scn";
					return SQL_SMALL_LOCAL;
				case 1:
					mSetlossCarInfo.sqlType=3;
					mSetlossCarInfo.typeFlag = "scy";
					return SQL_SMALL_MARKET;
				case 2:
					break;
				default:
					break;}
			}

		}else if(mSurvey.ismRepairPlantType()==1&&mSurvey.getRepairPlant()==2&&mSurvey.getmRepairBrand()==2){
			switch (Integer.parseInt(mSetlossCarInfo.publishFlagsc)) {
			case 0:
				mSetlossCarInfo.sqlType=1;
				mSetlossCarInfo.typeFlag = "scn";
				return SQL_SMALL_LOCAL;
			case 1:
				mSetlossCarInfo.sqlType=3;
				mSetlossCarInfo.typeFlag = "scy";
				return SQL_SMALL_MARKET;
			case 2:
				break;
			default:
				break;}

		}else if(mSurvey.ismRepairPlantType()==2){
			if("2".equals(mSetlossCarInfo.gongCompSet)){//公司设置的标识实现哪个价格为主
				switch (Integer.parseInt(mSetlossCarInfo.publishFlag4S)) {
				case 0:
					mSetlossCarInfo.sqlType=1;
					mSetlossCarInfo.typeFlag = "4sn";
					return SQL_SMALL_LOCAL;
				case 1:
					mSetlossCarInfo.sqlType=2;
					mSetlossCarInfo.typeFlag = "4sy";
					return SQL_SMALL_4S;
				case 2:
					break;
				default:
					break;}
			}else if("1".equals(mSetlossCarInfo.gongCompSet)){//市场价格为主
				switch (Integer.parseInt(mSetlossCarInfo.publishFlagsc)) {
				case 0:
					mSetlossCarInfo.sqlType=1;
					mSetlossCarInfo.typeFlag = "scn";
					return SQL_SMALL_LOCAL;
				case 1:
					mSetlossCarInfo.sqlType=3;
					mSetlossCarInfo.typeFlag = "scy";
					return SQL_SMALL_MARKET;
				case 2:
					break;
				default:
					break;}
			}

		}else if(mSurvey.ismRepairPlantType()==3&&mSurvey.getRepairPlant()==1){
			if("2".equals(mSetlossCarInfo.gongCompSet)){//公司设置的标识实现哪个价格为主
				switch (Integer.parseInt(mSetlossCarInfo.publishFlag4S)) {
				case 0:
					mSetlossCarInfo.sqlType=1;
					mSetlossCarInfo.typeFlag = "4sn";
					return SQL_SMALL_LOCAL;
				case 1:
					mSetlossCarInfo.sqlType=2;
					mSetlossCarInfo.typeFlag = "4sy";
					return SQL_SMALL_4S;
				case 2:
					break;
				default:
					break;}
			}else if("1".equals(mSetlossCarInfo.gongCompSet)){//市场价格为主
				switch (Integer.parseInt(mSetlossCarInfo.publishFlagsc)) {
				case 0:
					mSetlossCarInfo.sqlType=1;
					mSetlossCarInfo.typeFlag = "scn";
					return SQL_SMALL_LOCAL;
				case 1:
					mSetlossCarInfo.sqlType=3;
					mSetlossCarInfo.typeFlag = "scy";
					return SQL_SMALL_MARKET;
				case 2:
					break;
				default:
					break;}
			}

		}else if(mSurvey.ismRepairPlantType()==3&&mSurvey.getRepairPlant()==2){
			switch (Integer.parseInt(mSetlossCarInfo.publishFlagsc)) {
			case 0:
				mSetlossCarInfo.sqlType=1;
				mSetlossCarInfo.typeFlag = "scn";
				return SQL_SMALL_LOCAL;
			case 1:
				mSetlossCarInfo.sqlType=3;
				mSetlossCarInfo.typeFlag = "scy";
				return SQL_SMALL_MARKET;
			case 2:
				break;
			default:
				break;}
		}
		// Reached when a flag is 2 or another value not handled, or when no branch matches;
		// sqlType and typeFlag then keep whatever they held before.
		return SQL_SMALL_LOCAL;//默认
	}


	/**
	 * Runs a query from setSmall for one location and door count and turns each row into a
	 * RepairBean. Returns an empty list when the hour database cannot be opened.
	 */
	public static ArrayList<RepairBean> getDataListByBwbm(String SQL_SMALL,String bwbm,int vananddoors){

		SQLiteDatabase db = ManHourSmall.openDb(ManHourSmall.MANHOUR_PATH);
		ArrayList<RepairBean> typeList = new ArrayList<RepairBean>();
		Cursor cursor = null;
		// Order must match the four placeholders of the SQL_SMALL queries; the door count is
		// passed as text.
		String[] selectionArgs={""+vananddoors,bwbm,companyId,vehGradeId};

		if(db!=null){
			String sql = SQL_SMALL;
			cursor = db.rawQuery(sql, selectionArgs);
			// 本公司无数据时改用上级公司查询
			if(cursor.getCount()<=0){
				cursor.close();
				String[] selectionArgs1={""+vananddoors,bwbm,parentId,vehGradeId};
				cursor = db.rawQuery(sql, selectionArgs1);
			}
			try {
				if (cursor!=null) {
					RepairBean rBean;
					String name="",repaircode="",typeCode;
					int isAnd=0;
					String rate,typeName;
					int part=0;
					int low;
					while(cursor.moveToNext()){ 
						name = cursor.getString(0);//收取维修项目名称
						// Column 1 (repairstditemsmallid) becomes the bean's repair code and
						// column 2 (repaircode) its type code, both decrypted through
						// Vehicle.decrypt.
						repaircode = Vehicle.decrypt(cursor.getString(1));
						typeCode = Vehicle.decrypt(cursor.getString(2));//收取维修项目类型编码
						// Columns 3, 6 and 7 must hold integer text; a NumberFormatException
						// leaves the loop, and the finally block still closes the cursor and
						// database.
						isAnd = Integer.parseInt(cursor.getString(3));
						rate = cursor.getString(4);
						// The decrypted group id is mapped to its display name, which is empty for
						// a code the mapping does not know.
						typeName = getRepairGroupByCode(Vehicle.decrypt(cursor.getString(5)));//收取维修项目类型编码相关的名字
						low = Integer.parseInt(cursor.getString(6));
						part = Integer.parseInt(cursor.getString(7));
						String gradeId  = Vehicle.decrypt(cursor.getString(8));
						rBean = new RepairBean(name,"",repaircode,typeCode,isAnd,rate,typeName,low,part,gradeId,mSetlossCarInfo.chgPriceType,mSetlossCarInfo.chgCompSet);
						typeList.add(rBean);
					} 
				}
			} finally{
				// Closing here ties the cursor and connection lifetime to this call; the returned
				// beans hold plain values only.
				cursor.close();
				db.close();
			}
		}

		return typeList;
	}

	/**
	 * 根据bwbm获取对应的部件信息
	 */
	public static ArrayList<RepairBean> getPartInfoById(int id,String bwbm){
		SQLiteDatabase db = ManHourSmall.openDb(MANHOUR_PATH);
		ArrayList<RepairBean> typeList = new ArrayList<RepairBean>();
		Cursor cursor = null;
		RepairBean rBean;
		String name,repair_id,detailPartId,orginalPartCode;
		String dbPath = Util.getSDPath()+DZA_PATH;
		File fPath = new File(dbPath);
		int doors=0;
		int part = 0;
		String remark = "";
		if(fPath.exists()){
			String extraDB = "ATTACH '" + Util.getSDPath() + DZA_PATH + "' as 'DZA2'";
			String detachDb = "DETACH 'DZA2'";
			String sql = "SELECT e.partname,c.partid,c.detailpartid,c.orginalpartcode,a.vananddoors,a.bwbm,c.bz " +
					"FROM pb_repair_txdxbwzdb a JOIN pb_txdxbw_pj_lbjbzb_relation b JOIN DZA2.pb_vehicledetailpart c JOIN DZA2.pb_vehiclepart d JOIN DZA2.pb_standardpart e " +
					"ON a.id=b.txdxbwzdbid AND b.pjzdlbjbzbid=c.partid AND c.detailpartid=d.detailpartid AND c.partid=e.partid " +
					"AND d.vehicletypeid=? " +
					"AND a.vananddoors=? " +
					"AND a.bwbm=? " +
					"ORDER BY e.partcode ASC";
			String[] selectionArgs={carCode,""+id,bwbm};
			if(db!=null){
				// The ATTACH has to run on this connection before rawQuery, because the SQL names
				// tables through the DZA2 alias.
				db.execSQL(extraDB);
				cursor = db.rawQuery(sql, selectionArgs);
				try {
					if (cursor!=null) {
						while(cursor.moveToNext()){ 
							name = cursor.getString(0);//部件名字
							repair_id = Vehicle.decrypt(cursor.getString(1));//部件从属id
							detailPartId = Vehicle.decrypt(cursor.getString(2));//部件id
							orginalPartCode = Vehicle.decrypt(cursor.getString(3));//部件编码
							doors =  Integer.parseInt(cursor.getString(4));
							part =  Integer.parseInt(cursor.getString(5));
							remark = Vehicle.decrypt(cursor.getString(6));
							// Part beans carry a price of "0" and a numeric type of 0; part holds
							// the parsed bwbm column.
							rBean = new RepairBean(name,"",repair_id,detailPartId,orginalPartCode,doors,"0","",0,part,"",remark,mSetlossCarInfo.chgPriceType,mSetlossCarInfo.chgCompSet);
							typeList.add(rBean);
						} 
					}
				} finally{
					// Detaches DZA2 before closing so the alias is released even if reading the
					// rows throws.
					db.execSQL(detachDb);
					if(cursor != null){//当cursor使用完后，一定要关闭它
						cursor.close();
					}				
					db.close();
				}
			}
		}else if(db!=null){
			db.close();
		}

		return typeList;
	}


	/**
	 * Same as getPartInfoById, but without the bwbm filter.
	 */
	public static ArrayList<RepairBean> getPartInfo(int id){
		SQLiteDatabase db = ManHourSmall.openDb(MANHOUR_PATH);
		ArrayList<RepairBean> typeList = new ArrayList<RepairBean>();
		Cursor cursor = null;
		RepairBean rBean;
		String name,repair_id,detailPartId,orginalPartCode;
		int doors=0;
		int part = 0;
		String remark = "";
		String extraDB = "ATTACH '" + Util.getSDPath() + DZA_PATH + "' as 'DZA2'";
		String detachDb = "DETACH 'DZA2'";
		String sql = "SELECT e.partname,c.partid,c.detailpartid,c.orginalpartcode,a.vananddoors,a.bwbm,c.bz " +
				"FROM pb_repair_txdxbwzdb a JOIN pb_txdxbw_pj_lbjbzb_relation b JOIN DZA2.pb_vehicledetailpart c JOIN DZA2.pb_vehiclepart d JOIN DZA2.pb_standardpart e " +
				"ON a.id=b.txdxbwzdbid AND b.pjzdlbjbzbid=c.partid AND c.detailpartid=d.detailpartid AND c.partid=e.partid " +
				"AND d.vehicletypeid=? " +
				"AND a.vananddoors=? " +
				"ORDER BY e.partcode ASC";
		String[] selectionArgs={carCode,""+id};
		// Returns early, after closing, when the part file is missing; a null db falls through to
		// the empty list.
		if(db!=null&&!new File(Util.getSDPath()+DZA_PATH).exists()){
			db.close();
			return typeList;
		}
		if(db!=null){
			db.execSQL(extraDB);
			cursor = db.rawQuery(sql, selectionArgs);
			try {
				if (cursor!=null) {
					while(cursor.moveToNext()){ 
						name = cursor.getString(0);//部件名字
						repair_id = Vehicle.decrypt(cursor.getString(1));//部件从属id
						detailPartId = Vehicle.decrypt(cursor.getString(2));//部件id
						orginalPartCode = Vehicle.decrypt(cursor.getString(3));//部件编码
						doors =  Integer.parseInt(cursor.getString(4));
						part =  Integer.parseInt(cursor.getString(5));
						remark = Vehicle.decrypt(cursor.getString(6));
						rBean = new RepairBean(name,"",repair_id,detailPartId,orginalPartCode,doors,"0","",0,part,"",remark,mSetlossCarInfo.chgPriceType,mSetlossCarInfo.chgCompSet);
						typeList.add(rBean);
					} 
				}
			} finally{
				db.execSQL(detachDb);
				if(cursor != null){//当cursor使用完后，一定要关闭它
					cursor.close();
				}			
				db.close();
			}
		}

		return typeList;
	}

	/**
	 * Returns Vehicle.getArgs of a fixed group code for the keys "penqi", "banjin" and
	 * "chaizhuang"; any other key gives "", and a null type throws.
	 */
	public static String getStringByType(String type){
		return type.equals("penqi") ? Vehicle.getArgs("402880851362666c0113626aafaf0003") : 
			( type.equals("banjin") ? Vehicle.getArgs("40288019136194dc011361e4cba70001") : 
				( type.equals("chaizhuang") ? Vehicle.getArgs("402880421845807d011845846fad0001") : "" ));
	}

	/**
	 * Levels 1, 2 and 3 map to the three keys of getStringByType; every other level yields "".
	 */
	public static String getStringByLevel(int level){
		String result = "";
		switch (level) {
		case 1:
			result = getStringByType("penqi");
			break;
		case 2:
			result = getStringByType("banjin");
			break;
		case 3:
			result = getStringByType("chaizhuang");
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Maps the six known group codes to their Chinese names; null or an unknown code gives ""
	 * because the constant is the receiver of equals.
	 */
	public static String getRepairGroupByCode(String code){
		String group = "";
		if("402880851362666c0113626aafaf0003".equals(code)){//喷漆  402880851362666c0113626aafaf0003
			group = "喷漆";
		}else if("40288019136194dc011361e4cba70001".equals(code)){//钣金
			group = "钣金";
		}else if("402880421845807d011845846fad0001".equals(code)){//拆装  402880421845807d011845846fad0001
			group = "拆装";
		}else if("40288019136194dc011361e50f090002".equals(code)){//机修  
			group = "机修";
		}else if("40288019136194dc011361e55cac0003".equals(code)){//电工  
			group = "电工";
		}else if("402880421845807d011845846fad0006".equals(code)){//低碳  
			group = "低碳";
		}
		return group;
	}

	/**
	 * Inverse of getNameByCode for the same six names; name must be non-null because equals is
	 * called on it.
	 */
	public static String getCodeByName(String name){
		String code = "";
		if(name.equals("喷漆")){
			code = "402880851362666c0113626aafaf0003";
		}else if(name.equals("钣金")){
			code = "40288019136194dc011361e4cba70001";
		}else if(name.equals("拆装")){
			code = "402880421845807d011845846fad0001";
		}else if(name.equals("机修")){
			code = "40288019136194dc011361e50f090002";
		}else if(name.equals("电工")){
			code = "40288019136194dc011361e55cac0003";
		}else if(name.equals("低碳")){
			code = "402880421845807d011845846fad0006";
		}
		return code;
	}
	
	/**
	 * Gives the same results as getRepairGroupByCode for every input.
	 */
	public static String getNameByCode(String code){
		String group = "";
		if("402880851362666c0113626aafaf0003".equals(code)){//喷漆
			group = "喷漆";
		}else if("40288019136194dc011361e4cba70001".equals(code)){//钣金 
			group = "钣金";
		}else if("402880421845807d011845846fad0001".equals(code)){//拆装
			group = "拆装";
		}else if("40288019136194dc011361e50f090002".equals(code)){//机修 
			group = "机修";
		}else if("40288019136194dc011361e55cac0003".equals(code)){//电工 
			group = "电工";
		}else if("402880421845807d011845846fad0006".equals(code)){//低碳 
			group = "低碳";
		}
		return group;
	}
	
	/**
	 * Opens the part database directly with no attach and filters only by carCode, so doors and
	 * part stay 0 in every bean.
	 */
	public static ArrayList<RepairBean> getPartInfo(){
		SQLiteDatabase db = ManHourSmall.openDb(DZA_PATH);
		ArrayList<RepairBean> typeList = new ArrayList<RepairBean>();
		Cursor cursor = null;
		RepairBean rBean;
		String name,repair_id,detailPartId,orginalPartCode,remark;
		int doors=0;
		int part=0;
		String sql = "SELECT e.partname,c.partid,c.detailpartid,c.orginalpartcode,c.bz " +
				"FROM pb_vehicledetailpart c JOIN pb_vehiclepart d JOIN pb_standardpart e " +
				"ON c.detailpartid=d.detailpartid AND c.partid=e.partid " +
				"AND d.vehicletypeid=? " +
				"ORDER BY e.partcode ASC";
		String[] selectionArgs={carCode};
		if(db!=null){
			cursor = db.rawQuery(sql, selectionArgs);
			try {
				if (cursor!=null) {
					while(cursor.moveToNext()){ 
						name = cursor.getString(0);//部件名字
						repair_id = Vehicle.decrypt(cursor.getString(1));//部件从属id
						detailPartId = Vehicle.decrypt(cursor.getString(2));//部件id
						orginalPartCode = Vehicle.decrypt(cursor.getString(3));//部件编码
						remark = Vehicle.decrypt(cursor.getString(4));
						rBean = new RepairBean(name,"",repair_id,detailPartId,orginalPartCode,doors,"0","",part,0,"",remark,mSetlossCarInfo.chgPriceType,mSetlossCarInfo.chgCompSet);
						typeList.add(rBean);
					} 
				}
			} finally{
				if(cursor != null){//当cursor使用完后，一定要关闭它
					cursor.close();
				}				
				db.close();
			}
		}

		return typeList;
	}
	
	/**
	 * The caller's SQL must declare three placeholders bound as the encrypted type, companyId and
	 * vehGradeId, and must return columns 0–3 and 5; column 4 is never read.
	 */
	public static ArrayList<RepairBean> getRepairInfo(String sql,String type){
		SQLiteDatabase db = ManHourSmall.openDb(MANHOUR_PATH);
		ArrayList<RepairBean> typeList = new ArrayList<RepairBean>();
		Cursor cursor = null;
		RepairBean rBean;
		String name,repairId,typeCode,money,weight,mType;
		// The type is bound in encrypted form, while getNameByCode below receives the plain value
		// to name the group.
		String code = Vehicle.encrypt(type);
		String[] selectionArgs={code,companyId,vehGradeId};
		if(db!=null){
			cursor = db.rawQuery(sql, selectionArgs);
			try {
				if (cursor!=null) {
					while(cursor.moveToNext()){ 
						repairId = Vehicle.getString(cursor, 0);
						typeCode = Vehicle.getString(cursor, 1);
						name = cursor.getString(2);//部件名字
						money = cursor.getString(3);//收费标准
						weight = Vehicle.getString(cursor, 5);//工种折算
						mType = getNameByCode(type);
						// Each bean gets 1 for the door flag and 0 for low and part, with the
						// column 5 weighting passed in the slot that other queries fill with a
						// grade id.
						rBean = new RepairBean(name,"",repairId,typeCode,1,money,mType,0,0,weight,mSetlossCarInfo.chgPriceType,mSetlossCarInfo.chgCompSet);
						typeList.add(rBean);
					} 
				}
			} finally{
				if(cursor != null){//当cursor使用完后，一定要关闭它
					cursor.close();
				}		
				db.close();
			}
		}

		return typeList;
		
	}

}
