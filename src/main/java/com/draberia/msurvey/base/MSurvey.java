/*
 * Holds application-wide state for the survey app: session identity and organisation codes, the
 * current check and loss-assessment objects, location text taken from broadcasts, and lazily
 * opened SQLite handles. onCreate builds the Config and DBHelper, starts the log printer and
 * MSurveyService, then registers two receivers, one for new-task and loss broadcasts and one for
 * location broadcasts. The new-task receiver reads counts through the DBHelper and posts or
 * cancels a status-bar notification, while the loss branch splits its message on ampersands to
 * choose a toast and a notification. Toasts and a draggable clock are drawn as overlay windows
 * through the WindowManager, and queued toasts are removed on a Handler timer. Most other members
 * are getters and setters that let components share values through this one instance.
 */
package com.draberia.msurvey.base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.LossProcessActivity;
import com.draberia.msurvey.MainActivity;
import com.draberia.msurvey.Manifest;
import com.draberia.msurvey.R;
import com.draberia.msurvey.data.AccisiteData;
import com.draberia.msurvey.data.BankAreaData;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.InPutCodeInfo;
import com.draberia.msurvey.data.OtherDataInfo;
import com.draberia.msurvey.data.PrintData;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.gps.LocationAsync;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.pulltorefresh.PullToRefreshList;
import com.draberia.msurvey.util.DragTabWork;
import com.draberia.msurvey.util.LogPrinter;
import com.draberia.msurvey.util.Util;

import cz.calrafen.textclockbackport.TextClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Android creates one Application instance per process, so every field here is shared by all
 * components of the app.
 */
public class MSurvey extends Application {
	/**
	 * The new-task and loss actions are handled by newTaskBroadcastReceiver and the location
	 * action by mLocReceiver; onCreate registers both so that only senders holding the app's
	 * BROADCAST permission reach them.
	 */
	public static final String ACTION_BROADCAST_REFRESH = "com.draberia.msurvey.broadcast.refresh";
	public static final String ACTION_BROADCAST_LOCATION = "com.draberia.msurvey.base.BaseActivity.location";
	public static final String ACTION_BROADCAST_NEWTASK = "com.draberia.msurvey.broadcast.newtask";
	public static final String ACTION_BROADCAST_MDM = "com.draberia.msurvey.broadcast.mdm";
	public static final String ACTION_BROADCAST_LOSS = "com.draberia.msurvey.broadcast.loss";
	public static final String ACTION_BROADCAST_SAVE = "com.draberia.msurvey.broadcast.save";
	public static final String ACTION_BROADCAST_RESUME = "com.draberia.msurvey.broadcast.resume";
	/**
	 * Receiver priorities: the new-task and loss filter uses PRIORITY_LOW (1), while the location
	 * filter uses the literal 3.
	 */
	public static final int PRIORITY_LOW = 1;
	public static final int PRIORITY_HIGHT = 2;
	public static String downloadDir = "msurvey/";

	private String mTokenId = "";
	private String mUserId = "";
	private String mComCode = "";// 二级机构
	private boolean isUpdateBankDBNow = false;
	private int isArrivaled = 0;
	private String mPriceSourceCom = "";
	private String mProvinceCom = "";// 省级机构
	private LocationAsync mLocation;
	public Intent recorderService = null;
	// 银行账户类型
	private boolean brankType = false;
	// 用户机构
	private String mParentCom = "";
	public boolean isBrankType() {
		return brankType;
	}

	/**
	 * Only the exact string "2" makes brankType true; null, an empty string or any other value
	 * such as "1" gives false.
	 */
	public void setBrankType(String brankType) {
		if (brankType != null && "2".equals(brankType)) {
			this.brankType = true;
		} else {
			this.brankType = false;
		}
	}

	/**
	 * onCreate also creates a LocationAsync eagerly, so the null branch only runs if this is
	 * called before onCreate has run.
	 */
	public LocationAsync getLocation() {
		if (mLocation == null) {
			mLocation = new LocationAsync(this);
		}
		return mLocation;
	}

