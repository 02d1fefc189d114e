/*
 * Base class of the app's screens, holding what they share. onCreate reads the current task
 * (ASS_ID, ASS_GROUP, ASS_TYPE) from the intent, and putExtra and the startActivity helpers pass
 * it on, so every screen opened this way works on the same task. Shared data such as config,
 * databases, the CheckInfo being edited and pending network tasks lives in the MSurvey application
 * object. setContentView places each layout above a toolbar whose buttons report to onClick, which
 * closes on back and otherwise routes through onTaskToolBarClick. Network work runs through
 * NetTask, and submissions are chains in which each response sends the next request, such as photo
 * uploads one file at a time.
 */
package com.draberia.msurvey.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.draberia.msurvey.AssSavedTabActivity;
import com.draberia.msurvey.AssignmengtCodeActivity;
import com.draberia.msurvey.AssignmentNewTabActivity;
import com.draberia.msurvey.CameraOcrActivity;
import com.draberia.msurvey.DefaultPicActivity;
import com.draberia.msurvey.DefaultPicActivityNew;
import com.draberia.msurvey.DefaultPicCheckActivity;
import com.draberia.msurvey.DefaultPicLossActivity;
import com.draberia.msurvey.DetailChangeActivity;
import com.draberia.msurvey.InPutPassCodeActivity;
import com.draberia.msurvey.MessageboardActivity;
import com.draberia.msurvey.PotoOcrAct;
import com.draberia.msurvey.ProcesSqueriItemActivity;
import com.draberia.msurvey.ProcessSqueriActivity;
import com.draberia.msurvey.R;
import com.draberia.msurvey.TelePhoneActivity;
import com.draberia.msurvey.assinfo.PolicyRelevancActivity;
import com.draberia.msurvey.assinfo.RejectionActivity;
import com.draberia.msurvey.check.CheckRemarkActivity;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.cust.BeiJing;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckDutyRevleInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.CheckPropInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.DBitem;
import com.draberia.msurvey.data.DefLossBpmVo;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.DocImprove;
import com.draberia.msurvey.data.DocInfo;
import com.draberia.msurvey.data.DocumentInfo;
import com.draberia.msurvey.data.ImageInfo;
import com.draberia.msurvey.data.InPutCodeInfo;
import com.draberia.msurvey.data.InPutCodePartInfo;
import com.draberia.msurvey.data.PolicyInfo;
import com.draberia.msurvey.data.PrintData;
import com.draberia.msurvey.data.ProcessNode;
import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.doc.DocActivity;
import com.draberia.msurvey.doc.DocSpanelActivity;
import com.draberia.msurvey.gps.LocationAsync;
import com.draberia.msurvey.gps.OnLocationListener;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.setloss.CheckContextActivity;
import com.draberia.msurvey.setloss.LossMoneyActivity;
import com.draberia.msurvey.setloss.SetLossCarActivity;
import com.draberia.msurvey.setloss.SetLossTabActivity;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.Base64Coder;
import com.draberia.msurvey.util.FloatingFunc;
import com.draberia.msurvey.util.ImageToolInfo;
import com.draberia.msurvey.util.NumberUtil;
import com.draberia.msurvey.util.PhotoImageCache;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.CustMenu;
import com.draberia.msurvey.widget.Panel;
import com.draberia.msurvey.widget.SpinnerItem;
import com.draberia.msurvey.widget.ToolBarItem;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import ocr.CardOcr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements OnClickListener so toolbar items made by addToolBarItem and the form's query buttons
 * report to onClick.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** 当前任务：ASS_ID 为任务号，ASS_GROUP 1 查勘 / 2 定损 / 3 核报，ASS_TYPE 任务类型 */
	protected long mAssId = -1;
	/**
	 * Stays -1 when the intent has no ASS_GROUP. -1 then takes the same branches as any group
	 * other than 1; for example, setGroup returns "dingsun".
	 */
	public int mGroup = -1;
	/**
	 * getStringExtra returns null when ASS_TYPE is absent, so after onCreate this can be null
	 * despite the empty initial value.
	 */
	public String mType = "";
	public int currentClickFlag = -1;
	/** 界面是否在前台 */
	protected boolean foreground;
	/**
	 * Created by setContentView. Adding or clearing toolbar items before a content view is set
	 * would fail on null.
	 */
	private LinearLayout mToolBar;
	/**
	 * Created once on first use and reused for every later message.
	 */
	private ProgressDialog mProgress;
	/**
	 * Created along with the activity, so it posts to the main thread. mAutoSave runs through it.
	 */
	private Handler mTimerHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if (i != null) {
			// Read on every creation. putExtra writes the same three keys, so screens opened with
			// it inherit the task.
			mAssId = i.getLongExtra("ASS_ID", -1);
			mGroup = i.getIntExtra("ASS_GROUP", -1);
			mType = i.getStringExtra("ASS_TYPE");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MSurvey app = (MSurvey) getApplication();
		app.foreground = true;
		foreground = true;
		sendBroadcast(new Intent(MSurvey.ACTION_BROADCAST_RESUME));
		// Text or hints queued by setTextDelay and setHintDelay while their view was missing are
		// applied here, on whichever screen now shows that view id.
		applyDelay(app.delayTextMap, false);
		applyDelay(app.delayHintMap, true);
	}

	@Override
	protected void onPause() {
		((MSurvey) getApplication()).foreground = false;
		// Both flags are cleared before the superclass call. onResume of the next screen sets the
		// application flag again, so it tracks whether any of these screens is showing.
		foreground = false;
		super.onPause();
	}

	/**
	 * Every toolbar item added through addToolBarItem(id, text) lands here. Anything other than
	 * back goes on to onTaskToolBarClick.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else {
			onTaskToolBarClick(v);
		}
	}

	// ---- 数据
	public Config getConfig() {
		return ((MSurvey) getApplication()).getConfig();
	}

	public DBHelper getDBHelper() {
		return ((MSurvey) getApplication()).getDBHelper();
	}

	public CheckInfo getGlobalCheckInfo() {
		return ((MSurvey) getApplication()).getGlobalCheckInfo();
	}

	public static String getSDPath() {
		return Util.getSDPath();
	}

	public SQLiteDatabase getDB(String name) {
		return ((MSurvey) getApplication()).getDB(name);
	}

	/** 车型库版本：version.db 的 user_version */
	public int get2NDBVersion() {
		SQLiteDatabase db = getDB("version");
		// A missing version database counts as version 0, so mUpdate treats any published car
		// version above 0 as newer.
		return db == null ? 0 : db.getVersion();
	}

	public SQLiteDatabase getBankDb() {
		return ((MSurvey) getApplication()).getBankDb();
	}

	public SQLiteDatabase getVehicleDb() {
		return ((MSurvey) getApplication()).getVehicleDb();
	}

	public SQLiteDatabase getAcciSiteDb() {
		return ((MSurvey) getApplication()).getAccisiteDb();
	}

	/**
	 * getCheckId and getSetlossId both return mAssId. Which kind of task it names depends on
	 * mGroup.
	 */
	public long getCheckId() {
		return mAssId;
	}

	public long getSetlossId() {
		return mAssId;
	}

	/**
	 * Writes the same three keys that onCreate reads, so the started screen gets this task's id,
	 * group and type.
	 */
	public void putExtra(Intent i) {
		i.putExtra("ASS_ID", mAssId);
		i.putExtra("ASS_GROUP", mGroup);
		i.putExtra("ASS_TYPE", mType);
	}

	// ---- 网络与提示
	public void sendTask(NetTask task) {
		sendTask(task, true);
	}

	/**
	 * Tasks sent with progress join the application's list of pending tasks. hideProcess hides the
	 * dialog only once every one of them has been removed, even if another screen sent them.
	 */
	public void sendTask(NetTask task, boolean showProgress) {
		task.setContext(this);
		if (showProgress) {
			((MSurvey) getApplication()).mProgressTaskList.add(task);
			showProgress();
		}
		task.send();
	}

	public void hideProcess(NetTask task) {
		List<NetTask> list = ((MSurvey) getApplication()).mProgressTaskList;
		list.remove(task);
		// A task sent without progress was never in the list, so removing it changes nothing. The
		// dialog is hidden only when no progress task remains.
		if (list.isEmpty()) {
			hideProgress();
		}
	}

	/**
	 * Error codes are not told apart; only the message is shown.
	 */
	public void handleResopnseCodeErr(String code, String msg) {
		showToast(msg, 0);
	}

	public void showToast(String text, int duration) {
		((MSurvey) getApplication()).showToast(text, duration);
	}

	public void showToast(int resId, int duration) {
		((MSurvey) getApplication()).showToast(resId, duration);
	}

	public void showProgress() {
		showProgress("正在处理，请稍候...");
	}

	public void showProgress(String msg) {
		// A finishing screen shows no dialog, since its window is going away.
		if (isFinishing()) {
			return;
		}
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			// Not cancelable, so the user cannot dismiss it while requests are pending. Only
			// hideProgress closes it.
			mProgress.setCancelable(false);
		}
		mProgress.setMessage(msg);
		mProgress.show();
	}

	public void hideProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	// ---- 工具栏：位于内容下方
	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, then passed to setContentView(View), so every layout goes
		// through the toolbar wrapping.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		// Height 0 with weight 1 lets the content fill all space above the toolbar. The toolbar
		// takes only its own height and stays gone until its first item is added.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mToolBar = new LinearLayout(this);
		// The id lets setButtonShow find the toolbar again. Each setContentView call builds a new,
		// empty toolbar, so items added earlier are lost.
		mToolBar.setId(R.id.layout_toolbar);
		mToolBar.setVisibility(View.GONE);
		root.addView(mToolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		super.setContentView(root);
	}

	public ToolBarItem addToolBarItem(ToolBarItem item) {
		// Width 0 and weight 1 give every item an equal share of the toolbar width.
		mToolBar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mToolBar.setVisibility(View.VISIBLE);
		return item;
	}

	public ToolBarItem addToolBarItem(int id, int strRes) {
		return addToolBarItem(id, getString(strRes));
	}

	public ToolBarItem addToolBarItem(int id, String text) {
		// The string passed to the constructor is replaced at once by text.
		ToolBarItem item = new ToolBarItem(this, R.string.ok);
		item.setText(text);
		item.setId(id);
		// The listener is this activity, so clicks reach onClick and from there
		// onTaskToolBarClick.
		item.setOnClickListener(this);
		return addToolBarItem(item);
	}

	public ToolBarItem addBackToolBarItem() {
		return addToolBarItem(R.id.btn_back, R.string.back);
	}

	public void clearToolBar() {
		// AppointTimeActivity uses this to drop any earlier items before adding its own in a
		// chosen order.
		mToolBar.removeAllViews();
		mToolBar.setVisibility(View.GONE);
	}

	/** 打开界面，带上当前任务 */
	public void startActivity(Class<?> c) {
		Intent i = new Intent(this, c);
		putExtra(i);
		startActivity(i);
	}

	public int px2dip(Context context, int pxValue) {
		// Rounds to the nearest value: at density 2.0, 101 px gives 50.5 + 0.5, which is 51.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 锁定控件（含其子控件） */
	public void setUnEditable(View v) {
		setEditable(v, false);
	}

	public void setUnEditable() {
		// The content frame also holds the toolbar, so the toolbar is locked with the rest and has
		// to be unlocked again to keep its buttons working.
		setEditable(findViewById(android.R.id.content), false);
		if (mToolBar != null) {
			setEditable(mToolBar, true);
		}
	}

	public void setEditable(View v) {
		setEditable(v, true);
	}

	private void setEditable(View v, boolean enable) {
		if (v == null) {
			return;
		}
		// The enabled and focus flags go on the view and on every descendant, so a locked group
		// cannot be reached by touch or keyboard.
		v.setEnabled(enable);
		v.setFocusable(enable);
		v.setFocusableInTouchMode(enable);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setEditable(((ViewGroup) v).getChildAt(i), enable);
			}
		}
	}

	/** 控件已在界面上则立即赋值，否则待界面恢复时再赋 */
	protected void setTextDelay(int viewId, CharSequence text) {
		// When the view is absent, the text goes into an application-wide map keyed by view id.
		// applyDelay sets it on the next onResume of a screen that has a TextView with that id.
		View v = findViewById(viewId);
		if (v instanceof TextView) {
			((TextView) v).setText(text);
		} else {
			((MSurvey) getApplication()).delayTextMap.put(viewId, text);
		}
	}

	protected void setHintDelay(int viewId, CharSequence hint) {
		View v = findViewById(viewId);
		if (v instanceof TextView) {
			((TextView) v).setHint(hint);
		} else {
			((MSurvey) getApplication()).delayHintMap.put(viewId, hint);
		}
	}

	private void applyDelay(HashMap<Integer, CharSequence> map, boolean hint) {
		// Keys are first copied to an array because matching entries are removed inside the loop,
		// which iterating the key set directly would not allow. Entries whose view is not on this
		// screen stay queued.
		for (Integer id : map.keySet().toArray(new Integer[0])) {
			View v = findViewById(id);
			if (v instanceof TextView) {
				if (hint) {
					((TextView) v).setHint(map.remove(id));
				} else {
					((TextView) v).setText(map.remove(id));
				}
			}
		}
	}

	/** 定位：结果存入 MSurvey 并以位置广播（text 地址 / hint 提示）通知各界面 */
	public void startLocation(long type) {
		// The type argument is not used. A "正在定位..." hint is broadcast at once, and the result
		// later replaces it.
		final MSurvey app = (MSurvey) getApplication();
		sendLocation(null, "正在定位...");
		LocationAsync loc = app.getLocation();
		loc.setOutTime(120000);
		loc.getLocation(new OnLocationListener() {
			@Override
			public void onLocationComplete(LocationAsync location, Object obj) {
				Map<String, String> map = (Map<String, String>) obj;
				app.setLongtitude(map.get("lon"));
				app.setLatitude(map.get("lat"));
				// The coordinates are the fallback text: lon 116.3 and lat 39.9 give "116.3,39.9".
				// A geocoder address line replaces them when one is found.
				String text = map.get("lon") + "," + map.get("lat");
				try {
					List<Address> list = new Geocoder(app).getFromLocation(Double.parseDouble(map.get("lat")), Double.parseDouble(map.get("lon")), 1);
					if (list != null && !list.isEmpty() && list.get(0).getAddressLine(0) != null) {
						text = list.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
				}
				// Any geocoder or number-parse error above leaves the coordinate text, which is
				// then sent.
				sendLocation(text, null);
			}

			@Override
			public void onLocationError(LocationAsync location, Exception error) {
				sendLocation(null, "定位失败，请手动输入");
			}
		});
	}

	private void sendLocation(String text, String hint) {
		// Limited to this package and sent ordered, so receivers in this app get it one after
		// another. A null text or hint extra means that part is absent.
		Intent intent = new Intent(MSurvey.ACTION_BROADCAST_LOCATION);
		intent.setPackage(getPackageName());
		intent.putExtra("text", text);
		intent.putExtra("hint", hint);
		sendOrderedBroadcast(intent, null);
	}

	/** 自动保存：按设置的间隔回调 onResponseSave(this) 与 onDo() */
	private Runnable mAutoSave = new Runnable() {
		@Override
		public void run() {
			// Runs the save hook, then the extra hook, then schedules itself again. Saving repeats
			// at the configured interval until timerStop removes the pending run.
			onResponseSave(BaseActivity.this);
			onDo();
			timerStart();
		}
	};

	/** 保存回调，由各录入界面实现 */
	public void onResponseSave(Object object) {
	}

	/**
	 * Empty hook run after each auto-save; screens override it as needed.
	 */
	public void onDo() {
	}

	/** 把目录下的照片复制到另一目录（已有的不覆盖） */
	public void copyPhoto(String from, String to) {
		// Recurses into subfolders and skips any file that already exists at the destination. A
		// missing source folder returns before the target is created.
		File[] files = new File(from).listFiles();
		if (files == null) {
			return;
		}
		new File(to).mkdirs();
		for (File f : files) {
			File dest = new File(to, f.getName());
			if (f.isDirectory()) {
				copyPhoto(f.getPath(), dest.getPath());
			} else if (!dest.exists()) {
				try {
					InputStream in = new FileInputStream(f);
					OutputStream out = new FileOutputStream(dest);
					Util.copyFile(in, out);
					in.close();
					out.close();
				} catch (IOException e) {
					// A failed copy is printed, and the loop moves on to the next file.
					e.printStackTrace();
				}
			}
		}
	}

	public void timerStart() {
		// Removing first keeps at most one pending run, so repeated calls do not stack saves.
		timerStop();
		// The configured value is in seconds: 30 gives a delay of 30000 ms.
		mTimerHandler.postDelayed(mAutoSave, getConfig().getAutoSaveTime() * 1000L);
	}

	public void timerStop() {
		mTimerHandler.removeCallbacks(mAutoSave);
	}

	// ---- 登录、主菜单
	/** 网络连续失败时 NetTask 通知：1 上下班请求失败，恢复开关；2 提示网络异常 */
	public void setmHanlde() {
		final MSurvey app = (MSurvey) getApplication();
		// Replaces the shared Config.handler on each call. The handler runs on the thread that
		// called this method.
		Config.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && app.getToDragTabFlag() != null) {
					// Message 1 moves the work switch to tab 2 when the work flag is on and to tab
					// 1 when it is off.
					app.getToDragTabFlag().setCurrentDrayTab(app.getConfig().getWorkFlag() ? 2 : 1, true);
				} else if (msg.what == 2) {
					app.showToast("网络连接失败，请检查网络！", 0);
				}
			}
		};
	}

	public void setSmallHoursOnOff(String repairPlantType, String repairBrand) {
		MSurvey app = (MSurvey) getApplication();
		// Null, blank or non-numeric text becomes 0 through parseInt, and " 2 " becomes 2.
		app.setmRepairPlantType(parseInt(repairPlantType));
		app.setmRepairBrand(parseInt(repairBrand));
	}

	private static int parseInt(String s) {
		try {
			// trim runs inside the try, so a null string also ends in the catch and yields 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 是否有闪光灯 */
	public boolean mPhoneInfo(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/** 切换上下班标志 */
	public void setWorkflag() {
		// Flips the stored flag; backRest then puts the switch back to match it.
		getConfig().setWorkFlag(!getConfig().getWorkFlag());
	}

	/** 上下班开关回到切换前的位置（在 setWorkflag 之后调用） */
	public void backRest() {
		MSurvey app = (MSurvey) getApplication();
		if (app.getToDragTabFlag() != null) {
			// Here an on flag selects tab 1 and an off flag selects tab 2.
			app.getToDragTabFlag().setCurrentDrayTab(getConfig().getWorkFlag() ? 1 : 2, true);
		}
	}

	/** 查勘定损一体：由查勘的车辆(type 0)/财产(type 1)直接进入对应的定损界面 */
	public void car_Dialog(int type, Activity act, long id, String owner, String site, CheckCarInfo car, CheckPropInfo prop) {
		// Only type and id are used. The two Config fields are read later by pPath to pick the
		// photo folder, so they must be set before the loss screen takes photos.
		Config.CARPOPID = id;
		Config.PICTURE_PATH = type;
		// type 0 opens the car loss screen, and any other value opens the property loss screen.
		// The intent carries this activity's task extras, but act starts it.
		Intent intent = new Intent(act, type == 0 ? SetLossCarActivity.class : LossMoneyActivity.class);
		putExtra(intent);
		act.startActivity(intent);
	}

	// ---- 查勘表单：一行为标题（必录项红字）加控件，下拉框按标题登记在 mSpnMap
	public Map<CharSequence, SpinnerItem> mSpnMap = new HashMap<CharSequence, SpinnerItem>();
	public LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	public LinearLayout.LayoutParams mParamOcr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/** 车架号、证件号、保单号等：只能输字母和数字 */
	public KeyListener keyListener = DigitsKeyListener.getInstance("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
	/** 发动机号：只留字母和数字，字母转大写 */
	public InputFilter inputFilter1 = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String s = source.subSequence(start, end).toString();
			String r = s.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
			return r.equals(s) ? null : r;
		}
	};
	/** 承保机构查询关键字 */
	public InputFilter[] mBXFilter = { new InputFilter.LengthFilter(30) };

	public SpinnerItem addLine(LinearLayout layout, Dic dic) {
		return addLine(layout, dic.getTitle(), dic, true);
	}

	public SpinnerItem addLine(LinearLayout layout, Dic dic, boolean notNull) {
		return addLine(layout, dic.getTitle(), dic, notNull);
	}

	public SpinnerItem addLine(LinearLayout layout, CharSequence title, Dic dic, boolean notNull) {
		// The submit-type dictionary is rebuilt from Config.CHECK_LOSS before its line is shown,
		// so its entries follow the current mode.
		if (dic == Dic.submitType) {
			dicInfo(Config.CHECK_LOSS ? 0 : 1);
		}
		SpinnerItem item = new SpinnerItem(this, notNull);
		item.setDic(dic);
		item.setText(title);
		// Keyed by title, so a second line with the same title replaces the earlier entry in the
		// map. Both rows stay on screen.
		mSpnMap.put(title, item);
		layout.addView(item, mParams);
		return item;
	}

	public View addView(LinearLayout layout, CharSequence label, View v) {
		return addView(layout, label, v, false);
	}

	public View addView(LinearLayout layout, CharSequence label, View v, boolean notNull) {
		return formRow(layout, formLabel(label, notNull), v);
	}

	/** optional：三者车此项选填，不标必录 */
	public View addView(LinearLayout layout, CharSequence label, EditText v, boolean notNull, boolean optional) {
		// optional forces a black label even when notNull is true.
		return addView(layout, label, v, notNull && !optional);
	}

	/** 标题做成按钮（点击识别），返回该按钮 */
	public Button addViewButton(LinearLayout layout, String label, EditText v, boolean notNull) {
		// The label itself is the clickable button, red when the field is required. The caller
		// sets its click handler.
		Button b = new Button(this);
		b.setText(label);
		b.setTextColor(notNull ? Color.RED : Color.BLACK);
		formRow(layout, b, v);
		return b;
	}

	/** 行尾加“查询”按钮（id check_btn_choose，tag 为 tag），点击交给界面的 onClick */
	public View addButtonView(LinearLayout layout, String label, View v, boolean notNull, int tag) {
		Button b = new Button(this);
		// All such buttons share one id, and the tag tells onClick which field the query is for.
		b.setId(R.id.check_btn_choose);
		b.setTag(tag);
		b.setText("查询");
		b.setOnClickListener(this);
		return formRow(layout, formLabel(label, notNull), v, b);
	}

	public View addViewCheckBox(LinearLayout layout, String label, EditText v, boolean notNull) {
		return addView(layout, label, v, notNull);
	}

	/** 只有一行文字的提示行 */
	public View addViewTextView(LinearLayout layout, String text, boolean notNull) {
		// A one-view row has no stretching child, so the text keeps its own width.
		return formRow(layout, formLabel(text, notNull));
	}

	private TextView formLabel(CharSequence text, boolean notNull) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(notNull ? Color.RED : Color.BLACK);
		return tv;
	}

	/** 第二个控件占满余下宽度 */
	private View formRow(LinearLayout layout, View... views) {
		// Child 1 gets width 0 and weight 1, so it takes the width the others leave. The label and
		// any trailing button keep their own size.
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < views.length; i++) {
			row.addView(views[i], new LinearLayout.LayoutParams(i == 1 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, i == 1 ? 1 : 0));
		}
		layout.addView(row, mParams);
		return row;
	}

	// ---- 字段校验与状态
	public void setMaxLength(EditText e, int max) {
		// Replaces every filter on the field, so filters set earlier, such as inputFilter1, are
		// dropped.
		e.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	/** 金额 */
	public void check_Num(EditText e) {
		// Decimal numbers with no sign flag, so the keyboard offers no minus sign.
		e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	/** 责任比例 0～100 */
	public void check_Count(EditText e) {
		check_Num(e);
		// Also sets decimal input. Above 100 the field shows the error, and the text stays.
		overLimit(e, 100, "事故责任比例范围为 0% ~ 100% ");
	}

	/** 金额超过保额/责任限额 max 时提示（施救费 ids_check_shijiufei，否则估损金额） */
	public void setCheckEditText(EditText e, double max) {
		// The message is built once, here. A field with id ids_check_shijiufei names the rescue
		// fee; any other names the estimated loss.
		overLimit(e, max, (e.getId() == R.id.ids_check_shijiufei ? "施救费" : "估损金额") + "已超过保额/责任限额" + NumberUtil.getNumberFormat(max) + "！");
	}

	private void overLimit(final EditText e, final double max, final String msg) {
		e.addTextChangedListener(new FormWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Text that is not a plain non-negative number skips the check, so parseDouble
				// never sees "" or "12.". With max 100, "100" passes and "100.5" shows the error.
				if (isNumericEx(e) && Double.parseDouble(s.toString()) > max) {
					e.setError(msg);
				}
			}
		});
	}

	/** 非负数，可带小数 */
	public boolean isNumericEx(EditText e) {
		// Accepts "0" and "12.50"; rejects "-1", ".5", "5." and empty text.
		return e.getText().toString().matches("\\d+(\\.\\d+)?");
	}

	/** 车牌号：字母转大写 */
	public void carEditTextChage(final EditText e) {
		e.addTextChangedListener(new FormWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String u = s.toString().toUpperCase();
				// Replacing the text fires this listener again. The second pass finds the text
				// already in upper case and stops, which keeps the change from looping.
				if (!u.equals(s.toString())) {
					s.replace(0, s.length(), u);
				}
			}
		});
	}

	public void setEditTextEnable(EditText e, boolean enable) {
		e.setEnabled(enable);
	}

	/** 必录项为空时标红，再输入时恢复 */
	public void editTextColor(final TextView e) {
		if (e == null) {
			return;
		}
		// The red-outline background is chosen only here, when the field is empty at registration.
		e.setBackgroundResource(e.length() > 0 ? R.drawable.edittext_bg_selector_new : R.drawable.edittext_bg_selector);
		e.addTextChangedListener(new FormWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on any change, including one that empties the field. The field does not
				// turn red again until this method is called anew.
				e.setBackgroundResource(R.drawable.edittext_bg_selector_new);
			}
		});
	}

	/** 非必录项行随“显示/隐藏非必录项”（Config.OPEN_CLOSE 为 true 时隐藏） */
	public void setGone(View v) {
		if (v != null) {
			// Config.OPEN_CLOSE is read at the time of the call. A later change takes effect only
			// when this is called again.
			v.setVisibility(Config.OPEN_CLOSE ? View.GONE : View.VISIBLE);
		}
	}

	/** start～end 标红 */
	public SpannableStringBuilder textColor(CharSequence s, int start, int end) {
		SpannableStringBuilder b = new SpannableStringBuilder(s);
		// start and end must lie within the text or setSpan throws. For "金额*", 2 to 3 colours only
		// the star.
		b.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return b;
	}

	public int dip2px(Context context, float dp) {
		// 10 dp at density 1.5 gives 15 + 0.5, which is truncated to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Empty callbacks, so each watcher in this class overrides only the one it needs.
	 */
	private abstract static class FormWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	// ---- 查勘数据
	/** 发起定损字典：0 查定一体（开始定损 / 无法立即定损 / 无需定损），1 普通查勘 */
	public void dicInfo(int flag) {
		Dic d = Dic.submitType;
		// Clears the shared dictionary object, so every screen using Dic.submitType sees the new
		// entries.
		d.clear();
		if (flag == 0) {
			d.put("11", "开始定损");
			d.put("0", "无法立即定损");
		} else {
			d.put(1, "提交本人");
			d.put(2, "提交调度");
			d.put(3, "提交到组");
			d.put(5, "未指定接收人");
		}
		// "无需定损" (4) is added last in both modes.
		d.put(4, "无需定损");
	}

	/** 查定一体时存着的“无法立即定损”子项（1/2/3/5）显示为主项 "0" 加子项 */
	public String submitType(String code, SpinnerItem loss) {
		// Applies only in integrated mode and only to a code in the loss sub-dictionary. Code "2"
		// sets the loss spinner to "2" and returns "0". Empty or unknown codes come back
		// unchanged.
		if (Config.CHECK_LOSS && code.length() > 0 && Dic.submitTypeLoss.getEntry(code) != null) {
			loss.setCode(code);
			return "0";
		}
		return code;
	}

	/** 按损失类别取保额作估损上限：标的车限车损险（盗抢、划痕、爆炸、自燃用各自保额），三者车和财产限交强险加三者险 */
	public void setGuShiPrice(CheckInfo c, String lossType) {
		// Loss types 04 to 07 take the matching cover amount; for example, "05" uses the
		// body-scratch sum. Any other type, including null, uses the commercial vehicle damage
		// sum.
		c.car_Main_Cotrol = "04".equals(lossType) ? c.carRobbery : "05".equals(lossType) ? c.carBodyScratch
				: "06".equals(lossType) ? c.carBomb : "07".equals(lossType) ? c.carAutoignition : c.carCommercialMotorVehicleInsurance;
		c.car_Main_Shi_Cotrol = c.car_Main_Cotrol;
		// The third-party limit adds the compulsory and third-party liability sums, so 200000 and
		// 1000000 give 1200000.
		c.car_Other_Money_Cotrol = c.carCompulsoryInsurance + c.carCommercialThirdPartyLiabilityInsurance;
		c.car_Other_Shi_Cotrol = c.car_Other_Money_Cotrol;
	}

	/** 标的车承保情况由保单得出：无保 0 / 商业险 1 / 交强险 2 / 两者 3 */
	public void setInsuredFlag(CheckCarInfo car) {
		// Only the vehicle with loss item type "050" gets a flag; other cars keep theirs.
		if (!"050".equals(car.lossItemType)) {
			return;
		}
		int f = 0;
		for (PolicyInfo p : getGlobalCheckInfo().policyInfoList) {
			// Bits are ORed across policies, so types "1" and "2" give 1 | 2 = 3. A null type, or
			// any type other than "", "1", "2" or "3", adds nothing.
			f |= "2".equals(p.policyType) ? 2 : "3".equals(p.policyType) ? 3 : "".equals(p.policyType) || "1".equals(p.policyType) ? 1 : 0;
		}
		car.insuredFlag = String.valueOf(f);
	}

	/** 按车型代码从车型库取车型名称；车型库不在时不变（lossCar 查勘处为 null） */
	public void carTypeInfoSet(SetlossCarInfo lossCar, String modelCode, CheckCarInfo car) {
		// lossCar is not used. The name is written to the survey car only.
		SQLiteDatabase db = getDB(getString(R.string.car_vehicle));
		if (db == null) {
			return;
		}
		Cursor c = db.rawQuery("SELECT vehiclename FROM pb_vehicletype WHERE vehiclecode=? LIMIT 1", new String[] { modelCode });
		// Only the first matching row is read. With no match, brandName and brandNames stay as
		// they were.
		if (c.moveToFirst()) {
			car.brandName = c.getString(0);
			car.brandNames = car.brandName;
		}
		c.close();
	}

	public List<SetlossCarInfo> getGlobalLossCarList() {
		return ((MSurvey) getApplication()).getGlobalLossList();
	}

	/** 查定一体：删除查勘车辆 / 财产对应的定损记录 */
	public void lossCarInfo(long id) {
		List<SetlossCarInfo> l = getGlobalCheckInfo().mlossCarInfos;
		// Walks backwards so that removing an element does not skip the one after it. Every entry
		// with the id is removed.
		for (int i = l.size() - 1; i >= 0; i--) {
			if (l.get(i)._id == id) {
				l.remove(i);
			}
		}
	}

	public void lossPropInfo(long id) {
		List<SetLossPropInfo> l = getGlobalCheckInfo().mLossPropList;
		for (int i = l.size() - 1; i >= 0; i--) {
			if (l.get(i)._id == id) {
				l.remove(i);
			}
		}
	}

	/** 查定一体：车辆（0）/ 财产（1）有定损记录时按钮带标记，定损已确认（id_Info 1）为完成 */
	public void buttonImage(Button btn, long id, int kind) {
		CheckInfo c = getGlobalCheckInfo();
		long state = -1;
		if (kind == 0) {
			for (SetlossCarInfo l : c.mlossCarInfos) {
				// The last matching entry decides. With no match, state stays -1.
				if (l._id == id) state = l.id_Info;
			}
		} else {
			for (SetLossPropInfo l : c.mLossPropList) {
				if (l._id == id) state = l.id_Info;
			}
		}
		// -1 clears the right-hand icon, 1 shows finished, and any other value shows not finished.
		btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, state < 0 ? 0 : state == 1 ? R.drawable.process_finished : R.drawable.process_not_finish, 0);
	}

	/** 删除车辆照片：查勘与查定一体（checksum/）两处任务目录下的 othercar、money 目录 */
	public void setDeleteFile(CheckCarInfo car) {
		for (String p : new String[] { "", "checksum/" }) {
			for (String k : new String[] { "/othercar/", "/money/" }) {
				// Removes four folders. For report R, task 5 and car 7 these are
				// msurvey/R/5/othercar/7 and msurvey/R/5/money/7, plus the same two under
				// msurvey/R/checksum/5/.
				deleteDirs(new File(Environment.getExternalStorageDirectory(), "msurvey/" + getGlobalCheckInfo().registNo + "/" + p + car.taskId + k + car._id));
			}
		}
	}

	/** 暂存：整个查勘信息写入本地库，任务标为已保存（integrated 为查定一体标志） */
	public void store(int integrated) {
		SQLiteDatabase db = getDBHelper().getWritableDatabase();
		getGlobalCheckInfo().saveAll(db);
		SimpleAssInfo ass = new SimpleAssInfo();
		// The task row is looked up in the survey group whatever mGroup is. If no row exists, only
		// the check info is saved.
		if (ass.query(db, getCheckId(), SimpleAssInfo.GROUP_SURVEY)) {
			ass._saved = SimpleAssInfo.FLAG_SAVED;
			ass._integratedStore = integrated;
			ass.saveToDB(db);
		}
		((MSurvey) getApplication()).saved = 1;
		// The saved flag set just above later makes uploadDoc return to the saved-tasks list
		// instead of the new-tasks list.
		showToast("保存成功", Toast.LENGTH_SHORT);
	}

	/** 保单关联：首次向服务器取本案可关联的保单（0102100），再进保单关联界面 */
	public void sendDuty() {
		final CheckInfo info = getGlobalCheckInfo();
		// Policies already fetched for this case are reused without a request.
		if (!info.dutyRevleInfos.isEmpty()) {
			openRelevance();
			return;
		}
		NetTask task = new NetTask("0102100") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				NodeList l = XMLHelper.getSub(result, "policyList").getElementsByTagName("policy");
				try {
					for (int i = 0; i < l.getLength(); i++) {
						Element e = (Element) l.item(i);
						CheckDutyRevleInfo r = new CheckDutyRevleInfo();
						// Each non-static field of CheckDutyRevleInfo is filled from the XML child
						// of the same name. long and double fields use the typed getters; every
						// other field uses the string getter.
						for (Field f : CheckDutyRevleInfo.class.getDeclaredFields()) {
							if (!Modifier.isStatic(f.getModifiers())) {
								String n = f.getName();
								f.set(r, f.getType() == long.class ? (Object) XMLHelper.getL(e, n) : f.getType() == double.class ? (Object) XMLHelper.getD(e, n) : XMLHelper.get(e, n));
							}
						}
						// Index and task id are set after the reflective pass, so they win over
						// any same-named values in the response.
						r._id = i;
						r.taskId = info._id;
						info.dutyRevleInfos.add(r);
					}
				} catch (IllegalAccessException ex) {
				}
				// An access failure stops filling the remaining policies, but the relevance screen
				// still opens with those already added.
				openRelevance();
			}
		};
		task.addParameter("registNo", info.registNo);
		task.addParameter("taskId", getCheckId());
		sendTask(task);
	}

	private void openRelevance() {
		Intent i = new Intent(this, PolicyRelevancActivity.class);
		putExtra(i);
		startActivity(i);
	}

	/** 单证照片目录：任务号（查勘为查勘任务，定损为定损任务） */
	public String setIdPath() {
		// Both branches give mAssId, so the folder is named after the current task whatever the
		// group.
		return String.valueOf(mGroup == 1 ? getCheckId() : getSetlossId());
	}

	public String setGroup() {
		// Group 1 gives "chakan"; every other value, including -1, gives "dingsun".
		return mGroup == 1 ? "chakan" : "dingsun";
	}

	// ---- 查勘提交
	/** 提交：先进查勘记录界面，确认后由 sendCheckInfo 上传 */
	public void checkSubmit(long checkId) {
		// checkId is not used; the remark screen gets the task through putExtra.
		Intent i = new Intent(this, CheckRemarkActivity.class);
		putExtra(i);
		startActivity(i);
	}

	/** 上传查勘信息：先取相册号（0102011），再提交查勘（0102099），再逐张上传拍照界面的照片与单证照片（0103001），完成后删除本地任务回到任务列表 */
	public void sendCheckInfo(final long checkId) {
		final CheckInfo info = getGlobalCheckInfo();
		NetTask task = new NetTask("0102011") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				// The album id from this response is kept in CheckInfo and sent with every photo
				// in the chain that follows.
				info.albumId = XMLHelper.get(result, "albumId");
				sendCheck(checkId);
			}
		};
		task.addParameter("caption", info.registNo);
		sendTask(task);
	}

	private void sendCheck(final long checkId) {
		NetTask task = new NetTask("0102099") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				final List<File> photos = new ArrayList<File>();
				// At the end the server's message is shown if there is one, otherwise the default
				// text.
				final String msg = task.retMsg.length() > 0 ? task.retMsg : "提交成功";
				File dir = new File(Environment.getExternalStorageDirectory(), "msurvey/" + getGlobalCheckInfo().registNo + "/" + pathCheck() + checkId);
				// Document photos are listed now but uploaded only after every scene photo,
				// through the Runnable passed to uploadPhotos.
				docPhotos(new File(dir, "chakan"), photos);
				uploadPhotos(dir, new String[] { "accident", "maincar", "othercar", "moneyprop", "people" }, "查勘照片", getGlobalCheckInfo().licenseNo, new Runnable() {
					@Override
					public void run() {
						uploadDoc(photos, 0, msg, checkId);
					}
				});
			}
		};
		CheckInfo info = getGlobalCheckInfo();
		task.addParameter("taskId", checkId);
		task.addParameter("registNo", info.registNo);
		task.addParameter("integratedFlag", Config.CHECK_LOSS ? "1" : "0");
		Cursor cs = ImageInfo.search(getDBHelper().getReadableDatabase(), checkId);
		// The cursor is closed right after getElement, so getElement must read every image row
		// before it returns.
		info.getElement(this, task.getDocumnet(), task.getRoot(), BeiJing.belong((MSurvey) getApplication()), cs);
		cs.close();
		sendTask(task);
	}

	/**
	 * Depth first; a missing folder adds nothing.
	 */
	private static void docPhotos(File dir, List<File> out) {
		File[] l = dir.listFiles();
		if (l != null) for (File f : l) {
			if (f.isDirectory()) docPhotos(f, out);
			else out.add(f);
		}
	}

	/** 拍照界面的照片：dir 下这些目录里的照片逐张上传（0103001）到本案相册（CheckInfo.albumId）；传完执行 then */
	private void uploadPhotos(File dir, String[] folders, String desc, String licenseNo, Runnable then) {
		List<File> photos = new ArrayList<File>();
		for (String f : folders) {
			// Folders are listed in the given order, and within each folder files follow listFiles
			// order.
			docPhotos(new File(dir, f), photos);
		}
		uploadPhoto(dir, photos, desc, licenseNo, then);
	}

	private void uploadPhoto(final File dir, final List<File> photos, final String desc, final String licenseNo, final Runnable then) {
		// The list shrinks by one per response, so the chain ends here and hands over to then.
		if (photos.isEmpty()) {
			then.run();
			return;
		}
		File f = photos.remove(0);
		// These are the path parts below dir. With dir .../R/5 and file
		// .../R/5/othercar/7/Part/pic-2-picc.jpg, they are [othercar, 7, Part].
		List<String> d = Arrays.asList(f.getParent().substring(dir.getPath().length() + 1).split("/"));
		NetTask task = new NetTask("0103001") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				uploadPhoto(dir, photos, desc, licenseNo, then);
			}
		};
		String plate = licenseNo;
		// For othercar/<car _id>, that car's plate replaces the licenseNo argument.
		for (CheckCarInfo car : getGlobalCheckInfo().checkCarList) {
			if (d.get(0).equals("othercar") && String.valueOf(car._id).equals(d.get(1))) plate = car.licenseNo;
		}
		// photoNum is the N of pic-N-..., for example 2 for pic-2-picc.jpg.
		Element photo = addPhoto(task, getGlobalCheckInfo().albumId, getBitmapByte(f.getPath()), desc, photoType(d), String.valueOf(getPhotoId(f.getName())), plate, "");
		if (d.get(0).equals("moneyprop") && d.size() > 1) {
			XMLHelper.addParam(task.getDocumnet(), photo, "propId", d.get(1)); // moneyprop/<propId>: the property's photo
		}
		// The next photo is sent only when this one gets a response.
		sendTask(task);
	}

	/** 照片目录对应的 photoType，即各拍照界面下载照片时的反向：accident 1x，maincar 2x，othercar/<车辆_id> 3x（x 为 45degree 1、
	 * DemagePosition 2（部位再加一位，All 不加）、Part 3、Chassis 4），moneyprop 4，people 5，losscar 7_1，lossmoneyprop 7_2，loss 与 check 7 */
	private static String photoType(List<String> d) {
		// Examples: [accident, crash] gives "12" and [othercar, 7, Part] gives "33". [maincar,
		// DemagePosition, Left] gives "22" plus the character at index 5, so "225". An unknown
		// accident or view name gives 1 + (-1) = 0, such as "10", and an unknown part adds no
		// character.
		String top = d.get(0);
		if (top.equals("accident")) return "1" + (1 + Arrays.asList("distant", "crash", "other").indexOf(d.get(1)));
		if (top.equals("maincar") || top.equals("othercar")) {
			List<String> s = d.subList(top.equals("maincar") ? 1 : 2, d.size());
			String type = (top.equals("maincar") ? "2" : "3") + (1 + Arrays.asList("45degree", "DemagePosition", "Part", "Chassis").indexOf(s.get(0)));
			int part = s.size() > 1 ? Arrays.asList("Top", "Allcar", "Head", "LeftHead", "RightHead", "Left", "Right", "LeftBehind", "RightBehind",
					"Bottom", "Behind").indexOf(s.get(1)) : -1;
			return part < 0 ? type : type + "0123456789a".charAt(part);
		}
		// moneyprop gives 4, people 5, losscar 7_1 and lossmoneyprop 7_2. Any other top folder,
		// such as loss or check, gives 7.
		return top.equals("moneyprop") ? "4" : top.equals("people") ? "5" : top.equals("losscar") ? "7_1" : top.equals("lossmoneyprop") ? "7_2" : "7";
	}

	/** 单证照片 .../chakan/<类别>/<车辆>/<单证类型>/pic-N-picc.jpg 逐张上传（车辆为 certifyId，单证类型为 filetypecode），传完一张再传下一张 */
	private void uploadDoc(final List<File> photos, final int i, final String msg, final long checkId) {
		// After the last document it shows a toast, deletes the local task row, and returns to the
		// saved or new task list, clearing the screens above it.
		if (i == photos.size()) {
			showToast(msg, Toast.LENGTH_SHORT);
			SimpleAssInfo.deleteOne(getDBHelper().getWritableDatabase(), checkId, SimpleAssInfo.GROUP_SURVEY);
			Intent intent = new Intent(this, ((MSurvey) getApplication()).saved == 1 ? AssSavedTabActivity.class : AssignmentNewTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		}
		File f = photos.get(i);
		// For .../chakan/01/7/1003/pic-2-picc.jpg, the document folder is 1003 (filetypecode) and
		// the car folder is 7 (certifyId).
		File doc = f.getParentFile(), car = doc.getParentFile();
		NetTask task = new NetTask("0103001") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				uploadDoc(photos, i + 1, msg, checkId);
			}
		};
		Document d = task.getDocumnet();
		Element photo = d.createElement("Photo");
		XMLHelper.addParam(d, photo, "albumId", getGlobalCheckInfo().albumId);
		try {
			// If the file cannot be read, photoData is left out and the photo is still sent.
			XMLHelper.addParam(d, photo, "photoData", Base64.encodeBytes(java.nio.file.Files.readAllBytes(f.toPath())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		XMLHelper.addParam(d, photo, "checkPhotoDescription", "查勘单证收集");
		// 查勘单证照片 6x：x 为事故类型（单方 1 / 双方 2 / 其他 3）
		String kind = getGlobalCheckInfo().damageCaseCode;
		// Case code "02" gives 62, "99" gives 63, and any other value gives 61.
		XMLHelper.addParam(d, photo, "photoType", "6" + ("02".equals(kind) ? "2" : "99".equals(kind) ? "3" : "1"));
		XMLHelper.addParam(d, photo, "photoNum", String.valueOf(getPhotoId(f.getName())));
		XMLHelper.addParam(d, photo, "filetypecode", doc.getName());
		XMLHelper.addParam(d, photo, "certifyId", car.getName());
		task.addParameter(photo);
		sendTask(task);
	}

	/** 查勘界面工具栏的暂存（btn_store）：整个查勘信息写入本地库；由 onTaskToolBarClick 转来，处理了返回 true */
	public boolean checkToolBarClick(View v) {
		// Only store in the survey group is handled here. Every other click returns false for the
		// next handler.
		if (v.getId() != R.id.btn_store || mGroup != 1) {
			return false;
		}
		// The integrated flag follows Config.CHECK_LOSS.
		store(Config.CHECK_LOSS ? 1 : 0);
		return true;
	}

	/** 单证收集：向服务器取本案的单证类型（0102020）记入本地（采集 flags 3 记 DocInfo，否则 DocImprove，已有的不变），
	 * 再打开单证清单（采集为 DocActivity，否则可勾选的 DocSpanelActivity） */
	public void docCollect(final int flags) {
		final CheckInfo info = getGlobalCheckInfo();
		NetTask task = new NetTask("0102020") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				// Same request as startDefaultPic, but with this case's accident type.
				NodeList l = XMLHelper.getSub(XMLHelper.getSub(result, "returnVo"), "fileTypeSetList").getElementsByTagName("fileTypeSetVo");
				SQLiteDatabase db = getDBHelper().getWritableDatabase();
				for (int i = 0; i < l.getLength(); i++) {
					Element e = (Element) l.item(i);
					// flags 3 keeps entries as DocInfo. Other values keep them as DocImprove,
					// whose uuid is the file type code.
					if (flags == 3) {
						DocInfo d = new DocInfo();
						d.userId = getConfig().getLastUserID();
						d.taskId = getSetlossId();
						d.documentId = XMLHelper.get(e, "fileTypeCode");
						d.documentName = XMLHelper.get(e, "fileTypeName");
						d.documentType = XMLHelper.getI(e, "fileTypeGroup");
						d.saveToDB(db, false);
					} else {
						DocImprove d = new DocImprove();
						d.userId = getConfig().getLastUserID();
						d.taskId = getSetlossId();
						d.documentId = d.uuid = XMLHelper.get(e, "fileTypeCode");
						d.documentName = XMLHelper.get(e, "fileTypeName");
						d.documentType = XMLHelper.getI(e, "fileTypeGroup");
						d.saveToDB(db, false);
					}
				}
				// The list screen receives the task extras and the same flags.
				Intent intent = new Intent(BaseActivity.this, flags == 3 ? DocActivity.class : DocSpanelActivity.class);
				putExtra(intent);
				intent.putExtra("flags", flags);
				startActivity(intent);
			}
		};
		task.addParameter("damageCaseCode", info.damageCaseCode);
		task.addParameter("registNo", info.registNo);
		task.addParameter("taskType", Integer.valueOf(mGroup));
		sendTask(task);
	}

	// ---- 识别（OCR）：拍摄界面 CameraOcrActivity 交回图片路径（path），交给识别引擎（外部代码，stubs/ 中的替身什么也认不出），
	// 认出的文字按传入控件的顺序填入，认不出时提示手动录入
	private int mOcrType;

	public void mOcr(int requestCode, String tag) {
		mOcr(0, requestCode, tag);
	}

	/** 证件（tag S 身份证、X 行驶证、j 驾驶证）由 PotoOcrAct 拍，其余（车牌、车架号、发动机号）由 CameraOcrActivity 拍 */
	public void mOcr(int ocrType, int requestCode, String tag) {
		// Kept so that ocrFill uses this type when the picture comes back.
		mOcrType = ocrType;
		// "S" gives 1, "X" 2 and "j" 3. Other tags give 0, which selects CameraOcrActivity.
		// "SXj".indexOf of an empty tag is 0, so an empty tag also gives 1.
		int card = "SXj".indexOf(tag) + 1;
		Intent i = new Intent(this, card > 0 ? PotoOcrAct.class : CameraOcrActivity.class);
		startActivityForResult(i.putExtra("cardType", String.valueOf(card)), requestCode);
	}

	/** 拍好的图片：PotoOcrAct 交回 ocr，CameraOcrActivity 交回 path */
	private static String ocrPath(Intent data) {
		// Null data gives a null path, which ocrFill reports as unrecognised.
		return data == null ? null : data.getStringExtra(data.hasExtra("ocr") ? "ocr" : "path");
	}

	public void mOcrTest(Intent data, int requestCode, TextView a, TextView b, TextView c) {
		ocrFill(ocrPath(data), a, b, c);
	}

	public void mOcrTest(Intent data, int requestCode, TextView a, TextView b, TextView c, TextView d) {
		ocrFill(ocrPath(data), a, b, c, d);
	}

	/** 车牌识别：识别到时按任务号记下车牌（taskId 为 null 不记） */
	public void mOcrCarNoTest(Intent data, int requestCode, TextView carNo, String taskId) {
		// The plate is stored only when recognition returned a result and a task id was given.
		if (ocrFill(ocrPath(data), carNo) && taskId != null) {
			getConfig().setOcrRegNo(taskId, carNo.getText().toString());
		}
	}

	/** 识别已拍好的图片 path */
	public void potoOcr(String path, String ocrInfo, String cardType, TextView a, TextView b, int index) {
		// Only path, a and b are used.
		ocrFill(path, a, b);
	}

	private boolean ocrFill(String path, TextView... views) {
		// A null path skips recognition and counts as unrecognised.
		String[] r = path == null ? null : CardOcr.recognize(path, mOcrType);
		if (r == null) {
			showToast("未能识别，请手动录入", Toast.LENGTH_SHORT);
			return false;
		}
		// Results go to views by position. Extra results or extra views are left out, null views
		// are skipped, and an empty result still returns true.
		for (int i = 0; i < views.length && i < r.length; i++) {
			if (views[i] != null) {
				views[i].setText(r[i]);
			}
		}
		return true;
	}

	// ===== 拍照 =====
	private static final int MAX_PIC = 10; // 每个采集点最多照片数
	private static final int MAX_LOSS_PIC = 30; // 全车/定损照片最多数
	private static int sLamp = R.id.lamp_lin_off; // 当前闪光灯选择（各拍照页共用）
	/**
	 * Shared across screens so a recording can go on after the page changes. At most one recorder
	 * exists at a time.
	 */
	private static MediaRecorder sRecorder;
	/** 闪光灯选择弹窗 */
	public PopupWindow popupWindow;
	protected PhotoImageCache mPhotoCache;
	/** 录音按钮（拍照主页设置） */
	public Button mButton;
	/** 录音开关：选中开始录音，取消停止 */
	public static ToggleButton mToggleButton;
	/**
	 * Raw screen coordinates of the last touch event, used as the base for the next drag step.
	 */
	private float mTouchX, mTouchY;

	public boolean checkSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 核损（查勘定损一体）时照片放在 checksum/ 下 */
	public String pathCheck() {
		return DBitem.pathCheck();
	}

	/** 定损照片目录：车辆 losscar/<id>，财产 lossmoneyprop/<id>，否则 loss */
	public String pPath(String loss) {
		// Reads the values set by car_Dialog: PICTURE_PATH 0 with CARPOPID 12 gives "losscar/12".
		// Any other PICTURE_PATH returns loss unchanged.
		if (Config.PICTURE_PATH == 0L) return "losscar/" + Config.CARPOPID;
		if (Config.PICTURE_PATH == 1L) return "lossmoneyprop/" + Config.CARPOPID;
		return loss;
	}

	/** 定损车辆（car）或财产在列表中的位置 */
	public int collectLossPoto(int id, boolean car) {
		CheckInfo info = getGlobalCheckInfo();
		List<? extends DBitem> l = car ? info.mlossCarInfos : info.mLossPropList;
		for (int i = 0; i < l.size(); i++)
			if (l.get(i)._id == id) return i;
		// Not found also gives 0, the same as the first position.
		return 0;
	}

	/** 删除文件或整个目录 */
	public void deleteDirs(File f) {
		// Deletes children first, then the file or folder itself. A missing path is left as it is.
		File[] fs = f.listFiles();
		if (fs != null) for (File c : fs) deleteDirs(c);
		f.delete();
	}

	/** 目录下（含子目录）的文件个数 */
	public long getList(File f) {
		// Folders themselves count 0, and a missing path counts 0.
		if (f.isFile()) return 1;
		long n = 0;
		File[] fs = f.listFiles();
		if (fs != null) for (File c : fs) n += getList(c);
		return n;
	}

	private boolean isAdd(String path, int max) {
		// Counts only direct entries, including subfolders. With MAX_PIC, a folder holding 10
		// entries refuses the next photo, and a missing folder allows it.
		String[] l = new File(Environment.getExternalStorageDirectory(), "msurvey/" + getGlobalCheckInfo().registNo + "/" + path).list();
		if (l != null && l.length >= max) {
			showToast("此处最多拍摄" + max + "张照片！", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/** 还能否在 msurvey/<报案号>/path 下拍照 */
	public boolean isAddPicture(String path) {
		return isAdd(path, MAX_PIC);
	}

	public boolean isAddLossPicture(String path) {
		return isAdd(path, MAX_LOSS_PIC);
	}

	/** 照片在 ImageInfo 中的序号（记录了拍摄时间位置），没有为 "-1" */
	public String getIndexOfRetake(File f) {
		Cursor c = ImageInfo.searchIndex(getDBHelper().getWritableDatabase(), getCheckId(), f.getAbsolutePath());
		// The record is matched by task id and absolute path.
		String index = c.moveToFirst() ? c.getString(c.getColumnIndex("image_id")) : "-1";
		c.close();
		return index;
	}

	/** 记录了拍摄信息的照片不能删除（可重拍），返回 true 表示不删 */
	public boolean isDeteleType(File f) {
		if ("-1".equals(getIndexOfRetake(f))) return false;
		showToast("该照片已记录拍摄信息，不能删除，请重拍！", Toast.LENGTH_SHORT);
		return true;
	}

	/** pic-N-picc.jpg 的 N */
	public int getPhotoId(String name) {
		// Names must have the form pic-N-...: "pic-3-picc.jpg" gives 3. A name without "-", or
		// with non-digits in that place, throws.
		return Integer.valueOf(name.split("-")[1]);
	}

	/** 照片记录的任务、时间和位置 */
	public ImageToolInfo setImageInfo() {
		// One shared instance, so each call overwrites its fields.
		ImageToolInfo info = ImageToolInfo.getInstance();
		MSurvey app = (MSurvey) getApplication();
		info.setTaskId(getCheckId());
		info.setmGroup(mGroup);
		info.setImage_time(System.currentTimeMillis());
		info.setLongitude(app.getLongtitude());
		info.setLatitude(app.getLatitude());
		info.setImage_address(getGlobalCheckInfo().checkSite);
		return info;
	}

	/** 到达后首张照片即记下到达（时间随 ImageInfo 上传），只记一次 */
	public void getArriveTime() {
		((MSurvey) getApplication()).setIsArrivaled(0);
		// The arrival flag is cleared in both the application and the check info.
		getGlobalCheckInfo().isArrivaled = 0;
	}

	public Bitmap Bytes2Bimap(byte[] b) {
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** 预览大图，缩小一半解码防止内存溢出 */
	public Bitmap bitmapFactorySet(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Decodes at half width and half height, a quarter of the pixels, so 4000×3000 becomes
		// 2000×1500.
		o.inSampleSize = 2;
		return BitmapFactory.decodeFile(f.getPath(), o);
	}

	public void setOOM(Bitmap bmp) {
		// The bitmap must not be drawn after this.
		if (!bmp.isRecycled()) bmp.recycle();
		System.gc();
	}

	public PhotoImageCache getPhotoCache() {
		// Created on first use and given one eighth of the maximum heap in kilobytes; a 256 MB
		// heap gives 32768.
		if (mPhotoCache == null) mPhotoCache = new PhotoImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		return mPhotoCache;
	}

	public void setClearPhotoCache() {
		if (mPhotoCache != null) mPhotoCache.evictAll();
	}

	/** 闪光灯选择弹窗（自动/打开/关闭） */
	public void getPopupWindow(int anim, View.OnClickListener l) {
		View v = View.inflate(this, R.layout.pop, null);
		// All three rows share the caller's listener, which passes the clicked id to setLamp.
		v.findViewById(R.id.lamp_lin_auto).setOnClickListener(l);
		v.findViewById(R.id.lamp_lin_of).setOnClickListener(l);
		v.findViewById(R.id.lamp_lin_off).setOnClickListener(l);
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(anim);
	}

	/** 按所选行设置闪光灯 */
	public void setLamp(Camera c, SurfaceView sv, int id) {
		// The choice is kept even when there is no camera or the camera reports no flash modes. sv
		// is not used.
		sLamp = id;
		if (c == null) return;
		Camera.Parameters p = c.getParameters();
		if (p.getSupportedFlashModes() == null) return;
		// lamp_lin_of turns the flash on and lamp_lin_auto sets auto; any other id turns it off.
		p.setFlashMode(id == R.id.lamp_lin_of ? Camera.Parameters.FLASH_MODE_ON
				: id == R.id.lamp_lin_auto ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF);
		c.setParameters(p);
	}

	/** 把当前闪光灯选择用到相机、图标和文字上 */
	public void setLampInfo(ImageView img, TextView tv, Camera c) {
		// Reapplies the stored choice, so a newly opened camera page starts with the last
		// selection.
		setLamp(c, null, sLamp);
		img.setBackgroundResource(sLamp == R.id.lamp_lin_of ? R.drawable.camera_lamp_on
				: sLamp == R.id.lamp_lin_auto ? R.drawable.lamp_auto : R.drawable.camera_lamp_off);
		tv.setText(sLamp == R.id.lamp_lin_of ? "打开" : sLamp == R.id.lamp_lin_auto ? "自动" : "关闭");
	}

	/** 拍照时隐藏工具栏，拍完再显示 */
	public void setButtonShow(boolean show) {
		// Finds the toolbar by id, so setContentView must have run.
		findViewById(R.id.layout_toolbar).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 收起选择拍摄部位的抽屉 */
	public void setPanelState(Panel panel) {
		panel.setOpen(false);
	}

	/** 拖动图片 */
	public void setImageTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Only move events shift the view, by the distance since the previous event; a down
			// event just records the start. Going from x 100 to x 130 moves the view 30 px right.
			v.setTranslationX(v.getTranslationX() + e.getRawX() - mTouchX);
			v.setTranslationY(v.getTranslationY() + e.getRawY() - mTouchY);
		}
		// Recorded for every event, so each move is measured from the one before it.
		mTouchX = e.getRawX();
		mTouchY = e.getRawY();
	}

	/** 能否录音：有SD卡时备好录音开关，录音存 msurvey/audio/<报案号>-<时间>.3gp */
	public boolean canRecorder() {
		if (!checkSdCard()) {
			showToast("没有SD卡，不能录音！", Toast.LENGTH_SHORT);
			return false;
		}
		// The shared toggle is made once with the application context. Its listener stays tied to
		// the screen that created it, and later calls keep both.
		if (mToggleButton == null) {
			mToggleButton = new ToggleButton(getApplicationContext());
			mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean on) {
					try {
						// Switching on when a recorder already exists, or off when none exists,
						// does nothing.
						if (on && sRecorder == null) {
							File d = new File(Environment.getExternalStorageDirectory(), "msurvey/audio");
							d.mkdirs();
							// Source, format, encoder, output file, prepare and start must come in
							// this order for MediaRecorder.
							sRecorder = new MediaRecorder();
							sRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							sRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
							sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							// Report R recorded at time t is saved as msurvey/audio/R-t.3gp.
							sRecorder.setOutputFile(new File(d, getGlobalCheckInfo().registNo + "-" + System.currentTimeMillis() + ".3gp").getPath());
							sRecorder.prepare();
							sRecorder.start();
						} else if (!on && sRecorder != null) {
							sRecorder.stop();
							sRecorder.release();
							sRecorder = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any error releases the recorder, so the next switch-on starts fresh.
						if (sRecorder != null) {
							sRecorder.release();
							sRecorder = null;
						}
					}
				}
			});
		}
		return true;
	}

	/** 发送请求，显示给定的进度提示 */
	public void sendTask(NetTask task, boolean show, String msg, String title) {
		// title is not used. The first call shows the default message, and showProgress(msg) then
		// replaces it on the same dialog.
		sendTask(task, show);
		if (show) showProgress(msg);
	}

	/** 长按弹出自定义菜单：子类在 onCreateCustContextMenu 加菜单项，在 onCustContextMenuSelected 处理 */
	@Override
	public void registerForContextMenu(final View view) {
		// Replaces the system context menu with a long-click listener, overriding any long-click
		// listener the view had.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CustMenu menu = new CustMenu(BaseActivity.this);
				onCreateCustContextMenu(menu, view);
				menu.show(new CustMenu.OnCustMenuItemClickListener() {
					@Override
					public void onItemClick(CustMenu.CustMenuItem item) {
						onCustContextMenuSelected(view, item);
					}
				});
				// Returning true consumes the long click.
				return true;
			}
		});
	}

	protected void onCreateCustContextMenu(CustMenu custMenu, View v) {
	}

	protected void onCustContextMenuSelected(View v, CustMenu.CustMenuItem item) {
	}

	// ----- 单证 -----
	/** 单证清单（可拍照）；核损打印时用查勘单证清单 */
	public void getDefaultPic() {
		// Group 3 opens the audit document list; other groups open the default one.
		startDefaultPic(mGroup == 3 ? DefaultPicCheckActivity.class : DefaultPicActivity.class);
	}

	/** 已完成任务的单证清单 */
	public void getDefaltFinish() {
		startDefaultPic(DefaultPicActivity.class);
	}

	/** dingsun 2：定损看查勘单证照片；核损只看默认单证 */
	public void getDefaltFinish(int dingsun) {
		// 2 opens the loss view of survey documents. Otherwise group 3 gets DefaultPicActivityNew
		// and every other group DefaultPicActivity.
		startDefaultPic(dingsun == 2 ? DefaultPicLossActivity.class : mGroup == 3 ? DefaultPicActivityNew.class : DefaultPicActivity.class);
	}

	/** 单证字典（名称、分组）为空时，先向服务器取全部单证类型（0102020，不带事故类型）记入，再进单证清单 */
	private void startDefaultPic(Class<?> cls) {
		final Intent intent = new Intent(this, cls);
		intent.putExtra("type", getGlobalCheckInfo().damageCaseCode);
		putExtra(intent);
		// Once the config holds any document ids, the list opens with no request.
		if (getConfig().credIds.length > 0) {
			startActivity(intent);
			return;
		}
		NetTask task = new NetTask("0102020") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				NodeList l = XMLHelper.getSub(XMLHelper.getSub(result, "returnVo"), "fileTypeSetList").getElementsByTagName("fileTypeSetVo");
				Config c = getConfig();
				for (int i = 0; i < l.getLength(); i++) {
					Element e = (Element) l.item(i);
					// Long.valueOf throws on a non-numeric code.
					long id = Long.valueOf(XMLHelper.get(e, "fileTypeCode"));
					// New codes are appended and grow credIds by one each, so 3 ids plus one new
					// code give 4. Names and groups are overwritten for every code.
					if (!c.CRED_DIC.containsKey(id)) {
						c.credIds = Arrays.copyOf(c.credIds, c.credIds.length + 1);
						c.credIds[c.credIds.length - 1] = id;
					}
					c.CRED_DIC.put(id, XMLHelper.get(e, "fileTypeName"));
					c.CRED_GROUP_MAP.put(id, Integer.valueOf(XMLHelper.get(e, "fileTypeGroup")));
				}
				startActivity(intent);
			}
		};
		task.addParameter("damageCaseCode", "");
		task.addParameter("registNo", getGlobalCheckInfo().registNo);
		task.addParameter("taskType", mGroup);
		sendTask(task);
	}

	/** 去掉重复的单证号，保持顺序 */
	public long[] change(long[] ids) {
		// Insertion order is kept: {5, 3, 5, 1} gives {5, 3, 1}.
		LinkedHashSet<Long> set = new LinkedHashSet<Long>();
		for (long id : ids) set.add(id);
		long[] r = new long[set.size()];
		int i = 0;
		for (long id : set) r[i++] = id;
		return r;
	}

	/** 单证目录 SD卡/path 下有照片才显示相机图标 */
	public void picFilePotoTool(String path, ImageView img) {
		String[] l = new File(Environment.getExternalStorageDirectory(), path).list();
		// Counts direct entries of the folder; a missing folder hides the icon.
		img.setVisibility(l != null && l.length > 0 ? View.VISIBLE : View.GONE);
	}

	/** 把各类型的单证清单写成收取单证清单 */
	public void documentInfo(List<long[]> list, String type, Map<Long, String> hasPhotoMap) {
		CheckInfo info = getGlobalCheckInfo();
		for (long[] ids : list)
			for (long id : ids) {
				DocumentInfo d = new DocumentInfo();
				d.taskId = getCheckId();
				d.document = id;
				d.documentType = type;
				// hasPhoto is null for ids missing from the map. Entries are appended with no
				// duplicate check.
				d.hasPhoto = hasPhotoMap.get(id);
				info.documentInfos.add(d);
			}
	}

	/** 由保存的收取单证清单恢复各类型（01/02/99）的单证清单 */
	public void inputDocumentInfo() {
		CheckInfo info = getGlobalCheckInfo();
		// Runs only when the lists are empty and saved entries exist, so a second call adds
		// nothing.
		if (info.danZhengList.size() > 0 || info.documentInfos.size() == 0) return;
		// Always three arrays in the order 01, 02, 99. A type with no entries gets an empty array,
		// and entries of any other type are left out.
		for (String t : new String[] { "01", "02", "99" }) {
			List<Long> ids = new ArrayList<Long>();
			for (DocumentInfo d : info.documentInfos)
				if (t.equals(d.documentType)) ids.add(d.document);
			long[] a = new long[ids.size()];
			for (int i = 0; i < a.length; i++) a[i] = ids.get(i);
			info.danZhengList.add(a);
		}
	}

	// ---- 任务列表标题按钮（刷新 btn_suaxin / 一码通 btn_code），点击交给 onClick
	private ArrayList<View> mVisibBtns = new ArrayList<View>();

	public void clearBtn() {
		for (View v : mVisibBtns) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		// Each button was removed from its parent above. The toolbar stays visible even if it is
		// now empty.
		mVisibBtns.clear();
	}

	public void addVisibBtn(int id) {
		addToolBarItem(id, id == R.id.btn_code ? "一码通" : getString(R.string.refresh));
		// Looked up by id after adding, so if the screen already had a view with that id, that
		// earlier view may be the one recorded.
		mVisibBtns.add(findViewById(id));
	}

	/** 任务悬浮窗：0 查勘定损一体，-1 仅查勘；点击关闭 */
	public void viewWindow(int type) {
		TextView v = new TextView(getApplicationContext());
		// 0 shows the integrated label; any other value shows the survey label.
		v.setText(type == 0 ? "查勘定损一体" : "查勘");
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking the floating view closes it.
				FloatingFunc.close(getApplicationContext());
			}
		});
		FloatingFunc.show(getApplicationContext(), v);
	}

	// ---- 核报任务：取定损与核损结果，填定损对象、核损对象和事故处理单数据，再打开定损界面（first=1 只读）
	public void reqSetLossCar(long taskId, int group, int state, String lflag, String regNo) {
		reqSetLoss(true, taskId, group, state, lflag, regNo);
	}

	public void reqSetLossProp(long taskId, int group, int state, String lflag, String regNo) {
		reqSetLoss(false, taskId, group, state, lflag, regNo);
	}

	private void reqSetLoss(final boolean car, final long taskId, final int group, final int state, final String lflag, final String regNo) {
		NetTask task = new NetTask(car ? "0102091" : "0102092") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				MSurvey app = (MSurvey) getApplication();
				if (car) {
					// Two objects are filled from the same response, one for editing and one kept
					// as the audit copy.
					SetlossCarInfo info = new SetlossCarInfo(), audit = new SetlossCarInfo();
					info._id = audit._id = taskId;
					info.set(result, app, group);
					audit.set(result, app, group);
					app.setSetLossCar(info);
					app.setAudit(audit);
				} else {
					SetLossPropInfo info = new SetLossPropInfo(), audit = new SetLossPropInfo();
					info._id = audit._id = taskId;
					info.set(result);
					audit.set(result);
					app.setLossMoney(info);
					app.setAuditProp(audit);
				}
				PrintData data = new PrintData();
				data.set(result);
				app.setPrintData(data);
				CheckInfo check = getGlobalCheckInfo();
				// The report number comes from the caller, and the remark comes from the print
				// data.
				check.registNo = regNo;
				check.registRemark = data.context;
				app.state = state;
				// 新任务：清掉上一任务的“修改定损”状态
				app.setOperationTaskFlag("1");
				app.setSetLossCar_Temp(null);
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, car ? SetLossCarActivity.class : LossMoneyActivity.class);
				// The intent is built from the arguments rather than by putExtra, so the screen
				// opens on the given task, not the current one.
				intent.putExtra("ASS_ID", taskId);
				intent.putExtra("ASS_GROUP", group);
				intent.putExtra("ASS_TYPE", lflag);
				intent.putExtra("first", 1);
				startActivity(intent);
			}
		};
		task.addParameter("taskId", taskId);
		task.addParameter("registNo", regNo);
		sendTask(task);
	}

	/** 流程查询：按报案号取各环节流程节点，填 ProcessSqueriActivity.node 后打开流程图 */
	public void requestCheck(String registNo) {
		NetTask task = new NetTask("0103006") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				// The shared node list is cleared before filling, so only this report's nodes
				// remain.
				ProcessSqueriActivity.node.clear();
				NodeList list = XMLHelper.getSub(result, "defLossBpmVoList").getElementsByTagName("defLossBpmVo");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					DefLossBpmVo vo = new DefLossBpmVo();
					vo.bpmType = XMLHelper.get(e, "bpmType");
					vo.keyInfo = XMLHelper.get(e, "keyInfo");
					vo.uuid = XMLHelper.get(e, "uuid");
					NodeList nodes = e.getElementsByTagName("processNode");
					for (int j = 0; j < nodes.getLength(); j++) {
						Element n = (Element) nodes.item(j);
						vo.node.add(new ProcessNode(XMLHelper.get(n, "taskid"), XMLHelper.get(n, "preptaskid"), XMLHelper.get(n, "nodeid"),
								XMLHelper.get(n, "indate"), XMLHelper.get(n, "outdate"), XMLHelper.get(n, "state"), XMLHelper.get(n, "valid"),
								XMLHelper.get(n, "cancelState"), XMLHelper.get(n, "usercode"), XMLHelper.get(n, "phoneNumber"), XMLHelper.get(n, "mobilePhone")));
					}
					ProcessSqueriActivity.node.add(vo);
				}
				// No nodes gives a toast and opens no screen.
				if (ProcessSqueriActivity.node.isEmpty()) {
					showToast("未查询到流程信息！", Toast.LENGTH_SHORT);
				} else {
					startActivity(ProcesSqueriItemActivity.class);
				}
			}
		};
		task.addParameter("registNo", registNo);
		sendTask(task);
	}

	/** 号码只留字母、数字和汉字 */
	public String stringFilter(String str) {
		// Keeps ASCII letters, digits and CJK ideographs, so "京A-12 34" becomes "京A1234".
		return str.replaceAll("[^a-zA-Z0-9\u4e00-\u9fa5]", "");
	}

	// ---- 一码通：getDefTask 用认证码+车牌查可获取的定损任务并列出；reqSendDefTask 获取/发起选中任务
	public void mInPutCase(final InPutCodeInfo info, String methodId) {
		// Only mState "getDefTask" is the query; any other state sends the request for the chosen
		// task.
		final boolean query = "getDefTask".equals(info.mState);
		// Read when the request is made, so later changes to info.taskFlag do not affect how the
		// response is handled.
		final int flag = info.taskFlag;
		NetTask task = new NetTask(methodId) {
			@Override
			protected void onResponse(NetTask task, Element result) {
				if (query) {
					info.registNo = XMLHelper.get(result, "registNo");
					info.codeInfos.clear();
					NodeList list = XMLHelper.getSub(result, "defTaskList").getElementsByTagName("defTask");
					for (int i = 0; i < list.getLength(); i++) {
						Element e = (Element) list.item(i);
						InPutCodePartInfo p = new InPutCodePartInfo();
						p.userName = XMLHelper.get(e, "userName");
						p.userCode = XMLHelper.get(e, "userCode");
						p.userTel = XMLHelper.get(e, "userTel");
						p.comCode = XMLHelper.get(e, "comCode");
						p.comName = XMLHelper.get(e, "comName");
						p.registNo = XMLHelper.get(e, "registNo");
						p.taskId = XMLHelper.get(e, "taskId");
						p.mTime = XMLHelper.get(e, "time");
						p.taskState = XMLHelper.get(e, "taskState");
						p.lossItemType = XMLHelper.get(e, "lossItemType");
						p.licenseNo = XMLHelper.get(e, "licenseNo");
						info.codeInfos.add(p);
					}
					startActivity(AssignmengtCodeActivity.class);
				} else {
					showToast(task.retMsg, Toast.LENGTH_SHORT);
					// 最后一个选中任务完成后回到定损新任务列表（重建列表即触发刷新）
					if (flag == 0) {
						Intent intent = new Intent(BaseActivity.this, AssignmentNewTabActivity.class);
						intent.putExtra("index", 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}
		};
		task.addParameter("mState", info.mState);
		task.addParameter("code", info.mCode);
		task.addParameter("licenseNo", info.mInNum);
		// The task fields are sent only outside query mode.
		if (!query) {
			task.addParameter("registNo", info.registNo);
			task.addParameter("taskId", info.taskId);
			task.addParameter("taskType", info.taskType);
			task.addParameter("taskState", info.taskState);
			task.addParameter("lossContent", info.lossContent);
		}
		sendTask(task);
	}

	/** 校验不通过时让对话框按钮点击后不关闭 */
	public void setDialogSave(Dialog dialog) {
		// With the flag false, Dialog.dismiss returns without closing, so a button click leaves
		// the dialog open. setDialogDismiss must run before the dialog can close.
		setDialogShowing(dialog, false);
	}

	/** 恢复对话框按钮点击后关闭 */
	public void setDialogDismiss(Dialog dialog) {
		setDialogShowing(dialog, true);
	}

	private void setDialogShowing(Dialog dialog, boolean showing) {
		try {
			Field f = Dialog.class.getDeclaredField("mShowing");
			f.setAccessible(true);
			// Reflection failures are ignored, which leaves the dialog as it was.
			f.set(dialog, showing);
		} catch (Exception e) {
		}
	}

	/** 清除该任务保存的 OCR 识别号 */
	public void clearAllOcrRegNo(String taskId) {
		getConfig().clearOcrRegNo(taskId);
	}

	// ---- 定损
	public SetlossCarInfo getLossCarInfo() {
		return ((MSurvey) getApplication()).getSetLossCar();
	}

	/** 车型库 vehicle.db 是否可用，不可用时提示 */
	public boolean checkVehicleDb() {
		if (getDB(getString(R.string.car_vehicle)) == null) {
			// Uses the same database name as carTypeInfoSet.
			showToast(R.string.msg_no_vehicledb, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/** 客户弃权时间取服务器时间（0102090），由 onAbandonTime 交给界面 */
	public void getAbandonTime() {
		sendTask(new NetTask("0102090") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				// onAbandonTime is empty here; screens that need the time override it.
				onAbandonTime(XMLHelper.get(result, "icustomerClaimTime"));
			}
		});
	}

	public void onAbandonTime(String time) {
	}

	// ---- 文档下载与查看
	/** 服务是否在运行；在运行则把 intent 交给它 */
	public boolean isServiceRunningJust(Context context, String className, Intent intent) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo s : am.getRunningServices(Integer.MAX_VALUE)) {
			// A running service counts when className starts with its class name; a running
			// a.b.Svc matches "a.b.Svc2". A match also delivers intent through startService.
			if (className.startsWith(s.service.getClassName())) {
				context.startService(intent);
				return true;
			}
		}
		return false;
	}

	/** 按扩展名用系统中的应用打开文档 */
	public void openFile(File f) {
		String name = f.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), type == null ? "*/*" : type);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app for the type gives a toast rather than a crash.
			showToast("没有可以打开该文档的应用", Toast.LENGTH_SHORT);
		}
	}

	/** 任务界面工具栏按钮（btn_back 以外）的点击：打开对应界面并带上任务参数（开始定损 btn_setloss_next 见 setLossToolBarClick） */
	public void onTaskToolBarClick(View v) {
		// 查勘、定损界面自己的按钮（暂存、开始定损）先由各自处理
		if (checkToolBarClick(v) || setLossToolBarClick(v)) {
			return;
		}
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.btn_dial:
			i.setClass(this, TelePhoneActivity.class);
			break;
		case R.id.btn_rejection:
			i.setClass(this, RejectionActivity.class);
			break;
		case R.id.btn_input_message:
			i.setClass(this, MessageboardActivity.class);
			break;
		case R.id.btn_code:
			i.setClass(this, InPutPassCodeActivity.class);
			break;
		case R.id.btn_check:
			i.setClass(this, CheckTabActivity.class);
			break;
		case R.id.ids_sliding_doc:
			// The document slide opens document collection with flags 0, which is the selectable
			// list.
			docCollect(0);
			return;
		// Ids not listed here return without opening anything.
		default:
			return;
		}
		putExtra(i);
		startActivity(i);
	}

	/** 银行数据更新，由 BaseExtensionActivity 实现 */
	public void updateBankNetWork(boolean isShow) {
	}

	/** 下载新客户端：交给 DownloadFileService 排队下载，完成后点通知栏安装 */
	public void updateClient(boolean force) {
		// The download list is shared, and while it holds any entry no new download is queued.
		// force is not used.
		if (DetailChangeActivity.downTaskList.size() > 0) {
			showToast("有任务正在下载，稍后点击下载！", 0);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("url", ((MSurvey) getApplication()).clientUrl);
		map.put("file_name", "msurvey.apk");
		DetailChangeActivity.downTaskList.add(map);
		startService(new Intent(this, DownloadFileService.class));
		showToast("正在下载新版本，完成后请点击通知栏安装", 0);
	}

	/** 系统升级：客户端优先，其次车型库（zip 内的文件按路径解到 SD 卡 msurvey 目录） */
	public void mUpdate() {
		final MSurvey app = (MSurvey) getApplication();
		// The client comes first. The car database is checked only when the client is not newer.
		if (app.clientVersion > Util.getClientVersion(this)) {
			updateClient(false);
		} else if (app.carVersion > get2NDBVersion()) {
			// The databases are closed before their files are overwritten.
			app.closeDb();
			app.closeVehicleDb();
			showProgress("正在更新车型库，请稍候...");
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					ZipInputStream in = null;
					OutputStream out = null;
					try {
						in = new ZipInputStream(new URL(app.carUrl).openStream());
						// Entries whose canonical path does not start with the canonical msurvey
						// folder are skipped.
						String base = new File(getSDPath() + "/msurvey").getCanonicalPath() + File.separator;
						for (ZipEntry e; (e = in.getNextEntry()) != null;) {
							File f = new File(getSDPath() + "/msurvey/" + e.getName());
							if (!f.getCanonicalPath().startsWith(base)) {
								continue;
							}
							if (e.isDirectory()) {
								f.mkdirs();
								continue;
							}
							f.getParentFile().mkdirs();
							out = new FileOutputStream(f);
							// copyFile reads the zip stream only to the end of the current entry.
							Util.copyFile(in, out);
							out.close();
							// Cleared after closing so the finally block does not close it again.
							out = null;
						}
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					} finally {
						try {
							if (out != null) out.close();
						} catch (IOException ex) {
						}
						try {
							if (in != null) in.close();
						} catch (IOException ex) {
						}
					}
				}

				@Override
				protected void onPostExecute(Boolean ok) {
					// Runs on the main thread, so the dialog and toast can be used here.
					hideProgress();
					showToast(ok ? "车型库更新成功" : "车型库下载失败，请检查网络", 0);
				}
			}.execute();
		} else {
			showToast("当前已是最新版本", 0);
		}
	}

	// ---- 定损工具（txds）与工时
	public void startActivity(Class<?> c, Bundle extras) {
		Intent i = new Intent(this, c);
		putExtra(i);
		// Bundle extras are added after the task extras, so matching keys override them.
		startActivity(i.putExtras(extras));
	}

	/** 发送请求并以 msg 作进度提示 */
	public void sendTask(NetTask task, String msg) {
		sendTask(task);
		showProgress(msg);
	}

	/**
	 * 维修类别小项目工时系数：sqlType 1 本地（按 typeFlag）、2 4S店、3 市场价，
	 * 与 SetLossRepairInfo.getCountFee_New 的算法一致
	 */
	public double typeSmallLocal_4S_Sc(int sqlType) {
		// In the ratio below, && binds before ||. The factor is 1 when the 4S flag is "1" and the
		// company setting is "2", or when the man-hour flag is not "1".
		SetlossCarInfo c = getLossCarInfo();
		// 4S公布工时且公司以4S价为主时系数固定为1
		double ratio = "1".equals(c.publishFlag4S) && "2".equals(c.gongCompSet) || !"1".equals(c.manHourFlag) ? 1 : c.manHourRatio;
		double fact = "1".equals(c.gongCompSet) ? c.factRatio : c.factRatios;
		// Factory type "01" uses factRatioOne in place of fact.
		double one = "01".equals(c.factoryType) ? c.factRatioOne : fact;
		// sqlType 2 (4S) is the org 4S factor times the ratio, so 1.2 × 1 gives 1.2. sqlType 3
		// (market) is one × orgRatios × ratio.
		if (sqlType == 2)
			return c.orgRatioss * ratio;
		if (sqlType == 3)
			return one * c.orgRatios * ratio;
		// For local prices, typeFlag "n" or "4sn" uses the fact factor and "scn" uses one. Any
		// other typeFlag returns the ratio alone.
		if ("n".equals(c.typeFlag) || "4sn".equals(c.typeFlag))
			return fact * c.orgRatio * ratio;
		return "scn".equals(c.typeFlag) ? one * c.orgRatio * ratio : ratio;
	}

	/**
	 * 定型小项目查询（hourAssist.db）：占位符依次为工种、公司、车型（sqlType 1 为等级，否则为车组），
	 * 列 0 项目id、1 类型编码、2 名称、3 本地工时、4 工种、5 程度；sqlType 由价格来源决定
	 */
	public String setSmall(MSurvey app, SetlossCarInfo car) {
		// app is not used. sqlType 2 reads the 4S hour column and 3 the market column of the
		// vehicle table; any other value reads the grade table. SQLite matches column names
		// regardless of case, so RepairLocalHoursc finds RepairLocalHourSc.
		String hour = car.sqlType == 2 ? "RepairLocalHour4s" : car.sqlType == 3 ? "RepairLocalHoursc" : "RepairLocalHour";
		return "SELECT a.ID,a.RepairCode,a.RepairName,b." + hour + ",a.RepairGroupID,b.RepairGradeID FROM pb_RepairStdItemSmall a INNER JOIN "
				+ (car.sqlType == 2 || car.sqlType == 3 ? "pb_RepairLocalHourVehicle b ON b.repairId=a.ID WHERE a.RepairGroupID=? AND b.companyId=? AND b.vehGroupId=?"
						: "pb_RepairLocalHourGrade b ON b.repairId=a.ID WHERE a.RepairGroupID=? AND b.companyId=? AND b.vehGradeId=?");
	}

	// ---- 定损：提交链、核报打印、修理厂品牌
	/** 定损零件照片待上传的文件 */
	private List<File> mPartPhotos = new ArrayList<File>();
	/** 维修备注：去掉报文中的特殊字符 */
	public InputFilter inputFilter3 = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String s = source.subSequence(start, end).toString();
			// "a<b>&c" becomes "abc".
			String r = s.replaceAll("[<>&'\"]", "");
			return r.equals(s) ? null : r;
		}
	};

	/** 开始定损（btn_setloss_next）：备好本任务的定损车辆或财产再进定损标签页；查勘详情（ids_check_detail）：查勘经过；暂存（btn_store，定损、核报）：
	 * 连同查勘信息写入本地库并标记任务已保存。由 onTaskToolBarClick 转来，处理了返回 true */
	public boolean setLossToolBarClick(View v) {
		if (v.getId() == R.id.btn_setloss_next) {
			initSetLoss();
			Intent i = new Intent(this, SetLossTabActivity.class);
			putExtra(i);
			startActivity(i);
			return true;
		}
		if (v.getId() == R.id.ids_check_detail) {
			startActivity(CheckContextActivity.class);
			return true;
		}
		// Store is handled here for every group except 1, including -1. checkToolBarClick covers
		// group 1.
		if (v.getId() != R.id.btn_store || mGroup == 1) {
			return false;
		}
		SQLiteDatabase db = getDBHelper().getWritableDatabase();
		getGlobalCheckInfo().saveAll(db);
		SimpleAssInfo ass = new SimpleAssInfo();
		// The task row is looked up in the current group.
		if (ass.query(db, getSetlossId(), mGroup)) {
			ass._saved = SimpleAssInfo.FLAG_SAVED;
			ass.saveToDB(db);
		}
		((MSurvey) getApplication()).saved = 1;
		showToast("保存成功", Toast.LENGTH_SHORT);
		return true;
	}

	/** 定损车辆/财产：保存过的任务已随查勘信息恢复，否则按任务新建（车辆信息取自同车牌的保单）；放在查勘信息中一起保存 */
	public void initSetLoss() {
		MSurvey app = (MSurvey) getApplication();
		CheckInfo check = getGlobalCheckInfo();
		SimpleAssInfo ass = new SimpleAssInfo();
		// The query result is not checked, so a missing row leaves the SimpleAssInfo defaults.
		ass.query(getDBHelper().getReadableDatabase(), getSetlossId(), mGroup);
		// Setloss type 1 is a property task: its first property entry, created if absent, becomes
		// the current one.
		if (ass._setlossType == 1) {
			if (check.mLossPropList.isEmpty()) {
				SetLossPropInfo prop = new SetLossPropInfo();
				prop._id = getSetlossId();
				check.mLossPropList.add(prop);
			}
			app.setLossMoney(check.mLossPropList.get(0));
			return;
		}
		if (check.mlossCarInfos.isEmpty()) {
			SetlossCarInfo car = new SetlossCarInfo();
			car._id = getSetlossId();
			car.registNo = check.registNo;
			car.licenseNo = ass._licenseNo;
			// "三者车" becomes "010"; every other name becomes "050".
			car.lossItemType = "三者车".equals(ass._lossItemName) ? "010" : "050";
			for (PolicyInfo p : check.policyInfoList) {
				// The last policy with the same plate wins, and a null policy plate matches
				// nothing.
				if (p.licenseNo != null && p.licenseNo.equals(car.licenseNo)) {
					car.carOwner = p.carOwner;
					car.frameNo = p.frameNo;
					car.engineNo = p.engineNo;
					car.inModelName = p.modelName;
				}
			}
			check.mlossCarInfos.add(car);
		}
		// An existing list is left as it is, and its first entry becomes the current car.
		app.setSetLossCar(check.mlossCarInfos.get(0));
	}

	public SetLossPropInfo getLossPropInfo() {
		return ((MSurvey) getApplication()).getSetLossProp();
	}

	/** 打开界面并带上任务参数，flag 放在 extra "flag" */
	public void startActivity(Class<?> c, int flag) {
		Intent i = new Intent(this, c);
		putExtra(i);
		i.putExtra("flag", flag);
		startActivity(i);
	}

	/** show 为 false 时该行不显示 */
	public View addView(boolean show, LinearLayout layout, CharSequence label, EditText v, boolean notNull) {
		View row = addView(layout, label, v, notNull);
		// The row is still added, only hidden.
		row.setVisibility(show ? View.VISIBLE : View.GONE);
		return row;
	}

	/** 只读：锁定控件及其子控件（可为 null） */
	public void setUnMoreEditable(View v) {
		setUnEditable(v);
	}

	/** 已完成任务的零件照片只能查看 */
	public void setBtnVisibility(Button b) {
		b.setVisibility(View.VISIBLE);
		b.setText("查看");
	}

	public boolean isNumericEx(String s) {
		return s.matches("\\d+(\\.\\d+)?");
	}

	/** 银行账号不能重复（空的不比较） */
	public boolean checkRepeat(String[] numbers) {
		Set<String> set = new HashSet<String>();
		for (String n : numbers) {
			// Values are trimmed before comparing and blanks are skipped. "123" and " 123 " count
			// as repeated, and the message shows the later value untrimmed.
			if (n != null && n.trim().length() > 0 && !set.add(n.trim())) {
				showToast("银行账号" + n + "重复！", Toast.LENGTH_SHORT);
				return false;
			}
		}
		return true;
	}

	/** 单证至少拍了一张照片：msurvey/<报案号>/<任务号>/dingsun（核报 hesun）下 */
	public boolean checkDefault() {
		// Counts files at any depth under msurvey/<report>/<pathCheck><task>/dingsun, or hesun for
		// group 3.
		return getList(new File(Environment.getExternalStorageDirectory(), "msurvey/" + getGlobalCheckInfo().registNo + "/" + pathCheck()
				+ getSetlossId() + "/" + (mGroup == 3 ? "hesun" : "dingsun"))) > 0;
	}

	/** 提交前：停自动保存，清掉上次未传完的零件照片 */
	public void clearTask() {
		timerStop();
		// Empties the pending part-photo queue so a new submission starts clean.
		mPartPhotos.clear();
	}

	public byte[] getBitmapByte(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new FileInputStream(path);
			Util.copyFile(in, out);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a read error, the bytes copied so far, possibly none, are returned.
		return out.toByteArray();
	}

	// ---- 修理厂与车辆品牌：MSurvey.repairPlant 1 为 4S店；mRepairBrand 2 为修理厂品牌即车辆品牌，否则 1
	public boolean getRepairBrand(String repairBrandCode, String brandCode) {
		// An empty or null repair brand never matches.
		return repairBrandCode != null && repairBrandCode.length() > 0 && repairBrandCode.equals(brandCode);
	}

	/**
	 * Stores 2 when the brands match and 1 otherwise.
	 */
	public void setRepairBrand(String repairBrandCode, String brandCode) {
		((MSurvey) getApplication()).setmRepairBrand(getRepairBrand(repairBrandCode, brandCode) ? 2 : 1);
	}

	/**
	 * "01" stores 1; any other type stores 2.
	 */
	public void setRepairBrandType(String factoryType) {
		((MSurvey) getApplication()).setRepairPlant("01".equals(factoryType) ? 1 : 2);
	}

	// ---- 提交链：定损单(0102033)之后上传零件照片(0103001)，再提交任务(0102049)
	/** taskType "02" 车损，"04" 财产 */
	public void lossCarPotoSubmit(String taskType, String albumId) {
		mPartPhotos.clear();
		// Only files directly in part/D (group 2) or part/H (any other group) are queued;
		// subfolders are skipped.
		File[] l = new File(Environment.getExternalStorageDirectory(), "msurvey/" + getGlobalCheckInfo().registNo + "/" + getCheckId() + "/part/"
				+ (mGroup == 2 ? "D" : "H")).listFiles();
		if (l != null) {
			for (File f : l) {
				if (f.isFile()) {
					mPartPhotos.add(f);
				}
			}
		}
		partPhotoSubmit(taskType, albumId);
	}

	private void partPhotoSubmit(final String taskType, final String albumId) {
		if (mPartPhotos.isEmpty()) {
			lossSubmit(taskType, albumId);
			return;
		}
		// The head of the queue is removed before sending, so each response sends the next one. An
		// empty queue moves on to lossSubmit.
		File f = mPartPhotos.remove(0);
		NetTask task = new NetTask("0103001") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				partPhotoSubmit(taskType, albumId);
			}
		};
		String name = f.getName();
		// photoNum is the file name without its extension, so "pic-3-picc.jpg" gives "pic-3-picc".
		// A name with no dot throws.
		addPhoto(task, albumId, getBitmapByte(f.getPath()), "定损零件照片", "71", name.substring(0, name.lastIndexOf('.')), getLossCarInfo().licenseNo, "");
		sendTask(task);
	}

	/** 照片报文 Photo，与核报单证照片相同 */
	private Element addPhoto(NetTask task, String albumId, byte[] data, String desc, String type, String num, String licenseNo, String fileType) {
		Document doc = task.getDocumnet();
		Element photo = doc.createElement("Photo");
		String[][] v = { { "albumId", albumId }, { "photoData", String.valueOf(Base64Coder.encode(data)) }, { "checkPhotoDescription", desc },
				{ "photoType", type }, { "photoNum", num }, { "licenseNo", licenseNo }, { "filetypecode", fileType } };
		for (String[] p : v) {
			Element e = doc.createElement(p[0]);
			// Each value goes in a CDATA section, so markup characters in it stay text. null
			// becomes empty.
			e.appendChild(doc.createCDATASection(p[1] == null ? "" : p[1]));
			photo.appendChild(e);
		}
		task.addParameter(photo);
		// Returned so that callers can append more fields, as uploadPhoto does with propId.
		return photo;
	}

	/** 提交任务：先上传定损与核损拍照界面的照片（0103001），再提交任务状态 5（已处理），成功后从本地任务中删除并回到新任务列表 */
	public void lossSubmit(final String taskType, final String albumId) {
		// Unlike sendCheck, this folder has no pathCheck prefix.
		File dir = new File(Environment.getExternalStorageDirectory(), "msurvey/" + getGlobalCheckInfo().registNo + "/" + getSetlossId());
		// Task type "02" uses the loss car's plate; other types use the check info plate.
		String licenseNo = "02".equals(taskType) ? getLossCarInfo().licenseNo : getGlobalCheckInfo().licenseNo;
		uploadPhotos(dir, new String[] { "losscar", "lossmoneyprop", "loss", "check" }, "定损照片", licenseNo, new Runnable() {
			@Override
			public void run() {
				NetTask task = new NetTask("0102049") {
					@Override
					protected void onResponse(NetTask task, Element result) {
						taskDone(task.retMsg);
					}
				};
				task.addParameter("taskState", "5");
				task.addParameter("lossTaskId", getSetlossId());
				task.addParameter("taskType", taskType);
				task.addParameter("albumId", albumId);
				sendTask(task);
			}
		});
	}

	private void taskDone(String msg) {
		showToast(msg.length() > 0 ? msg : "提交成功", Toast.LENGTH_SHORT);
		SimpleAssInfo.deleteOne(getDBHelper().getWritableDatabase(), getSetlossId(), mGroup);
		Intent i = new Intent(this, AssignmentNewTabActivity.class);
		// The tab index is the group minus one, so group 2 gives 1 and group 3 gives 2.
		i.putExtra("index", mGroup - 1);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		// Finished so the submitted screen is not left behind.
		finish();
	}

	private String lossTaskType() {
		SimpleAssInfo ass = new SimpleAssInfo();
		ass.query(getDBHelper().getReadableDatabase(), getSetlossId(), mGroup);
		// Property tasks (setloss type 1) give "04"; everything else gives "02".
		return ass._setlossType == 1 ? "04" : "02";
	}

	// ---- 核报：事故处理单信息(0102050) → 单证照片与被保险人信息(checkAlbumId) → 提交(0102049)
	/** docFlag 单证已收集，startDBCflag 启动自动报价 */
	public void submitPrintInfo(String docFlag, String startDBCflag) {
		NetTask task = new NetTask("0102050") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				// Goes through the overridable checkAlbumId, so the accident-form screen can add
				// its uploads before the final submit.
				checkAlbumId();
			}
		};
		task.addParameter("taskId", getSetlossId());
		task.addParameter("registNo", getGlobalCheckInfo().registNo);
		task.addParameter("taskType", lossTaskType());
		task.addParameter("docCollectFlag", docFlag);
		task.addParameter("startDBCflag", startDBCflag);
		sendTask(task);
	}

	/** 上传核报单证照片等，完成后调 submitPrint；事故处理单界面覆盖 */
	protected void checkAlbumId() {
		// By default the task is submitted at once.
		submitPrint(getSetlossId());
	}

	public void submitPrint(long id) {
		NetTask task = new NetTask("0102049") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				taskDone(task.retMsg);
			}
		};
		task.addParameter("taskState", "5");
		task.addParameter("lossTaskId", id);
		task.addParameter("taskType", lossTaskType());
		task.addParameter("albumId", getGlobalCheckInfo().albumId);
		sendTask(task);
	}

	/** 定损意见（"同意/不同意,意见"）提交后任务即完成 */
	public void submitMessage(String opinion, String flag) {
		NetTask task = new NetTask("0102051") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				taskDone(task.retMsg);
			}
		};
		task.addParameter("taskId", getSetlossId());
		task.addParameter("registNo", getGlobalCheckInfo().registNo);
		task.addParameter("taskType", lossTaskType());
		task.addParameter("opinion", opinion);
		task.addParameter("flag", flag);
		sendTask(task);
	}

	// ---- 零件、维修、辅料选择
	public void startActivityForResult(Class<?> c, int requestCode) {
		Intent i = new Intent(this, c);
		putExtra(i);
		startActivityForResult(i, requestCode);
	}

	/** 定损车辆上是否已有同名项目：kind 1 零件、2 维修、3 辅料 */
	public boolean checkRepeatData(int kind, String name) {
		SetlossCarInfo car = getLossCarInfo();
		if (kind == 1) {
			// name must not be null, and the comparison is exact.
			for (SetLossPartInfo p : car.partList)
				if (name.equals(p.partName))
					return true;
		} else if (kind == 2) {
			for (SetLossRepairInfo r : car.repairList)
				if (name.equals(r.repairName))
					return true;
		} else {
			// Any kind other than 1 or 2 checks accessories.
			for (SetLossAccInfo a : car.accList)
				if (name.equals(a.name))
					return true;
		}
		return false;
	}

	/** 维修项目（按项目id）是否已在定损车辆上 */
	public boolean distinctDet(SetLossRepairInfo repair) {
		// A project without a code never counts as present.
		for (SetLossRepairInfo r : getLossCarInfo().repairList)
			if (repair.SystemCompCode != null && repair.SystemCompCode.equals(r.SystemCompCode))
				return true;
		return false;
	}

	public void save(SetLossRepairInfo repair) {
		// Links the project to the current task before adding it.
		repair.setLossId = getSetlossId();
		getLossCarInfo().addRepair(repair);
	}

	public void hideSoftInputWindow(EditText e) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(e.getWindowToken(), 0);
	}

	/**
	 * 关联替换：kind 1 换件（partIds 为零件类目id）带出拆装、喷漆项目，kind 2 修理项目带出所依赖的拆装、喷漆项目
	 * （按关联设置），均为 hourAssist.db 中的定型项目；参数为新加项目的代码，最后一个为车型等级（sqlType 1）或车组
	 */
	public class Seach extends AsyncTask<String, Void, List<SetLossRepairInfo>> {
		private int kind;
		private List<String> partIds;

		/**
		 * Leaves the part ids null, so kind 1 needs the two-argument constructor.
		 */
		public Seach(int kind) {
			this(kind, null);
		}

		public Seach(int kind, List<String> partIds) {
			this.kind = kind;
			this.partIds = partIds;
		}

		@Override
		protected List<SetLossRepairInfo> doInBackground(String... args) {
			// Runs on a background thread and returns an empty list when the labour-hour database
			// is missing.
			List<SetLossRepairInfo> found = new ArrayList<SetLossRepairInfo>();
			SQLiteDatabase db = getDB(getString(R.string.hourassist));
			if (db == null) {
				return found;
			}
			SetlossCarInfo car = getLossCarInfo();
			MSurvey app = (MSurvey) getApplication();
			// Settings decide whether assembly (cz) and paint (pq) projects are added, separately
			// for part and repair relations.
			boolean cz = kind == 1 ? getConfig().getRelevanceReplaceCZ() : getConfig().getRelevanceRepairCZ();
			boolean pq = kind == 1 ? getConfig().getRelevanceReplacePQ() : getConfig().getRelevanceRepairPQ();
			String sql = kind == 1 ? "SELECT AssemblyID FROM pb_FitsAssemblyRelationSmall WHERE FitsID=? UNION SELECT PaintID FROM pb_FitsPaintRelationSmall WHERE FitsID=?"
					: "SELECT DependID FROM pb_AssemblyDependRelationSmall WHERE AssemblyID=?";
			// For kind 2, every argument except the last is a project id. The last argument is
			// always the vehicle key.
			List<String> ids = kind == 1 ? partIds : Arrays.asList(args).subList(0, args.length - 1);
			String key = args[args.length - 1];
			double f = typeSmallLocal_4S_Sc(car.sqlType);
			for (String id : ids) {
				// Ids go through Vehicle.getArgs, to match the encrypted columns written by
				// DBUpdate.
				Cursor c = db.rawQuery(sql, Vehicle.getArgs(kind == 1 ? new String[] { id, id } : new String[] { id }));
				while (c.moveToNext()) {
					String rid = Vehicle.getString(c, 0);
					Cursor i = db.rawQuery("SELECT RepairCode,RepairName,RepairGroupID FROM pb_RepairStdItemSmall WHERE ID=?", Vehicle.getArgs(new String[] { rid }));
					String group = i.moveToFirst() ? Vehicle.getString(i, 2) : "";
					// Only assembly or paint groups enabled by the settings are kept. A missing
					// project has group "" and is skipped.
					if (cz && Dic.repair_groupid_chaizhuang.equals(group) || pq && Dic.repair_groupid_penqi.equals(group)) {
						double hour = Vehicle.getScHourFromVehicle(db, app.getProvinceCom(), key, rid, car.sqlType);
						if (hour == 0) {
							// The province company's hour is tried first, and 0 falls back to the
							// parent company.
							hour = Vehicle.getScHourFromVehicle(db, app.getParentCom(), key, rid, car.sqlType);
						}
						SetLossRepairInfo r = new SetLossRepairInfo();
						r.setRepairGroup(group);
						r.levelCode = "";
						// Paint is priced as a fee. Hour 2 with factor 1.2 gives
						// Util.forShort(2.4), and the fee is that value times the smaller of the
						// adjust rate and the discount.
						if (Dic.repair_groupid_penqi.equals(group)) {
							// 喷漆按费用计，与维修项目选择一致
							r.localFee = Util.forShort(hour * f);
							r.repairTime = r.localFee;
							r.repairFee = r.localFee * Math.min(car.repairManHourAdjustRate, car.manHourDiscount);
						} else {
							r.repairTime = Util.forShort(hour * f);
							r.countFee(car, "1");
						}
						r.SystemCompCode = rid;
						r.repairTypeCode = Vehicle.getString(i, 0);
						r.repairName = i.getString(1);
						r.selfConfigFlag = "1";
						r.mFlag = "0";
						r.repairFeeF = r.repairFee;
						r.repairTimeF = r.repairTime;
						found.add(r);
					}
					// Closed inside the loop, since one lookup is opened per related id.
					i.close();
				}
				c.close();
			}
			return found;
		}

		@Override
		protected void onPostExecute(List<SetLossRepairInfo> found) {
			// Runs on the main thread, where the car's list is changed.
			int n = 0;
			for (SetLossRepairInfo r : found) {
				// Results whose code is already on the loss car are skipped.
				if (!distinctDet(r)) {
					save(r);
					n++;
				}
			}
			if (n > 0) {
				// No toast is shown when nothing new was added.
				showToast("已关联添加" + n + "项维修项目", Toast.LENGTH_SHORT);
			}
		}
	}
}
