package com.draberia.msurvey.txds;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.txds.view.SlidingUpPanelLayout;
import com.draberia.msurvey.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SetLossTool extends SetLossToolBase implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,View.OnLongClickListener ,CompoundButton.OnCheckedChangeListener{
	public static ArrayList<RepairBean> other_list_tab_element = new ArrayList<RepairBean>();
	
	public SetlossCarInfo mSetLossCar;

	private SparseArray<ArrayList<RepairBean>> repair;
	private Button btn_zhu;
	private Button btn_lun;
	private Button btn_boli;
	private Button btn_deng;
	private Button btn_ditan;
	private MyListAdapter2 mAdapter4;
	private SlidingUpPanelLayout layout;

	private class MyListAdapter2 extends BaseAdapter{
		private List<RepairBean> mList;
		private Context mContext;
		public View mView;
		public TextView mTextView;
		private ArrayAdapter<String> spAdapter; 
		public  boolean isUp;//true 主项目  ，  false  辅助项目
		
		
		
		public MyListAdapter2(Context mContext,List<RepairBean> list,View mView,TextView mTextView,boolean isMain){
			this.mList=list;
			this.mContext=mContext;
			this.mView=mView;
			this.mTextView=mTextView;
			this.isUp=isMain;
		} 
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Adds getLossMoney over every item, then rounds the sum with Util.forShort.
		 */
		public double getListCount(){
			double count=0;
			for(RepairBean bean:mList){
				count=count+getLossMoney(bean);
			}
			return Util.forShort(count);
		}
		
		private List<String> spList;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The order of these labels matters: weight is always position + 1.
			spList=new ArrayList<String>();
			spList.add("轻微");
			spList.add("一般");
			spList.add("较重");
			
			
			RepairBean repairBean=mList.get(position);

			// convertView is ignored, so every call inflates a fresh row. Its listeners capture
			// only this row's bean.
			View view=View.inflate(mContext, R.layout.popup_item_main, null);

			TextView item_name = (TextView) view.findViewById(R.id.item_name);
			TextView tv_repair_type = (TextView) view.findViewById(R.id.tv_repair_type);
			EditText item_money = (EditText) view.findViewById(R.id.item_money);
			Spinner sp_weight = (Spinner) view.findViewById(R.id.sp_weight);

			item_name.setText(repairBean.name);
			tv_repair_type.setText(repairBean.type);

			RelativeLayout layout_item_delete = (RelativeLayout) view.findViewById(R.id.layout_item_delete);
			layout_item_delete.setVisibility(View.GONE);
			LinearLayout ll_sign = (LinearLayout) view.findViewById(R.id.ll_sign);
			ll_sign.setVisibility(View.GONE);
			if(isUp){//显示重量

				double ds = getLossMoney(repairBean);

				item_money.setText(""+ds);
				item_money.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						String show=s.toString();
					
						double money_text;
						
						int index1=show.indexOf(".");
						
						// A decimal point after the first character allows at most two decimals.
						// For "12.345" the last character is dropped to give "12.34". That setText
						// re-enters this watcher before this call carries on with the shortened
						// text.
						if(index1>0){
							
							if(((show.length()-index1)-1)>2){
								
								show=show.substring(0,show.length()-1); 

								item_money.setText(show); 
							}
							// With exactly two decimals the cursor is moved to the end.
							if(2==(show.length()-index1)-1){
								try{
									item_money.setSelection(show.length());	
								}catch(Exception ex){
									}
							}
						}
						
						// Text that does not parse, such as an empty field or ".", counts as 0.
						try{
							money_text=Double.parseDouble(show);
						}catch(Exception ex){
							money_text=0;
						}
						double max=getMax(repairBean);
						// Amounts above getMax are replaced by the max. Clearing and appending
						// fires this watcher again with that value.
						if(money_text>max){
							showToast("工时金额不能超出上调比率："+getLossCarInfo().repairManHourAdjustRate, Toast.LENGTH_SHORT);  
							s.clear();
							s.append(max+"");
							money_text=max;
						}
						
						double ws=money_text;
						
						
						
						// showFlag 1 marks the amount as entered by hand. The spinner listener
						// keeps such an amount unless the weight changes.
						repairBean.showFlag=1;
						repairBean.show=""+ws;
				
						mTextView.setText(""+mAdapter4.getListCount());
						
						
						setLossCount();
					}
				});
				
				
				sp_weight.setVisibility(View.VISIBLE);

				//设置程度选择的下拉
				spAdapter=new ArrayAdapter<String>(SetLossTool.this, R.layout.simple_spinner_item, spList);
				
				sp_weight.setAdapter(spAdapter);
				
				// weight is stored as a 1-based string, so "1" selects index 0 (轻微). A non-numeric
				// weight throws here while the row is being built.
				sp_weight.setSelection(Integer.parseInt(repairBean.weight)-1);
				sp_weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View itemView,
							int item, long id) {
						
						// This listener also fires when the spinner applies its first selection. A
						// manual amount (showFlag 1) at the same weight is kept. A changed weight,
						// or an amount that was never edited, is reset to the preset for that
						// weight.
						if(
								(Integer.parseInt(repairBean.weight)!=(item+1))||
								(1!=repairBean.showFlag)
									){
							repairBean.weight=""+(item+1);
							// value is indexed by spinner position 0..2, so it needs an entry for
							// each of the three degrees.
							repairBean.money=repairBean.value[item];
							repairBean.showFlag=0;//系统默认
						}

						item_money.setText(""+getLossMoney(repairBean));
						mTextView.setText(""+mAdapter4.getListCount());
						setLossCount();
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						
					}
					
				});
			}else{
				
				// Rows that are not main items are reset on every getView and are not focusable,
				// so their amount cannot be edited.
				repairBean.reset();
				double ds = getLossMoney(repairBean);
				
				item_money.setText(""+ds);

				item_money.setFocusable(false);
				
			}
			
			return view;
		}
	}

	/**
	 * Loads part info into the static list off the UI thread. requestPartPriceRef then runs on the
	 * UI thread once loading finishes.
	 */
	private class SearchPartTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			other_list_tab_element=ManHourSmall.getPartInfo(1);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			requestPartPriceRef();
		}
		
	}
	/**
	 * Builds one repair list per part button, keyed by the button's view id.
	 */
	private class SearchTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			String sql=ManHourSmall.setSmall((MSurvey)getApplication(), getLossCarInfo());

			ManHourSmall.setRepairParam(getVehGradeId(), getCompanyId(), getParentId(), mSetLossCar);


			String bwbm1=getBwbmById(R.id.btn1);
			String bwbm2=getBwbmById(R.id.btn2);
			String bwbm3=getBwbmById(R.id.btn3);
			String bwbm4=getBwbmById(R.id.btn4);
			String bwbm5=getBwbmById(R.id.btn5);
			String bwbm6=getBwbmById(R.id.btn6);
			String bwbm7=getBwbmById(R.id.btn7);
			String bwbm8=getBwbmById(R.id.btn8);
			String bwbm9=getBwbmById(R.id.btn9);
			String bwbm10=getBwbmById(R.id.btn10);
			String bwbm11=getBwbmById(R.id.btn11);
			String bwbm12=getBwbmById(R.id.btn12);
			String bwbm13=getBwbmById(R.id.btn13);
			String bwbm14=getBwbmById(R.id.qdfbl);
			String bwbm15=getBwbmById(R.id.hdfbl);
			String bwbm16=getBwbmById(R.id.btn_zhu);
			String bwbm17=getBwbmById(R.id.btn_lun);
			String bwbm18=getBwbmById(R.id.btn_boli);
			String bwbm19=getBwbmById(R.id.btn_deng);
			String bwbm20=getBwbmById(R.id.btn_ditan);
			
			ArrayList<RepairBean> list1=ManHourSmall.getDataListByBwbm(sql, bwbm1,1);
			list1=dealWeight(list1);
			ArrayList<RepairBean> list2=ManHourSmall.getDataListByBwbm(sql, bwbm2,1);
			list2=dealWeight(list2);
			ArrayList<RepairBean> list3=ManHourSmall.getDataListByBwbm(sql, bwbm3,1);
			list3=dealWeight(list3);
			ArrayList<RepairBean> list4=ManHourSmall.getDataListByBwbm(sql, bwbm4,1);
			list4=dealWeight(list4);
			ArrayList<RepairBean> list5=ManHourSmall.getDataListByBwbm(sql, bwbm5,1);
			list5=dealWeight(list5);
			ArrayList<RepairBean> list6=ManHourSmall.getDataListByBwbm(sql, bwbm6,1);
			list6=dealWeight(list6);
			ArrayList<RepairBean> list7=ManHourSmall.getDataListByBwbm(sql, bwbm7,1);
			list7=dealWeight(list7);
			ArrayList<RepairBean> list8=ManHourSmall.getDataListByBwbm(sql, bwbm8,1);
			list8=dealWeight(list8);
			ArrayList<RepairBean> list9=ManHourSmall.getDataListByBwbm(sql, bwbm9,1);
			list9=dealWeight(list9);
			ArrayList<RepairBean> list10=ManHourSmall.getDataListByBwbm(sql, bwbm10,1);
			list10=dealWeight(list10);
			ArrayList<RepairBean> list11=ManHourSmall.getDataListByBwbm(sql, bwbm11,1);
			list11=dealWeight(list11);
			ArrayList<RepairBean> list12=ManHourSmall.getDataListByBwbm(sql, bwbm12,1);
			list12=dealWeight(list12);
			ArrayList<RepairBean> list13=ManHourSmall.getDataListByBwbm(sql, bwbm13,1);
			list13=dealWeight(list13);
			ArrayList<RepairBean> list14=ManHourSmall.getDataListByBwbm(sql, bwbm14,1);
			list14=dealWeight(list14);
			ArrayList<RepairBean> list15=ManHourSmall.getDataListByBwbm(sql, bwbm15,1);
			list15=dealWeight(list15);
			ArrayList<RepairBean> list16=ManHourSmall.getDataListByBwbm(sql, bwbm16,1);
			list16=dealWeight(list16);
			ArrayList<RepairBean> list17=ManHourSmall.getDataListByBwbm(sql, bwbm17,1);
			list17=dealWeight(list17);
			ArrayList<RepairBean> list18=ManHourSmall.getDataListByBwbm(sql, bwbm18,1);
			list18=dealWeight(list18);
			ArrayList<RepairBean> list19=ManHourSmall.getDataListByBwbm(sql, bwbm19,1);
			list19=dealWeight(list19);
			// Unlike the other nineteen lists, list20 (btn_ditan) is not passed through
			// dealWeight.
			ArrayList<RepairBean> list20=ManHourSmall.getDataListByBwbm(sql, bwbm20,1);
			
			// The map is cleared first, so it holds only the lists from this run.
			repair.clear();
			repair.put(R.id.btn1, list1);
			repair.put(R.id.btn2, list2);
			repair.put(R.id.btn3, list3);
			repair.put(R.id.btn4, list4);
			repair.put(R.id.btn5, list5);
			repair.put(R.id.btn6, list6);
			repair.put(R.id.btn7, list7);
			repair.put(R.id.btn8, list8);
			repair.put(R.id.btn9, list9);
			repair.put(R.id.btn10, list10);
			repair.put(R.id.btn11, list11);
			repair.put(R.id.btn12, list12);
			repair.put(R.id.btn13, list13);
			repair.put(R.id.qdfbl, list14);
			repair.put(R.id.hdfbl, list15);
			repair.put(R.id.btn_zhu, list16);
			repair.put(R.id.btn_lun, list17);
			repair.put(R.id.btn_boli, list18);
			repair.put(R.id.btn_deng, list19);
			repair.put(R.id.btn_ditan, list20);
			
			// getManhour and dealDitanWeight run only after all twenty lists are in repair.
			getManhour();
			
			//地毯部分处理特殊
			dealDitanWeight();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The progress indicator is hidden only after the whole background load finishes.
			hideProgress();
		}
		
	}
	
}
