/*
 * Shows the current check's call state, contact number, contact name and stored talk time, and
 * offers a call button that dials the contact through the system dialer. Before dialing, the
 * button either warns when the last call falls inside the configured blank interval or, if the
 * contact is not yet called, looks for a matching call in the last 24 hours and offers to skip
 * dialing. Dialing sets mStartCallTime, registers mObserver and starts ACTION_CALL. When call log
 * rows newer than that time appear, resultBack takes the matching duration and either shows a
 * toast, asks whether to go on, or saves the times through appointTime and opens
 * AppointTimeActivity.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.widget.ToolBarItem;

/**
 * 点击电话按钮后，跳转到该类中
 * 
 */
public class TelePhoneActivity extends BaseActivity {

	private TextView mPhoneType;
	private TextView mPhoneNumber;
	private TextView mPhonePeople;
	private TextView mPhoneTime;
	/**
	 * Toolbar button whose click listener, set in findView, runs every dialing path.
	 */
	private ToolBarItem mCall;
	// mStartCallTime电话检测用的开始时间
	private long mStartCallTime = 0;
	// 电话检测
	private boolean callLogBoo = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.telephone);
		setTitle(R.string.telephone_instruction_title);
		findView();
	}

	@Override
	protected void onResume() {
		// 刷新呼叫状态和通话时长
		callLogBoo = true;
		// Refreshes the state and talk time that findView set, so values saved while away from
		// this screen are shown on return; callLogBoo is reset first so a dial blocked by an
		// earlier checkSimpleTel dialog is allowed again.
		SQLiteDatabase db = getDBHelper().getReadableDatabase();
		CheckInfo info = getGlobalCheckInfo();
		SimpleAssInfo ass = new SimpleAssInfo();
		ass.query(db, getCheckId(), mGroup);
		if (ass._callState == 3) {
			mPhoneType.setText("已呼叫");
		} else {
			mPhoneType.setText("未呼叫");
		}
		// Times up to and including 60 show as plain seconds; above that, whole minutes plus the
		// remainder, e.g. 125 gives 2 and 5, shown as 2分5秒.
		if (info.phoneTime <= 60) {
			mPhoneTime.setText(info.phoneTime + "秒");
		} else {
			mPhoneTime.setText(info.phoneTime / 60 + "分" + info.phoneTime % 60
					+ "秒");
		}
		super.onResume();
	}

	/**
	 * Binds the four text views, fills them from the global CheckInfo and the SimpleAssInfo row
	 * for getCheckId() and mGroup, then rebuilds the toolbar with the call button and a back item.
	 */
	private void findView() {
		mPhoneType = (TextView) findViewById(R.id.telephone_type);
		mPhoneNumber = (TextView) findViewById(R.id.telephone_number);
		mPhonePeople = (TextView) findViewById(R.id.telephone_people);
		mPhoneTime = (TextView) findViewById(R.id.telephone_time);
		SQLiteDatabase db = getDBHelper().getReadableDatabase();
		CheckInfo info = getGlobalCheckInfo();
		SimpleAssInfo ass = new SimpleAssInfo();
		ass.query(db, getCheckId(), mGroup);
		// Call state 3 selects the called label; any other value selects the not-called label.
		if (ass._callState == 3) {
			mPhoneType.setText("已呼叫");
		} else {
			mPhoneType.setText("未呼叫");
		}
		mPhoneNumber.setText(info.linkerMobile);
		mPhonePeople.setText(info.linkerName);
		if (info.phoneTime <= 60) {
			mPhoneTime.setText(info.phoneTime + "秒");
		} else {
			mPhoneTime.setText(info.phoneTime / 60 + "分" + info.phoneTime % 60
					+ "秒");
		}
		{
			// 确认按钮
			clearToolBar();
			mCall = new ToolBarItem(this,
					R.string.telephone_instruction_call);

			addToolBarItem(mCall);
			addBackToolBarItem();
			mCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SQLiteDatabase db = getDBHelper().getReadableDatabase();
					CheckInfo info = getGlobalCheckInfo();
					SimpleAssInfo ass = new SimpleAssInfo();
					ass.query(db, getCheckId(), mGroup);
					// 最短拨打时间间隔
					long config = getConfig().callBlankTime;
					// Seconds since info.lastTime, compared against callBlankTime in minutes; e.g.
					// callBlankTime 5 and a last call 200 s ago gives 200 < 300, so the warning
					// dialog appears.
					long TimeDifference = 0;
					long current=System.currentTimeMillis() ;
						TimeDifference=(current- info.lastTime)/1000;
					// Confirming this warning dials directly, without setting mStartCallTime or
					// registering mObserver, so no duration check follows that call.
					if (ass._callState == 3&& TimeDifference < 60 * config) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TelePhoneActivity.this);
						builder.setTitle("提示");
						builder.setMessage("两次呼叫时间小于" + config + "分钟，是否拨打？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_CALL);
										intent.setData(Uri.parse("tel:"
												+ info.linkerMobile));
										startActivityForResult(intent,
												R.id.request_system_call);

									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						builder.create().show();
						return;
					}else if(ass._callState != 3){checkSimpleTel();
						
					}
					// 电话检测
					if (callLogBoo) {
						// Reached only when checkSimpleTel did not clear callLogBoo. The start
						// time is taken before the observer is registered so that the observer's
						// DATE >= filter includes the new call's row.
						mStartCallTime = System.currentTimeMillis();
						// 注册内容观察者
						registerObserver();
						long time = mStartCallTime;
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"
								+ info.linkerMobile));
						startActivityForResult(intent,
								R.id.request_system_call);
					}
				}
			});
		}
	}

	/**
	 * Returns true only when the telephony service reports a non-null SIM serial number.
	 */
	private boolean isHavaSIM() {
		TelephonyManager tm = (TelephonyManager) getSystemService(
		Context.TELEPHONY_SERVICE);
		// 获取SIM卡中SimCard变量
		String simCard = tm.getSimSerialNumber();
		if (simCard != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only passes the result on; the outcome of a dial is read from the call log through
	 * mObserver.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode,  data);
	}
	/**
	 * 重复检测 当前时间 取前24小时 发送前接收时间是否在24小时内 
	 * 两条以数据 最新的做判断。
	 * callType 值为1拨入时间 2拨出时间 时间记录的是开始时间 其中记录时间戳
	 * 
	 */
	public void checkSimpleTel() {
		// The window is 24 h, or 86,400,000 ms, back from now. Rows come newest first, so the
		// first row that matches decides. If no row matches, callLogBoo ends up true and the
		// caller dials.
		long mStartCallSimpleTime = System.currentTimeMillis();
		// mOldCallTime一天时长
		long mOldCallTime = 1000 * 60 * 60 * 24;
		Cursor cursor = callLogDb(mStartCallSimpleTime - mOldCallTime);
		if (cursor != null) {
			// 获取提供的CheckInfo info
			CheckInfo info = getGlobalCheckInfo();
			for (int i = 0; i < cursor.getCount(); i++) {
				// 游标向下走一步
				cursor.moveToNext();
				// 获取通话记录中的电话号码
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.NUMBER));
				// 号码必须多于10位
				if (10 < phoneNumber.length()
						&& (phoneNumber + "".trim()).equals(info.linkerMobile)) {
					long callType = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.TYPE));
					System.out.println("callType--->" + callType + "   " + 1);
					// Type 1 is an incoming call and type 2 an outgoing call; rows of any other
					// type are passed over without a dialog.
					if (callType == 1) {
						// 获取通话时长
						long callDuration = cursor.getLong(cursor
								.getColumnIndex(CallLog.Calls.DURATION));
						// 获取开始时间
						long startTime = cursor.getLong(cursor
								.getColumnIndex(CallLog.Calls.DATE));
						callLogBoo = false;
						String context = "此号码已呼入，是否继续拨打";
						// The start is derived as DATE minus the duration, e.g. DATE 1,000,000 ms
						// and 30 s gives 970,000 ms.
						simpleTelDialog(callDuration, startTime - callDuration * 1000,
								startTime, context);
						break;
					} else if (callType == 2) {
						long callDuration = cursor.getLong(cursor
								.getColumnIndex(CallLog.Calls.DURATION));
						long startTime = cursor.getLong(cursor
								.getColumnIndex(CallLog.Calls.DATE));
						callLogBoo = false;
						String context = "此号码已呼出，是否继续拨打";
						simpleTelDialog(callDuration, startTime - callDuration * 1000,
								startTime, context);
						break;
					}
				}
				// Each non-matching row resets the flag, so it stays false only when a match
				// breaks out of the loop.
				callLogBoo = true;
			}
			// Closed only when non-null; the loop never closes it itself.
			cursor.close();
		} 
	}

	/**
	 * Queries the system call log for rows with DATE at or after the given millisecond time,
	 * newest first, with five columns. The caller owns the returned cursor, which may be null.
	 */
	public Cursor callLogDb(long mStartCallSimpleTime) {
		String CALL_LOG_CALLS_SORT_ORDER = CallLog.Calls.DATE + " DESC";
		String CALL_LOG_BLOCK_WHERE = CallLog.Calls.DATE + ">= ?";
		String[] projection = { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION };
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(mStartCallSimpleTime);
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				projection, CALL_LOG_BLOCK_WHERE, selectionArgs,
				CALL_LOG_CALLS_SORT_ORDER);
		return cursor;
	}

	/**
	 * 拨打电话
	 * 
	 * @param duration 电话的通话时长
	 * @param starTime 记录时间减去通话时长
	 * @param stopTime 通话记录的时间
	 * @param teleInfo 提示信息
	 */
	public void simpleTelDialog(final long duration, final long starTime,
			final long stopTime, String teleInfo) {
		// Choosing yes dials with the observer registered, like the normal path; choosing no skips
		// dialing and saves the found call's duration and times through appointTime.
		new AlertDialog.Builder(this)// 创建普通对话框
				.setTitle("拨打电话").setMessage(teleInfo)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {// 添加”Yes“按钮
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								CheckInfo info = getGlobalCheckInfo();
								mStartCallTime = System.currentTimeMillis();
								// 注册内容观察者
								registerObserver();

								Intent intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:"
										+ info.linkerMobile));
								startActivityForResult(intent,
										R.id.request_system_call);

							}
						})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {// 添加"No"按钮
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								appointTime(duration, starTime, stopTime);
							}
						}).show();
	}

	/**
	 * 不拨打电话，直接进入约定时间
	 * 
	 * @param duration 电话的通话时长
	 * @param starTime 电话的开始时间
	 * @param stopTime 最后呼叫时间
	 */
	public void appointTime(long duration, long starTime, long stopTime) {
		// lastTime stored here is what the call button later checks against callBlankTime;
		// phoneTime is what onResume displays.
		SQLiteDatabase db = getDBHelper().getReadableDatabase();
		CheckInfo info = getGlobalCheckInfo();
		info.phoneTime = duration;
		info.lastTime = stopTime;
		info.pointTime = starTime;
		info.saveToDB(db);

		Intent intent = new Intent();
		intent.setClass(TelePhoneActivity.this, AppointTimeActivity.class);
		putExtra(intent);
		startActivity(intent);
	}

	private void registerObserver() {
		// One observer is registered on both URIs, so a single unregister call removes both
		// registrations.
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
				true, mObserver);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
				true, mObserver);
	}

	private void unregisterObserver() {
		getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	protected void onDestroy() {
		// Stops onChange from running after the activity is gone.
		unregisterObserver();
		super.onDestroy();
	}

	/**
	 * Fires on any change under the contacts or call log URIs. It reads call log rows since
	 * mStartCallTime and, once a row exists, unregisters, so each dial is checked at most once.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// 获取通话记录
			String CALL_LOG_CALLS_SORT_ORDER = CallLog.Calls.DATE + " DESC";
			String CALL_LOG_BLOCK_WHERE = CallLog.Calls.DATE + ">= ?";
			String[] projection = { CallLog.Calls.NUMBER,
					CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
					CallLog.Calls.DATE, CallLog.Calls.DURATION };
			String[] selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(mStartCallTime);
			Cursor cursor = getContentResolver().query(
					CallLog.Calls.CONTENT_URI, projection, CALL_LOG_BLOCK_WHERE,
					selectionArgs, CALL_LOG_CALLS_SORT_ORDER);

			// An empty result keeps the observer registered and waits for a later change, for
			// example a contacts change before the call row is written.
			if (cursor != null && cursor.getCount() == 0) {
				cursor.close();
				return;
			}
			if (cursor != null) {
				resultBack(cursor);
			}
			// Reached whenever rows were found or the query returned null, so the observer stops
			// after one answered check.
			unregisterObserver();
		}

	};

	/**
	 * If the contact is already marked as called (state 3), the cursor is closed and nothing else
	 * happens. Otherwise it finds the newest row whose number equals linkerMobile or shares its
	 * last 7 characters.
	 */
	private void resultBack(Cursor cursor) {
		SimpleAssInfo ass = new SimpleAssInfo();
		ass.query(getDBHelper().getReadableDatabase(), getCheckId(), mGroup);
		if (ass._callState == 3 && cursor != null) {
			cursor.close();
		}
		if (ass._callState != 3) {
			long callDuration = -1;
			if (cursor != null) {
				// 获取提供的CheckInfo info
				CheckInfo info = getGlobalCheckInfo();
				for (int i = 0; i < cursor.getCount(); i++) {
					// 游标向下走一步
					cursor.moveToNext();
					// 获取通话记录中的电话号码
					String phoneNumber = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.NUMBER));

					// 号码完全相同或后7位相同
					if (phoneNumber.length() > 6
							&& ((phoneNumber + "".trim())
									.equals(info.linkerMobile) || phoneNumber
									.substring(phoneNumber.length() - 7,
											phoneNumber.length())
									.equals(info.linkerMobile.substring(
											info.linkerMobile.length() - 7,
											info.linkerMobile.length())))) {
						callDuration = cursor.getLong(cursor
								.getColumnIndex(CallLog.Calls.DURATION));
						break;
					}
				}
			}
			cursor.close();
			// A duration of -1 (no matching row) and a duration of 0 are both treated as not
			// connected. Whether a toast or the dialog appears then depends on the gap between the
			// static Config times being under 10,000 ms.
			if (callDuration <= 0) {
				if (Config.stopTime - Config.starTime < 1000 * 10) {
					showToast("电话未接通，呼叫应超过10秒！", Toast.LENGTH_SHORT);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TelePhoneActivity.this);
					builder.setTitle("提示");
					builder.setMessage("电话未接通，是否继续流程，进入约定时间界面？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									putExtra(intent);
									intent.setClass(TelePhoneActivity.this,
											AppointTimeActivity.class);
									startActivity(intent);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
				}
			} else {
				// Durations from 1 to 9 s only show a toast; e.g. 9 shows the toast, while 10
				// saves the times and opens AppointTimeActivity.
				if (callDuration < 10) {
					showToast("呼叫应超过十秒！", Toast.LENGTH_SHORT);
				} else {
					appointTime(callDuration, Config.starTime, Config.stopTime);
				}
			}
		}
	}
}
