/*
 * Photographs property-loss items for a survey case, using a camera preview, a list of loss items
 * from the global check info, and a horizontal strip of thumbnails read from the selected item's
 * folder on external storage. Choosing an item sets mSecondPath, which joins mFristPath to name
 * the folder msurvey/<registNo>/<pathCheck+checkId>/moneyprop/<propId>; showExistsImg loads that
 * folder into mMediaFileArray, and refrashView builds one thumbnail per index. A shot runs
 * autofocus, then jpegCallback saves the rotated image through ImageTool, and addFile either
 * appends it or replaces an entry, depending on reTakeIndex. In view-only mode (mGroup 2 or app
 * state 3) the capture controls are hidden, and photos are downloaded one at a time through two
 * chained NetTask requests. The flags isbuzy, reTakeIndex, isReTakeHaveclike, mName and
 * mName_retake are shared by the click handlers and the camera callbacks.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.CheckPropInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.ImageInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.BitmapCompressUtil;
import com.draberia.msurvey.util.ImageTool;
import com.draberia.msurvey.util.PhotoImageView;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.CustMenu;
import com.draberia.msurvey.widget.Panel;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements SurfaceHolder.Callback so the camera is opened, configured and released as the
 * preview surface is created, changed and destroyed.
 */
public class PicCollectMoneyTwoActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	private LinearLayout mLayout_takepicture, mLayout_retakepicture,
			mLayout_lamp, mLayout_back;

	private ImageButton mButton_add, mButton_next;

	private ImageView mImageView_image1, mImageView_image2, mIamgeView_image3,
			mImageView_preview, lamp_Image;

	private TextView text_Lamp;

	private SurfaceView mSurfaceView;

	private HorizontalScrollView mHorizontalScrollView;

	private LinearLayout mPictureLayout, layout_othercar;

	private Camera mCamera;

	private SurfaceHolder mHolder;

	private Panel panel;

	private CheckInfo mCheckInfo;

	/**
	 * Local copy of Config CHECKPROP_INFO_VERSION. onResume rebuilds the item list only when the
	 * two differ, and saveProp and the delete menu raise both together; starting at 0 means the
	 * first resume rebuilds unless the config value is also 0.
	 */
	private int mPropInfoVersion = 0;

	/**
	 * First folder level under the case folder for every photo stored here; the server download
	 * uses the same literal for photo type "4".
	 */
	private String mFristPath = "moneyprop";

	/**
	 * Second folder level, the selected item's propId. It is empty until an item is chosen, which
	 * the capture button checks, and it is set to "null" when the propId is empty.
	 */
	private String mSecondPath = "";

	/**
	 * Base name passed to ImageTool.saveImage; stored names are split on "-" and the second part
	 * is read as the order number, e.g. pic-3-picc.jpg gives 3.
	 */
	private String mFilename = "pic";

	/**
	 * Name of the thumbnail last opened for preview; while it is non-empty, jpegCallback treats
	 * the next shot as a replacement for that file.
	 */
	private String mName = "";

	/**
	 * Copy of mName taken when retake is pressed; while it is non-empty, the delete handler
	 * refuses to delete.
	 */
	private String mName_retake = "";

	/**
	 * Files of the current folder in display order; each index equals the id given to its
	 * thumbnail, image and delete views, so click handlers map back to entries by view id.
	 */
	public ArrayList<File> mMediaFileArray;

	/**
	 * Set when a thumbnail is opened, so jpegCallback rebuilds the path of the file to replace
	 * from the current folder and mName instead of asking ImageTool for its current file.
	 */
	private Boolean isFrist = false;

	/**
	 * -2 before any choice, -1 means the next photo is appended, and 0 or more is the index of the
	 * thumbnail the next photo replaces.
	 */
	private int reTakeIndex = -2;

	/**
	 * Set by the retake button; capture with reTakeIndex >= 0 is allowed only while it is set.
	 */
	private Boolean isReTakeHaveclike = false;

	/**
	 * Name field checked by isNullTextView before leaving or switching items. It starts as a
	 * placeholder TextView with non-empty text, so only a match with the configured car number
	 * fails the check until a row is added or edited.
	 */
	private TextView mLastTV;

	/**
	 * Set while a capture is in flight. It is cleared by addFile, by the error path of
	 * jpegCallback, by takePicture when no camera is open, and when isAddPicture refuses.
	 */
	private Boolean isbuzy = false;

	private int mOthercarNumber = 3;

	/**
	 * True while a newly added name row is being edited; the next click on an item, add or back
	 * saves it through saveProp instead of doing its usual action.
	 */
	private boolean isClickadd = false;

	/**
	 * 判断当前版本显示的图像是否为案件信息中获取的
	 */
	public static boolean isHaveMoney = false;

	int i = 0;

	/**
	 * Handles the three rows of the flash popup: it dismisses the popup, updates the label and
	 * icon, and passes the row id with the camera and preview to setLamp.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.lamp_lin_auto:
				text_Lamp.setText("自动");
				lamp_Image.setBackgroundResource(R.drawable.lamp_auto);
				setLamp(mCamera, mSurfaceView, R.id.lamp_lin_auto);
				break;
			case R.id.lamp_lin_of:
				text_Lamp.setText("打开");
				lamp_Image.setBackgroundResource(R.drawable.camera_lamp_on);
				setLamp(mCamera, mSurfaceView, R.id.lamp_lin_of);
				break;
			case R.id.lamp_lin_off:
				text_Lamp.setText("关闭");
				lamp_Image.setBackgroundResource(R.drawable.camera_lamp_off);
				setLamp(mCamera, mSurfaceView, R.id.lamp_lin_off);
				break;

			default:
				break;
			}

		}
	};

	// 点击选择损失物
	private View.OnClickListener onClickButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isNullTextView returns true when a usable name is present, so the negation shows the
			// toast when the field is empty or equals the configured car number.
			if (!isNullTextView()) {
				showToast("请输入损失物名称！", 0);
			} else if (isClickadd) {
				// A pending new row is saved first; that click selects no item.
				saveProp();
				isClickadd = false;
			} else {
				setPanelState(panel);
				otherBackgroud();
				changButtonState();
				v.setSelected(true);

				LinearLayout itemV = (LinearLayout) v;
				TextView mTV = (TextView) itemV.getChildAt(1);
				// Child 1 of the clicked row is the TextView whose tag is the CheckPropInfo set by
				// initProp.
				CheckPropInfo textInfo = (CheckPropInfo) mTV.getTag();
				String strID = textInfo.propId;
				mSecondPath = strID;
				// An empty propId would leave the path ending in "/", so the literal "null" folder
				// is used instead.
				if (strID.length() == 0) {
					mSecondPath = "null";
				}

				// Switching items clears the strip and leaves retake mode (-1 means append) before
				// the new folder is loaded.
				mPictureLayout.removeAllViews();
				reTakeIndex = -1;
				isReTakeHaveclike = false;
				mName = "";
				mName_retake = mName;
				// showExistsImg refills the strip from the new folder, and isCheck then sets the
				// placeholders from its file count.
				showExistsImg();
				isCheck();
				mSurfaceView.setVisibility(View.VISIBLE);
				mImageView_preview.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_collect_money_2);
		mCheckInfo = getGlobalCheckInfo();

		setTitle("财产损失照片");
		mLastTV = new TextView(this);
		mLastTV.setText("1111");

		// Without external storage no photo folder is usable, so an alert whose only button closes
		// the screen is shown, and no views are looked up.
		if (checkSdCard() == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setMessage(R.string.msg_no_sdcard);
			builder.setNegativeButton(R.string.back,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
		} else {

			mSurfaceView = (SurfaceView) findViewById(R.id.collectpic_preview_camera_money);
			mImageView_preview = (ImageView) findViewById(R.id.collectpic_preview_picture_money);
			mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.collect_move_money);

			// Registering the callback ties opening and releasing the camera to the preview
			// surface; push buffers is the surface type the camera preview needs on older platform
			// versions.
			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			mPictureLayout = (LinearLayout) findViewById(R.id.collect_movies_ll_money);
			mMediaFileArray = new ArrayList<File>();

			// findView must run after mSurfaceView is assigned, because it hides that view in
			// view-only mode, and before setListener and isCheck, which use the views it looks up.
			findView();
			setListener();
			isCheck();

			// In view-only mode photos come from the server; the static isHaveMoney flag skips the
			// download once a full set has been fetched in this process.
			if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {

				// 查询服务器拍摄图片
				if (!isHaveMoney) {// 确定当前版本没有加载过照片

					getPhotoInfo();
				}
			}
		}
	}

	@Override
	protected void onResume() {

		// The list is rebuilt only when the shared version changed, e.g. on the first resume or
		// after another screen edited it; the first row is then clicked so an item and its folder
		// are selected.
		if (mPropInfoVersion != getConfig().CHECKPROP_INFO_VERSION) {
			mPropInfoVersion = getConfig().CHECKPROP_INFO_VERSION;

			// checkSdCard also guards this block because layout_othercar is looked up only when
			// storage was available in onCreate.
			if (checkSdCard()) {
				initProp();

				if (layout_othercar.getChildCount() > 0) {
					// Each row is a FrameLayout whose child 0 holds the edit field and child 1 the
					// clickable label layout; performClick runs onClickButton.
					FrameLayout m = (FrameLayout) layout_othercar.getChildAt(0);
					LinearLayout mLayout_TextView = (LinearLayout) m
							.getChildAt(1);
					mLayout_TextView.performClick();
				}
			}
		}
		super.onResume();
	}

	/**
	 * 初始化受损物品的列表
	 */
	private void initProp() {
		// Rows are rebuilt from chkPropList in list order, and the edit and label views share one
		// CheckPropInfo tag, so edits and clicks reach the same object.
		layout_othercar.removeAllViews();

		for (int i = 0; i < getGlobalCheckInfo().chkPropList.size(); i++) {
			CheckPropInfo info = getGlobalCheckInfo().chkPropList.get(i);
			View m = View
					.inflate(this, R.layout.pic_collect_money_item, null);

			EditText mEditView = (EditText) m
					.findViewById(R.id.other_edittext_item);
			TextView mTextView = (TextView) m
					.findViewById(R.id.other_textview_item);

			mEditView.setText(info.lossItemName);
			mTextView.setText(info.lossItemName);

			layout_othercar.addView(m);

			mEditView.setTag(info);
			mTextView.setTag(info);

			// The label's parent LinearLayout is the click target and context-menu anchor;
			// onCreateCustContextMenu matches it against child 1 of each row.
			LinearLayout mLayout_TextView = (LinearLayout) mTextView
					.getParent();
			mLayout_TextView.setOnClickListener(onClickButton);
			registerForContextMenu(mLayout_TextView);

		}

	}

	/**
	 * 判断输入框中是否已填写损失物名称
	 */
	private boolean isNullTextView() {
		// Returns false for empty text or text equal to the configured car number, and true
		// otherwise.
		String str = mLastTV.getText().toString();

		if (str.length() == 0) {
			return false;
		} else {
			if (getConfig().getCarNumber().equals(str)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 改变受损物品子项的状态
	 */
	private void changButtonState() {

		// Copies each row's typed name into its label and shows the label; the first row with an
		// empty name stays in edit mode with focus and the loop stops there, so later rows keep
		// their current visibility.
		for (int i = 0; i < layout_othercar.getChildCount(); i++) {
			FrameLayout mLlayout = (FrameLayout) layout_othercar.getChildAt(i);

			LinearLayout mLayout_Edittext = (LinearLayout) mLlayout
					.getChildAt(0);
			LinearLayout mLayout_TextView = (LinearLayout) mLlayout
					.getChildAt(1);

			mLayout_Edittext.setVisibility(View.GONE);
			mLayout_TextView.setVisibility(View.VISIBLE);

			EditText mEidtText = (EditText) mLayout_Edittext.getChildAt(1);
			TextView mTextView = (TextView) mLayout_TextView.getChildAt(1);
			mTextView.setText(mEidtText.getText().toString());

			if (mTextView.getText().length() == 0) {
				mLayout_Edittext.setVisibility(View.VISIBLE);
				mLayout_TextView.setVisibility(View.GONE);
				mLayout_Edittext.requestFocus();
				break;
			} else {
				mLayout_TextView.setSelected(false);
			}

		}

	}

	/**
	 * Matches the three placeholder slots to the folder's file count: 0 shows all three and
	 * selects the first, 1 hides the first, 2 hides two, and 3 or more hide all. The fling
	 * velocity grows by 500 per file above two, e.g. 4 files fling at 1000 toward the newest
	 * thumbnails, while 2 give 0.
	 */
	private void isCheck() {
		int size = getFileSize();
		if (size == 0) {// 如果该类型图片个数为0
			mImageView_image1.setVisibility(View.VISIBLE);
			mImageView_image2.setVisibility(View.VISIBLE);
			mIamgeView_image3.setVisibility(View.VISIBLE);

			mImageView_image1.setSelected(true);
			mImageView_image2.setSelected(false);
			mIamgeView_image3.setSelected(false);
		} else if (size == 1) {// 如果该类型图片个数为1
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.VISIBLE);
			mIamgeView_image3.setVisibility(View.VISIBLE);

			mImageView_image2.setSelected(true);
			mIamgeView_image3.setSelected(false);
		} else if (size == 2) {// 如果该类型图片个数为2
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.GONE);
			mIamgeView_image3.setVisibility(View.VISIBLE);

			mIamgeView_image3.setSelected(true);
			mHorizontalScrollView.fling((size - 2) * 500);
		} else if (size > 2) {// 如果该类型图片个数之前大于2
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.GONE);
			mIamgeView_image3.setVisibility(View.GONE);
			mHorizontalScrollView.fling((size - 2) * 500);
		}

	}

	/**
	 * Counts entries in the current item's folder, creating it first so listFiles reads an
	 * existing directory; with mSecondPath empty the path is the moneyprop folder itself, so its
	 * item subfolders are counted.
	 */
	private int getFileSize() {
		CheckInfo info = getGlobalCheckInfo();
		File m = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + info.registNo + "/" + pathCheck()
						+ getCheckId() + "/" + mFristPath + "/" + mSecondPath);

		if (!m.exists()) {
			m.mkdirs();
		}

		File[] files = m.listFiles();

		return files.length;
	}

	/**
	 * 显示主车照片
	 */
	private void fristShow() {
		// Points the strip at the "maincar" folder and sets the main-car placeholder images.
		mSecondPath = "maincar";
		showExistsImg();
		mainBackgroud();
	}

	/**
	 * Looks up the views; view-only mode hides capture, retake, preview and flash and disables the
	 * placeholders, and the flash button is also hidden when the app reports no camera flash.
	 */
	private void findView() {

		panel = (Panel) findViewById(R.id.leftPanel1);

		layout_othercar = (LinearLayout) findViewById(R.id.layout_add_othercar);

		mImageView_image1 = (ImageView) findViewById(R.id.collect_image1_money);

		mImageView_image2 = (ImageView) findViewById(R.id.collect_image2_money);

		mIamgeView_image3 = (ImageView) findViewById(R.id.collect_image3_money);

		mLayout_takepicture = (LinearLayout) findViewById(R.id.collect_bt_takepicture_money);

		mLayout_retakepicture = (LinearLayout) findViewById(R.id.collect_bt_retakepicture_money);

		mLayout_back = (LinearLayout) findViewById(R.id.collect_bt_back_money);

		mLayout_lamp = (LinearLayout) findViewById(R.id.collect_bt_back_money_lamp);

		lamp_Image = (ImageView) findViewById(R.id.toggle_lamp_money);

		text_Lamp = (TextView) findViewById(R.id.text_lamp_money);

		if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {

			mLayout_takepicture.setVisibility(View.GONE);
			mLayout_retakepicture.setVisibility(View.GONE);

			mSurfaceView.setVisibility(View.GONE);
			mLayout_lamp.setVisibility(View.GONE);

			mImageView_image1.setEnabled(false);
			mImageView_image2.setEnabled(false);
			mIamgeView_image3.setEnabled(false);

		}

		mButton_add = (ImageButton) findViewById(R.id.collectpic_money_add);
		if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {

			mButton_add.setVisibility(View.GONE);
		}
		if (((MSurvey) getApplication()).isFeature_Camera_Flash() == false) {
			mLayout_lamp.setVisibility(View.GONE);
		}
		mButton_next = (ImageButton) findViewById(R.id.collectpic_money_next);
	}

	/**
	 * 保存新增的受损物品
	 */
	private void saveProp() {

		CheckPropInfo info = new CheckPropInfo();
		info.taskId = getCheckId();

		// New ids are one above the largest _id in the list, e.g. ids 2 and 7 give 8, and an empty
		// list gives 0; propId is the same number as text and names the item's photo folder.
		long id = 0;
		for (CheckPropInfo mInfo : getGlobalCheckInfo().chkPropList) {
			if (mInfo._id >= id) {
				id = mInfo._id + 1;
			}
		}
		info._id = id;
		info.propId = new StringBuilder().append(info._id).toString();

		// mLastTV is the field the add button pointed at the new row.
		info.lossItemName = mLastTV.getText().toString();
		getGlobalCheckInfo().chkPropList.add(info);
		// Raising both version copies keeps onResume from rebuilding again while the shared
		// counter records the change; initProp then redraws every row as a label.
		mPropInfoVersion++;
		getConfig().CHECKPROP_INFO_VERSION = mPropInfoVersion;

		initProp();

	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// 拍照
		mLayout_takepicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Capture needs a chosen item and no shot in flight, and in retake state the
				// retake button must have been pressed first.
				if (mSecondPath == "") {
					Toast.makeText(v.getContext(), "请选择拍摄损失物！",
							Toast.LENGTH_SHORT).show();
				} else if (isbuzy) {
					Toast.makeText(v.getContext(), "照相机正在工作中！！！",
							Toast.LENGTH_SHORT).show();
				} else if (reTakeIndex >= 0 && isReTakeHaveclike == false) {
					Toast.makeText(v.getContext(), "请先点击重拍按钮！",
							Toast.LENGTH_SHORT).show();
				} else if (reTakeIndex >= 0 && isReTakeHaveclike == true) {
					// Retake path: reTakeIndex stays set, so addFile replaces that entry.
					isbuzy = true;
					takePicture();
				} else {
					isbuzy = true;
					// New photo: isAddPicture gets the item's relative folder path, and when it
					// returns false the preview is restarted and the busy flag is cleared without
					// shooting.
					reTakeIndex = -1;
					if (isAddPicture(new StringBuilder().append(
							pathCheck()).append(getCheckId())
							.append("/").append(mFristPath).append("/")
							.append(mSecondPath).toString()) == true) {
						takePicture();
					} else {
						initCamera();
						isbuzy = false;
					}
				}
			}
		});
		// 重拍
		mLayout_retakepicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 and -2 both mean no thumbnail is selected.
				if (reTakeIndex == -1 || reTakeIndex == -2) {
					Toast.makeText(v.getContext(), "请选择要重拍的照片！",
							Toast.LENGTH_LONG).show();
				} else {
					if (isReTakeHaveclike == true) {
						Toast.makeText(v.getContext(), "请点击拍照键进行重拍！",
								Toast.LENGTH_LONG).show();
					}
					// Shows and restarts the live preview and arms retake; mName_retake copies
					// mName, which blocks deletions until a replacement or an item switch clears
					// it.
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					initCamera();
					setClearPhotoCache();
					isReTakeHaveclike = true;
					mName_retake = mName;
				}
			}
		});
		// 返回
		mLayout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNullTextView()) {
					showToast("请输入损失物名称！", 0);
				} else {
					// A pending new row is saved before returning; FLAG_ACTIVITY_CLEAR_TOP reuses
					// a running tab screen in the task and finishes the activities above it, this
					// one included.
					if (isClickadd) {
						saveProp();
						isClickadd = false;
					}
					Intent intent = new Intent(PicCollectMoneyTwoActivity.this,
							CheckTabActivity.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("back", 1);
					putExtra(intent);
					startActivity(intent);
				}
			}
		});
		// 添加受损物品
		mButton_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isNullTextView()) {
					showToast("请输入损失物名称！", 0);
				} else {

					// A second click on add saves the pending row; a first click collapses the
					// other rows and appends a new row in edit mode.
					if (isClickadd) {
						saveProp();
						isClickadd = false;
					} else {
						isClickadd = true;

						changButtonState();
						View m = View.inflate(v.getContext(),
								R.layout.pic_collect_money_item, null);

						EditText mEditView = (EditText) m
								.findViewById(R.id.other_edittext_item);
						TextView mTextView = (TextView) m
								.findViewById(R.id.other_textview_item);

						mEditView.setText("");
						layout_othercar.addView(m);

						LinearLayout layoutitemET = (LinearLayout) mEditView
								.getParent();
						LinearLayout layoutitemTV = (LinearLayout) mTextView
								.getParent();
						layoutitemET.setVisibility(View.VISIBLE);
						layoutitemTV.setVisibility(View.GONE);
						// The new field has no CheckPropInfo tag yet; saveProp reads its text, and
						// initProp then replaces it with a tagged row.
						mLastTV = mEditView;

						// 点击选择损失物
						layoutitemTV.setOnClickListener(onClickButton);
						registerForContextMenu(layoutitemTV);
					}

				}

			}
		});
		// 下一步
		mButton_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNullTextView()) {
					showToast("请输入损失物名称！", 0);
				} else {
					// The camera is released before the next screen starts; surfaceDestroyed later
					// finds mCamera null and skips its own release.
					setPanelState(panel);
					if (mCamera != null) {
						mCamera.release();
						mCamera = null;
					}
					Intent intent = new Intent();
					putExtra(intent);
					intent.setClass(PicCollectMoneyTwoActivity.this,
							PicCollectPeopleActivity.class);
					startActivity(intent);
				}

			}
		});
		// 第一张占位图片
		mImageView_image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each placeholder switches to append mode, clears the thumbnail selection and
				// mName, and restarts the preview, so the next shot is a new photo.
				changeState();
				v.setSelected(true);
				mIamgeView_image3.setSelected(false);
				mImageView_image2.setSelected(false);
				reTakeIndex = -1;
				mSurfaceView.setVisibility(View.VISIBLE);
				mImageView_preview.setVisibility(View.GONE);
				initCamera();
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
						Toast.LENGTH_SHORT).show();
				mName = "";
				mName_retake = mName;
			}
		});
		// 第二张占位图片
		mImageView_image2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the first placeholder, with this slot selected.
				changeState();
				v.setSelected(true);
				mIamgeView_image3.setSelected(false);
				mImageView_image1.setSelected(false);
				reTakeIndex = -1;
				mSurfaceView.setVisibility(View.VISIBLE);
				mImageView_preview.setVisibility(View.GONE);
				initCamera();
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
						Toast.LENGTH_SHORT).show();
				mName = "";
				mName_retake = mName;
			}
		});
		// 第三张占位图片
		mIamgeView_image3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the first placeholder, with this slot selected.
				changeState();
				v.setSelected(true);
				mImageView_image2.setSelected(false);
				mImageView_image1.setSelected(false);
				reTakeIndex = -1;
				mSurfaceView.setVisibility(View.VISIBLE);
				mImageView_preview.setVisibility(View.GONE);
				initCamera();
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
						Toast.LENGTH_SHORT).show();
				mName = "";
				mName_retake = mName;
			}
		});

		mLayout_lamp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getPopupWindow builds popupWindow with clickListener; it is anchored top-right,
				// offset by the button's left edge and height.
				getPopupWindow(R.style.AnimationUpDown, clickListener);
				popupWindow.showAtLocation(mLayout_lamp, Gravity.RIGHT
						| Gravity.TOP, mLayout_lamp.getLeft(),
						mLayout_lamp.getHeight());

			}
		});
	}

	/**
	 * Each strip entry is a LinearLayout whose first child is a FrameLayout holding the image and
	 * delete views; only the ImageViews lose their selection.
	 */
	private void changeState() {
		for (int i = 0; i < mPictureLayout.getChildCount(); i++) {
			LinearLayout vLinearLayout = (LinearLayout) mPictureLayout
					.getChildAt(i);
			FrameLayout vFrameLayout = (FrameLayout) vLinearLayout
					.getChildAt(0);
			for (int j = 0; j < vFrameLayout.getChildCount(); j++) {
				View vItem = vFrameLayout.getChildAt(j);
				if (vItem instanceof ImageView) {
					vItem.setSelected(false);
				}
			}
		}
	}

	/**
	 * 查询已存在的照片
	 */
	private void showExistsImg() {
		CheckInfo info = getGlobalCheckInfo();

		// removeAll on the list itself empties it. Thumbnails are added without clearing
		// mPictureLayout, so callers remove its views first.
		mMediaFileArray.removeAll(mMediaFileArray);
		File m = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + info.registNo + "/" + pathCheck()
						+ getCheckId() + "/" + mFristPath + "/" + mSecondPath);
		if (m.exists()) {

			File[] files = m.listFiles();
			// Files are ordered by the number in their name, so strip positions follow shooting
			// order.
			files = getOrderFile(files);
			if (files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					mMediaFileArray.add(files[i]);
				}
			}

			for (int i = 0; i < mMediaFileArray.size(); i++) {
				refrashView(i);
			}
		}

	}

	/**
	 * 按文件名中的序号排序
	 */
	private File[] getOrderFile(File[] files) {
		// Bubble sort in place, ascending by the number after the first "-": pic-10, pic-2, pic-7
		// order as 2, 7, 10, where a text sort would put 10 first.
		for (int i = 0; i < files.length; i++) {
			for (int j = 0; j < files.length - i - 1; j++) {
				if (getId(files[j]) > getId(files[j + 1])) {// 比较两个整数的大小
					File fTmp = files[j];
					files[j] = files[j + 1];
					files[j + 1] = fTmp;
				}
			}
		}
		return files;
	}

	/**
	 * 从文件名中得到序号
	 */
	private long getId(File f) {
		// "pic-12-picc.jpg" splits into pic, 12, picc.jpg and gives 12.
		return Long.valueOf(f.getName().split("-")[1]);
	}

	/**
	 * -1 appends one thumbnail; 0 or more replaces that entry and rebuilds the whole strip, since
	 * view ids are positions, then leaves retake mode; any other value only refreshes
	 * placeholders. Each case ends by clearing the busy flag.
	 */
	private void addFile(File file, int index) {

		if (index == -1) {
			mMediaFileArray.add(file);
			refrashView(mMediaFileArray.size() - 1);
		} else if (index > -1) {
			/**
			 * 重拍状态
			 */
			mMediaFileArray.remove(index);
			mMediaFileArray.add(index, file);

			mPictureLayout.removeAllViews();

			for (int i = 0; i < mMediaFileArray.size(); i++) {
				refrashView(i);
			}

			changeState();

			reTakeIndex = -1;
			mSurfaceView.setVisibility(View.VISIBLE);
			mImageView_preview.setVisibility(View.GONE);
			isReTakeHaveclike = false;
			mName = "";
			mName_retake = mName;

		}

		isCheck();
		isbuzy = false;

	}

	/**
	 * position becomes the id of the root, image and delete views, so handlers index
	 * mMediaFileArray by getId; it must be a valid index. Delete is hidden in view-only mode.
	 */
	private void refrashView(int position) {

		View view = View.inflate(this, R.layout.itempic_piccollect, null);

		view.setId(position);

		PhotoImageView imgV = (PhotoImageView) view
				.findViewById(R.id.movie_image_collect);

		File file = mMediaFileArray.get(position);

		imgV.setFile(file);

		imgV.setCache(getPhotoCache());

		mPictureLayout.addView(view);

		View img = view.findViewById(R.id.movie_image_collect);

		img.setId(position);

		img.setOnClickListener(onClickImage);

		View del = view.findViewById(R.id.btn_delete_collect);

		del.setId(position);

		del.setOnClickListener(onClickDelete);

		if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {

			del.setVisibility(View.GONE);
		}
	}

	// 点击图片查看图片
	private View.OnClickListener onClickImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opening a thumbnail shows it in place of the preview and makes it the retake target;
			// isReTakeHaveclike is reset, so retake must be pressed again before shooting.
			isReTakeHaveclike = false;
			changeState();
			mImageView_image1.setSelected(false);
			mImageView_image2.setSelected(false);
			mIamgeView_image3.setSelected(false);
			v.setSelected(true);

			int id = v.getId();
			reTakeIndex = id;
			mSurfaceView.setVisibility(View.GONE);
			mImageView_preview.setVisibility(View.VISIBLE);
			File file = mMediaFileArray.get(id);

			String[] s = file.getParent().split("/");

			if (s.length == 5) {
				mSecondPath = s[4];
			}
			if (s.length == 6) {
				mSecondPath = s[4];
			}

			Bitmap bm = bitmapFactorySet(file);
			mImageView_preview.setImageBitmap(bm);
			mName = file.getName();
			// Tells jpegCallback to rebuild the replaced file's path from the folder and mName.
			isFrist = true;
		}
	};

	/**
	 * 删除照片
	 */
	private View.OnClickListener onClickDelete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Refused while retake is armed, since deleting would shift the index the replacement
			// targets.
			if (mName_retake != "") {
				Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！",
						Toast.LENGTH_SHORT).show();
			} else {
				int id = v.getId();
				File f = mMediaFileArray.get(id);

				// Deletion goes ahead only when isDeteleType returns false.
				if (isDeteleType(f) == false) {
					// Deleting the photo being previewed returns to capture mode.
					if (f.getName().toString().equals(mName)) {
						reTakeIndex = -1;
						mSurfaceView.setVisibility(View.VISIBLE);
						mImageView_preview.setVisibility(View.GONE);
						initCamera();
						Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
								Toast.LENGTH_SHORT).show();
						mName = "";
						mName_retake = mName;
					}
					// The strip is rebuilt from disk, so later entries shift down by one.
					mPictureLayout.removeAllViews();
					f.delete();
					setClearPhotoCache();
					showExistsImg();
					// e.g. deleting index 1 while index 3 is selected moves the target to 2.
					if (reTakeIndex > id) {
						reTakeIndex--;
					}
					isCheck();
				}

			}

		}

	};

	// 对焦完成后拍照
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The picture is taken whether or not focus succeeded.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};

	/**
	 * The shutter and raw callbacks do nothing; only jpegCallback handles image data.
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] _data, Camera _camera) {
		}
	};

	// 拍照并保存
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] _data, Camera _camera) {

			CheckInfo info = getGlobalCheckInfo();

			int retakeFlag = 0;
			int id = -1;

			System.out.println("jpegCallback--1");

			// Replacement: the old file is found, and a non-"-1" index from getIndexOfRetake is
			// passed to ImageInfo.updateIndexData with its path and the current time; the file is
			// then deleted, and the id from getPhotoId plus retakeFlag 1 go to saveImage.
			if (mName != "") {

				File m;
				if (isFrist) {
					m = new File(Environment.getExternalStorageDirectory()
							+ "/msurvey/" + info.registNo + "/" + pathCheck()
							+ getCheckId()
							+ "/" + mFristPath + "/" + mSecondPath, mName);
					isFrist = false;
				} else {
					m = ImageTool.getcurrentFile();
				}

				retakeFlag = 1;
				String index = getIndexOfRetake(m);
				if (!index.equals("-1")) {// 重拍模式新拍摄的照片
					long currentTime = System.currentTimeMillis();
					ImageInfo.updateIndexData(getDBHelper().getWritableDatabase(),
							getCheckId(), m.getAbsolutePath(), index,
							currentTime);
				}

				m.delete();
				id = getPhotoId(mName);
			}

			try {

				// JPEG data over 60 KB (61440 bytes) goes through
				// BitmapCompressUtil.computeSampleSize; smaller data is used as decoded.
				int byteLen = _data.length;// 原来照片大小
				int picFieSizeLimit = 60 * 1024;
				Bitmap bmp = BitmapFactory.decodeByteArray(_data, 0,
						_data.length);
				if (byteLen > picFieSizeLimit) {
					bmp = BitmapCompressUtil.computeSampleSize(bmp);
				}
				Matrix matrix = new Matrix();
				// Rotating by 90 degrees matches the 90-degree preview orientation set in
				// surfaceCreated.
				matrix.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
				// Stored under registNo/<pathCheck+checkId>/moneyprop/<item> with base name "pic"
				// at quality 80.
				ImageTool
						.saveImage(getDBHelper().getWritableDatabase(),
								bmp,
								new StringBuilder()
										.append(info.registNo)
										.append("/")
										.append(pathCheck())
										.append(getCheckId())
										.append("/")
										.append(mFristPath)
										.append("/")
										.append(mSecondPath)
										.toString(),
								mFilename, 80, id, setImageInfo(),
								retakeFlag);

				// getArriveTime is called only when the app reports arrival flag 1 and state 1.
				if (((MSurvey) getApplication()).getIsArrivaled() == 1
						&& ((MSurvey) getApplication()).state == 1) {
					getArriveTime();
				}

				setOOM(bmp);
			} catch (Exception e) {
				e.printStackTrace();
				// Reload from the folder and leave retake mode; a retake's old file is gone already.
				reTakeIndex = -1;
				isReTakeHaveclike = false;
				mName = "";
				mName_retake = mName;
				mPictureLayout.removeAllViews();
				showExistsImg();
				isCheck();
				initCamera();
				isbuzy = false;
				return;
			}

			// ImageTool's current file goes into the strip; reTakeIndex picks append (-1) or
			// replacement.
			File m = ImageTool.getcurrentFile();

			addFile(m, reTakeIndex);

			// The camera stops its preview after takePicture, so it is restarted for the next
			// shot.
			initCamera();
			// Location is started once, with mode 2, and the global flag set to 1 keeps later
			// shots from starting it again.
			if (Config.GPS_INFO == 0) {
				startLocation(2);
				Config.GPS_INFO = 1;
			}

		}
	};

	/**
	 * 拍照
	 */
	private void takePicture() {
		// Autofocus starts the capture chain; without a camera the busy flag is cleared at once,
		// so the button does not stay locked.
		if (null != mCamera) {
			mCamera.autoFocus(mAutoFocusCallback);
		} else {
			isbuzy = false;
		}
	}

	/**
	 * Each surface change reapplies the JPEG format and restarts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// 初始化摄像头的属性
		initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the default camera onto this surface; on failure the handle is released and
		// nulled, so later calls skip it.
		try {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
		} catch (Exception ex) {
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the preview before release and nulls the handle so onDestroy does not release it
		// twice.
		stopCamera();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	private void stopCamera() {
		if (null != mCamera) {
			try {
				mCamera.stopPreview();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// 设置相机参数并开始预览
	private void initCamera() {
		// Reapplies the JPEG format, starts the preview and passes the flash icon, label and
		// camera to setLampInfo; errors are printed and the preview stays as it was.
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				setLampInfo(lamp_Image, text_Lamp, mCamera);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

	}

	@Override
	protected void onCreateCustContextMenu(CustMenu custMenu, View v) {

		// Edit and delete are offered only when the pressed view is a row's label layout.
		for (int i = 0; i < layout_othercar.getChildCount(); i++) {
			FrameLayout m = (FrameLayout) layout_othercar.getChildAt(i);
			LinearLayout mButton = (LinearLayout) m.getChildAt(1);

			if (v == mButton) {
				custMenu.add("编辑");
				custMenu.add("删除");
			}
		}

		super.onCreateCustContextMenu(custMenu, v);
	}

	@Override
	protected void onCustContextMenuSelected(View v, CustMenu.CustMenuItem item) {

		if (item.getTitle().equals("编辑")) {

			// Edit puts the row in edit mode and points mLastTV at its field; on focus loss the
			// text goes into the tagged CheckPropInfo, and only the config version rises, so it
			// differs from mPropInfoVersion and the next onResume rebuilds the list.
			for (int i = 0; i < layout_othercar.getChildCount(); i++) {
				FrameLayout mFlayout = (FrameLayout) layout_othercar
						.getChildAt(i);
				LinearLayout mEditText = (LinearLayout) mFlayout.getChildAt(0);
				LinearLayout mButton = (LinearLayout) mFlayout.getChildAt(1);
				if (v == mButton) {

					mButton.setVisibility(View.GONE);
					mEditText.setVisibility(View.VISIBLE);
					mLastTV = (EditText) mEditText.getChildAt(1);

					mLastTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus == false) {
								CheckPropInfo info = (CheckPropInfo) v.getTag();
								EditText edText = (EditText) v;
								info.lossItemName = edText.getText().toString();
								getConfig().CHECKPROP_INFO_VERSION++;
							}
						}
					});
				}

			}

		} else if (item.getTitle().equals("删除")) {

			// Rows are matched by the same label layout, child 1, used when the menu was built.
			for (int i = 0; i < layout_othercar.getChildCount(); i++) {
				FrameLayout mFlayout = (FrameLayout) layout_othercar
						.getChildAt(i);
				LinearLayout mButton = (LinearLayout) mFlayout.getChildAt(1);
				TextView childAt = (TextView) mButton.getChildAt(1);
				if (v == mButton) {

					LinearLayout buttonLayot = (LinearLayout) v;
					TextView button = (TextView) buttonLayot.getChildAt(1);

					// The view, the list entry and the item's photo folder are removed (the rows
					// follow the list at the next save), and both version copies move together.
					layout_othercar.removeViewAt(i);

					CheckPropInfo info = (CheckPropInfo) button.getTag();

					getGlobalCheckInfo().chkPropList.remove(info);

					info.delete(getDBHelper().getWritableDatabase(), getGlobalCheckInfo().registNo);

					mPropInfoVersion++;
					getConfig().CHECKPROP_INFO_VERSION = mPropInfoVersion;

				}

			}

		}

		super.onCustContextMenuSelected(v, item);
	}

	/**
	 * Deletes a folder's contents depth first, then the folder; a missing path only prints a
	 * message.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			System.out.println("所删除的文件不存在！" + '\n');
		}
	}

	@Override
	public void onBackPressed() {
		// Same navigation as the back button, but without the name check or saving a pending row.
		Intent intent = new Intent(PicCollectMoneyTwoActivity.this,
				CheckTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("back", 1);
		putExtra(intent);
		startActivity(intent);
	}

	/**
	 * Three parallel lists, one index per photo to download: target folder, server photoId and
	 * order number.
	 */
	private ArrayList<File> photoFileList = new ArrayList<File>();
	private ArrayList<String> photoServerIdList = new ArrayList<String>();
	private ArrayList<String> photoIdList = new ArrayList<String>();

	/**
	 * Index of the next photo to request.
	 */
	private int mPhontoPos = 0;

	/**
	 * 获取照片信息
	 */
	private void getPhotoInfo() {

		NetTask taskPhoto = new NetTask("0103007") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				// Each photo element gives its type, order number, server id and propId; only type
				// "4" gets a path.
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
					String str_propId = XMLHelper.get(e, "propId");

					if ("4".equals(str_type)) {
						// 照片分类：moneyprop、损失物ID
						strPath1 = "moneyprop";

						for (int j = 0; j < getGlobalCheckInfo().chkPropList
								.size(); j++) {
							CheckPropInfo info = getGlobalCheckInfo().chkPropList
									.get(j);
							if (str_propId.trim().equals(info.propId.trim())) {
								strPath2 = String.valueOf(info.propId.trim());
							}
						}

					}

					// The path joins four parts with "/", e.g. "moneyprop/12//"; a photo that is
					// not type "4" gives "///", length 3, which the check below skips, while any
					// type "4" photo passes it.
					String path = new StringBuilder().append(strPath1)
							.append("/").append(strPath2).append("/")
							.append(strPath3).append("/").append(strPath4)
							.toString();

					CheckInfo info = getGlobalCheckInfo();
					File f = new File(Environment.getExternalStorageDirectory(),
							new StringBuilder().append("msurvey/")
									.append(info.registNo).append("/")
									.append(pathCheck()).append(getCheckId())
									.append("/").append(path).toString());
					System.out.println(f.getPath());
					// 将返回的图片id，图片类型，图片在服务器上的id存到本地

					if (!f.exists()) {
						f.mkdirs();
					}
					if (path.length() > 3) {
						photoFileList.add(f);
						photoServerIdList.add(str_id);
						photoIdList.add(str_photoId);
					}

				}
				// 开始逐张下载照片
				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos++;
				}

			}
		};

		// taskId is sent only outside group 2; registNo is sent for every mode.
		if (mGroup != 2) {
			taskPhoto.addParameter("taskId", Long.valueOf(mCheckInfo._id));
		}
		taskPhoto.addParameter("registNo", mCheckInfo.registNo);
		sendTask(taskPhoto);
	}

	/**
	 * 获取照片数据
	 */
	private void getPhotoDate() {

		// The values are copied into finals because mPhontoPos changes before the response
		// arrives.
		final File f = photoFileList.get(mPhontoPos);
		final String str_photoId = photoIdList.get(mPhontoPos);
		final String str_id = photoServerIdList.get(mPhontoPos);

		NetTask taskPhotoDate = new NetTask("0103014") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photo = XMLHelper.getSub(result, "photo");
				String str_photo = XMLHelper.get(photo, "imageDataBase64");
				try {
					byte[] photoInfo = Base64.decode(str_photo);
					Bitmap mBitmap = Bytes2Bimap(photoInfo);

					// Named pic-<order>-picc.jpg so getId reads the order number; a file that
					// already exists is kept.
					File currentPic = new File(f, "pic-" + str_photoId
							+ "-picc.jpg");
					if (!currentPic.exists()) {

						ImageTool.writeJpegOrDelete(mBitmap, currentPic, 80);

					}

					// mPhontoPos already points past the photo just handled, so it equals the
					// list size only for the last one. With 3 photos the positions go 0→1,
					// 1→2, 2→3, and 3 == 3 ends the loop. This branch runs once the last
					// photo is handled, whether or not it was newly written.
					if (mPhontoPos == photoFileList.size()) {// 所有照片已下载完成
						isHaveMoney = true;
						mPictureLayout.removeAllViews();
						showExistsImg();
						isCheck();
					}

				} catch (Exception e1) {
					// A failed decode or write is printed, and the chain still continues below.
					e1.printStackTrace();
				}

				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos++;
				}
			}
		};

		// 接口参数
		taskPhotoDate.addParameter("photoId", str_id);
		// Request "0103014" is keyed by the server photoId, not by the order number.
		sendTask(taskPhotoDate);
	}

	/**
	 * 判断数组中是否包含指定值
	 */
	private boolean iscontent(int a, int[] idNumber) {
		// Linear search that stops at the first match; an empty array gives false.
		boolean b = false;
		for (int i = 0; i < idNumber.length; i++) {
			if (a == idNumber[i]) {
				b = true;
				break;

			}
		}

		return b;
	}

	/**
	 * 设置主车界面显示
	 */
	private void mainBackgroud() {
		// All three placeholders show the main-car image.
		mImageView_image1.setImageResource(R.drawable.camera_maincar);
		mImageView_image2.setImageResource(R.drawable.camera_maincar);
		mIamgeView_image3.setImageResource(R.drawable.camera_maincar);
	}

	/**
	 * 设置三者信息界面显示
	 */
	private void otherBackgroud() {
		// All three placeholders show the other-party image; choosing a loss item sets this.
		mImageView_image1.setImageResource(R.drawable.camera_other);
		mImageView_image2.setImageResource(R.drawable.camera_other);
		mIamgeView_image3.setImageResource(R.drawable.camera_other);
	}

	private void threedBackground() {
		// All three placeholders show the default image.
		mImageView_image1.setImageResource(R.drawable.img_default);
		mImageView_image2.setImageResource(R.drawable.img_default);
		mIamgeView_image3.setImageResource(R.drawable.img_default);
	}

}
