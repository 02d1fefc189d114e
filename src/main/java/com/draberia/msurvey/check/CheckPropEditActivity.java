/*
 * Lets the user create or edit one property-loss entry of the current survey task and writes the
 * result back into the shared check info. onCreate finds the entry by the PROP_ID extra in the
 * global property list, or starts a blank one. It then builds the form rows, and spinner listeners
 * switch field states as the user picks. Choosing a submit target group queries the server and
 * shows a picker whose result is kept in static fields shared across instances. The OK button runs
 * check() and then save(); save() copies the widget values into the entry and bumps the config
 * version counter.
 */
package com.draberia.msurvey.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckPropInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.NumberUtil;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.SpinnerItem;
import com.draberia.msurvey.widget.ToolBarItem;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckPropEditActivity extends BaseActivity {
	/**
	 * Used both as the row title and as the key into mSpnMap when save() reads the linked car, so
	 * both uses must stay identical.
	 */
	private static final String CARS = "关联车辆：";
	private static final String NEED_RESCUE = "是否需要施救：";

	private CheckPropInfo mCheckProp;
	private EditText lossCost;
	private EditText lossItemName;
	private EditText rescueFee;
	private TextView groupBtn;
	private AlertDialog dlg;
	private ToolBarItem barItem;

	/**
	 * Static, so the last chosen group survives across instances of this screen; onCreate
	 * reconciles it with the entry's stored submitGroupId.
	 */
	private static String selectGroupId = "";
	private static String selectGroupName = "";
	/**
	 * Parallel lists filled from one server response: index i of idList and nameList describe the
	 * same group, and the dialog's "which" indexes both.
	 */
	private static List<String> idList = new ArrayList<String>();
	private static List<String> nameList = new ArrayList<String>();

	/**
	 * Set by check() and read by onClick after a successful check, so it holds the submit-type
	 * code of the latest OK press.
	 */
	String submitType;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkpropedit);
		setTitle("涉案财产损失");

		// The OK button exists only in loss-assessment mode or for group 1; otherwise barItem
		// stays null.
		if (Config.CHECK_LOSS||mGroup == 1){
			barItem = addToolBarItem(R.id.btn_ok, R.string.ok);
		}
		addBackToolBarItem();
		
		
		// With no extra, -1 is used as the id, so a blank entry gets _id -1.
		long propId = -1;
		if (getIntent() != null) {
			propId = getIntent().getLongExtra("PROP_ID", -1);
		}
		for (int i = 0; i < getGlobalCheckInfo().chkPropList.size(); i++) {
			if (getGlobalCheckInfo().chkPropList.get(i)._id == propId) {
				mCheckProp = getGlobalCheckInfo().chkPropList.get(i);
				break;
			}
		}
		// A new entry is not added to chkPropList here; only an entry found in the list is edited
		// in place.
		if (mCheckProp == null) {
			mCheckProp = new CheckPropInfo();
			mCheckProp._id = propId;
			mCheckProp.taskId = getCheckId();
		}

		Dic dic = new Dic();
		// The empty key stands for "no linked car"; save() finds no car with that id and leaves
		// relevance at "1".
		dic.put("", "无关联车辆");
		for (int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++) {
			CheckCarInfo c = getGlobalCheckInfo().checkCarList.get(i);
			// Keys are car ids as strings, so the spinner code can later be compared with c._id +
			// "" in save().
			dic.put(c._id + "", Dic.lossItemType.get(c.lossItemType) + " " + c.licenseNo);
		}

		LinearLayout container = (LinearLayout) findViewById(R.id.list);

		addLine(container, CARS, dic, false).setCode(mCheckProp.chooseId);

		lossItemName = new EditText(this);
		setMaxLength(lossItemName, 16);
		lossItemName.setText(mCheckProp.lossItemName);
		addView(container, "损失物名称：", lossItemName, true);
		addLine(container, Dic.lossLevel, false).setCode(mCheckProp.lossDegreeCode);
		addLine(container, Dic.lossSpeciesCode, false).setCode(mCheckProp.lossSpeciesCode);
		
		// 是否需要施救
		final SpinnerItem rescueItem = addLine(container, NEED_RESCUE, Dic.noYes, true).setCode(mCheckProp.rescueFlag);
		// 施救费
		rescueFee = new EditText(this);
		check_Num(rescueFee);
		rescueFee.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		rescueFee.setText(mCheckProp.rescueFee);
		addView(container, "施救费用：", rescueFee, false);
		rescueFee.setId(R.id.ids_check_shijiufei);
		setCheckEditText(rescueFee,getGlobalCheckInfo().car_Other_Shi_Cotrol);
		rescueItem.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (rescueFee != null) {
					// Position 0 of the yes/no list means no rescue, so the fee is cleared and
					// locked; it is re-enabled but not refilled when switched back.
					if (position == 0) {
						rescueFee.setText("");
						rescueFee.setEnabled(false);
					} else {
						rescueFee.setEnabled(true);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final SpinnerItem submitTypeSpinner = addLine(container, Dic.submitType, false);
		
		final SpinnerItem submitTypeLossItem = addLine(container, Dic.submitTypeLoss, false);
		
		lossCost = new EditText(this);
		check_Num(lossCost);
		lossCost.setText(mCheckProp.lossCost);
		final View lossCostLine = addView(container, "估损金额：", lossCost, true);
		lossCost.setId(R.id.ids_check_gusun);
		setCheckEditText(lossCost, getGlobalCheckInfo().car_Other_Money_Cotrol);
		// The initial spinner code comes from submitType(...), which also receives the secondary
		// loss spinner, so it can set that spinner when the stored value belongs there.
		submitTypeSpinner.setCode(submitType(mCheckProp.submitType, submitTypeLossItem)).getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (Config.CHECK_LOSS){
					// In loss-assessment mode, position 0 hides the amount row and labels OK as
					// assessment. Position 1 shows the secondary submit-type row, and any other
					// position hides it.
					if (position == 0) {
						lossCostLine.setVisibility(View.GONE);
						barItem.setText("定损");
						submitTypeLossItem.setVisibility(View.GONE);
					} else {
						if(position == 1){
							submitTypeLossItem.setVisibility(View.VISIBLE);
						}else{
							submitTypeLossItem.setVisibility(View.GONE);
						}
						barItem.setText("确定");
						lossCostLine.setVisibility(View.VISIBLE);
					}
				}else{
					submitTypeLossItem.setVisibility(View.GONE);
					// Outside loss-assessment mode, any choice other than position 2 drops the
					// chosen group, since only that choice needs one.
					if (position != 2){
						CheckPropEditActivity.selectGroupId = "";
						CheckPropEditActivity.selectGroupName = "";
						groupBtn.setText("");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		

		groupBtn = new TextView(this);
		groupBtn.setTextColor(getResources().getColor(R.color.black));
		groupBtn.setHint("如提交到组请选择");
		groupBtn.setBackgroundResource(R.drawable.bg_infogroup);
		groupBtn.setOnClickListener(selectGroup);
		// An entry with no stored group clears the shared selection, so a pick made for another
		// entry is not carried over.
		if (mCheckProp.submitGroupId == null || mCheckProp.submitGroupId.length() == 0) {
			groupBtn.setText("");
			selectGroupName = "";
			selectGroupId = "";
		} else {
			// The cached name belongs to whatever id was picked last. If that id differs from the
			// stored one, the name is unknown and the button shows blank while the id is kept.
			if (!mCheckProp.submitGroupId.equals(selectGroupId)) {
				selectGroupName = "";
			}
			selectGroupId = mCheckProp.submitGroupId;
			groupBtn.setText(selectGroupName);
		}

		addView(container, "提交目标组：", groupBtn, false);
		// Users outside group 1, or an application in state 3, get a read-only form including the
		// group picker.
		if (mGroup != 1 || ((MSurvey) getApplication()).state == 3) {
			setUnEditable();
			groupBtn.setClickable(false);
		}

	}

	private View.OnClickListener selectGroup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// In loss-assessment mode, code "0" means the real target is in the secondary spinner,
			// which is copied into the entry before testing for "3" (submit to group).
			String info = mSpnMap.get(Dic.submitType.getTitle()).getCode();
			if (Config.CHECK_LOSS){
				if (info.equals("0")){
					mCheckProp.submitType = mSpnMap.get(Dic.submitTypeLoss.getTitle()).getCode();
				}
				if (!"3".equals(mCheckProp.submitType)) {
					selectGroupId = "";
					selectGroupName = "";
					groupBtn.setText(selectGroupName);
					showToast("只有选择\"提交到组\"才需要选择组ID", Toast.LENGTH_SHORT);
					return;
				}
				// Codes "11" and "4" from the main spinner also reject group selection in this
				// mode, even after the "3" test passed.
				if("11".equals(info) || "4".equals(info)){
					selectGroupId = "";
					selectGroupName = "";
					groupBtn.setText(selectGroupName);
					showToast("只有选择\"提交到组\"才需要选择组ID", Toast.LENGTH_SHORT);
					return;
				}
			}else{
				mCheckProp.submitType = info;
				if (!"3".equals(mCheckProp.submitType)) {
					selectGroupId = "";
					selectGroupName = "";
					groupBtn.setText(selectGroupName);
					showToast("只有选择\"提交到组\"才需要选择组ID", Toast.LENGTH_SHORT);
					return;
				}
			}
			// Asks the server for the groups allowed at the next node of this task. The picker
			// dialog opens only when the response arrives.
			NetTask task = new NetTask("0102023") {
				@Override
				protected void onResponse(NetTask task, Element e) {
					NodeList ids = XMLHelper.getSub(e, "returnVo").getElementsByTagName("bpmGroup");
					// The lists are replaced rather than cleared, so each response starts fresh.
					// Indexes from an older dialog refer to the old lists no longer.
					idList = new ArrayList<String>();
					nameList = new ArrayList<String>();
					for (int i = 0; i < ids.getLength(); i++) {
						Element data = (Element) ids.item(i);
						idList.add(XMLHelper.get(data, "groupId"));
						nameList.add(XMLHelper.get(data, "groupName"));
					}

					String[] idArray = new String[nameList.size()];
					nameList.toArray(idArray);
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CheckPropEditActivity.this,
							R.layout.simple_spinner_item, idArray);
					// -1 means no item is preselected.
					dlg = new AlertDialog.Builder(CheckPropEditActivity.this).setSingleChoiceItems(arrayAdapter, -1,
							selectGroupIdListener).show();

				}
			};
			task.addParameter("taskId", getCheckId());
			task.addParameter("nextNode", "LossAsseProp");
			sendTask(task);
		}
	};

	private DialogInterface.OnClickListener selectGroupIdListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The name is stored alongside the id so that reopening this entry in the same process
			// can display it (see onCreate).
			selectGroupId = idList.get(which);
			groupBtn.setText(nameList.get(which));
			selectGroupName = nameList.get(which);
			dialog.dismiss();
			dlg = null;
		}
	};

	@Override
	public void onBackPressed() {
		// Leaving with an empty saved item name drops the entry from the shared list. For an entry
		// that was never added, the remove changes nothing.
		if (mCheckProp.lossItemName == null || mCheckProp.lossItemName.length() == 0) {
			getGlobalCheckInfo().chkPropList.remove(mCheckProp);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (check()) {
				save();
				/*定损跳转到车辆*/
				if(Config.CHECK_LOSS){
					// Code "11" in loss-assessment mode continues into the car dialog with this
					// entry instead of closing.
					if (submitType.equals("11")){
						car_Dialog(1, this, mCheckProp._id, null, null, null,mCheckProp);
					}else{
						finish();
					}
				}else{
					finish();
				}
			} else {
				return;
			}
			break;
		default:
			break;
		}
		// Reached only after a passed check, or for other buttons; a failed check returns early
		// and skips the base handler.
		super.onClick(v);
	}

	

	private boolean check() {

		editTextColor(lossItemName);
		editTextColor(lossCost);
		// The checks run in order and the first failure shows its toast. Example: code "4" with
		// amount 100 and fee 0 gives total 100 > 0 and is rejected at once.
		submitType = mSpnMap.get(Dic.submitType.getTitle()).getCode();
		double total = UIHelper.getDouble(lossCost) + UIHelper.getDouble(rescueFee);
		if("4".equals(submitType) && total > 0){
			showToast("选择无需定损时估损金额及施救金额只能为0", Toast.LENGTH_SHORT);
			return false;
		}
		// Outside loss-assessment mode, any code but "4" needs a positive total. Example: amount 0
		// and fee 0 give total 0 and are rejected.
		if(!"4".equals(submitType) && total <= 0 && !Config.CHECK_LOSS){
			showToast("估损金额及施救金额不能全为0", Toast.LENGTH_SHORT);
			return false;
		}
		if (lossItemName != null && lossItemName.getText() != null) {
			if (lossItemName.length() == 0) {
				showToast("损失物名称不能为空！", Toast.LENGTH_SHORT);
				return false;
			}
		}
		if(Config.CHECK_LOSS){
			// In loss-assessment mode, codes "4" and "11" are allowed a zero total.
			if(!"4".equals(submitType) && !"11".equals(submitType) && total <= 0){
				showToast("估损金额及施救金额不能全为0", Toast.LENGTH_SHORT);
				return false;
			}
		}
		if (rescueFee != null && rescueFee.getText().length() != 0) {
			if (!isNumericEx(rescueFee)) {
				showToast("施救费金额填写错误！", Toast.LENGTH_SHORT);
				return false;
			}
		}
		if (!"4".equals(submitType)) {
			if (lossCost != null && lossCost.getText() != null) {
				// An empty or non-numeric amount fails, except for code "11" in loss-assessment
				// mode.
				if (lossCost.length() == 0 || !isNumericEx(lossCost)) {
					if(!Config.CHECK_LOSS){
						showToast("估损金额填写错误！", Toast.LENGTH_SHORT);
						return false;
					}else if(!"11".equals(submitType)){
						showToast("估损金额填写错误！", Toast.LENGTH_SHORT);
						return false;
					}

				}
			}
		}
		if (!"11".equals(submitType)) {
			// The amount limit is skipped for code "11", but the rescue fee limit below applies to
			// every code.
			if (UIHelper.getDouble(lossCost) > getGlobalCheckInfo().car_Other_Money_Cotrol) {
				showToast("估损金额已超过保额/责任限额" + NumberUtil.getNumberFormat(getGlobalCheckInfo().car_Other_Money_Cotrol) + "！",
						Toast.LENGTH_SHORT);
				return false;
			}
		}
		
		if (UIHelper.getDouble(rescueFee) > getGlobalCheckInfo().car_Other_Shi_Cotrol) {
			showToast("施救费已超过保额/责任限额" + NumberUtil.getNumberFormat(getGlobalCheckInfo().car_Other_Shi_Cotrol) + "！",
					Toast.LENGTH_SHORT);
			return false;
		}
		if (!Config.CHECK_LOSS && ("3".equals(submitType)) && (selectGroupId == null || selectGroupId.length() == 0)) {
			showToast("选择提交到组必须选择提交的组ID!", Toast.LENGTH_SHORT);
			return false;
		}
		// In loss-assessment mode the group is required only when the main code is "0" and the
		// secondary code is "3".
		if (Config.CHECK_LOSS && "0".equals(submitType) && (selectGroupId == null || selectGroupId.length() == 0) && mSpnMap.get(Dic.submitTypeLoss.getTitle()).getCode().equals("3")) {
			showToast("选择提交到组必须选择提交的组ID!", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	private void save() {
		
		mCheckProp.submitType = mSpnMap.get(Dic.submitType.getTitle()).getCode();
		// A main code of "0" is replaced by the secondary spinner's code, so "0" itself is never
		// stored.
		if (mCheckProp.submitType.equals("0")){
			mCheckProp.submitType = mSpnMap.get(Dic.submitTypeLoss.getTitle()).getCode();
		}
		mCheckProp.submitGroupId = selectGroupId;
		String carId = mSpnMap.get(CheckPropEditActivity.CARS).getCode();
		mCheckProp.lossItemTypeLicenseNo = mSpnMap.get(CheckPropEditActivity.CARS).getVaule();
		// Relevance is "1" with no linked car, "2" when the linked car has loss item type "050",
		// and "3" for any other linked car.
		String relevance = "1";
		for (int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++) {
			CheckCarInfo c = getGlobalCheckInfo().checkCarList.get(i);
			if (carId.equals(c._id + "")) {
				if ("050".equals(c.lossItemType)) {
					relevance = "2";
				} else {
					relevance = "3";
				}
				break;
			}
		}
		mCheckProp.relevance = relevance;
		mCheckProp.chooseId = carId;
		mCheckProp.lossItemName = lossItemName.getText().toString();
		mCheckProp.lossDegreeCode = mSpnMap.get(Dic.lossLevel.getTitle()).getCode();
		mCheckProp.lossSpeciesCode = mSpnMap.get(Dic.lossSpeciesCode.getTitle()).getCode();

		mCheckProp.lossCost = lossCost.getText().toString();
		// An empty amount is stored as "0", but an empty rescue fee is stored as an empty string.
		if(mCheckProp.lossCost.length() == 0){
			mCheckProp.lossCost = "0";
		}
		mCheckProp.rescueFee = rescueFee.getText().toString();
		mCheckProp.rescueFlag = mSpnMap.get(CheckPropEditActivity.NEED_RESCUE).getCode();
		// Incremented on each save, so readers of CHECKPROP_INFO_VERSION can detect that property
		// data changed.
		getConfig().CHECKPROP_INFO_VERSION++;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The timer runs in loss-assessment mode, or otherwise only for group 1, the same
		// condition that adds the OK button.
		if (Config.CHECK_LOSS){
			timerStart();
		}else{
			if (mGroup == 1) {
				timerStart();
			}
		}
		super.onResume();
	}
}
