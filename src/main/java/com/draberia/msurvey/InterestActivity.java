/*
 * Form for reporting a point of interest: name, a type picked from Dic.interest, address, contact
 * person and phone, plus coordinates. Location results arrive as the ordered broadcast
 * "com.draberia.msurvey.base.BaseActivity.location", which mLocReceiver handles by filling the
 * address field and copying coordinates from the application object. On submit, getData reads the
 * fields, checkNull checks the name and the locating flag, and sendInterstMessage sends NetTask
 * "0102024". The form is saved into the shared OtherDataInfo in onPause and restored from it in
 * onResume.
 */
package com.draberia.msurvey;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.OtherDataInfo;
import com.draberia.msurvey.gps.LocationAsync;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.widget.ToolBarItem;

import org.w3c.dom.Element;

public class InterestActivity extends BaseActivity {
	private final int MAX_LOC_TIME = 60;
	private EditText mNameET, mAddressET, mPeopleET, mTelephoneET;
	private Spinner mTypeSP;
	private ToolBarItem mCommit;
	private TextView mNameText, mTypeText, mPositionText;
	private int mTimer;
	private String nTypeStr, nNameStr, mAddressStr, mPeopleStr, mTelephoneStr;
	private OtherDataInfo dataInfo;
	private LocationAsync mLocationManager;
	private ProgressDialog progressDialog = null;
	// 查勘的地址坐标
	private String mLongtitude = "0";
	private String mLatitude = "0";
	/**
	 * Starts true so the form can be submitted without locating; pressing the locate button sets
	 * it false until getData sees a non-empty address.
	 */
	private boolean boo = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insterest);
		setTitle(R.string.interest_title);
		findView();
		String titleStr = "*名称:";
		String typeStr = "*类型:";
		SpannableStringBuilder colertitle = new SpannableStringBuilder(
				titleStr);
		SpannableStringBuilder colertype = new SpannableStringBuilder(typeStr);
		// The span covers only the first character, the asterisk, marking the field as required in
		// red.
		colertitle.setSpan(new ForegroundColorSpan(Color.RED), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		colertype.setSpan(new ForegroundColorSpan(Color.RED), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mNameText.setText(colertitle);
		mTypeText.setText(colertype);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.draberia.msurvey.base.BaseActivity.location");
		filter.setPriority(1);
		// Only senders holding the app's BROADCAST permission reach this receiver.
		registerReceiver(mLocReceiver, filter, Manifest.permission.BROADCAST, null);
		String text = ((MSurvey) getApplication()).getLocText();
		String hint = ((MSurvey) getApplication()).getLocHint();
		// Replays the last known location text and hint to this package, so the receiver fills the
		// address field right away.
		if (text != null || hint != null) {
			Intent intent = new Intent("com.draberia.msurvey.base.BaseActivity.location");
			intent.setPackage(getPackageName());
			intent.putExtra("text", text);
			intent.putExtra("hint", hint);
			sendOrderedBroadcast(intent, null);
		}
	}

	private void findView() {
		// Shared draft storage that onPause writes and onResume reads back.
		dataInfo = ((MSurvey) getApplication()).getDataInfo();
		clearToolBar();
		mCommit = new ToolBarItem(this, R.string.submit);
		addToolBarItem(mCommit);
		addBackToolBarItem();
		mNameText = (TextView) findViewById(R.id.interest_textview_name);
		mTypeText = (TextView) findViewById(R.id.interest_textview_type);
		mNameET = (EditText) findViewById(R.id.interest_edittext_name);
		mAddressET = (EditText) findViewById(R.id.interest_edittext_address);
		mPeopleET = (EditText) findViewById(R.id.interest_edittext_peoplename);
		mTelephoneET = (EditText) findViewById(R.id.interest_edittext_telephonenumber);
		Button button_Interest = (Button) findViewById(R.id.insterest_b_setlossaddress);
		button_Interest.setOnClickListener(clickListener);
		mPositionText = (TextView) findViewById(R.id.interest_textview_position);
		mTypeSP = (Spinner) findViewById(R.id.interest_spinner_type);
		mTypeSP.setPrompt("请选择类型");
		// Spinner positions match Dic.interest's order, so getCodeByPos and getPosByCode translate
		// between a position and a type code.
		mTypeSP.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item,
				Dic.interest.getTextArray()));
		setListener();
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Location is requested with 1L, and submission is blocked until the address field is
			// filled.
			startLocation(1L);
			boo = false;
		}
	};

	private String getSimNumber() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string, depending on the SIM.
		return tm.getLine1Number();
	}

	private void setListener() {
		mCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
				// getData must run first because checkNull validates the values it stores.
				if (checkNull()) {					
					sendInterstMessage();
				}
			}
		});
	}
	
	private void sendInterstMessage(){
		// On a response the server message is shown, the activity finishes and the fields are
		// cleared, so the onPause that follows saves an empty draft instead of the submitted one.
		NetTask taskMessageDate = new NetTask("0102024") {
					@Override
					protected void onResponse(NetTask task, Element result) {
						showToast(task.retMsg, Toast.LENGTH_SHORT);
						finish();
						mNameET.setText("");
					    mTypeSP.setSelection(0);
					    mAddressET.setText("");
						mPeopleET.setText("");
						mTelephoneET.setText("");
					}
				};
				taskMessageDate.addParameter("name", mNameET.getText().toString());
				taskMessageDate.addParameter("type", nTypeStr);
				taskMessageDate.addParameter("address", mAddressET.getText()
						.toString());
				taskMessageDate.addParameter("contactPerson", mPeopleET
						.getText().toString());
				taskMessageDate.addParameter("contactPhone", mTelephoneET
						.getText().toString());
				// These are whatever the last location broadcast left, or "0" if none came.
				taskMessageDate.addParameter("longitude", mLongtitude);
				taskMessageDate.addParameter("latitude", mLatitude);
				sendTask(taskMessageDate);
	}

	private void getData() {
		nNameStr = mNameET.getText().toString();
		mAddressStr = mAddressET.getText().toString();
		mPeopleStr = mPeopleET.getText().toString();
		mTelephoneStr = mTelephoneET.getText().toString();
		nTypeStr = Dic.interest.getCodeByPos(mTypeSP.getSelectedItemPosition());
		// Any non-empty address, whether typed by hand or filled by the receiver, lifts the block
		// set by the locate button.
		if(mAddressStr.length()>0){
			boo = true;
		}
		
	}

	/**
	 * Returns true only if a name is present and no location request is still pending; for
	 * example, the name "A" with the locate button pressed and an empty address gives the
	 * "locating" toast and false.
	 */
	private boolean checkNull() {
		boolean z = false;
		if (nNameStr == null || nNameStr.length() == 0) {
			showToast(R.string.intersst_name_notnull, Toast.LENGTH_SHORT);
		} else if(!boo) {
			showToast("地点正在定位中，请稍后！", Toast.LENGTH_SHORT);
		} else {
			z = true;
		}
		return z;
	}

	@Override
	protected void onPause() {
		dataInfo.mInterestName = mNameET.getText().toString();
		dataInfo.mInterestType = Dic.interest
				.getCodeByPos(mTypeSP.getSelectedItemPosition());
		dataInfo.mInterestAddres = mAddressET.getText().toString();
		dataInfo.mInterestPope = mPeopleET.getText().toString();
		dataInfo.mInterestNum = mTelephoneET.getText().toString();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mNameET.setText(dataInfo.mInterestName);
		// Restores the spinner by mapping the saved type code back to its position.
		mTypeSP.setSelection(Dic.interest.getPosByCode(dataInfo.mInterestType));
		mAddressET.setText(dataInfo.mInterestAddres);
		mPeopleET.setText(dataInfo.mInterestPope);
		mTelephoneET.setText(dataInfo.mInterestNum);
		super.onResume();
	}

	private BroadcastReceiver mLocReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent msg) {
			if (msg != null) {
				String text = msg.getStringExtra("text");
				// The address text comes from the intent, while the coordinates are read from the
				// application object rather than the intent.
				setTextDelay(R.id.interest_edittext_address, text);
				mLongtitude = ((MSurvey) getApplication()).getLongtitude();
				mLatitude = ((MSurvey) getApplication()).getLatitude();
				String hint = msg.getStringExtra("hint");
				if (hint != null) {
					setHintDelay(R.id.interest_edittext_address, hint);
				} else {
					// With no hint in the broadcast, the field prompts the user to locate.
					setHintDelay(R.id.interest_edittext_address, "请进行定位");
				}

				// 损失地点查勘地点信息同步
				if (getGlobalCheckInfo() != null) {
					// The loss check site follows this address only when CHECK_LOSS is on and the
					// application state is 1.
					if (Config.CHECK_LOSS) {
						if (((MSurvey) getApplication()).state == 1) {
							getGlobalCheckInfo().checkSite = text;
						}
					}
				}
				((MSurvey) getApplication()).getLocText();
				((MSurvey) getApplication()).getLocHint();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mLocReceiver);
		super.onDestroy();
	}
}
