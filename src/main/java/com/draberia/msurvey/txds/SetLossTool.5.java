package com.draberia.msurvey.txds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;

/**
 * Screen that apportions negotiated prices across loss items by repair type, parts residual value
 * and the overall labour total.
 */
public class SetLossTool extends SetLossToolBase
						 implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,View.OnLongClickListener,
							 		CompoundButton.OnCheckedChangeListener{

	/** 是否选中普遍调价复选框 */
	private boolean is_selected_banjin;
	private boolean is_selected_penqi;
	private boolean is_selected_chaizhuang;
	private boolean is_selected_other;
	private boolean is_selected_gszj;

	private AlertDialog dialog;//弹窗
	
	/**
	 * Builds and shows the negotiation dialog. Each field starts with the current total for its
	 * category, and the apply button writes only the checked categories back.
	 */
	private void showJineDlg(){
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_demo_money, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		// The flags are fields and outlive a dialog, so they are cleared on each open. The
		// checkbox listeners below only fire on a change, so a stale true would otherwise apply a
		// category nobody ticked.
		is_selected_banjin = false;is_selected_penqi = false;
		is_selected_chaizhuang = false;is_selected_other = false;is_selected_gszj = false;
		
		final EditText  edit_setloss_banjin_dlg = (EditText) layout.findViewById(R.id.edt_setloss_banjin_count);
		check_Num(edit_setloss_banjin_dlg);
		
		final EditText  edit_setloss_penqi_dlg = (EditText) layout.findViewById(R.id.edt_setloss_penqi_count);
		check_Num(edit_setloss_penqi_dlg);
		
		final EditText  edit_setloss_chaizhuang_dlg = (EditText) layout.findViewById(R.id.edt_setloss_chaizhuang_count);
		check_Num(edit_setloss_chaizhuang_dlg);
		
		final EditText  edit_setloss_other_dlg = (EditText) layout.findViewById(R.id.edt_setloss_other_count);
		check_Num(edit_setloss_other_dlg);
		
		final EditText  edit_setloss_count_dlg = (EditText) layout.findViewById(R.id.edt_setloss_count);
		check_Num(edit_setloss_count_dlg);
		
		final EditText  edit_setloss_fuliao_dlg = (EditText) layout.findViewById(R.id.edt_setloss_acc);
		check_Num(edit_setloss_fuliao_dlg);
		
		final TextView text_setloss_huanjian_dlg = (TextView) layout.findViewById(R.id.edt_setloss_part);
		
		final EditText  edit_setloss_canzhi_dlg = (EditText) layout.findViewById(R.id.edt_setloss_canzhi);
		check_Num(edit_setloss_canzhi_dlg);
		
		final TextView text_setloss_zongjia_dlg = (TextView) layout.findViewById(R.id.edt_setloss_count_all);
		// Focus starts on the read-only total so that no edit field gains focus on open. An edit
		// field's focus listener would tick its checkbox straight away.
		text_setloss_zongjia_dlg.setFocusable(true);
		text_setloss_zongjia_dlg.requestFocus();
		
		final CheckBox mCBox_setloss_banjin_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_banjin);
		final CheckBox mCBox_setloss_penqi_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_penqi);
		final CheckBox mCBox_setloss_chaizhuang_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_chaizhuang);
		final CheckBox mCBox_setloss_other_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_other);
		final CheckBox mCBox_setloss_gszj_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_gszj);
		final CheckBox mCBox_setloss_canzhi_dlg = (CheckBox) layout.findViewById(R.id.cbox_setloss_canzhi);
		
		edit_setloss_banjin_dlg.setText(getCount("钣金")+"");
		edit_setloss_banjin_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					// While the labour total is ticked, the four single-type boxes are held
					// unchecked. setClickable(false) only blocks taps, not setChecked from code,
					// so this guard is what keeps them off.
					if(!is_selected_gszj)
						mCBox_setloss_banjin_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_penqi_dlg.setText(getCount("喷漆")+"");
		edit_setloss_penqi_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					if(!is_selected_gszj)
						mCBox_setloss_penqi_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_chaizhuang_dlg.setText(getCount("拆装")+"");
		edit_setloss_chaizhuang_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					if(!is_selected_gszj)
						mCBox_setloss_chaizhuang_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_other_dlg.setText(getCount("other")+"");
		edit_setloss_other_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					if(!is_selected_gszj)
						mCBox_setloss_other_dlg.setChecked(true);
				}
			}
		});
		
		// Focusing the total labour field ticks its box, which in turn unticks and locks the four
		// single-type boxes.
		edit_setloss_count_dlg.setText(getCount("gongshi")+"");
		edit_setloss_count_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					mCBox_setloss_gszj_dlg.setChecked(true);
				}
			}
		});
		
		edit_setloss_canzhi_dlg.setText(getCount("canzhi")+"");
		edit_setloss_canzhi_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {//获得焦点时勾选对应复选框
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					mCBox_setloss_canzhi_dlg.setChecked(true);
				}
			}
		});
		
		// Parts, accessories and grand total are shown but have no checkbox and are never
		// apportioned here.
		edit_setloss_fuliao_dlg.setText(getCount("fuliao")+"");
		text_setloss_huanjian_dlg.setText(getCount("huanjian")+"");
		text_setloss_zongjia_dlg.setText(getCount("zongjia")+"");
		
		mCBox_setloss_banjin_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {
				is_selected_banjin = isChecked;
			}
		});
		
		mCBox_setloss_penqi_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {
				is_selected_penqi = isChecked;
			}
		});
		
		mCBox_setloss_chaizhuang_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {
				is_selected_chaizhuang = isChecked;
			}
		});
		
		mCBox_setloss_other_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {
				is_selected_other = isChecked;
			}
		});
		
		mCBox_setloss_gszj_dlg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// The labour total and the four single-type categories are mutually exclusive, so they
			// are never applied in the same pass.
			public void onCheckedChanged(CompoundButton CBox, boolean isChecked) {//选中工时总价时取消并禁用其他工时复选框
				is_selected_gszj = isChecked;
				if(is_selected_gszj){
					mCBox_setloss_banjin_dlg.setClickable(false);
					mCBox_setloss_banjin_dlg.setChecked(false);
					is_selected_banjin = false;
					mCBox_setloss_penqi_dlg.setClickable(false);
					mCBox_setloss_penqi_dlg.setChecked(false);
					is_selected_penqi = false;
					mCBox_setloss_chaizhuang_dlg.setClickable(false);
					mCBox_setloss_chaizhuang_dlg.setChecked(false);
					is_selected_chaizhuang = false;
					mCBox_setloss_other_dlg.setClickable(false);
					mCBox_setloss_other_dlg.setChecked(false);
					is_selected_other = false;
				}else{
					mCBox_setloss_banjin_dlg.setClickable(true);
					mCBox_setloss_penqi_dlg.setClickable(true);
					mCBox_setloss_chaizhuang_dlg.setClickable(true);
					mCBox_setloss_other_dlg.setClickable(true);
				}
			}
		});
		
		Button mButton = (Button) layout.findViewById(R.id.btn_setloss_all);
		// Categories run in a fixed order: sheet metal, paint, removal, other, labour total,
		// residual. Each one checks its value against a cap. A value over its cap returns at once,
		// so the categories already applied keep their new amounts, while later ones and the field
		// refresh at the end are skipped.
		mButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
				if(is_selected_banjin){
					String newValue = edit_setloss_banjin_dlg.getText().toString();
					double tempCount = 0.00;
					for(RepairBean rBean : mRepairList){//计算指定维修类型项目的费用总价
						if(rBean.type.equals("钣金")){
							// Items with isDef 1 use their loss money. The others use unit price
							// times the local factor times 10 times the rate. For example, money
							// 50, factor 1.2 and rate 1.1 give 50 × 1.2 × 10 × 1.1 = 660.
							if(1 == rBean.isDef)
								tempCount += getLossMoney(rBean)
										* getLossCarInfo().repairManHourAdjustRate;
							else//单价乘以10
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* 10 * getLossCarInfo().repairManHourAdjustRate;
						}
					}
					if(Double.parseDouble(newValue)>tempCount){
						showToast("钣金协商价格不能超过:" + Util.forShort(tempCount),0);
						edit_setloss_banjin_dlg.setText(getCount("钣金")+"");
						return ;
					}
					SetFentan(newValue,"钣金");
				}
				if(is_selected_penqi){
					String newValue = edit_setloss_penqi_dlg.getText().toString();
					double tempCount = 0.00;
					for(RepairBean rBean : mRepairList){
						if(rBean.type.equals("喷漆")){
							// Paint skips the ×10, so the same inputs give 50 × 1.2 × 1.1 = 66.
							if(1 == rBean.isDef)
								tempCount += getLossMoney(rBean)
										* getLossCarInfo().repairManHourAdjustRate;
							else
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* getLossCarInfo().repairManHourAdjustRate;
										//不进行*10操作
						}
					}
					if(Double.parseDouble(newValue)>tempCount){
						showToast("喷漆协商价格不能超过:" + Util.forShort(tempCount),0);
						edit_setloss_penqi_dlg.setText(getCount("喷漆")+"");
						return ;
					}
					SetFentan(newValue,"喷漆");
				}
				if(is_selected_chaizhuang){
					String newValue = edit_setloss_chaizhuang_dlg.getText().toString();
					double tempCount = 0.00;
					for(RepairBean rBean : mRepairList){//计算指定维修类型项目的费用总价
						if(rBean.type.equals("拆装")){
							if(1 == rBean.isDef)
								tempCount += getLossMoney(rBean)
										* getLossCarInfo().repairManHourAdjustRate;
							else//拆装的单价要取*10
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* 10 * getLossCarInfo().repairManHourAdjustRate;
						}
					}
					if(Double.parseDouble(newValue)>tempCount){
						showToast("拆装协商价格不能超过:" + Util.forShort(tempCount),0);
						edit_setloss_chaizhuang_dlg.setText(getCount("拆装")+"");
						return ;
					}
					SetFentan(newValue,"拆装");
					
					
				}
				if(is_selected_other){
					String newValue = edit_setloss_other_dlg.getText().toString();
					double tempCount = 0.00;
					for(RepairBean rBean : mRepairList){//计算指定维修类型项目的费用总价
						// "Other" means every type except the three named ones. This must match
						// the "other" branch of getCount, or the cap and the shown total cover
						// different items.
						if(!rBean.type.equals("钣金") && !rBean.type.equals("喷漆")
								&& !rBean.type.equals("拆装")){//此为其他的执行逻辑
							if(1 == rBean.isDef)
								tempCount += getLossMoney(rBean)
										* getLossCarInfo().repairManHourAdjustRate;
							else//单价乘以10
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* 10 * getLossCarInfo().repairManHourAdjustRate;
						}
					}
					if(Double.parseDouble(newValue)>tempCount){
						showToast("其他协商价格不能超过:" + Util.forShort(tempCount),0);
						edit_setloss_other_dlg.setText(getCount("other")+"");
						return ;
					}
					SetFentan(newValue,"other");
					
				}
				if(is_selected_gszj){
					String newValue = edit_setloss_count_dlg.getText().toString();
					// Only the labour total rejects zero. Single categories may be set to 0.
					if(0 == Double.parseDouble(newValue)){
						showToast("分摊金额不能为0", 0);//判断总价是否为0
						edit_setloss_count_dlg.setText(getCount("gongshi")+"");
						return;
					}
					double tempCount = 0.00;
					for(RepairBean rBean : mRepairList){//计算指定维修类型项目的费用总价
						// The cap covers every repair item, with the same per-type rule as above:
						// paint without ×10, all others with it.
						if(1 == rBean.isDef)
							tempCount += getLossMoney(rBean)
									* getLossCarInfo().repairManHourAdjustRate;
						else{
							if(rBean.type.equals("喷漆"))
								tempCount += UIHelper.getDouble(rBean.money)
										* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
										* getLossCarInfo().repairManHourAdjustRate;
							else
								tempCount += UIHelper.getDouble(rBean.money)
									* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
									* 10 * getLossCarInfo().repairManHourAdjustRate;
						}
					}
					if(Double.parseDouble(newValue)>tempCount){
						showToast("协商价格不能大于每个维修项目的本地价乘以工时上调比率的合计:" + Util.forShort(tempCount),0);
						edit_setloss_count_dlg.setText(getCount("gongshi")+"");
						return ;
					}
					// The labour total goes through setFentan(double), not the per-type
					// SetFentan(String, String).
					setFentan(UIHelper.getDouble(newValue));
				}
				// Residual has no flag field and reads its checkbox directly. Its cap is the shown
				// price of the parts whose isRece is 0.
				if(mCBox_setloss_canzhi_dlg.isChecked()){
					String newValue = edit_setloss_canzhi_dlg.getText().toString();
					double tempCount = 0.00;
					for(RepairBean rBean : mPartList){
						if(rBean.isRece == 0 && getShowMoney(rBean) != 0)
							tempCount += getShowMoney(rBean);
					}
					if(UIHelper.getDouble(newValue)>tempCount){
						showToast("残值不能超过零件定损价格:" + Util.forShort(tempCount),0);
						edit_setloss_canzhi_dlg.setText(getCount("canzhi")+"");
						return ;
					}
					fentanRemnant(Double.parseDouble(newValue));
				}
				// Every field is reloaded from the recomputed totals, so the dialog shows the
				// apportioned results rather than the typed input.
				edit_setloss_banjin_dlg.setText(getCount("钣金")+"");
				edit_setloss_penqi_dlg.setText(getCount("喷漆")+"");
				edit_setloss_chaizhuang_dlg.setText(getCount("拆装")+"");
				edit_setloss_other_dlg.setText(getCount("other")+"");
				edit_setloss_count_dlg.setText(getCount("gongshi")+"");
				text_setloss_zongjia_dlg.setText(getCount("zongjia")+"");
				updatePartView(mCheckModel);
		}});
		
		// Both buttons run setLossCount before closing. Apportioning done with the apply button is
		// not undone by either.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setLossCount();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setLossCount();						
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	//按照类型获取定损金额合计
	private double getCount(String type){
		double count = 0;
		if(type.equals("fuliao")){
			for(RepairBean bean : mAccList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			count = Util.forShort(count);
			return count;
		}else if(type.equals("huanjian")){
			for(RepairBean bean : mPartList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			count = Util.forShort(count);
			return count;
		}else if(type.equals("canzhi")){
			for(RepairBean bean : mPartList){
				double parseInt = bean.remnant;
				count += parseInt;
			}
			count = Util.forShort(count);
			return count;
		}else if(type.equals("zongjia")){
			for(RepairBean bean : mAccList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			for(RepairBean bean : mPartList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			for(RepairBean bean : mRepairList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			count = Util.forShort(count + mAccessory);
			return count;
		}else if(type.equals("gongshi")){
			for(RepairBean bean : mRepairList){
				double parseInt = getLossMoney(bean);
				count += parseInt;
			}
			count = Util.forShort(count);
			return count;
		}else if(type.equals("other")){
			for(RepairBean bean : mRepairList){
				if(!bean.type.equals("钣金") && !bean.type.equals("喷漆")
						&& !bean.type.equals("拆装")){
					double parseInt = getLossMoney(bean);
					count += parseInt;
				}
			}
			count = Util.forShort(count);
			return count;
		}
		else{
			for(RepairBean bean : mRepairList){
				if(type.equals(bean.type)){
					double parseInt = getLossMoney(bean);
					count += parseInt;
				}
			}
			count = Util.forShort(count);
			return count;
		}
	}
	
	/**
	 * Parses the typed value and passes it with its type key to SetFentanProcess.
	 */
	public void SetFentan(String newValue,String type){
		SetFentanProcess(Double.parseDouble(newValue),type);
	}
	
	public int sqlType;
	private EditText edt_setloss_acc;
	private EditText edt_setloss_other_count;
	private EditText edt_setloss_chaizhuang_count;
	private TextView edt_setloss_part;
	private EditText edt_setloss_canzhi;
	private TextView edt_setloss_count_all;
	private SlidingUpPanelLayout layout;
	private boolean mCheckModel;
	
}
