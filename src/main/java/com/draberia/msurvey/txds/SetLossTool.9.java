package com.draberia.msurvey.txds;

import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loss-assessment tool screen. It converts the car's repair, part and accessory records to and
 * from the RepairBean lists used on screen.
 */
public class SetLossTool extends SetLossToolBase implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnLongClickListener,
		CompoundButton.OnCheckedChangeListener {

	public SetlossCarInfo mSetLossCar; // 当前定损车辆
	public boolean partFlag = false; // 配件进行标识，false表示未刷新
	
	private SparseArray<ArrayList<RepairBean>> repair;
	
	
	private SparseArray<Integer> mBtnColor;
	private SparseArray<Integer> mBtnColor_2;

	
	public  String quancheqiFlag;
	/**
	 * 	查询单个配件时返回结果
	 */
	public static ArrayList<RepairBean> partQueryList = new ArrayList<RepairBean>();

	public static ArrayList<RepairBean> other_list_tab_element = new ArrayList<RepairBean>();
	BtnState gsState;
	BtnState hjState;
	Map<String, String> map;

	/**
	 * 请求配件参考价
	 */
	private void requestPartPriceRef() {
		// Sends one Item per part that has an id and writes the returned reference prices back
		// into other_list_tab_element.
		NetTask task = new NetTask("0102078") {

			@Override
			protected void onResponse(NetTask task, org.w3c.dom.Element result) {
				NodeList cmpList = XMLHelper.getSub(result,
						"returnResultComponent").getElementsByTagName("Item");
				for (int i = 0; i < cmpList.getLength(); i++) {
					Element item = (Element) cmpList.item(i);
					String Ycljh = XMLHelper.get(item, "Ycljh");
					double RefPrice = XMLHelper.getD(item, "RefPrice");
					String PriceUpdatedType = XMLHelper.get(item, "PriceUpdatedType");
					// Each returned Ycljh updates every bean whose orginalPartCode matches, so
					// duplicate codes all get the same price.
					setPartPriceRef(other_list_tab_element, Ycljh,
							mSetLossCar.chgCompSet, RefPrice, PriceUpdatedType);
				}
				// The flag is set on success and on error alike, so it marks the request as
				// finished whichever way it ends.
				partFlag = true;
			}

			@Override
			protected void handleErr(String respCode, String respMessage) {
				super.handleErr(respCode, respMessage);
				partFlag = true;
			}
		};

		Document doc = task.getDocumnet();
		Element list = doc.createElement("requestComponent");
		task.addParameter(list);
		String comCode = ((MSurvey) getApplication()).getComCode();

		for (int i = 0; i < other_list_tab_element.size(); i++) {
			String part_id = other_list_tab_element.get(i).detailPartId;
			// Parts with no detailPartId are left out of the request, even though the item itself
			// is keyed by orginalPartCode.
			if (part_id == null || part_id.length() <= 0)
				continue;
			Element item = (Element) doc.createElement("Item");
			list.appendChild(item);
			XMLHelper.addParam(doc, item, "ChgCompSet", mSetLossCar.chgCompSet);
			XMLHelper.addParam(doc, item, "Ycljh",
					other_list_tab_element.get(i).orginalPartCode);
			XMLHelper.addParam(doc, item, "ItemKind",
					mSetLossCar.chgPriceType);
			XMLHelper.addParam(doc, item, "PriceSource", comCode);
			XMLHelper.addParam(doc, item, "LjbzbId", other_list_tab_element.get(i).repair_id);
		}
		// The data source flag is "ds" or "jy" depending on isBrankType.
		task.addParameter("DataSourceFlag", ((MSurvey) getApplication())
				.isBrankType() ? "ds" : "jy");
		task.addParameter("VehBrandCode", mSetLossCar.brandCode);
		task.addParameter("VehCertainId", getCarCode());
		sendTask(task);
	}

	/**
	 * 设置配件参考价 刷新查询列表配件价格
	 */
	private void setPartPriceRef(String partId, String supplySource,
			double real, String isReuse) {
		// Same as the list overload below, but always works on the shared single-part query
		// results.
		for (int i = 0; i < partQueryList.size(); i++) {
			RepairBean rBean = partQueryList.get(i);
			if (rBean.orginalPartCode != null
					&& rBean.orginalPartCode.equals(partId)) {
				rBean.money = "" + real;
				rBean.localFee = rBean.money;
			}
		}
	}

	/**
	 * 设置配件参考价 刷新给定列表配件价格
	 */
	private void setPartPriceRef(ArrayList<RepairBean> rBeanList,
			String partId, String supplySource, double real, String isReuse) {
		for (int i = 0; i < rBeanList.size(); i++) {
			RepairBean rBean = rBeanList.get(i);
			if (rBean.orginalPartCode != null
					&& rBean.orginalPartCode.equals(partId)) {
				// money and localFee get the same text, for example a price of 120 becomes
				// "120.0".
				rBean.money = "" + real;
				rBean.localFee = rBean.money;
			}
		}

	}

	// 数据持久化
	public void save() {
		// 清除原有数据
		clearToolData();
		getLossCarInfo().toolFlag = "1"; // 标记定损车辆项目的数据从核损工具返回 
		// 在存储工时、配件、辅料的结果
		mSetLossCar.quancheqiFlag = quancheqiFlag;
		for (RepairBean rBean : mRepairList) {
			SetLossRepairInfo repair = new SetLossRepairInfo();
			// Types are matched by exact text. A repair whose type matches none of these branches
			// is not saved, and a null type throws.
			if (rBean.type.equals("钣金")) {
				repair.setRepairGroup("40288019136194dc011361e4cba70001");
				repair.repairGrade = "1,"+rBean.localValue[0]+",2,"+rBean.localValue[1]+",3,"+rBean.localValue[2];
				repair.repairFee = getLossMoney(rBean);
				repair.levelCode = rBean.weight;
				repair.levelName = Dic.repairGrade.get(repair.levelCode);
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.repairFeeF = (getFentanFee(rBean));
				repair.levelCodeF = rBean.weight;
				repair.levelNameF = Dic.repairGrade.get(repair.levelCodeF);
				//修复工时要判断当前签单任务类型
				double localTime = Double.parseDouble(rBean.localValue[Integer.parseInt(rBean.weight) - 1]);
				repair.repairTime = localTime
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairTimeF = repair.repairTime;
				repair.toolFlag = 1;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			} else if (rBean.type.equals("低碳")) {
				repair.setRepairGroup("402880421845807d011845846fad0006");
				repair.repairTime = getManHourShow(rBean);
				repair.repairFee = getLossMoney(rBean);
				repair.repairGrade = "1,"+rBean.value[0]+",2,"+rBean.value[1]+",3,"+rBean.value[2];
				repair.levelCode = rBean.weight;
				repair.levelName = Dic.repairGrade.get(repair.levelCode);
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.repairFeeF = getFentanFee(rBean);
				repair.levelCodeF = rBean.weight;
				//修复工时要判断当前签单任务类型
				repair.levelNameF = Dic.repairGrade.get(repair.levelCodeF);
				double localTime = Double.parseDouble(rBean.localValue[Integer.parseInt(rBean.weight) - 1]);
				repair.repairTime = (localTime 
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType));
				repair.repairTimeF = (repair.repairTime);
				repair.toolFlag = 1;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().toolFlag = "1";
				getLossCarInfo().addRepair(repair);
			} else if (rBean.type.equals("喷漆")) {
				repair.setRepairGroup("402880851362666c0113626aafaf0003");
				// For paint both localFee and repairTime are the entered value times the task-type
				// factor.
				repair.localFee = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairTime = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairFee = getLossMoney(rBean);
				repair.levelCode = "";
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				// The paint fee uses the smaller of the two rates. For repairTime 10 with rates
				// 0.9 and 0.8, repairFeeF is 8.0.
				repair.repairFeeF = repair.repairTime
						* Math.min(getLossCarInfo().repairManHourAdjustRate,
								getLossCarInfo().manHourDiscount);
				repair.repairTimeF = repair.repairTime;
				repair.toolFlag = 1;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			} else if (rBean.type.equals("拆装")) {
				repair.setRepairGroup("402880421845807d011845846fad0001");
				repair.levelCode = "";
				repair.repairTime = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairFee = getLossMoney(rBean);
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.toolFlag = 1;
				repair.repairFeeF = getFentanFee(rBean);
				repair.repairTimeF = repair.repairTime;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			} else if (rBean.type.equals("机修")) {
				repair.setRepairGroup("40288019136194dc011361e50f090002");
				repair.repairTime = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairFee = getLossMoney(rBean);
				repair.levelCode = "";
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.toolFlag = 1;
				repair.repairFeeF = getFentanFee(rBean);
				repair.repairTimeF = repair.repairTime;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			} else if (rBean.type.equals("电工")) {
				repair.setRepairGroup("40288019136194dc011361e55cac0003");
				repair.repairTime = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				repair.repairFee = getLossMoney(rBean);
				repair.levelCode = "";
				repair.SystemCompCode = rBean.repair_id;
				repair.repairName = rBean.name;
				repair.repairTypeCode = rBean.typeCode;
				repair.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
				repair.mFlag = "0";
				repair.repairFeeF = getFentanFee(rBean);
				repair.repairTimeF = repair.repairTime;
				repair.toolFlag = 1;
				repair.storeRepairBean(rBean);
				repair.setLossId = getSetlossId();
				getLossCarInfo().addRepair(repair);
				getLossCarInfo().toolFlag = "1";
			}
		}
		// 存储配件
		for (RepairBean rBean : mPartList) {
			SetLossPartInfo info = new SetLossPartInfo();
			info.setLossId = getSetlossId();
			info.systemCompCode = rBean.detailPartId;
			info.partName = rBean.name;
			info.originalId = rBean.orginalPartCode;
			
			info.mFlag = "0";
			info.partid = rBean.repair_id;
			// 价格源
			info.partType = rBean.priceType;
			info.partPrice = rBean.priceSource;
			if (1 == rBean.isDef) {
				// For self-defined parts the stored local price is rebuilt from the adjust rate,
				// not from localFee. A rate of 0.8 gives 12500.0, and a rate of 0 gives Infinity.
				info.localPrice = 10000.0 / getLossCarInfo().repairFitsAdjustRate;
			} else {
				info.localPrice = Double.parseDouble(rBean.localFee);
			}

			info.lossCount = rBean.mount;
			// selfrate must be numeric text, or the save stops with an exception partway through
			// the parts.
			info.selfRate = Double.parseDouble(rBean.selfrate);
			info.remnant = rBean.remnant;
			if (1 == rBean.isRece) {
				info.reUseFlag = "Y";
			} else {
				info.reUseFlag = "N";
			}
			info.lossFee = (getPartPriceShow(rBean));

			info.selfConfigFlag = rBean.isDef == 1 ? "" + 0 : "" + 1;
			info.toolFlag = 1;
			info.storeRepairBean(rBean);
			getLossCarInfo().addPart(info);
			getLossCarInfo().toolFlag = "1";
		}
		// 存储辅料
		for (RepairBean rBean : mAccList) {
			SetLossAccInfo acc = new SetLossAccInfo();
			acc.setLossId = getSetlossId();
			acc.lossFee = Double.parseDouble(rBean.money);
			acc.assistCount = rBean.mount;
			// The total is price times count, for example 12.5 * 4 = 50.0, and it goes through
			// Util.forShort before it is stored.
			acc.sumFitItem = acc.lossFee * acc.assistCount;
			acc.sumFitItem = Util.forShort(acc.sumFitItem);
			acc.assistCode = rBean.repair_id;
			acc.name = rBean.name;
			acc.assistId = rBean.detailPartId;
			acc.toolFlag = 1;
			// Unlike repairs and parts, any isDef other than 0 gives "0" here, so isDef 2 would
			// give "1" there but "0" here.
			if (rBean.isDef == 0) {
				acc.selfConfigFlag = "" + 1;
			} else {
				acc.selfConfigFlag = "" + 0;
			}
			acc.mFlagDeUpAdd = "A";
			acc.mFlag = "0";
			acc.storeRepairBean(rBean);
			getLossCarInfo().addAcc(acc);
		}
		// 汇总残值
		mSetLossCar.sumRemnant = mSetLossCar.sumRemnant();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 把各按钮及页签的状态拼接后保存到定损车辆信息
	 */
	public void storeStateNew() {
		// 通过遍历获取列表颜色，再存起来
		int manHourSize = mBtnColor.size();
		int partSize = mBtnColor_2.size();
		String stateColor = "";
		for (int i = 0; i < manHourSize; i++) {
			stateColor = stateColor + mBtnColor.valueAt(i);
		}
		// Part colours follow the man-hour colours in one string with no separator. The order of
		// the entries and the tab fields below is what gives each position its meaning when
		// colorState is read back.
		for (int i = manHourSize; i < (manHourSize + partSize); i++) {
			stateColor = stateColor + mBtnColor_2.valueAt(i - manHourSize);
		}
		// 把其他tab的状态存起来
		stateColor += gsState.zhu;
		stateColor += gsState.lun;
		stateColor += gsState.boli;
		stateColor += gsState.deng;
		stateColor += gsState.ditan;
		stateColor += gsState.quancheqi;
		stateColor += hjState.zhu;
		stateColor += hjState.lun;
		stateColor += hjState.boli;
		stateColor += hjState.deng;
		stateColor += hjState.ditan;
		stateColor += hjState.quancheqi;
		mSetLossCar.colorState = stateColor;
	}
	
	/**
	 * 初始化签单任务列表数据
	 */
	public void initOrderData() {
		// The in-memory lists are cleared so that loading twice does not duplicate items.
		mRepairList.clear();
		mPartList.clear();
		mAccList.clear();
		quancheqiFlag = mSetLossCar.quancheqiFlag;
		for (SetLossRepairInfo repair : mSetLossCar.repairList) {
			String type = ManHourSmall.getNameByCode(repair.repairGroupId);
			RepairBean rBean = new RepairBean(repair);
			//加载钣金
			if (type.equals("钣金")) {
				rBean.type = "钣金";
				rBean.repair_id = repair.SystemCompCode;
				rBean.typeCode = repair.repairTypeCode;
				rBean.showFlag = 1;
				rBean.show = repair.repairFee + "";
				rBean.weight = repair.levelCode;
				// This reverses the multiplication done in save(). With a factor of 1.5, a money
				// of 2.0 is saved as repairTime 3.0 and read back here as 2.0.
				rBean.money = "" + repair.repairTime/typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				// A stored selfConfigFlag of "0" means isDef 1, the inverse of what save() writes.
				// A flag that is not an integer throws here.
				rBean.isDef = Integer.parseInt(repair.selfConfigFlag) == 0 ? 1 : 0;
				if ( rBean.isDef == 0) {
					String[] value = repair.repairGrade.split(",");
					Map<String, String> map = getBanDi(value);
					// Grade values are copied only when exactly three come back. Otherwise the
					// bean keeps the values its constructor gave it.
					if (map != null && 3 == map.size()) {
						rBean.value[0] = map.get("1");
						rBean.value[1] = map.get("2");
						rBean.value[2] = map.get("3");
						rBean.localValue[0] = map.get("1");
						rBean.localValue[1] = map.get("2");
						rBean.localValue[2] = map.get("3");
					}
				}else{
					// For self-defined items all three grade values take the stored repairTime as
					// it is, without dividing by the task-type factor.
					rBean.value[0] = repair.repairTime +"";
					rBean.value[1] = repair.repairTime +"";
					rBean.value[2] = repair.repairTime +"";
					rBean.localValue[0] = repair.repairTime +"";
					rBean.localValue[1] = repair.repairTime +"";
					rBean.localValue[2] = repair.repairTime +"";
				}
				
				//加载低碳
			}else if(type.equals("低碳")){
				rBean.type = "低碳";
				rBean.repair_id = repair.SystemCompCode;
				rBean.typeCode = repair.repairTypeCode;
				rBean.showFlag = 1;
				rBean.show = repair.repairFee + "";
				rBean.weight = repair.levelCode;
				rBean.money = "" + repair.repairTime/typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				rBean.isDef = Integer.parseInt(repair.selfConfigFlag) == 0 ? 1 : 0;
				if ( rBean.isDef == 0) {
					String[] value = repair.repairGrade.split(",");
					Map<String, String> map = getBanDi(value);
					if (map != null && 3 == map.size()) {
						rBean.value[0] = map.get("1");
						rBean.value[1] = map.get("2");
						rBean.value[2] = map.get("3");
						rBean.localValue[0] = map.get("1");
						rBean.localValue[1] = map.get("2");
						rBean.localValue[2] = map.get("3");
					}
				}else{
					rBean.value[0] = repair.repairTime +"";
					rBean.value[1] = repair.repairTime +"";
					rBean.value[2] = repair.repairTime +"";
					rBean.localValue[0] = repair.repairTime +"";
					rBean.localValue[1] = repair.repairTime +"";
					rBean.localValue[2] = repair.repairTime +"";
				}
			} else {
				rBean.type = type;
				rBean.repair_id = repair.SystemCompCode;
				rBean.typeCode = repair.repairTypeCode;
				rBean.showFlag = 1;
				// 定损
				rBean.show = repair.repairFee + "";
				// Other types have no grades. money comes from repairTime and localFee from
				// repairTimeF, each divided by the same task-type factor.
				rBean.money = "" + repair.repairTime/typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				rBean.localFee = "" + repair.repairTimeF/typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				rBean.isDef = Integer.parseInt(repair.selfConfigFlag) == 0 ? 1 : 0;
			}
			mRepairList.add(rBean);
		}
		

		for (SetLossPartInfo part : mSetLossCar.partList) {
			RepairBean rBean = new RepairBean(part);
			rBean.type = "";
			rBean.repair_id = part.partid;
			rBean.detailPartId = part.systemCompCode;
			rBean.orginalPartCode = part.originalId;
			rBean.showFlag = 1;
			rBean.show = "" + part.lossFee;
			rBean.mount = part.lossCount;
			rBean.money = "" + part.localPrice;
			rBean.localFee = "" + part.localPrice;
			rBean.remnant = part.remnant;
			rBean.selfrate = "" + part.selfRate;
			// A null reUseFlag throws. Any value other than "Y" counts as not reused.
			if (part.reUseFlag.equals("Y")) {
				rBean.isRece = 1;
			} else {
				rBean.isRece = 0;
			}
			rBean.isDef = Integer.parseInt(part.selfConfigFlag) == 0 ? 1 : 0;
			mPartList.add(rBean);
		}

		for (SetLossAccInfo acc : mSetLossCar.accList) {
			RepairBean rBean = new RepairBean(acc);
			rBean.type = "1";
			rBean.vananddoors = 1;
			rBean.showFlag = 1;
			rBean.show = acc.lossFee + "";
			rBean.repair_id = acc.assistCode;
			rBean.detailPartId = acc.assistId;
			rBean.mount = acc.assistCount;
			// 单价
			rBean.money = acc.lossFee + "";
			rBean.localFee = acc.lossFee + "";
			rBean.isDef = Integer.parseInt(acc.selfConfigFlag) == 0 ? 1 : 0;
			mAccList.add(rBean);
		}
	}

	/**
	 * 将工具中生成的数据（工时，配件，辅料）全部清理掉
	 */
	public void clearToolData() {
		mSetLossCar.repairList.clear();
		// Each sum is recomputed right after its list is emptied, so the stored totals match the
		// emptied lists.
		mSetLossCar.sumRepairFee = mSetLossCar.sumRepairFee();
		mSetLossCar.partList.clear();
		mSetLossCar.sumChgCompFee = mSetLossCar.sumChgCompFee();
		mSetLossCar.accList.clear();
		mSetLossCar.sumMaterialFee = mSetLossCar.sumMaterialFee();
	}

}
