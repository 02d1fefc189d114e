/*
 * Changes the user's password. The user field is filled from the intent's userID extra, or
 * otherwise from the application's user id, and locked, and an optional msg extra is shown above
 * the form. The OK toolbar item validates the inputs and then sends a NetTask carrying the three
 * passwords Base64-encoded. A successful response shows the server message and closes the screen;
 * an error shows the message and leaves the form open for another try.
 */
package com.draberia.msurvey;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.widget.ToolBarItem;

import org.w3c.dom.Element;

public class PasswordModifyActivity extends BaseActivity {

	private ToolBarItem mButtonOk;
	private EditText mNewPassword;
	private EditText mConfirmPassword;
	
	String strNewPassword = null;
	String strConfirmPassword = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.passwordmodify);
		setTitle(R.string.password_title);
		
		findView();
		
		setListener();
		
		EditText et = (EditText)findViewById(R.id.edt_user);
		// Either way the user id cannot be edited; the userID extra takes precedence over the
		// application's value.
		if(getIntent() != null && getIntent().getStringExtra("userID") != null){
			et.setText(getIntent().getStringExtra("userID"));
			setUnEditable(et);
		}else{
			et.setText(((MSurvey)getApplication()).getUserId_2());
			setUnEditable(et);
		}
		
		//显示传入的提示信息
		if(getIntent() != null && getIntent().getStringExtra("msg") != null){
			TextView tv = (TextView)findViewById(R.id.tv_info);
			tv.setVisibility(View.VISIBLE);
			tv.setText( getIntent().getStringExtra("msg"));
		}
		
	}
	
	private void findView(){
		mNewPassword = (EditText)findViewById(R.id.newpassword);
		mConfirmPassword = (EditText)findViewById(R.id.confirmpassword);
		
		clearToolBar();
		mButtonOk = new ToolBarItem(this,R.string.ok);
		addToolBarItem(mButtonOk);
		addBackToolBarItem();
	}
	
	private void setListener(){
		mButtonOk.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkOutInputValue()) {
					getNewPassWord();
				}
			}
		});
	}
	
	private void getNewPassWord(){
		// The callbacks are defined first, then the parameters are added and the task is sent
		// through sendTask; the user id is read from the field, not the intent.
		NetTask task = new NetTask("0102056"){
			@Override
			protected void onResponse(NetTask task, Element xml){
				PasswordModifyActivity.this.showToast(task.retMsg, Toast.LENGTH_SHORT);
				PasswordModifyActivity.this.finish();	
			}
			@Override
			protected void handleErr(String resultCode, String retMsg){
				PasswordModifyActivity.this.showToast(retMsg, Toast.LENGTH_SHORT);
			}	
		};
		EditText et_user = (EditText)findViewById(R.id.edt_user);
		EditText mOldPassword = (EditText)findViewById(R.id.oldpassword);
		task.addParameter("simNo", Util.getSimNumber(this));
		task.addParameter("imeiNo", Util.getIMEINumber(this));
		task.addParameter("userId", et_user.getText().toString());
		// Passwords go as Base64 of getBytes(), which uses the platform default charset.
		task.addParameter("oldPwd", Base64.encodeBytes(mOldPassword.getText().toString().getBytes()));
		task.addParameter("newPwd", Base64.encodeBytes(mNewPassword.getText().toString().getBytes()));
		task.addParameter("checkNewPwd", Base64.encodeBytes(mConfirmPassword.getText().toString().getBytes()));
		
		sendTask(task);
	}
	
	/**
	 * Checks in order: old non-empty, new non-empty, new at least 6 characters, confirm non-empty,
	 * new equals confirm, new differs from old. The first failure shows its message and returns
	 * false, e.g. new "abc12" fails on length before confirm is looked at.
	 */
	private boolean checkOutInputValue() {
		strNewPassword = mNewPassword.getText().toString();
		strConfirmPassword = mConfirmPassword.getText().toString();
		EditText mOldPassword = (EditText)findViewById(R.id.oldpassword);
		String strOldPassword = mOldPassword.getText().toString();
		boolean flag = false;
		if (strOldPassword == null || strOldPassword.length() == 0) {
			showToast(R.string.password_old_notnull, Toast.LENGTH_SHORT);
			return flag;
		}
		if (strNewPassword == null || strNewPassword.length() == 0) {
			showToast(R.string.password_new_notnull, Toast.LENGTH_SHORT);
			return flag;
		}
		if (strNewPassword.length() < 6) {
			showToast(R.string.password_new_lessnumber, Toast.LENGTH_SHORT);
			return flag;
		}
		if (strConfirmPassword == null || strConfirmPassword.length() == 0) {
			showToast(R.string.password_confirm_notnull, Toast.LENGTH_SHORT);
			return flag;
		}
		if (!strNewPassword.equals(strConfirmPassword)) {
			showToast(R.string.password_newandconfirm_notsame, Toast.LENGTH_SHORT);
			return flag;
		}
		if(strOldPassword.equals(strNewPassword)){
			showToast("新旧密码相同，请重新输入！", Toast.LENGTH_SHORT);
			return flag;
		}
		flag = true;
		return flag;
	}
}
