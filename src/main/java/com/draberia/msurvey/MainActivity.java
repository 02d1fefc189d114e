/*
 * Home screen of the app, reachable only with a non-empty login token from the application object.
 * onCreate closes the vehicle database, caps the twelve grid images at a size read from a string
 * resource, checks for a phone number, and then either goes to LoginActivity or shows an update
 * notice. Menu taps go through onClickItem to other screens. The DragTabWork on/off-duty switch is
 * looked up and handed to the application in every onResume. A tap on it runs getDataOpenWork,
 * then a confirm dialog, then taskWorkFlag, which sends request "0102065" with the inverse of the
 * stored work flag.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.CarBindService;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.DragTabWork;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import org.w3c.dom.Element;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements DragTabWork.CallDragTabWork {
	/**
	 * Confirmation dialog for the duty switch; each button callback sets it back to null once
	 * handled.
	 */
	AlertDialog alertDialog;
	private DragTabWork mDragTabFlag;
	/**
	 * Default of 200, replaced in onCreate by the integer text of R.string.w_h_Max and passed
	 * through px2dip as each image's maximum width and height.
	 */
	private int w_h_Max = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MSurvey)getApplication()).closeVehicleDb();
		setContentView(R.layout.main);
		findViewById(R.id.help).setOnClickListener(onClickHelp);
		// Integer.valueOf throws NumberFormatException if the resource text is not a plain decimal
		// integer, so onCreate would fail.
		w_h_Max =Integer.valueOf((String) getResources().getText(R.string.w_h_Max));
		((ImageView)findViewById(R.id.image_1_1)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_2)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_3)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_4)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_5)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_6)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_7)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_8)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_9)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_10)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_11)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_12)).setAdjustViewBounds(true);
		((ImageView)findViewById(R.id.image_1_1)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_2)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_3)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_4)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_5)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_6)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_7)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_8)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_9)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_10)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_11)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_12)).setMaxHeight(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_1)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_2)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_3)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_4)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_5)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_6)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_7)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_8)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_9)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_10)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_11)).setMaxWidth(px2dip(this, w_h_Max));
		((ImageView)findViewById(R.id.image_1_12)).setMaxWidth(px2dip(this, w_h_Max));
		// Runs before the token check, so PhoneNumberActivity can be opened even when this screen
		// then redirects to login.
		checkSim();
		String token = ((MSurvey)getApplication()).getTokenId();
		// A null or empty token means no session: FLAG_ACTIVITY_CLEAR_TOP plus finish() takes this
		// screen off the stack, so Back from login does not come back here.
		if(token == null || token.length() == 0){
			Intent i = new Intent(this, LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else {
			showUpdateMsg();
		}
	}

	/**
	 * A number already stored in config wins. Only when it is empty is the device read; a device
	 * number is saved so later launches skip the lookup, and with none PhoneNumberActivity opens
	 * with extra msg="isnull".
	 */
	private void checkSim() {
		String initPhoneNumber = getConfig().getPhoneNumber();
		if (initPhoneNumber == null || initPhoneNumber.length() == 0) {
			String mPhoneNumber = Util.getPhoneNum(getApplicationContext());
			if (mPhoneNumber == null || mPhoneNumber.length() == 0) {
				Intent intent = new Intent(this, PhoneNumberActivity.class);
				intent.putExtra("msg", "isnull");
				startActivity(intent);
			} else {
				getConfig().setPhoneNumber(mPhoneNumber);
			}
		}
	}
	
	/**
	 * Handles an intent sent to an existing instance: the token is checked again first, so a
	 * logged-out session goes to login instead of acting on the notification.
	 */
	protected void onNewIntent(Intent intent){
		String token = ((MSurvey)getApplication()).getTokenId();
		if(token == null || token.length() == 0){
			Intent i = new Intent(this, LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else {
			if(intent != null){
				intent.getExtras();
				// Launched from the new-task notification: the notification is cancelled, and when
				// an "index" extra is given, that index is passed on to AssignmentNewTabActivity.
				// A missing index reads as -1, so only the notification is dismissed.
				boolean isNotification = intent.getBooleanExtra("notification", false);
				if(isNotification){//检测到通知拉起
					NotificationManager manager = (NotificationManager) getSystemService(
							Context.NOTIFICATION_SERVICE);
					manager.cancel(R.id.notification_newtask);
					int index = intent.getIntExtra("index", -1);
					if(index!=-1){
						Intent i = new Intent(this, AssignmentNewTabActivity.class);
						i.putExtra("index", index);
						startActivity(i);
					}
				}
			}
		}
	}

	/**
	 * Compares the server versions kept on the application with local ones; the local car version
	 * stays 0 when there is no "version" database. Example: carVersion 5 with local 3 and no newer
	 * client gives only the vehicle-library notice.
	 */
	private void showUpdateMsg() {
		boolean needUpdateAPk = false, needUpdateCar = false;
		int localCarVersion = 0;
		if(getDB("version") != null) {
			localCarVersion = get2NDBVersion();
		}
		if(((MSurvey)getApplication()).clientVersion > Util.getClientVersion(this)) {
			needUpdateAPk = true;
		}
		if (((MSurvey) getApplication()).carVersion > localCarVersion) {
			needUpdateCar = true;
		}
		if (needUpdateAPk && needUpdateCar) {
			showToast("有可用的客户端及车型库更新，请点击\"系统设置\"系统升级", 0);
		} else if (needUpdateAPk) {
			showToast("有可用的客户端更新，请点击\"系统设置\"系统升级", 0);
		} else if (needUpdateCar) {
			showToast("有可用的车型库更新，请点击\"系统设置\"系统升级", 0);
		}
	}


	/**
	 * Clearing the token makes the onCreate check send the next launch through LoginActivity;
	 * CarBindService is stopped only when Config.CAR_BING is set.
	 */
	@Override
	public void onBackPressed() {
		((MSurvey)getApplication()).setTokenId("");
		if (Config.CAR_BING) {
			Intent intent = new Intent(this, CarBindService.class);
			stopService(intent);
		}
		super.onBackPressed();
	}
	
	/**
	 * Routes a grid tap by view id to the matching screen; a null view or an unlisted id does
	 * nothing.
	 */
	public void onClickItem(View v) {
		if(v != null) {
			switch(v.getId()) {
			case R.id.assignment_new: // 新建查勘
				startActivity(AssignmentNewTabActivity.class);
				break;
			case R.id.assignment_finished: // 已办结查勘  
				startActivity(AssignmentFinshActivity.class);
				break;
			case R.id.assignment_returned: // 已退回查勘  
				startActivity(AssignmentBackActivity.class);
				break;
			case R.id.assignment_store: // 暂存查勘 
				startActivity(AssSavedTabActivity.class);
				break;
			case R.id.process_queries: // 处理查询 
				startActivity(ProcessSqueriActivity.class);
				break;
			// Same session teardown as Back, then LoginActivity opens with extra clear=true on a
			// cleared stack.
			case R.id.main_relogin: // 重新登录
				finish();
				((MSurvey)getApplication()).setTokenId("");
				if (Config.CAR_BING) {
					Intent intent = new Intent(this, CarBindService.class);
					stopService(intent);
				}
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("clear", true);
				startActivity(intent);
				break;
			case R.id.main_clean: // 清空错误数据
				startActivity(AssignmentCleanActivity.class);
				break;
			case R.id.setting_system: // 系统设置
				startActivity(SettingAct.class);
				break;
			case R.id.interest_report: // 有利点报告
				startActivity(InterestActivity.class);
				break;
			case R.id.main_tool: // 理算定损
				startActivity(BillActivity.class);
				break;
			case R.id.password_modify:
				startActivity(CompensationPolicyAct.class);
				break;		
			case R.id.main_update: // 案件分析
				startActivity(CaseAnalysisAct.class);
				break;		
			}
		}
	}


	/**
	 * Sets fixed 120x120 layout params only when the display is wider than 230 pixels; narrower
	 * displays keep the layout's own size.
	 */
	public void disDhone(View view) {
		Display display = getWindowManager().getDefaultDisplay();
		if (display.getWidth() > 230) {
			ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(120, 120);
			view.setLayoutParams(p);
		}
	}
	/**
	 * 上下班的点击
	 * 
	 */
	@Override
	public void getDataOpenWork(int curTab) {
		// currentClickFlag is inherited; it holds the tapped tab until workOn builds the dialog
		// and sets it back to -1.
		currentClickFlag = curTab;
		// The switch moves to the tapped tab at once, before confirming; Cancel and a "-1" server
		// reply both run the revert sequence.
		mDragTabFlag.setCurrentDrayTab(curTab, true);
		workOn();
	}
	/**
	 * 提示是否确认上下班
	 */
	private void workOn() {
		// A true work flag means the user is on duty now, so the dialog asks about going off duty,
		// and the reverse.
		alertDialog = new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage(getConfig().getWorkFlag() ? "是否确认下班？" : "是否确认上班？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								taskWorkFlag();
								alertDialog = null;
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel runs the same setWorkflag/backRest/setWorkflag sequence
								// as the "-1" respFlag branch in taskWorkFlag.
								setWorkflag();
								backRest();
								setWorkflag();
								alertDialog.dismiss();
								alertDialog = null;
							}

						}).create();
		currentClickFlag = -1;
		alertDialog.show();
	}

	/**
	 * Sends workFlag "0" when the stored flag is true and "1" when it is false. A respFlag of "-1"
	 * runs the revert sequence; any other reply runs setWorkflag alone. Config.FLAGBOO is set true
	 * before sending.
	 */
	public void taskWorkFlag() {
		NetTask task = new NetTask("0102065") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				showToast(task.retMsg, Toast.LENGTH_LONG);
				String respFlag = XMLHelper.get(result, "respFlag");
				if("-1".equals(respFlag)){
					setWorkflag();
					backRest();
					setWorkflag();
				} else {
					setWorkflag();
				}
			}
		};
		Config.FLAGBOO =true;
		task.addParameter("workFlag", getConfig().getWorkFlag() ? "0" : "1");
		sendTask(task);
	}
	
	@Override
	protected void onResume() {
		// Looked up on every resume and stored on the application with this activity, so code that
		// reaches the switch through MSurvey sees the current instance. Tab 2 shows for a true
		// flag and tab 1 for false.
		mDragTabFlag = (DragTabWork) findViewById(R.id.self_tab_flag);
		((MSurvey)getApplication()).setToDragTabFlag(mDragTabFlag);
		((MSurvey)getApplication()).setAcitivty(this);
		System.out.println("getConfig().getWorkFlag()--->"+ getConfig().getWorkFlag());
		if (getConfig().getWorkFlag()) {
			mDragTabFlag.setCurrentDrayTab(2, true);//下班
		} else {
			mDragTabFlag.setCurrentDrayTab(1, true);//上班
		}
		// The "game" listener maps to tab 1 (on duty) and the "app" listener to tab 2 (off duty).
		mDragTabFlag.setGameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataOpenWork(1);
			}
		});
		mDragTabFlag.setAppClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataOpenWork(2);
			}
		});
		super.onResume();
	}
	

	private View.OnClickListener onClickHelp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(HelpActivity.class);
		}
	};
	
	
}
