/*
 * Holds one survey task's check record and converts it between three forms: the server's XML
 * reply, SQLite rows, and the outgoing XML request. set, setLossCarProp and setPeopleInfo parse
 * reply elements into the flat fields and child lists. saveAll and queryAll write and reload those
 * lists, one child table at a time, keyed by the record's _id; deleteAll removes every table for a
 * task. getElement serialises the fields and lists back to XML. set reads policyInfoList to derive
 * each main car's insuredFlag, so policies must already be loaded (for example by queryAll) before
 * set is called.
 */
package com.draberia.msurvey.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.ioutil.IOUtils;
import com.draberia.msurvey.util.TimeUtil;
import com.draberia.msurvey.util.XMLHelper;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parent record of a check task. Its inherited _id is the task id: child rows use it as their task
 * or check id, and every static delete helper is keyed on it.
 */
public class CheckInfo extends DBitem {
	public String userFlag = "0";
	public int location = 0;
	public int checkFlag = 0;
	public String readType = "0";
	public String reportName = "";//报案人姓名
	public String reportorMobile;
	public String reportorMobileType = "";
	public String reportMobile;
	public long pointTime = 0;
	public long lastTime = 0;
	public String registNo;
	public long registTime;
	public long policyTime;
	public long reportTime = 0;//报案时间
	public long damageTime = 0;//出险时间
	public String damageAddress;
	public String context;
	public String checker2code;
	public String damageAreaName;
	public String acciSite; //事故发生地点
	public String driversName; //涉案司机姓名
	public String checkSite; //出险地点
	public String checkAddress;
	public String carName;
	public String comName; //单位名称
	public String factoryName;
	public String factoryTel;
	public String linkerName;
	public String linkerMobile;
	public String managerTel;
	public String telOrNot;
	public String registDamageTypeCode;
	public String damageTypeCode;
	public String damageCaseCode;
	public String claimType;
	public String registRemark = ""; //事故备注
	public String boxInterProvincial;
	public String lossType;
	public String damageCode;
	public String licenseNo;
	public String repairShopInfo = ""; //推荐的修理厂信息
	public String mainCarFrom;
	public String mainCarTo;
	public String mainCarRoute;
	public String albumId;
	public String manageType; //事故类别
	public String accidentLetterNo;//道路事故协议书号
	public String roadAccident;//道路交通事故认定书
	public String accidentLetter;//道路交通事故证明书
	public String solutionUnit; //1:交警，2：保险公司
	//查勘必填信息
	public String confirmDutyFlag;
	public String personApanage;//事故责任
	public String surveyReply;//查勘回复
	public String clauseName;//条款名称
	public String repairRule;
	public String relationPolicy;
	public String firstSiteFlag; //是第一现场
	public String lossKindCode; //案件类型：交通事故或保单外索赔
	/**
	 * Copied from lossKindCode in set; getElement sends this field, not lossKindCode, under the
	 * lossKindCode tag.
	 */
	public String lossCode = "";
	public int lossItemTypeCode = 0;
	public String hurtFlag;
	public String investigate;
	public String investigateText;
	
	public String customerLevel;//出险客户等级
	/**
	 * Comma-separated rule codes, read back as a list by getSelectedRules and sent unchanged by
	 * getElement.
	 */
	public String selectedRule = "";//推荐方案(普遍)
	public String thirdCarCount = "0";
	public int missLicense =0;
	public int isArrivaled=0;
	public long assSummaryTime;
	/**
	 * Overwritten in set by the trimmed checkCategory value, so "01" only holds until the first
	 * server reply is parsed.
	 */
	public String checkType = "01";
	public String checkAddName = "";
	public String checkAddCode = "";
	/**
	 * Returns the first car whose lossItemType is "050", or null if there is none. The same code
	 * marks the car whose insuredFlag set derives and whose indemnity duty getElement leaves out.
	 */
	public CheckCarInfo getMainCar(){
		for(CheckCarInfo car:checkCarList){
			if("050".equals(car.lossItemType)){
				return car;
			}
		}
		return null;
	}	
	/**
	 * Returns the policy number of the first policy with policyType "2", or "" when there is none.
	 * A type "3" policy, which set treats as both kinds, is not matched here.
	 */
	public String getCiPolicyNo(){
		for(PolicyInfo info : policyInfoList){
			if("2".equals(info.policyType)){
				return info.policyNo;
			}
		}
		return "";
	}
	/**
	 * Shared date-only pattern used by every start and end date getter; each one wraps a
	 * millisecond value in java.sql.Date before formatting.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Formats startTime of the first type "2" policy, the same one getCiPolicyNo picks; returns ""
	 * when no such policy exists.
	 */
	public String getInPolicyStartDate(){
		for(PolicyInfo info : policyInfoList){
			if("2".equals(info.policyType)){
				return df.format(new Date(info.startTime));
			}
		}
		return "";
	}
	
	/**
	 * End-date counterpart of getInPolicyStartDate, using the same first type "2" policy.
	 */
	public String getInPolicyEndDate(){
		for(PolicyInfo info : policyInfoList){
			if("2".equals(info.policyType)){
				return df.format(new Date(info.endTime));
			}
		}
		return "";
	}
	
	/**
	 * Merges the comma-separated rule strings of all policies into one list, keeping first-seen
	 * order and dropping duplicates. Example: rules "A,B" and "B,C" give [A, B, C]. A null rule is
	 * treated as "", which split turns into a single empty code that is added once.
	 */
	public List<String> getRuleCodes(){
		List<String> rules = new ArrayList<String>();
		for(PolicyInfo info:policyInfoList){
			String rule = info.rule==null?"":info.rule;
			String [] codes = rule.split(",");
			for(String code:codes){
				if(!rules.contains(code)){
					rules.add(code);
				}
			}
		}
		return rules;
	}
	
	/**
	 * Replaces a null selectedRule with "" in place, then splits it. Arrays.asList returns a
	 * fixed-size list, so callers cannot add to or remove from the result; an empty selectedRule
	 * yields one empty element.
	 */
	public List<String> getSelectedRules(){
		if(selectedRule==null){
			selectedRule = "";
		}
		return Arrays.asList(selectedRule.split(","));
	}
	
