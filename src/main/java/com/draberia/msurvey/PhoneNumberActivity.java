/*
 * Lets the user view and edit the phone number kept in the app config. The stored number is loaded
 * into a text field, and a toast warns while typing if the trimmed text does not start with 1. OK,
 * the back key and the back button all run the same check before saving the trimmed text and
 * finishing; if the check fails, the screen stays open. A launch extra equal to "isnull" shows an
 * empty-number warning on open.
 */
package com.draberia.msurvey;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.widget.ToolBarItem;

public class PhoneNumberActivity extends BaseActivity{

	private EditText mPhoneNumber;
	private ToolBarItem mButtonOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_phonenumber);
		setTitle(R.string.setting_phonenum);
		mButtonOk = new ToolBarItem(PhoneNumberActivity.this, R.string.ok);
		this.addToolBarItem(mButtonOk);
		this.addBackToolBarItem();
		String mMsg = getIntent().getStringExtra("msg");
		if(mMsg!=null && "isnull".equals(mMsg)){
			showToast("本机号码不能为空",Toast.LENGTH_SHORT);
		}
		// findView must run before initData, which writes into mPhoneNumber.
		findView();
		initData();
		setListener();
	}
	
	private void setListener(){
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPhoneNumber()) {
					showToast(R.string.setting_store_ok, Toast.LENGTH_SHORT);
					// 咱们保存数据吧！
					saveData();
					finish();
				}
			}
		});
	}

	private void initData() {
		String initPhoneNumber = getConfig().getPhoneNumber();
		mPhoneNumber.setText(initPhoneNumber);
	}

	private void findView() {
		mPhoneNumber = (EditText) findViewById(R.id.phonenumber);
		mPhoneNumber.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {/*没用*/}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*没用*/}
			public void afterTextChanged(Editable s) {
				// An empty field skips the warning, so clearing the text gives no toast.
				if(mPhoneNumber.getText().toString().trim().length() != 0){
					if(!mPhoneNumber.getText().toString().trim().startsWith("1")){
						showToast("手机号码首位必须为1",Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	// 数据保存
	private void saveData() {
		// Saves the field text trimmed, matching the check.
		String mPhoneNumberString = mPhoneNumber.getText().toString().trim();
		getConfig().setPhoneNumber(mPhoneNumberString);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so an invalid number keeps the user on this screen.
		if (checkPhoneNumber()) {
			saveData();
			finish();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			if (checkPhoneNumber()) {
				saveData();
				finish();
			}
			break;
		}
		// Runs for every view id, including after the btn_back branch.
		super.onClick(view);
	}

	/**
	 * Both checks always run, so "2345" fails both rules and requests two toasts, while
	 * "13800000000" passes.
	 */
	private boolean checkPhoneNumber() {
		boolean flag = true;
		if(!mPhoneNumber.getText().toString().trim().startsWith("1")) {
			showToast("手机号码首位必须为1", Toast.LENGTH_SHORT);
			flag = false;
		}
		if(mPhoneNumber.getText().toString().trim().length() != 11){
			showToast("本机号码长度应为11位，请重新设置", Toast.LENGTH_SHORT);
			flag = false;
		}
		return flag;
	}
	
}