	public int getIsArrivaled() {
		return isArrivaled;
	}

	public void setIsArrivaled(int isArrivaled) {
		this.isArrivaled = isArrivaled;
	}

	private Config mConfig;
	private DBHelper mDBhelp;
	private SQLiteDatabase mVehicleDb;
	private SQLiteDatabase mBankDb;
	private SQLiteDatabase mAccisiteDb;
	private SQLiteDatabase mDb;
	private PrintData mPrintData;
	private CheckInfo mCheckInfo;
	private SetlossCarInfo mSetlossCar;
	private ArrayList<SetlossCarInfo> mLossList;
	private SetlossCarInfo mSetlossCar_Temp;
	private SetlossCarInfo mSetlossCar_audit;
	private Toast mToast;
	private SetLossPropInfo mLossMoney;
	private SetLossPropInfo mSetlossProp_audit;
	private int mLossCarPropMoney;
	private OtherDataInfo dataInfo;
	private PullToRefreshList mPullRefreshListView = null;

	public void onCreate() {
		super.onCreate();
		// Config and DBHelper are built before the receivers are registered because the new-task
		// receiver reads the database through getDBHelper as soon as a broadcast arrives.
		mConfig = new Config(this);

		mDBhelp = new DBHelper(this);

		// No reference to the LogPrinter is kept, so it cannot be reached again from this class.
		LogPrinter logPrinter = new LogPrinter();
		logPrinter.start();

		// MSurveyService is started every time the process creates the Application.
		Intent i = new Intent(this, MSurveyService.class);
		startService(i);
		
		// 接听新任务和定损消息的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MSurvey.ACTION_BROADCAST_NEWTASK);
		intentFilter.addAction(MSurvey.ACTION_BROADCAST_LOSS); 
		intentFilter.setPriority(PRIORITY_LOW);
		// Registering with the BROADCAST permission limits this receiver to senders holding that
		// permission; the priority orders it among receivers of ordered broadcasts.
		registerReceiver(newTaskBroadcastReceiver, intentFilter, Manifest.permission.BROADCAST, null);

		IntentFilter filter = new IntentFilter();
		filter.addAction(MSurvey.ACTION_BROADCAST_LOCATION);
		filter.setPriority(3);
		registerReceiver(mLocReceiver, filter, Manifest.permission.BROADCAST, null);

		// Replaces any LocationAsync that getLocation created earlier.
		mLocation = new LocationAsync(this);
	}

	/**
	 * Coordinates are kept as strings exactly as callers set them; nothing here parses or
	 * validates them.
	 */
	private String longtitude;
	private String latitude;

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	private String loc_text;
	private String loc_hint;

	/**
	 * Read-once: returns the text stored by the last location broadcast and clears it, so a second
	 * call returns null until another broadcast arrives.
	 */
	public String getLocText() {
		String ret = loc_text;
		loc_text = null;
		return ret;
	}

	/**
	 * Same read-once rule as getLocText, applied to the hint.
	 */
	public String getLocHint() {
		String ret = loc_hint;
		loc_hint = null;
		return ret;
	}

