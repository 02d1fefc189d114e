/*
 * Hosts two tabs, each running a search activity that receives the same four extras copied from
 * this activity's intent. SearchCarSmartAct opens this screen and expects the chosen brand back
 * with resultCode 1.
 */
package com.draberia.msurvey.seachcar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseTabActivity;
import com.draberia.msurvey.widget.CustTabIndicator;

/**
 * 查询车型相关信息
 * 
 */
public class SearchSmartTab extends BaseTabActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults used when there is no intent; getLongExtra and getIntExtra also fall back to -1
		// when an extra is missing, and the string extras become null.
		long assId = -1;
		int group = -1;
		String type = "";
		String losscheck="";
		
		if ( getIntent() != null ){// 得到需要保存的参数
			assId = getIntent().getLongExtra("ASS_ID", -1);
			group = getIntent().getIntExtra("ASS_GROUP", -1);
			type = getIntent().getStringExtra("ASS_TYPE");
			losscheck=getIntent().getStringExtra("losscheck");
		}
		
		TabHost tabHost = getTabHost();
		
		Intent intent;
		
		// The first tab uses the car_guo label, the second the car_jin label; both pass on the
		// same extras.
		intent=new Intent().setClass(this, SearchCarBrandAct.class);
		intent.putExtra("ASS_ID", assId);
		intent.putExtra("ASS_GROUP", group);
		intent.putExtra("ASS_TYPE", type);
		intent.putExtra("losscheck", losscheck);
		
		CustTabIndicator indicatorView = new CustTabIndicator(this);
		indicatorView.setLabel(R.string.car_guo, R.drawable.ic_tab_survey);
		TabHost.TabSpec spec = tabHost.newTabSpec("信息").setContent(intent);
		spec.setIndicator(indicatorView);
		tabHost.addTab(spec);
		
		
		intent=new Intent().setClass(this, SearchCarInBrandAct.class);
		intent.putExtra("ASS_ID", assId);
		intent.putExtra("ASS_GROUP", group);
		intent.putExtra("ASS_TYPE", type);
		intent.putExtra("losscheck", losscheck);
		
		CustTabIndicator indicatorView1 = new CustTabIndicator(this);
		indicatorView1.setLabel(R.string.car_jin, R.drawable.ic_tab_survey);
		spec = tabHost.newTabSpec("保单").setContent(intent);
		spec.setIndicator(indicatorView1);
		tabHost.addTab(spec);
	}

	
}
