/*
 * Shows each policy in the global CheckInfo's policyInfoList as one group of an expandable list,
 * whose single child is a detail form filled from the PolicyInfo at that position. onCreate takes
 * the shared CheckInfo and builds toolbar buttons from the "setLossTab" extra, the application
 * state and mGroup. onResume binds the adapter and expands the first group. onPause and the check
 * button's click add the time spent on screen into CheckInfo.policyTime, with timeStart reset in
 * onResume. The TextView fields are rebound by findView each time a child form is inflated, so
 * they always point at the form built most recently.
 */
package com.draberia.msurvey.assinfo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.PolicyInfo;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.widget.CustGroupView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PolicyInfoActivity extends BaseActivity {
	
	// 保单列表
	private CheckInfo mCheckInfo;
	private View[] mPolicyView;
	
	// 组 : 标的车信息
	private TextView policyNo_1;
	private TextView startTime_1;
	private TextView endTime_1;
	private TextView insuredName_1;
	private TextView carOwner_1;
	// 子
	private TextView carKindName_1;
	private TextView useNatureName_1;
	private TextView enrollDate_1;
	private TextView modelName_1;
	// 组 : 车辆信息
	private TextView licenseNo_1;
	private TextView frameNo_1;
	private TextView engineNo_1;
	private TextView seatCount_1;
	private TextView tonCount_1;
	// 组 : 投保信息
	private TextView comName_1;
	private TextView policyType_1;
	private TextView kindName_1;
	private TextView sumAmount_1;
	private TextView actualValue_1;
	private TextView purchasePrice_1;
	private TextView clauses_1;
	//车主级别
	private TextView customerLevel_1;
	//承保
	private TextView comChengName;
	//车辆总价比
	private TextView purchasePrice_1_1;

	
	/**
	 * One group per PolicyInfo, each with exactly one child holding that policy's full detail
	 * form.
	 */
	private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			PolicyInfo info = mCheckInfo.policyInfoList.get(groupPosition);
			// A fresh layout is inflated on every call instead of reusing convertView, so the
			// fields that findView sets belong to this view alone.
			convertView = View.inflate(PolicyInfoActivity.this, R.layout.policyinfo_tv_new, null);
			// 找控件
			findView(convertView);
			// startTime, endTime and enrollDate are read as epoch milliseconds by new Date(long)
			// and formatted in the device's default time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
			{
				policyNo_1.setText(info.policyNo);
				insuredName_1.setText(info.insuredName);
				carOwner_1.setText(info.carOwner);
				startTime_1.setText(df.format(new Date(info.startTime)));
				endTime_1.setText(df.format(new Date(info.endTime)));
				carKindName_1.setText(info.carKindName);
				useNatureName_1.setText(info.useNatureName);
				// An enrollDate of 0 counts as unset, so the field keeps its layout text instead
				// of showing the epoch date.
				if(info.enrollDate != 0){
					enrollDate_1.setText(df.format(new Date(info.enrollDate)));
				}
				modelName_1.setText(info.modelName);
				licenseNo_1.setText(info.licenseNo);
				frameNo_1.setText(info.frameNo);
				engineNo_1.setText(info.engineNo);
				seatCount_1.setText(info.seatCount);
				// Puts a comma after each kind and a line break between kinds: "A,B" becomes
				// "A,\nB,", and an empty kindName becomes ",".
				StringBuilder sb = new StringBuilder();
				String[] kindInfo = info.kindName.split(",");
				for(int i  = 0; i < kindInfo.length; i++ ){
					sb.append(kindInfo[i]);
					sb.append(",");
					if( i<kindInfo.length -1 ){
						sb.append('\n');
					}
				}
				tonCount_1.setText(info.tonCount);
				comName_1.setText(info.comName);
				comChengName.setText(info.comChengName);//承保
				customerLevel_1.setText(mCheckInfo.customerLevel);
				// The raw policyType code is shown through the Dic.policyType label map, the same
				// map the group title uses.
				String policyType = Dic.policyType.get(info.policyType);
				policyType_1.setText(policyType);
				kindName_1.setText(sb);
				// Concatenating with "" passes a CharSequence to setText, so the value is never
				// taken as a resource id.
				sumAmount_1.setText(info.sumAmount+"");
				actualValue_1.setText(info.actualValue);
				purchasePrice_1.setText(info.purchasePrice+"");
				// For policy type "2" the ratio field is left untouched and keeps its layout text.
				if(!"2".equals(info.policyType)){//非交强险显示保险金额占购置价的比例
					// A zero or negative purchase price shows "-", which also keeps the division
					// below from using a zero divisor.
					if(info.purchasePrice<=0){
						purchasePrice_1_1.setText("-");
					}else{
						// The ratio is amount divided by purchasePrice, times 100, then passed
						// through Util.forShort before " %" is appended.
						double rate= (info.amount/info.purchasePrice)*100;
						rate=Util.forShort(rate);
						purchasePrice_1_1.setText(rate+" %");
					}
				}
				clauses_1.setText(info.clauses);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return 0;
		}

		@Override
		public int getGroupCount() {
			// Reports no groups while mCheckInfo has not been set, so the list stays empty before
			// onCreate fills it.
			return null != mCheckInfo ? mCheckInfo.policyInfoList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String groupTitle = "";
			// A position outside the list leaves the title empty instead of throwing.
			if (0 <= groupPosition && groupPosition < mCheckInfo.policyInfoList.size()) {
				PolicyInfo info = mCheckInfo.policyInfoList.get(groupPosition);
				String policyType = Dic.policyType.get(info.policyType);
				groupTitle = policyType + " " + info.policyNo;
			}
			// Group row creation and reuse are left to CustGroupView.
			return CustGroupView.getView(PolicyInfoActivity.this, groupTitle, groupPosition, isExpanded, convertView, parent);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.policyinfo);
		mCheckInfo = this.getGlobalCheckInfo();
		// 设置标题栏项
		clearToolBar();
		// Task buttons are added only when the "setLossTab" extra is absent or 0; the back button
		// is added in every case.
		int setLossTab = 0;
		if(null != this.getIntent()){
			setLossTab = this.getIntent().getIntExtra("setLossTab", 0);
		}
		if(0 == setLossTab){
			// State 1 adds dial and rejection. Any state other than 2 adds check when mGroup is 1,
			// or setloss when mGroup is 2.
			if (1 == ((MSurvey) this.getApplication()).state)
				this.addToolBarItem(R.id.btn_dial, R.string.dial);
			if (2 != ((MSurvey) this.getApplication()).state) {
				// 查勘
				if (1 == mGroup)
					this.addToolBarItem(R.id.btn_check, R.string.check);
				// 定损
				else if (2 == mGroup)
					this.addToolBarItem(R.id.btn_setloss_next, R.string.setloss);
			}
			if (1 == ((MSurvey) this.getApplication()).state)
				this.addToolBarItem(R.id.btn_rejection, R.string.rejection);
		}
		this.addBackToolBarItem();
	}

	/**
	 * Wall-clock millis at which the current visible span began; onPause and the check click
	 * measure from it.
	 */
	long timeStart = 0;

	@Override
	protected void onPause() {
		// Adds the time since timeStart was last set. timeStart is reset in every onResume, so each
		// visible span starts counting afresh.
		mCheckInfo.policyTime += System.currentTimeMillis() - timeStart;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Rebinding on every resume picks up changes made to policyInfoList while this screen was
		// paused.
		mPolicyView = new View[mCheckInfo.policyInfoList.size()];
		ExpandableListView exList = (ExpandableListView) this.findViewById(R.id.exlist);
		exList.setAdapter(mAdapter);
		if (0 < mAdapter.getGroupCount())
			exList.expandGroup(0);
		// Set after the list is bound, so binding time is not counted in policyTime.
		timeStart = System.currentTimeMillis();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_check:
			// Adds the time so far to policyTime and restarts the span before BaseActivity handles
			// the click. The next onPause then adds only the time after the click, so no span is
			// counted twice.
			mCheckInfo.policyTime += System.currentTimeMillis() - timeStart;
			timeStart = System.currentTimeMillis();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 初始化界面
	 */
	public void findView(View view) {
		// All ids are looked up inside the given view, so it must be the form just inflated; a
		// missing id leaves a null field.
		policyNo_1 = (TextView) view.findViewById(R.id.text_policyNo);
		insuredName_1 = (TextView) view.findViewById(R.id.text_insuredName);
		carOwner_1 = (TextView) view.findViewById(R.id.text_carOwner);
		startTime_1 = (TextView) view.findViewById(R.id.text_startTime);
		endTime_1 = (TextView) view.findViewById(R.id.text_endTime);
		carKindName_1 = (TextView) view.findViewById(R.id.text_carKindName);
		useNatureName_1 = (TextView) view.findViewById(R.id.text_useNatureName);
		enrollDate_1 = (TextView) view.findViewById(R.id.text_enrollDate);
		modelName_1 = (TextView) view.findViewById(R.id.text_modelName);
		licenseNo_1 = (TextView) view.findViewById(R.id.text_licenseNo);
		frameNo_1 = (TextView) view.findViewById(R.id.text_frameNo);
		engineNo_1 = (TextView) view.findViewById(R.id.text_engineNo);
		seatCount_1 = (TextView) view.findViewById(R.id.text_seatCount);
		tonCount_1 = (TextView) view.findViewById(R.id.text_tonCount);
		comName_1 = (TextView) view.findViewById(R.id.text_comName);
		policyType_1 = (TextView) view.findViewById(R.id.text_policyType);
		kindName_1 = (TextView) view.findViewById(R.id.text_kindName);
		sumAmount_1 = (TextView) view.findViewById(R.id.text_sumAmount);
		actualValue_1 = (TextView) view.findViewById(R.id.text_actualValue);
		purchasePrice_1 = (TextView) view.findViewById(R.id.text_purchasePrice);
		clauses_1 = (TextView) view.findViewById(R.id.text_clauses);
		customerLevel_1 = (TextView) view.findViewById(R.id.text_customerLevel);
		purchasePrice_1_1 = (TextView) view.findViewById(R.id.text_purchasePrice_1);
		comChengName = (TextView) view.findViewById(R.id.text_chengbao);
	}
}