	/**
	 * Returns the first policy whose policyType is "" or "1" (the types set counts as commercial).
	 * A null policyType matches neither, so that policy is skipped.
	 */
	public String getBiPolicyNo(){
		for(PolicyInfo info : policyInfoList){
			if("".equals(info.policyType)||"1".equals(info.policyType)){
				return info.policyNo;
			}
		}
		return "";
	}
	public String mainCarPeopleHurt = "0";//本车人员伤亡
	public String otherPeopleHurt = "0";//三者车伤亡
	public String licenseValid = "1";//是否有效
	public String drunkenDriving = "0";//有无酒驾
	public long phoneTime = 0;//打电话时间
	public List<long[]> danZhengList = new ArrayList<long[]>();//多次定责时间
	public String isAbandon = "2";//是否弃权书
	public String msmAbandon = "0";//是否短信弃权
	public String abandonTime = "";//短信弃权时间
	public String checkDeductFlag = "1";//查勘减免标志 一体化理赔用
	public double carCompulsoryInsurance = 0.0;
	public double carCommercialMotorVehicleInsurance = 0.0;
	public double carCommercialThirdPartyLiabilityInsurance = 0.0;
	public double carRobbery = 0.0;
	public double carBomb = 0.0;
	public double carAutoignition = 0.0;
	public double carBodyScratch = 0.0;
	public double car_Main_Cotrol = 0.0;
	public double car_Other_Money_Cotrol = 0.0;
	public double car_Main_Shi_Cotrol = 0.0;
	public double car_Other_Shi_Cotrol = 0.0;

	/**
	 * Start date of the same policy getBiPolicyNo picks; "" when none matches.
	 */
	public String getBiPolicyStartDate(){
		for(PolicyInfo info : policyInfoList){
			if("".equals(info.policyType)||"1".equals(info.policyType)){
				return df.format(new Date(info.startTime));
			}
		}
		return "";
	}
	
	/**
	 * End date of the same policy getBiPolicyNo picks; "" when none matches.
	 */
	public String getBiPolicyEndDate(){
		for(PolicyInfo info : policyInfoList){
			if("".equals(info.policyType)||"1".equals(info.policyType)){
				return df.format(new Date(info.endTime));
			}
		}
		return "";
	}
	
