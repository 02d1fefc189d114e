/*
 * Runs the login screen and the start-up chain that follows a successful sign-in. On each resume
 * it copies bundled SQLite files out of zipped assets onto the SD card when they are missing or
 * the bank file has the wrong version. Pressing login validates the fields and sends transaction
 * 0102022. The response is spread into the MSurvey application object, Config static flags and
 * Vehicle. That handler requests the data dictionary (0102096), whose handler runs
 * HourAssistAsyncTask. That task requests incremental man-hour and assist-fee data (0102093) and
 * then opens MainActivity. A time mismatch, a forced update or error code 9117 stops the chain
 * early.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseExtensionActivity;
import com.draberia.msurvey.base.CarBindService;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.base.MSurveyService;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.DicInfo;
import com.draberia.msurvey.data.OtherDataInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.ioutil.IOUtils;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;
import com.justsy.login.JustsyRegister;
import com.nevin.dmeo.jnimac.jni.MacAddr;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseExtensionActivity {

	/**
	 * Server base handed to the device registration in setMdm.
	 */
	private final static String URL = "http://203.0.113.5";
	private final static String LOGIN_NAME = "1234567890";

	private EditText mIdEdt, mPassEdt;
	private View mLoginBtn, mCancelBtn;
	private TextView mPiccName;
	/**
	 * Model descriptors for checkModel. Element 0 is a manufacturer compared case-insensitively,
	 * or null to accept any. Element 1 is a regular expression that must match the whole
	 * Build.MODEL.
	 */
	private static final String[] huaweiS7 = { "HUAWEI", ".*S7\\s*Slim.*" };
	private static final String[] LIGHT_TAB = { "ZTE", "*LIGHT\\s*TAB.*" };
	private static final String[] TVA2 = { null, "TVA2.*" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// On screens wider than 505 pixels the logo gets a fixed 505x284 size. Narrower screens
		// keep the layout's own sizing.
		Display display = getWindowManager().getDefaultDisplay(); //得出屏幕分辨率来适配LOGO
		if (display.getWidth() > 505) {
			ImageView img = (ImageView) findViewById(R.id.img_logo);
			ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(505, 284);
			img.setLayoutParams(p);
		}
		String test = "";
		TextView httpsTv = (TextView) findViewById(R.id.tv_https);
		httpsTv.setText("https" + test);
		mPiccName = (TextView) findViewById(R.id.picc_name_id);
		mIdEdt = (EditText) findViewById(R.id.idEdt);
		mPassEdt = (EditText) findViewById(R.id.passEdt);
		mLoginBtn = findViewById(R.id.loginBtn);
		mCancelBtn = findViewById(R.id.exitBtn);

		// Prefills the id saved by the last successful login response (see setLastUserID in
		// onResponse).
		String lastUserId = getConfig().getLastUserID();
		mIdEdt.setText(lastUserId);
		mPiccName.setOnClickListener(onClickName);
		// Runs after the prefill, so a true "clear" extra always leaves both fields empty.
		if ((getIntent() != null) && (getIntent().getBooleanExtra("clear", false))) {
			mIdEdt.setText("");
			mPassEdt.setText("");
		}

		test();

		mLoginBtn.setOnClickListener(onClickLogin);

		mCancelBtn.setOnClickListener(OnClickCancel);
		setmHanlde();

	}

	@Override
	protected void onResume() {

		// Called on every resume, before super.onResume. It only starts background work when a
		// database file is absent or the bank version differs.
		copyDbFile();
		super.onResume();

	}

	/**
	 * Shows a dialog the user cannot dismiss by cancelling. Its only button finishes this screen
	 * and stops MSurveyService.
	 */
	private void notSupportModel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage("本系统暂不支持您的机型");
		builder.setCancelable(false);
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				LoginActivity.this.finish();
				Intent i = new Intent(LoginActivity.this, MSurveyService.class);
				stopService(i);

			}
		});
		builder.create().show();
	}

	/**
	 * Throws IllegalArgumentException unless the array has exactly two entries. The manufacturer
	 * test upper-cases both sides but trims only Build.MANUFACTURER. Example: {null, "TVA2.*"}
	 * accepts any maker and matches model "tva2-x" because the pattern is case-insensitive. With a
	 * null Build.MODEL the result is false.
	 */
	private boolean checkModel(String[] phoneModel) {
		if (phoneModel == null || phoneModel.length != 2) {
			throw new IllegalArgumentException();
		}
		boolean support = false;
		boolean manuEqual = phoneModel[0] == null || phoneModel[0].toUpperCase().equals(Build.MANUFACTURER.trim().toUpperCase());
		if (manuEqual && Build.MODEL != null) {
			Pattern pattern = Pattern.compile(phoneModel[1], Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(Build.MODEL);
			support = matcher.matches();
		}

		return support;
	}

	/**测试代码*/
	private void test() {

	}

	/**
	 * Reached when the login response carries apkFlag 2. The positive button calls
	 * updateClient(true). Cancel only closes the dialog, so the user stays on the login screen
	 * without a session.
	 */
	private void update() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage("当前版本已不可用，你需要下载最新版本！");
		builder.setPositiveButton("下载最新版本", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				updateClient(true);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Cancel finishes only this activity; it does not stop MSurveyService, unlike notSupportModel.
	 */
	private View.OnClickListener OnClickCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LoginActivity.this.finish();
		}
	};

	private View.OnClickListener onClickLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// login() is only reached when checkOutInputValue returns true; that check may itself
			// open the password screen.
			if (checkOutInputValue()) {

				login();
			}
		}
	};

	/**
	 * 登陆
	 */
	private void login() {
		// The MAC address is read in the background only while the stored value is empty. The
		// login request below is sent without waiting for it.
		if ("".equals(getConfig().getMACAddress())) {
			new MacAsyncTask().execute();
		}
		// Captured as final so the response handler stores the id that was actually sent, even if
		// the field is edited meanwhile.
		final String userId = mIdEdt.getText().toString();

		// Error code 9117 opens PasswordModifyActivity with the server message and the current id
		// field. Every other error code goes to the default NetTask handling.
		NetTask task1 = new NetTask("0102022") {
			/**
			 * 错误码9117时转到修改密码界面
			 */
			@Override
			protected void handleErr(String respCode, String respMsg) {
				if ("9117".equals(respCode)) {
					Intent i = new Intent(LoginActivity.this, PasswordModifyActivity.class);
					i.putExtra("msg", respMsg);
					i.putExtra("userID", mIdEdt.getText().toString());
					startActivity(i);
				} else {
					super.handleErr(respCode, respMsg);
				}
			}

			/**
			 * 网络应答处理过程
			 */
			@Override
			protected void onResponse(NetTask task, Element result) {

				// Saved before any other check, so the id is remembered even when the time check
				// or forced update ends the handler early.
				getConfig().setLastUserID(userId);
				Element sub = XMLHelper.getSub(result, "returnVo");
				String timeFlag = XMLHelper.get(sub, "timeFlag");
				((MSurvey) getApplication()).stopTimeWindow();
				if ("1".contentEquals(timeFlag)) {

					long l = XMLHelper.getL(sub, "serverTime", 0l);
					((MSurvey) getApplication()).showTimeWindow(l);

					Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
					startActivity(intent);

					return;
				}
				String comCode = XMLHelper.get(sub, "comCode");
				int ocrFlag = XMLHelper.getI(sub, "ocrFlag", 0);
				String priceSourceCom = XMLHelper.get(sub, "priceSourceCom");
				String provinceCom = XMLHelper.get(sub, "provinceCom");
				String parentCom = XMLHelper.get(sub, "parentCom");
				String tokenid = XMLHelper.get(sub, "tokenId");
				String erroFlag = XMLHelper.get(sub, "erroflag");
				// Only erroflag "0" sets ERROFLAG true; any other value, including an absent one,
				// sets it false.
				if ("0".equals(erroFlag)) {
					Config.ERROFLAG = true;
				} else {
					Config.ERROFLAG = false;
				}

				String carBing = XMLHelper.get(sub, "gis_broud_flag");
				// "1" enables car binding, which later starts CarBindService at the end of this
				// handler; any other value disables it. txdx_flag below follows the same rule.
				if (carBing.equals("1")) {
					Config.CAR_BING = true; //是都打开车辆绑定交易 1：是，其他：否.
				} else {
					Config.CAR_BING = false;
				}

				String txdxFlag = XMLHelper.get(sub, "txdx_flag");
				if (txdxFlag.equals("1")) {
					Config.TXDX_FLAG = true;
				} else {
					Config.TXDX_FLAG = false;
				}
				

		        // Both values default to "0" when the elements are absent.
		        String mRepairPlantType = XMLHelper.get(sub,"mRepairPlantType","0");
		        String mRepairBrand = XMLHelper.get(sub,"mRepairBrand","0");
		        setSmallHoursOnOff(mRepairPlantType,mRepairBrand);
		        
		        // The server values are multiplied by 1000, so they are treated as seconds. The
		        // defaults give 60 * 1000 = 60000 ms and 120 * 1000 = 120000 ms.
		        long autoGpsTime = XMLHelper.getL(sub, "autoGpsTime", 60)*1000;
		        long reGpsTime = XMLHelper.getL(sub, "reGpsTime", 120)*1000;
		        ((MSurvey) getApplication()).setmLocationOutTime(autoGpsTime);
		        ((MSurvey) getApplication()).setReGpsTime(reGpsTime);

		        // 是否开启OCR识别
		        String ocr = XMLHelper.get(sub, "ocrCon");
		        if ("1".equals(ocr)) {
		        	((MSurvey) getApplication()).setOcr(true);// 是 true
		        } else {
		        	((MSurvey) getApplication()).setOcr(false);// 否  false
		        }
		        
                // Defaults to "1", so a response without callPhone leaves calling enabled.
                String callPhone = XMLHelper.get(sub, "callPhone", "1");
                if ("1".equals(callPhone)) {
                    Config.PHONE = true;
                } else {
                    Config.PHONE = false;
                }
		        
		        String readOrNot = XMLHelper.get(sub, "readOrNot","1");
		        ((MSurvey) getApplication()).setReadOrNot(readOrNot);
				
				// Cleared first so download flags from an earlier login in the same process do not
				// survive. Each download element adds its integer code with its flag.
				Element element = XMLHelper.getSub(sub, "downloadList");
				NodeList list = element.getElementsByTagName("download");
				Dic.download.clear();
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					Dic.download.put(XMLHelper.getI(e, "code"), XMLHelper.get(e, "flag"));
				}
				// The default of 5000 applies when checklosscarprop is absent.
				int lossCarPropMoney = XMLHelper.getI(sub, "checklosscarprop", 5000);//金额默认5000
				((MSurvey) getApplication()).setmLossCarPropMoney(lossCarPropMoney);
				// freeuse1 and freeuse2 are handed to Vehicle as its key and type; the type
				// defaults to -1.
				String key = XMLHelper.get(sub, "freeuse1");//获取key值
                Vehicle.setKey(key);
                Vehicle.setTYpe(XMLHelper.getI(sub, "freeuse2", -1));
				// The versions and URLs are stored before the apkFlag check, so the update
				// dialog's updateClient call can use them.
				int carsVersion = XMLHelper.getI(sub, "carsVersion");
				((MSurvey) getApplication()).carVersion = carsVersion;
				int apkVersion = XMLHelper.getI(sub, "apkVersion");
				((MSurvey) getApplication()).clientVersion = apkVersion;
				String apkUrl = XMLHelper.get(sub, "apk_url");
				((MSurvey) getApplication()).clientUrl = apkUrl;
				String carUrl = XMLHelper.get(sub, "car_url");
				((MSurvey) getApplication()).carUrl = carUrl;
				int apkFlag = XMLHelper.getI(sub, "apkFlag");
				// apkFlag 2 shows the forced-update dialog and returns. The token, user, company
				// codes and dictionary request are then never set up for this login.
				if (apkFlag == 2) {
					update();
					return;
				}
				XMLHelper.get(sub, "updPswDate");
				XMLHelper.get(sub, "limitDate");
				XMLHelper.get(sub, "version");
				// callBlankTime has no default passed here, so its fallback is whatever
				// XMLHelper.getI returns.
				getConfig().callBlankTime = XMLHelper.getI(sub, "callBlankTime");

				System.out.println("getConfig().callBlankTime:" + getConfig().callBlankTime);

				// The repair-plant rates default to 1 when absent, so those multiplying factors
				// stay neutral. repairBrandManHour is read without a default.
				Element defrepairplant = XMLHelper.getSub(sub, "defRepairPlant");

				String repairBrandCode = XMLHelper.get(defrepairplant, "repairBrandCode");
				((MSurvey) getApplication()).repairBrandCode = repairBrandCode;

				String factorycode = XMLHelper.get(defrepairplant, "factoryCode");
				((MSurvey) getApplication()).repairFactoryCode = factorycode;
				((MSurvey) getApplication()).repairBrandManHour = XMLHelper.getD(defrepairplant, "repairBrandManHour");
				((MSurvey) getApplication()).repairBrandPaintRate = XMLHelper.getD(defrepairplant, "repairBrandPaintRate", 1); // 喷漆系数
				/** 工时折扣 */
				((MSurvey) getApplication()).manHourDiscount = XMLHelper.getD(defrepairplant, "manHourDiscount", 1);
				((MSurvey) getApplication()).chgDisCountRate = XMLHelper.getD(defrepairplant, "chgDisCountRate", 1);
				((MSurvey) getApplication()).repairFitsAdjustRate = XMLHelper.getD(defrepairplant, "repairFitsAdjustRate", 1);
				((MSurvey) getApplication()).repairManHourAdjustRate = XMLHelper.getD(defrepairplant, "repairManHourAdjustRate", 1);
				((MSurvey) getApplication()).newFactoryFlag = XMLHelper.get(defrepairplant, "newFactoryFlag");

				((MSurvey) getApplication()).setTokenId(tokenid);
				((MSurvey) getApplication()).setUserId(userId);
				((MSurvey) getApplication()).setComCode(comCode);
				((MSurvey) getApplication()).setPriceSourceCom(priceSourceCom);
				((MSurvey) getApplication()).setProvinceCom(provinceCom);
				((MSurvey) getApplication()).setParentCom(parentCom);
				((MSurvey) getApplication()).ocrFlag = ocrFlag;

				// Each login installs a new OtherDataInfo, replacing the one from any earlier
				// session.
				OtherDataInfo dataInfo = new OtherDataInfo();
				((MSurvey) getApplication()).setDataInfo(dataInfo);

				// Starts the next link of the chain (dictionary, then hour data, then
				// MainActivity). The bank update and car-binding service are started alongside it
				// and are not waited for.
				sendDic();
				String autoUpdateBankDBFlag = XMLHelper.get(sub, "autoUpdateBankDBFlag");
				if ("1".equals(autoUpdateBankDBFlag)) {
					UpdateBankInfoAsynTask astask = new UpdateBankInfoAsynTask();
					astask.execute();
				}
				if (Config.CAR_BING) {
					Intent i = new Intent(LoginActivity.this, CarBindService.class);
					LoginActivity.this.startService(i);
				}

			}
		};
		// Device model, manufacturer, SIM, IMEI and IMSI numbers and the client version go with
		// the id, so the server can check the device.
		task1.addParameter("userId", userId);
		task1.addParameter("model", Build.MODEL);
		task1.addParameter("manufacturer", Build.MANUFACTURER);

        System.out.println("Mac---->" + Util.getMac(this));

		task1.addParameter("simNo", Util.getSimNumber(this));
		task1.addParameter("imeiNo", Util.getIMEINumber(this));
		task1.addParameter("imsiNo", Util.getIMSINumber(this));
		task1.addParameter("currentVersion", Util.getClientVersion(this));
		// carVersion stays 0 when the vehicle database cannot be opened, telling the server no car
		// database exists yet.
		int carVersion = 0;// 0表示字典数据库还未建立

		if (getVehicleDb() != null) {

			carVersion = getVehicleDb().getVersion();
		}
		task1.addParameter("clienttTime", System.currentTimeMillis());
		task1.addParameter("bankDBVersion", getConfig().getBankDBVersion());
		task1.addParameter("loginCarVersion", carVersion);
		// The password is sent as Base64 of its default-charset bytes; for example "abc123"
		// becomes "YWJjMTIz".
		task1.addParameter("pwd", Base64.encodeBytes((mPassEdt.getText().toString()).getBytes()));
		sendTask(task1);
	}

	/** <b>function:</b>验证用户输入 */
	private boolean checkOutInputValue() {
		String mUsername = mIdEdt.getText().toString();
		String mPassword = mPassEdt.getText().toString();
		boolean valid = false;
		if (mUsername != null && mUsername.length() != 0) {
			if (mPassword != null && mPassword.length() != 0) {
				if (mPassword.length() < 6) {
					Intent i = new Intent(LoginActivity.this, PasswordModifyActivity.class);
					String msg = "您的密码长度小于6位，请更换更复杂的密码。";
					i.putExtra("msg", msg);
					i.putExtra("userID", mUsername);
					startActivity(i);
				} else {
					valid = true;
				}
			} else {
				showToast("密码不能为空!", Toast.LENGTH_SHORT);
			}
		} else {
			showToast("工号不能为空!", Toast.LENGTH_SHORT);
		}
		return valid;
	}

	/** <b>function:</b>拷贝数据库文件 */
	private void copyDbFile() {
		if (getSDPath() == null) {
			showToast("没有检测到SD卡！部分功能将无法使用", Toast.LENGTH_SHORT);
		} else {
			File file = new File(getSDPath() + "/msurvey");
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(getSDPath() + "/msurvey/db");
			if (!file.exists()) {
				file.mkdirs();
			}
			if (getDB(getResources().getString(R.string.car_vehicle)) == null) {
				showToast("请检查车型库是否正确！", Toast.LENGTH_SHORT);
			}
			final boolean hasBankDb = new File(getSDPath() + "/msurvey/bankArea.db").exists();
			final boolean hasAcciSiteDb = new File(getSDPath() + "/msurvey/accisite.db").exists();
			// The field is reset on every call so a mismatch found on an earlier resume does not
			// linger. The background task below reads this field, not a copy.
			bankVersion = true;
			if (hasBankDb) {
				if (4030 != getBankDb().getVersion()) {
					bankVersion = false;
				}
				// The bank database is opened only to read its version and is closed at once, so
				// the file can be deleted and replaced below.
				getBankDb().close();// 只需要读取其中的内容 ,关闭后再加载
			}
			// The progress dialog opened here is hidden in updateDB's onPostExecute.
			if (!hasBankDb || !hasAcciSiteDb || !bankVersion) {
				showProgress("正在更新数据文件...");
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// A stale bank file is deleted first so unzipAsset writes a fresh file.
						if (!bankVersion) {
							File f = new File(getSDPath() + "/msurvey/bankArea.db");
							if (f.exists()) {
								f.delete();
							}
						}
						// ApkInstall is true here, so updateDB returns before its APK step and
						// only the two database files are handled.
						updateDB(hasBankDb, hasAcciSiteDb, true, "/msurvey/ab.apk", bankVersion);
						return null;
					}
				}.execute();
			}

		}
	}

	private boolean bankVersion = true;

	/** <b>function:</b>数据库更新 */
	private void updateDB(final boolean hasBankDb, final boolean hasAcciSiteDb, final boolean ApkInstall, final String pathApk,
			final boolean bankVersion) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The bank file is copied when it is missing or its version was wrong; the
					// accident-site file only when missing.
					if (!hasBankDb || !bankVersion) {// 版本或文档不存在时复制
						unzipAsset("bankarea.mp3", "/msurvey/bankArea.db");
					}
					if (!hasAcciSiteDb) {
						unzipAsset("accisite.mp3", "/msurvey/accisite.db");
					}

					if (ApkInstall)
						return null;
					unzipAsset("", pathApk);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				hideProgress();
				super.onPostExecute(result);
			};

		}.execute();
	}

	/** Copies the first entry of the zipped asset to the path under the SD card. */
	private void unzipAsset(String asset, String path) throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(getAssets().open(asset)));
		FileOutputStream fos = null;
		try {
			zis.getNextEntry();
			File f = new File(getSDPath() + path);
			if (!f.exists()) {
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			Util.copyFile(zis, fos);
		} finally {
			try {
				zis.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 设备注册 */
	private void setMdm() throws Exception {
		// Registration results come back as messages to the handler built by deviceHandler, which
		// only logs them.
		Handler returnHandler = deviceHandler();
		JustsyRegister register = new JustsyRegister(this, returnHandler, URL, getConfig().getLastUserID());
		register.registDeviceRun();
	}

	/** 设备注册结果的处理 */
	private Handler deviceHandler() {
		// Case 1 means the device is already active. Case 2 is a failure carrying a status in arg1
		// and an optional message in obj. Case 3 is a server error with an optional message in
		// obj. Other codes are ignored, and none of the cases changes any state.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Log.i("INFO MainActivity", "设备已经活跃");
					break;
				case 2:
					int status = msg.arg1;
					String message = "注册异常 ";
					if (msg.obj != null) {
						message = (String) msg.obj;
					}
					Log.i("INFO  MainActivity", "注册失败message：" + message);
					Log.i("INFO  MainActivity", "注册失败status：" + status);
					break;
				case 3:
					String errorJsonmessage = "服务器异常";
					if (msg.obj != null) {
						errorJsonmessage = (String) msg.obj;
					}
					Log.i("INFO  MainActivity", "服务器异常 errorJsonmessage：" + errorJsonmessage);
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}

	/**
	 * 增量获取工时及辅料费数据并写入数据库
	 */
	public void getIncrementalData(String date) {
		// Sends the last stored date as GetsDate. Each Item with a non-empty dataDate has its
		// eight tables written row by row into the hourassist database through DBUpdate, then its
		// date becomes the stored last date. The next request therefore resumes from the date of
		// the last processed item; items with an empty date are skipped and do not move it.
		NetTask task = new NetTask("0102093") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				Element returnResultComponent = XMLHelper.getSub(result, "returnResultComponent");
				NodeList cmpList = returnResultComponent.getElementsByTagName("Item");
				for (int i = 0; i < cmpList.getLength(); i++) {
					Element item = (Element) cmpList.item(i);
					String dataDate = XMLHelper.get(item, "dataDate");
					if (!dataDate.equals("")) {

						// 辅料费
						Element assistLocalFeeTB = XMLHelper.getSub(item, "Assist_Local_Fee");
						NodeList assistList = assistLocalFeeTB.getElementsByTagName("Item");
						Log.d("HourAssist", "pb_assist_local_fee:" + assistList.getLength());
						for (int j = 0; j < assistList.getLength(); j++) {
							Element assistItem = (Element) assistList.item(j);
							String id = XMLHelper.get(assistItem, "Id");
							String companyID = XMLHelper.get(assistItem, "CompanyID");
							String gradeID = XMLHelper.get(assistItem, "GradeID");
							String assistID = XMLHelper.get(assistItem, "AssistID");
							String assistLocalFee = XMLHelper.get(assistItem, "AssistLocalFee");
							// The hourassist database is looked up again for every row written.
							SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
							DBUpdate.updateAssistLocalFee(db, id, companyID, gradeID, assistID, assistLocalFee);
						}

						Element repairLocalHourGradeTB = XMLHelper.getSub(item, "Repair_Local_Hour_Grade");
						NodeList repairLocalHourGradeList = repairLocalHourGradeTB.getElementsByTagName("Item");
						Log.d("HourAssist", "pb_repairLocalHourGrade:" + repairLocalHourGradeList.getLength());
						for (int j = 0; j < repairLocalHourGradeList.getLength(); j++) {
							Element gradeItem = (Element) repairLocalHourGradeList.item(j);
							String id = XMLHelper.get(gradeItem, "Id");
							String companyID = XMLHelper.get(gradeItem, "CompanyID");
							String vehGradeID = XMLHelper.get(gradeItem, "VehGradeID");
							String repairID = XMLHelper.get(gradeItem, "RepairID");
							String repairGradeID = XMLHelper.get(gradeItem, "RepairGradeID");
							String repairLocalHour = XMLHelper.get(gradeItem, "RepairLocalHour");
							SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
							DBUpdate.updateRepairLocalHourGrade(db, id, companyID, vehGradeID, repairID, repairGradeID,
									repairLocalHour);
						}

						Element jyVehicleTB = XMLHelper.getSub(item, "Jy_Repair_Local_Hour_Vehicle");
						NodeList jyVehicleList = jyVehicleTB.getElementsByTagName("Item");
						Log.d("HourAssist", "Jy_pb_RepairLocalHourVehicle:" + jyVehicleList.getLength());
						for (int j = 0; j < jyVehicleList.getLength(); j++) {
							Element vehicleItem = (Element) jyVehicleList.item(j);
							String id = XMLHelper.get(vehicleItem, "Id");
							String companyID = XMLHelper.get(vehicleItem, "CompanyID");
							String vehGroupID = XMLHelper.get(vehicleItem, "VehGroupID");
							String repairID = XMLHelper.get(vehicleItem, "RepairID");
							String repairGradeID = XMLHelper.get(vehicleItem, "RepairGradeID");
							String repairLocalHour4s = XMLHelper.get(vehicleItem, "RepairLocalHour4s");
							String repairLocalHourSc = XMLHelper.get(vehicleItem, "RepairLocalHourSc");
							SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
							DBUpdate.updateRepairLocalHourVehicle(db, id, companyID, vehGroupID, repairID, repairGradeID,
									repairLocalHour4s, repairLocalHourSc);
						}

						Element dsVehicleTB = XMLHelper.getSub(item, "Ds_Repair_Local_Hour_Vehicle");
						NodeList dsVehicleList = dsVehicleTB.getElementsByTagName("Item");
						Log.d("HourAssist", "Ds_pb_RepairLocalHourVehicle:" + dsVehicleList.getLength());
						for (int j = 0; j < dsVehicleList.getLength(); j++) {
							Element vehicleItem = (Element) dsVehicleList.item(j);
							String id = XMLHelper.get(vehicleItem, "Id");
							String companyID = XMLHelper.get(vehicleItem, "CompanyID");
							String vehGroupID = XMLHelper.get(vehicleItem, "VehGroupID");
							String repairID = XMLHelper.get(vehicleItem, "RepairID");
							String repairGradeID = XMLHelper.get(vehicleItem, "RepairGradeID");
							String repairLocalHour4s = XMLHelper.get(vehicleItem, "RepairLocalHour4s");
							String repairLocalHourSc = XMLHelper.get(vehicleItem, "RepairLocalHourSc");
							SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
							DBUpdate.updateRepairLocalHourVehicle(db, id, companyID, vehGroupID, repairID, repairGradeID,
									repairLocalHour4s, repairLocalHourSc);
						}

						// Man-hour ratios per factory and vehicle grade; note the source element
						// is VehGradeId, not VehGradeID as in the grade table above.
						Element manHourRatioFactTB = XMLHelper.getSub(item, "Man_Hour_Ratio_Fact");
						NodeList manHourRatioFactList = manHourRatioFactTB.getElementsByTagName("Item");
						Log.d("HourAssist", "pb_ManHourRatioFact:" + manHourRatioFactList.getLength());
						for (int j = 0; j < manHourRatioFactList.getLength(); j++) {
							Element factItem = (Element) manHourRatioFactList.item(j);
							String id = XMLHelper.get(factItem, "Id");
							String companyID = XMLHelper.get(factItem, "CompanyID");
							String factID = XMLHelper.get(factItem, "FactID");
							String vehGradeID = XMLHelper.get(factItem, "VehGradeId");
							String manHourRatio = XMLHelper.get(factItem, "ManHourRatio");
							SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
							DBUpdate.updateManHourRatioFact(db, id, companyID, factID, vehGradeID, manHourRatio);
						}

						Element manHourRatioOrgTB = XMLHelper.getSub(item, "Man_Hour_Ratio_Org");
						NodeList manHourRatioOrgList = manHourRatioOrgTB.getElementsByTagName("Item");
						Log.d("HourAssist", "pb_ManHourRatioorg:" + manHourRatioOrgList.getLength());
						for (int j = 0; j < manHourRatioOrgList.getLength(); j++) {
							Element orgItem = (Element) manHourRatioOrgList.item(j);
							String id = XMLHelper.get(orgItem, "Id");
							String qyID = XMLHelper.get(orgItem, "Qyid");
							String ppID = XMLHelper.get(orgItem, "Ppid");
							String manHourRatio = XMLHelper.get(orgItem, "ManHourRatio");
							SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
							DBUpdate.updateManHourRatioOrg(db, id, qyID, ppID, manHourRatio);
						}

						Element manHourStateCzTB = XMLHelper.getSub(item, "Man_Hour_State_Cz");
						NodeList manHourStateCzList = manHourStateCzTB.getElementsByTagName("Item");
						Log.d("HourAssist", "pb_ManHourStateCz:" + manHourStateCzList.getLength());
						for (int j = 0; j < manHourStateCzList.getLength(); j++) {
							Element stateItem = (Element) manHourStateCzList.item(j);
							String id = XMLHelper.get(stateItem, "Id");
							String vehGroupID = XMLHelper.get(stateItem, "VehGroupID");
							String companyID = XMLHelper.get(stateItem, "CompanyID");
							String publishFlag4S = XMLHelper.get(stateItem, "PublishFlag4S");
							String publishFlagSc = XMLHelper.get(stateItem, "PublishFlagSc");
							SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
							DBUpdate.updateManHourStateCz(db, id, vehGroupID, companyID, publishFlag4S, publishFlagSc);
						}

						Element manHourRatioOrgAdjustTB = XMLHelper.getSub(item, "Man_Hour_Ratio_Org_Adjust");
						NodeList manHourRatioOrgAdjustList = manHourRatioOrgAdjustTB.getElementsByTagName("Item");
						Log.d("HourAssist", "pb_ManHourRatioorgadjust:" + manHourRatioOrgAdjustList.getLength());
						for (int j = 0; j < manHourRatioOrgAdjustList.getLength(); j++) {
							Element adjustItem = (Element) manHourRatioOrgAdjustList.item(j);
							String id = XMLHelper.get(adjustItem, "Id");
							String qyID = XMLHelper.get(adjustItem, "Qyid");
							String manHourRatio = XMLHelper.get(adjustItem, "ManHourRatio");
							SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
							DBUpdate.updateManHourRatioOrgAdjust(db, id, qyID, manHourRatio);
						}

						Element manHourRatioLockTB = XMLHelper.getSub(item, "Man_Hour_Ratio_Lock");
						NodeList manHourRatioLockList = manHourRatioLockTB.getElementsByTagName("Item");
						Log.d("HourAssist", "pb_ManHourRatioLock:" + manHourRatioLockList.getLength());
						for (int j = 0; j < manHourRatioLockList.getLength(); j++) {
							Element lockItem = (Element) manHourRatioLockList.item(j);
							String id = XMLHelper.get(lockItem, "Id");
							String qyID = XMLHelper.get(lockItem, "Qyid");
							String type = XMLHelper.get(lockItem, "Type");
							String flag = XMLHelper.get(lockItem, "Flag");
							SQLiteDatabase db = getDB(getResources().getString(R.string.hourassist));
							DBUpdate.updateManHourRatioLock(db, id, qyID, type, flag);
						}

						// Stored only after all eight tables of this item are written.
						getConfig().setLastDate(dataDate);
					}
				}
			}
		};
		task.addParameter("GetsDate", date);
		// The request is only queued here. MainActivity is started from
		// HourAssistAsyncTask.onPostExecute after this call returns, not from this response
		// handler.
		sendTask(task, false);
	}

	/**
	 * Reads the MAC address off the UI thread and stores it in Config. The next login then skips
	 * this task because the stored value is no longer empty.
	 */
	private class MacAsyncTask extends AsyncTask<String, String, String> {

		private String mMac;

		@Override
		protected String doInBackground(String... params) {			

		    mMac = MacAddr.getMacAddr(LoginActivity.this);
			getConfig().setMACAddress(mMac);
			return null;
		}

	}

	private class UpdateBankInfoAsynTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Sets the application's update-in-progress flag before calling updateBankNetWork on the
		 * background thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			((MSurvey) getApplication()).setUpdateBankDBNow(true);
			updateBankNetWork(false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * 数据字典请求
	 */
	private void sendDic() {
		// Dictionary section names looked up under basicData. "dataVersion" is not a section: it
		// holds the new version number and is handled separately.
		final String[] s = { "reply", "claimType", "LossType", "damageType", "damageCase", "solutionUnit", "damage", "carLicenseType", "licenseColor",
				"carKind", "gearboxType", "carColorCode", "insureComCode", "commerceInsureComCode", "comminterInsureComCode", "commComCode",
				"interweaveInsureComCode", "intercommInsureComCode", "lossLevel", "peopleIdType", "setLossCarKind", "dataVersion" };
		final SQLiteDatabase db = getDBHelper().getReadableDatabase();
		NetTask task = new NetTask("0102096") {
			/**
			 * 网络应答处理过程
			 */
			@Override
			protected void onResponse(NetTask task, Element result) {
				// Every section present in the response is saved, and all stored dictionaries are
				// then reloaded into Dic. After that the progress is hidden, the camera-flash flag
				// is set and the hour-data task starts.
				showProgress("更新字典数据中...");
				Element e = XMLHelper.getSub(result, "basicData");
				for (String ss : s) {
					if ("dataVersion".equals(ss)) {
						String version = XMLHelper.get(e, "dataVersion");
						DicInfo.updateVersion(db, version);
					} else {
						Element reply = XMLHelper.getSub(e, ss);
						// Sections absent from the response are skipped, so their stored copies
						// stay unchanged.
						if (reply != null)
							saveDic(reply, db, ss);
					}
				}
				try {

					Cursor cursor = DicInfo.searchDic(db);
					String dicInfo;
					String dicName;

					if ((cursor != null) && cursor.getCount() > 0) {

						while (cursor.moveToNext()) {

							dicInfo = cursor.getString(cursor.getColumnIndex("dicInfo"));
							dicName = cursor.getString(cursor.getColumnIndex("dicName"));
							Dic.setDic(dicName, dicInfo);
						}
					}
					IOUtils.close(cursor);
				} catch (Exception ex) {
					hideProgress();
				}

				hideProgress();
				((MSurvey) getApplication()).setFeature_Camera_Flash(mPhoneInfo(LoginActivity.this));
				new HourAssistAsyncTask().execute();
			};
		};
		// With no stored version (0) a placeholder row with version "0" is saved first. Version 0
		// is still what the request sends.
		int version = DicInfo.searchVersion(db);
		if (version == 0) {
			DicInfo dicInfo = new DicInfo();
			dicInfo.dicName = "dicName";
			dicInfo.dicVersion = "0";
			dicInfo.saveToDB(db);
		}
		task.addParameter("dataVersion", version);
		sendTask(task);
	}

	/**
	 * 更新数据库
	 */
	private void saveDic(Element e, SQLiteDatabase db, String dicName) {
		// Title and data list default to empty strings when the elements are absent; the element
		// name basicDateList is read as it stands.
		DicInfo info = new DicInfo();
		info.dicTitle = XMLHelper.get(e, "basicDataName", "");
		info.dicInfo = XMLHelper.get(e, "basicDateList", "");
		info.dicName = dicName;
		DicInfo.updateDic(db, info);
	}

	private View.OnClickListener onClickName = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the name label opens SettingAct.
			startActivity(SettingAct.class);
		}
	};

	/**
	 * 更新工时及辅料费数据
	 */
	private class HourAssistAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {

			// Runs off the UI thread; getIncrementalData only builds and hands over the request,
			// so this returns once sendTask does.
			String lastDate = getConfig().getLastDate();
			getIncrementalData(lastDate);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread after doInBackground, the last step of the login chain. The
			// login screen is not finished, so it stays on the back stack.
			startMainActivity();

			super.onPostExecute(result);
		}

	}

	private void startMainActivity() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
	}
}
