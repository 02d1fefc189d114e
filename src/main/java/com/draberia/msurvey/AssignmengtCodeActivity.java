/*
 * Lists the task entries held in the application's shared InPutCodeInfo and lets the user request
 * them from the toolbar. Tapping a row in state "0" or "3" toggles its checkbox, while rows in
 * other states show a notice dialog. The "获取" button then walks the shown rows and, for each
 * ticked one, writes that row's fields onto the shared InPutCodeInfo and passes it to mInPutCase
 * with a code chosen by the row's state. The "新增财损任务" button opens a dialog that collects a
 * property name and sends it through the same shared object with task type "2".
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.InPutCodeInfo;
import com.draberia.msurvey.data.InPutCodePartInfo;

import java.util.ArrayList;

public class AssignmengtCodeActivity extends BaseActivity{
	private ListView listView;
	private InputAdapter inputAdapter;
	private InPutCodeInfo codeInfo;
	/**
	 * Built on the first press of the property button and reused on later presses.
	 */
	private AlertDialog dlg;
	/**
	 * Holds the notice dialog while it exists. Both of its buttons set it back to null, so the
	 * next tap on such a row builds a new dialog carrying that row's message.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.input_code_list);
		setTitle("待获取定损任务列表");
		clearToolBar();
		addToolBarItem(R.id.btn_input_money, "新增财损任务");
		addToolBarItem(R.id.btn_input_input, "获取");
		addBackToolBarItem();

		listView = (ListView) findViewById(R.id.list_id_input);
		codeInfo = ((MSurvey) getApplication()).getInPutCodeInfo();
		inputAdapter = new InputAdapter(codeInfo);

		listView.setAdapter(inputAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes codeInfos directly, the same list the adapter draws
				// from.
				String taskStates = codeInfo.codeInfos.get(position).taskState;
				String licenseNo = codeInfo.codeInfos.get(position).licenseNo;
				String taskId=codeInfo.codeInfos.get(position).taskId;
				String name=codeInfo.codeInfos.get(position).userName;
				String num=codeInfo.codeInfos.get(position).userTel;
				String message = "";
				// The states match the adapter labels. State 0 (receivable) and state 3 (not
				// started) can be ticked. States 1 (handled), 2 (in progress) and 4 (locked) only
				// get a message, and the locked message names the contact stored on the row.
				if ("0".equals(taskStates)) {
					 setCheckIsCheck((CheckBox) view
							.findViewById(R.id.check_inpucode_ids));
				} else if ("1".equals(taskStates)) {
					message = "此任务已经处理！";
				} else if ("2".equals(taskStates)) {
					message = "此任务正在处理！";
				} else if ("3".equals(taskStates)) {
					setCheckIsCheck((CheckBox) view
							.findViewById(R.id.check_inpucode_ids));
				} else if ("4".equals(taskStates)) {
					message = "此任务已锁定，请联系【姓名："+name+"，电话："+num+"】";
				}

				// The tickable states need nothing more. Every other state shows the dialog,
				// including any value outside 0 to 4, which gets an empty message.
				if ("0".equals(taskStates) || "3".equals(taskStates)) {
				} else { 
					if (alertDialog == null) {
						alertDialog = new AlertDialog.Builder(
								AssignmengtCodeActivity.this)
								.setTitle("注意")
								.setMessage(message)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												alertDialog = null;
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												alertDialog.dismiss();
												alertDialog = null;
											}
										}).create();
					}
					alertDialog.show();
				}
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Handles the two toolbar items added in onCreate, then passes every click on to the base
	 * class as well, for example the back item.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_input_money:
			showDialogMoney();
			break;
		case R.id.btn_input_input:
			selectOrNot();
			break;
		}
		super.onClick(view);
	}

	/**
	 * 新增财损任务
	 */
	private void showDialogMoney() {
		View DialogView = LayoutInflater.from(this).inflate(
				R.layout.input_money_dialog, null);
		final EditText editText = (EditText) DialogView
				.findViewById(R.id.accountEditText_input_money);

		if (dlg == null) {
			dlg = new AlertDialog.Builder(this)
					.setTitle("一码通财产定损任务获取").setView(DialogView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// check shows a toast and returns false when the name is empty, so
							// nothing is sent in that case.
							if (check(editText, dlg)) {
								setDialogDismiss(dlg);
								codeInfo.mState="reqSendDefTask";
								// These fields are set on the shared codeInfo before mInPutCase
								// reads it. Task state "3" pairs with the same request code that
								// selectOrNot uses for state "3" rows.
								codeInfo.taskType="2";	//商用车 1    财产定损  2
								codeInfo.taskState="3";
								codeInfo.lossContent=editText.getText().toString();
								
								mInPutCase(codeInfo,"0102068");
								
							}
						}

						
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setDialogDismiss(dlg);
						}
					}).create();
		}
		dlg.show();
	}

	/**
	 * Returns true when editText is null or holds text. Only an empty field fails, after a toast
	 * and a setDialogSave call on the dialog.
	 */
	private boolean check(EditText editText, Dialog dialog) {
		boolean boo = true;
		if (editText != null) {
			if (editText.getText().toString().length() == 0) {
				showToast("请输入财产名称！", Toast.LENGTH_SHORT);
				setDialogSave(dialog);
				boo = false;
			}
		}
		return boo;
	}

	/**
	 * Draws rows from the list reference taken from InPutCodeInfo, so changes to codeInfos show up
	 * here. getItem and getItemId both return the position itself.
	 */
	class InputAdapter extends BaseAdapter{
		private ArrayList<InPutCodePartInfo> arrayList;

		public InputAdapter(InPutCodeInfo codeInfo) {
			arrayList = codeInfo.codeInfos;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			String info = "";
			// taskState must parse as an integer; values outside 0 to 4 leave the status text
			// empty.
			switch (Integer.parseInt(arrayList.get(position).taskState)) {
			case 0:
				info = "可接收处理";
				break;
			case 1:
				info = "已处理";
				break;
			case 2:
				info = "正在处理";
				break;
			case 3:
				info = "未发起";
				break;
			case 4:
				info = "已锁定";
				break;
			default:
				break;
			}
			// New rows store their child views as tags keyed by their own ids, so recycled rows
			// skip the findViewById lookups.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.input_code_adapt,null);
				convertView.setTag(R.id.code_input_che, convertView.findViewById(R.id.code_input_che));
				convertView.setTag(R.id.adpter_id_shi, convertView.findViewById(R.id.adpter_id_shi));
				convertView.setTag(R.id.adpter_id_bao, convertView.findViewById(R.id.adpter_id_bao));
				convertView.setTag(R.id.adpter_id_state, convertView.findViewById(R.id.adpter_id_state));
				convertView.setTag(R.id.check_inpucode_ids, convertView.findViewById(R.id.check_inpucode_ids));
			}
			
			String carInfo = arrayList.get(position).licenseNo;
			String catType = arrayList
					.get(position).lossItemType;//标的类型
			// An empty item type shows the bare license number. Type "010" is labelled 三者车 and any
			// other non-empty type 标的车; for example, type "010" with number X gives 三者车(X).
			if(catType.length()>0){
				if("010".equals(catType)){
					carInfo = "三者车" + "(" + carInfo + ")" ;
				}else{
					carInfo = "标的车" + "(" + carInfo + ")" ;
				}
			}
			((TextView) convertView.getTag(R.id.code_input_che)).setText(carInfo);
			((TextView) convertView.getTag(R.id.adpter_id_shi)).setText(arrayList.get(position).mTime);
			((TextView) convertView.getTag(R.id.adpter_id_bao)).setText(arrayList.get(position).registNo);
			((TextView) convertView.getTag(R.id.adpter_id_state)).setText(info);
			CheckBox checkBox = ((CheckBox) convertView.getTag(R.id.check_inpucode_ids));

			if (arrayList.get(position).taskState.equals("0")
					|| arrayList.get(position).taskState.equals("3")) {
				checkBox.setClickable(true);
				checkBox.setEnabled(true);
			}
			
			return convertView;
		}

	}
	/**
	 * Counts the ticked boxes first, then sends one request per ticked row from top to bottom,
	 * counting taskFlag down. With three ticked rows the requests carry 2, 1 and 0, so the last
	 * request is the one marked 0.
	 */
	protected void selectOrNot() {
		boolean boo = false;
		int count = listView.getChildCount();
		int falg=setCount();
		for (int i = 0; i < count; i++) {
			if (((CheckBox) listView.getChildAt(i).findViewById(
					R.id.check_inpucode_ids)).isChecked()) {
				boo = true;
				codeInfo.mState = "reqSendDefTask";
				codeInfo.taskType = "1";  //商用车 1    财产定损  2
				codeInfo.lossContent = codeInfo.codeInfos.get(i).licenseNo;
				codeInfo.taskId = codeInfo.codeInfos.get(i).taskId;
				codeInfo.taskState = codeInfo.codeInfos.get(i).taskState;
				codeInfo.taskFlag =--falg;
				// State "0" and state "3" rows use different request codes. A ticked row in any
				// other state still updates codeInfo but sends nothing.
				if (codeInfo.taskState.equals("0")) {
					mInPutCase(codeInfo, "0102066");
				} else if (codeInfo.taskState.equals("3")) {
					mInPutCase(codeInfo, "0102068");
				}
			}
		}
		if (!boo) {
			showToast("请勾选一项！", Toast.LENGTH_SHORT);
		}
	} 
	
	/**
	 * 勾选状态控制
	 * @param checkBox
	 */
	private void setCheckIsCheck(CheckBox checkBox) {
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}
	}
	/**
	 * 统计当前已勾选的数量
	 */
	private int setCount(){
		// Only the rows currently attached to the ListView are counted, which is the same set
		// selectOrNot walks.
		int count = listView.getChildCount();
		int falg=0;
		for (int i = 0; i < count; i++) {
			if (((CheckBox) listView.getChildAt(i).findViewById(
					R.id.check_inpucode_ids)).isChecked()) {
				falg+=1;
			}
		}
		return falg;
	}
	
}
