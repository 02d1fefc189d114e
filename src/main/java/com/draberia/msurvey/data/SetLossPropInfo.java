/*
 * Holds one property-loss record that is stored in SQLite and exchanged as XML, together with its
 * list of SetLossPropItemInfo line items. The load paths (both fillData variants and queryAll)
 * read the parent row through the base class and then rebuild the item list from
 * SetLossPropItemInfo.fetchList, keyed by the parent id. The saveAll variants write the parent
 * first, then delete and re-insert that parent's items. set(Element) fills the record and its
 * items from received XML, and getElement appends the outgoing XML. Items point at the parent
 * through setLossId, so the parent _id must be known before items are loaded or saved.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SetLossPropInfo extends DBitem {
	/**
	 * Extra key column names handed out by otherPimaryKey(), which overrides the base class
	 * method.
	 */
	private static String[] otherPimaryKey = {"checkId"};


	/**
	 * Stays -1 until assigned; fetchList and deletes select parent rows by this column.
	 */
	public long checkId = -1; // 编码
	/*
	 * 有加入的项是 对应SetCheckMainVo 中的 /SetCheckBaseSumVo/SetLossBaseVo 项目
	 */
	// 查勘费用主键
	public long checkPropId;
	/**
	 * Set to "1" only by set(Element), when customerClaimFlag is "1"; otherwise it keeps its old
	 * value, which is null on a new object.
	 */
	public String isAbandonType;//是否弃权标志

	// 车牌号码
	public String lossmoney_number;
	// 损失类型
	public String lossmoney_categary;
	// 损失费用合计
	public String lossmoney_lossmoney_sum;
	// 是否快赔案
	public String lossmoney_fast;
	// 是否客户弃权
	public String lossmoney_claim;
	// 客户弃权时间
	public String abandonTime;
	// 损失概述
	public String lossmoney_situation;
	// 商定施救费
	public String lossmoney_smoney;
	// 施救过程描述
	public String lossmoney_process;
	// 是否定损预估
	public String lossmoney_show;
	// 回复
	public String lossmoney_reply;
	// 内网指令
	public String lossmoney_idea;
	public long id_Info;
	// 定损内容
	public List<SetLossPropItemInfo> lossPropItemInfos;

	// 照片相册编号
	public String albumid;
	/**
	 * Read from the toPropMainVo element in set; getElement does not write it out.
	 */
	public String toDefLossBaseVoMoneyId;
	// 任务ID
	public String operationTaskId;
	/**
	 * The item list starts empty so set and getElement can use it at once, and the claim flag
	 * starts as "2" until a load or set replaces it.
	 */
	public SetLossPropInfo() {
		lossPropItemInfos = new ArrayList<SetLossPropItemInfo>();
		lossmoney_claim = "2"; // 默认为非弃权
	}

	/**
	 * Replaces the item list rather than appending to it, and loads the items whose setLossId
	 * equals this._id, so super.fillData must have set _id first.
	 */
	public void fillData(SQLiteDatabase db, Cursor c) {
		super.fillData(c);
		lossPropItemInfos = new ArrayList<SetLossPropItemInfo>();
		Cursor lItems = SetLossPropItemInfo.fetchList(db, this._id);
		// Walks the cursor by position; an empty cursor leaves an empty list, and the cursor is
		// closed once the loop ends.
		for (int i = 0; i < lItems.getCount(); i++) {
			lItems.moveToPosition(i);
			SetLossPropItemInfo item = new SetLossPropItemInfo();
			item.fillData(lItems);
			lossPropItemInfos.add(item);
		}
		lItems.close();
	}

	/**
	 * Same as the two-argument load, but only items that also carry the given checkId are read,
	 * matching what saveAll(db, checkId) writes.
	 */
	public void fillData(SQLiteDatabase db, Cursor c, long checkId) {
		super.fillData(c);
		lossPropItemInfos = new ArrayList<SetLossPropItemInfo>();
		Cursor lItems = SetLossPropItemInfo.fetchList(db, this._id, checkId);
		for (int i = 0; i < lItems.getCount(); i++) {
			lItems.moveToPosition(i);
			SetLossPropItemInfo item = new SetLossPropItemInfo();
			item.fillData(lItems);
			lossPropItemInfos.add(item);
		}
		lItems.close();
	}

	/**
	 * When the base query finds no row, this returns false and leaves the current item list
	 * untouched; items are fetched by the id argument, not by _id.
	 */
	public boolean queryAll(SQLiteDatabase db, long id) {
		if (super.query(db, id)) {
			lossPropItemInfos = new ArrayList<SetLossPropItemInfo>();
			Cursor lItems = SetLossPropItemInfo.fetchList(db, id);
			for (int i = 0; i < lItems.getCount(); i++) {
				lItems.moveToPosition(i);
				SetLossPropItemInfo item = new SetLossPropItemInfo();
				item.fillData(lItems);
				lossPropItemInfos.add(item);
			}
			lItems.close();
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Returns every parent row for the given checkId from the table named after the class; the
	 * caller must close the cursor.
	 */
	public static Cursor fetchList(SQLiteDatabase db, long checkId) {
		String selectStr = "checkId = ? ";
		String[] selectArgs = {String.valueOf(checkId)};
		Cursor result = db.query(SetLossPropInfo.class.getSimpleName(), null, selectStr, selectArgs, null, null, null);
		return result;
	}


	/**
	 * saveToDB runs first so _id is available for the items; then every item under this parent is
	 * deleted and the list is re-inserted with _id equal to its position, e.g. three items get 0,
	 * 1 and 2.
	 */
	public void saveAll(SQLiteDatabase db) {
		saveToDB(db);

		// Guards against a caller that set the list to null, so an empty list simply deletes all
		// stored items.
		if (lossPropItemInfos == null) {
			lossPropItemInfos = new ArrayList<SetLossPropItemInfo>();
		}

		String where = "setLossId=?";
		String[] selectArgs = {String.valueOf(this._id)};
		db.delete(SetLossPropItemInfo.class.getSimpleName(), where, selectArgs);
		for (int i = 0; i < lossPropItemInfos.size(); i++) {
			SetLossPropItemInfo item = lossPropItemInfos.get(i);
			// Item ids are list positions, so they repeat across parents and change when the list
			// is reordered; the item class names checkId and setLossId as extra key columns.
			item._id = i;
			item.setLossId = this._id;
			item.saveToDB(db);
		}
	}
	
	/**
	 * Scoped variant: it deletes only the items that match both this parent and the checkId, and
	 * stamps that checkId on each item before saving it.
	 */
	public void saveAll(SQLiteDatabase db,long checkId) {
		saveToDB(db);

		if (lossPropItemInfos == null) {
			lossPropItemInfos = new ArrayList<SetLossPropItemInfo>();
		}

		String where = "setLossId=? AND checkId=?";
		String[] selectArgs = {String.valueOf(this._id),String.valueOf(checkId)};
		db.delete(SetLossPropItemInfo.class.getSimpleName(), where, selectArgs);
		for (int i = 0; i < lossPropItemInfos.size(); i++) {
			SetLossPropItemInfo item = lossPropItemInfos.get(i);
			item.checkId = checkId;
			item._id = i;
			item.setLossId = this._id;
			item.saveToDB(db);
		}
	}

	/**
	 * Removes the child items first, then the parent row whose _id equals id.
	 */
	public static void delete(SQLiteDatabase db, long id) {
		String where = "setLossId=?";
		String[] selectArgs = {String.valueOf(id)};
		db.delete(SetLossPropItemInfo.class.getSimpleName(), where, selectArgs);

		String selectStr = "_id = ? ";
		String[] selectArgs1 = {String.valueOf(id)};
		db.delete(SetLossPropInfo.class.getSimpleName(), selectStr, selectArgs1);

	}

	/**
	 * Deletes all parent rows with the given checkId in a single statement.
	 */
	public static void deletes(SQLiteDatabase db, long checkId) {
		String selectStr = "checkId = ? ";
		String[] selectArgs = {String.valueOf(checkId)};
		db.delete(SetLossPropInfo.class.getSimpleName(), selectStr, selectArgs);

	}

	/**
	 * Reads the header fields from toPropMainVo and the items from toPropFeeVoList. The list is
	 * cleared first, so calling this again does not duplicate items. The toPropFeeVoList lookup is
	 * dereferenced directly.
	 */
	public void set(Element ele) {
		Element element = XMLHelper.getSub(ele,"toPropMainVo");
		this.checkPropId = XMLHelper.getL(element,"checkPropId");
		this.lossmoney_number = XMLHelper.get(element,"licenseNo");
		this.lossmoney_categary = XMLHelper.get(element,"lossFeeType");
		// Pads the single-digit codes "3", "4" and "7" to two digits, so "4" becomes "04"; any
		// other value passes through unchanged.
		if ("3".equals(lossmoney_categary)) {
			lossmoney_categary = "03";
		}else if ("4".equals(lossmoney_categary)) {
			lossmoney_categary = "04";
		}else if ("7".equals(lossmoney_categary)) {
			lossmoney_categary = "07";
		}
		
		this.lossmoney_lossmoney_sum = XMLHelper.get(element,"sumDefLoss");
		this.lossmoney_fast = XMLHelper.get(element,"quicklyClaim");
		this.lossmoney_claim = XMLHelper.get(element,"customerClaimFlag");
		// This only ever sets isAbandonType to "1"; a later non-"1" flag does not clear it.
		if ("1".equals(lossmoney_claim)) {
			isAbandonType = "1";
		}
		this.abandonTime = XMLHelper.get(element,"abandonTime");
		this.lossmoney_situation = XMLHelper.get(element,"defLossRemark");
		this.lossmoney_smoney = XMLHelper.get(element,"defRescueFee");
		this.lossmoney_process = XMLHelper.get(element,"defRescueRemark");
		this.toDefLossBaseVoMoneyId = XMLHelper.get(element, "toDefLossBaseVoMoneyId");
		this.lossPropItemInfos.clear();
		// Items are added in document order. Note the cross-mapping: feeTypeCode goes to
		// lossmoney_money_num and feeTypeName goes to lossmoney_money.
		NodeList vlist = XMLHelper.getSub(ele,"toPropFeeVoList").getElementsByTagName("toPropFeeVo");
		for (int j = 0; j < vlist.getLength(); j++) {
			Element e1 = (Element) vlist.item(j);
			SetLossPropItemInfo propItem = new SetLossPropItemInfo();
			propItem.propfeeId = XMLHelper.get(e1, "propfeeId");
			propItem.lossSpeciesCode = XMLHelper.get(e1, "lossSpeciesCode");
			propItem.lossSpeciesName = XMLHelper.get(e1, "lossSpeciesName");
			propItem.lossmoney_name = XMLHelper.get(e1, "lossItemName");
			propItem.lossmoney_unitprince = XMLHelper.get(e1, "unitPrice");
			propItem.lossmoney_num = XMLHelper.get(e1, "lossQuantity");
			propItem.lossmoney_unit = XMLHelper.get(e1, "unit");
			propItem.lossmoney_money_num = XMLHelper.get(e1, "feeTypeCode");
			propItem.lossmoney_lossmoney = XMLHelper.get(e1, "sumDefLoss");
			propItem.lossmoney_money = XMLHelper.get(e1, "feeTypeName");
			propItem.lossmoney_sumloss = XMLHelper.get(e1, "sumLoss");
			propItem.lossmoney_kouloss = XMLHelper.get(e1, "sumReject");
			propItem.lossmoney_loss = XMLHelper.get(e1, "lossRate");
			propItem.lossmoney_ynloss = XMLHelper.get(e1, "recycleFlag");
			propItem.lossmoney_canloss = XMLHelper.get(e1, "recyclePrice");
			lossPropItemInfos.add(propItem);
		}
	}

	/*
	 * get to Element
	 */
	public void getElement(Document dom, Element factorys,String id,String userId,String checkPropId,String lossmoney_categary_LossCheck) {
		// Appends four sibling elements under factorys: toDeflossbaseVo, defLossBaseVoId,
		// toPropMainVo and toPropFeeVoList.
		Element toDeflossbaseVo = dom.createElement("toDeflossbaseVo");
		factorys.appendChild(toDeflossbaseVo);
		
		XMLHelper.addParam(dom, toDeflossbaseVo, "id", id);
		XMLHelper.addParam(dom, toDeflossbaseVo, "taskType", "04");
		XMLHelper.addParam(dom, toDeflossbaseVo, "userCode", userId);
		XMLHelper.addParam(dom, toDeflossbaseVo, "lossReply", lossmoney_reply);
		XMLHelper.addParam(dom, toDeflossbaseVo, "defRescueRemark", lossmoney_process);// 施救过程描述
		XMLHelper.addParam(dom, toDeflossbaseVo, "albumid", albumid);// 照片相册编号
		XMLHelper.addParam(dom, toDeflossbaseVo, "operationTaskId", operationTaskId);// 任务ID
		
		Element defLossBaseVoId = dom.createElement("defLossBaseVoId");
		// The id goes in as CDATA; String.valueOf turns a null id into the text "null".
		defLossBaseVoId.appendChild(dom.createCDATASection(String.valueOf(id)));
		factorys.appendChild(defLossBaseVoId);
		
		Element toPropMainVo = dom.createElement("toPropMainVo");
		factorys.appendChild(toPropMainVo);
		// When Config.CHECK_LOSS is set, checkPropId and lossFeeType come from the arguments;
		// otherwise checkPropId is omitted and lossFeeType comes from lossmoney_categary.
		if(Config.CHECK_LOSS){
			XMLHelper.addParam(dom, toPropMainVo, "checkPropId", checkPropId);
		}
		XMLHelper.addParam(dom, toPropMainVo, "licenseNo", lossmoney_number);
		if(Config.CHECK_LOSS){
			XMLHelper.addParam(dom, toPropMainVo, "lossFeeType", lossmoney_categary_LossCheck);
		}else{
			XMLHelper.addParam(dom, toPropMainVo, "lossFeeType", lossmoney_categary);
		}
		XMLHelper.addParam(dom, toPropMainVo, "sumDefLoss", lossmoney_lossmoney_sum);
		XMLHelper.addParam(dom, toPropMainVo, "quicklyClaim", lossmoney_fast);
		XMLHelper.addParam(dom, toPropMainVo, "customerClaimFlag", lossmoney_claim);
		// The value that set reads from the abandonTime tag is written here under
		// icustomerClaimTime.
		XMLHelper.addParam(dom, toPropMainVo, "icustomerClaimTime", abandonTime);
		XMLHelper.addParam(dom, toPropMainVo, "customerIdentify", "");
		XMLHelper.addParam(dom, toPropMainVo, "customerRemark", "");
		XMLHelper.addParam(dom, toPropMainVo, "defLossRemark", lossmoney_situation);
		XMLHelper.addParam(dom, toPropMainVo, "defRescueFee", lossmoney_smoney);
		XMLHelper.addParam(dom, toPropMainVo, "defRescueRemark", lossmoney_process);
		
		Element toPropFeeVoList = dom.createElement("toPropFeeVoList");
		factorys.appendChild(toPropFeeVoList);

		for (int i = 0; i < lossPropItemInfos.size(); i++) {
			Element toPropFeeVo = dom.createElement("toPropFeeVo");
			toPropFeeVoList.appendChild(toPropFeeVo);
			SetLossPropItemInfo propItem = lossPropItemInfos.get(i);
			XMLHelper.addParam(dom, toPropFeeVo, "propfeeId", propItem.propfeeId); // 项目损失编号
			XMLHelper.addParam(dom, toPropFeeVo, "lossFeeType", ""); // 损失费用类型
			XMLHelper.addParam(dom, toPropFeeVo, "lossSpeciesCode", propItem.lossSpeciesCode); // 损失种类代码
			XMLHelper.addParam(dom, toPropFeeVo, "lossSpeciesName", propItem.lossSpeciesName); // 损失种类名称
			XMLHelper.addParam(dom, toPropFeeVo, "lossItemCode", ""); // 损失项目代码
			XMLHelper.addParam(dom, toPropFeeVo, "lossItemName", propItem.lossmoney_name); // 损失项目名称
			// Unit price and quantity are always sent as "0", whatever set stored in the item
			// fields.
			XMLHelper.addParam(dom, toPropFeeVo, "unitPrice", "0"); // 单价
			XMLHelper.addParam(dom, toPropFeeVo, "lossQuantity", "0"); // 损失数量
			XMLHelper.addParam(dom, toPropFeeVo, "unit", propItem.lossmoney_unit);
			XMLHelper.addParam(dom, toPropFeeVo, "feeTypeCode", propItem.lossmoney_money_num); // 费用类型代码
			XMLHelper.addParam(dom, toPropFeeVo, "feeTypeName", propItem.lossmoney_money); // 费用类型名称
			XMLHelper.addParam(dom, toPropFeeVo, "sumLoss", propItem.lossmoney_sumloss); // 总损失
			XMLHelper.addParam(dom, toPropFeeVo, "sumReject", propItem.lossmoney_kouloss); // 不计赔偿金额
			XMLHelper.addParam(dom, toPropFeeVo, "lossRate", propItem.lossmoney_loss); // 过失责任比例
			XMLHelper.addParam(dom, toPropFeeVo, "claimRate", ""); // 应定损赔偿比例
			XMLHelper.addParam(dom, toPropFeeVo, "sumDefLoss", propItem.lossmoney_lossmoney); // 定损金额
			XMLHelper.addParam(dom, toPropFeeVo, "recycleFlag", propItem.lossmoney_ynloss); // 是否可回收标示
			XMLHelper.addParam(dom, toPropFeeVo, "recyclePrice", propItem.lossmoney_canloss); // 可回收金额
			
		}
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}
}
