/*
 * Connection and behaviour settings editor: reads stored values from getConfig() into text fields
 * and three tab switches, checks the input when OK is pressed, and then saves and closes. onCreate
 * calls findView, then initData, then setListener; initData needs the fields findView assigns. Tab
 * clicks write the static Config.OPEN_CLOSE and Config.SAVE_OPEN_CLOSE flags and the config value
 * type at once. The text fields and the recorder tab are written only by saveData, after every
 * check in the OK handler passes. An input filter keeps both address fields in the form of a
 * partial dotted IPv4 address.
 */
package com.draberia.msurvey;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.util.DragTab;
import com.draberia.msurvey.util.DragTabOpenClose;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.widget.ToolBarItem;

public class SettingActivity extends BaseActivity implements DragTab.CallDragTab {

	private EditText mCarnumber;
	private EditText mLocalnumber;
	/** 每页记录数 */
	private EditText mPagenumber;
	/** 主调地址 */
	private EditText mMainaddress;
	private EditText mOtheraddress;
	private EditText mPortnumber;

	/**
	 * Parallel arrays: getSettingAreaCode returns areaCodes[i] for the name at areaName[i].
	 */
	private String[] areaCodes;
	private String[] areaName;
	private ArrayAdapter<String> mProvinceAdapter;

	private ToolBarItem mButtonOk;

	private DragTab mDragTab;
	private DragTabOpenClose mDragTabOpenClose;
	private DragTabOpenClose mDragTabRecorder;
	private DragTabOpenClose mDragTabCar;

