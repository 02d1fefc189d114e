/*
 * Runs the hub screen for collecting photos of one survey case. It shows the case's site text,
 * sends each category button to its own screen, and marks a button once that category's folder
 * under external storage holds at least one file. It reads and writes the shared case object from
 * getGlobalCheckInfo, copying the position text back into checkSite on pause and before store or
 * submit. The application's state and mGroup decide which toolbar items, rows and buttons are
 * shown, and whether location and recorder receivers are registered. getPhotoInfo downloads a
 * photo list and fetches each image not yet on disk into a folder derived from its type code.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.setloss.SetLossDownCheckPoto;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.FloatingFunc;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.MsurveyDialogUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PicCollectMainActivity extends BaseActivity {

	private Button btn_doc;
	private MediaRecorder mr;
	private static String TAG = "TAG";
	private Button button_actient;
	private Button buttonmain;
	private Button button_other;
	private Button button_money_2;
	private Button button_people;
	private Button button_recorder;
	private Button button_DownPoto;
	private LinearLayout repositionLayot;
	private TextView mPositionText;
	/**
	 * True means the next tap on the recorder button starts recording and false means it stops.
	 * startService, stopService and checkRecorder set it, and recorderReceiver sets it from the
	 * "mflag" extra.
	 */
	private boolean flag = true;
	/**
	 * Keeps the two recorder receivers from being registered twice, since registerReceivers is
	 * reached from onCreate, startService and checkRecorder. onDestroy unregisters them only when
	 * this is set.
	 */
	private boolean receiversRegistered = false;
	private CheckInfo mCheckInfo;

	/**
	 * Actions the two recorder receivers listen for; a sender must use exactly these strings or
	 * its broadcasts are not received.
	 */
	private static final String RECORDER_SERVICE = "com.draberia.msurvey.base.recorderreceiver";
	private static final String CHECK_RECORDER_SERVICE = "com.draberia.msurvey.base.checkrecorderreceiver";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_collect_main);
		mCheckInfo = getGlobalCheckInfo();
		findView();
		int back = 0;
		if (mGroup == 2) {
			Intent intent = getIntent();
			back = intent.getIntExtra("back", 0);
		}
		// State 3 disables the recorder button and hides the reposition row before the site text
		// is filled in.
		if (((MSurvey) getApplication()).state == 3) {
			button_recorder.setClickable(false);
			CheckInfo checkInfo = getGlobalCheckInfo();
			mPositionText.setText(checkInfo.checkSite);
			System.out.println(checkInfo.checkSite);
			repositionLayot.setVisibility(LinearLayout.GONE);
		}
		// Fills the site text in every state; onResume refills it later if the field is empty.
		CheckInfo checkInfo = getGlobalCheckInfo();
		mPositionText.setText(checkInfo.checkSite);

		// The location receiver and both recorder receivers are registered here only for state 1
		// with mGroup 1. onDestroy unregisters the location receiver under the same condition, so
		// the two conditions must stay identical.
		if (((MSurvey) getApplication()).state == 1 && mGroup == 1) {
			initGPS();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.draberia.msurvey.base.BaseActivity.location");
			intentFilter.setPriority(1);
			registerReceiver(mLocReceiver, intentFilter, Manifest.permission.BROADCAST, null);
			registerReceivers();
			// Shows the location text and hint cached in the application, so the field is not
			// blank until the next location broadcast arrives. When only text is cached, the hint
			// falls back to the default prompt.
			String text = ((MSurvey) getApplication()).getLocText();
			String hint = ((MSurvey) getApplication()).getLocHint();
			if (text != null || hint != null) {
				setTextDelay(R.id.piccollect_textview_position, text);
				if (hint != null)
					setHintDelay(R.id.piccollect_textview_position, hint);
				else
					setHintDelay(R.id.piccollect_textview_position, "请进行定位");
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must match the registration condition in onCreate, or unregisterReceiver is called for a
		// receiver that was never registered.
		if (((MSurvey) getApplication()).state == 1 && mGroup == 1) {
			unregisterReceiver(mLocReceiver);
		}
		// The flag is cleared before unregistering, so a later registerReceivers call would
		// register both receivers again.
		if (receiversRegistered) {
			receiversRegistered = false;
			unregisterReceiver(checkRecorderReceiver);
			unregisterReceiver(recorderReceiver);
		}
	}

	private void findView() {
		button_recorder = (Button) findViewById(R.id.piccollect_main_recorder);
		mButton = button_recorder;
		buttonmain = (Button) findViewById(R.id.piccollect_main_maincar);
		button_actient = (Button) findViewById(R.id.piccollect_main_accident);
		button_other = (Button) findViewById(R.id.piccollect_main_othercar);
		button_money_2 = (Button) findViewById(R.id.piccollect_main_money_2);
		button_people = (Button) findViewById(R.id.piccollect_main_people);
		button_DownPoto = (Button) findViewById(R.id.piccollect_main_downpoto);
		CheckCarInfo mainCar = getGlobalCheckInfo().getMainCar();
		repositionLayot = (LinearLayout) findViewById(R.id.piccollect_main_reposition);
		btn_doc = (Button) findViewById(R.id.piccollect_doc);
		btn_doc.setOnClickListener(this);

		// The document button is shown only in group 1; group 2 also hides the reposition row and
		// disables the recorder button.
		if (mGroup != 1) {
			btn_doc.setVisibility(Button.GONE);
		}
		if (mGroup == 2) {
			repositionLayot.setVisibility(LinearLayout.GONE);
			button_recorder.setClickable(false);
		}
		if (mainCar == null) {
			buttonmain.setVisibility(Button.GONE);
		}
		mPositionText = (TextView) findViewById(R.id.piccollect_textview_position);
		clearToolBar();

		// Store, submit and message items appear only for group 1 outside state 3, while the back
		// item is always added.
		if (mGroup == 1 && ((MSurvey) getApplication()).state != 3) {
			addToolBarItem(R.id.btn_store, R.string.store);
			addToolBarItem(R.id.btn_check_submit, R.string.submit);
			addToolBarItem(R.id.btn_input_message, R.string.message_info);

		}
		addBackToolBarItem();

		// Case folder relative to external storage: msurvey/<registNo>/<pathCheck()><checkId>. Its
		// getList value, after the OCR adjustment, becomes Config.GPS_INFO, and a non-empty
		// checkSite then overrides it with 1.
		String path = "msurvey/"
				+ getGlobalCheckInfo().registNo + "/" + pathCheck()
				+ getCheckId();

		long list = getList(new File(Environment.getExternalStorageDirectory(),
				path));
		list = getListExceptOcr(list);
		Config.GPS_INFO = list;

		if (getGlobalCheckInfo().checkSite != null
				&& getGlobalCheckInfo().checkSite.length() > 0)
			Config.GPS_INFO = 1;
	}

	/**
	 * Returns 0 only when the input is exactly 1 and an OCR image exists in one of two candidate
	 * folders; any other input is returned unchanged. For example, 1 with Cocr.jpg present gives
	 * 0, and 2 gives 2.
	 */
	private long getListExceptOcr(long list) {
		long isOcr = list;

		// ocr的图片检查
		File ocrFile = new File(getSDPath() + "/msurvey/"
				+ getGlobalCheckInfo().registNo + "/"
				+ String.valueOf(getCheckId()) + "/ocr/Cocr.jpg");
		// Falls back to the candidate folder with the extra "checksum" segment when the first path
		// has no OCR image.
		if (!ocrFile.exists()) {
			ocrFile = new File(getSDPath() + "/msurvey/"
					+ getGlobalCheckInfo().registNo + "/" + "checksum/"
					+ String.valueOf(getCheckId()) + "/ocr/Cocr.jpg");
		}

		// 去除掉ocr的图片
		if (1 == list && ocrFile.exists()) {
			isOcr = 0;
		}

		return isOcr;
	}

	@Override
	public void onClick(View v) {
		// Submit saves the position first, so the case passed to checkSubmit carries the current
		// site text. super.onClick runs after every case, including ids not listed here.
		switch (v.getId()) {
		case R.id.btn_store:
			savePosition();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_check_submit:
			savePosition();
			checkSubmit(getCheckId());
			break;
		case R.id.piccollect_doc:
			sendDoc();
			break;
		}
		super.onClick(v);
	}

	/**
	 * State 3 calls getDefaltFinish; every other state calls getDefaultPic.
	 */
	public void sendDoc() {
		if (((MSurvey) getApplication()).state == 3) {
			getDefaltFinish();
		} else {
			getDefaultPic();
		}
	}

	/**
	 * Handles the category buttons and ignores a null view. Each screen it opens gets the case
	 * extras through putExtra.
	 */
	public void onClickItem(View v) {
		if (v != null) {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.piccollect_main_downpoto:
				it.setClass(this, SetLossDownCheckPoto.class);
				putExtra(it);
				startActivity(it);
				break;
			case R.id.piccollect_main_recorder:

				if (flag) {

					startService();
				} else {
					stopService();
				}

				break;
			case R.id.piccollect_main_accident:
				it.setClass(this, PicCollectAccidentActivity.class);
				putExtra(it);
				startActivity(it);
				break;
			case R.id.piccollect_main_maincar:

				putExtra(it);
				it.setClass(PicCollectMainActivity.this,
						PicCollectMaincarActivity.class);
				startActivity(it);
				break;

			case R.id.piccollect_main_othercar:

				putExtra(it);
				it.setClass(PicCollectMainActivity.this,
						OtherCarDemageActivity.class);
				startActivity(it);
				break;

			case R.id.piccollect_main_money_2:
				// Claim types C and D block this screen: a toast is shown and break leaves the
				// switch without starting an activity.
				if ("C".equals(getGlobalCheckInfo().claimType)
						|| "D".equals(getGlobalCheckInfo().claimType)) {
					showToast("不满足司内互碰快赔A/B的条件！",
							Toast.LENGTH_SHORT);
					break;
				}
				putExtra(it);
				it.setClass(this, PicCollectMoneyTwoActivity.class);
				startActivity(it);
				break;
			case R.id.piccollect_main_people:
				if ("C".equals(getGlobalCheckInfo().claimType)
						|| "D".equals(getGlobalCheckInfo().claimType)) {
					// 只做快赔C，不录入人伤信息
					showToast("不满足司内互碰快赔A/B的条件！",
							Toast.LENGTH_SHORT);
					break;
				}
				// Both hurt fields empty shows a toast and returns, and both "0" shows a different
				// toast. Any other pair opens the people screen, for example "1" with "".
				if ("".equals(getGlobalCheckInfo().mainCarPeopleHurt)
						&& "".equals(getGlobalCheckInfo().otherPeopleHurt)) {
					showToast("请先在案情界面选择第三方人伤和本车人伤！",
							Toast.LENGTH_SHORT);
					return;
				} else if ("0".equals(getGlobalCheckInfo().mainCarPeopleHurt)
						&& "0".equals(getGlobalCheckInfo().otherPeopleHurt)) {
					showToast("第三方人伤和本车人伤不能同时为否！",
							Toast.LENGTH_SHORT);
				} else {
					putExtra(it);
					it.setClass(PicCollectMainActivity.this,
							PicCollectPeopleActivity.class);
					startActivity(it);
				}
				break;
			case R.id.piccollect_main_reposition:
				startLocation(1l);
				break;
			}
		}
	}

	/**
	 * Does nothing unless canRecorder returns true. Otherwise it registers the receivers, relabels
	 * the button, opens the floating window if it is not already shown (0 when Config.CHECK_LOSS
	 * is set, else -1), checks the toggle and clears flag.
	 */
	private void startService() {
		if (canRecorder()) {
			registerReceivers();

			button_recorder.setText("关闭录音");
			if (!FloatingFunc.isShow()) {
				if (Config.CHECK_LOSS) {
					viewWindow(0);
				} else {
					viewWindow(-1);
				}
			}

			mToggleButton.setChecked(true);
			flag = false;
		}
	}

	/**
	 * Only unchecks the toggle and resets the label and flag; the recorder receivers stay
	 * registered until onDestroy.
	 */
	private void stopService() {
		mToggleButton.setChecked(false);
		button_recorder.setText("开始录音");
		flag = true;
	}

	/**
	 * Requests the photo list for this task and case number. For each entry, the first three
	 * characters of photoType choose up to four folder segments, and empty segments stay in the
	 * path. For example, "223" gives "maincar/DemagePosition/LeftHead/".
	 */
	private void getPhotoInfo() {

		NetTask taskPhoto = new NetTask("0103007") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photo_List = XMLHelper.getSub(result, "photoList");
				NodeList photoList = photo_List.getElementsByTagName("photo");
				for (int i = 0; i < photoList.getLength(); i++) {
					String strPath1 = "";
					String strPath2 = "";
					String strPath3 = "";
					String strPath4 = "";
					Element e = (Element) photoList.item(i);
					String str_licenseNo = XMLHelper.get(e, "licenseNo");
					String str_type = XMLHelper.get(e, "photoType");
					String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
					String str_id = XMLHelper.get(e, "photoId");
					// The first character picks the category, the second the sub-folder, and the
					// third the damage position when the second is "2".
					if ("1".equals(str_type.substring(0, 1))) {
						strPath1 = "accident";
						if ("1".equals(str_type.substring(1, 2))) {
							strPath2 = "distant";
						}
						if ("2".equals(str_type.substring(1, 2))) {
							strPath2 = "crash";
						}
						if ("3".equals(str_type.substring(1, 2))) {
							strPath2 = "other";
						}

					}
					if ("2".equals(str_type.substring(0, 1))) {
						strPath1 = "maincar";

						if ("1".equals(str_type.substring(1, 2))) {
							strPath2 = "45degree";
						}

						if ("2".equals(str_type.substring(1, 2))) {
							strPath2 = "DemagePosition";
							if ("1".equals(str_type.substring(2, 3))) {
								strPath3 = "Allcar";
							}
							if ("2".equals(str_type.substring(2, 3))) {
								strPath3 = "Head";
							}

							if ("3".equals(str_type.substring(2, 3))) {
								strPath3 = "LeftHead";
							}

							if ("4".equals(str_type.substring(2, 3))) {
								strPath3 = "RightHead";
							}

							if ("5".equals(str_type.substring(2, 3))) {
								strPath3 = "Left";
							}

							if ("6".equals(str_type.substring(2, 3))) {
								strPath3 = "Right";
							}
							if ("7".equals(str_type.substring(2, 3))) {
								strPath3 = "Leftbehind";
							}
							if ("8".equals(str_type.substring(2, 3))) {
								strPath3 = "RightBehind";
							}
							if ("9".equals(str_type.substring(2, 3))) {
								strPath3 = "Bottom";
							}
							if ("0".equals(str_type.substring(2, 3))) {
								strPath3 = "Top";
							}
							if ("a".equals(str_type.substring(2, 3))) {
								strPath3 = "Behind";
							}

						}
						if ("3".equals(str_type.substring(1, 2))) {
							strPath2 = "Part";
						}
						if ("4".equals(str_type.substring(1, 2))) {
							strPath2 = "Chassis";
						}
					}

					// For other cars the second segment is the _id of the checkCarList entry with
					// the same licenseNo; the last match wins, and it stays empty if none match.
					if ("3".equals(str_type.substring(0, 1))) {
						strPath1 = "othercar";

						for (int j = 0; j < getGlobalCheckInfo().checkCarList
								.size(); j++) {
							CheckCarInfo checkCarInfo = getGlobalCheckInfo().checkCarList
									.get(j);
							if (TextUtils.equals(checkCarInfo.licenseNo, str_licenseNo)) {
								strPath2 = String.valueOf(checkCarInfo._id);

							}
						}
						if ("1".equals(str_type.substring(1, 2))) {
							strPath3 = "45degree";
						}

						if ("2".equals(str_type.substring(1, 2))) {
							strPath3 = "DemagePosition";
							if ("1".equals(str_type.substring(2, 3))) {
								strPath4 = "Allcar";
							}
							if ("2".equals(str_type.substring(2, 3))) {
								strPath4 = "Head";
							}

							if ("3".equals(str_type.substring(2, 3))) {
								strPath4 = "LeftHead";
							}

							if ("4".equals(str_type.substring(2, 3))) {
								strPath4 = "RightHead";
							}

							if ("5".equals(str_type.substring(2, 3))) {
								strPath4 = "Left";
							}

							if ("6".equals(str_type.substring(2, 3))) {
								strPath4 = "Right";
							}
							if ("7".equals(str_type.substring(2, 3))) {
								strPath4 = "Leftbehind";
							}
							if ("8".equals(str_type.substring(2, 3))) {
								strPath4 = "RightBehind";
							}
							if ("9".equals(str_type.substring(2, 3))) {
								strPath4 = "Bottom";
							}
							if ("0".equals(str_type.substring(2, 3))) {
								strPath4 = "Top";
							}
							if ("a".equals(str_type.substring(2, 3))) {
								strPath4 = "Behind";
							}

						}
						if ("3".equals(str_type.substring(1, 2))) {
							strPath3 = "Part";
						}
						if ("4".equals(str_type.substring(1, 2))) {
							strPath3 = "Chassis";
						}

					}

					// For money photos, "1" and "3" give fixed folders and "2" gives the _id of
					// the car with the matching licence.
					if ("4".equals(str_type.substring(0, 1))) {
						strPath1 = "money";
						if ("1".equals(str_type.substring(1, 2))) {
							strPath2 = "maincar";
						}
						if ("3".equals(str_type.substring(1, 2))) {
							strPath2 = "other";
						}
						if ("2".equals(str_type.substring(1, 2))) {
							for (int j = 0; j < getGlobalCheckInfo().checkCarList
									.size(); j++) {
								CheckCarInfo checkCarInfo = getGlobalCheckInfo().checkCarList
										.get(j);
								if (TextUtils.equals(checkCarInfo.licenseNo, str_licenseNo)) {
									strPath2 = String.valueOf(checkCarInfo._id);
								}

							}
						}

					}
					// People photos use only the first segment, so the path is "people///".
					if ("5".equals(str_type.substring(0, 1))) {
						strPath1 = "people";
					}

					String path = strPath1 + "/" + strPath2 + "/" + strPath3
							+ "/" + strPath4;
					CheckInfo checkInfo = getGlobalCheckInfo();

					// The folder is created first, so listFiles below lists whatever images are
					// already in it.
					File f = new File(Environment.getExternalStorageDirectory(),
							"msurvey/" + checkInfo.registNo + "/"
									+ pathCheck() + getCheckId() + "/" + path);
					if (!f.exists()) {
						f.mkdirs();
					}

					// Existing names are read as "pic-<order>-...", and the second dash-separated
					// piece is parsed as the order number. The photo is fetched only when its
					// checkPhotoOrder is not among these numbers; getPhotoDate writes
					// "pic-<order>-picc.jpg", which fits this pattern.
					File[] files = f.listFiles();
					int[] photoId = new int[files.length];
					for (int j = 0; j < files.length; j++) {
						String fileName = files[j].getName();
						photoId[j] = Integer.valueOf(fileName.split("-")[1]);

					}
					if (!iscontent(Integer.valueOf(str_photoId), photoId)) {
						getPhotoDate(str_photoId, f, str_id);
					}

				}
			}

		};
		taskPhoto.addParameter("taskId", Long.valueOf(getSetlossId()));
		taskPhoto.addParameter("registNo", mCheckInfo.registNo);
		sendTask(taskPhoto);
	}

	/**
	 * Fetches one image by photoId, Base64-decodes it, turns it into a Bitmap and writes it into f
	 * as JPEG at quality 80. On any exception the stream is closed and the partial file is
	 * deleted, so a later listing does not count that order as present.
	 */
	private void getPhotoDate(final String str_photoId, final File f,
			String str_id) {

		NetTask taskPhotoDate = new NetTask("0103014") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photo = XMLHelper.getSub(result, "photo");
				String str_photo = XMLHelper.get(photo, "imageDataBase64");
				Log.i(TAG, str_photo.length() + "");
				Log.i(TAG, "1111111111");
				File currentPic = null;
				FileOutputStream bos = null;
				try {
					byte[] photoInfo = Base64.decode(str_photo);
					Bitmap mBitmap = Bytes2Bimap(photoInfo);
					currentPic = new File(f, "pic" + "-" + str_photoId
							+ "-" + "picc" + ".jpg");
					bos = new FileOutputStream(
							currentPic.getAbsolutePath());
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
				} catch (Exception e1) {
					e1.printStackTrace();
					try {
						if (bos != null)
							bos.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					if (currentPic != null)
						currentPic.delete();
				}

			}

		};
		taskPhotoDate.addParameter("photoId", str_id);
		sendTask(taskPhotoDate);
	}

	/**
	 * Linear search that stops at the first match; an empty array gives false.
	 */
	private boolean iscontent(int PhotoId, int[] idNumber) {
		boolean found = false;
		for (int i = 0; i < idNumber.length; i++) {
			if (PhotoId == idNumber[i]) {
				found = true;
				break;
			}
		}
		return found;
	}

	// 初始化GPS
	private void initGPS() {
		// GPS is checked only while the case has no site text, and a dialog is shown only when the
		// GPS provider is disabled and the helper returns a builder.
		if (TextUtils.isEmpty(mCheckInfo.checkSite)) {
			LocationManager mlocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean gpsEnabled = mlocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!gpsEnabled) {
				AlertDialog.Builder builder = MsurveyDialogUtil
						.getAlertDialog(this, true);
				if (builder != null)
					builder.show();
			}
		}
	}

	@Override
	protected void onPause() {
		// Saves the position before the base class pauses, so checkSite holds the shown text
		// whenever the screen leaves the foreground.
		savePosition();
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView textView = (TextView) findViewById(R.id.piccollect_textview_position);
		Button button = (Button) findViewById(R.id.piccollect_main_downpoto);
		// Refreshes the category backgrounds, then restores the recording label and flag if a
		// recorder service is already running.
		checkImage();
		checkRecorder();
		String strPosition = textView.getText().toString();

		if (TextUtils.isEmpty(strPosition)) {
			CheckInfo checkInfo = getGlobalCheckInfo();
			mPositionText.setText(checkInfo.checkSite);
		}
		// Under state 1, group 1 starts the timer and group 2 shows the photo download button
		// instead.
		if (((MSurvey) getApplication()).state == 1 && mGroup == 1) {
			timerStart();
		} else if (((MSurvey) getApplication()).state == 1 && mGroup == 2) {
			button.setVisibility(Button.VISIBLE);
		}
	}

	/**
	 * A non-null recorderService means recording is already running, so the label and flag switch
	 * to stop mode and the next tap calls stopService.
	 */
	private void checkRecorder() {
		if (((MSurvey) getApplication()).recorderService != null) {
			registerReceivers();
			button_recorder.setText("关闭录音");
			flag = false;
		}
	}

	/**
	 * Safe to call repeatedly: after the first call it returns at once until onDestroy clears the
	 * flag.
	 */
	private void registerReceivers() {
		if (receiversRegistered)
			return;
		receiversRegistered = true;
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(RECORDER_SERVICE);
		registerReceiver(recorderReceiver, iFilter);

		IntentFilter checkFilter = new IntentFilter();
		checkFilter.addAction(CHECK_RECORDER_SERVICE);
		registerReceiver(checkRecorderReceiver, checkFilter);
	}

	/**
	 * Backgrounds are only ever set here, never reset, so once a button is marked it stays marked
	 * while the activity lives.
	 */
	private void checkImage() {
		if (haveImage("accident")) {
			button_actient
					.setBackgroundResource(R.drawable.othercar_button_image);
		}
		if (haveImage("maincar")) {
			buttonmain
					.setBackgroundResource(R.drawable.othercar_button_image);
		}
		if (haveImage("othercar")) {
			button_other
					.setBackgroundResource(R.drawable.othercar_button_image);
		}
		if (haveImage("moneyprop")) {
			button_money_2
					.setBackgroundResource(R.drawable.othercar_button_image);
		}

		if (haveImage("people")) {
			button_people
					.setBackgroundResource(R.drawable.othercar_button_image);
		}
		// The recorder background is refreshed only when no recorder service exists or the next
		// tap would start recording.
		if (((MSurvey) getApplication()).recorderService == null || flag) {
			setRecorderButtonState();

		}

	}

	private void setRecorderButtonState() {
		if (haveVideo()) {
			button_recorder
					.setBackgroundResource(R.drawable.othercar_button_image);
		}
	}

	private boolean haveImage(String path) {
		CheckInfo checkInfo = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(), "msurvey/"
				+ checkInfo.registNo + "/" + pathCheck() + getCheckId() + "/"
				+ path);
		return isHaveFile(f);
	}

	/**
	 * Reports true when any entry in msurvey/audio has the case's registNo anywhere in its name.
	 */
	private boolean haveVideo() {
		CheckInfo checkInfo = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/msurvey/audio/");
		if (f.exists() && f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i].getName();
				if (fileName.contains(checkInfo.registNo)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Walks the tree recursively: a regular file counts, and a directory counts if any descendant
	 * is a regular file. Missing paths and empty directories give false.
	 */
	public boolean isHaveFile(File mFile) {
		boolean flag = false;
		if (mFile.exists()) {
			if (mFile.isFile()) {
				flag = true;
			} else if (mFile.isDirectory()) {
				File[] files = mFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (isHaveFile(files[i])) {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Updates the site field from each location broadcast; a missing hint falls back to the
	 * default prompt.
	 */
	private BroadcastReceiver mLocReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String text = intent.getStringExtra("text");
				setTextDelay(R.id.piccollect_textview_position, text);
				String hint = intent.getStringExtra("hint");
				if (hint != null)
					setHintDelay(R.id.piccollect_textview_position, hint);
				else
					setHintDelay(R.id.piccollect_textview_position, "请进行定位");

			}

		}

	};

	/**
	 * A broadcast without the "mflag" extra sets flag to false, which leaves the button in stop
	 * mode.
	 */
	private BroadcastReceiver recorderReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			flag = intent.getBooleanExtra("mflag", false);
		}

	};

	/**
	 * When "changeBtn" is true, audio files are looked up again and the recorder button is marked
	 * if any belong to this case.
	 */
	private BroadcastReceiver checkRecorderReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean hasRecorderData = intent.getBooleanExtra("changeBtn", false);
			if (hasRecorderData) {
				setRecorderButtonState();
			}
		}

	};

	/**
	 * Copies whatever text is shown, including an empty string, into the shared case's checkSite.
	 */
	private void savePosition() {
		CheckInfo checkInfo = getGlobalCheckInfo();
		checkInfo.checkSite = mPositionText.getText().toString();
	}
}
