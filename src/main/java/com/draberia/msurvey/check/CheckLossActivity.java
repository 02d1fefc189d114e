/*
 * Shows the current check's car and property loss items as buttons, built from the car and
 * property lists in the global check info, and opens the matching edit screen when one is tapped.
 * onResume rebuilds each button list only when the Config version counter differs from the last
 * one seen. Adding, deleting, submitting and the timer are only available when mGroup is 1 and the
 * application state is 1. Deleting a property through the context menu removes its button, its
 * list entry and its photo folder.
 */
package com.draberia.msurvey.check;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.CheckPropInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.widget.CustMenu;

import java.io.File;

public class CheckLossActivity extends BaseActivity {

	/**
	 * Last CHECKCAR_INFO_VERSION this screen has drawn; if the config counter is also 0, the first
	 * onResume does not build the car list.
	 */
	private int mCarInfoVersion = 0;

	private int mPropInfoVersion = 0;

	/**
	 * Ignores views whose tag is not a CheckCarInfo, then hands the car's _id to the editor as
	 * CAR_ID, along with the extras that putExtra adds.
	 */
	private View.OnClickListener carBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getTag() == null || !(v.getTag() instanceof CheckCarInfo))
				return;

			CheckCarInfo info = (CheckCarInfo) v.getTag();

			Intent intent = new Intent(CheckLossActivity.this,
					CheckCarEditActivity.class);
			putExtra(intent);
			intent.putExtra("CAR_ID", info._id);
			startActivity(intent);
			getGlobalCheckInfo().checkCarList.indexOf(info);
		}
	};
	private View.OnClickListener propBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getTag() == null || !(v.getTag() instanceof CheckPropInfo))
				return;

			CheckPropInfo info = (CheckPropInfo) v.getTag();

			Intent intent = new Intent(CheckLossActivity.this,
					CheckPropEditActivity.class);
			putExtra(intent);
			intent.putExtra("PROP_ID", info._id);
			startActivity(intent);
		}
	};
	private View.OnClickListener addPropListener = new View.OnClickListener() {
		public void onClick(View v) {
			CheckInfo checkInfo = getGlobalCheckInfo();
			// claim types C and D do not allow property losses
			if (checkInfo.claimType != null
					&& ("C".equals(checkInfo.claimType) || "D".equals(checkInfo.claimType))) {
				showToast("\u8d54\u6848\u7c7b\u522b\u9009\u62e9\u53f8\u5185\u4e92\u78b0\u5feb\u8d54A/B\u4e0d\u80fd\u6dfb\u52a0\u8d22\u4ea7\u635f\u5931\uff01", 0);
				return;
			}

			// The new item is added to chkPropList before the editor opens, so the editor can look
			// it up by PROP_ID; if the item is left without a lossItemName, refreshPropList drops
			// it.
			CheckPropInfo info = new CheckPropInfo();
			info.taskId = getCheckId();
			info._id = getGlobalCheckInfo().getNextPropId();
			// For example, _id 3 gives propId "3", which later names the item's photo folder in
			// deletePropPhoto.
			info.propId = String.valueOf(info._id);
			getGlobalCheckInfo().chkPropList.add(info);

			Intent intent = new Intent(CheckLossActivity.this,
					CheckPropEditActivity.class);
			putExtra(intent);
			intent.putExtra("PROP_ID", info._id);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkloss);

		View addPropBtn = findViewById(R.id.checkloss_addprop);
		// Outside group 1 with state 1 the screen is read-only, so the add button is hidden.
		if (mGroup == 1 && ((MSurvey) getApplication()).state == 1)
			addPropBtn.setOnClickListener(addPropListener);
		else
			addPropBtn.setVisibility(View.GONE);

		if (mGroup == 1 && ((MSurvey) getApplication()).state == 1 &&
				((MSurvey) getApplication()).state != 3) {
			addToolBarItem(R.id.btn_store, R.string.string_main_store);
			addToolBarItem(R.id.btn_check_submit, R.string.submit);
			addToolBarItem(R.id.btn_input_message, R.string.message_info);
		}
		addToolBarItem(R.id.ids_sliding_doc, "单证");
		addBackToolBarItem();

		// In read-only mode the help text is replaced with a view-only hint.
		if (mGroup != 1 ||
				((MSurvey) getApplication()).state != 1) {
			TextView tv = (TextView) findViewById(R.id.checkloss_tv_help);
			tv.setText("点击车辆/财产项可进行查看");
		}
	}

	public void onClick(View v) {
		// Only submit is handled here; every click still goes to the base class afterwards.
		switch (v.getId()) {
		case R.id.btn_check_submit:
			checkSubmit(getCheckId());
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onResume() {
		getCheckId();

		// lists are only rebuilt when the check information has changed
		if (mCarInfoVersion != getConfig().CHECKCAR_INFO_VERSION) {
			mCarInfoVersion = getConfig().CHECKCAR_INFO_VERSION;
			refreshCarList();
		}

		if (mPropInfoVersion != getConfig().CHECKPROP_INFO_VERSION) {
			mPropInfoVersion = getConfig().CHECKPROP_INFO_VERSION;
			refreshPropList();
		}

		// The timer is started only in editable mode.
		if (mGroup == 1 &&
				((MSurvey) getApplication()).state == 1) {
			timerStart();
		}

		super.onResume();
	}

	private void refreshPropList() {
		LinearLayout propsLayout = (LinearLayout) findViewById(R.id.checkloss_layout_props);
		propsLayout.removeAllViews();
		for (int i = 0; i < getGlobalCheckInfo().chkPropList.size(); i++) {
			Button tv = new Button(this);
			CheckPropInfo info = getGlobalCheckInfo().chkPropList.get(i);
			// Removing index i shifts the later items down, so the method restarts itself and
			// returns instead of continuing the loop; with k unnamed items the list is rebuilt k+1
			// times, and removeAllViews clears the buttons added earlier.
			if(info.lossItemName == null || info.lossItemName.length() == 0){
				// drop unnamed items and rebuild the whole list
				getGlobalCheckInfo().chkPropList.remove(i);
				refreshPropList();
				return;
			}else {
				if (Config.CHECK_LOSS)
					buttonImage(tv, info._id, 1);

				String lossItemName = info.lossItemName;
				tv.setText(lossItemName);
				tv.setTag(info);
				tv.setOnClickListener(propBtnListener);

				// A context menu is registered only in editable mode, so deletion is possible only
				// there.
				if (mGroup == 1 && ((MSurvey) getApplication()).state == 1)
					registerForContextMenu(tv);

				propsLayout.addView(tv);
			}
		}
	}

	private void refreshCarList() {
		LinearLayout carsLayout = (LinearLayout) findViewById(R.id.checkloss_layout_cars);
		carsLayout.removeAllViews();
		for (int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++) {
			Button tv = new Button(this);
			CheckCarInfo info = getGlobalCheckInfo().checkCarList.get(i);
			if (Config.CHECK_LOSS) {
				// In state 3 the button image is keyed by lossCar instead of _id; property buttons
				// pass type 1 and car buttons type 0.
				if(((MSurvey)getApplication()).state == 3)
					buttonImage(tv, info.lossCar, 0);
				else
					buttonImage(tv, info._id, 0);
			}
			String lossItemType = Dic.lossItemType.get(info.lossItemType);

			tv.setText("(" + lossItemType + ")" + info.licenseNo);
			tv.setTag(info);
			tv.setOnClickListener(carBtnListener);
			carsLayout.addView(tv);
		}
	}

	// -----------------------------------------
	// override custom context menu

	@Override
	protected void onCreateCustContextMenu(CustMenu custMenu, View v) {
		// Only property buttons register for this menu, so it adds its single entry to those
		// buttons.
		custMenu.add("删除");
		super.onCreateCustContextMenu(custMenu, v);
	}

	@Override
	protected void onCustContextMenuSelected(View v, CustMenu.CustMenuItem item) {
		if (v.getTag() != null && v.getTag() instanceof CheckPropInfo) {
			LinearLayout propsLayout = (LinearLayout) findViewById(R.id.checkloss_layout_props);
			propsLayout.removeView(v);
			// The entry is removed by its tag object, and that same tag supplies the _id for
			// lossPropInfo and the propId for the photo folder.
			getGlobalCheckInfo().chkPropList.remove(v.getTag());
			if (Config.CHECK_LOSS)
				lossPropInfo(((CheckPropInfo) v.getTag())._id);
			
			deletePropPhoto(((CheckPropInfo)v.getTag()).propId);
		}

		super.onCustContextMenuSelected(v, item);
	}
	private void deletePropPhoto(String propId){
		CheckInfo info = getGlobalCheckInfo();
		// The folder is <external
		// storage>/msurvey/<registNo>/<pathCheck()><checkId>/moneyprop/<propId>, and deleteDirs
		// removes it.
		File f = new File(
				Environment.getExternalStorageDirectory(),
				"msurvey/" + info.registNo + "/" + pathCheck() + getCheckId()
						+ "/moneyprop/" + propId);
		deleteDirs(f);
	}

}