	private Spinner mProvince;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setTitle(R.string.setting_title_can);
		findView();
		initData();
		setListener();
	}

	private void findView() {
		mDragTab = (DragTab) findViewById(R.id.self_tab);
		mDragTabOpenClose = (DragTabOpenClose) findViewById(R.id.self_tab_openclose);
		// Assigned before the listener below, which toggles its visibility.
		llAutoSaveTime = (LinearLayout) findViewById(R.id.ll_auto_time_save);
		// Tab 2 stands for Config.OPEN_CLOSE being true. For example, when the flag is true,
		// getData(2) sees currentClick -1, records 2, and sets the flag to true again.
		if (Config.OPEN_CLOSE) {
			mDragTab.setCurrentDrayTab(2, true);
			getData(2);
		} else {
			mDragTab.setCurrentDrayTab(1, true);
			getData(1);
		}
		// Tab 1 means auto-save is on. The listener that also shows or hides the time row is
		// attached only after this call.
		if (Config.SAVE_OPEN_CLOSE) {
			mDragTabOpenClose.setCurrentDrayTab(1, true);
		} else {
			mDragTabOpenClose.setCurrentDrayTab(2, true);
		}
		mDragTabOpenClose
				.setListener(new DragTabOpenClose.ListenerType() {
					@Override
					public void onClick(int curTab) {
						// The flag is written on the click itself, not on OK, so leaving with Back
						// still keeps the new auto-save state.
						if (curTab == 1) {
							Config.SAVE_OPEN_CLOSE = true;
							llAutoSaveTime.setVisibility(View.VISIBLE);
						} else if (curTab == 2) {
							Config.SAVE_OPEN_CLOSE = false;
							llAutoSaveTime.setVisibility(View.GONE);
						}
					}
				});
		mDragTabRecorder = (DragTabOpenClose) findViewById(R.id.self_tab_recorder);
		// A stored "1" selects tab 1. saveData writes "1" or "0" back from the tab's visibility.
		if ("1".equals(getConfig().getRecorderTab())) {
			mDragTabRecorder.setCurrentDrayTab(1, true);
		} else {
			mDragTabRecorder.setCurrentDrayTab(2, true);
		}
		mCarnumber = (EditText) findViewById(R.id.carnumber);
		mLocalnumber = (EditText) findViewById(R.id.localnumber);
		mPagenumber = (EditText) findViewById(R.id.pagenumber);
		mMainaddress = (EditText) findViewById(R.id.mainaddress);
		mOtheraddress = (EditText) findViewById(R.id.otheraddress);
		mPortnumber = (EditText) findViewById(R.id.portnumber);
		etAutoSaveTime = (EditText) findViewById(R.id.auto_save_time);
		mButtonOk = new ToolBarItem(this, R.string.ok);
		addToolBarItem(mButtonOk);

		addBackToolBarItem();
		// Builds the text that the edit would produce and returns "" to reject it or null to
		// accept it. For example, "192.16" plus "8" gives "192.168", whose parts are all 255 or
		// less, so it is kept; "25" plus "6" gives 256 and is refused. Deletions (end == start)
		// skip the check and are always allowed.
		InputFilter[] filters = { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				/**IP地址判断 */
				if (end > start) {
					String destTxt = dest.toString();
					String resultingTxt = destTxt.substring(0, dstart)
							+ source.subSequence(start, end)
							+ destTxt.substring(dend);
					if (!resultingTxt
							.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
						return "";
					} else {
						// split drops the trailing empty string, so "10." yields ["10"] and only
						// complete groups are compared with 255.
						String[] splits = resultingTxt.split("\\.");
						for (int i = 0; i < splits.length; i++) {
							if (Integer.valueOf(splits[i]) > 255) {
								return "";
							}
						}
					}
				}
				return null;
			}
		} };
		mMainaddress.setFilters(filters);
		mOtheraddress.setFilters(filters);
		// The first tab calls getData(1), which clears Config.OPEN_CLOSE; the second calls
		// getData(2), which sets it.
		mDragTab.setGameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDragTab.setCurrentDrayTab(1, true);
				getData(1);
			}
		});
		mDragTab.setAppClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDragTab.setCurrentDrayTab(2, true);
				getData(2);
			}
		});
		mDragTabOpenClose.setGameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDragTabOpenClose.setCurrentDrayTab(1, true);
			}
		});
		mDragTabOpenClose.setAppClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDragTabOpenClose.setCurrentDrayTab(2, true);
			}
		});
		mDragTabRecorder.setGameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDragTabRecorder.setCurrentDrayTab(1, true);
				/**
				 * 开启录音
				 */
			}
		});
		mDragTabRecorder.setAppClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDragTabRecorder.setCurrentDrayTab(2, true);
				/**
				 * 关闭录音
				 */
			}
		});

		mDragTabCar = (DragTabOpenClose) findViewById(R.id.self_tab_car_type);
		mDragTabCar.setGameClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDragTabCar.setCurrentDrayTab(1, true);
			}
		});
		mDragTabCar.setAppClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDragTabCar.setCurrentDrayTab(2, true);
			}
		});
		// Tab 1 stores value type true and tab 2 stores false. The initial selection below uses
		// the same mapping in reverse.
		mDragTabCar.setListener(new DragTabOpenClose.ListenerType() {

			@Override
			public void onClick(int currentDrayTab) {
				switch (currentDrayTab) {
				case 1:
					getConfig().setVauleType(true);
					break;
				case 2:
					getConfig().setVauleType(false);
					break;
				}
			}
		});

		if (!getConfig().getVauleType()) {
			mDragTabCar.setCurrentDrayTab(2, true);

		} else {
			mDragTabCar.setCurrentDrayTab(1, true);

		}
	}

	private void setListener() {
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: page count empty, zero,
				// over 100, then the main address and the other address against the filter's
				// pattern.
				if (mPagenumber.getText().toString().length() == 0) {
					showToast("每页记录数不能设置为空，请重新设置", 0);
				} else if (Integer.valueOf(mPagenumber.getText().toString()) == 0) {
					showToast("每页记录数不能设置为0，请重新设置", 0);
				} else if (Integer.valueOf(mPagenumber.getText().toString()) > 100) {
					showToast(R.string.setting_page_max, 0);
					mPagenumber.requestFocus();
				} else if (!mMainaddress
						.getText()
						.toString()
						.matches(
								"^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
					showToast(R.string.setting_mainaddress_not, 0);
					mMainaddress.requestFocus();
				} else if (!mOtheraddress
						.getText()
						.toString()
						.matches(
								"^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
					showToast(R.string.setting_otheraddress_not, 0);
					mOtheraddress.requestFocus();
				} else {
					// The auto-save time is checked only when auto-save is on. The range is
					// inclusive: 29 and 91 are refused, 30 and 90 are accepted.
					if (Config.SAVE_OPEN_CLOSE) {
						int autoSaveTime = UIHelper.getInt(etAutoSaveTime
								.getText().toString());
						if (autoSaveTime < 30 || autoSaveTime > 90) {
							showToast(R.string.setting_auto_save_time_tip, 0);
							etAutoSaveTime.requestFocus();
							return;
						}
					}
					// The success toast is shown before saving, and the screen closes right after
					// the save.
					showToast(R.string.setting_store_ok, 0);
					saveData();// 保存数据
					finish();
				}
			}
		});
	}

	/**
	 * 初始化数据（设置界面）
	 */
	private void initData() {
		String initCarnumber = getConfig().getCarNumber();
		String initLocalNumber = getConfig().getLocalNumber();
		// Numeric settings are turned into text for the fields.
		String initPageNumber = String.valueOf(getConfig().getListCapacity());
		String initMainAddress = getConfig().getMainAddress();
		String initOtherString = getConfig().getOtherAddress();
		String initPortNumber = String.valueOf(getConfig().getPortNumber());
		String initAutoSaveTime = String.valueOf(getConfig().getAutoSaveTime());
		mCarnumber.setText(initCarnumber);
		mLocalnumber.setText(initLocalNumber);
		mPagenumber.setText(initPageNumber);
		mMainaddress.setText(initMainAddress);
		mOtheraddress.setText(initOtherString);
		mPortnumber.setText(initPortNumber);
		etAutoSaveTime.setText(initAutoSaveTime);
	}

	private void saveData() {
		String mCarString = mCarnumber.getText().toString();// 车牌号
		String mLacalString = mLocalnumber.getText().toString();// 本地号码
		// Reached only from the OK handler after the page count has passed the empty, zero and
		// over-100 checks.
		int listCapacity = Integer.parseInt(mPagenumber.getText().toString());
		String mMainAddressString = mMainaddress.getText()
				.toString();// 主调地址
		String mOtherAddressString = mOtheraddress.getText()
				.toString();// 备被调地址
		int mPortString = UIHelper.getInt(mPortnumber);// 端口

		getConfig().setCarNumber(mCarString);
		getConfig().setLocalNumber(mLacalString);
		getConfig().setListCapacity(listCapacity);
		getConfig().setMainAddress(mMainAddressString);
		getConfig().setOtherAddress(mOtherAddressString);
		getConfig().setPortNumber(mPortString);
		// An invisible first tab is stored as "1" and a visible one as "0"; any other visibility
		// leaves the stored value unchanged.
		if (mDragTabRecorder.getGameVisibility() == View.INVISIBLE) {
			getConfig().setRecorderTab("1");
		} else if (mDragTabRecorder.getGameVisibility() == View.VISIBLE) {
			getConfig().setRecorderTab("0");
		}
		// The time field is written only when auto-save is on, which matches the validation above.
		if (Config.SAVE_OPEN_CLOSE) {
			String mAutoSaveTime = etAutoSaveTime.getText().toString();
			getConfig().setAutoSavveTime(UIHelper.getInt(mAutoSaveTime));
		}

	}

	/**
	 * Linear search that returns the index of the matching code, or 0 when none matches.
	 */
	private int getSettingProvinceId(String str) {
		for (int i = 0; i < areaCodes.length; i++) {
			if (str.equals(areaCodes[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Looks up the name's position and returns the code at the same index, or null when the name
	 * is not found.
	 */
	private String getSettingAreaCode(String str) {
		for (int i = 0; i < areaName.length; i++) {
			if (str.equals(areaName[i])) {
				return String.valueOf(areaCodes[i]);
			}
		}
		return null;
	}

	@Override
	public void getData(final int curTab) {
		if (currentClick != curTab) {
			currentClick = curTab;
			if (curTab == 1) {

				Config.OPEN_CLOSE = false;
			} else if (curTab == 2) {
				Config.OPEN_CLOSE = true;
			}
		}

	}

	private EditText etAutoSaveTime;// 自动保存时长
	private LinearLayout llAutoSaveTime;// 自动保存时长布局
	private int currentClickOpenClose = -1;
	private int currentClick = -1;
}
