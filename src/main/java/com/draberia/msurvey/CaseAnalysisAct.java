package com.draberia.msurvey;

import android.os.Bundle;

import com.draberia.msurvey.base.BaseActivity;

/**
 * 案件分析：只有标题和说明文字
 */
public class CaseAnalysisAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caseanalysis);
		setTitle("案件分析");
		addBackToolBarItem();
	}
}
