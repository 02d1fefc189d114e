/*
 * Captures property-loss photos with the device camera, saves them into per-case folders on
 * external storage and shows them as a horizontal thumbnail strip. Photos go under
 * msurvey/registNo/pathCheck()+checkId/money/mSecondPath, where mSecondPath is "maincar", "other"
 * or a car's _id picked with the buttons at the top; most handlers rebuild the strip through
 * showExistsImg and then isCheck. A shot runs autofocus, then jpegCallback, which compresses,
 * rotates and saves through ImageTool and then appends or replaces a strip entry in addFile. The
 * fields reTakeIndex, isReTakeHaveclike, mName and isbuzy carry the retake state that these
 * handlers share. In read-only mode (mGroup 2 or app state 3) the capture controls are hidden and
 * existing photos are downloaded through two chained network tasks.
 */
package com.draberia.msurvey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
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
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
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
 * 现场查勘-财产损失照片采集页
 */ 
public class PicCollectMoneyActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	/**
	 * Set to true once every downloaded photo has been written; onCreate skips the download while
	 * it is true, and because it is static it holds for later instances in the same process.
	 */
	public static boolean isHaveMoney = false;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private ImageView mImageView_preview;
	private LinearLayout mLayout_takepicture;
	private LinearLayout mLayout_back;
	private LinearLayout mLayout_retakepicture;
	private LinearLayout mLayout_lamp;
	private ImageView mImageView_image1;
	private ImageView mImageView_image2;
	private ImageView mIamgeView_image3;
	private ImageView lamp_Image;
	private CheckInfo mCheckInfo;
	private LinearLayout layout_othercar;
	private LinearLayout mPictureLayout;
	private HorizontalScrollView mHorizontalScrollView;
	private TextView mLastTV;
	private TextView text_Lamp;
	private Button mButton_maincar;
	private ImageButton mButton_add;
	private Button mButton_other;
	private ImageButton mButton_next;
	private Panel panel;
	/**
	 * Compared with the shared CHECKCAR_INFO_VERSION in onResume; the other-car rows are rebuilt
	 * only when the two differ.
	 */
	private int mCarInfoVersion = 0;
	private String mFristPath = "money";
	/**
	 * Subfolder under "money" for the current section; the take button refuses to shoot while it
	 * is empty.
	 */
	private String mSecondPath = "";
	private String mFilename ="pic";
	/**
	 * Name of the photo picked from the strip; when it is non-empty, jpegCallback treats the next
	 * shot as a replacement for that file.
	 */
	private String mName = "";
	/**
	 * Copy of mName made when the retake button is pressed; while it is non-empty, deleting is
	 * refused.
	 */
	private String mName_retake = "";
	/**
	 * Set by a thumbnail click so jpegCallback builds the old file's path from the folder fields
	 * instead of asking ImageTool for its current file.
	 */
	private Boolean isFrist = false;
	/**
	 * -2 before anything is chosen, -1 for new-photo mode, and 0 or more for the strip index of
	 * the photo to replace.
	 */
	private int reTakeIndex = -2;
	/**
	 * True once the retake button has armed a replacement; the take button needs it whenever
	 * reTakeIndex is 0 or more.
	 */
	private Boolean isReTakeHaveclike = false;
	/**
	 * Blocks a second shot while one is in progress; addFile, the error path in jpegCallback, the
	 * cancelled-add branch and takePicture without a camera clear it.
	 */
	private Boolean isbuzy = false;

	/**
	 * Files of the current subfolder in getId order; each position equals the view id that
	 * refrashView gives its thumbnail and delete button.
	 */
	public ArrayList<File> mMediaFileArray;
	
	private int mOthercarNumber = 3;
	
	/**
	 * True while a newly added plate box is open; the next click on most buttons saves that plate
	 * and does nothing else.
	 */
	private boolean isClickadd = false;

	int i = 0;
	
	//点击灯光设置
	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 关闭窗口
			popupWindow.dismiss(); 
			switch (v.getId()) {
			case R.id.lamp_lin_auto:
				text_Lamp.setText("自动");
				lamp_Image.setBackgroundResource(R.drawable.lamp_auto);
				setLamp(mCamera,mSurfaceView,R.id.lamp_lin_auto);
				break;
			case R.id.lamp_lin_of:
				text_Lamp.setText("打开");
				lamp_Image.setBackgroundResource(R.drawable.camera_lamp_on);
				setLamp(mCamera,mSurfaceView,R.id.lamp_lin_of);
				break;
			case R.id.lamp_lin_off:
				text_Lamp.setText("关闭");
				lamp_Image.setBackgroundResource(R.drawable.camera_lamp_off);
				setLamp(mCamera,mSurfaceView,R.id.lamp_lin_off);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Click on an other-car row: makes that car's _id the subfolder and reloads its photos in
	 * new-photo mode.
	 */
	private View.OnClickListener onClickButton = new View.OnClickListener() {
		public void onClick(View v) {
			// 添加面板关闭
			if (isNullTextView() == false) {
				showToast("请输入正确车牌号！",0);
			} else {
				if (isClickadd == true) {
					saveOtherCar();
					isClickadd = false;
				}else {
					int id = v.getId();
					setPanelState(panel);
					otherBackgroud();
					mButton_maincar.setSelected(false);
					mButton_other.setSelected(false);
					changButtonState();
					v.setSelected(true);
					// The row's text layout holds the TextView at child 1, and initOtherCar tags
					// that TextView with the row's CheckCarInfo.
					LinearLayout itemV = (LinearLayout) v;
					TextView mTV=(TextView) itemV.getChildAt(1);
					CheckCarInfo text=(CheckCarInfo)mTV.getTag();
					String strID = String.valueOf(text._id);
					mSecondPath = strID;
					if (strID.length() == 0) {
						mSecondPath ="null";
					}
					// The old thumbnails are removed first because showExistsImg only adds views.
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					mName = "";
					mName_retake = mName;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Delete button on a thumbnail; its view id is the index into mMediaFileArray.
	 */
	private View.OnClickListener onClickDelete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mName_retake!=""){
				Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！",
						Toast.LENGTH_SHORT).show();
			}else {
				int id = v.getId();
				File f1 = mMediaFileArray.get(id);
				// The file is removed only when isDeteleType returns false.
				if (isDeteleType(f1) == false) {
					// If the deleted file is the one being previewed, the screen falls back to the
					// live camera in new-photo mode.
					if (f1.getName().toString().equals(mName)) {
						reTakeIndex = -1;
						mSurfaceView.setVisibility(View.VISIBLE);
						mImageView_preview.setVisibility(View.GONE);
						initCamera();
						Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
								Toast.LENGTH_SHORT).show();
						mName = "";
						mName_retake=mName;
					}
					mPictureLayout.removeAllViews();
					f1.delete();
					// The photo cache is cleared so that bitmaps cached for the old positions are
					// not reused after the reload.
					setClearPhotoCache();
					showExistsImg();//显示现有图片
					// Indices move after a deletion, so the previewed photo is found again by
					// name; with [a, b, c] and c previewed at 2, deleting a leaves c at index 1.
					if (reTakeIndex >= 0) {
						for (int k = 0; k < mMediaFileArray.size(); k++) {
							if (mMediaFileArray.get(k).getName().equals(mName)) {
								reTakeIndex = k;
							}
						}
					}
					isCheck();
				}
			}
		}
	};

	/**
	 * Thumbnail click: shows the stored photo in place of the live preview and selects it as the
	 * retake target.
	 */
	private View.OnClickListener onClickImage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
			// The parent path is split on "/"; "/x/y/z/w" gives ["", "x", "y", "z", "w"], length
			// 5, so s[4] is "w".
			String[] s = file.getParent().split("/");
			// 判断路径字符串的长度
			if (s.length == 5) {
				mSecondPath = s[4];
			}
			if (s.length == 6) {
				mSecondPath = s[4];
			}
			Bitmap bm = bitmapFactorySet(file);
			mImageView_preview.setImageBitmap(bm);
			mName = file.getName();
			isFrist = true;
		}
	};

	/**
	 * The picture is taken whether or not focusing succeeded.
	 */
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * Receives the JPEG bytes, stores the photo and updates the strip; a replacement deletes the
	 * old file before the new one is saved.
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			CheckInfo info = getGlobalCheckInfo();
			int retakeFlag = 0;
			int id;
			File f;
			System.out.println("jpegCallback--1");
			// A non-empty mName means a retake: the old file is located, its index data is
			// updated, it is deleted, and its photo id is kept for the new file.
			if (mName != "") { 
				if (isFrist) {
					f = new File(Environment.getExternalStorageDirectory() + "/msurvey/"
							+ info.registNo + "/" + pathCheck()+ getCheckId() + "/" + mFristPath
							+ "/" + mSecondPath, mName);
					isFrist = false;
				} else {
					f = ImageTool.getcurrentFile();
				}
				retakeFlag = 1;
				String index = getIndexOfRetake(f);  
				if (!index.equals("-1")) { 
					long currentTime = System.currentTimeMillis();
					// Records the index returned for the old file with the current time before
					// that file is deleted.
					ImageInfo.updateIndexData(getDBHelper().getWritableDatabase(), getCheckId(), f.getAbsolutePath(), index, currentTime);
				}
				f.delete();
				id = getPhotoId(mName);//获取照片Id
			} else {
				// An id of -1 asks saveImage to treat the photo as new.
				id = -1;
			}

			try {
				int byteLen = data.length;
				// 60 * 1024 = 61440 bytes; a 100 KB JPEG goes past this and is scaled down by
				// computeSampleSize before it is rotated.
				int picFieSizeLimit = 60 * 1024;
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				//判断照片大小如果大于60k则按照图片宽和高进行压缩;
				if (byteLen > picFieSizeLimit) {
					bmp = BitmapCompressUtil.computeSampleSize(bmp);
				}
				Matrix matrix = new Matrix();
				// A 90-degree turn matches the display orientation set in surfaceCreated, so the
				// saved photo looks like the preview.
				matrix.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp
						.getWidth(), bmp.getHeight(), matrix, true); 
				// Saved under the relative case folder with quality 80, the reused or -1 id and
				// the retake flag.
				ImageTool.saveImage(
						getDBHelper().getWritableDatabase(),
						bmp,
						info.registNo + "/" + pathCheck()
								+ getCheckId() + "/" + mFristPath + "/"
								+ mSecondPath, mFilename, 80, id, setImageInfo(), retakeFlag);
				// The arrival time is recorded only when both the arrival flag and the app state
				// equal 1.
				if (((MSurvey)getApplication()).getIsArrivaled() == 1 && ((MSurvey)getApplication()).state == 1) {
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
			// ImageTool reports the file just written, and addFile places it at reTakeIndex, which
			// is -1 for a new photo.
			f = ImageTool.getcurrentFile();
			addFile(f, reTakeIndex);
			initCamera();
			// Location is started once and the global flag is set so later shots do not start it
			// again.
			if (Config.GPS_INFO == 0) {
				startLocation(2);
				Config.GPS_INFO = 1;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.pic_collect_money);
		mCheckInfo = getGlobalCheckInfo();
		setTitle("财产损失照片");
		// Placeholder with non-empty text, so isNullTextView passes before any plate box exists,
		// as long as the text differs from the configured prefix.
		mLastTV = new TextView(this);
		mLastTV.setText("1111");
		// Without an SD card only the dialog is shown; no views are bound and closing the dialog
		// finishes the activity.
		if (!checkSdCard()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setMessage(R.string.msg_no_sdcard);
			builder.setNegativeButton(R.string.back,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
		} else {
			mSurfaceView = (SurfaceView) findViewById(R.id.collectpic_preview_camera_money);
			mImageView_preview = (ImageView) findViewById(R.id.collectpic_preview_picture_money);
			mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.collect_move_money);
			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mPictureLayout = (LinearLayout) findViewById(R.id.collect_movies_ll_money);
			mMediaFileArray = new ArrayList<File>();
			findView();
			setListener();
			// fristShow must set mSecondPath to "maincar" before isCheck counts the files in that
			// folder.
			fristShow();
			isCheck();
			// Read-only mode downloads server photos once per process; isHaveMoney stops the
			// download from repeating.
			if (mGroup == 2 || ((MSurvey)getApplication()).state == 3) {
				if(isHaveMoney == false){
					getPhotoInfo();	
				}				
			} 
		}
	}
	
	@Override
	protected void onResume() {
		// Rebuilds the rows on the first resume unless the shared version is still 0, and again
		// whenever another screen bumps the version.
		if (mCarInfoVersion != getConfig().CHECKCAR_INFO_VERSION) {
			mCarInfoVersion = getConfig().CHECKCAR_INFO_VERSION;
			if (checkSdCard()) {
				initOtherCar();
			}
		}
		super.onResume();
	}
	/**
	 * 界面加载时初始化addview.
	 */
	private void initOtherCar() {
		layout_othercar.removeAllViews();
		for(int i = 0; i < getGlobalCheckInfo().checkCarList.size(); i++){
			CheckCarInfo info = getGlobalCheckInfo().checkCarList.get(i);
			// Only cars whose lossItemType is "010" get a row.
			if ("010".equals(info.lossItemType)) {
				View view = View.inflate(this,R.layout.pic_collect_money_item, null);
				EditText mEditView = (EditText) view.findViewById(R.id.other_edittext_item);
				TextView mTextView = (TextView) view.findViewById(R.id.other_textview_item);
				mEditView.setText(info.licenseNo);
				mTextView.setText(info.licenseNo);
				layout_othercar.addView(view);
				// Both views carry the CheckCarInfo, so row clicks and the edit-focus listener can
				// reach the car record.
				mEditView.setTag(info);
				mTextView.setTag(info);
				// The click listener goes on the TextView's parent layout, which onClickButton
				// casts to LinearLayout.
				LinearLayout mLayout_TextView = (LinearLayout) mTextView.getParent();
				mLayout_TextView.setOnClickListener(onClickButton);
			}
		}
	}
	/**
	 * 判断输入框中的车牌号是否有效（非空且不是默认前缀）.
	 */
	private boolean isNullTextView(){
		String str=mLastTV.getText().toString();
		if (str.length() != 0 && !getConfig().getCarNumber().equals(str)) {
			return true;
		} else{
			return false;
		}
	}

	/*
	 * 将各车牌条目切换为显示状态，遇到空车牌时保留编辑框并停止
	 * */
	private void changButtonState() {
		for (int i = 0; i < layout_othercar.getChildCount(); i++) {
			// Each row is a FrameLayout whose child 0 is the edit layout and child 1 is the label
			// layout, each with its field at child 1.
			FrameLayout mLlayout = (FrameLayout) layout_othercar.getChildAt(i);
			LinearLayout mLayout_Edittext =(LinearLayout) mLlayout.getChildAt(0);
			LinearLayout mLayout_TextView =(LinearLayout) mLlayout.getChildAt(1);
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
			}
			mLayout_TextView.setSelected(false);
		}
	}
	

	
	/**
	 * 根据现有照片数量切换占位图的显示与选中状态
	 */
	private void isCheck() {
		int size = getFileSize();
		if (size == 0) {
			mImageView_image1.setVisibility(View.VISIBLE);
			mImageView_image2.setVisibility(View.VISIBLE);
			mIamgeView_image3.setVisibility(View.VISIBLE);
			mImageView_image1.setSelected(true);
			mImageView_image2.setSelected(false);
			mIamgeView_image3.setSelected(false);
		} else if (size == 1) {
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.VISIBLE);
			mIamgeView_image3.setVisibility(View.VISIBLE);
			mImageView_image2.setSelected(true);
			mIamgeView_image3.setSelected(false);
		} else if (size == 2) {
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.GONE);
			mIamgeView_image3.setVisibility(View.VISIBLE);
			mIamgeView_image3.setSelected(true);
			// Scrolls by (size - 2) * 500: 0 for two photos and 1500 for five, which moves the
			// strip toward the newest photo.
			mHorizontalScrollView.fling((size - 2) * 500);
		} else if (size > 2) {
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.GONE);
			mIamgeView_image3.setVisibility(View.GONE);
			mHorizontalScrollView.fling((size - 2) * 500);
		}
	}

	/**
	 * 取該Sdcard文件夾下现有照片量 
	 */
	private int getFileSize() {
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + info.registNo + "/" + pathCheck()
						+ getCheckId() + "/" + mFristPath + "/"
						+mSecondPath);
		if (!f.exists()) { 
			f.mkdirs();
		}
		File h[] = f.listFiles();
		return h.length;
	}
	

	/**
	 * First screen state: the main-car button is selected and its photos are loaded.
	 */
	private void fristShow() {
		mButton_maincar.setSelected(true);
		mButton_other.setSelected(false);
		mSecondPath = "maincar";//第一次启动该Activity时固定主车
		showExistsImg();
		mainBackgroud();
	}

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
		// Read-only mode hides capture, retake, flash and the live preview, and disables the
		// placeholders.
		if (mGroup == 2 || ((MSurvey)getApplication()).state == 3) {
			mLayout_takepicture.setVisibility(View.GONE);
			mLayout_retakepicture.setVisibility(View.GONE); 
			mSurfaceView.setVisibility(View.GONE);
			mLayout_lamp.setVisibility(View.GONE);
			mImageView_image1.setEnabled(false);
			mImageView_image2.setEnabled(false);
			mIamgeView_image3.setEnabled(false);
		}
		
		mButton_maincar = (Button) findViewById(R.id.collectpic_money_maincar);
		mButton_add = (ImageButton) findViewById(R.id.collectpic_money_add);
		if (mGroup == 2 || ((MSurvey)getApplication()).state == 3) {
			mButton_add.setVisibility(View.GONE);
		} 
		// The flash control is hidden on devices without a camera flash.
		if (! ((MSurvey)getApplication()).isFeature_Camera_Flash()) {
			mLayout_lamp.setVisibility(View.GONE);
		}
		mButton_other = (Button) findViewById(R.id.collectpic_money_other);
		mButton_next = (ImageButton) findViewById(R.id.collectpic_money_next);
	}
	
	/**
	 * Adds the plate typed in mLastTV as a new car record and rebuilds the rows, which replaces
	 * the temporary edit row.
	 */
	private void saveOtherCar() {
		CheckCarInfo info = new CheckCarInfo();
		info.taskId = getCheckId();
		long id = 0;
		// The new _id is one more than the largest existing one: ids 0 and 3 give 4, and an empty
		// list gives 0.
		for (CheckCarInfo mInfo : getGlobalCheckInfo().checkCarList) {
			if (mInfo._id >= id) {
				id = mInfo._id+1;
			}
		}
		info._id = id;
		info.lossItemType = "010";
		info.licenseNo = mLastTV.getText().toString();
		getGlobalCheckInfo().checkCarList.add(info);
		// Local and shared versions are set equal, so the next onResume does not rebuild again
		// while other screens still see the change.
		mCarInfoVersion++;
		getConfig().CHECKCAR_INFO_VERSION=mCarInfoVersion;
		initOtherCar();
	}

	private void setListener() {

		// Take button: new photo, or armed retake; an unarmed retake target and a busy camera are
		// refused.
		mLayout_takepicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSecondPath == ""){
					Toast.makeText(v.getContext(), "请选择拍摄部位！",
							Toast.LENGTH_SHORT).show();
				}else if (isbuzy) {
					Toast.makeText(v.getContext(), "照相机正在工作中！！！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (reTakeIndex >= 0 && isReTakeHaveclike==false) {
						Toast.makeText(v.getContext(), "请先点击重拍按钮！",
								Toast.LENGTH_SHORT).show();
					} else if(reTakeIndex>=0&&isReTakeHaveclike==true){
						isbuzy = true;
						takePicture();
					}else {
						isbuzy = true;
						// New-photo mode; if isAddPicture returns false for this folder, the shot
						// is cancelled, the preview restarts and the busy flag is cleared.
						reTakeIndex = -1;
						if (isAddPicture(pathCheck()+ getCheckId() + "/" + mFristPath+ "/" + mSecondPath) == false) {
							initCamera();
							isbuzy = false;
						} else {
							takePicture();
						}
					}
				}
			}
		});
		mLayout_retakepicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retake needs a thumbnail chosen first, which makes reTakeIndex 0 or more.
				if (reTakeIndex == -1
						|| reTakeIndex == -2) {
					Toast.makeText(v.getContext(), "请选择要重拍的照片！",
							Toast.LENGTH_LONG).show();
				} else {
					if(isReTakeHaveclike == true){
						Toast.makeText(v.getContext(), "请点击拍照键进行重拍！",
								Toast.LENGTH_LONG).show();
					}
					// Returns to the live preview, clears the cache and arms the retake; copying
					// mName into mName_retake blocks deletes until the replacement is saved.
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					initCamera();
					setClearPhotoCache();
					isReTakeHaveclike = true;
					mName_retake = mName;
				}
			}
		});

		mLayout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNullTextView() == false) {
					showToast("请输入正确车牌号！",0);
				} else {
					// A plate still being added is saved before leaving for the tab screen.
					if( isClickadd == true){
						saveOtherCar();
						isClickadd = false;
					}
					Intent intent = new Intent(
							PicCollectMoneyActivity.this,
							CheckTabActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("back", 1);
					putExtra(intent);
					startActivity(intent);
				}
			}
		});

		mButton_maincar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加面板关闭
				if (isNullTextView() == false) {
					showToast("请输入正确车牌号！",0);
				} else {
					if (isClickadd == true) {
						saveOtherCar();
						isClickadd = false;
					}else {
						// The section is reset only when it is not already selected; the live
						// preview is shown either way.
						boolean sel = v.isSelected();
						if (!sel) {
							setPanelState(panel);
							mainBackgroud();
							changButtonState();
							v.setSelected(true);
							mButton_other.setSelected(false);
							mSecondPath = "maincar";
							mPictureLayout.removeAllViews();
							reTakeIndex = -1;
							mName = "";
							mName_retake = mName;
							showExistsImg();// 显示原有图片
							isCheck();
						}

						mSurfaceView.setVisibility(View.VISIBLE);
						mImageView_preview.setVisibility(View.GONE);
					}
				}
			}
		});
		mButton_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加面板关闭
				if (isNullTextView() == false) {
					showToast("请输入正确车牌号！",0);
				} else {
					if (isClickadd == true) {
						saveOtherCar();
						isClickadd = false;
					}else {
						// First click opens an edit row filled with the configured prefix; the
						// next click with a valid plate saves it.
						isClickadd = true;
						changButtonState();
						View view = View.inflate(v.getContext(),R.layout.pic_collect_money_item,null);
						EditText mEditView = (EditText) view.findViewById(R.id.other_edittext_item);
						TextView mTextView = (TextView) view.findViewById(R.id.other_textview_item);
						mEditView.setText(getConfig().getCarNumber());
						layout_othercar.addView(view);
						LinearLayout layoutitemET = (LinearLayout) mEditView.getParent();
						LinearLayout layoutitemTV = (LinearLayout) mTextView.getParent();
						layoutitemET.setVisibility(View.VISIBLE);
						layoutitemTV.setVisibility(View.GONE);
						// mLastTV now points at this box, so isNullTextView checks the new plate.
						mLastTV = mEditView;
						layoutitemTV.setOnClickListener(onClickButton);
					}
				}
			}

		});
		mButton_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加面板关闭
				if (isNullTextView() == false) {
					showToast("请输入正确车牌号！",0);
				} else {
					if (isClickadd == true) {
						saveOtherCar();
						isClickadd = false;
					}else {
						boolean sel = v.isSelected();
						if (!sel) {
							setPanelState(panel);
							threedBackground();
							changButtonState();
							v.setSelected(true);
							mButton_maincar.setSelected(false);
							// Fixed subfolder for this section, as "maincar" is for the main car.
							mSecondPath = "other";
							mPictureLayout.removeAllViews();
							reTakeIndex = -1;
							mName = "";
							mName_retake = mName;
							showExistsImg();// 显示原有图片
							isCheck();
						}
						mSurfaceView.setVisibility(View.VISIBLE);
						mImageView_preview.setVisibility(View.GONE);
					}
				}
			}
		});
		mButton_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNullTextView() == false) {
					showToast("请输入正确车牌号！",0);
				} else {
					setPanelState(panel);
					// The camera is released before the next photo screen starts, so that screen
					// can open it.
					if (mCamera != null) {
						mCamera.release();
						mCamera = null;
					}
					Intent intent = new Intent();
					putExtra(intent);
					intent.setClass(PicCollectMoneyActivity.this, PicCollectPeopleActivity.class);
					startActivity(intent);
				}
			}
		});
		// 点击占位图后切换到拍摄新照片模式
		mImageView_image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				mName_retake=mName;
			}
		});

		mImageView_image2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
				mName_retake=mName;
			}
		});
		mIamgeView_image3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
				mName_retake=mName;
			}
		});
		//灯光开关
		mLayout_lamp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPopupWindow(R.style.AnimationUpDown,clickListener);
				popupWindow.showAtLocation(mLayout_lamp, Gravity.RIGHT
						| Gravity.TOP,
						mLayout_lamp.getLeft(),
						mLayout_lamp.getHeight());
			}
		});
	}

	/**
	 * Clears the selected state of every image in the strip; each item is a LinearLayout whose
	 * child 0 FrameLayout holds the image views.
	 */
	private void changeState() {
		for (int i = 0; i < mPictureLayout.getChildCount(); i++) {
			LinearLayout vLinearLayout = (LinearLayout) mPictureLayout
					.getChildAt(i);
			FrameLayout vFrameLayout = (FrameLayout) vLinearLayout.getChildAt(0);
			for (int j = 0; j < vFrameLayout.getChildCount(); j++) {
				View vItem = vFrameLayout.getChildAt(j);
				if (vItem instanceof ImageView) {
					vItem.setSelected(false);
				}
			}
		}
	}
	
	/*
	 * 获取该文件夹下现有的文件数量  - 并将其添加到私有变量中.
	 */
	private void showExistsImg() {
		CheckInfo info = getGlobalCheckInfo(); 
		mMediaFileArray.removeAll(mMediaFileArray);
		File f = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + info.registNo + "/" + pathCheck()
						+ getCheckId() + "/" + mFristPath + "/"
						+ mSecondPath);
		// A missing folder leaves the list empty and adds no views.
		if (f.exists()) {
			File[] files = f.listFiles();
			files = getOrderFile(files);
			if(files.length != 0){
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
	 * 从小到大排列
	 * @param files
	 * @return
	 */
	private File[] getOrderFile(File[] files) {
		for (int i = 0; i < files.length; i++) {
			for (int j = 0; j < files.length - i -1; j++) {
				if (getId(files[j]) > getId(files[j+1])) {
					File fTmp = files[j];
					files[j] = files[j+1];
					files[j+1] = fTmp;
				}
			}
		}
		return files;
	}
	
	/**
	 * Parses the second dash-separated part of the name, so "pic-12-picc.jpg", the pattern
	 * getPhotoDate writes, gives 12; a name without a dash throws.
	 */
	private long getId(File f) {
		return Long.valueOf(f.getName().split("-")[1]);
	}
	
	/*
	 * 显示新照片的位置
	 * */
	private void addFile(File file, int index) {
		if (index == -1) {
			mMediaFileArray.add(file);
			refrashView(mMediaFileArray.size() - 1);
		} else if(index>-1){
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
	
	/*
	 * 动态显示view
	 * */
	private void refrashView(int position) {
		View view = View.inflate(PicCollectMoneyActivity.this,
				R.layout.itempic_piccollect, null);
		view.setId(position);
		PhotoImageView imgV=(PhotoImageView) view
				.findViewById(R.id.movie_image_collect);
		File file = mMediaFileArray.get(position);
		imgV.setFile(file);
		imgV.setCache(getPhotoCache());
		mPictureLayout.addView(view); 
		View img = view.findViewById(R.id.movie_image_collect);
		img.setId(position);
		img.setOnClickListener(onClickImage);
		View del = view
				.findViewById(R.id.btn_delete_collect);
		del.setId(position);
		del.setOnClickListener(onClickDelete);
		// The delete button is hidden in read-only mode.
		if (mGroup == 2 || ((MSurvey)getApplication()).state == 3) {
			del.setVisibility(View.GONE);
		}	
	}

	/**
	 * Without a camera no callback will come, so the busy flag is cleared at once.
	 */
	private void takePicture() {
		if (mCamera != null) {
			mCamera.autoFocus(mAutoFocusCallback);
		} else {
			isbuzy = false;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Starts the preview each time the surface changes, because surfaceCreated only attaches
		// the camera.
		initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the default camera turned 90 degrees to match the portrait layout; on failure
		// mCamera stays null, which the other camera methods check for.
		try {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is stopped before the camera is released.
		stopCamera();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets JPEG output, starts the preview and syncs the flash icon and label with the camera;
	 * errors are printed and the preview stays as it was.
	 */
	private void initCamera() {
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				setLampInfo(lamp_Image,text_Lamp,mCamera);
			} catch (Exception e) {
				e.printStackTrace();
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
	//重写addview长按方法
	@Override
	protected void onCreateCustContextMenu(CustMenu custMenu, View v) {
		// Edit and delete are offered only when the long-pressed view is a plate label layout.
		for (int i = 0; i < layout_othercar.getChildCount(); i++) {
			FrameLayout mFlayout = (FrameLayout) layout_othercar.getChildAt(i);
			LinearLayout mButton = (LinearLayout) mFlayout.getChildAt(1);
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
			for (int i = 0; i < layout_othercar.getChildCount(); i++) {
				FrameLayout mFlayout = (FrameLayout) layout_othercar.getChildAt(i);
				LinearLayout mEditText = (LinearLayout) mFlayout.getChildAt(0);
				LinearLayout mButton = (LinearLayout) mFlayout.getChildAt(1);
				// The row switches to its edit box; when the box loses focus, the typed text goes
				// into the tagged CheckCarInfo and the shared version is bumped so onResume
				// rebuilds the rows.
				if (v == mButton) {
					mButton.setVisibility(View.GONE);
					mEditText.setVisibility(View.VISIBLE);
					mLastTV = (EditText) mEditText.getChildAt(1);
					mLastTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus == false) {
								CheckCarInfo info=(CheckCarInfo) v.getTag();
								EditText edText=(EditText) v;
								info.licenseNo=edText.getText().toString();
								getConfig().CHECKCAR_INFO_VERSION++;
							}
						}
					});
				}
			}
		} else if (item.getTitle().equals("删除")) {
			for (int i = 0; i < layout_othercar.getChildCount(); i++) {
				FrameLayout mFlayout = (FrameLayout) layout_othercar.getChildAt(i);
				LinearLayout mButton = (LinearLayout) mFlayout.getChildAt(1);
				TextView childAt=(TextView) mButton.getChildAt(1);
				// Removes the row, deletes the car record under this case and bumps the versions
				// so the local and shared versions stay equal.
				if (v == mButton) {
					LinearLayout buttonLayot=(LinearLayout) v;
					Button button=(Button) buttonLayot.getChildAt(1);
					layout_othercar.removeViewAt(i);
					CheckCarInfo info=(CheckCarInfo)button.getTag();
					info.delete(getDBHelper().getWritableDatabase(), getGlobalCheckInfo().registNo, info._id);
					mCarInfoVersion++;
					getConfig().CHECKCAR_INFO_VERSION=mCarInfoVersion;
				}
			}
		}
		super.onCustContextMenuSelected(v, item);
	}
	/**
	 * 删除传入file所指的文件夹 
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			System.out.println("所删除的文件不存在！" + '\n');
		}
	}

	@Override
	public void onBackPressed() { 
		Intent intent = new Intent(PicCollectMoneyActivity.this, CheckTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("back", 1);
		putExtra(intent);
		startActivity(intent);
	}
	
	/**
	 * 获取照片名称
	 */
	private void getPhotoInfo() {
		NetTask taskPhoto = new NetTask("0103007") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photo_List = XMLHelper.getSub(result, "photoList");
				NodeList photoList = photo_List.getElementsByTagName("photo");
				for (int i=0; i<photoList.getLength(); i++) {
					String strPath1 = "";
					String strPath2 = "";
					String strPath3 = "";
					String strPath4 = "";
					Element e = (Element) photoList.item(i);
					String str_licenseNo = XMLHelper.get(e, "licenseNo");
					String str_type = XMLHelper.get(e, "photoType");
					String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
					String str_id = XMLHelper.get(e, "photoId");
					// The first character "4" selects the money folder; the second selects
					// "maincar" (1), "other" (3) or, for 2, the _id of the last car with a
					// matching plate whose type is not "050".
					if("4".equals(str_type.substring(0, 1))){
						strPath1 = "money";
						if("1".equals(str_type.substring(1, 2))){
							strPath2 = "maincar";
						}
						if("3".equals(str_type.substring(1, 2))){
							strPath2 = "other";
						}
						if("2".equals(str_type.substring(1, 2))){
							for (int j = 0; j < getGlobalCheckInfo().checkCarList.size(); j++) {
								CheckCarInfo info = getGlobalCheckInfo().checkCarList.get(j);
								if (!"050".equals(info.lossItemType) && info.licenseNo.equals(str_licenseNo)) {
									strPath2 = String.valueOf(info._id);
								}
							}
						}
					}
					String path = strPath1 + "/" + strPath2 + "/" + strPath3 + "/" + strPath4;
					CheckInfo info = getGlobalCheckInfo();
					File f = new File(Environment.getExternalStorageDirectory(),"msurvey/" + info.registNo + "/" + pathCheck()+ getCheckId() + "/" + path);
					System.out.println(f.getPath());
					if (!f.exists()) {
						f.mkdirs();
					}
					// Photos outside these types leave the path as "///" (length 3) and are
					// skipped; "41" gives "money/maincar//" and is queued.
					if (path.length() > 3) {
						photoFileList.add(f);
						photoServerIdList.add(str_id);
						photoIdList.add(str_photoId);
					}
				}
				// getPhotoDate reads mPhontoPos before the increment, so the first request uses
				// entry 0; an empty list starts no download and isHaveMoney stays false.
				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos++;
				}
			}
		}; 
		taskPhoto.addParameter("registNo", mCheckInfo.registNo);
		sendTask(taskPhoto);
	}
	private int mPhontoPos = 0;
	private ArrayList<File>photoFileList = new ArrayList<File>();
	private ArrayList<String>photoServerIdList = new ArrayList<String>();
	private ArrayList<String>photoIdList = new ArrayList<String>();
	/**
	 * 获取照片数据
	 */
	private void getPhotoDate() {
		final File f = photoFileList.get(mPhontoPos);
		final String str_photoId = photoIdList.get(mPhontoPos);
		final String str_id = photoServerIdList.get(mPhontoPos);
		NetTask taskPhotoDate = new NetTask("0103014") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				String str_photo = XMLHelper.get(XMLHelper.getSub(result, "photo"), "imageDataBase64");
				try {
					byte[] photoInfo = Base64.decode(str_photo);
					Bitmap mBitmap = Bytes2Bimap(photoInfo);
					// Files are named pic-order-picc.jpg so getId can sort them; a file that
					// already exists is not rewritten.
					File currentPic = new File(f, "pic-" + str_photoId + "-picc.jpg");
					if (!currentPic.exists()) {
						ImageTool.writeJpegOrDelete(mBitmap, currentPic, 80);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// mPhontoPos equals the list size only in the response to the last request: with
				// two photos, response 0 sends request 1 and raises it to 2, and response 1 then
				// refreshes the strip.
				if (mPhontoPos == photoFileList.size()) {
					isHaveMoney = true;
					mPictureLayout.removeAllViews();
					showExistsImg();// 显示原有图片
					isCheck();
				}
				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos++;
				}
			}
		};
		taskPhotoDate.addParameter("photoId", str_id);
		sendTask(taskPhotoDate);
	}  
	
	/**
	 * Returns true if a appears anywhere in idNumber, checking each entry in turn.
	 */
	private boolean iscontent(int a, int[] idNumber) { 
		boolean z;
		for (int i = 0; i < idNumber.length; i++) {
			if (a == idNumber[i]) {
				z=true;
				return z;
			}
		}
		z=false;
		return z;
		
	}
	/**
	 * 设置主车
	 */
	private void mainBackgroud(){
		mImageView_image1.setImageResource(R.drawable.camera_maincar);
		mImageView_image2.setImageResource(R.drawable.camera_maincar);
		mIamgeView_image3.setImageResource(R.drawable.camera_maincar);
	}
	/**
	 * 设置其他车
	 */
	private void otherBackgroud(){
		mImageView_image1.setImageResource(R.drawable.camera_other);
		mImageView_image2.setImageResource(R.drawable.camera_other);
		mIamgeView_image3.setImageResource(R.drawable.camera_other);
	}
	/**
	 * 设置第三者
	 */
	private void threedBackground(){
		mImageView_image1.setImageResource(R.drawable.img_default);
		mImageView_image2.setImageResource(R.drawable.img_default);
		mIamgeView_image3.setImageResource(R.drawable.img_default);
	}
}
