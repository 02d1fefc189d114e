/*
 * Keeps a foreground service running that polls the server for task lists, reports location and
 * checks the device clock. A MainThread loop sends three ReqNewAssListTask requests and a
 * searchLoss request, then sleeps one minute or five. The refresh and resume broadcasts, the
 * binder and onDestroy wake that loop by interrupting the sleep. Two repeating alarms restart the
 * service with ACTION_LOC and ACTION_SAVE, and onStart uses those restarts both to act and to
 * restart a stalled poller. The static lastReqTime is written by the poll thread and read by
 * onStart, onResume and refresh to throttle them.
 */
package com.draberia.msurvey.base;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.Toast;

import com.draberia.msurvey.LoginActivity;
import com.draberia.msurvey.R;
import com.draberia.msurvey.gps.LocationAsync;
import com.draberia.msurvey.gps.OnLocationListener;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.net.ReqNewAssListTask;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import java.util.HashMap;

import org.w3c.dom.Element;

public class MSurveyService extends Service implements OnLocationListener {

	public MSurveyService() {
	}

	/**
	 * 60,000 ms between polls while the application is in the foreground. The background value
	 * below is 300,000 ms.
	 */
	public final static int SPACING_INTERVA = 1000 * 60 * 1;
	public final static int SPACING_INTERVA_BACKGROUND = 1000 * 60 * 5;
	/** 定位的间隔时间 */
	public final static long LOCATION_INTERVAL = 5 * 60 * 1000;
	/**
	 * Period of the ACTION_SAVE alarm, 30,000 ms. LOCATION_INTERVAL serves both as the ACTION_LOC
	 * alarm period and as the staleness limit in onStart.
	 */
	public final static long SAVE_INTERVAL = 30 * 1000;


	/** 上一次请求待办列表的时间 */
	public static long lastReqTime = 0;
	/**
	 * Stays null until the first onStart, so refresh and onResume do nothing before the service
	 * has been started.
	 */
	private MainThread sendTaskThread;

