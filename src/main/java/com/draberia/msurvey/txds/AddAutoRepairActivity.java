/*
 * Lets the user add one labour item, either picked from suggestions for the chosen repair group or
 * typed freely, and hands it back to the calling screen through setResult. Each group selection
 * queries ManHourSmall.getRepairInfo, then replaces the name field's adapter and its click
 * listener. A picked suggestion fills selRepair, maxRepair, localFee and repairID, and the fee
 * field. save() later reads those fields to decide default versus custom, apply the matching cap
 * and reject duplicates. getCountFee and getMax turn bean values into amounts using
 * typeSmallLocal_4S_Sc and the rates from getLossCarInfo().
 */
package com.draberia.msurvey.txds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.ReciListAdapter;
import com.draberia.msurvey.R;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.util.Util;

import java.util.ArrayList;

/**
 * 自定义工时
 */
public class AddAutoRepairActivity extends SetLossToolBase {
	/**
	 * level is only read in save() for the "低碳" and "钣金" types; its layout is shown only for the
	 * first two group codes.
	 */
	private Spinner group,level;
	private AutoCompleteTextView mEdt_name;
	private EditText fee,repairTime;
	/**
	 * Recomputed on every save() from selRepair, so the initial value never reaches the result.
	 */
	private int isDef = 1;//1为自定义项目,0为默认项目
	/**
	 * Stays "" until a suggestion is picked, so a typed name that is not blank can never match it
	 * before then and is treated as custom.
	 */
	private String selRepair = "";//当前选择的项目名称
	/**
	 * repairID keeps the last picked id even if the name is edited afterwards. localFee holds
	 * either a "1,a,2,b,3,c" grade string, the bean's own localFee, or money divided by the local
	 * factor for custom items.
	 */
	private String localFee = "0",repairID = "";
	/**
	 * Cap for default items; Double.MAX_VALUE until a suggestion sets it.
	 */
	private double maxRepair = Double.MAX_VALUE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_auto_repair_txdx);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_label)).setText("自定义工时");
		this.addToolBarItem(R.id.btn_ok, R.string.add);
		addBackToolBarItem();
		
		mEdt_name = (AutoCompleteTextView) findViewById(R.id.edt_name);
		fee = (EditText)findViewById(R.id.edt_fee);
		check_Num(fee);
		
		group = (Spinner)findViewById(R.id.spn_group);
		//添加项目类型
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,Dic.repairGroupId.getTextArray());
		group.setAdapter(adapter);
		//添加工时等级
		level = (Spinner)findViewById(R.id.spn_level);
		ArrayAdapter<String> adapterLevel = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,Dic.repairGrade.getTextArray());
		level.setAdapter(adapterLevel);
		
		//工时等级布局
		final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.ll_weight);
		
		//查询工时相关数据
		MSurvey app = (MSurvey) getApplication();
		// Built once and reused by every group selection, so a later change to the loss car info
		// is not reflected here.
		final String sql = setSmall(app,getLossCarInfo());
		// Each selection swaps in a new adapter and listener, so clicks always resolve against the
		// list of the group currently selected.
		group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String type = Dic.repairGroupId.getCode(group);//项目类型
				// The first two codes show the grade layout and build localFee from three grades;
				// every other code hides it and copies the bean's localFee.
				if(type.equals("40288019136194dc011361e4cba70001")){
					linearLayout.setVisibility(View.VISIBLE);
					final ArrayList<RepairBean> repairList = ManHourSmall.getRepairInfo(sql,type);
					final ReciListAdapter mEdt_name_Adapter = new ReciListAdapter(repairList, AddAutoRepairActivity.this);
					mEdt_name.setAdapter(mEdt_name_Adapter);
					mEdt_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Making fee focusable and focusing it lets the user adjust the amount
							// filled in below.
							fee.setFocusable(true);
							fee.setFocusableInTouchMode(true);
							fee.requestFocus();
							RepairBean repairBean = (RepairBean) mEdt_name_Adapter.getItem(position);
							selRepair = repairBean.name;
							// Stored for save(), which rejects a default item whose money exceeds
							// it.
							maxRepair = getMax(repairBean);
							mEdt_name.setText(repairBean.name);
							fee.setText(""+getCountFee(repairBean));
							// Looks up the same-named rows for grades "1" to "3". For example,
							// rows with money 10 and 20 for grades 1 and 2 and no grade 3 give
							// "1,10,2,20,3,0".
							String value_0 = getLocalValue("1",repairBean.name,repairList);
							String value_1 = getLocalValue("2",repairBean.name,repairList);
							String value_2 = getLocalValue("3",repairBean.name,repairList);
							localFee = "1,"+value_0+",2,"+value_1+",3,"+value_2;
							repairID = repairBean.repair_id;
                            // weight is 1-based, so "2" selects position 1; a non-numeric weight
                            // makes parseInt throw.
                            level.setSelection(Integer.parseInt(repairBean.weight) - 1);
						}
					});

				}else if(type.equals("402880421845807d011845846fad0006")){
					linearLayout.setVisibility(View.VISIBLE);
					final ArrayList<RepairBean> repairList = ManHourSmall.getRepairInfo(sql,type);
					final ReciListAdapter mEdt_name_Adapter = new ReciListAdapter(repairList, AddAutoRepairActivity.this);
					mEdt_name.setAdapter(mEdt_name_Adapter);
					mEdt_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							fee.setFocusable(true);
							fee.setFocusableInTouchMode(true);
							fee.requestFocus();
							RepairBean repairBean = (RepairBean) mEdt_name_Adapter.getItem(position);
							selRepair = repairBean.name;
							maxRepair = getMax(repairBean);
							mEdt_name.setText(repairBean.name);
							fee.setText(""+getCountFee(repairBean));
							String value_0 = getLocalValue("1",repairBean.name,repairList);
							String value_1 = getLocalValue("2",repairBean.name,repairList);
							String value_2 = getLocalValue("3",repairBean.name,repairList);
							localFee = "1,"+value_0+",2,"+value_1+",3,"+value_2;
							repairID = repairBean.repair_id;
                            level.setSelection(Integer.parseInt(repairBean.weight) - 1);
						}
					});

				}else if(type.equals("402880851362666c0113626aafaf0003")){
					linearLayout.setVisibility(View.GONE);
					final ArrayList<RepairBean> repairList = ManHourSmall.getRepairInfo(sql, type);
					final ReciListAdapter mEdt_name_Adapter = new ReciListAdapter(repairList, AddAutoRepairActivity.this);
					mEdt_name.setAdapter(mEdt_name_Adapter);
					mEdt_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							fee.setFocusable(true);
							fee.setFocusableInTouchMode(true);
							fee.requestFocus();
							RepairBean repairBean = (RepairBean) mEdt_name_Adapter.getItem(position);
							selRepair = repairBean.name;
							maxRepair = getMax(repairBean);
							mEdt_name.setText(repairBean.name);
							fee.setText("" + getCountFee(repairBean));
							localFee = repairBean.localFee;
							repairID = repairBean.repair_id;
						}
					});

				}else if(type.equals("402880421845807d011845846fad0001")){
					linearLayout.setVisibility(View.GONE);
					final ArrayList<RepairBean> repairList = ManHourSmall.getRepairInfo(sql,type);
					final ReciListAdapter mEdt_name_Adapter = new ReciListAdapter(repairList, AddAutoRepairActivity.this);
					mEdt_name.setAdapter(mEdt_name_Adapter);
					mEdt_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							fee.setFocusable(true);
							fee.setFocusableInTouchMode(true);
							fee.requestFocus();
							RepairBean repairBean = (RepairBean) mEdt_name_Adapter.getItem(position);
							selRepair = repairBean.name;
							maxRepair = getMax(repairBean);
							mEdt_name.setText(repairBean.name);
							fee.setText("" + getCountFee(repairBean));
							localFee = repairBean.localFee;
							repairID = repairBean.repair_id;
						}
					});

				}else if(type.equals("40288019136194dc011361e50f090002")){
					linearLayout.setVisibility(View.GONE);
					final ArrayList<RepairBean> repairList = ManHourSmall.getRepairInfo(sql,type);
					final ReciListAdapter mEdt_name_Adapter = new ReciListAdapter(repairList, AddAutoRepairActivity.this);
					mEdt_name.setAdapter(mEdt_name_Adapter);
					mEdt_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							fee.setFocusable(true);
							fee.setFocusableInTouchMode(true);
							fee.requestFocus();
							RepairBean repairBean = (RepairBean) mEdt_name_Adapter.getItem(position);
							selRepair = repairBean.name;
							maxRepair = getMax(repairBean);
							mEdt_name.setText(repairBean.name);
							fee.setText("" + getCountFee(repairBean));
							localFee = repairBean.localFee;
							repairID = repairBean.repair_id;
						}
					});


				}else{
					linearLayout.setVisibility(View.GONE);
					final ArrayList<RepairBean> repairList = ManHourSmall.getRepairInfo(sql,type);
					final ReciListAdapter mEdt_name_Adapter = new ReciListAdapter(repairList, AddAutoRepairActivity.this);
					mEdt_name.setAdapter(mEdt_name_Adapter);
					mEdt_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							fee.setFocusable(true);
							fee.setFocusableInTouchMode(true);
							fee.requestFocus();
							RepairBean repairBean = (RepairBean) mEdt_name_Adapter.getItem(position);
							selRepair = repairBean.name;
							maxRepair = getMax(repairBean);
							mEdt_name.setText(repairBean.name);
							fee.setText("" + getCountFee(repairBean));
							localFee = repairBean.localFee;
							repairID = repairBean.repair_id;
						}
					});

				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}

	@Override
	public void clearRepairList(int rbuttonID) {

	}

	@Override
	public void clearPartList(int rbuttonID) {

	}
	@Override
	public void onClick(View v) {
		// super.onClick runs after the switch for every click, including btn_ok after save().
		switch (v.getId()) {
		case R.id.btn_ok:
			save();
			break;

		default:
			break;
		}
		super.onClick(v);
	}



	private void save() {
		// A blank or whitespace-only name stops here with a toast.
		if (mEdt_name.getText().toString() == null||mEdt_name.getText().toString().trim().length() == 0) {
			mEdt_name.requestFocus();
			showToast("项目名称不能为空",Toast.LENGTH_SHORT);
		}else if(fee.getText().toString() == null||fee.getText().toString().trim().length() == 0){
			showToast("维修金额不能为空",Toast.LENGTH_SHORT);
			fee.requestFocus();
		}else{
			Intent intent = new Intent(this,SetLossTool.class);
			// The code from the spinner is mapped to its text, which is what the type checks below
			// and the duplicate check compare against.
			String type  = Dic.repairGroupId.get(Dic.repairGroupId.getCode(group));//项目类型
			String repairName = mEdt_name.getText().toString().trim();
			// Exact match after trim decides default; picking "A" and then editing it to "A1"
			// makes the item custom.
			if(repairName.equals(selRepair)){
				isDef = 0;
			}else{
				isDef = 1;
			}
			// parseDouble throws on text that is not a number.
			double money = Double.parseDouble(fee.getText().toString());
			if(0==money){
				showToast("工时不能为0!",Toast.LENGTH_SHORT);
				return;
			}
			if(1==isDef){
				//如果是自定义项目.限制工时100W以内
				if(money > 1000000){
					showToast("自定义项目工时不能超过:1000000.0",Toast.LENGTH_SHORT);
					return;
				}
			}
			if(0==isDef){
				//如果是默认项目.工时不能超过默认配置工时
				if(money > maxRepair){
					showToast("修改工时不能超过:"+maxRepair,Toast.LENGTH_SHORT);
					return;
				}
			}
			// For custom items the unit value is derived back from money; money 300 with a factor
			// of 1.5 gives "200.0".
			if(1==isDef){
				//自定义工时,本地单价
				localFee = ""+(money/typeSmallLocal_4S_Sc(getLossCarInfo().sqlType));
			}
			String weight = "";
			// Only these two types carry a grade; for all others weight stays "". parseInt
			// requires the grade code to be an integer.
			if(type.equals("低碳") || type.equals("钣金")){
				weight = "" + Integer.parseInt(
                        Dic.repairGrade.getCodeByPos(level.getSelectedItemPosition()));
			}
			//同名同类型的项目不能重复添加
			for(RepairBean rBean:mRepairList){
				if(rBean.name.equals(repairName)&&rBean.type.equals(type)){
					showToast("当前项目已经添加！",Toast.LENGTH_SHORT);
					return;
				}
			}
			intent.putExtra("name", repairName);
			intent.putExtra("type", type);
			intent.putExtra("repairid", repairID);
			// money is sent as its double string, e.g. 150 becomes "150.0".
			intent.putExtra("money", "" + money);
			intent.putExtra("weight", weight);
			intent.putExtra("localFee", localFee);
			intent.putExtra("isDef", "" + isDef);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	/**
	 * When showFlag is 0 it computes money × factor × min(adjust rate, discount), with an extra
	 * ×10 except for "喷漆". It caps the result at getMax and writes it into rBean.show, so the bean
	 * is changed. Any other showFlag just returns the parsed show. For example, money "10", factor
	 * 2 and min 0.5 give 100, or 10 for "喷漆".
	 */
	public double getCountFee(RepairBean rBean){
		double ret;
		if("喷漆".equals(rBean.type)){
			if(0 == rBean.showFlag){
				ret = Double.parseDouble(rBean.money)*typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)
						*Math.min(getLossCarInfo().repairManHourAdjustRate,getLossCarInfo().manHourDiscount);
				double max = getMax(rBean);
				if(ret > max){
					ret = max;
				}
				rBean.show = ""+ret;
			}
		}else{
			if(0 == rBean.showFlag){
				ret = Double.parseDouble(rBean.money)*typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)*10
						*Math.min(getLossCarInfo().repairManHourAdjustRate,getLossCarInfo().manHourDiscount);
				double max = getMax(rBean);
				if(ret > max){
					ret = max;
				}
				rBean.show = ""+ret;
			}
		}
		return Double.parseDouble(rBean.show);
	}

	//系统默认配置最大工时
	public double getMax(RepairBean rBean) {
		double max = Double.MAX_VALUE;
		if("喷漆".equals(rBean.type)){
			max = Util.forShort(Double.parseDouble(rBean.localFee)
					*typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)*getLossCarInfo().repairManHourAdjustRate);
		}else{
			if(rBean.type.equals("低碳") || rBean.type.equals("钣金")){
				int weight = Integer.parseInt(rBean.weight) - 1;
				max = Double.parseDouble(rBean.localValue[weight])
						*typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)*10*getLossCarInfo().repairManHourAdjustRate;
			}else{
				max = Double.parseDouble(rBean.localFee)
						*typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)*10*getLossCarInfo().repairManHourAdjustRate;
			}
		}
		return max;
	}

	/**
	 * Scans the whole list, so with duplicate name and weight rows the last one wins; returns "0"
	 * when none match.
	 */
	public String getLocalValue(String weight,String name,ArrayList<RepairBean> list){
		String result = "0";
		for(RepairBean rBean:list){
			if(rBean.name.equals(name) && rBean.weight.equals(weight)){
				result = rBean.money;
			}
		}
		return result;
	}
}