	/**
	 * Counts cars whose lossItemType is "010". Cars with other codes, including the "050" main
	 * car, are not counted.
	 */
	public int getOtherCarCount(){
		int count = 0;
		for(CheckCarInfo car:checkCarList){
			if("010".equals(car.lossItemType)){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Loaded by queryAll and persisted by saveAll; set reads it to derive insuredFlag but never
	 * fills it.
	 */
	public List<PolicyInfo> policyInfoList = new ArrayList<PolicyInfo>();
	public List<DamageHistoryInfo> damageHistoryInfoList_new = new ArrayList<DamageHistoryInfo>();
	public long damageHistoryTime = 0;
	
	/**
	 * Loads only this record's own row through DBitem and returns whether it was found. The child
	 * lists are left as they are; queryAll reloads them.
	 */
	@Override
	public boolean query(SQLiteDatabase db,long taskId){
		if(super.query(db, taskId)){
			return true;
		}
		return false;
	}
	/**
	 * Removes the parent row matched on _id and then the rows of each child table for the same
	 * task. Image rows are removed here, although saveAll never writes them.
	 */
	public static void deleteAll(SQLiteDatabase db,long taskId){
		String whereClause = "_id=?";
		String[] whereArgs = {taskId+""};
		db.delete(CheckInfo.class.getSimpleName(), whereClause, whereArgs);//taskID
		PolicyInfo.deleteList(db, taskId);
		DamageHistoryInfo.delete(db, taskId);
		CheckDutyInfo.deleteAllDuty(db, taskId);
		CheckDutyRevleInfo.deleteAllDuty(db, taskId);
		CheckCarInfo.deleteAllCar(db, taskId);
		CheckPropInfo.deleteAll(db, taskId);
		InsuredPeopleInfo.deleteAll(db, taskId);
		SubrogationInfo.deleteAll(db, taskId);
		PeopleRegistInfo.deleteAllPeopleInfo(db, taskId);
		SetLossPropInfo.delete(db, taskId);
		SetlossCarInfo.deleteAlls(db, taskId);
		DocumentInfo.deleteAll(db, taskId);
		ImageInfo.delete(db, taskId);
	}
	/**
	 * Writes the parent row first; taskId is read after saveToDB, so any _id that call assigns is
	 * the one used. Each child table is then replaced wholesale: rows for the task are deleted and
	 * the current list is inserted, so entries removed from a list disappear from the database.
	 * Children saved through saveToDB must already carry the task id (set assigns it). Loss props
	 * and cars get checkId set here.
	 */
	public void saveAll(SQLiteDatabase db){
		saveToDB(db);
		long taskId = _id;
		PolicyInfo.deleteList(db, taskId);
		for(PolicyInfo info : policyInfoList){
			info.saveToDB(db);
		}
		{
			// Damage history entries are inserted without clearing their table first, unlike the
			// other child lists.
			for(DamageHistoryInfo info : damageHistoryInfoList_new){
				info.saveToDB(db);
			}
		}
		
		CheckDutyInfo.deleteAllDuty(db, taskId);
		for(CheckDutyInfo info:checkDutyList){
			info.saveToDB(db);
		}
		
		CheckDutyRevleInfo.deleteAllDuty(db, taskId);
		for(CheckDutyRevleInfo info:dutyRevleInfos){
			info.saveToDB(db);
		}
		CheckCarInfo.deleteAllCar(db, taskId);
		for(CheckCarInfo info:checkCarList){
			info.saveToDB(db);
		}
		
		CheckPropInfo.deleteAll(db, taskId);
		for(CheckPropInfo info:chkPropList){
			info.saveToDB(db);
		}
		
		InsuredPeopleInfo.deleteAll(db, taskId);
		for(InsuredPeopleInfo info:insuredPeopleList){
			info.saveToDB(db);
		}
		
		SubrogationInfo.deleteAll(db, taskId);
		for(SubrogationInfo info:subrogationPeopleList){
			info.saveToDB(db);
		}
		
		
		PeopleRegistInfo.deleteAllPeopleInfo(db, taskId);
		for(PeopleRegistInfo info:peopleRegistList){
			info.saveToDB(db);
		}
		
		// Loss props and loss cars use their own saveAll with the task id, which lets each one
		// save its nested data.
		SetLossPropInfo.deletes(db, taskId);
		for(SetLossPropInfo info:mLossPropList){
			info.checkId = taskId;
			info.saveAll(db, taskId);
		}
		SetlossCarInfo.deleteAlls(db, taskId);
		for(SetlossCarInfo info:mlossCarInfos){
			info.checkId = taskId;
			info.saveAll(db, taskId);
		}
		
		DocumentInfo.deleteAll(db, taskId);
		for(DocumentInfo info : documentInfos){
			info.saveToDB(db);
		}
		
	}
	
	/**
	 * Child lists written by saveAll and rebuilt by queryAll. set, setLossCarProp and
	 * setPeopleInfo clear and refill several of them in place.
	 */
	public List<CheckDutyInfo> checkDutyList = new ArrayList<CheckDutyInfo>();
	public List<CheckDutyRevleInfo> dutyRevleInfos = new ArrayList<CheckDutyRevleInfo>();
	public List<CheckCarInfo> checkCarList = new ArrayList<CheckCarInfo>();
	public List<CheckPropInfo> chkPropList = new ArrayList<CheckPropInfo>();
	public List<InsuredPeopleInfo> insuredPeopleList = new ArrayList<InsuredPeopleInfo>();
	public List<PeopleRegistInfo> peopleRegistList = new ArrayList<PeopleRegistInfo>();
	public List<SubrogationInfo> subrogationPeopleList = new ArrayList<SubrogationInfo>();
	public List<SetLossPropInfo> mLossPropList = new ArrayList<SetLossPropInfo>();
	public List<SetlossCarInfo> mlossCarInfos = new ArrayList<SetlossCarInfo>();
	public List<DocumentInfo> documentInfos = new ArrayList<DocumentInfo>();//收取单证清单
	public List<DocumentOtherInfo> documentOtherInfos = new ArrayList<DocumentOtherInfo>();//其他单证清单
	public List<DocInfo> docInfos = new ArrayList<DocInfo>(); //收取单证对象
	public List<DamaHistoryDocInfo> damaHistoryDocInfos = new ArrayList<DamaHistoryDocInfo>();//出险历史对象
	
	
	/**
	 * Returns false and leaves every list untouched when the parent row is missing. On success
	 * each persisted list is replaced by a new ArrayList before its cursor is read, so code that
	 * still holds an old list reference will not see the reloaded data. Rows are visited with
	 * moveToPosition and filled one by one; each cursor is closed before the next table is
	 * queried. The three lists documentOtherInfos, docInfos and damaHistoryDocInfos are not
	 * reloaded here.
	 */
	public boolean queryAll(SQLiteDatabase db,long taskId){
		if(super.query(db, taskId)){
			policyInfoList = new ArrayList<PolicyInfo>();
			checkDutyList = new ArrayList<CheckDutyInfo>();
			dutyRevleInfos = new ArrayList<CheckDutyRevleInfo>();
			checkCarList = new ArrayList<CheckCarInfo>();
			chkPropList = new ArrayList<CheckPropInfo>();
			insuredPeopleList = new ArrayList<InsuredPeopleInfo>();
			subrogationPeopleList = new ArrayList<SubrogationInfo>();
			peopleRegistList = new ArrayList<PeopleRegistInfo>();
			mLossPropList = new ArrayList<SetLossPropInfo>();
			mlossCarInfos = new ArrayList<SetlossCarInfo>();
			documentInfos = new ArrayList<DocumentInfo>();
			damageHistoryInfoList_new = new ArrayList<DamageHistoryInfo>();

			Cursor cursor = PolicyInfo.fetchList(db, taskId);
			Log.d("CheckInfo", "PolicyInfo count:"+cursor.getCount());
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				PolicyInfo info = new PolicyInfo();
				info.fillData(cursor);
				policyInfoList.add(info);
			}
			cursor.close();
			
			// damageHistoryInfoList_new is replaced above along with the other lists.
			Cursor cursor2 = DamageHistoryInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor2.getCount();i++){
				cursor2.moveToPosition(i);
				DamageHistoryInfo info = new DamageHistoryInfo();
				info.fillData(cursor2);
				{
					damageHistoryInfoList_new.add(info);
				}
				
			}
			
			cursor2.close();
			
			
			cursor = CheckDutyInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				CheckDutyInfo info = new CheckDutyInfo();
				info.fillData(cursor);
				checkDutyList.add(info);
			}
			cursor.close();
			cursor = CheckDutyRevleInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				CheckDutyRevleInfo info = new CheckDutyRevleInfo();
				info.fillData(cursor);
				dutyRevleInfos.add(info);
			}
			cursor.close();
			
			cursor = CheckCarInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				CheckCarInfo info = new CheckCarInfo();
				info.fillData(cursor);
				checkCarList.add(info);
			}
			cursor.close();
			
