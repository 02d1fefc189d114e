/*
 * Reuses the policy screen's two-tab list by setting its own layout, list id, string arrays and
 * title before the parent's onCreate reads them.
 */
package com.draberia.msurvey;

import android.os.Bundle;

/**
 * 案件分析：总公司/分公司两档的案件分析条目
 */
public class CaseAnalysisAct extends CompensationPolicyAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.caseanalysis;
		listId = R.id.ids_list_caseanalysis;
		zong = R.array.caseanalysis_zong;
		fen = R.array.caseanalysis_fen;
		title = "案件分析";
		super.onCreate(savedInstanceState);
	}
}
