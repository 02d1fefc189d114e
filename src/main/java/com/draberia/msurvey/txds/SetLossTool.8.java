package com.draberia.msurvey.txds;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loss-assessment screen logic. Items are stored per button in repair. They are sorted by isAnd
 * into the tab lists, and totals are shown on each body-part button.
 */
public class SetLossTool extends SetLossToolBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
	View.OnLongClickListener, CompoundButton.OnCheckedChangeListener
{
	private Button btn_zhu, btn_lun, btn_boli, btn_deng, btn_ditan;
	public ArrayList<Integer> partIdList;
	public static ArrayList<RepairBean> all_list_tab = new ArrayList<RepairBean>();
	public ArrayList<RepairBean> other_list_tab_other = null; // isAnd 为 3 的项目
	public ArrayList<RepairBean> other_list_tab = null; // isAnd 为 2 的项目
	public SetlossCarInfo mSetLossCar; // 车型的所有属性
	public static ArrayList<RepairBean> partQueryList = new ArrayList<RepairBean>(); // 查询配件参考价用的集合
	public int[] btnArray;
	private SparseArray<ArrayList<RepairBean>> repair; // 按按钮 id 暂存的维修项目
	private boolean mCheckModel; // 是否开启核对模式

	// 得到显示的金额
	public double getShowMoney(RepairBean rBean)
	{
		// An empty type means a part, priced with the rate discount. Any other type goes through
		// the man-hour scaling. A null type throws.
		return rBean.type.equals("") ? getPartPriceShow(rBean)
				: getManHourShow(rBean);
	}

	public double getLocalHour(double hour)
	{
		// Reverses the scaling in getManHourShow, turning a shown hour back into the local value.
		return hour
				/ typeSmallLocal_4S_Sc(this.getLossCarInfo().sqlType);
	}

	// 得到显示工时的值
	public double getManHourShow(RepairBean rBean)
	{
		// Only when showFlag is 0 is show rebuilt from money. Otherwise the stored show is
		// returned unchanged.
		if (rBean.showFlag == 0)
		{
			double showHour = Double.parseDouble(rBean.money)
					* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
			rBean.show = showHour + "";
		}
		return Util.forShort(Double.parseDouble(rBean.show));

	}

	public double getLocalPartPrice(double money)
	{
		// Reverses the part-price scaling with the smaller of the two rates. Example: 90 with
		// rates 0.9 and 0.95 gives 100.
		return money
				/ Math.min(mSetLossCar.chgDisCountRate,
						mSetLossCar.repairFitsAdjustRate);
	}

	public double getPartMoney(RepairBean rb)
	{
		if (rb.showFlag == 0)
		{
			double ret = Double.parseDouble(rb.money)
					* Math.min(mSetLossCar.chgDisCountRate, mSetLossCar.repairFitsAdjustRate);
			rb.show = ret + "";
		}
		double self = Double.parseDouble(rb.selfrate);
		int mount = rb.mount;
		// selfrate is a percentage kept by the owner. Example: money 200 with min rate 0.9 gives
		// show 180. Then selfrate 10 and mount 2 give 180 * 0.9 * 2 = 324.
		double ret = Double.parseDouble(rb.show) * (1 - self / 100) * mount;
		return Util.forShort(ret);
	}

	// 得到显示配件的值
	public double getPartPriceShow(RepairBean rBean)
	{

		if (rBean.showFlag == 0)
		{
			double money = Double.parseDouble(rBean.money)
					* Math.min(mSetLossCar.chgDisCountRate, mSetLossCar.repairFitsAdjustRate);
			rBean.show = money + "";
		}
		return Util.forShort(Double.parseDouble(rBean.show));

	}

	public double getAccMoney(RepairBean rBean)
	{
		double accMoney = 0.0;
		// Only type "1" yields an accessory amount, using raw money times mount with no rate
		// applied. Every other type returns 0.
		if (rBean.type.equals("1"))
		{
			accMoney = Double.parseDouble(rBean.money)
					* (rBean.mount);
			return Util.forShort(accMoney);
		}

		return accMoney;
	}

	/**
	 * 计算工时费，结果不超过 getMax 的上限
	 * 
	 * @param rBean
	 * @return
	 */
	public double getCountFee(RepairBean rBean)
	{
		// Paint leaves out the factor 10 that other types get. Example: money 5, scaling 1 and min
		// rate 0.8 give 4 for paint and 40 otherwise. Both are clamped to getMax.
		if ("喷漆".equals(rBean.type))
		{
			if (rBean.showFlag == 0)
			{
				double ret = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(
								getLossCarInfo().sqlType)
						* Math.min(getLossCarInfo().repairManHourAdjustRate,
								getLossCarInfo().manHourDiscount);
				// The cap is built from localFee or localValue, not money, and uses the adjust
				// rate alone, not the min with the discount.
				double maxValue = getMax(rBean); // 不超过上限值
				if (ret > maxValue)
				{
					ret = maxValue;
				}
				rBean.show = ret + "";
			}
		} else
		{
			if (rBean.showFlag == 0)
			{
				double ret = Double.parseDouble(rBean.money)
						* typeSmallLocal_4S_Sc(
								getLossCarInfo().sqlType) * 10
						* Math.min(mSetLossCar.repairManHourAdjustRate,
								mSetLossCar.manHourDiscount);
				double maxValue = getMax(rBean); // 不超过上限值
				if (ret > maxValue)
				{
					ret = maxValue;
				}
				rBean.show = ret + "";
			}

		}

		return Util.forShort(Double.parseDouble(rBean.show));
	}

	public double getMax(RepairBean rBean)
	{
		// isDef 1 lifts the cap to 1000000, so the clamp in getCountFee never bites in practice.
		if (1 == rBean.isDef)
		{
			// 无上限
			return 1000000.0;
		}
		double max = 0.0;
		if ("喷漆".equals(rBean.type))
		{
			max = Util.forShort(Double.parseDouble(rBean.localFee)
					* typeSmallLocal_4S_Sc(
							getLossCarInfo().sqlType)
					* this.getLossCarInfo().repairManHourAdjustRate);
		} else if (rBean.type.equals("低碳") || rBean.type.equals("钣金"))
		{
			// weight is 1-based, so "1" selects localValue[0]. A weight outside 1..length throws.
			int weight = Integer.parseInt(rBean.weight) - 1;
			max = Double.parseDouble(rBean.localValue[weight])
					* typeSmallLocal_4S_Sc(
							getLossCarInfo().sqlType)
					* 10
					* this.getLossCarInfo().repairManHourAdjustRate;
		} else
		{
			max = Double.parseDouble(rBean.localFee)
					* typeSmallLocal_4S_Sc(
							getLossCarInfo().sqlType)
					* 10 * getLossCarInfo().repairManHourAdjustRate;
		}

		return Util.forShort(max);
	}

	public void updatePartView(boolean isNotPart)
	{
		if (isNotPart)
		{
			// 非配件
			updateBtnView((Button) findViewById(R.id.btn1), 0);
			updateBtnView((Button) findViewById(R.id.btn2), 0);
			updateBtnView((Button) findViewById(R.id.btn3), 0);
			updateBtnView((Button) findViewById(R.id.btn4), 0);
			updateBtnView((Button) findViewById(R.id.btn5), 0);
			updateBtnView((Button) findViewById(R.id.btn6), 0);
			updateBtnView((Button) findViewById(R.id.btn7), 0);
			updateBtnView((Button) findViewById(R.id.btn8), 0);
			updateBtnView((Button) findViewById(R.id.btn9), 0);
			updateBtnView((Button) findViewById(R.id.btn10), 0);
			updateBtnView((Button) findViewById(R.id.btn11), 0);
			updateBtnView((Button) findViewById(R.id.btn12), 0);
			updateBtnView((Button) findViewById(R.id.btn13), 0);
			updateBtnView((Button) findViewById(R.id.qdfbl), 0);
			updateBtnView((Button) findViewById(R.id.hdfbl), 0);
		} else
		{
			// 配件
			updateBtnView((Button) findViewById(R.id.btn1), 1);
			updateBtnView((Button) findViewById(R.id.btn2), 1);
			updateBtnView((Button) findViewById(R.id.btn3), 1);
			updateBtnView((Button) findViewById(R.id.btn4), 1);
			updateBtnView((Button) findViewById(R.id.btn5), 1);
			updateBtnView((Button) findViewById(R.id.btn6), 1);
			updateBtnView((Button) findViewById(R.id.btn7), 1);
			updateBtnView((Button) findViewById(R.id.btn8), 1);
			updateBtnView((Button) findViewById(R.id.btn9), 1);
			updateBtnView((Button) findViewById(R.id.btn10), 1);
			updateBtnView((Button) findViewById(R.id.btn11), 1);
			updateBtnView((Button) findViewById(R.id.btn12), 1);
			updateBtnView((Button) findViewById(R.id.btn13), 1);
			updateBtnView((Button) findViewById(R.id.qdfbl), 1);
			updateBtnView((Button) findViewById(R.id.hdfbl), 1);
		}
	}

	/**
	 * 点击字符键分类
	 * 
	 * @param id
	 */

	public List<RepairBean> getNotAndRepair(int id, String type, int weight)
	{

		List<RepairBean> tempResultList = new ArrayList<RepairBean>();
		// 得到对应的部位编码
		int bwbm = Integer.parseInt(getBwbmById(id));
		for (RepairBean bean : all_list_tab)
		{
			if (bean.level.equals(type)
					&& bean.part == bwbm)
			{
				// Level "2" beans in the shared static list are changed in place to weight 2 or 3,
				// with money taken from value[weight - 1]. The change lasts after the call. Weight
				// 1 leaves the bean as it is.
				if (2 == weight && type.equals("2"))
				{
					// 特殊处理关于钣金的三级
					bean.weight = "2";
					bean.money = bean.value[1];
				}
				if (3 == weight && type.equals("2"))
				{
					bean.weight = "3";
					bean.money = bean.value[2];
				}
				tempResultList.add(bean);
			}
		}
		return tempResultList;
	}

	/**
	 * 根据查询按钮，得到对应与该按钮的加修。
	 * 
	 * @param id
	 * @param dialog_list
	 * @return
	 */
	public List<RepairBean> getAndRepairList(int id,
			List<RepairBean> dialog_list)
	{

		String bwbm = getBwbmById(id);
		List<RepairBean> tempResultList = new ArrayList<RepairBean>();
		for (RepairBean bean : dialog_list)
		{
			if (bean.part == Integer.parseInt(bwbm)
					&& 2 == bean.isAnd)
			{
				tempResultList.add(bean);
			}
		}
		return tempResultList;
	}

	/**
	 * 设置按钮的文本为对应部位的金额合计
	 * 
	 * @param v
	 * @param isMain
	 */
	public void updateBtnView(View v, int isMain)
	{
		double m = 0.0;
		int flag = 0;
		int id = v.getId();
		// getBwbmById must return a numeric string, or parseInt throws.
		int bwbm = Integer.parseInt(getBwbmById(id));
		// Any isMain other than 0 or 1 leaves flag at 0, so the button is cleared.
		switch (isMain)
		{
		case 0:
			// 维修项目
			for (RepairBean bean : mRepairList)
			{
				if (bean.part == bwbm)
				{
					m += getLossMoney(bean);
					flag++;
				}
			}
			break;
		case 1:
			// 配件
			for (RepairBean bean : mPartList)
			{
				if (bean.part == bwbm)
				{

					m += getLossMoney(bean);
					flag++;
				}
			}
			break;
		}

		// The button is cleared only when no item matched. A matched total of 0 still shows a
		// number.
		if (flag == 0)
		{
			// 没有对应项目时恢复背景并清空文本。
			setBtnBackground(v, id);
			// 清空对应颜色的标识。
			getBtnColor().put(id, 0);
			((Button) v).setText("");
		} else
		{
			((Button) v).setText(Util.forShort(m) + "");
		}
	}

	/**
	 * 取消这些按钮下的值时。
	 * 
	 * @param id
	 * @param flag
	 */
	public void deleteBtnFromList(int id, int flag)
	{
		int bwbm = Integer.parseInt(getBwbmById(id));
		switch (flag)
		{
		case 0:
			List<RepairBean> tempList = new ArrayList<RepairBean>();
			for (RepairBean bean : mRepairList)
			{
				if (bean.part == bwbm)
					tempList.add(bean);
			}
			// Repair items are removed through removeFromList, which follows the check mode. Parts
			// and accessories use removeAll, which relies on equals.
			removeFromList(mRepairList, tempList);
			break;
		case 1:
			List<RepairBean> tempPartList = new ArrayList<RepairBean>();
			for (RepairBean bean : mPartList)
			{
				if (bean.part == bwbm)
					tempPartList.add(bean);
			}
			mPartList.removeAll(tempPartList);
			break;

		case 2:
			List<RepairBean> tempAccList = new ArrayList<RepairBean>();
			for (RepairBean bean : mAccList)
			{
				if (bean.part == bwbm)
					tempAccList.add(bean);
			}
			mAccList.removeAll(tempAccList);
			break;

		}

	}

	/**
	 * 根据id，得到对应的集合
	 * 
	 * @param id
	 * @return
	 */
	public ArrayList<RepairBean> getRepairListById(int id,
			List<RepairBean> srcList)
	{
		// 得到对应的部位编码
		int flag = Integer.parseInt(getBwbmById(id));
		ArrayList<RepairBean> tempList = new ArrayList<RepairBean>();
		for (RepairBean bean : srcList)
		{
			if (bean.part == flag)
				tempList.add(bean);
		}
		return tempList;
	}

	public void removeFromList(List<RepairBean> mVehModleList,
			List<RepairBean> tempVehModleList)
	{
		ArrayList<RepairBean> tempResultList = new ArrayList<RepairBean>();
		for (RepairBean bean : mVehModleList)
		{
			for (RepairBean bean2 : tempVehModleList)
			{
				// Check mode matches with equals, and the normal mode with isSame. A bean that
				// matches several entries is collected more than once, which removeAll tolerates.
				if (mCheckModel)
				{
					if (bean.equals(bean2))
						tempResultList.add(bean);
				} else
				{
					if (bean.isSame(bean2))
						tempResultList.add(bean);
				}
			}
		}
		// Removal happens after the loops so the list is not changed while it is being iterated.
		mVehModleList.removeAll(tempResultList);
	}

	public void addFromList(List<RepairBean> srcList, List<RepairBean> desList)
	{
		for (RepairBean bean : srcList)
		{
			for (RepairBean bean2 : desList)
			{
				if (!bean.equals(bean2))
				{
					srcList.add(bean2);
				}
			}
		}
	}

	// 合并底碳各级权重的值
	public void dealDitanWeight()
	{
		ArrayList<RepairBean> tempList = new ArrayList<RepairBean>();
		// Beans equal by equals collapse into the first one seen. Each weight fills its slot in
		// value and localValue. Example: weights 1, 2 and 3 with money a, b and c give one bean
		// with value [a, b, c].
		for (RepairBean bean : repair.get(R.id.btn_ditan))
		{
			int index = isAtList(bean, tempList);
			if (index != -1)
			{
				// 表示在集合中
				int weight = Integer.parseInt(bean.weight);
				tempList.get(index).value[weight - 1] = bean.money;
				tempList.get(index).localValue[weight - 1] = bean.money;
			} else
			{
				int weight = Integer.parseInt(bean.weight);
				bean.value[weight - 1] = bean.money;
				bean.localValue[weight - 1] = bean.money;
				tempList.add(bean);
			}
		}
		repair.get(R.id.btn_ditan).clear();
		repair.put(R.id.btn_ditan, tempList);
	}

	// 合并钣金各级权重的值，默认取第三级
	public ArrayList<RepairBean> dealWeight(ArrayList<RepairBean> list)
	{
		ArrayList<RepairBean> tempList = new ArrayList<RepairBean>();
		for (RepairBean bean : list)
		{
			if (bean.type.equals("钣金"))
			{
				int index = isAtList(bean, tempList);
				if (index != -1)
				{
					// 表示在集合中
					int weight = Integer.parseInt(bean.weight);
					tempList.get(index).value[weight - 1] = bean.money;
					tempList.get(index).localValue[weight - 1] = bean.money;
					// Sheet metal defaults to level 3, so money always follows value[2]. If only
					// levels 1 and 2 arrived, money is whatever value[2] already held.
					tempList.get(index).money = tempList.get(index).value[2];
				} else
				{
					int weight = Integer.parseInt(bean.weight);
					bean.value[weight - 1] = bean.money;
					bean.localValue[weight - 1] = bean.money;
					bean.weight = "3";
					bean.money = bean.value[2];
					tempList.add(bean);
				}
			} else
				tempList.add(bean);
		}
		return tempList;
	}

	public int isAtList(RepairBean rb, ArrayList<RepairBean> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (rb.equals(list.get(i)))
				return i;
		}
		return -1;
	}

	public void loadData()
	{
		// With an empty server time, that time is fetched first instead of loading data. A null
		// value throws.
		if (this.getLossCarInfo().serverTimeTool.equals(""))
		{
			getServerTime();
		} else
		{

			showProgress("加载数据");
			new SearchTask().execute();
		}
	}

	/**
	 * 按 isAnd 把暂存的项目分到各个列表
	 */
	public void getManhour()
	{
		// all_list_tab is static, so clearing it affects every instance. The two other lists must
		// already exist.
		this.all_list_tab.clear();
		this.other_list_tab.clear();
		this.other_list_tab_other.clear();
		for (int i = 0; i < btnArray.length; i++)
		{
			// Every id in btnArray needs an entry in repair, or the loop meets null.
			for (RepairBean bean : repair.get(btnArray[i]))
			{
				switch (bean.isAnd)
				{
				case 1:
					if (bean.type.equals("钣金"))
					{
						// Sheet metal in isAnd 1 defaults to level 2, while dealWeight uses level
						// 3.
						bean.weight = "2";
						bean.money = bean.value[1];
					}
					all_list_tab.add(bean);
					break;
				case 2:
					other_list_tab.add(bean);
					break;
				case 3:
					other_list_tab_other.add(bean);
					break;
				default:
					// Items with an isAnd outside 1 to 3 are only logged and left out of every
					// list.
					Log.d("com.draberia.msurvey.toolsetloss", bean.isAnd + "");
					break;
				}
			}
		}
	}

	public void initPartIdList()
	{
		// Each call appends, so a second call duplicates the ids. btn_ditan is not in this list.
		partIdList.add(R.id.btn1);
		partIdList.add(R.id.btn2);
		partIdList.add(R.id.btn3);
		partIdList.add(R.id.btn4);
		partIdList.add(R.id.btn5);
		partIdList.add(R.id.btn6);
		partIdList.add(R.id.btn7);
		partIdList.add(R.id.btn8);
		partIdList.add(R.id.btn9);
		partIdList.add(R.id.btn10);
		partIdList.add(R.id.btn11);
		partIdList.add(R.id.btn12);
		partIdList.add(R.id.btn13);
		partIdList.add(R.id.qdfbl);
		partIdList.add(R.id.hdfbl);
		partIdList.add(R.id.btn_zhu);
		partIdList.add(R.id.btn_lun);
		partIdList.add(R.id.btn_boli);
		partIdList.add(R.id.btn_deng);
	}

	public String getVehGradeId()
	{
		String VehGroupID = mSetLossCar.VehGroupID;
		// sqlType 1 takes gradeId in place of VehGroupID.
		if (1 == mSetLossCar.sqlType)
		{
			VehGroupID = mSetLossCar.gradeId;
		}
		return Vehicle.getArgs(VehGroupID);
	}

	public String getCompanyId()
	{
		String province = ((MSurvey) getApplication()).getProvinceCom();
		return Vehicle.getArgs(province);
	}

	public String getParentId()
	{
		String parentId = ((MSurvey) getApplication()).getParentCom();
		return Vehicle.getArgs(parentId);
	}

	public String getCarCode()
	{
		String theCarCode = ((MSurvey) getApplication()).isBrankType() ? mSetLossCar.smodelcode
				: mSetLossCar.typeId;
		return theCarCode;
	}

	/**
	 * 查询配件时调用
	 * 
	 * @param v
	 */

	private void requestPartPriceRef(final View v)
	{
		final int id = v.getId();
		NetTask task = new NetTask("0102078")
		{
			@Override
			protected void onResponse(NetTask task, Element result)
			{
				Element partEle = XMLHelper.getSub(result,
						"returnResultComponent");
				NodeList cmpList = partEle.getElementsByTagName("Item");
				for (int i = 0; i < cmpList.getLength(); i++)
				{
					Element item = (Element) cmpList.item(i);
					String Ycljh = XMLHelper.get(item, "Ycljh");
					double RefPrice = XMLHelper.getD(item,
							"RefPrice");
					String PriceUpdatedType = XMLHelper.get(item,
							"PriceUpdatedType");
					setPartPriceRef(Ycljh,
							mSetLossCar.chgCompSet, RefPrice,
							PriceUpdatedType);
				}
				// The five group buttons open the popup. Other buttons set mShowPopWhen2 before
				// showSingleData.
				if (id == R.id.btn_zhu || id == R.id.btn_lun
						|| id == R.id.btn_boli || id == R.id.btn_deng
						|| id == R.id.btn_ditan)
				{
					showPop(v, false);
				} else
				{
					mShowPopWhen2 = true;
					showSingleData(v, id);
				}
			}

			@Override
			protected void handleErr(String respCode, String respMsg)
			{
				super.handleErr(respCode, respMsg);
			};
		};

		Document doc = task.getDocumnet();
		Element list = doc.createElement("requestComponent");
		task.addParameter(list);
		String comCode = ((MSurvey) getApplication()).getComCode();
		for (int i = 0; i < partQueryList.size(); i++)
		{

			String sysCode = partQueryList.get(i).detailPartId;
			// Items with no detailPartId are skipped, so the request may carry an empty
			// requestComponent. The response is matched back by Ycljh, which is sent as
			// orginalPartCode.
			if (sysCode == null || sysCode.length() <= 0)
			{
				continue;
			}
			Element item = doc.createElement("Item");
			list.appendChild(item);
			XMLHelper.addParam(doc, item, "ChgCompSet",
					mSetLossCar.chgCompSet);
			XMLHelper.addParam(doc, item, "Ycljh",
					partQueryList.get(i).orginalPartCode);
			XMLHelper.addParam(doc, item, "ItemKind",
					mSetLossCar.chgPriceType);
			XMLHelper.addParam(doc, item, "PriceSource", comCode);
			XMLHelper.addParam(doc, item, "LjbzbId",
					partQueryList.get(i).repair_id);
		}
		// The same isBrankType switch picks both the data source flag and, through getCarCode, the
		// vehicle code, so the two stay consistent.
		task.addParameter("DataSourceFlag", ((MSurvey) getApplication())
				.isBrankType() ? "ds" : "jy");
		task.addParameter("VehBrandCode", mSetLossCar.brandCode);
		task.addParameter("VehCertainId", getCarCode());
		sendTask(task);
	}

	/**
	 * This overload only writes reference prices into the given list and opens no popup.
	 */
	private void requestPartPriceRef(final ArrayList<RepairBean> rBeanList)
	{
		NetTask task = new NetTask("0102078")
		{
			@Override
			protected void onResponse(NetTask task, Element result)
			{
				Element partEle = XMLHelper.getSub(result,
						"returnResultComponent");
				NodeList cmpList = partEle.getElementsByTagName("Item");
				for (int i = 0; i < cmpList.getLength(); i++)
				{
					Element item = (Element) cmpList.item(i);
					String Ycljh = XMLHelper.get(item, "Ycljh");
					double RefPrice = XMLHelper.getD(item,
							"RefPrice");
					String PriceUpdatedType = XMLHelper.get(item,
							"PriceUpdatedType");
					setPartPriceRef(rBeanList, Ycljh,
							mSetLossCar.chgCompSet, RefPrice,
							PriceUpdatedType);
				}
			}

			@Override
			protected void handleErr(String respCode, String respMsg)
			{
				super.handleErr(respCode, respMsg);
			};
		};

		Document doc = task.getDocumnet();
		Element list = doc.createElement("requestComponent");
		task.addParameter(list);
		String comCode = ((MSurvey) getApplication()).getComCode();
		for (int i = 0; i < rBeanList.size(); i++)
		{

			String sysCode = rBeanList.get(i).detailPartId;
			if (sysCode == null || sysCode.length() <= 0)
			{
				continue;
			}
			Element item = doc.createElement("Item");
			list.appendChild(item);
			XMLHelper.addParam(doc, item, "ChgCompSet",
					mSetLossCar.chgCompSet);
			XMLHelper.addParam(doc, item, "Ycljh",
					rBeanList.get(i).orginalPartCode);
			XMLHelper.addParam(doc, item, "ItemKind",
					mSetLossCar.chgPriceType);
			XMLHelper.addParam(doc, item, "PriceSource", comCode);
			XMLHelper.addParam(doc, item, "LjbzbId",
					rBeanList.get(i).repair_id);
		}
		task.addParameter("DataSourceFlag", ((MSurvey) getApplication())
				.isBrankType() ? "ds" : "jy");
		task.addParameter("VehBrandCode", mSetLossCar.brandCode);
		task.addParameter("VehCertainId", getCarCode());
		sendTask(task);
	}

}
