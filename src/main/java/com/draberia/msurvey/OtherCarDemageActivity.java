/*
 * Lists the check's third-party cars (global car list entries whose lossItemType is "010") as
 * rows. Each row is a FrameLayout holding an EditText at index 0 and a Button at index 1 that
 * shows the licence number. Adding a row inflates an editor prefilled with the configured car
 * number; when it loses focus with a different, non-empty value, a new CheckCarInfo is saved to
 * the database and the rows are rebuilt. Tapping a row's button opens photo collection for that
 * car, and its context menu edits or deletes the car. isHaveText gates leaving, adding and moving
 * on, while the config's CHECKCAR_INFO_VERSION tells onResume when to rebuild.
 */
package com.draberia.msurvey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.widget.CustMenu;
import com.draberia.msurvey.widget.ToolBarItem;

import java.io.File;

public class OtherCarDemageActivity extends BaseActivity {

	private LinearLayout mOtherCar_layout;

	private ImageButton mButton_next;

	/**
	 * Compared with the config's CHECKCAR_INFO_VERSION in onResume; the rows are rebuilt only when
	 * the two differ.
	 */
	private int mCarInfoVersion = 0;

	private EditText lastText = null;

	private LinearLayout mOtherCar_layot_add;
	private ToolBarItem mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othercardemage);
		setTitle(R.string.othercar_demage_title);
		findView();
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.bg_layout);
		// When the background layout does not consume a touch, ACTION_DOWN validates the plates
		// and, if they pass, collapses editors back to buttons; returning false leaves the event
		// unconsumed.
		mLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LinearLayout mLayout = (LinearLayout) findViewById(R.id.bg_layout);
				if (!mLayout.onTouchEvent(event)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (!isHaveText()) {
							showToast("请输入正确三者车车牌号！", 0);
						} else {
							changButtonState();
						}

					}
				}
				return false;
			}
		});

		
		steListener();
	}

	@Override
	protected void onResume() {
		// E.g. config at 3 and this field at 2 rebuilds the rows and stores 3, so a later resume
		// with no change skips the rebuild.
		if (mCarInfoVersion != getConfig().CHECKCAR_INFO_VERSION) {
			mCarInfoVersion = getConfig().CHECKCAR_INFO_VERSION;
			refreshCarNumber();
		}
		super.onResume();
	}

	/**
	 * The back toolbar item follows the same validate, collapse, then return path as
	 * onBackPressed.
	 */
	private void steListener() {
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isHaveText()) {
					showToast("请输入正确三者车车牌号！", 0);
				} else {
					changButtonState();
					backMethod();
				}
			}
		});
	}

	/**
	 * Rebuilds every row from the global car list, so an unsaved editor row is discarded. Each
	 * EditText and Button is tagged with its CheckCarInfo, which the click, menu, image and pause
	 * code read back.
	 */
	private void refreshCarNumber() {

		mOtherCar_layout.removeAllViews();
		for (int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++) {
			CheckCarInfo mInfo = getGlobalCheckInfo().checkCarList.get(i);
			if ("010".equals(mInfo.lossItemType)) {
				View view = View.inflate(this, R.layout.othercardemage_item,
						null);
				EditText mText = (EditText) view
						.findViewById(R.id.othercar_edittext_item);
				Button mbutton = (Button) view
						.findViewById(R.id.othercar_button_item);
				mText.setText(mInfo.licenseNo);
				carEditTextChage(mText);
				mbutton.setText(mInfo.licenseNo);

				mOtherCar_layout.addView(view);

				mText.setTag(mInfo);
				mbutton.setTag(mInfo);
				mbutton.setOnClickListener(onClickButton);
			}
		}
		// Registers each row's button (index 1 of its FrameLayout) for the context menu that
		// offers edit and delete.
		for (int i = 0; i < mOtherCar_layout.getChildCount(); i++) {
			LinearLayout mLlayout = (LinearLayout) mOtherCar_layout
					.getChildAt(i);
			FrameLayout mFlayout = (FrameLayout) mLlayout.getChildAt(0);
			for (int j = 0; j < mFlayout.getChildCount(); j++) {
				Button mButton = (Button) mFlayout.getChildAt(1);
				registerForContextMenu(mButton);
			}
		}
		// 检查是否存在图片
		checkImage();

	}

	/**
	 * Switches every row to button mode and copies the editor text onto the button; the
	 * CheckCarInfo itself is not changed here, and onPause later copies button text into
	 * licenseNo.
	 */
	private void changButtonState() {
		for (int i = 0; i < mOtherCar_layout.getChildCount(); i++) {
			LinearLayout mLlayout = (LinearLayout) mOtherCar_layout
					.getChildAt(i);
			FrameLayout mFlayout = (FrameLayout) mLlayout.getChildAt(0);
			for (int j = 0; j < mFlayout.getChildCount(); j++) {
				Button mButton = (Button) mFlayout.getChildAt(1);
				mButton.setVisibility(View.VISIBLE);
				EditText mEditText = (EditText) mFlayout.getChildAt(0);
				mEditText.setVisibility(View.GONE);

				mButton.setText(mEditText.getText().toString());
			}

		}

	}

	/**
	 * Returns false at the first row whose text is empty or still equals the configured car
	 * number, switching that row into edit mode for correction; rows after it are not checked.
	 */
	private boolean isHaveText() {
		for (int i = 0; i < mOtherCar_layout.getChildCount(); i++) {
			LinearLayout mLlayout = (LinearLayout) mOtherCar_layout
					.getChildAt(i);
			FrameLayout mFlayout = (FrameLayout) mLlayout.getChildAt(0);
			for (int j = 0; j < mFlayout.getChildCount(); j++) {
				Button mButton = (Button) mFlayout.getChildAt(1);
				EditText mEditText = (EditText) mFlayout.getChildAt(0);
				if (mEditText.getText().toString().length() == 0
						|| getConfig().getCarNumber().equals(
								mEditText.getText().toString())) {
					mButton.setVisibility(View.GONE);
					mEditText.setVisibility(View.VISIBLE);
					return false;
				}
			}

		}
		return true;
	}

	private void findView() {
		mOtherCar_layout = (LinearLayout) findViewById(R.id.layout_othercar);

		clearToolBar();
		mBack = new ToolBarItem(this, R.string.back);
		addToolBarItem(mBack);

		mButton_next = (ImageButton) findViewById(R.id.othercar_imagebutton_next);
		mOtherCar_layot_add = (LinearLayout) findViewById(R.id.othercar_layot_add);
		if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {
			mOtherCar_layot_add.setVisibility(View.GONE);
		}
		mOtherCar_layot_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With claim type C or D only one third-party car is allowed, so adding is refused
				// once any row exists.
				if (1 <= mOtherCar_layout.getChildCount()
						&& getGlobalCheckInfo().claimType != null
						&& ("C".equals(getGlobalCheckInfo().claimType) || "D"
								.equals(getGlobalCheckInfo().claimType))) {
					showToast("赔案类别选择司内互碰快赔A/B只能有一个三者车！", 0);
					return;
				}

				if (!isHaveText()) {
					showToast("请输入正确三者车车牌号！", 0);
				} else {
					// Existing rows are collapsed first so that only the new row is in edit mode.
					changButtonState();

					View view = View.inflate(v.getContext(),
							R.layout.othercardemage_item, null);
					final EditText mText = (EditText) view
							.findViewById(R.id.othercar_edittext_item);
					Button mbutton = (Button) view
							.findViewById(R.id.othercar_button_item);
					mText.setText(getConfig().getCarNumber());
					carEditTextChage(mText);
					mText.setVisibility(View.VISIBLE);
					mbutton.setVisibility(View.GONE);

					// The new row is persisted only when its editor loses focus; until then it has
					// no tag and no database record.
					mText.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								EditText mText = (EditText) v;

								CheckCarInfo mInfo = new CheckCarInfo();
								mInfo.taskId = getCheckId();
								// The new _id is one more than the largest existing _id, e.g. ids
								// 0, 4, 2 give 5, and an empty list gives 0; carId joins the task
								// id and this number.
								long maxId = 0;
								for (CheckCarInfo checkCarInfo : getGlobalCheckInfo().checkCarList) {
									if (checkCarInfo._id >= maxId) {
										maxId = checkCarInfo._id + 1;
									}
								}
								mInfo._id = maxId;
								mInfo.carId = mInfo.taskId + "_" + maxId;
								mInfo.lossItemType = "010";
								if (mText.getText().toString().length() != 0
										&& !getConfig().getCarNumber().equals(
												mText.getText().toString())) {
									mInfo.licenseNo = mText.getText()
											.toString();
									mInfo.saveToDB(getDBHelper()
											.getWritableDatabase());
									getGlobalCheckInfo().checkCarList
											.add(mInfo);
									// Bumping both counters stops onResume from rebuilding again,
									// while other screens see a change; refreshCarNumber then
									// replaces the untagged editor row with a tagged one.
									mCarInfoVersion++;
									getConfig().CHECKCAR_INFO_VERSION = mCarInfoVersion;
									refreshCarNumber();
								} else {
									showToast("请输入正确三者车车牌号！", 0);
									return;
								}
							}

						}
					});

					registerForContextMenu(mbutton);
					mbutton.setOnClickListener(onClickButton);

					mOtherCar_layout.addView(view);
				}

			}
		});
		// Moving on requires valid plates and a claim type other than C or D.
		mButton_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isHaveText()) {
					showToast("请输入正确三者车车牌号！", 0);
				} else if (getGlobalCheckInfo().claimType != null
						&& ("C".equals(getGlobalCheckInfo().claimType) || "D"
								.equals(getGlobalCheckInfo().claimType))) {
					showToast("不满足司内互碰快赔A/B的条件！", 0);
				} else {
					changButtonState();

					Intent intent = new Intent();
					putExtra(intent);
					intent.setClass(OtherCarDemageActivity.this,
							PicCollectMoneyTwoActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Opens photo collection for the tapped car with the path check id / othercar / car _id, e.g.
	 * check 12 and _id 5 give 12/othercar/5; the title carries the button's plate text.
	 */
	private View.OnClickListener onClickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			CheckCarInfo carInfo = (CheckCarInfo) v.getTag();
			String strFlag = String.valueOf(carInfo._id);
			System.out.println(strFlag);

			changButtonState();

			Button mButton = (Button) v;
			String strCarNumber = mButton.getText().toString();

			String strType = "othercar";
			String strTitle = "三者车损失照片-（" + strCarNumber + ")";
			String strPath = getCheckId() + "/" + strType + "/" + strFlag;
			Intent intent = new Intent();
			putExtra(intent);
			intent.putExtra("idNumber", strPath);
			intent.putExtra("id", strFlag);
			intent.putExtra("title", strTitle);
			intent.setClass(OtherCarDemageActivity.this,
					PicCollectActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Edit and delete entries are added only when v is one of the row buttons.
	 */
	@Override
	protected void onCreateCustContextMenu(CustMenu custMenu, View v) {
		for (int i = 0; i < mOtherCar_layout.getChildCount(); i++) {
			LinearLayout mLlayout = (LinearLayout) mOtherCar_layout
					.getChildAt(i);
			FrameLayout mFlayout = (FrameLayout) mLlayout.getChildAt(0);
			Button mButton = (Button) mFlayout.getChildAt(1);
			if (v == mButton) {
				custMenu.add("编辑");
				custMenu.add("删除");
			}
		}
		super.onCreateCustContextMenu(custMenu, v);
	}

	@Override
	protected void onCustContextMenuSelected(View v, CustMenu.CustMenuItem item) {
		// Edit shows the row's editor. On any later focus change, the tagged CheckCarInfo's
		// licenseNo takes the text and the shared version is bumped so that the next onResume
		// rebuilds; nothing is written to the database here.
		if (item.getTitle().equals("编辑")) {
			for (int i = 0; i < mOtherCar_layout.getChildCount(); i++) {
				LinearLayout mLlayout = (LinearLayout) mOtherCar_layout
						.getChildAt(i);
				FrameLayout mFlayout = (FrameLayout) mLlayout.getChildAt(0);
				EditText mEditText = (EditText) mFlayout.getChildAt(0);
				Button mButton = (Button) mFlayout.getChildAt(1);
				if (v == mButton) {
					mButton.setVisibility(View.GONE);
					mEditText.setVisibility(View.VISIBLE);
					mEditText
							.setOnFocusChangeListener(new OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v,
										boolean hasFocus) {

									CheckCarInfo mInfo = (CheckCarInfo) v
											.getTag();
									EditText mEditText = (EditText) v;
									mInfo.licenseNo = mEditText.getText()
											.toString();
									getConfig().CHECKCAR_INFO_VERSION++;
								}
							});
				}
			}
		} else if (item.getTitle().equals("删除")) {
			for (int i = 0; i < mOtherCar_layout.getChildCount(); i++) {
				LinearLayout mLlayout = (LinearLayout) mOtherCar_layout
						.getChildAt(i);
				FrameLayout mFlayout = (FrameLayout) mLlayout.getChildAt(0);
				EditText mEditText = (EditText) mFlayout.getChildAt(0);
				Button mButton = (Button) mFlayout.getChildAt(1);
				if (v == mButton) {
					// Delete removes the row view, the car's photo files via setDeleteFile, the
					// list entry and the database record, then bumps both version counters.
					mOtherCar_layout.removeViewAt(i);

					CheckCarInfo mInfo = (CheckCarInfo) v.getTag();
					setDeleteFile(mInfo);
					getGlobalCheckInfo().checkCarList.remove(mInfo);

					mInfo.delete(getDBHelper().getWritableDatabase(),
							getGlobalCheckInfo().registNo, mInfo._id);

					mCarInfoVersion++;
					getConfig().CHECKCAR_INFO_VERSION = mCarInfoVersion;
					showToast("三者车" + mButton.getText().toString() + "已删除！", 0);
				}

			}
		}
		super.onCustContextMenuSelected(v, item);
	}

	@Override
	public void onBackPressed() {

		if (!isHaveText()) {
			showToast("请输入正确三者车车牌号！", 0);
		} else {
			changButtonState();
			backMethod();
		}

	}

	private void backMethod() {
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing CheckTabActivity in the task, closing the
		// activities above it instead of stacking a new one.
		Intent intent = new Intent(this, CheckTabActivity.class);
		putExtra(intent);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Gives a row's button the image background when any file exists under that car's photo
	 * folder.
	 */
	private void checkImage() {
		for (int i = 0; i < mOtherCar_layout.getChildCount(); i++) {
			LinearLayout mLlayout = (LinearLayout) mOtherCar_layout
					.getChildAt(i);
			FrameLayout mFlayout = (FrameLayout) mLlayout.getChildAt(0);
			for (int j = 0; j < mFlayout.getChildCount(); j++) {
				Button mButton = (Button) mFlayout.getChildAt(1);
				CheckCarInfo carInfo = (CheckCarInfo) mButton.getTag();
				String strFlag = String.valueOf(carInfo._id);
				if (haveImage(strFlag)) {
					mButton.setBackgroundResource(R.drawable.othercar_button_image);
				}

			}
		}
	}

	/**
	 * 是否有图片
	 */
	private boolean haveImage(String str) {
		CheckInfo checkInfo = getGlobalCheckInfo();
		// The folder is external storage msurvey/registNo/, then pathCheck(), the check id,
		// /othercar/ and the car _id.
		File path = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + checkInfo.registNo + "/" + pathCheck()
						+ getCheckId() + "/othercar" + "/" + str);
		boolean flag = false;

		flag = isHaveFile(path);

		return flag;
	}

	/**
	 * Recursive: true if path is a file, or a directory holding a file at any depth; missing paths
	 * and directories without files give false.
	 */
	public boolean isHaveFile(File path) {
		boolean flag = false;
		if (path.exists()) {
			if (path.isFile()) {
				flag = true;
			} else if (path.isDirectory()) {
				File[] files = path.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (isHaveFile(files[i])) {
						flag = true;
					}
				}
			}

		}
		return flag;
	}

	@Override
	protected void onPause() {
	    // Copies each button's text back into its tagged CheckCarInfo's licenseNo so that the
	    // shared list reflects the shown plates; rows without a tag are skipped.
	    for (int i = 0; i < mOtherCar_layout.getChildCount(); i++) {
		    LinearLayout ln = (LinearLayout)mOtherCar_layout.getChildAt(i);
		    Button btn = (Button)ln.findViewById(R.id.othercar_button_item);
		    CheckCarInfo carInfo = (CheckCarInfo)btn.getTag();
		    if (carInfo != null) {
		    	 carInfo.licenseNo = btn.getText().toString();
		    }
        }
		super.onPause();
	}
}
