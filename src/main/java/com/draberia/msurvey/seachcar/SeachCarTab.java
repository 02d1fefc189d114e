/*
 * Builds a two-tab screen for choosing a vehicle model and passes the launching assignment's
 * context on to both tabs. onCreate reads four extras from its own intent and copies them
 * unchanged into the intents for SearchCarAct (first tab) and SearchCarSmartAct (second tab). Each
 * tab gets a CustTabIndicator with its own label and a shared icon.
 */
package com.draberia.msurvey.seachcar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseTabActivity;
import com.draberia.msurvey.widget.CustTabIndicator;

public class SeachCarTab extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These defaults hold only when there is no intent; getStringExtra returns null for a
		// missing key, so the two strings can still arrive null and are forwarded as null.
		long mAssigId=-1;
		int mAssigGroup=-1;
		String mAssigType="";
		String mLosscheck="";
		// 获取分配命令id
		if (getIntent()!= null) {
			mAssigId = getIntent().getLongExtra("ASS_ID", -1);
			mAssigGroup = getIntent().getIntExtra("ASS_GROUP", -1);
			mAssigType = getIntent().getStringExtra("ASS_TYPE");
			mLosscheck=getIntent().getStringExtra("losscheck");
		}
		TabHost mTabHost = getTabHost();
		//车型码查询
		Intent codeSearch = new Intent().setClass(SeachCarTab.this, SearchCarAct.class);
		codeSearch.putExtra("ASS_ID", mAssigId);
		codeSearch.putExtra("ASS_GROUP", mAssigGroup);
		codeSearch.putExtra("ASS_TYPE", mAssigType);
		codeSearch.putExtra("losscheck", mLosscheck);
		
		CustTabIndicator indicator_code = new CustTabIndicator(this);
		indicator_code.setLabel(R.string.car_seach_m, R.drawable.ic_tab_survey);
		TabHost.TabSpec survey = mTabHost.newTabSpec("信息").setContent(codeSearch);
		survey.setIndicator(indicator_code);
		mTabHost.addTab(survey);
		//车型智能查询
		Intent phonoSearch = new Intent().setClass(SeachCarTab.this, SearchCarSmartAct.class);
		phonoSearch.putExtra("ASS_ID", mAssigId);
		phonoSearch.putExtra("ASS_GROUP", mAssigGroup);
		phonoSearch.putExtra("ASS_TYPE", mAssigType);
		phonoSearch.putExtra("losscheck", mLosscheck);
		CustTabIndicator indicator_name = new CustTabIndicator(this);
		indicator_name.setLabel(R.string.car_seach_z, R.drawable.ic_tab_survey);
		TabHost.TabSpec report = mTabHost.newTabSpec("保单").setContent(phonoSearch);
		report.setIndicator(indicator_name);
		mTabHost.addTab(report);
	}

}