	/**
	 * Keeps only the latest "text" and "hint" extras; a broadcast that lacks one of them
	 * overwrites the stored value with null.
	 */
	private BroadcastReceiver mLocReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				loc_text = intent.getStringExtra("text");
				loc_hint = intent.getStringExtra("hint");
			}
		}
	};
	public HashMap<Integer, CharSequence> delayTextMap = new HashMap<Integer, CharSequence>();
	public HashMap<Integer, CharSequence> delayHintMap = new HashMap<Integer, CharSequence>();

	/**
	 * Installs MsurveyUncaughtExceptionHandler as the default handler, passing the previous
	 * default to its constructor.
	 */
	private void initExceptionHandler() {
		Thread.UncaughtExceptionHandler defaultHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		MsurveyUncaughtExceptionHandler handler = new MsurveyUncaughtExceptionHandler(
				defaultHandler);
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	public PrintData getPrintData() {
		return mPrintData;
	}

	public void setPrintData(PrintData printData) {
		mPrintData = printData;
	}

	public CheckInfo getGlobalCheckInfo() {
		return mCheckInfo;
	}

	public void setGlobalCheckInfo(CheckInfo checkInfo) {
		mCheckInfo = checkInfo;
	}

	public SetLossPropInfo getAuditProp() {
		return mSetlossProp_audit;
	}

	public void setAuditProp(SetLossPropInfo prop) {
		mSetlossProp_audit = prop;
	}

	public SetlossCarInfo getAudit() {

		return mSetlossCar_audit;
	}

	public void setAudit(SetlossCarInfo car) {
		mSetlossCar_audit = car;
	}

	/**
	 * Reads through mCheckInfo, so setGlobalCheckInfo must first have been given a non-null
	 * CheckInfo or this throws NullPointerException; the same holds for the three accessors below.
	 */
	public List<SetlossCarInfo> getGlobalLossList() {
		return mCheckInfo.mlossCarInfos;
	}

	public void setGlobalLossList(List<SetlossCarInfo> arrayList) {
		mCheckInfo.mlossCarInfos = arrayList;
	}

	public List<SetLossPropInfo> getGlobalLossPropList() {
		return mCheckInfo.mLossPropList;
	}

	public void setGlobalLossPropList(List<SetLossPropInfo> arrayList) {
		mCheckInfo.mLossPropList = arrayList;
	}

	public SetlossCarInfo getSetLossCar() {
		return mSetlossCar;
	}

	public void setSetLossCar(SetlossCarInfo carInfo) {
		mSetlossCar = carInfo;
	}

	public SetlossCarInfo getSetLossCar_Temp() {
		return mSetlossCar_Temp;
	}

	public void setSetLossCar_Temp(SetlossCarInfo carInfo) {
		mSetlossCar_Temp = carInfo;
	}

	public boolean isUpdateBankDBNow() {
		return isUpdateBankDBNow;
	}

	public void setUpdateBankDBNow(boolean isUpdateBankDBNow) {
		this.isUpdateBankDBNow = isUpdateBankDBNow;
	}

	/**
	 * Returns the value stored by setLossMoney; the getter and setter names differ but both use
	 * mLossMoney.
	 */
	public SetLossPropInfo getSetLossProp() {
		return mLossMoney;
	}

	public void setLossMoney(SetLossPropInfo info) {
		mLossMoney = info;
	}

	public Config getConfig() {
		return mConfig;
	}

	// 数据库
	public DBHelper getDBHelper() {
		return mDBhelp;
	}

	// 签名
	public String getTokenId() {
		return mTokenId;
	}

	public void setTokenId(String tokenId) {
		mTokenId = tokenId;
	}

	public String getComCode() {
		return mComCode;
	}

	public void setComCode(String comCode) {
		mComCode = comCode;
	}

	public String getPriceSourceCom() {
		return mPriceSourceCom;
	}

	public void setPriceSourceCom(String priceSourceCom) {
		this.mPriceSourceCom = priceSourceCom;
	}

	/**
	 * 获取省级机构
	 * 
	 * @return
	 */
	public String getProvinceCom() {
		return mProvinceCom;
	}

	/**
	 * 设置省级机构
	 * 
	 * @param provinceCom
	 */
	public void setProvinceCom(String provinceCom) {
		this.mProvinceCom = provinceCom;
	}
	
	/**
	 * 获取父类机构
	 * 
	 * @return
	 */
	public String getParentCom() {
		return mParentCom;
	}

	/**
	 * 设置父类机构
	 * 
	 * @param parentCom
	 */
	public void setParentCom(String parentCom) {
		this.mParentCom = parentCom;
	}

	// 登录用户id
	public String getUserId_2() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	// 车型数据库接口
	public SQLiteDatabase getVehicleDb() {
		// Opens the vehicle database on first use and reopens it whenever the cached handle is
		// null or closed, so callers may close it and call again.
		if (mVehicleDb == null || !mVehicleDb.isOpen()) {
			mVehicleDb = Vehicle.openDb();
		}
		return mVehicleDb;
	}

	/**
	 * Nulling the field after closing makes the next getVehicleDb open a fresh handle.
	 */
	public void closeVehicleDb() {
		closeDb(mVehicleDb);
		mVehicleDb = null;
	}

	// 行政区域数据库接口
	public SQLiteDatabase getBankDb() {
		// Same lazy open and reopen rule as getVehicleDb, using BankAreaData.
		if (mBankDb == null || !mBankDb.isOpen()) {
			mBankDb = BankAreaData.openDb();
		}
		return mBankDb;
	}

	/**
	 * A null or already closed handle is accepted and ignored.
	 */
	public void closeDb(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	// 事故车融合
	public SQLiteDatabase getAccisiteDb() {
		// Same lazy open and reopen rule, using AccisiteData.
		if (mAccisiteDb == null || !mAccisiteDb.isOpen()) {
			mAccisiteDb = AccisiteData.openDb();
		}
		return mAccisiteDb;
	}

	public void showToast(int ResId, int duration) {
		// Resolves the string resource and hands the text to the overload below, which draws the
		// toast as an overlay window.
		String text = getResources().getString(ResId);
		showToast(text, 1);
	}

	public void showToast(CharSequence text, int duration) {
		// A fresh toast layout is inflated for each call, so several toasts can be on screen at
		// once.
		View toastView = View.inflate(this, R.layout.toast, null);
		TextView tv = (TextView) toastView.findViewById(R.id.toast_message);
		tv.setText(text);

		// showToastWindow appends this window manager and view to the two queues; each timer
		// removes from the head, so it takes down the oldest toast still queued.
		showToastWindow(toastView);
		// 延时移除最早加入的提示窗口
		Runnable runnable=new Runnable(){  
	        @Override  
	        public void run() {  
	        	try{
	        		// Empty queues make the timer do nothing, which happens when toasts were
	        		// already dismissed by a tap; exceptions during removal are swallowed.
	        		if(managers != null && managers.size()>0){
	        			WindowManager manager = managers.remove();
	        			View view = toastViews.remove();
	        			stopToastWindow(manager,view);
	        		}
	        	}catch(Exception ex){
	        	}
	        }  
	    };
		// handler was created along with the Application on the main thread, so the removal runs
		// there 2500 ms later.
		handler.postDelayed(runnable, TimeUnit.MILLISECONDS.toMillis(2500));
	}
	/**
	 * Parallel FIFO queues: entry i of managers is the window manager holding entry i of
	 * toastViews, and the two are appended and removed together.
	 */
	LinkedList<WindowManager> managers = new LinkedList<WindowManager>();
	private LinkedList<View> toastViews = new LinkedList<View>();

	public int getmLossCarPropMoney() {
		return mLossCarPropMoney;
	}

	public void setmLossCarPropMoney(int mLossCarPropMoney) {
		this.mLossCarPropMoney = mLossCarPropMoney;
	}

	public int getLossCheckPotoNum() {
		return lossCheckPotoNum;
	}

	private int lossCheckPotoNum = 0;

	public void setLossCheckPotoNum(int lossCheckPotoNum) {
		this.lossCheckPotoNum = lossCheckPotoNum;
	}

	public OtherDataInfo getDataInfo() {
		
		// Creates an empty OtherDataInfo on first access or after it was set to null, so this
		// getter never returns null.
		if (dataInfo == null) {
			OtherDataInfo info = new OtherDataInfo();
			setDataInfo(info);
		}
		return dataInfo;
	}

	public void setDataInfo(OtherDataInfo dataInfo) {
		this.dataInfo = dataInfo;
	}

	/**
	 * 查勘任务0，定损任务1，定核保2，理算任务3,立案4
	 */
	private String underWriteFlag = "-1";

	/**
	 * 防止定核保信息混乱，设置标记
	 */
	private String mDhbFlag = "-1";

	public String getUnderWriteFlag() {
		return underWriteFlag;
	}

	/**
	 * Also derives operationTaskFlag: "2" sets it to "1", and any other value, for example "0" or
	 * "-1", sets it to "0".
	 */
	public void setUnderWriteFlag(String underWriteFlag) {
		this.underWriteFlag = underWriteFlag;
		if ("2".equals(underWriteFlag)) {
			setOperationTaskFlag("1");
		} else {
			setOperationTaskFlag("0");
		}
	}

	public void setDHBFlag(String flag) {
		mDhbFlag = flag;
	}

	public String getDHBFlag() {
		return mDhbFlag;
	}

	/**
	 * 0 拉起标准定损版本
	 */
	private String operationTaskFlag = "1";
	/**
	 * 拉起增强核心定损版本
	 */
	private DragTabWork toDragTabFlag = null;

	public String getOperationTaskFlag() {
		return operationTaskFlag;
	}

	public void setOperationTaskFlag(String operationTaskFlag) {
		this.operationTaskFlag = operationTaskFlag;
	}

	public DragTabWork getToDragTabFlag() {
		return toDragTabFlag;
	}

	public void setToDragTabFlag(DragTabWork toDragTabFlag) {
		this.toDragTabFlag = toDragTabFlag;
	}

	private Object acitivty;

	public Object getAcitivty() {
		return acitivty;
	}

	public void setAcitivty(Object acitivty) {
		this.acitivty = acitivty;
	}

	private boolean isFeature_Camera_Flash = false;

	public boolean isFeature_Camera_Flash() {
		return isFeature_Camera_Flash;
	}

	public void setFeature_Camera_Flash(boolean isFeature_Camera_Flash) {
		this.isFeature_Camera_Flash = isFeature_Camera_Flash;
	}

	private InPutCodeInfo inPutCodeInfo;

	public InPutCodeInfo getInPutCodeInfo() {
		return inPutCodeInfo;
	}

	public void setInPutCodeInfo(InPutCodeInfo inPutCodeInfo) {
		this.inPutCodeInfo = inPutCodeInfo;
	}

	private int mRepairPlantType = -1;

	/**
	 * Returns the stored int despite the is prefix; it stays -1 until set.
	 */
	public int ismRepairPlantType() {
		return mRepairPlantType;
	}

	public void setmRepairPlantType(int mRepairPlantType) {
		this.mRepairPlantType = mRepairPlantType;
	}

	private int mRepairBrand = -1;

	public int getmRepairBrand() {
		return mRepairBrand;
	}

	public void setmRepairBrand(int mRepairBrand) {
		this.mRepairBrand = mRepairBrand;
	}

	private int repairPlant = 2;

	public int getRepairPlant() {
		return repairPlant;
	}

	public void setRepairPlant(int repairPlant) {
		this.repairPlant = repairPlant;
	}

	private String sqlInfo = "";

	public String getSqlInfo() {
		return sqlInfo;
	}

	public void setSqlInfo(String sqlInfo) {
		this.sqlInfo = sqlInfo;
	}

	/**
	 * 车牌图片前添加的标记，默认为L
	 */
	private String lFlag = "L";
	
	public String getlFlag() {
		return lFlag;
	}

	public void setlFlag(String lFlag) {
		this.lFlag = lFlag;
	}

	
	public PullToRefreshList getmPullRefreshListView() {
		return mPullRefreshListView;
	}

	public void setmPullRefreshListView(PullToRefreshList mPullRefreshListView) {
		this.mPullRefreshListView = mPullRefreshListView;
	}

	/**
	 * Default is 60 * 1000 = 60000 ms; this class only stores the value.
	 */
	private long mLocationOutTime = 60 * 1000;
	
	public long getmLocationOutTime() {
		return mLocationOutTime;
	}

	public void setmLocationOutTime(long mLocationOutTime) {
		this.mLocationOutTime = mLocationOutTime;
	}
	
	/**
	 * 重新获取gps
	 * 
	 */
	private long reGpsTime = 2 * 60 * 1000;

	/**
	 * Default is 2 * 60 * 1000 = 120000 ms.
	 */
	public long getReGpsTime() {
		return reGpsTime;
	}

	public void setReGpsTime(long reGpsTime) {
		this.reGpsTime = reGpsTime;
	}
	
	public String getReadOrNot() {
		return readOrNot;
	}




	public void setReadOrNot(String readOrNot) {
		this.readOrNot = readOrNot;
	}


	private String printerCheckFlag = "0";

	
	public String getPrinterCheckFlag() {
		return printerCheckFlag;
	}




	public void setPrinterCheckFlag(String printerCheckFlag) {
		this.printerCheckFlag = printerCheckFlag;
	}


	private String readOrNot = "1";
	
	private boolean mdm  = false; 
	private int carSearchFlag = -1;

	
	public boolean isMdm() {
		return mdm;
	}




	public void setMdm(boolean mdm) {
		this.mdm = mdm;
	}




	public int getCarSearchFlag() {
		return carSearchFlag;
	}




	public void setCarSearchFlag(int carSearchFlag) {
		this.carSearchFlag = carSearchFlag;
	}


	/**
	 * Public pricing fields that other classes read and write directly; every rate field starts at
	 * 1.00.
	 */
	public String repairFactoryCode = "";//维修厂代码
	public String repairBrandCode = "";//配件商标识
	public String repairBrandName = "";//配件商名称
	public double chgDisCountRate = 1.00;//折扣比例
	public double manHourDiscount = 1.00;//工时折扣比例
	public double repairBrandManHour = 1.00;//边远地区按照配件品牌工时折扣系数 百分比
	public double repairBrandPaintRate = 1.0; //边远地区按照配件品牌喷漆辅料系数 百分比
	public String newFactoryFlag = "0";//是否拓族新增 1是 0不是 非1 即0
	public double repairManHourAdjustRate = 1.00; //标准折扣下, 各地区维修厂单独调整
	public double repairFitsAdjustRate = 1.00; //标准折扣--配件折扣率特殊处理系数---少数区域正常 多数区域特殊
	public int carVersion = -1;
	public int clientVersion = -1;
	public String clientUrl = "";
	public String carUrl = "";
	
	/**
	 * First closes any handle still open in mDb, so only one named database is open through it at
	 * a time. The path is the SD path, then /msurvey/db/, then name, then .db; for name "abc" that
	 * is <sd>/msurvey/db/abc.db. Any open failure, such as a missing file, returns null, so
	 * callers must check the result.
	 */
	public SQLiteDatabase getDB(String name) {
		closeDb();

		if (mDb == null || !mDb.isOpen()) {
			String info = "/msurvey/db/";
			try {

				mDb = SQLiteDatabase.openDatabase(Util.getSDPath() + info + name + ".db", null,
						SQLiteDatabase.OPEN_READWRITE); 
			} catch (Exception e) {
				mDb = null;
			}
		}
		return mDb;
	}
	/**
	 * Also nulls mDb so that a later getDB opens a new handle.
	 */
	public void closeDb() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
			mDb = null;
		}
	}

	private View view;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams wmParams = null;
	public int ocrFlag;
	private boolean ocr = false;

	public boolean isOcr() {
		return ocr;
	}

	public void setOcr(boolean ocr) {
		this.ocr = ocr;
	}

	/**
	 * The window is only built while windowManager is null, so a second call while the clock is
	 * showing does nothing and its l is not used. stopTimeWindow resets windowManager so the next
	 * call builds a new view, and wmParams is reused after its first creation.
	 */
	public void showTimeWindow(final long l) {
		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (wmParams == null) {
				wmParams = new WindowManager.LayoutParams();
			}
			wmParams.type = 2002;
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wmParams.x = 0;
			wmParams.y = 0;
			wmParams.width = LayoutParams.WRAP_CONTENT;
			wmParams.height = LayoutParams.WRAP_CONTENT;
			view = View.inflate(getApplicationContext(),
					R.layout.popup_window, null);

			TextClock clock = (TextClock) view.findViewById(R.id.tv_clock);
			// l is passed to the clock once, when the window is created.
			clock.setT(l);

			Button btn = (Button) view.findViewById(R.id.btn_popup);
			// 拖动悬浮窗口
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Recentres the window on the finger: a raw touch at (500, 300) on a 200 by
					// 100 view gives x = 500 - 100 = 400 and y = 300 - 50 - 40 = 210. Returning
					// false leaves the event unconsumed.
					wmParams.x = (int) event.getRawX() - view.getWidth() / 2;
					wmParams.y = (int) event.getRawY() - view.getHeight() / 2 - 40;

					windowManager.updateViewLayout(view, wmParams);
					return false;
				}
			});
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					stopTimeWindow();
				}
			});
			// addView comes last, so the clock value, listeners and layout parameters are all set
			// before the window appears.
			windowManager.addView(view, wmParams);
		}

	}

	/**
	 * Does nothing when no clock window is showing; nulling windowManager lets showTimeWindow
	 * build the window again.
	 */
	public void stopTimeWindow() {
		if (windowManager != null) {
			windowManager.removeView(view);
			windowManager = null;
		}
	}
	private View view_car;
	public View getView() {
		return view_car;
	}
	public void setView(View view) {
		this.view_car = view;
	}
	
	private WindowManager w = null;
	private WindowManager.LayoutParams wm = null;
	private View view_w;
	/**
	 * Each call fetches the window manager and reuses the single wm object: bottom-centred, full
	 * width and not focusable. The view's tag stores its window manager, so the tap handler can
	 * remove exactly that view.
	 */
	public void showToastWindow(final View v) {
			w = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (wm == null) {
				wm = new WindowManager.LayoutParams();
			}
			wm.type = 2002;
			wm.format = PixelFormat.RGBA_8888;
			wm.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
			wm.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			wm.x = 0;
			wm.y = 0;
			wm.width = LayoutParams.MATCH_PARENT;
			wm.height = LayoutParams.WRAP_CONTENT;
			view_w = v;
			w.addView(view_w, wm);
			managers.addLast(w);
			toastViews.addLast(v);
			v.setTag(w);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap removes this toast at once and drops its view and window manager from
					// both queues; any failure is ignored.
					try{
						stopToastWindow((WindowManager)v.getTag(),v);
						managers.remove(v.getTag());
						toastViews.remove(v);
					}catch(Exception ex){
						
					}
					
				}
			});

	}

	/**
	 * Exceptions from removeView are swallowed, so removing a view that is no longer attached does
	 * no harm.
	 */
	public void stopToastWindow(WindowManager windowManager,View v) {
		if (windowManager != null && v != null ) {
			try {
				windowManager.removeView(v);
			} catch (Exception e) {
			}
			

		}
	}
	/**
	 * 是否需要现场拍照验证 1.车辆静止 2.在现场
	 * 
	 */
	public String checkLocation;

	public int saved = 0;
	public String dataType = "0";
	public int state = 1;
	public boolean foreground = false;

	// 接听定损.新任务消息的广播
	private BroadcastReceiver newTaskBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (MSurvey.ACTION_BROADCAST_NEWTASK.equals(intent.getAction())) {

				SQLiteDatabase db = getDBHelper().getReadableDatabase();
				// Counts new items for the current mUserId with kinds 1, 2 and 3, which the text
				// below labels as survey, loss-assessment and underwriting or report tasks.
				int newSurvey = SimpleAssInfo.getNewCount(db, mUserId, 1);
				int newSetloss = SimpleAssInfo.getNewCount(db, mUserId, 2);
				int newPrint = SimpleAssInfo.getNewCount(db, mUserId, 3);

				// 关闭状态栏提醒
				if (newSurvey == 0 && newSetloss == 0 && newPrint == 0) {
					// When all three counts are zero, the existing new-task notification is
					// cancelled instead of a new one being posted.
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					nm.cancel(R.id.notification_newtask);
				} else {
					String title = "新任务下发";
					// Example: counts 2, 0 and 1 give "2条未读查勘任务; 1条未读核/报任务; ".
					StringBuilder sb = new StringBuilder();
					if (newSurvey > 0)
						sb.append(newSurvey).append("条").append("未读查勘任务; ");
					if (newSetloss > 0)
						sb.append(newSetloss).append("条").append("未读定损任务; ");
					if (newPrint > 0)
						sb.append(newPrint).append("条").append("未读核/报任务; ");
					// index picks the tab passed to MainActivity: 2 when only print tasks are new,
					// 1 when there are no survey tasks but some loss tasks, and 0 otherwise.
					// Counts 0, 0, 3 give 2; 0, 4, 3 give 1; 1, 4, 3 give 0.
					int index = 0;
					if (newSurvey == 0 && newSetloss == 0 && newPrint > 0) {
						index = 2;
					} else if (newSurvey == 0 && newSetloss > 0) {
						index = 1;
					}

					Notification notification = new Notification(
							R.drawable.icon, title, System.currentTimeMillis());
					notification.defaults = Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_SOUND;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					Intent i = new Intent(MSurvey.this, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("notification", true);
					i.putExtra("index", index);
					PendingIntent pt = PendingIntent.getActivity(MSurvey.this,
							0, i, 0);

					// Posting under the fixed id notification_newtask replaces any earlier
					// new-task notification.
					notification.setLatestEventInfo(MSurvey.this, title, sb, pt);
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
							.notify(R.id.notification_newtask, notification);
				}
			}
			if (MSurvey.ACTION_BROADCAST_LOSS.equals(intent.getAction())) {
				String msg = intent.getStringExtra("msg");
				// split drops trailing empty strings, so "&&" yields length 0 and cancels the loss
				// notification, while "" yields one empty element; "a" takes the single-message
				// branch and "a&b" the multi-message branch.
				if (msg == null || msg.split("&").length == 0) {
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
							.cancel(R.id.notification_loss);
				} else if (msg != null && msg.split("&").length == 1) {
					// With a single part, that part is both the toast text and the notification
					// text.
					msg = msg.split("&")[0];
					showToast(msg, Toast.LENGTH_LONG);

					Notification notification = new Notification(
							R.drawable.icon, msg, System.currentTimeMillis());
					notification.defaults = Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_SOUND;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					Intent i = new Intent(MSurvey.this,
							LossProcessActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("msg", msg);
					// FLAG_UPDATE_CURRENT makes the reused pending intent carry this latest msg
					// extra.
					PendingIntent pt = PendingIntent.getActivity(MSurvey.this,
							0, i, PendingIntent.FLAG_UPDATE_CURRENT);

					notification.setLatestEventInfo(MSurvey.this, "定损流程", msg,
							pt);
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
							.notify(R.id.notification_loss, notification);
				} else if (msg != null && msg.split("&").length > 1){
					// With several parts only a generic toast is shown, and the full
					// ampersand-joined msg is passed to LossProcessActivity.
					showToast("有新的定损反馈消息,点击通知栏查看", Toast.LENGTH_LONG);

					Notification notification = new Notification(
							R.drawable.icon, msg, System.currentTimeMillis());
					notification.defaults = Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_SOUND;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					Intent i = new Intent(MSurvey.this,
							LossProcessActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("msg", msg);
					PendingIntent pt = PendingIntent.getActivity(MSurvey.this,
							0, i, PendingIntent.FLAG_UPDATE_CURRENT);

					notification.setLatestEventInfo(MSurvey.this, "定损流程", "点击进入详情",
							pt);
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
							.notify(R.id.notification_loss, notification);
				}
			}
		}
	};
	public  List<NetTask> mProgressTaskList = new ArrayList<NetTask>();

	Handler handler = new Handler();
}
