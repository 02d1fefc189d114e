package com.draberia.msurvey.txds;

import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.quickaction.ActionItem;
import com.draberia.msurvey.quickaction.QuickAction;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Settlement screen for the graphic part picker. The button states for both panels and the two
 * BtnState groups are saved as one string of digits in mSetLossCar.colorState, and restored from
 * it.
 */
public class SetLossTool extends SetLossToolBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

	public SetlossCarInfo mSetLossCar;

	private SparseArray<ArrayList<RepairBean>> repair;
	private ArrayList<Integer> part_id_list;

	//按钮状态

	private SparseArray<Integer> mBtnColor;
	private SparseArray<Integer> mBtnColor_2;

	
	//标记是否去数据库取值
	private boolean mGongRefreshFlag;

	private boolean mCheckModel;
	
	BtnState gsState;
	BtnState hjState;
	Map<String, String> map; 
	
	
	
	//方案中回复本地化按钮状态
	public void restoreStateNew() {
		// Layout of colorState: one digit per mBtnColor entry, then one per mBtnColor_2 entry,
		// then six for gsState, then six for hjState. With s1=3 and s2=2, gsState reads indices
		// 5..10 and hjState reads 11..16, so the string needs at least 17 chars. A shorter string
		// or a non-digit char throws. The array sizes must already be set when this runs.
		int s1 = mBtnColor.size();
		int s2 = mBtnColor_2.size();
		String btnColorString = mSetLossCar.colorState;
		
		// Null or empty means nothing was saved, so the current button states are kept.
		if(null == btnColorString || "".equals(btnColorString)) return;
		
		for (int i = 0; i < (s1); i++) {
			mBtnColor.setValueAt(i, Integer.parseInt(String.valueOf(btnColorString.charAt(i))));
		}
		
		for (int i = s1; i < (s1 + s2); i++) {
			mBtnColor_2.setValueAt( i - s1, Integer.parseInt(String.valueOf(btnColorString.charAt(i))));
		}
		
		gsState.zhu = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2)));
		gsState.lun = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 1)));
		gsState.boli = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 2)));
		gsState.deng = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 3)));
		gsState.ditan = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 4)));
		gsState.quancheqi = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 5)));
		
		hjState.zhu = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 6)));
		hjState.lun = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 7)));
		hjState.boli = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 8)));
		hjState.deng = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 9)));
		hjState.ditan = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 10)));
		hjState.quancheqi = Integer.parseInt(String.valueOf(btnColorString.charAt(s1 + s2 + 11)));
	}
	
	//删除重复的项
	public void removeAll(ArrayList<RepairBean> srcList, ArrayList<RepairBean> list) {
		for (RepairBean rBean : list) {
			int count = srcList.size();
			// After a removal the next element shifts into slot i, so i and count step back.
			// Otherwise adjacent duplicates would be skipped. Every element equal to an item of
			// list is removed.
			for (int i = 0; i < count; i++) {
				if (rBean.equals(srcList.get(i))) {
					srcList.remove(i);
					i--;
					count--;
				}
			}
		}
	}
	
	public int lossbooInfo(){
		int first = 0;
		if(getIntent() !=null)
		{
			 first=getIntent().getIntExtra("first", 0);
		}

		return first;
	}
	
	//部位缓存
	public static ArrayList<RepairBean> partQueryList = new ArrayList<RepairBean>();
	public static ArrayList<RepairBean> partShowList = new ArrayList<RepairBean>();
	
	public void getPartFromDB(int type,String code,View v){
		partQueryList.clear();
		partQueryList = ManHourSmall.getPartInfoById(type, code);
		requestPartPriceRef(v);
	}
	
	public void getServerTime(){
		NetTask task = new NetTask("0102090"){
			@Override
			protected void onResponse(NetTask task, Element xmlInfo) {
				getLossCarInfo().serverTimeTool = XMLHelper.get(xmlInfo, "icustomerClaimTime");
				showProgress("加载数据");
				new SearchTask().execute();
			}
		};			
		sendTask(task);
	}
	
	public void getSelPartPrice(){
		partShowList.clear();
		for (Integer partId : part_id_list) {
			String index = getBwbmById(partId);
			partShowList.addAll(ManHourSmall.getPartInfoById(1, index));
		}
		requestPartPriceRef(partShowList);
	}
	
	//根据标志位去处理人工与换件重复项
	public void dealRepeatRepair(boolean isGongshi){
		// Matches are collected first and removed after the scan, so the lists are not changed
		// while indexed. Only entries with part == 0 that match an entry with part != 0 are
		// dropped. Entries with part != 0 always stay.
		ArrayList<RepairBean> listRemove = new ArrayList<RepairBean>();
		
		if(isGongshi){
			//工时去重复
			for (int i = 0; i < mRepairList.size(); i++) {
				RepairBean rBean = mRepairList.get(i);
				if(rBean.part == 0){ continue; }
				for (int j = 0; j < mRepairList.size(); j++) {
					if(mRepairList.get(j).isSame(rBean) && mRepairList.get(j).part == 0){
						listRemove.add(mRepairList.get(j));
					}
				}
			}
			mRepairList.removeAll(listRemove);
		}else{
			//换件去重复
			for (int i = 0; i < mPartList.size(); i++) {
				RepairBean rBean = mPartList.get(i);
				if(rBean.part == 0){ continue; }
				for (int j = 0; j < mPartList.size(); j++) {
					if(mPartList.get(j).isSamePart(rBean) && mPartList.get(j).part == 0){
						listRemove.add(mPartList.get(j));
					}
				}
			}
			mPartList.removeAll(listRemove);
		}
		
	}
	//计算用于分摊的工时费用
	public double getFentanFee(RepairBean rBean){
		double value = 0;
		final String SPRAY_PAINT = "喷漆";
		
		// Items with their own loss amount use it as is. The others use local fee times the local
		// factor. Spray paint is not multiplied by 10. 钣金/低碳 pick localValue by weight, "1".."3"
		// to index 0..2. A non-numeric fee or weight throws.
		if(1 == rBean.isDef){
			value = getLossMoney(rBean);
		}else{
			
			if(SPRAY_PAINT.equals(rBean.type)){
				value = Double.parseDouble(rBean.localFee) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
			}else if(rBean.type.equals("钣金") || rBean.type.equals("低碳")){
				value = Double.parseDouble(rBean.localValue[Integer.parseInt(rBean.weight) - 1]) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType) * 10;
			}else{
				value = Double.parseDouble(rBean.localFee) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType) * 10;
			}
			value = Util.forShort(value);
		}
		
		return value;
	}
	
	/**
	 * Splits zcbz over parts with isRece == 0 and a non-zero shown amount, in proportion to that
	 * amount. The rounding leftover goes to the last such part, so the shares add up to zcbz. For
	 * example, if three equal parts of 10 round to 3.33 each, the last one gets 3.34.
	 */
	public void fentanRemnant(double zcbz){
		if(mPartList.size() > 0){
			double sum = 0;		//换件总金额
			int index = 0;
			for (int i = 0; i < mPartList.size(); i++) {
				RepairBean rBean = mPartList.get(i);
				if(rBean.isRece != 0 ||  getShowMoney(rBean) == 0){
					continue;
				}
				sum += getShowMoney(rBean);		//换件总金额
				index = i;
			}
			// With no eligible amount, every part's remnant is reset to 0, including received
			// parts.
			if(0.0 == sum) { 
				for (int i = 0; i < mPartList.size(); i++) {
					RepairBean rBean = mPartList.get(i);
					rBean.remnant = 0;
				}
				return; 
			}
			double temp = zcbz;
			for (int i = 0; i < mPartList.size(); i++) {
				RepairBean rBean = mPartList.get(i);
				if(rBean.isRece != 0 ||  getShowMoney(rBean) == 0){
					continue;
				}
				rBean.remnant = Util.forShort(getShowMoney(rBean) / sum * zcbz);
				temp -= rBean.remnant;
			}
			mPartList.get(index).remnant += temp;
			mPartList.get(index).remnant = Util.forShort(mPartList.get(index).remnant);
		}
	}
	
	
	
	//钣金、低碳的损伤程度选择
	private void showQuickAction(final QuickAction quickAction, final EditText b, final EditText price, final RepairBean rBean) {
		
		if (rBean.type.equals("钣金") || rBean.type.equals("低碳")) {
			ActionItem qItem = new ActionItem(1, "轻微");
			quickAction.addActionItem(qItem);
			ActionItem yItem = new ActionItem(2, "一般");
			quickAction.addActionItem(yItem);
			ActionItem jItem = new ActionItem(3, "较重");
			quickAction.addActionItem(jItem);

			//设置监听
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					ActionItem actionItem = quickAction.getActionItem(pos);

					//设置快捷操作中文本框的值 
					b.setText(actionItem.getTitle());
					// actionId 1..3 matches the three items above and picks value[actionId - 1].
					// showFlag 0 makes the computed price show instead of a manual one.
					rBean.weight = "" + actionId;
					rBean.money = rBean.value[actionId - 1];
					rBean.showFlag = 0;
					price.setText("" + getLossMoney(rBean));
					setLossCount();
				}
			});
		}
	}
	
	//生成uuid
	private String getUUID() {

		UUID uuid = UUID.randomUUID();
		// Gives 32 hex chars with no hyphens.
		return uuid.toString().replaceAll("-", "").trim();

	}

	
	//解析等级与工时的对应关系
	public Map<String, String> getBanDi(String[] data){
		// Only exactly six entries are read, as grade/hours pairs. "1,0,2,0,3,0" gives {1:0, 2:0,
		// 3:0}. Any other length leaves the map empty. The field map is replaced as well.
		map = new HashMap<String, String>();
		if(6 == data.length){
			for(int i = 0 ; i < data.length; i++){
				if(i % 2 == 0){
					map.put(data[i], data[i + 1]);
				}
			}
		}
		return map;
	}
	
	//判断工时定损金额不为0且不大于1000000.0,换件定损单价不为0,辅料金额不为0且不大于3000
	public boolean checkInfo(){
		//判断工时金额是否为0，并且是有效数值
		for(RepairBean rBean : mRepairList){
			// The first failing item shows a toast and stops the check.
			if(0.0 == getLossMoney(rBean)){
				showToast("工时定损金额不能为0！", 0);
				return false;
			}
			if(getLossMoney(rBean) > 1000000){
				showToast("工时定损金额不能大于1000000.0", 0);
				return false;
			}
		}
		
		double value = 0;
		//判断换件金额是否为0,并且是有效数值
		for(RepairBean rBean : mPartList){
			if(1 == rBean.showFlag){
				value = UIHelper.getDouble(rBean.show);
			}else{
				// With no manual value, the unit price is the reference money times the lower of
				// the two rates.
				value = UIHelper.getDouble(rBean.money) * Math.min(mSetLossCar.chgDisCountRate, mSetLossCar.repairFitsAdjustRate);
			}
			if(0.0 == value){
				showToast("[" + rBean.name + "]" + "换件定损单价不能为0！", 0);
				return false;
			}
			//判断换件残值是否大于定损金额
			if(getShowMoney(rBean) < rBean.remnant){
				showToast("[" + rBean.name + "]" + "残值不得大于换件定损价格！", 0);
				return false;
			}
		}
		
		//判断辅料金额不为0，并且是有效数值
		for(RepairBean rBean : mAccList){
			if(0.0 == getLossMoney(rBean)){
				showToast("辅料定损金额不能为0！", 0);
				return false;
			}
			if(getLossMoney(rBean) > 3000){
				showToast("辅料定损金额不能大于3000.0", 0);
				return false;
			}
		}
		
		return true;
	}
	
	
	
	private void getBanDi(SetLossRepairInfo lossRepair) {
		if(lossRepair.repairGrade == null || lossRepair.repairGrade.length() <= 0 ) return;
		
		if(map == null){
			map = new HashMap<String, String>();
		}
		
		map.clear();
		String a = lossRepair.repairGrade;
		// Entries must come in grade/hours pairs. An odd count throws at banDi[i + 1].
		String[] banDi = a.split(",");

		for(int i = 0 ; i < banDi.length; i++){
			if(i % 2 == 0){
				map.put(banDi[i], banDi[i + 1]);
			}
		}
	}
	
	public void updateManHourData() {
		for (int i = 0; i < mSetLossCar.repairList.size(); i++) {
			SetLossRepairInfo repair = mSetLossCar.repairList.get(i);
			//需要重新取值且为自主配置的工时
			if(mGongRefreshFlag && "1".equals(repair.selfConfigFlag)){
				//重新计算本地化工时
				int sql = mSetLossCar.sqlType;
				String provinceDB = ((MSurvey) getApplication()).getProvinceCom(); //省编号
				String vehicleTypeId = mSetLossCar.VehGroupID;
				// For sqlType 1 the grade id is the vehicle key, not the group id.
				if(mSetLossCar.sqlType == 1) {
					vehicleTypeId = mSetLossCar.gradeId;
				}
				
				if("402880851362666c0113626aafaf0003".equals(repair.repairGroupId)){
					//计算本地化工时
					repair.repairTime = Vehicle.getScHourFromVehicle(getDB(getResources().getString(R.string.hourassist)),
							provinceDB, vehicleTypeId, repair.SystemCompCode, sql) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
					double mauchs = repair.repairTime;
					mauchs = Util.forShort(mauchs);
					//计算本地化人工费
					repair.localFee = mauchs;
					repair.repairFee = repair.localFee * Math.min(getLossCarInfo().repairManHourAdjustRate, getLossCarInfo().manHourDiscount);
				}else if("40288019136194dc011361e4cba70001".equals(repair.repairGroupId)
						|| "402880421845807d011845846fad0006".equals(repair.repairGroupId)){
					repair.repairGrade = Vehicle.setLevel(getDB(getResources().getString(R.string.hourassist)) , sql, 
							vehicleTypeId, repair.SystemCompCode, provinceDB);
					
					// Without grade data, every level maps to 0 hours.
					if(repair.repairGrade == null || repair.repairGrade.equals("")){
						repair.repairGrade = "1,0,2,0,3,0";
					}
					
					//赋值本地化使用的全局Map
					getBanDi(repair);
					// levelCode must be a key in map, or Double.valueOf(null) throws.
					repair.repairTime = Double.valueOf(map.get(String.valueOf(repair.levelCode))) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);

					repair.countFee(getLossCarInfo(), "1");
				}else{
					//计算本地化工时
					repair.repairTime = Vehicle.getScHourFromVehicle(getDB(getResources().getString(R.string.hourassist)),
							provinceDB, vehicleTypeId, repair.SystemCompCode, sql) * typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
					double mauchs = repair.repairTime;
					mauchs = Util.forShort(mauchs);
					repair.repairTime = mauchs;
					repair.countFee(getLossCarInfo(), "1");
				}
				//本地化工时赋值给平台工时
				repair.repairTimeF = repair.repairTime;
				repair.repairFeeF = repair.repairFee;
			}
		}
	}
	
	private void requestPartPrice() {		
		if (mSetLossCar.partList.size() > 0) {
			NetTask task = new NetTask("0102078") {
				@Override
				protected void onResponse(NetTask task, Element xmlInfo) {
					NodeList itemList = XMLHelper.getSub(xmlInfo, "returnResultComponent").getElementsByTagName("Item");
					for (int i = 0; i < itemList.getLength(); i++) {
						Element item = (Element)itemList.item(i);
						String Ycljh = XMLHelper.get(item, "Ycljh");
						XMLHelper.get(item, "LjbzbId");
						double RefPrice = XMLHelper.getD(item, "RefPrice");
						String PriceUpdatedType = XMLHelper.get(item, "PriceUpdatedType");
						XMLHelper.get(item, "ReturnNo");
						XMLHelper.get(item, "ReturnErrorMessage");
						setPartPrice(Ycljh, mSetLossCar.chgCompSet,RefPrice, PriceUpdatedType);
					}
					// The total is recomputed after the prices above are applied.
					mSetLossCar.sumChgCompFee = mSetLossCar.sumChgCompFee();
					if (ManHourSmall.hasTxdxData()) {
						loadData();
					} else {
						showToast("没有图形点选工时数据，请检查hourAssit.db数据库文件", 0);
					}
					
					// The button arrays must be set up before restoreStateNew, which indexes
					// colorState by their sizes.
					initButtonColor(mBtnColor);		//初始化已选按钮集合
					initButtonColor(mBtnColor_2);
					
					//恢复按钮状态
					restoreStateNew();

					initOrderData();
					initView();

					//更新部件列表
					updatePartView(true);
					setOldState();
					//恢复部位选择按钮状态
					updateBtnState(mCheckModel);
					setLossCount();
				}
			};
			Document doc = task.getDocumnet();
			Element elem = doc.createElement("requestComponent");
			task.addParameter(elem);
			String comCode = ((MSurvey)getApplication()).getComCode();
			for (int i = 0; i < mSetLossCar.partList.size(); i++) {
				String SystemCompCode = mSetLossCar.partList.get(i).systemCompCode;
				// Only parts with a component code that are not flagged "0" are priced.
				// setPartPrice applies the reply with the same selfConfigFlag rule, matched by
				// originalId.
				if (SystemCompCode != null && SystemCompCode.length() > 0 && !"0".equals(mSetLossCar.partList.get(i).selfConfigFlag)) {
					Element item = doc.createElement("Item");	
					elem.appendChild(item);
					XMLHelper.addParam(doc, item, "ChgCompSet", mSetLossCar.chgCompSet);
					XMLHelper.addParam(doc, item, "Ycljh", mSetLossCar.partList.get(i).originalId);
					XMLHelper.addParam(doc, item, "ItemKind", mSetLossCar.chgPriceType);
					XMLHelper.addParam(doc, item, "PriceSource", comCode);
					XMLHelper.addParam(doc, item, "LjbzbId", mSetLossCar.partList.get(i).partid);
				}
			}			
			task.addParameter("DataSourceFlag", ((MSurvey)getApplication()).isBrankType()?"ds":"jy");
			task.addParameter("VehBrandCode", mSetLossCar.brandCode);
			task.addParameter("VehCertainId", ((MSurvey)getApplication()).isBrankType()?mSetLossCar.smodelcode:mSetLossCar.typeId);
			sendTask(task, "正在请求本地化价格...");
		}
	}
	
	private void setPartPrice(String Ycljh, String chgCompSet, double price, String priceUpdatedType) {
		for (int i = 0; i < mSetLossCar.partList.size(); i++) {
			SetLossPartInfo part = mSetLossCar.partList.get(i);
			if (part.originalId != null && !"0".equals(part.selfConfigFlag) && part.originalId.equals(Ycljh)) {
				part.localPrice = price;
				// The loss fee uses the lower of the discount and adjustment rates.
				part.lossFee = price * Math.min(mSetLossCar.chgDisCountRate, mSetLossCar.repairFitsAdjustRate);
				part.priceUpdatedType = priceUpdatedType;
			}
		}
	}
	
	/**
	 * Splits zgsfy over the repair items in proportion to their loss or local amount. All items
	 * except the last get their share. The last gets what remains, so the split adds up to zgsfy.
	 * With one item, it takes all of zgsfy. Capping at getMax takes precedence over that total.
	 */
	public void setFentan(double zgsfy) {
		double sum = 0;
		if(mRepairList.size() > 0){
			//计算分摊总金额
			for (RepairBean rBean : mRepairList) {
				//有定损金额
				if(1 == rBean.isDef){
					sum += getLossMoney(rBean);
				}else{
					sum += getFentanFee(rBean);	
				}
			}
			
			// With a zero total, the shown values are left as they were.
			if(0.0 != sum){
				//分摊定损人工费
				double temp = zgsfy;
				for (int i = 0; i < mRepairList.size() - 1; i++) {
					RepairBean rBean = mRepairList.get(i) ;
					rBean.showFlag = 1;
					//有定损金额
					if(1 == rBean.isDef){
						rBean.show = Util.forShort(getLossMoney(rBean) / sum * zgsfy) + "";
					}else{
						//无定损金额
						rBean.show = Util.forShort(getFentanFee(rBean) / sum * zgsfy) + "";

						if(UIHelper.getDouble(rBean.show) > getMax(rBean)){
							rBean.show = getMax(rBean) + "";
							showToast(rBean.name + "最大工时不能大于:" + rBean.show, 0);
						}
					}
					temp -= UIHelper.getDouble(rBean.show);
				}
				RepairBean rBean = mRepairList.get(mRepairList.size() - 1);
				rBean.showFlag = 1;
				rBean.show = Util.forShort(temp) + "";
				if(UIHelper.getDouble(rBean.show) > getMax(rBean)){
					rBean.show = getMax(rBean) + "";
					showToast(rBean.name + "最大工时不能大于:" + rBean.show, 0);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	}