	private MSurveyBinder mBind = new MSurveyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Wired to the refresh broadcast; it goes through the same 10-second throttle as the binder.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};
	private BroadcastReceiver resumeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onResume();
		}
	};

	/**
	 * A change to the clock or date triggers a check against the server time.
	 */
	private BroadcastReceiver timeChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setTimeTask();
		}
	};
	@Override
	public void onCreate() {
		super.onCreate();
		// 列表广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.draberia.msurvey.broadcast.refresh");
		registerReceiver(broadcastReceiver, intentFilter);

		// 恢复广播
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.draberia.msurvey.broadcast.resume");
		registerReceiver(resumeBroadcastReceiver, intentFilter1);


		// 时间改变
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		registerReceiver(timeChange, filter);

		Intent intent3 = new Intent(this, LoginActivity.class);
		intent3.setAction("android.intent.action.MAIN");
		intent3.addCategory("android.intent.category.LAUNCHER");
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent3,
				0);
		Notification notice = new Notification(R.drawable.icon, "",
				System.currentTimeMillis());
		notice.setLatestEventInfo(this, "移动查勘定损", "服务运行中", pendIntent);
		// Runs as a foreground service with a notification that opens the login screen.
		startForeground(R.id.notification_service, notice);


		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

		// The start time is now, so each alarm fires immediately and then repeats.
		long firstime = SystemClock.elapsedRealtime();
		Intent intent6 = new Intent(ACTION_LOC);
		intent6.setClass(this, MSurveyService.class);
		// Both alarms use request code 0, but their actions differ. PendingIntent matching
		// compares actions, so FLAG_UPDATE_CURRENT keeps the two operations separate.
		PendingIntent operation = PendingIntent.getService(this, 0, intent6,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, // 开始时间
				LOCATION_INTERVAL, // 间隔时间
				operation);

		AlarmManager alarm1 = (AlarmManager) getSystemService(ALARM_SERVICE);

		firstime = SystemClock.elapsedRealtime();
		Intent intent8 = new Intent(ACTION_SAVE);
		intent8.setClass(this, MSurveyService.class);
		operation = PendingIntent.getService(this, 0, intent8,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarm1.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, // 开始时间
				SAVE_INTERVAL, // 间隔时间
				operation);
	}

	/**
	 * Called on every start, including each alarm tick. An alarm therefore also restarts a dead
	 * poller, or replaces a live one whose last poll is over five minutes old. For example, an
	 * alarm arriving 6 minutes after lastReqTime calls resetThread.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (sendTaskThread == null || !sendTaskThread.isAlive()) {
			sendTaskThread = new MainThread();
			sendTaskThread.start();
		} else {
			//距上次请求超过5分钟,重新启动线程
			if (System.currentTimeMillis() - lastReqTime > LOCATION_INTERVAL) {
				resetThread();
			}
		}

		// Location is only handled for a logged-in user and when getCarBing is false. showDialog
		// then either locates or asks for GPS to be turned on.
		if (intent != null && ACTION_LOC.equals(intent.getAction())) {
			String token = ((MSurvey) getApplication()).getTokenId();
			if (token != null && token.length() > 0) {
				if(!((MSurvey) getApplication()).getConfig().getCarBing())
					showDialog();
			}
		}
		if (intent != null && ACTION_SAVE.equals(intent.getAction())) {
			String token = ((MSurvey) getApplication()).getTokenId();
			if (token != null && token.length() > 0) {
				// Every 30 seconds while logged in, this asks receivers elsewhere to save.
				Intent br = new Intent(
						"com.draberia.msurvey.broadcast.save");
				sendBroadcast(br, null);
			}
		}
	}

	/**
	 * Uses the shared LocationAsync with a two-minute timeout. The result comes back through
	 * onLocationComplete or onLocationError.
	 */
	private void getLocation() {
		LocationAsync loc = ((MSurvey) getApplication()).getLocation();
		loc.setOutTime(1000 * 60 * 2);
		loc.getLocation(this);
	}


	/**
	 * The old thread is flagged but not interrupted. It exits when its current sleep ends and the
	 * loop condition is checked, so both threads can exist until then.
	 */
	private void resetThread() {
		sendTaskThread.stopThread();
		sendTaskThread = new MainThread();
		sendTaskThread.start();
	}

	/**
	 * Invoked by the resume broadcast. It uses a one-minute threshold, where refresh uses ten
	 * seconds.
	 */
	public void onResume() {
		long curTime = System.currentTimeMillis();
		// 主动刷新
		if (sendTaskThread != null && curTime - lastReqTime > SPACING_INTERVA) {
			// Interrupting ends the loop's sleep so it polls immediately, but only if the last
			// poll is over a minute old and the loop has been started.
			sendTaskThread.interrupt();
		}
	}

	/**
	 * Returns true only when it woke the poller. For example, with lastReqTime 8 seconds ago it
	 * returns false and nothing is sent.
	 */
	public boolean refresh() {
		long curTime = System.currentTimeMillis();

		// 10秒内只能主动刷新一次；服务未启动（轮询线程未建）时不刷新
		if (sendTaskThread != null && curTime - lastReqTime > 10 * 1000) {
			sendTaskThread.interrupt();
			return true;
		} else {
			return false;
		}
	}
	AlertDialog dialog = null;

	/**
	 * Lets bound clients ask for an immediate poll, with the same throttle as the refresh
	 * broadcast.
	 */
	public class MSurveyBinder extends Binder {
		public boolean reqList() {
			return refresh();
		}
	}

	@Override
	public void onDestroy() {
		if (sendTaskThread != null) {
			// The flag ends the loop and the interrupt ends its sleep.
			sendTaskThread.stopThread();
			sendTaskThread.interrupt();
		}
		// Cancels any request still outstanding from the last poll.
		if (mSurveyTask != null) {
			mSurveyTask.cancelTask();
		}
		if (mSetlossTask != null) {
			mSetlossTask.cancelTask();
		}
		if (mPrintTask != null) {
			mPrintTask.cancelTask();
		}
		if (mStateTask != null) {
			mStateTask.cancelTask();
		}
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(resumeBroadcastReceiver);
		if(timeChange != null){
			unregisterReceiver(timeChange);
		}
		// The alarms would start the service again; onCreate sets them anew.
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// cancel matches on action, component and request code, so these rebuilt PendingIntents
		// identify the two alarms set in onCreate.
		alarm.cancel(PendingIntent.getService(this, 0, new Intent(ACTION_LOC).setClass(this, MSurveyService.class),
				PendingIntent.FLAG_UPDATE_CURRENT));
		alarm.cancel(PendingIntent.getService(this, 0, new Intent(ACTION_SAVE).setClass(this, MSurveyService.class),
				PendingIntent.FLAG_UPDATE_CURRENT));
		super.onDestroy();
	}

	/**
	 * Each pass sends the four requests only when a token exists, then sleeps. An interrupt cuts
	 * the sleep short, and stopFlag ends the loop at the next check.
	 */
	private class MainThread extends Thread {

		private boolean stopFlag = false;

		private void stopThread() {
			stopFlag = true;
		}

		public void run() {
			while (!stopFlag) {

				try {
					String token = ((MSurvey) getApplication()).getTokenId();
					if (token != null && token.length() > 0) {
						// Each kind of request cancels the previous request of that kind before
						// the new one is stored in its field.
						if (mSurveyTask != null) {
							mSurveyTask.cancelTask();
						}
						// The three list requests differ only by the constructor argument 1, 2 or
						// 3.
						ReqNewAssListTask newTask = new ReqNewAssListTask(1);
						newTask.setContext(MSurveyService.this);
						newTask.send();
						mSurveyTask = newTask;
						if (mSetlossTask != null) {
							mSetlossTask.cancelTask();
						}

						ReqNewAssListTask newTask1 = new ReqNewAssListTask(2);
						newTask1.setContext(MSurveyService.this);
						newTask1.send();
						mSetlossTask = newTask1;
						if (mPrintTask != null) {
							mPrintTask.cancelTask();
						}
						ReqNewAssListTask newTask2 = new ReqNewAssListTask(3);
						newTask2.setContext(MSurveyService.this);
						newTask2.send();
						mPrintTask = newTask2;

						if (mStateTask != null) {
							mStateTask.cancelTask();
						}
						mStateTask = searchLoss();
						// Stamped when the requests are sent, not when responses arrive. With no
						// token it is never updated, so onStart keeps resetting the thread.
						lastReqTime = System.currentTimeMillis();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				try {
					long time = 0;
					// The application's foreground flag is read on every pass, so a change takes
					// effect at the next sleep.
					if (((MSurvey) getApplication()).foreground) {
						time = SPACING_INTERVA;
					} else {
						time = SPACING_INTERVA_BACKGROUND;
					}
					// An InterruptedException from refresh, onResume or onDestroy is swallowed by
					// the empty catch, and the loop goes straight to its next check.
					Thread.sleep(time);
				} catch (Throwable e) {

				}
			}
		}
	}

	private ReqNewAssListTask mSurveyTask;
	private ReqNewAssListTask mSetlossTask;
	private ReqNewAssListTask mPrintTask;
	private NetTask mStateTask;

	/**
	 * Sends the request and returns it so that the poller and onDestroy can cancel it. A response
	 * with a non-empty errMsg is passed on as an ordered loss broadcast that carries the message.
	 */
	private NetTask searchLoss() {
		NetTask task = new NetTask("0102054") {
			@Override
			protected void onResponse(NetTask req, Element result) {
				String msg = XMLHelper.get(result, "errMsg");
				if (msg.length() > 0) {
					Intent intent = new Intent("com.draberia.msurvey.broadcast.loss");
					intent.putExtra("msg", msg);
					sendOrderedBroadcast(intent, null);
				}
			}
		};
		task.setContext(this);
		task.addParameter("userCode", ((MSurvey) getApplication()).getUserId_2());
		task.addParameter("type", "2");
		task.addParameter("returnType", "1");
		task.send();
		return task;
	}

	private final static String ACTION_LOC = "com.draberia.msurvey.loc";

	private final static String ACTION_SAVE = "com.draberia.msurvey.save";

	@Override
	public void onLocationComplete(LocationAsync location, Object obj) {
		// Expects a map with "lon", "lat" and "coordType" keys. These are sent together with the
		// SIM number, and the response is ignored.
		HashMap<String, String> map = (HashMap<String, String>) obj;
		String longtitude = map.get("lon");
		String latitude = map.get("lat");
		String coordType = map.get("coordType");
		NetTask task = new NetTask("0102060") {
			@Override
			protected void onResponse(NetTask req, Element result) {
			}

		};
		task.setContext(this);
		task.addParameter("mobileNo", Util.getSimNumber(this));// 手机号
		task.addParameter("longitude", longtitude);
		task.addParameter("latitude", latitude);
		task.addParameter("coordType", coordType);
		task.send();
	}

	@Override
	public void onLocationError(LocationAsync location, Exception error) {
	}

	/**
	 * 校验本地时间与服务器时间是否一致
	 */
	private void setTimeTask() {
		// Sends the current client time. Every response closes the time window. A timeFlag of "1"
		// shows a toast and then ends the whole process.
		NetTask task = new NetTask("0102090") {
			@Override
			protected void onResponse(NetTask req, Element result) {
				String flag = XMLHelper.get(result, "timeFlag");
				((MSurvey) getApplication()).stopTimeWindow();
				if ("1".contentEquals(flag)) {
					Toast.makeText(getApplicationContext(), "时间必须和服务器时间一致！", Toast.LENGTH_SHORT).show();
					long l = XMLHelper.getL(result, "serverTime", 0);
					android.os.Process.killProcess(android.os.Process.myPid());
					((MSurvey) getApplication()).showTimeWindow(l);
				}
			}
		};
		task.addParameter("timePeriodFlag", "1");
		task.addParameter("clienttTime", System.currentTimeMillis());
		task.setContext(this);
		task.send();
	}

	/**
	 * With GPS on, this requests a location. Otherwise it builds a dialog once and keeps it in the
	 * field for later ticks.
	 */
	private void showDialog() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			getLocation();
		} else {
			if (dialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MSurveyService.this);
				builder.setTitle(android.R.string.dialog_alert_title);
				builder.setMessage(R.string.msg_no_gps);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
				dialog = builder.create();
			}
			// The isShowing check stops a five-minute alarm tick from showing the dialog again
			// while it is open. The system-alert window type is needed because a service has no
			// activity window to attach a dialog to.
			if (!dialog.isShowing()) {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
			}
		}
	}
}
