/*
 * Captures, retakes, deletes and downloads the photo of one car part. The local photo is stored at
 * msurvey/registNo/checkId/part/photoType/<flag>.jpg on external storage, and a server copy sits
 * at part/down/photoType. onCreate chooses photoType, hooks the SurfaceView and builds the
 * thumbnail strip from disk through showExistsImg and refrashView. surfaceCreated opens the camera
 * and initCamera starts its preview. A capture runs autofocus, then takePicture, then
 * jpegCallback, which rotates and saves the image; addFile then appends to or replaces an entry in
 * mMediaFileArray. The fields reTakeIndex, isReTakeHaveclike, isbuzy and mName carry the take,
 * retake and delete state between the click handlers.
 */
package com.draberia.msurvey.setloss;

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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.BitmapCompressUtil;
import com.draberia.msurvey.util.ImageTool;
import com.draberia.msurvey.util.PhotoImageView;
import com.draberia.msurvey.util.XMLHelper;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 车定损采集
 */
public class SetLossCarPotoActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnTouchListener {

	private static final String TAG = "Touch";
	/**
	 * Files shown in the strip, in order: the downloaded copy first, then the local capture. Each
	 * index doubles as the id of its thumbnail and delete views, so the click handlers look up
	 * files by view id.
	 */
	public ArrayList<File> mMediaFileArray;
	private String mPath = "part";
	private String mDown = "down";
	/**
	 * Replaced by the "flag" intent extra in findView. It is the JPEG base name and the partId
	 * sent in the download request.
	 */
	private String mFilename = "9089597557";
	private LinearLayout mTakepic;
	private LinearLayout mRetakepic;
	private LinearLayout mBack;
	private ImageButton mButtonNext;
	public static boolean isHavePeople = false;
	public static int MAX_WIDTH = 480;
	public static int MAX_HEIGHT = 640;
	private ImageView mPreviewImg;
	private LinearLayout mLayout_lamp;
	private ImageView lamp_Image;
	private TextView text_Lamp;
	private LinearLayout mPictureLayout;
	private ImageView lastImage1;
	private String mName = "";
	/**
	 * -2 means nothing chosen yet, -1 means new-photo mode, and 0 or more is the strip index
	 * chosen for retake. The retake button rejects both negative values.
	 */
	private int reTakeIndex = -2;
	/**
	 * Set before a capture starts; cleared by addFile, by the capture error path, or when no
	 * camera is open.
	 */
	private Boolean isbuzy = false;
	/**
	 * True once the retake button has been pressed. The take button needs it when reTakeIndex is 0
	 * or more, and deletion is refused while it is true.
	 */
	private Boolean isReTakeHaveclike = false;
	/**
	 * Set when a thumbnail is clicked, so that the next jpegCallback deletes the local file named
	 * mName instead of ImageTool's current file.
	 */
	private Boolean isFrist = false;
	/**
	 * Directory segment chosen in onCreate: "Y/" plus Config.CARPOPID when Config.CHECK_LOSS is
	 * set, "D" for mGroup 2, and "H" otherwise.
	 */
	private String photoType="Y";
	/**
	 * The "type" intent extra, defaulting to 0. With value 1 the local capture is left out of the
	 * strip, and combined with mGroup 3 the screen becomes read-only.
	 */
	private int type = 0;
	private Camera mCamera;
	private CheckInfo mCheckInfo;
	private DisplayMetrics dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setloss_car_part_poto);
		setTitle(R.string.part_camera_title);

		mCheckInfo = getGlobalCheckInfo();
		carInfo = getLossCarInfo();
		// Without an SD card only the alert is shown, and its button finishes the activity, so
		// none of the views below are wired.
		if (!checkSdCard()) {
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
			if(Config.CHECK_LOSS){
				photoType="Y/"+Config.CARPOPID;
			}else if(mGroup == 2){
				photoType = 'D'+"";
			}else{
				photoType = 'H'+"";
			}
			mButtonNext = (ImageButton) findViewById(R.id.people_next);
			mPictureLayout = (LinearLayout) findViewById(R.id.movies_ll);
			mSurfaceView = (SurfaceView) this.findViewById(R.id.preview_camera);
			mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.move);
			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
			// Push buffers are what camera preview needs on older Android releases.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mMediaFileArray = new ArrayList<File>();
			if(mGroup == 2){
				mButtonNext.setVisibility(View.GONE);
			}
			// findView must run before isCheck and showExistsImg because it sets mFilename, which
			// both use to build file paths.
			findView();
			setListener();
			isCheck();
			showExistsImg();
			// In group 3 or application state 3, the server copy is fetched only when the
			// downloaded file is not on disk yet.
			if(mGroup == 3 || ((MSurvey) getApplication()).state==3){
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/msurvey/" + getGlobalCheckInfo().registNo + "/"
						+ getCheckId() + "/" + mPath + "/" + mDown + "/"+photoType+"/" + mFilename
						+ ".jpg");
				if(!file.exists()){
					getPhotoDate();
				}
			}
			peopleBackground();
		}
	}

	/**
	 * Rebuilds mMediaFileArray from disk, so it never holds more than two files. refrashView only
	 * appends views, so the strip has to be emptied first for a clean rebuild.
	 */
	private void showExistsImg() {
		CheckInfo info = getGlobalCheckInfo();
		// Removing the list from itself empties it.
		mMediaFileArray.removeAll(mMediaFileArray);
		File f = new File(Environment.getExternalStorageDirectory(),
				"/msurvey/" + info.registNo + "/" + getCheckId() + "/"
						+ mPath + "/" + photoType);
		File fDown = new File(Environment.getExternalStorageDirectory(),
				"/msurvey/" + info.registNo + "/" + getCheckId() + "/"
						+ mPath + "/" + mDown + "/" + photoType);
		if (!f.exists()) {
			f.mkdirs();
		}
		File file = new File(f, mFilename + ".jpg");
		File fileDown = new File(fDown, mFilename + ".jpg");
		// The downloaded copy goes to index 0. The local capture is added after it, unless type is
		// 1 or state is 3.
		if (fileDown.exists()) {
			mMediaFileArray.add(0, fileDown);
		}
		if (file.exists()&&1 != type && ((MSurvey) getApplication()).state!=3) {
			mMediaFileArray.add(file);
		}
		for (int i = 0; i < mMediaFileArray.size(); i++) {
			refrashView(i);
		}
	}

	/**
	 * Bubble-sorts the array in place by getId, ascending. For example, ids 5, 2, 9 become 2, 5,
	 * 9.
	 */
	private File[] getOrderFile(File[] files) {
		for (int i = 0; i < files.length; i++) {
			for (int j = 0; j < files.length - i - 1; j++) {
				if (getId(files[j]) > getId(files[j + 1])) {
					File fTmp = files[j];
					files[j] = files[j + 1];
					files[j + 1] = fTmp;
				}
			}
		}
		return files;
	}

	private long getId(File f) {
		// Takes the text after the first '-' as a number. "x-12" gives 12, but "x-12.jpg" throws
		// NumberFormatException.
		return Long.valueOf(f.getName().split("-")[1]);
	}

	/**
	 * With no photo on disk, the placeholder is shown selected as the target for a new capture;
	 * otherwise it is hidden.
	 */
	private void isCheck() {
		int size = getFileSize();
		if (size == 0) {
			lastImage1.setVisibility(View.VISIBLE);
			lastImage1.setSelected(true);
		} else {
			lastImage1.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 1 if either the local or the downloaded file exists, 0 otherwise. As a side effect
	 * it creates both directories.
	 */
	private int getFileSize() {
		int i = 1;
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(),
				"/msurvey/" + info.registNo + "/" + getCheckId() + "/"
						+ mPath + "/" + photoType);
		File down = new File(Environment.getExternalStorageDirectory()
				+ "/msurvey/" + getGlobalCheckInfo().registNo + "/"
				+ getCheckId() + "/" + mPath + "/" + mDown + "/"+photoType);
		if (!down.exists()) {
			down.mkdirs();
		}
		if (!f.exists()) {
			f.mkdirs();
		}
		File file = new File(f, mFilename + ".jpg");
		File fileDown = new File(down, mFilename + ".jpg");
		if (!file.exists() && !fileDown.exists()) {
			i = 0;
		}
		return i;
	}

	/**
	 * Deselects every strip item except the last, which is selected. With an empty strip,
	 * getChildAt(-1) returns null and the cast result throws.
	 */
	private void initState() {
		for (int i = 0; i < mPictureLayout.getChildCount() - 1; i++) {
			LinearLayout linearLayout = (LinearLayout) mPictureLayout
					.getChildAt(i);
			FrameLayout frameLayout = (FrameLayout) linearLayout.getChildAt(0);
			for (int j = 0; j < frameLayout.getChildCount(); j++) {
				View item = frameLayout.getChildAt(j);
				if (item instanceof ImageView) {
					item.setSelected(false);
				}
			}
		}
		LinearLayout linearLayout = (LinearLayout) mPictureLayout
				.getChildAt(mPictureLayout.getChildCount() - 1);
		FrameLayout frameLayout = (FrameLayout) linearLayout.getChildAt(0);
		for (int j = 0; j < frameLayout.getChildCount(); j++) {
			View item = frameLayout.getChildAt(j);
			if (item instanceof ImageView) {
				item.setSelected(true);
			}
		}
	}

	private SurfaceHolder mHolder;
	private SurfaceView mSurfaceView;
	private HorizontalScrollView mHorizontalScrollView;

	private void findView() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			// Without any extras, bundle is null and this line throws.
			mFilename = bundle.getString("flag");
			type = bundle.getInt("type",0);
		}
		mTakepic = (LinearLayout) findViewById(R.id.bt_takepicture);
		mRetakepic = (LinearLayout) findViewById(R.id.bt_retakepicture);
		mBack = (LinearLayout) findViewById(R.id.bt_back);
		mPreviewImg = (ImageView) findViewById(R.id.preview_picture);
		lastImage1 = (ImageView) findViewById(R.id.people_image1);
		mLayout_lamp = (LinearLayout) findViewById(R.id.collect_bt_back_people_lamp);
		lamp_Image = (ImageView) findViewById(R.id.toggle_lamp_people);
		text_Lamp = (TextView) findViewById(R.id.text_lamp_people);

		// Read-only mode: hides the capture and retake controls, the preview and the flash
		// selector, and disables the placeholder.
		if (((MSurvey) getApplication()).state == 3
				||(1 == type && mGroup == 3)) {
			mTakepic.setVisibility(View.INVISIBLE);
			mRetakepic.setVisibility(View.INVISIBLE);
			mSurfaceView.setVisibility(View.GONE);
			mLayout_lamp.setVisibility(View.GONE);
			lastImage1.setEnabled(false);
		}
		// The flash selector is hidden when the device lacks a flash.
		if (!((MSurvey) getApplication()).isFeature_Camera_Flash()) {
			mLayout_lamp.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		// 拍照
		mTakepic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Branch order matters: a busy camera blocks everything, then retake mode needs
				// the retake button first, and only otherwise is a new photo taken.
				if (isbuzy) {
					Toast.makeText(v.getContext(), "照相机正在工作中！！！",
							Toast.LENGTH_SHORT).show();
				} else if (reTakeIndex >= 0 && !isReTakeHaveclike) {
					Toast.makeText(v.getContext(), "请先点击重拍按钮！", Toast.LENGTH_LONG)
							.show();
				} else if (reTakeIndex >= 0 && isReTakeHaveclike) {
					isbuzy = true;
					takePicture();
				} else {
					isbuzy = true;
					reTakeIndex = -1;
					// A new capture is refused with a toast when the local file already exists,
					// and the busy flag is reset so the button still works.
					if(isPoto(mFilename)){
						isbuzy = false;
					}else{
						takePicture();
					}
				}
			}
		});
		// 重拍
		mRetakepic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retake needs a thumbnail chosen through onClickImage. The handler restores the
				// live preview and clears the photo cache so the replaced thumbnail reloads.
				if (reTakeIndex == -1 || reTakeIndex == -2) {
					Toast.makeText(v.getContext(), "请选择要重拍的照片！",
							Toast.LENGTH_LONG).show();
				} else if (isReTakeHaveclike) {
					Toast.makeText(v.getContext(), "请点击拍照键进行重拍！",
							Toast.LENGTH_LONG).show();
				} else {
					mSurfaceView.setVisibility(View.VISIBLE);
					mPreviewImg.setVisibility(View.GONE);
					initCamera();
					setClearPhotoCache();
					isReTakeHaveclike = true;
				}

			}
		});
		// 返回
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 下一步
		mButtonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is released before moving to CheckTabActivity, which is brought to
				// the top with CLEAR_TOP.
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
				Intent intent = new Intent(SetLossCarPotoActivity.this,
						CheckTabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				putExtra(intent);

				startActivity(intent);

			}
		});

		lastImage1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to new-photo mode. lastImage1 is not in the strip, so changeState
				// leaves its selection in place.
				v.setSelected(true);
				changeState();
				reTakeIndex = -1;
				mName = "";
				mSurfaceView.setVisibility(View.VISIBLE);
				mPreviewImg.setVisibility(View.GONE);
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
						Toast.LENGTH_SHORT).show();
				isReTakeHaveclike = false;
			}
		});

		mLayout_lamp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPopupWindow(R.style.AnimationUpDown, clickListener);
				popupWindow.showAtLocation(mLayout_lamp, Gravity.RIGHT
						| Gravity.TOP, mLayout_lamp.getLeft(),
						mLayout_lamp.getHeight());
			}
		});
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed first; then the label and icon are updated and the chosen
			// item id goes to setLamp.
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
			}
		}
	};

	private void takePicture() {
		if (mCamera != null) {
			// The capture itself is started in the autofocus callback.
			mCamera.autoFocus(mAutoFocusCallback);
		} else {
			// With no open camera, the busy flag is cleared so the take button is not blocked for
			// good.
			isbuzy = false;
		}
	}

	/**
	 * When index is -1 the file is appended and one view added. When index is 0 or more the entry
	 * is replaced and the whole strip rebuilt, since view ids must match list indexes; the screen
	 * then returns to new-photo mode.
	 */
	private void addFile(File file, int index) {
		if (index == -1) {
			mMediaFileArray.add(file);
			refrashView(mMediaFileArray.size() - 1);
		}
		if (index > -1) {
			mMediaFileArray.remove(index);
			mMediaFileArray.add(index, file);
			mPictureLayout.removeAllViews();
			for (int i = 0; i < mMediaFileArray.size(); i++) {
				refrashView(i);
			}
			changeState();
			reTakeIndex = -1;
			mSurfaceView.setVisibility(View.VISIBLE);
			mPreviewImg.setVisibility(View.GONE);
			isReTakeHaveclike = false;
			mName = "";
		}
		isCheck();
		isbuzy = false;
	}

	private void refrashView(int position) {
		View view = View.inflate(this, R.layout.itempic, null);
		// The item view, its image and its delete button all take the position as id; onClickImage
		// and onClickDelete use that id to index mMediaFileArray.
		view.setId(position);
		PhotoImageView imgV = (PhotoImageView) view
				.findViewById(R.id.movie_image);
		File file = mMediaFileArray.get(position);
		imgV.setFile(file);
		imgV.setCache(getPhotoCache());
		mPictureLayout.addView(view);
		View img = view.findViewById(R.id.movie_image);
		img.setId(position);
		img.setOnClickListener(onClickImage);
		View del = view.findViewById(R.id.btn_delete);
		del.setId(position);
		del.setOnClickListener(onClickDelete);

		if (((MSurvey) getApplication()).state == 3
				|| (1 == type && mGroup == 3)) {
			del.setVisibility(View.GONE);
		}

	}

	/**
	 * Clears the selected state of every ImageView in each strip item's FrameLayout.
	 */
	private void changeState() {
		for (int i = 0; i < mPictureLayout.getChildCount(); i++) {
			LinearLayout linearLayout = (LinearLayout) mPictureLayout
					.getChildAt(i);
			FrameLayout frameLayout = (FrameLayout) linearLayout.getChildAt(0);
			for (int j = 0; j < frameLayout.getChildCount(); j++) {
				View item = frameLayout.getChildAt(j);
				if (item instanceof ImageView) {
					item.setSelected(false);
				}
			}
		}
	}

	private android.hardware.Camera.AutoFocusCallback mAutoFocusCallback = new android.hardware.Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Takes the picture whether or not focusing succeeded.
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
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			CheckInfo info = getGlobalCheckInfo();
			// A chosen thumbnail's file is deleted before the new image is saved. After a
			// thumbnail click this is the local file named mName; otherwise it is ImageTool's
			// current file.
			if (mName != "") {
				File fileToDelete;
				if (isFrist) {
					File f = new File(Environment.getExternalStorageDirectory()
							+ "/msurvey/" + (info.registNo) + "/"
							+ getCheckId() + "/" + mPath + "/" + photoType, mName);
					fileToDelete = f;
					isFrist = false;
				} else {
					fileToDelete = ImageTool.getcurrentFile();
				}
				fileToDelete.delete();
			}
			try {
				int byteLen = data.length;
				// JPEG data over 61,440 bytes is passed through BitmapCompressUtil; for example,
				// 200,000 bytes exceeds the limit, while 50,000 bytes is kept as decoded.
				int picFieSizeLimit = 60 * 1024;
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (byteLen > picFieSizeLimit) {
					bmp = BitmapCompressUtil.computeSampleSize(bmp);
				}
				
				Matrix matrix = new Matrix();
				// Rotates by 90 degrees to match setDisplayOrientation(90) on the preview.
				matrix.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				
				// Saved at quality 80 as mFilename in the local part directory, then the bitmap is
				// handed to setOOM.
				ImageTool.savePartImage(bmp, info.registNo + "/"
						+ getCheckId() + "/" + mPath+"/"+photoType, mFilename, 80);
				setOOM(bmp);

			} catch (Exception e) {
				e.printStackTrace();
				// On failure, the strip is rebuilt from disk, the screen returns to new-photo mode
				// with the busy flag cleared, and the preview restarts.
				mPictureLayout.removeAllViews();
				showExistsImg();
				changeState();
				reTakeIndex = -1;
				mSurfaceView.setVisibility(View.VISIBLE);
				mPreviewImg.setVisibility(View.GONE);
				isReTakeHaveclike = false;
				mName = "";
				isCheck();
				isbuzy = false;
				initCamera();
				return;
			}
			File n = ImageTool.getcurrentFile();
			// With reTakeIndex -1 this appends; with 0 or more it replaces that strip entry.
			addFile(n, reTakeIndex);

			// The camera stops previewing after takePicture, so the preview has to be started
			// again.
			initCamera();
		}
	};

	private View.OnClickListener onClickDelete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Deletion is refused while a retake is pending, because reTakeIndex still points into
			// the list.
			if (isReTakeHaveclike) {
				Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！",
						Toast.LENGTH_SHORT).show();
			} else {
				int id = v.getId();
				File f = mMediaFileArray.get(id);
				// Deletion goes ahead only when isDeteleType returns false for the file.
				if (!isDeteleType(f)) {
					// When the deleted file is the one chosen for retake, the screen drops back to
					// new-photo mode with the live preview.
					if (f.getName().toString().equals(mName)) {
						reTakeIndex = -1;
						mSurfaceView.setVisibility(View.VISIBLE);
						mPreviewImg.setVisibility(View.GONE);
						initCamera();
						Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
								Toast.LENGTH_SHORT).show();
						mName = "";
						isReTakeHaveclike = false;
					}
					// The strip is cleared before deletion and rebuilt from disk afterwards, so
					// view ids match the new indexes.
					mPictureLayout.removeAllViews();
					f.delete();
					setClearPhotoCache();
					int size = getFileSize();
					if (size == 0) {
						lastImage1.setVisibility(View.VISIBLE);
					}
					showExistsImg();
					isCheck();
				}
			}

		}
	};

	private View.OnClickListener onClickImage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println(v.getId() + "aaaaaaa");
			// Chooses a thumbnail for retake: the camera surface is hidden, the decoded file is
			// shown, and mName and isFrist are recorded for jpegCallback.
			isReTakeHaveclike = false;
			lastImage1.setSelected(false);
			changeState();
			int id = v.getId();
			v.setSelected(true);
			reTakeIndex = id;
			mSurfaceView.setVisibility(View.GONE);
			mPreviewImg.setVisibility(View.VISIBLE);
			File file = mMediaFileArray.get(id);
			Bitmap bm = bitmapFactorySet(file);
			mPreviewImg.setImageBitmap(bm);
			isFrist = true;
			mName = file.getName();
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Runs on every surface change, setting JPEG format and restarting the preview.
		initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// On any failure, the camera is released and set to null so that later calls skip it.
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
		// The preview is stopped before release, and the field is nulled so that other paths see
		// no camera.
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
	 * Does nothing without a camera. Errors are only logged. setLampInfo syncs the flash icon and
	 * label with the camera.
	 */
	private void initCamera() {
		if (mCamera != null) {
			try {

				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				setLampInfo(lamp_Image, text_Lamp, mCamera);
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

	/**
	 * Parallel lists filled by getPhotoInfo: folder, server photo id and order id at the same
	 * index. mPhontoPos counts the downloads started.
	 */
	private int mPhontoPos = 0;
	private ArrayList<File> photoFileList = new ArrayList<File>();
	private ArrayList<String> photoServerIdList = new ArrayList<String>();
	private ArrayList<String> photoIdList = new ArrayList<String>();

	// 获取照片信息
	private void getPhotoInfo() {
		// Sends request "0103007" with the registNo. Only photos whose type starts with "5" get a
		// path longer than three characters and are recorded.
		NetTask taskPhoto = new NetTask("0103007") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photo_List = XMLHelper.getSub(result, "photoList");
				NodeList photoList = photo_List.getElementsByTagName("photo");
				for (int i = 0; i < photoList.getLength(); i++) {
					String strPath1 = "", strPath2 = "", strPath3 = "", strPath4 = "";
					Element e = (Element) photoList.item(i);
					XMLHelper.get(e, "licenseNo");
					String str_type = XMLHelper.get(e, "photoType");
					String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
					String str_id = XMLHelper.get(e, "photoId");
					// 获取文件夹名字
					if ("5".equals(str_type.substring(0, 1))) {
						strPath1 = "people";
					}
					String path = new StringBuilder().append(strPath1)
							.append("/").append(strPath2).append("/")
							.append(strPath3).append("/").append(strPath4)
							.toString();

					CheckInfo info = getGlobalCheckInfo();
					File f = new File(Environment.getExternalStorageDirectory(),
							new StringBuilder().append("msurvey/")
									.append(info.registNo).append("/")
									.append(getCheckId()).append("/")
									.append(path).toString());
					if (!f.exists()) {
						f.mkdirs();
					}
					if (path.length() > 3) {
						photoFileList.add(f);
						photoServerIdList.add(str_id);
						photoIdList.add(str_photoId);
					}
				}

				// At most one getPhotoDate call is made per response, and mPhontoPos then
				// advances.
				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos++;
				}
			}
		};
		taskPhoto.addParameter("registNo", mCheckInfo.registNo);
		sendTask(taskPhoto);
	}

	private SetlossCarInfo carInfo;

	/**
	 * Sends request "0102075" for this part. The Base64 photoData in the reply is decoded and
	 * written into the download directory.
	 */
	private void getPhotoDate() {
		final File f = new File(Environment.getExternalStorageDirectory()
				+ "/msurvey/" + getGlobalCheckInfo().registNo + "/"
				+ getCheckId() + "/" + mPath + "/" + mDown + "/"+photoType);
		if (!f.exists()) {
			f.mkdirs();
		}
		NetTask taskPhotoDate = new NetTask("0102075") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photo = XMLHelper.getSub(result, "photo");
				String str_photo = XMLHelper.get(photo, "photoData");

				try {
					byte[] photoInfo = Base64.decode(str_photo);
					Bitmap mBitmap = Bytes2Bimap(photoInfo);
					File currentPic = new File(f, mFilename + ".jpg");
					// An existing download is never overwritten. The strip is refreshed only when
					// a new file was written.
					if (!currentPic.exists()) {
						ImageTool.writeJpeg(mBitmap, currentPic, 80);

						showExistsImg();
						isCheck();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		taskPhotoDate.addParameter("partId", mFilename);
		taskPhotoDate.addParameter("carId", getLossCarInfo().carId);
		taskPhotoDate.addParameter("taskId", getLossCarInfo()
				.toDefLossBaseVoCarId);
		taskPhotoDate.addParameter("flag", Integer.valueOf(mGroup));
		sendTask(taskPhotoDate);
	}


	/**
	 * Linear search that returns true at the first match; an empty array gives false.
	 */
	private boolean iscontent(int value, int[] idNumber) {
		for (int i = 0; i < idNumber.length; i++) {
			if (value == idNumber[i])
				return true;
		}
		return false;
	}

	private void peopleBackground() {
		lastImage1.setImageResource(R.drawable.camera_car);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true so every touch event is consumed after setImageTouch handles it.
		setImageTouch(v, event);
		return true;
	}
	/**
	 * Checks only the local capture, not the downloaded copy. It shows a toast and returns true
	 * when that file exists.
	 */
	private boolean isPoto(String mFilename) {
		boolean z = false;
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/msurvey/" + getGlobalCheckInfo().registNo + "/"
				+ getCheckId() + "/" + mPath + "/" + photoType+"/" + mFilename
				+ ".jpg");
		if(file.exists()){
			showToast("零件已拍照！", Toast.LENGTH_SHORT);
			z = true;
		}
		return z;
	}
}
