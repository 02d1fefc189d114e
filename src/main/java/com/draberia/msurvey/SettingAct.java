/*
 * Settings menu screen that loads its layout, shows or hides its menu rows by login state, and
 * routes each row click. The rows are looked up in findView before setLinsten attaches listeners,
 * so that order must hold. Most rows open another activity and close this one. The bank row checks
 * that BankAreaData.openDb() returns a database and that the network is up, then asks for
 * confirmation and calls updateBankNetWork(true) unless the application reports an update already
 * running. The inner task runs updateBankNetWork(false) off the UI thread and afterwards closes
 * updateBankDialog.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseExtensionActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.BankAreaData;
import com.draberia.msurvey.net.NetUtil;

public class SettingAct extends BaseExtensionActivity{
	
	private LinearLayout layout_setting;
	private LinearLayout layout_setting_pass;
	private LinearLayout layout_setting_update;
	private LinearLayout layout_setting_phonenumber;
	private LinearLayout layout_setting_relevance;
	private LinearLayout layout_setting_question;
	private LinearLayout layout_setting_changeDetail;
	private LinearLayout layout_setting_changeBankDb;
	
	/**
	 * Read by the async task on completion: it is dismissed and the completion toast shown only
	 * when it is non-null and showing, so a null value makes the task finish silently.
	 */
	public Dialog updateBankDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_setting);
		setTitle(R.string.setting_title);
		clearToolBar();
		addBackToolBarItem();
		// findView must run before setLinsten, because the listeners are set on the fields
		// findView assigns.
		findView();
		setLinsten();
	}
	
	private void findView() {
		layout_setting = (LinearLayout) this.findViewById(R.id.lin_setting);
		layout_setting_pass = (LinearLayout) this
				.findViewById(R.id.lin_setting_pass);
		layout_setting_update = (LinearLayout) this
				.findViewById(R.id.lin_setting_update);
		layout_setting_phonenumber = (LinearLayout) this
				.findViewById(R.id.lin_setting_phonenumber);
		layout_setting_relevance = (LinearLayout) this
				.findViewById(R.id.lin_setting_relevance);
		layout_setting_question = (LinearLayout) this
				.findViewById(R.id.lin_allquestion);
		layout_setting_changeDetail = (LinearLayout) this
				.findViewById(R.id.lin_change_detail);
		layout_setting_changeBankDb = (LinearLayout) this.findViewById(R.id.lin_change_bankdb);
		View before_lin_change_bankdb = findViewById(R.id.before_lin_change_bankdb);
		
		// The bank rows are made visible first and hidden again below when logged out, so their
		// final state depends only on the token.
		layout_setting_changeBankDb.setVisibility(View.VISIBLE);
		before_lin_change_bankdb.setVisibility(View.VISIBLE);
		
		String token = ((MSurvey)getApplication()).getTokenId();
		// trim() makes a whitespace-only token count as logged out; the click checks below use
		// length() without trim.
		if (token == null|| token.trim().length() <= 0) {
			layout_setting_pass.setVisibility(View.GONE);
			layout_setting_phonenumber.setVisibility(View.GONE);
			layout_setting_update.setVisibility(View.GONE);
			layout_setting_relevance.setVisibility(View.GONE);
			layout_setting_question.setVisibility(View.GONE);
			layout_setting_changeDetail.setVisibility(View.GONE);
			layout_setting_changeBankDb.setVisibility(View.GONE);
			before_lin_change_bankdb.setVisibility(View.GONE);
		}
	}
	
	private void setLinsten() {
		// Every row reports to this activity's onClick, so the base activity must implement
		// View.OnClickListener.
		layout_setting.setOnClickListener(this);
		layout_setting_pass.setOnClickListener(this);
		layout_setting_update.setOnClickListener(this);
		layout_setting_phonenumber.setOnClickListener(this);
		layout_setting_relevance.setOnClickListener(this);
		layout_setting_question.setOnClickListener(this);
		layout_setting_changeDetail.setOnClickListener(this);
		layout_setting_changeBankDb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; the switch then acts only on the row ids below and ignores
		// the rest.
		super.onClick(v);
		switch (v.getId()) {// 菜单监听
		case R.id.lin_setting:
			// Finishing after the launch means Back from the new screen does not return here.
			startActivity(SettingActivity.class);
			finish();
			break;
		case R.id.lin_setting_update:
			mUpdate();
			break;
		case R.id.lin_setting_pass:
			startActivity(PasswordModifyActivity.class);
			finish();
			break;
		case R.id.lin_setting_phonenumber:
			startActivity(PhoneNumberActivity.class);
			finish();
			break;
		case R.id.lin_setting_relevance:
			startActivity(RelevanceSettingActivity.class);
			finish();
			break;
		case R.id.lin_allquestion:
			// The token is checked again at click time; when it is empty a login prompt is shown
			// and this screen stays open.
			String token = ((MSurvey)getApplication()).getTokenId();
			if (token == null|| token.length() <= 0) {
				showToast("请登录后查看！", Toast.LENGTH_SHORT);
				break;
			}
			startActivity(AllQuestionActivity.class);
			finish();
			break;
		case R.id.lin_change_detail:
			String tokens = ((MSurvey)getApplication()).getTokenId();
			if (tokens == null|| tokens.length() <= 0) {
				showToast("请登录后查看！", Toast.LENGTH_SHORT);
				break;
			}
			startActivity(DetailChangeActivity.class);
			finish();
			break;
		case R.id.lin_change_bankdb:
			// A null database ends the handler early with a re-login prompt, before any network
			// check or dialog.
			if(BankAreaData.openDb() == null) {
				showToast("请重新登录后再更新银行信息！",Toast.LENGTH_SHORT);
				return;
			}
			if(NetUtil.isNetworkConnected(this)) {
				this.updateBankDb();
			} else {
				showToast("本地网络异常，请检查！",Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	
	private void updateBankDb() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("确认更新银行信息？");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The application-wide flag blocks a second update while one is running; only a
				// short notice is shown instead.
				boolean isUpdateBankDBNow = ((MSurvey)getApplication()).isUpdateBankDBNow();
				if(isUpdateBankDBNow) {
					Toast.makeText(SettingAct.this, "后台更新中", 2).show();
				} else {
					updateBankNetWork(true);
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * doInBackground runs on a worker thread; onPostExecute runs back on the UI thread, where the
	 * dialog can be dismissed.
	 */
	private class UpdateBankInfoAsynTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			updateBankNetWork(false);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(updateBankDialog != null && updateBankDialog.isShowing()) {
				updateBankDialog.dismiss();
				Toast.makeText(SettingAct.this, "更新完成", 2).show();
			}
		}
	}

}
