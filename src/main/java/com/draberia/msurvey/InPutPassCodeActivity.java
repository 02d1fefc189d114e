/*
 * Collects an authentication code and a target vehicle plate number, checks that both are filled
 * in, and submits them through mInPutCase with the fixed code "0102066". onResume creates one
 * InPutCodeInfo per activity instance and registers it on the application object. onClick's save()
 * writes into that object, so it relies on onResume having run first.
 */
package com.draberia.msurvey;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.InPutCodeInfo;

/**
 * 一码通任务获取
 */
public class InPutPassCodeActivity extends BaseActivity {
	private EditText mInputCode;
	private EditText mInPutNum;
	private InPutCodeInfo codeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.inputpasscode);
		setTitle("一码通任务获取");
		addToolBarItem(R.id.btn_input, "获取");
		addBackToolBarItem();
		// Views are looked up and the plate field's watcher is attached before super.onCreate
		// runs.
		findView();
		super.onCreate(savedInstanceState);
	}

	private void findView() {
		mInputCode = (EditText) findViewById(R.id.input_code);
		mInPutNum = (EditText) findViewById(R.id.input_num);
		carEditTextChage(mInPutNum);
	}

	/**
	 * Checks the code first and then the plate, so only the first empty field gets a toast; a
	 * field that was not found is skipped rather than treated as empty.
	 */
	private boolean mCheck() {
		boolean boo = true;
		if (mInputCode != null && mInputCode.getText().length() == 0) {
			showToast("认证码不能为空！", Toast.LENGTH_SHORT);
			boo = false;
		} else if (mInPutNum != null && mInPutNum.getText().length() == 0) {
			showToast("标的车车牌号不能为空！", Toast.LENGTH_SHORT);
			boo = false;
		}
		return boo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_input:
			// Input is written into codeInfo before validation, so even rejected values end up in
			// the shared object.
			save();
			if (mCheck()) {
				mInPutCase(codeInfo, "0102066");
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Created only once; later resumes keep the same object that is already registered on the
		// application.
		if (codeInfo == null) {
			codeInfo = new InPutCodeInfo();
			((MSurvey) getApplication()).setInPutCodeInfo(codeInfo);
		}
		super.onResume();
	}

	private void save() {
		codeInfo.mCode = mInputCode.getText().toString();
		codeInfo.mInNum = mInPutNum.getText().toString();
		codeInfo.mState = "getDefTask";
	}

}
