/*
 * Shows one of two string-array lists, head office or branch, in a list view. It switches when
 * either tab button is clicked and marks the chosen tab by swapping both backgrounds. Subclasses
 * assign the protected layout, id, array and title fields before calling onCreate, because
 * onCreate reads them.
 */
package com.draberia.msurvey;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draberia.msurvey.base.BaseActivity;

/**
 * 理赔政策：总公司/分公司两档，各列出其条目（CaseAnalysisAct 换用自己的布局与条目）
 */
public class CompensationPolicyAct extends BaseActivity {
	protected int layout = R.layout.compensation_policy, listId = R.id.ids_list_compensation;
	protected int zong = R.array.compensation_zong, fen = R.array.compensation_fen;
	protected String title = "理赔政策";
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		setTitle(title);
		listView = (ListView) findViewById(listId);
		findViewById(R.id.ids_button_all).setOnClickListener(this);
		findViewById(R.id.ids_button_fen).setOnClickListener(this);
		addBackToolBarItem();
		// Simulating a click on the head-office tab fills the list and sets both tab backgrounds
		// at start.
		onClick(findViewById(R.id.ids_button_all));
	}

	@Override
	public void onClick(View v) {
		boolean all = v.getId() == R.id.ids_button_all;
		if (all || v.getId() == R.id.ids_button_fen) {
			findViewById(R.id.ids_button_all).setBackgroundResource(all ? R.drawable.zuo_button_all : R.drawable.zuoxuan_button_all);
			findViewById(R.id.ids_button_fen).setBackgroundResource(all ? R.drawable.youxuan_button_all : R.drawable.you_button_all);
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(all ? zong : fen)));
		}
		// Every click is passed up so the base class can finish on the back button. The tab ids
		// fall through its toolbar handling with no effect.
		super.onClick(v);
	}
}
