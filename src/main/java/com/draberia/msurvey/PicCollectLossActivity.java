/*
 * Runs a camera screen that collects loss photos for the current case. It shows a SurfaceView
 * preview, a horizontal strip of thumbnails built from the files under msurvey/<registNo>/<setloss
 * id>/<pPath("loss")> on external storage, and three placeholder tiles that select new-photo mode.
 * A shutter press runs autofocus and then takePicture. jpegCallback decodes, shrinks, rotates and
 * saves the shot through ImageTool, and addFile then appends it to, or replaces it in,
 * mMediaFileArray and the strip. A retake needs three taps in order: a thumbnail (sets reTakeIndex
 * and mName), the retake button (arms isReTakeHaveclike), then the shutter. When the application
 * state is 3, the folder is wiped and refilled from the server, and the capture controls are
 * hidden.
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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.ImageInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.setloss.PrinterTabActivity;
import com.draberia.msurvey.setloss.SetLossTabActivity;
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
 * Acts as its own surface callback: the camera is opened in surfaceCreated, its preview is started
 * in surfaceChanged, and it is released in surfaceDestroyed or onDestroy.
 */
public class PicCollectLossActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private LinearLayout mBack;
	private LinearLayout mTakepic;
	private LinearLayout mPictureLayout;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView mPreviewImg;
	/**
	 * File name prefix handed to ImageTool.saveImage for every capture.
	 */
	private String mFilename = "pic";
	/**
	 * Name of the thumbnail file picked for retake; "" means the next shot is a new photo.
	 */
	private String mName = "";
	private CheckInfo mCheckInfo;
	/**
	 * -2 before any choice, -1 in new-photo mode, and 0 or more for the position in
	 * mMediaFileArray of the picked thumbnail. The retake button refuses -1 and -2.
	 */
	private int reTakeIndex = -2;

	private LinearLayout mRetakepic;
	private LinearLayout mLayout_lamp;
	private ImageView lamp_Image;
	private TextView text_Lamp;
	/**
	 * Set when a capture starts and cleared once the shot is handled or fails, so extra shutter
	 * taps only show a toast.
	 */
	private Boolean isbuzy = false;
	/**
	 * True after retake is pressed for the picked thumbnail. The shutter will not retake without
	 * it, and deleting is blocked while it is set.
	 */
	private Boolean isReTakeHaveclike = false;
	/**
	 * Set by tapping a thumbnail, so the next retake targets mName in the loss folder instead of
	 * ImageTool.getcurrentFile(); jpegCallback clears it.
	 */
	private Boolean isFrist = false;

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed on every click, even for an id not listed below.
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

	/**
	 * Files in strip order; each index equals the view id given to its thumbnail and delete
	 * button, so this list and mPictureLayout must be rebuilt together.
	 */
	public ArrayList<File> mMediaFileArray;
	/**
	 * Placeholder tiles whose visibility isCheck sets from the file count; tapping one leaves
	 * retake mode.
	 */
	private ImageView lastImage1;
	private ImageView lastImage2;
	private ImageView lastImage3;
	/**
	 * 对焦监听事件
	 */
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// The picture is taken whether or not focusing succeeded.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};

	/**
	 * 获取 shutterCallback
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	/**
	 * 获取 rawCallback
	 */
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	/**
	 * 获取 Jpg图片 并保存在sd卡上 生成文件
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			CheckInfo info = getGlobalCheckInfo();
			int retakeFlag = 0;
			int id = -1;
			// A non-empty mName means this shot replaces a picked photo: the old file's index row
			// gets the current time, the old file is deleted, and its photo id goes to saveImage
			// with retakeFlag 1. A new photo keeps id -1 and flag 0.
			if (mName != "") {
				File pictureFile;
				if (isFrist) {
					pictureFile = new File(
							Environment.getExternalStorageDirectory() + "/msurvey/"
									+ info.registNo + "/" + getSetlossId() + "/"
									+ pPath("loss"), mName);
					isFrist = false;
				} else {
					pictureFile = ImageTool.getcurrentFile();
				}
				retakeFlag = 1;
				String index = getIndexOfRetake(pictureFile);
				if (!index.equals("-1")) {
					long currentTime = System.currentTimeMillis();
					ImageInfo.updateIndexData(getDBHelper()
							.getWritableDatabase(), getCheckId(),
							pictureFile.getAbsolutePath(), index, currentTime);
				}
				pictureFile.delete();
				id = getPhotoId(mName);
			}
			try {
				// When isAddLossPicture rejects the folder, nothing is saved; the preview is
				// restarted and the busy flag cleared so the shutter works again.
				if (!isAddLossPicture(getSetlossId() + "/" + pPath("loss"))) {

					initCamera();
					isbuzy = false;
					return;
				}
				int byteLen = data.length;
				// 60 * 1024 = 61440 bytes; JPEG data larger than this is reduced by
				// computeSampleSize before rotation.
				int picFieSizeLimit = 60 * 1024;
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
						data.length);

				if (byteLen > picFieSizeLimit) {
					bmp = BitmapCompressUtil.computeSampleSize(bmp);
				}
				Matrix matrix = new Matrix();
				// setDisplayOrientation only turns the preview, not the captured data, so the
				// bitmap is rotated 90 degrees to match what the user saw.
				matrix.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
				// Saved under registNo/setlossId/pPath("loss") with prefix mFilename at JPEG
				// quality 80.
				ImageTool.saveImage(getDBHelper().getWritableDatabase(), bmp,
						info.registNo + "/" + getSetlossId() + "/"
								+ pPath("loss"), mFilename, 80, id,
						setImageInfo(), retakeFlag);
				setOOM(bmp);
			} catch (Exception e) {
				e.printStackTrace();
				// Reload from the folder and leave retake mode; a retake's old file is gone already.
				reTakeIndex = -1;
				isReTakeHaveclike = false;
				mName = "";
				mPictureLayout.removeAllViews();
				showExistsImg();
				isCheck();
				initCamera();
				isbuzy = false;
				return;
			}
			// Read after saveImage to get the file just written. With reTakeIndex -1 addFile
			// appends it; with 0 or more it replaces that entry.
			File newFile = ImageTool.getcurrentFile();
			addFile(newFile, reTakeIndex);
			// The Android camera stops its preview after takePicture, so initCamera restarts it
			// for the next shot.
			initCamera();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_collect_loss);
		mCheckInfo = getGlobalCheckInfo();
		setTitle("定损照片采集");
		// Without an SD card only the dialog appears and its button closes the activity; no views
		// or listeners are set up.
		if (!checkSdCard()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(android.R.string.dialog_alert_title);
			b.setMessage(R.string.msg_no_sdcard);
			b.setNegativeButton(R.string.back,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							PicCollectLossActivity.this.finish();
						}
					});
			b.create().show();
		} else {
			mPictureLayout = (LinearLayout) findViewById(R.id.movies_ll);
			mSurfaceView = (SurfaceView) findViewById(R.id.preview_camera);
			mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.move);
			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
			// Push-buffer surfaces are required for Camera preview on older Android versions.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mMediaFileArray = new ArrayList<File>();
			findView();
			setListener();
			// State 3 shows server photos only: the local folder is deleted, refilled by
			// getPhotoInfo, and capture, retake, lamp and tile controls are hidden or disabled.
			if (((MSurvey) getApplication()).state == 3) {
				File file = new File(Environment.getExternalStorageDirectory(),
						"msurvey/" + getGlobalCheckInfo().registNo + "/"
								+ getSetlossId());
				if (file.exists())
					deleteDirs(file);
				// With CHECK_LOSS, PICTURE_PATH 0 takes the task id from the car list and 1 from
				// the property list, at the index collectLossPoto returns for CARPOPID. Without
				// CHECK_LOSS the task id is empty and lossPhoto is "1".
				if (Config.CHECK_LOSS) {
					if (Config.PICTURE_PATH == 0L) {
						getPhotoInfo(mCheckInfo.mlossCarInfos
								.get(collectLossPoto(
										(int) Config.CARPOPID, true)).toDefLossBaseVoCarId,
								"");
					} else if (Config.PICTURE_PATH == 1L) {
						getPhotoInfo(mCheckInfo.mLossPropList
								.get(collectLossPoto(
										(int) Config.CARPOPID, false)).toDefLossBaseVoMoneyId,
								"");
					}
				} else {
					getPhotoInfo("", "1");
				}
				mLayout_lamp.setVisibility(View.GONE);
				mTakepic.setVisibility(View.GONE);
				mRetakepic.setVisibility(View.GONE);
				lastImage1.setEnabled(false);
				lastImage2.setEnabled(false);
				lastImage3.setEnabled(false);

			}
			// Both calls read the folder on disk; in state 3 the download is asynchronous, so
			// getPhotoDate refreshes again once its last photo is written.
			isCheck();
			showExistsImg();
		}

	}

	/**
	 * 显示已经存在的照片
	 */
	private void showExistsImg() {
		CheckInfo info = getGlobalCheckInfo();
		// Clears the list but not the strip views; callers that reload call removeAllViews first,
		// or the thumbnails would be doubled.
		mMediaFileArray.removeAll(mMediaFileArray);
		File f = new File(
				Environment.getExternalStorageDirectory(),
				"/msurvey/" + info.registNo + "/" + getSetlossId() + "/"
						+ pPath("loss"));
		if (!f.exists()) {
			f.mkdirs();
		}
		File files[] = f.listFiles();
		// Sorting by the number in each file name keeps the strip in order even when listFiles
		// returns files unordered.
		files = getOrderFile(files);
		if (files.length == 0) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			mMediaFileArray.add(files[i]);
		}
		for (int i = 0; i < mMediaFileArray.size(); i++) {
			refrashView(i);
		}

	}

	/**
	 * 取文件进行排序
	 */
	private File[] getOrderFile(File[] files) {
		// In-place bubble sort, ascending by getId. For ids 5, 2, 9 the first pass swaps 5 and 2,
		// giving 2, 5, 9.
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

	/**
	 * 取得文件名中第二段的序号
	 */
	private long getId(File f) {
		// "pic-12-picc.jpg" splits into pic, 12 and picc.jpg, giving 12; a name with no dash or a
		// non-numeric second part throws.
		return Long.valueOf(f.getName().split("-")[1]);
	}

	/**
	 * 用来控制问图片位置
	 */
	private void isCheck() {
		// Counts files on disk, not mMediaFileArray. At 0 all three tiles show with the first
		// selected, at 1 the first is hidden, and at 2 or more only the third shows.
		int size = getFileSize();
		if (size == 0) {

			lastImage1.setVisibility(View.VISIBLE);
			lastImage2.setVisibility(View.VISIBLE);
			lastImage3.setVisibility(View.VISIBLE);
			lastImage1.setSelected(true);
			lastImage2.setSelected(false);
			lastImage3.setSelected(false);
		} else if (size == 1) {
			lastImage1.setVisibility(View.GONE);
			lastImage2.setVisibility(View.VISIBLE);
			lastImage3.setVisibility(View.VISIBLE);
			lastImage2.setSelected(true);
			lastImage3.setSelected(false);
		} else if (size >= 2) {
			lastImage1.setVisibility(View.GONE);
			lastImage2.setVisibility(View.GONE);
			lastImage3.setVisibility(View.VISIBLE);
			lastImage3.setSelected(true);
			// The fling velocity grows with the count: 5 files give (5 - 2) * 500 = 1500.
			mHorizontalScrollView.fling((size - 2) * 500);
		}
	}

	/**
	 * 返回拍照成功后的 文件个数
	 */
	private int getFileSize() {
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(
				Environment.getExternalStorageDirectory(),
				"/msurvey/" + info.registNo + "/" + getSetlossId() + "/"
						+ pPath("loss"));
		// Creates the folder if missing, and returns 0 when listFiles yields null.
		if (!f.exists()) {
			f.mkdirs();
		}
		File files[] = f.listFiles();
		return files == null ? 0 : files.length;
	}

	/**
	 * 初始化选择状态
	 */
	private void initState() {
		for (int i = 0; i < mPictureLayout.getChildCount() - 1; i++) {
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
		LinearLayout vLinearLayout = (LinearLayout) mPictureLayout
				.getChildAt(mPictureLayout.getChildCount() - 1);
		FrameLayout vFrameLayout = (FrameLayout) vLinearLayout.getChildAt(0);
		for (int j = 0; j < vFrameLayout.getChildCount(); j++) {
			View vItem = vFrameLayout.getChildAt(j);
			if (vItem instanceof ImageView) {
				vItem.setSelected(true);
			}
		}
	}

	/**
	 * 寻找View ID号
	 */
	private void findView() {
		mTakepic = (LinearLayout) findViewById(R.id.bt_takepicture);
		mRetakepic = (LinearLayout) findViewById(R.id.bt_retakepicture);
		mLayout_lamp = (LinearLayout) findViewById(R.id.collect_bt_back_loss_lamp);
		lamp_Image = (ImageView) findViewById(R.id.toggle_lamp_loss);
		text_Lamp = (TextView) findViewById(R.id.text_lamp_loss);
		mBack = (LinearLayout) findViewById(R.id.bt_back);
		mPreviewImg = (ImageView) findViewById(R.id.preview_picture);
		lastImage1 = (ImageView) findViewById(R.id.loss_image1);
		lastImage2 = (ImageView) findViewById(R.id.loss_image2);
		lastImage3 = (ImageView) findViewById(R.id.loss_image3);
		// The lamp control is hidden on devices that report no camera flash.
		if (!((MSurvey) getApplication()).isFeature_Camera_Flash()) {
			mLayout_lamp.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击事件的实现
	 */
	private void setListener() {
		mTakepic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: busy, then retake picked but not armed, then armed retake;
				// otherwise the shot is a new photo and reTakeIndex becomes -1.
				if (isbuzy) {
					Toast.makeText(v.getContext(), "照相机正在工作中！！！",
							Toast.LENGTH_SHORT).show();
				} else if (reTakeIndex >= 0 && !isReTakeHaveclike) {
					Toast.makeText(v.getContext(), "请先点击重拍按钮！",
							Toast.LENGTH_LONG).show();
				} else if (reTakeIndex >= 0 && isReTakeHaveclike) {
					isbuzy = true;
					takePicture();
				} else {
					isbuzy = true;
					reTakeIndex = -1;
					takePicture();
				}
			}
		});

		mRetakepic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retake is allowed only with a thumbnail picked and not yet armed. It hides the
				// still preview, restarts the camera, clears the photo cache and arms the retake.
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
		mBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same navigation as onBackPressed.
				if (Config.CHECK_LOSS && PicCollectLossActivity.this.mGroup == 1) {
					PicCollectLossActivity.this.finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(PicCollectLossActivity.this,
							SetLossTabActivity.class);
					if (PicCollectLossActivity.this.mGroup == 3) {
						intent.setClass(PicCollectLossActivity.this,
								PrinterTabActivity.class);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("back", 1);
					PicCollectLossActivity.this.putExtra(intent);
					PicCollectLossActivity.this.startActivity(intent);
				}
			}
		});

		lastImage1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each tile selects itself, deselects the other tiles and every thumbnail, and
				// drops any retake target.
				v.setSelected(true);
				lastImage2.setSelected(false);
				lastImage3.setSelected(false);
				changeState();
				reTakeIndex = -1;
				mName = "";
				mSurfaceView.setVisibility(View.VISIBLE);
				mPreviewImg.setVisibility(View.GONE);
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT)
						.show();
				isReTakeHaveclike = false;
			}
		});

		lastImage2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				v.setSelected(true);
				lastImage1.setSelected(false);
				lastImage3.setSelected(false);
				changeState();
				reTakeIndex = -1;
				mName = "";
				mSurfaceView.setVisibility(View.VISIBLE);
				mPreviewImg.setVisibility(View.GONE);
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT)
						.show();
				isReTakeHaveclike = false;
			}
		});
		lastImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				lastImage1.setSelected(false);
				lastImage2.setSelected(false);
				changeState();
				reTakeIndex = -1;
				mName = "";
				mSurfaceView.setVisibility(View.VISIBLE);
				mPreviewImg.setVisibility(View.GONE);
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT)
						.show();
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

	/**
	 * 拍照
	 */
	private void takePicture() {
		// If the camera failed to open, the busy flag is cleared so the shutter is not left
		// blocked.
		if (mCamera != null) {
			mCamera.autoFocus(mAutoFocusCallback); // 自动对焦，然后拍照
		} else {
			isbuzy = false;
		}
	}

	@SuppressWarnings("deprecation")
	private void addFile(File file, int index) {
		// Index -1 appends one view. An index of 0 or more replaces that entry, rebuilds the whole
		// strip so view ids still match positions, and ends retake mode.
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

	/**
	 * 增加一个己拍图片元素
	 */
	@SuppressWarnings("deprecation")
	private void refrashView(int position) {
		View view = View.inflate(this, R.layout.itempic, null);
		// The root, the image and the delete button all get the position as their id; the click
		// handlers read it back with getId.
		view.setId(position);
		PhotoImageView imgV = (PhotoImageView) view
				.findViewById(R.id.movie_image);
		File file = mMediaFileArray.get(position);
		imgV.setFile(file);
		imgV.setCache(getPhotoCache());
		mPictureLayout.addView(view);
		View img = (View) view.findViewById(R.id.movie_image);
		img.setId(position);
		img.setOnClickListener(onClickImage);
		View del = (View) view.findViewById(R.id.btn_delete);
		del.setId(position);
		del.setOnClickListener(onClickDelete);
		// Deleting is disabled in state 3, where the photos come from the server.
		if (((MSurvey) getApplication()).state == 3) {
			del.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener onClickDelete = new View.OnClickListener() {

		public void onClick(View v) {
			if (isReTakeHaveclike) {
				Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！",
						Toast.LENGTH_SHORT).show();
			} else {
				int id = v.getId();
				File file = mMediaFileArray.get(id);
				// When isDeteleType returns true the file is kept and nothing changes.
				if (isDeteleType(file)) {
					return;
				}

				// Deleting the picked retake target resets retake mode and returns to the live
				// preview.
				if (file.getName().toString().equals(mName)) {
					reTakeIndex = -1;
					mSurfaceView.setVisibility(View.VISIBLE);
					mPreviewImg.setVisibility(View.GONE);
					initCamera();
					Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
							Toast.LENGTH_SHORT).show();
					mName = "";
					isReTakeHaveclike = false;
				}
				mPictureLayout.removeAllViews();
				file.delete();
				setClearPhotoCache();
				// Tiles are made visible here, then showExistsImg and isCheck recompute the strip
				// and tiles from disk.
				int size = getFileSize();
				if (size == 0) {
					lastImage1.setVisibility(View.VISIBLE);

				} else if (size == 1) {
					lastImage2.setVisibility(View.VISIBLE);
				}
				showExistsImg();
				// Keeps the retake target on the same file after the strip shifts: with
				// reTakeIndex 3, deleting id 1 gives 2.
				if (reTakeIndex > id) {
					reTakeIndex--;
				}
				isCheck();
			}
		}
	};

	private View.OnClickListener onClickImage = new View.OnClickListener() {
		public void onClick(View v) {
			isReTakeHaveclike = false;
			lastImage1.setSelected(false);
			lastImage2.setSelected(false);
			lastImage3.setSelected(false);
			changeState();
			int id = v.getId();
			v.setSelected(true);
			// Picking only records the target and shows the full image from bitmapFactorySet; the
			// retake is not armed until the retake button is pressed.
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

	private void changeState() {
		// Strip items are LinearLayout, then FrameLayout, then ImageView; every ImageView found
		// there is deselected.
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
	 * SurfaceViewCallback接口与它的实现方法
	 */
	public void surfaceChanged(SurfaceHolder holder, int i, int j, int k) {

		// Called after surfaceCreated, so the preview starts once the camera is bound to the
		// surface.
		initCamera();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure releases the camera and leaves mCamera null; every later use checks for
			// null.
			mCamera = Camera.open(); // 1.开启相机
			mCamera.setDisplayOrientation(90); // 预览旋转90度
			mCamera.setPreviewDisplay(holder); // 把每个图像帧显示在SurfaceView上
		} catch (Exception exception) {
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops and releases the camera when the surface goes away; surfaceCreated opens it again.
		stopCamera();
		if (mCamera != null) {
			mCamera.release(); // 释放照相机
			mCamera = null;
		}
	}

	@SuppressWarnings("deprecation")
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
	 * 初始化camera参数
	 */
	@SuppressWarnings("deprecation")
	private void initCamera() {
		// Does nothing without a camera. Errors are printed and swallowed, so a failed restart
		// leaves no live preview.
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters(); // 获取各项参数
				parameters.setPictureFormat(PixelFormat.JPEG); // 设置图片格式
				mCamera.setParameters(parameters); // 设置各项参数
				mCamera.startPreview(); // 2.开始预览
				// Syncs the lamp icon and label with the camera's current flash setting.
				setLampInfo(lamp_Image, text_Lamp, mCamera);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera if surfaceDestroyed has not already done so.
		if (mCamera != null) {
			mCamera.release(); // 释放照相机
			mCamera = null;
		}
	}

	public void onBackPressed() {
		// With CHECK_LOSS and group 1 the activity just finishes. Otherwise it returns to the
		// set-loss tabs, or to the printer tabs for group 3, clearing the activities above them
		// and passing back=1.
		if (Config.CHECK_LOSS && PicCollectLossActivity.this.mGroup == 1) {
			PicCollectLossActivity.this.finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, SetLossTabActivity.class);
			if (mGroup == 3) {
				intent.setClass(this, PrinterTabActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("back", 1);
			putExtra(intent);
			startActivity(intent);
		}
	}

	/**
	 * Position in three parallel lists: the target folder, the server photoId used for the fetch,
	 * and the checkPhotoOrder used in the file name.
	 */
	private int mPhontoPos = 0;
	private ArrayList<File> photoFileList = new ArrayList<File>();
	private ArrayList<String> photoServerIdList = new ArrayList<String>();
	private ArrayList<String> photoIdList = new ArrayList<String>();

	private void getPhotoInfo(String taskId, String type) {
		final String mInfo;
		if (Config.CHECK_LOSS) {
			// The request code differs between the check-loss mode and the other mode.
			mInfo = "0102059";
		} else {
			mInfo = "0103007";
		}
		NetTask taskPhoto = new NetTask(mInfo) {
			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photo_List = XMLHelper.getSub(result, "photoList");
				NodeList photoList = photo_List.getElementsByTagName("photo");
				String strPath1 = "";
				String strPath2 = "";
				String strPath3 = "";
				String strPath4 = "";
				System.out.println("photoList:" + photoList.getLength());
				for (int i = 0; i < photoList.getLength(); i++) {
					strPath1 = "";
					strPath2 = "";
					strPath3 = "";
					strPath4 = "";
					Element e = (Element) photoList.item(i);
					XMLHelper.get(e, "licenseNo");
					String str_type = XMLHelper.get(e, "photoType");
					String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
					String str_id = XMLHelper.get(e, "photoId");
					CheckInfo info = getGlobalCheckInfo();
					// Type "7_1" maps to losscar/<CARPOPID>, "7_2" to lossmoneyprop/<CARPOPID>,
					// and any other type starting with "7" to loss.
					if ("7_1".equals(str_type.trim())) {
						strPath1 = "losscar";
						strPath2 = Config.CARPOPID + "".trim();
					} else if ("7_2".equals(str_type.trim())) {
						strPath1 = "lossmoneyprop";
						strPath2 = Config.CARPOPID + "".trim();
					} else if ("7".equals(str_type.substring(0, 1))) {
						strPath1 = "loss";
					}
					String path = strPath1 + "/" + strPath2 + "/" + strPath3
							+ "/" + strPath4;
					File f = new File(Environment.getExternalStorageDirectory(),
							"msurvey/" + info.registNo + "/" + getSetlossId()
									+ "/" + path);
					if (!f.exists()) {
						f.mkdirs();
					}
					// An unmatched type leaves "///", length 3, so only matched types are queued;
					// "loss///" has length 7.
					if (path.length() > 3) {
						photoFileList.add(f);
						photoServerIdList.add(str_id);
						photoIdList.add(str_photoId);
					}
				}
				// Starts the download chain only when something is queued.
				if (mPhontoPos < photoFileList.size())
					getPhotoDate();
			}
		};
		taskPhoto.addParameter("taskId", taskId);
		taskPhoto.addParameter("registNo", mCheckInfo.registNo);
		taskPhoto.addParameter("lossPhoto", type);
		sendTask(taskPhoto);
	}

	private void getPhotoDate() {
		final File f = photoFileList.get(mPhontoPos);
		final String str_photoId = photoIdList.get(mPhontoPos);
		final String str_id = photoServerIdList.get(mPhontoPos);
		System.out.println("photoFileList:" + f.getPath());
		// Each response requests the next photo, so downloads run one at a time in list order.
		NetTask taskPhotoDate = new NetTask("0103014") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				String str_photo = "";
				Element photo = XMLHelper.getSub(result, "photo");
				str_photo = XMLHelper.get(photo, "imageDataBase64");
				try {
					byte[] photoInfo = Base64.decode(str_photo);
					Bitmap mBitmap = Bytes2Bimap(photoInfo);
					// Named pic-<order>-picc.jpg, so getId sorts server photos by checkPhotoOrder.
					File currentPic = new File(f, "pic" + "-" + str_photoId
							+ "-" + "picc" + ".jpg");
					// Existing files are not rewritten. The strip refreshes only when the last
					// position writes a new file.
					if (!currentPic.exists()) {
						ImageTool.writeJpegOrDelete(mBitmap, currentPic, 80);
						if (mPhontoPos == photoFileList.size() - 1) {
							showExistsImg();
							isCheck();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 还有未下载的照片时继续下载下一张
				if (mPhontoPos < photoFileList.size() - 1) {
					mPhontoPos = mPhontoPos + 1;
					getPhotoDate();
				}
			}
		};

		taskPhotoDate.addParameter("photoId", str_id);
		sendTask(taskPhotoDate);
	}
}