			cursor = CheckPropInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				CheckPropInfo info = new CheckPropInfo();
				info.fillData(cursor);
				chkPropList.add(info);
			}
			cursor.close();
			
			cursor = PeopleRegistInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				PeopleRegistInfo info = new PeopleRegistInfo();
				info.fillData(cursor);
				peopleRegistList.add(info);
			}
			cursor.close();
			
			cursor = InsuredPeopleInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				InsuredPeopleInfo info = new InsuredPeopleInfo();
				info.fillData(cursor);
				insuredPeopleList.add(info);
			}
			cursor.close();
			
			cursor = SubrogationInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				SubrogationInfo info = new SubrogationInfo();
				info.fillData(cursor);
				subrogationPeopleList.add(info);
			}
			cursor.close();
			
			//SetLossPropInfo
			cursor = SetLossPropInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				SetLossPropInfo info = new SetLossPropInfo();
				info.fillData(db, cursor, taskId);
				mLossPropList.add(info);
			}
			cursor.close();
			//SetlossCarInfo
			cursor = SetlossCarInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				SetlossCarInfo info = new SetlossCarInfo();
				info.fillData(db, cursor, taskId);
				mlossCarInfos.add(info);
			}
			cursor.close();
			
			cursor = DocumentInfo.fetchList(db, taskId);
			for(int i = 0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				DocumentInfo info = new DocumentInfo();
				info.fillData(cursor);
				documentInfos.add(info);
			}
			cursor.close();
			
			return true;
		}
		return false;
	}
	
	/**
	 * Linear search by local _id; returns null when no prop has that id.
	 */
	public CheckPropInfo getProp(long id){
		CheckPropInfo info = null;
		for(CheckPropInfo prop:chkPropList){
			if(id==prop._id){
				info = prop;
				break;
			}
		}
		return info;
	}
	
	/**
	 * Linear search of checkCarList by local _id; returns null when absent.
	 */
	public CheckCarInfo getCar(long id){
		CheckCarInfo info = null;
		for(CheckCarInfo car:checkCarList){
			if(id==car._id){
				info = car;
				break;
			}
		}
		return info;
	}
	
	/**
	 * Returns one more than the largest prop _id, or 0 for an empty list. Example with ids 0, 3,
	 * 1: id goes 0 → 1 → 4, then stays 4 because 1 < 4, so 4 is returned.
	 */
	public long getNextPropId(){
		long id = 0;
		for(CheckPropInfo prop:chkPropList){
			if(prop._id>=id){
				id = prop._id+1;
			}
		}
		return id;
	}
	
	/**
	 * Same rule for cars: largest car _id plus one, or 0 when checkCarList is empty.
	 */
	public long getNextCarId(){
		long id = 0;
		for(CheckCarInfo car:checkCarList){
			if(car._id>=id){
				id = car._id+1;
			}
		}
		return id;
	}
	
	/**
	 * Clears peopleRegistList first, so a reply without payPersonVoList leaves it empty. Each
	 * payPersonVo child becomes one entry. The XML names differ from the field names: for example
	 * bankCode fills bankName and identifyNumber fills peopleId.
	 */
	public void setPeopleInfo(Element result){
		peopleRegistList.clear();
		Element payPeople_List = XMLHelper.getSub(result, "payPersonVoList");
		if(payPeople_List!=null){
			NodeList payPeopleList = payPeople_List.getElementsByTagName("payPersonVo");
			for(int i=0;i<payPeopleList.getLength();i++){
				PeopleRegistInfo info = new PeopleRegistInfo();
				Element e = (Element)payPeopleList.item(i);
				info.peopleIdType = XMLHelper.get(e, "identifyType");
				System.out.println("info.peopleIdType:"+info.peopleIdType );
				info.peopleType = XMLHelper.get(e, "customerTypeCode");
				info.peopleCharacter = XMLHelper.get(e, "isPrivate");
				info.peopleName = XMLHelper.get(e, "payeeName");
				info.provance = XMLHelper.get(e, "recBankAreaCode");
				info.bankName = XMLHelper.get(e, "bankCode");
				info.branchBankName = XMLHelper.get(e, "openBankCode");
				info.bankNumber = XMLHelper.get(e, "bankAccount");
				info.peopleId = XMLHelper.get(e, "identifyNumber");
				info.telephoneNumber = XMLHelper.get(e, "telephone");
				info.id = XMLHelper.get(e, "id");
				info.isReadOnly = XMLHelper.get(e, "isReadOnly");
				peopleRegistList.add(info);
			}
		}
	}
	
	/**
	 * Fills the check fields from the reply's check element, then rebuilds the duty, prop, car and
	 * subrogation lists. Child entries get this record's _id as their task id, so _id must be set
	 * before calling. A missing checkDutyList, checkPropList or checkCarList container is not
	 * handled.
	 */
	public void set(MSurvey mSurvey,Element result){
		//查勘基本信息
		
		Element check = XMLHelper.getSub(result, "check");
		accidentLetter = XMLHelper.get(check, "accidentLetter");
		roadAccident = XMLHelper.get(check, "roadAccident");
		accidentLetterNo = XMLHelper.get(check, "accidentLetterNo");
		personApanage = XMLHelper.get(check, "personApanage");
		acciSite = XMLHelper.get(check, "acciSite");
		manageType = XMLHelper.get(check, "manageType");
		// These three values are trimmed before they are stored, so surrounding whitespace from
		// the reply is not kept.
		checkType = XMLHelper.get(check, "checkCategory").trim();
		checkAddName = XMLHelper.get(check, "checkStagNationName").trim();
		checkAddCode = XMLHelper.get(check, "checkStagNationCode").trim();
		// The previous claimType is kept when the reply's claimType is null or empty.
		String claimTypeInfo = claimType;
		claimType = XMLHelper.get(check, "claimType");
		
		if(claimType==null || claimType.length()==0)
		{
			claimType = claimTypeInfo;
		}
		boxInterProvincial = XMLHelper.get(check, "sendToTpFlag");
		lossType = XMLHelper.get(check, "lossType");
		damageTypeCode = XMLHelper.get(check, "damageTypeCode");
		// An empty or missing damageTypeCode falls back to "009", and an empty solutionUnit falls
		// back to "2" further down.
		if(damageTypeCode==null || damageTypeCode.length()==0){
			damageTypeCode = "009";
		}
		//案件处理类型
		damageCaseCode = XMLHelper.get(check, "damageCaseCode");
		solutionUnit = XMLHelper.get(check, "solutionUnit");
		if(solutionUnit==null || solutionUnit.length()==0){
			solutionUnit = "2";
		}
		
		damageCode = XMLHelper.get(check, "damageCode");
		lossKindCode = XMLHelper.get(check, "lossKindCode");
		// lossCode mirrors lossKindCode; getElement reads lossCode when it writes the request.
		lossCode = lossKindCode;
		surveyReply = XMLHelper.get(check, "surveyReply");
		firstSiteFlag = XMLHelper.get(check, "firstSiteFlag");
		mainCarPeopleHurt =  XMLHelper.get(check, "mainCarPeopleHurt");
		otherPeopleHurt =XMLHelper.get(check, "otherPeopleHurt");
		licenseValid = XMLHelper.get(check, "licenseValid");
		confirmDutyFlag = XMLHelper.get(check,"confirmDutyFlag");
		isAbandon = XMLHelper.get(check,"customerClaimFlag");
		// isAbandonType becomes "1" only when customerClaimFlag is "1"; any other value leaves
		// isAbandonType as it was.
		if("1".equals(isAbandon)){
			isAbandonType = "1";//1-弃权书
		}
		msmAbandon = XMLHelper.get(check,"sendMessageFlag");
		drunkenDriving = XMLHelper.get(check,"drunkenDriving");//是否酒驾
		checker2code = XMLHelper.get(check, "checker2code");
		context = XMLHelper.get(check, "context");
		checkSite = XMLHelper.get(check, "checkSite");
		confirmDutyFlag = XMLHelper.get(check, "confirmDutyFlag");
		investigate = XMLHelper.get(check, "investigate");
		investigateText = XMLHelper.get(check, "investigateText");
		albumId = XMLHelper.get(check, "albumId");
		thirdCarCount = XMLHelper.get(check, "thirdCarCount");
		selectedRule =  XMLHelper.get(check, "selectedRule");
		missLicense = XMLHelper.getI(check, "missLicense");
		checkDeductFlag = XMLHelper.get(check, "checkDeductFlag");

		// The local NodeList named checkDutyList hides the field, which is why the loop adds
		// through this.checkDutyList.
		checkDutyList.clear();
		Element container = XMLHelper.getSub(result, "checkDutyList");
		NodeList checkDutyList = container.getElementsByTagName("checkDuty");
		for(int i=0;i<checkDutyList.getLength();i++){
			Element checkDuty = (Element)checkDutyList.item(i);
			CheckDutyInfo checkdutyinfo = new CheckDutyInfo();
			// A duty's _id is its position in the reply. The reply's isDutyFlag is stored in
			// cancelFlag, and getElement writes cancelFlag back under the same tag.
			checkdutyinfo._id = i;
			checkdutyinfo.taskId = _id;
			checkdutyinfo.policyFlag = XMLHelper.get(checkDuty, "policyFlag");
			checkdutyinfo.policyNo = XMLHelper.get(checkDuty, "policyNo");
			checkdutyinfo.cancelFlag = XMLHelper.get(checkDuty, "isDutyFlag");
			checkdutyinfo.claimFlag = XMLHelper.get(checkDuty, "claimFlag");
			checkdutyinfo.indemnityDuty = XMLHelper.get(checkDuty, "indemnityDuty");
			checkdutyinfo.indemnityDutyRate = XMLHelper.get(checkDuty, "indemnityDutyRate");
			checkdutyinfo.ciIndemDuty = XMLHelper.get(checkDuty, "ciIndemDuty");
			checkdutyinfo.ciDutyFlag = XMLHelper.get(checkDuty, "ciDutyFlag");	
			this.checkDutyList.add(checkdutyinfo);
		}
		chkPropList.clear();
		container = XMLHelper.getSub(result, "checkPropList");
		NodeList checkPropList = container.getElementsByTagName("checkProp");
		for(int i=0;i<checkPropList.getLength();i++){
			Element checkProp = (Element)checkPropList.item(i);
			CheckPropInfo checkPropInfo = new CheckPropInfo();
			// Props are numbered by position. A blank or missing propId falls back to that
			// position as text; for example, the third prop becomes "2".
			checkPropInfo._id = i;
			checkPropInfo.taskId = _id;
			checkPropInfo.checkPropId = XMLHelper.getL(checkProp, "checkPropId");
			checkPropInfo.submitType = XMLHelper.get(checkProp, "submitType");
			checkPropInfo.submitGroupId = XMLHelper.get(checkProp, "submitGroupId");
			checkPropInfo.chooseId = XMLHelper.get(checkProp, "chooseId");
			checkPropInfo.lossItemName = XMLHelper.get(checkProp, "lossItemName");
			checkPropInfo.lossDegreeCode = XMLHelper.get(checkProp, "lossDegreeCode");
			checkPropInfo.lossSpeciesCode = XMLHelper.get(checkProp, "lossSpeciesCode");
			checkPropInfo.lossCost = XMLHelper.get(checkProp, "lossCost");
			checkPropInfo.rescueFee = XMLHelper.get(checkProp, "rescueFee");
			checkPropInfo.rescueFlag = XMLHelper.get(checkProp, "rescueFlag");
			String proId = XMLHelper.get(checkProp, "propId");
			if(proId ==null || proId.trim().length()==0){
				checkPropInfo.propId = i+"";
			}else {
				checkPropInfo.propId = proId;
			}
			
			
			chkPropList.add(checkPropInfo);
		}
		checkCarList.clear();
		container = XMLHelper.getSub(result, "checkCarList");
		NodeList checkCarList = container.getElementsByTagName("checkCar");
		for(int i=0;i<checkCarList.getLength();i++){
			Element checkCar = (Element)checkCarList.item(i);
			CheckCarInfo checkCarInfo = new CheckCarInfo();
			// Each car records its position in lossCar, and CheckCarInfo.set fills the rest. The
			// car's _id is not assigned here.
			checkCarInfo.taskId = _id;
			checkCarInfo.lossCar = i;
			checkCarInfo.set(checkCar);
			// For the main car, the policy types present decide insuredFlag. Types "" and "1"
			// count as commercial, "2" as compulsory, and "3" as both. Example: policies of types
			// "1" and "2" give "3", a lone "2" gives "2", and no policies give "0".
			if("050".equals(checkCarInfo.lossItemType)){
				boolean hasIndemnity = false;
				boolean hasCiIndemnity = false;
				for(PolicyInfo policy:policyInfoList){
					if("".equals(policy.policyType)||"1".equals(policy.policyType)){
						hasIndemnity  = true;
					}else if("2".equals(policy.policyType)){
						hasCiIndemnity = true;
					}else if("3".equals(policy.policyType)){
						hasIndemnity = true;
						hasCiIndemnity = true;
					}
				}
				if(hasIndemnity==false&&hasCiIndemnity==false){
					checkCarInfo.insuredFlag = "0";
				}else if(hasIndemnity==true&&hasCiIndemnity==true){
					checkCarInfo.insuredFlag = "3";//一体化保单
				}else if(hasCiIndemnity==true){
					checkCarInfo.insuredFlag = "2";//交强险保单
				}else if(hasIndemnity==true){
					checkCarInfo.insuredFlag = "1";//商业险保单
				}
			}
			this.checkCarList.add(checkCarInfo);
		}
		// Exactly one subrogation entry is built per call, from the damageCausedPartyVo element.
		subrogationPeopleList.clear();
		Element suCheck = XMLHelper.getSub(result, "damageCausedPartyVo");
		SubrogationInfo subrogationInfo = new SubrogationInfo();
		subrogationInfo.isAllowChange = XMLHelper.get(suCheck, "isAllowChange");
		subrogationInfo.suPeopleName = XMLHelper.get(suCheck, "partyName");
		subrogationInfo.suPeopleType = XMLHelper.get(suCheck, "partyType");
		subrogationInfo.suPeople = XMLHelper.get(suCheck, "linker");
		subrogationInfo.supeopleNum =  XMLHelper.get(suCheck, "phoneNumber");
		subrogationInfo.suPeopleId = XMLHelper.get(suCheck, "identifyType");
		subrogationInfo.suPeopleIdNumber = XMLHelper.get(suCheck, "identifyNumber");
		subrogationInfo.suPeopleT = XMLHelper.get(suCheck, "remark");
		subrogationPeopleList.add(subrogationInfo);	
	}
	
	/**
	 * Appends the check, checkDutyList, checkCarList, checkPropList and damageCausedPartyVo
	 * elements to result, in that order. cs is a photo cursor with image_time, longitude and
	 * latitude columns. Its first and last rows supply the two shot times and coordinate pairs, so
	 * a single photo fills both pairs with the same values. BeiJing adds six accident fields to
	 * the check element.
	 */
	public void getElement(Context ctx,Document doc, Element result,boolean BeiJing,Cursor cs){
		Element check = doc.createElement("check");
		result.appendChild(check);
		
		// With no photo cursor or no rows, all six photo tags are still written, with empty
		// values.
		if((cs == null)||(cs.getCount()==0)){		    
			XMLHelper.addParam(doc, check, "shotTime","");
			XMLHelper.addParam(doc, check, "longItude", "");
			XMLHelper.addParam(doc, check, "latItude", "");
			XMLHelper.addParam(doc, check, "shotTime2","");
			XMLHelper.addParam(doc, check, "longItude2", "");
			XMLHelper.addParam(doc, check, "latItude2", "");
		}else{
			// 第一张照片的时间和经纬度
			cs.moveToFirst();
			long photoMap1 = cs.getLong(cs.getColumnIndex("image_time"));			
			String longItude = cs.getString(cs.getColumnIndex("longitude"));			
			String latItude = cs.getString(cs.getColumnIndex("latitude"));			
			// 最后一张照片的时间和经纬度
			cs.moveToLast();
			long photoMap2 = cs.getLong(cs.getColumnIndex("image_time"));			
			String longItude2 = cs.getString(cs.getColumnIndex("longitude"));			
			String latItude2 = cs.getString(cs.getColumnIndex("latitude"));			
			
			XMLHelper.addParam(doc, check, "shotTime",TimeUtil.getDate(photoMap1));
			XMLHelper.addParam(doc, check, "longItude", longItude);
			XMLHelper.addParam(doc, check, "latItude", latItude);
			XMLHelper.addParam(doc, check, "shotTime2",TimeUtil.getDate(photoMap2));
			XMLHelper.addParam(doc, check, "longItude2", longItude2);
			XMLHelper.addParam(doc, check, "latItude2", latItude2);
		}
		
		XMLHelper.addParam(doc, check, "surveyReply", surveyReply);
		
		XMLHelper.addParam(doc, check, "claimType", claimType);
		XMLHelper.addParam(doc, check, "sendToTpFlag", boxInterProvincial);
		
		XMLHelper.addParam(doc, check, "lossType", lossType);		
		XMLHelper.addParam(doc, check, "damageTypeCode", damageTypeCode);
		XMLHelper.addParam(doc, check, "damageCaseCode", damageCaseCode);
		XMLHelper.addParam(doc, check, "solutionUnit", solutionUnit);
		
		XMLHelper.addParam(doc, check, "damageCode", damageCode);
		XMLHelper.addParam(doc, check, "mainCarPeopleHurt", mainCarPeopleHurt);
		XMLHelper.addParam(doc, check, "otherPeopleHurt", otherPeopleHurt);
		XMLHelper.addParam(doc, check, "firstSiteFlag", firstSiteFlag);
		XMLHelper.addParam(doc, check, "lossKindCode", lossCode);
		XMLHelper.addParam(doc, check, "licenseValid", licenseValid);
		XMLHelper.addParam(doc, check, "drunkenDriving", drunkenDriving);
		XMLHelper.addParam(doc, check, "albumId", albumId);
		XMLHelper.addParam(doc, check, "checker2code", checker2code);
		XMLHelper.addParam(doc, check, "context", context);
		XMLHelper.addParam(doc, check, "checkSite", checkSite);
		XMLHelper.addParam(doc, check, "investigate", investigate);
		XMLHelper.addParam(doc, check, "investigateText", investigateText);
		XMLHelper.addParam(doc, check, "confirmDutyFlag", confirmDutyFlag);
		XMLHelper.addParam(doc, check, "customerClaimFlag", isAbandon);
		XMLHelper.addParam(doc, check, "sendMessageFlag", msmAbandon);
		XMLHelper.addParam(doc, check, "icustomerClaimTime", abandonTime);
		// linkerMobile is taken from the device Config phone number, not from the linkerMobile
		// field.
		XMLHelper.addParam(doc, check, "linkerMobile", new Config(ctx).getPhoneNumber());
		XMLHelper.addParam(doc, check, "checkDeductFlag", checkDeductFlag);
		StringBuffer buffer = IOUtils.getStringBuffer();
		// Joins the seven OCR fields with "|". With the defaults the value is "*|*|*|*|*|*|*".
		String ocrStatistics = ocrCarNumber+"|"+ocrCarNo+"|"
		+ocrDriveNo+"|"+ocrFrameNo+"|"
				+ocrEngineNo+"|"+ocrDriverNo+"|"+ocrIDCardNo;
		
		XMLHelper.addParam(doc, check, "ocrStatistics", ocrStatistics);
		
		// Each related-duty policy in state "1" adds its number followed by a comma, so two
		// policies A and B give "A,B,". relationPolicy is omitted when the buffer stays empty.
		for(CheckDutyRevleInfo s:dutyRevleInfos){
			if("1".equals(s.policyState)){
				buffer.append(s.policyNo).append(",");
			}
		}
		if(buffer.length()>0){
			XMLHelper.addParam(doc, check, "relationPolicy",buffer.toString());
		}
		XMLHelper.addParam(doc, check, "thirdCarCount",thirdCarCount);
		XMLHelper.addParam(doc, check, "selectedRule",selectedRule);
		XMLHelper.addParam(doc, check, "missLicense",missLicense+"");
		
		
		// These accident fields are parsed by set on every reply but are sent back only when
		// BeiJing is true.
		if(BeiJing){
			XMLHelper.addParam(doc, check, "accidentLetter", accidentLetter);
			XMLHelper.addParam(doc, check, "roadAccident", roadAccident);
			XMLHelper.addParam(doc, check, "accidentLetterNo", accidentLetterNo);
			XMLHelper.addParam(doc, check, "personApanage", personApanage);
			XMLHelper.addParam(doc, check, "acciSite", acciSite);
			XMLHelper.addParam(doc, check, "manageType", manageType);
		}
		final Element dutyList = doc.createElement("checkDutyList");
		result.appendChild(dutyList);
		for(int i=0;i<checkDutyList.size();i++){
			final Element dutyNode = doc.createElement("checkDuty");
			dutyList.appendChild(dutyNode);
			CheckDutyInfo duty = checkDutyList.get(i);
			XMLHelper.addParam(doc, dutyNode,"policyFlag",duty.policyFlag);
			XMLHelper.addParam(doc, dutyNode,"isDutyFlag",duty.cancelFlag);
			XMLHelper.addParam(doc, dutyNode,"claimFlag",duty.claimFlag);
			XMLHelper.addParam(doc, dutyNode,"indemnityDuty",duty.indemnityDuty);
			XMLHelper.addParam(doc, dutyNode,"indemnityDutyRate",duty.indemnityDutyRate);
			XMLHelper.addParam(doc, dutyNode,"ciIndemDuty",duty.ciIndemDuty);
			XMLHelper.addParam(doc, dutyNode,"policyNo",duty.policyNo);
			XMLHelper.addParam(doc, dutyNode,"ciDutyFlag",duty.ciDutyFlag);
		}
		
		final Element carList = doc.createElement("checkCarList");
		result.appendChild(carList);
		for(int i=0;i<checkCarList.size();i++){
			final Element carNode = doc.createElement("checkCar");
			carList.appendChild(carNode);
			CheckCarInfo car = checkCarList.get(i);
			// orderByThird is the car's position in checkCarList; props reference cars by this
			// same position through chooseId.
			XMLHelper.addParam(doc, carNode, "certifyId", car.carId+"");
			XMLHelper.addParam(doc, carNode, "orderByThird", String.valueOf(i));
			
			String submitType = car.submitType;
			XMLHelper.addParam(doc, carNode, "submitType", submitType);
			XMLHelper.addParam(doc, carNode, "port", car.port);
			XMLHelper.addParam(doc, carNode, "submitGroupId", car.submitGroupId);
			XMLHelper.addParam(doc, carNode, "lossItemType", car.lossItemType);
			XMLHelper.addParam(doc, carNode, "licenseNo", car.licenseNo);
			XMLHelper.addParam(doc, carNode, "travelFrom", car.travelFrom);
			XMLHelper.addParam(doc, carNode, "travelTo", car.travelTo);
			XMLHelper.addParam(doc, carNode, "travelRoute", car.travelRoute);
			XMLHelper.addParam(doc, carNode, "licenseColorCode", car.licenseColorCode);
			XMLHelper.addParam(doc, carNode, "licenseType", car.licenseTypeCode);
			XMLHelper.addParam(doc, carNode, "validity", car.validity);
			XMLHelper.addParam(doc, carNode, "carKindCode", car.carKindCode);
			XMLHelper.addParam(doc, carNode, "carOwner", car.carOwner);
			XMLHelper.addParam(doc, carNode, "carOwnerAddress", car.carOwnerAddress);
			XMLHelper.addParam(doc, carNode, "useNatureCode", car.useNatureCode);
			XMLHelper.addParam(doc, carNode, "enrollDate", car.enrollDate);
			XMLHelper.addParam(doc, carNode, "receiveLicenseDate", car.acceptLicenseDate);
			XMLHelper.addParam(doc, carNode, "awardLicenseOrgan", car.awardLicenseOrgan);
			XMLHelper.addParam(doc, carNode, "frameNo", car.frameNo);
			XMLHelper.addParam(doc, carNode, "engineNo", car.engineNo);
			XMLHelper.addParam(doc, carNode, "modelName", car.modelName);
			XMLHelper.addParam(doc, carNode, "carKindCode", car.carKindCode);
			
			XMLHelper.addParam(doc, carNode, "brandName", car.brandName);
			XMLHelper.addParam(doc, carNode, "modelCode", car.modelCode);
			XMLHelper.addParam(doc, carNode, "unCoveredModelFlag", car.unCoveredModelFlag);
			XMLHelper.addParam(doc, carNode, "gearboxType", car.gearboxType);
			XMLHelper.addParam(doc, carNode, "carColorCode", car.carColorCode);
			XMLHelper.addParam(doc, carNode, "isDeconstruct", car.isDeconstruct);
			XMLHelper.addParam(doc, carNode, "insuredFlag", car.insuredFlag);
			
			XMLHelper.addParam(doc, carNode, "insureComCode", car.insureComCode);
			XMLHelper.addParam(doc, carNode, "insureComName", car.insureComName);
			
			XMLHelper.addParam(doc, carNode, "biInsureCompany", car.biComCode);
			XMLHelper.addParam(doc, carNode, "biInsureCompanyName", car.biComName);
			XMLHelper.addParam(doc, carNode, "insureCompany", car.inComCode);
			XMLHelper.addParam(doc, carNode, "insureCompanyName", car.inComName);
			
			
			
			XMLHelper.addParam(doc, carNode, "ciIndemDuty", car.ciIndemDuty);			
			XMLHelper.addParam(doc, carNode, "driverName", car.driverName);
			XMLHelper.addParam(doc, carNode, "driverLicenseNo", car.driverLicenseNo);
			XMLHelper.addParam(doc, carNode, "drivingLicenseNo", car.drivingLicenseNo);
			XMLHelper.addParam(doc, carNode, "unitAddress", car.unitAddress);
			XMLHelper.addParam(doc, carNode, "firstLicenseDate", car.firstLicenseDate);
			XMLHelper.addParam(doc, carNode, "startDate", car.effectiveDate);
			XMLHelper.addParam(doc, carNode, "drivingCarType", car.drivingCarType);
			
			XMLHelper.addParam(doc, carNode, "lossCost", car.lossCost);
			// sumLossFee repeats lossCost.
			XMLHelper.addParam(doc, carNode, "sumLossFee", car.lossCost);//本车车损金额
			XMLHelper.addParam(doc, carNode, "biPolicyNo", car.biPolicyNo);
			XMLHelper.addParam(doc, carNode, "ciPolicyNo", car.ciPolicyNo);
			XMLHelper.addParam(doc, carNode, "linker", car.linker);			
			
			XMLHelper.addParam(doc, carNode, "phoneNumber", car.phoneNumber);
			XMLHelper.addParam(doc, carNode, "rescueFlag", car.rescueFlag);
			XMLHelper.addParam(doc, carNode, "rescueFee", car.rescueFee);
			
			
			XMLHelper.addParam(doc, carNode, "biInsureComCode", car.biInsureComCode);
			XMLHelper.addParam(doc, carNode, "biInsureComName", car.biInsureComName);
			
			XMLHelper.addParam(doc, carNode, "insureComName", car.insureComName);
			XMLHelper.addParam(doc, carNode, "insureComCode", car.insureComCode);

			XMLHelper.addParam(doc, carNode, "biInsureAreaCode", car.biInsureAreaCode);
			XMLHelper.addParam(doc, carNode, "biRegistNo", car.biRegistNo);
			XMLHelper.addParam(doc, carNode, "biStartDate", car.biStartDate);
			XMLHelper.addParam(doc, carNode, "biEndDate", car.biEndDate);
			
			XMLHelper.addParam(doc, carNode, "ciInsureAreaCode", car.ciInsureAreaCode);
			XMLHelper.addParam(doc, carNode, "ciRegistNo", car.ciRegistNo);
			XMLHelper.addParam(doc, carNode, "ciStartDate", car.ciStartDate);
			XMLHelper.addParam(doc, carNode, "ciEndDate", car.ciEndDate);
			
			
			// Responsibility share fields are sent only for cars that are not the "050" main car.
			if(!"050".equals(car.lossItemType)){
				XMLHelper.addParam(doc, carNode, "indemnityDuty", car.indemnityDuty);
				XMLHelper.addParam(doc, carNode, "indemnityDutyRate", car.indemnityDutyRate);
			}
			
		}

		final Element propList = doc.createElement("checkPropList");
		result.appendChild(propList);
		for(int i=0;i<chkPropList.size();i++){
			final Element propNode = doc.createElement("checkProp");
			propList.appendChild(propNode);
			CheckPropInfo prop = chkPropList.get(i);
			String submitType = prop.submitType;
			XMLHelper.addParam(doc, propNode, "submitType", submitType);
			XMLHelper.addParam(doc, propNode, "submitGroupId", prop.submitGroupId);
			
			// trim binds to the empty literal, so the value is just the prop's index as text.
			XMLHelper.addParam(doc, propNode, "orderByProp", i+"".trim());
			XMLHelper.addParam(doc, propNode, "relevance", prop.relevance);
			// chooseId holds the local car _id; it is sent as the car's index in checkCarList
			String chooseId = "";
			// An empty chooseId, or one matching no car, is sent as "". A non-numeric chooseId
			// makes Long.parseLong throw NumberFormatException.
			if(prop.chooseId!=null&&prop.chooseId.length()>0){
				long carId = Long.parseLong(prop.chooseId);
				for(int j=0;j<checkCarList.size();j++){
					if(carId==checkCarList.get(j)._id){
						chooseId = String.valueOf(j);
						break;
					}
					
				}
			}
				
			XMLHelper.addParam(doc, propNode, "chooseId", chooseId);
			XMLHelper.addParam(doc, propNode, "lossItemName", prop.lossItemName);
			XMLHelper.addParam(doc, propNode, "propId", prop.propId);
			XMLHelper.addParam(doc, propNode, "lossDegreeCode", prop.lossDegreeCode);
			XMLHelper.addParam(doc, propNode, "lossSpeciesCode", prop.lossSpeciesCode);
			XMLHelper.addParam(doc, propNode, "lossCost", prop.lossCost);
			
			XMLHelper.addParam(doc, propNode, "rescueFlag", prop.rescueFlag);
			XMLHelper.addParam(doc, propNode, "rescueFee", prop.rescueFee);

		}
		
		// The element is always appended, but it is filled only from the first subrogation entry,
		// and only when the list is non-empty.
		Element suCheck = doc.createElement("damageCausedPartyVo");
		result.appendChild(suCheck);
		if(subrogationPeopleList.size()>0){
			SubrogationInfo info = subrogationPeopleList.get(0);
			XMLHelper.addParam(doc, suCheck, "partyName", info.suPeopleName );
			XMLHelper.addParam(doc, suCheck, "partyType", info.suPeopleType );
			XMLHelper.addParam(doc, suCheck, "linker", info.suPeople );
			XMLHelper.addParam(doc, suCheck, "phoneNumber", info.supeopleNum );
			XMLHelper.addParam(doc, suCheck, "identifyType", info.suPeopleId );
			XMLHelper.addParam(doc, suCheck, "identifyNumber", info.suPeopleIdNumber );
			XMLHelper.addParam(doc, suCheck, "remark", info.suPeopleT );
		}
	}
	/**
	 * Each OCR field starts as "*". getElement joins all seven into ocrStatistics.
	 */
	public String ocrCarNumber = "*";
	public String ocrCarNo = "*";//车辆铭牌
	public String ocrDriveNo = "*";//行驶证 
	public String ocrFrameNo = "*";//车架号
	public String ocrEngineNo = "*";
	public String ocrDriverNo = "*";//驾驶证
	public String ocrIDCardNo = "*";//身份证号码
	/**
	 * Set to "1" by set when customerClaimFlag is "1"; otherwise it keeps its earlier value.
	 */
	public String isAbandonType;
	/**
	 * Rebuilds both loss lists from taskCarList/taskCar and taskMoneyList/taskMoney. Entries are
	 * numbered by position, and their checkId is this record's _id. Both lists are cleared before
	 * parsing, so their previous contents are lost even if parsing later fails. saveAll sets
	 * checkId again before writing.
	 */
	public void setLossCarProp(MSurvey Survey,Element lossCarPorp){
		
		mlossCarInfos.clear();
		mLossPropList.clear();
		Element container = XMLHelper.getSub(lossCarPorp, "taskCarList");
		NodeList lossCar = container.getElementsByTagName("taskCar");
		for(int i=0;i<lossCar.getLength();i++){
			SetlossCarInfo carInfo = new SetlossCarInfo();
			Element result = (Element)lossCar.item(i);
			carInfo._id = i;
			carInfo.checkId = _id;
			// The third argument is passed as -1 for every car.
			carInfo.set(result,Survey,-1);
			mlossCarInfos.add(carInfo);			
		}
		container = XMLHelper.getSub(lossCarPorp, "taskMoneyList");
		NodeList lossProp = container.getElementsByTagName("taskMoney");
		for(int i=0;i<lossProp.getLength();i++){
			SetLossPropInfo lossPropInfo = new SetLossPropInfo();
			Element result = (Element)lossProp.item(i);
			lossPropInfo._id = i;
			lossPropInfo.checkId = _id;
			lossPropInfo.set(result);
			mLossPropList.add(lossPropInfo);
		}	
	}
}
