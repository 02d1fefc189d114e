/*
 * Collects an estimated loss amount and an estimated stay time; saving checks that both are filled
 * and then only shows a toast saying the interface cannot be used yet. When the starting intent
 * carries noSetloss set to true, it also shows a heading text and a dialog for choosing why the
 * loss cannot be assessed at once, keeping the choice in pos and item_info.
 */
package com.draberia.msurvey.setloss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.widget.ToolBarItem;

public class LossAssessmentActivity extends BaseActivity {
	private TextView textView;
	private EditText lossAssessment_money;// 金额
	private EditText lossAssessment_time;// 时间
	private ToolBarItem saveBtn;//保存按钮
	EditText editText_info;
	/**
	 * Order matters: index 3 is the option that enables free text in the dialog.
	 */
	String[] items = { "损失较大", "疑难案件", "超权限", "其他原因" };
	String item_info = null;
	/**
	 * Stays -1 until the user taps an option; the dialog pre-checks index 0, but pos and item_info
	 * are set only by a tap.
	 */
	int pos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lossassessment);
		setTitle(R.string.lossassessment_title);
		findView();
	}

	private void findView() {
		textView = (TextView) findViewById(R.id.lossassessment_title);
		lossAssessment_money = (EditText) findViewById(R.id.lossassessment_money);
		lossAssessment_time = (EditText) findViewById(R.id.lossassessment_time);
		clearToolBar();
		saveBtn=new ToolBarItem(this,R.string.lossassessment_save);
		addToolBarItem(saveBtn);
		saveBtn.setOnClickListener(saveLossAssessment);
		addBackToolBarItem();
		if(intentInfo()){
			textView.setText(R.string.lossassessment_text);
			noSetloss();
		}
	}
	/**
	 * 保存：校验通过后提示接口暂不可用
	 */
	private View.OnClickListener saveLossAssessment=new View.OnClickListener() {
		// check() shows its own toast when a field is empty, so the unavailable-interface toast
		// appears only when both fields are filled.
		public void onClick(View v) {
			if(check())
			showToast("此接口需要连接杭流,暂时无法使用",Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * 选择无法立即定损完成的理由
	 */
	public void noSetloss() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.nosetloss_dialog, null);
		editText_info = (EditText)view.findViewById(R.id.nosetloss_edit);
		// The text box is usable only while the last option is selected.
		editText_info.setEnabled(false);
		new AlertDialog.Builder(
				this).setTitle("无法立即定损完成理由").setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// For the free-text option the text is not read here but on save, after
						// the user has typed it.
						case 3:
							pos=which;
							editText_info.setEnabled(true);
							break;
						default:
							pos=which;
							editText_info.setEnabled(false);
	   						switch (which) {
							case 0:
								item_info = items[0];
								break;
							case 1:
								item_info = items[1];
								break;
							case 2:
								item_info = items[2];
								break;
							}
							break;
						}
					}
				}).setView(view).setPositiveButton("保存",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Other choices already set item_info when tapped, so only the free-text
						// option needs reading here.
						if(pos==3){
							item_info=editText_info.getText().toString();
						}
					}
				}).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Return closes the whole activity, not just the dialog.
						finish();
					}
				}).show();
	}
	/**
	 * Returns false when there is no intent or the extra is absent.
	 */
	public boolean intentInfo(){
		Intent intent=getIntent();
		if(intent!=null)
			return intent.getBooleanExtra("noSetloss", false);
		else
			return false;
	}
	/**
	 * Money is checked before time, so with both empty only the amount toast is shown; any
	 * character, including a space, counts as filled.
	 */
	public boolean check(){
		boolean flag=false;
		if (lossAssessment_money != null&& lossAssessment_money.getText() != null) {
			if (lossAssessment_money.length() == 0) {
				showToast("估计定损金额不能为空！", Toast.LENGTH_SHORT);
				return false;
			}
		}	
		if (lossAssessment_time != null&& lossAssessment_time.getText() != null) {
			if (lossAssessment_time.length() == 0) {
				showToast("估计定损地停留时间不能为空！", Toast.LENGTH_SHORT);
				return false;
			}
		}	
		flag=true;
		return flag;
	}

}
