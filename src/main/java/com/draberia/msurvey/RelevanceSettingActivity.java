/*
 * Shows four checkboxes bound to stored configuration flags. onCreate builds the toolbar, finds
 * the views, loads the saved values into them and then wires the OK button. The OK button writes
 * all four states back and closes the screen.
 */
package com.draberia.msurvey;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.widget.ToolBarItem;

public class RelevanceSettingActivity extends BaseActivity {
	private ToolBarItem mButtonOk;// 保存

	private CheckBox mReplaceCZ;
	private CheckBox mReplacePQ;
	private CheckBox mRepairCZ;
	private CheckBox mRepairPQ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relevance_setting);
		setTitle(R.string.relevance_setting);

		mButtonOk = new ToolBarItem(this, R.string.ok);
		addToolBarItem(mButtonOk);
		addBackToolBarItem();

		findView();
		initData();
		setListener();
	}
	/**
	 * Must run after findView(), because it sets the checked state on the views that findView()
	 * looked up.
	 */
	private void initData() {
		mReplaceCZ.setChecked(getConfig().getRelevanceReplaceCZ());
		mReplacePQ.setChecked(getConfig().getRelevanceReplacePQ());

		mRepairCZ.setChecked(getConfig().getRelevanceRepairCZ());
		mRepairPQ.setChecked(getConfig().getRelevanceRepairPQ());
	}

	private void findView() {
		mReplaceCZ = (CheckBox) findViewById(R.id.cb_replace_cz);
		mReplacePQ = (CheckBox) findViewById(R.id.cb_replace_pq);
		mRepairCZ = (CheckBox) findViewById(R.id.cb_repair_cz);
		mRepairPQ = (CheckBox) findViewById(R.id.cb_repair_pq);
	}

	private void setListener() {
		mButtonOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The toast appears before saveData() runs, and then finish() closes the screen.
				showToast(R.string.setting_store_ok, Toast.LENGTH_SHORT);
				saveData();
				finish();
			}

		});
	}
	private void saveData() {
		// 连带配置信息保存
		getConfig().setRelevanceRepairCZ(mRepairCZ.isChecked());
		getConfig().setRelevanceRepairPQ(mRepairPQ.isChecked());
		getConfig().setRelevanceReplaceCZ(mReplaceCZ.isChecked());
		getConfig().setRelevanceReplacePQ(mReplacePQ.isChecked());
	}
}
