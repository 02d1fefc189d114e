/*
 * Runs a camera screen that captures photos into one of three folders (distant, crash, other)
 * under msurvey/<registNo>/<pathCheck()><checkId>/accident on external storage, and shows the
 * chosen folder's photos as a scrolling strip of thumbnails. A capture goes from the take button
 * through takePicture and autofocus to jpegCallback, which decodes, shrinks and rotates the image,
 * saves it through ImageTool and then calls addFile to append it or to replace the thumbnail
 * chosen for a retake. The fields reTakeIndex, mName, isFrist, isReTakeHaveclike and isbuzy carry
 * the retake and busy state between these click handlers and the camera callbacks. In view mode
 * (mGroup 2 or application state 3) the capture controls are hidden, and unless isHaveAccident is
 * already set, server photos are downloaded one at a time into the same folders. The camera is
 * opened in surfaceCreated and released when the surface is destroyed, in onDestroy, or before
 * moving to the next screen.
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
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.ImageInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.BitmapCompressUtil;
import com.draberia.msurvey.util.ImageTool;
import com.draberia.msurvey.util.PhotoImageView;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.Panel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The camera's lifetime follows the preview surface through the SurfaceHolder.Callback methods
 * below.
 */
public class PicCollectAccidentActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	/**
	 * Read once in onCreate; getPhotoInfo takes its task id and registNo from here, while the
	 * other methods call getGlobalCheckInfo again.
	 */
	private CheckInfo mCheckInfo;
	/**
	 * Static, so it keeps its value across instances in the same process; once a download has
	 * finished, later visits in view mode skip fetching from the server.
	 */
	public static boolean isHaveAccident = false;
	private Button mButton_distant, mButton_crash, mButton_other;
	private ImageButton mButton_next;
	private LinearLayout mLayout_takepicture, mLayout_retakepicture,
			mLayout_back;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView mImageView_image1, mImageView_image2, mIamgeView_image3;
	private LinearLayout mLayout_lamp;
	// lamp
	private ToggleButton button_Lamp;
	private TextView text_Lamp;
	private ImageView lamp_Image;
	/**
	 * mFristPath is the fixed first folder segment, and mSecondPath is the folder for the current
	 * category; fristShow sets it to "distant" before any photo can be taken.
	 */
	private String mFristPath = "accident";
	private String mSecondPath = "";
	private String mFilename = "pic";
	/**
	 * File name of the thumbnail selected for retake, or "" when none is selected; jpegCallback
	 * treats a non-empty value as a retake.
	 */
	private String mName = "";
	/**
	 * Copied from mName when the retake button is pressed; while it is non-empty, deletion is
	 * refused.
	 */
	private String mName_retake = "";
	/**
	 * Set when a thumbnail is tapped, so the next capture rebuilds the old file's path from the
	 * folder and mName instead of asking ImageTool for its current file.
	 */
	private Boolean isFrist = false;
	/**
	 * -2 means nothing chosen yet, -1 means new photos are appended, and 0 or more is the
	 * mMediaFileArray position that the next capture replaces.
	 */
	private int reTakeIndex = -2;
	/**
	 * True once the retake button has been pressed for the selected thumbnail; the take button
	 * refuses a retake until then.
	 */
	private Boolean isReTakeHaveclike = false;
	/**
	 * Set before a capture starts and cleared by addFile, by the error path in jpegCallback, or by
	 * takePicture when there is no camera, so that overlapping captures are refused.
	 */
	private Boolean isbuzy = false;

	/**
	 * Holds the current folder's files in display order; a position here is also the view id that
	 * refrashView gives to that thumbnail and its delete button.
	 */
	public ArrayList<File> mMediaFileArray;
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private ImageView mImageView_preview;
	private SurfaceHolder mHolder;
	private Panel panel;
	private LinearLayout mPictureLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Config.ERROFLAG) {
			setContentView(R.layout.pic_collect_accident);
		}
		mCheckInfo = getGlobalCheckInfo();
		setTitle("事故现场照片");
		// With no SD card only the dialog is shown, and no views or listeners are set up.
		if (!checkSdCard()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setMessage(R.string.msg_no_sdcard);
			builder.setNegativeButton(R.string.back,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							PicCollectAccidentActivity.this.finish();
						}
					});
			builder.create().show();
		} else {
			mSurfaceView = (SurfaceView) findViewById(R.id.collectpic_preview_camera_accident);
			mImageView_preview = (ImageView) findViewById(R.id.collectpic_preview_picture_accident);
			mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.collect_move_accident);
			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
			// Push buffers are needed for a camera preview on older Android versions and are
			// ignored on newer ones.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mPictureLayout = (LinearLayout) findViewById(R.id.collect_movies_ll_accident);
			mMediaFileArray = new ArrayList<File>();
			// findView needs mSurfaceView to be assigned already, and it must run before
			// setListener and fristShow, which use the views it looks up; fristShow sets
			// mSecondPath before isCheck counts that folder.
			findView();
			setListener();
			fristShow();
			isCheck();
			// Server photos are fetched only in view mode, and only if no earlier download in this
			// process has finished.
			if ((mGroup == 2 || ((MSurvey) getApplication()).state == 3)
					&& !isHaveAccident) {
				getPhotoInfo();
			}
		}
	}

	/**
	 * Shows the three placeholder images only for slots not yet filled and selects the next empty
	 * one: with 1 file the first placeholder is hidden and the second is selected. With more than
	 * 2 files every placeholder is hidden and the strip is flung with velocity (size - 2) * 500,
	 * for example 1500 for 5 files.
	 */
	private void isCheck() {
		int size = getFileSize();
		System.out.println("size:" + size);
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
			mHorizontalScrollView.fling((size - 2) * 500);
		} else if (size > 2) {
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.GONE);
			mIamgeView_image3.setVisibility(View.GONE);
			mHorizontalScrollView.fling((size - 2) * 500);
		}

	}

	/**
	 * Creates the folder when it is missing, so listFiles has a directory to read; every entry in
	 * the folder is counted.
	 */
	private int getFileSize() {
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(),
				"msurvey/"
						+ info.registNo + "/" + pathCheck()
						+ getCheckId() + "/" + mFristPath + "/"
						+ mSecondPath);
		if (!f.exists())
			f.mkdirs();
		File[] files = f.listFiles();
		return files.length;
	}

	/**
	 * Makes distant the starting category and loads its photos and placeholder artwork.
	 */
	private void fristShow() {
		mButton_distant.setSelected(true);
		mButton_crash.setSelected(false);
		mButton_other.setSelected(false);
		mSecondPath = "distant";
		showExistsImg();
		distansBackgroud();
	}

	// 初始化按键
	private void findView() {
		panel = (Panel) findViewById(R.id.leftPanel1);

		// 背景图片控件
		mImageView_image1 = (ImageView) findViewById(R.id.collect_image1_accident);
		mImageView_image2 = (ImageView) findViewById(R.id.collect_image2_accident);
		mIamgeView_image3 = (ImageView) findViewById(R.id.collect_image3_accident);
		mLayout_takepicture = (LinearLayout) findViewById(R.id.collect_bt_takepicture_accident);
		mLayout_retakepicture = (LinearLayout) findViewById(R.id.collect_bt_retakepicture_accident);
		mLayout_back = (LinearLayout) findViewById(R.id.collect_bt_back_accident);
		mLayout_lamp = (LinearLayout) findViewById(R.id.collect_bt_back_accident_lamp);
		text_Lamp = (TextView) findViewById(R.id.text_lamp_acciden);
		lamp_Image = (ImageView) findViewById(R.id.imageview_lamp_accident);

		// View mode hides capture, retake, lamp and preview, and disables the placeholders so they
		// cannot switch to new-photo mode.
		if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {
			mLayout_takepicture.setVisibility(View.GONE);
			mLayout_retakepicture.setVisibility(View.GONE);
			mLayout_lamp.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.GONE);
			mImageView_image1.setEnabled(false);
			mImageView_image2.setEnabled(false);
			mIamgeView_image3.setEnabled(false);
		}
		// The lamp control is offered only when the device reports a camera flash.
		if (!((MSurvey) getApplication()).isFeature_Camera_Flash()) {
			mLayout_lamp.setVisibility(View.GONE);
		}
		mButton_distant = (Button) findViewById(R.id.collectpic_distant_accident);
		mButton_crash = (Button) findViewById(R.id.collectpic_crash_accident);
		mButton_other = (Button) findViewById(R.id.collectpic_other_accident);
		mButton_next = (ImageButton) findViewById(R.id.collectpic_next_accident);
	}

	// set监听器
	private void setListener() {
		mLayout_takepicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSecondPath == "") {
					Toast.makeText(v.getContext(), "请选择拍摄部位！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (isbuzy) {
						Toast.makeText(v.getContext(), "照相机正在工作中！！！",
								Toast.LENGTH_SHORT).show();
					} else {
						// There are three cases: a thumbnail is selected but retake has not been
						// armed, so the shot is refused; retake is armed, so the shot replaces it;
						// otherwise it is a new photo. If isAddPicture returns false, no photo is
						// taken, the preview restarts and the busy flag is cleared.
						if (reTakeIndex >= 0 && !isReTakeHaveclike) {
							Toast.makeText(v.getContext(), "请先点击重拍按钮！",
									Toast.LENGTH_SHORT).show();
						} else if (reTakeIndex >= 0 && isReTakeHaveclike) {
							isbuzy = true;
							takePicture();
						} else {
							isbuzy = true;
							reTakeIndex = -1;
							if (!isAddPicture(pathCheck() + getCheckId()
									+ "/" + mFristPath + "/" + mSecondPath)) {
								initCamera();
								isbuzy = false;
							} else
								takePicture();
						}
					}
				}
			}
		});

		mLayout_retakepicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 and -2 both mean no thumbnail is selected.
				if (reTakeIndex == -1 || reTakeIndex == -2) {
					Toast.makeText(v.getContext(), "请选择要重拍的照片！", Toast.LENGTH_LONG)
							.show();
				} else {
					if (isReTakeHaveclike) {
						Toast.makeText(v.getContext(), "请点击拍照键进行重拍！",
								Toast.LENGTH_LONG).show();
					}
					// Arming a retake brings back the live preview, clears the photo cache and
					// records the selected name in mName_retake, which blocks deletion until
					// addFile leaves retake mode.
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					initCamera();
					setClearPhotoCache();
					isReTakeHaveclike = true;
					mName_retake = mName;
				}
			}
		});

		mLayout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to CheckTabActivity with CLEAR_TOP and a "back" extra of 1, the same as
				// onBackPressed.
				Intent intent = new Intent(PicCollectAccidentActivity.this,
						CheckTabActivity.class);
				intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("back", 1);
				putExtra(intent);
				startActivity(intent);
			}
		});

		mButton_distant.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the category is not already selected: it leaves any retake
				// selection, switches mSecondPath, and reloads the thumbnails and placeholders
				// from the new folder.
				boolean sel = v.isSelected();
				if (!sel) {
					setPanelState(panel);
					distansBackgroud();
					v.setSelected(true);
					mButton_crash.setSelected(false);
					mButton_other.setSelected(false);
					mSecondPath = "distant";
					mName = "";
					mName_retake = mName;
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mImageView_preview.setVisibility(View.GONE);
					mSurfaceView.setVisibility(View.VISIBLE);
				}
			}
		});

		mButton_crash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean sel = v.isSelected();
				if (!sel) {
					setPanelState(panel);
					crashBackgroud();
					v.setSelected(true);
					mButton_distant.setSelected(false);
					mButton_other.setSelected(false);
					mSecondPath = "crash";
					mName = "";
					mName_retake = mName;
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mImageView_preview.setVisibility(View.GONE);
					mSurfaceView.setVisibility(View.VISIBLE);
				}
			}
		});

		mButton_other.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean sel = v.isSelected();
				if (!sel) {
					setPanelState(panel);
					otherBackgroud();
					v.setSelected(true);
					mButton_distant.setSelected(false);
					mButton_crash.setSelected(false);
					mSecondPath = "other";
					mName = "";
					mName_retake = mName;
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mImageView_preview.setVisibility(View.GONE);
					mSurfaceView.setVisibility(View.VISIBLE);
				}
			}
		});

		mButton_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is released before the next screen starts; that screen is
				// PicCollectMaincarActivity when a main car exists, otherwise
				// OtherCarDemageActivity.
				setPanelState(panel);
				// 在下一个活动运行前释放相机资源
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
				Intent intent = new Intent();
				putExtra(intent);
				CheckCarInfo car = getGlobalCheckInfo().getMainCar();
				if (car == null) {
					intent.setClass(PicCollectAccidentActivity.this,
							OtherCarDemageActivity.class);
				} else {
					intent.setClass(PicCollectAccidentActivity.this,
							PicCollectMaincarActivity.class);
				}
				startActivity(intent);
			}
		});

		mImageView_image1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a placeholder drops any thumbnail selection and returns to new-photo
				// mode with a live preview; the other two placeholders do the same.
				changeState();
				v.setSelected(true);
				mIamgeView_image3.setSelected(false);
				mImageView_image2.setSelected(false);
				reTakeIndex = -1;
				mSurfaceView.setVisibility(View.VISIBLE);
				mImageView_preview.setVisibility(View.GONE);
				initCamera();
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT)
						.show();
				mName = "";
				mName_retake = mName;
			}
		});

		mImageView_image2.setOnClickListener(new OnClickListener() {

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
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT)
						.show();
				mName = "";
				mName_retake = mName;
			}
		});

		mIamgeView_image3.setOnClickListener(new OnClickListener() {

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
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT)
						.show();
				mName = "";
				mName_retake = mName;
			}
		});

		mLayout_lamp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getPopupWindow is expected to assign popupWindow, which is shown on the next
				// line; clickListener handles the choice.
				getPopupWindow(R.style.AnimationUpDown, clickListener);
				popupWindow.showAtLocation(mLayout_lamp, Gravity.RIGHT
						| Gravity.TOP, mLayout_lamp.getLeft(),
						mLayout_lamp.getHeight());
			}
		});
	}

	/**
	 * Each of the three popup rows sets the lamp label, the icon and the setLamp mode; the popup
	 * is dismissed first.
	 */
	public OnClickListener clickListener = new OnClickListener() {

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
			}
		}
	};

	/**
	 * Relies on the thumbnail layout: each child of mPictureLayout is a LinearLayout whose first
	 * child is a FrameLayout, and every ImageView inside that FrameLayout is deselected.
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
	 * Rebuilds both mMediaFileArray and the thumbnail strip from the current folder, sorted by
	 * getOrderFile; if the folder does not exist, both stay empty.
	 */
	private void showExistsImg() {

		File[] files;
		CheckInfo info = getGlobalCheckInfo();
		mPictureLayout.removeAllViews();
		mMediaFileArray.removeAll(mMediaFileArray);
		File f = new File(Environment.getExternalStorageDirectory(),
				"msurvey/"
						+ info.registNo + "/" + pathCheck()
						+ getCheckId() + "/" + mFristPath + "/"
						+ mSecondPath);
		if (f.exists()) {
			files = f.listFiles();
			files = getOrderFile(files);
			if (0 != files.length) {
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
	 * Bubble sort in place, ascending by getId, so the order is numeric rather than by name:
	 * pic-3-… comes before pic-10-….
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

	/**
	 * The name must have a number as its second "-" separated part, for example "pic-12-picc.jpg"
	 * gives 12; any other name throws.
	 */
	private long getId(File f) {
		return Long.valueOf(f.getName().split("-")[1]);
	}

	/**
	 * With index -1 the file is appended and only its view is added. With an index of 0 or more
	 * the entry is replaced and every view is rebuilt so ids still match positions, and retake
	 * mode ends. In both cases placeholders are updated and the busy flag is cleared.
	 */
	private void addFile(File file, int index) {
		if (index == -1) {
			mMediaFileArray.add(file);
			refrashView(mMediaFileArray.size() - 1);
		} else {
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
				mImageView_preview.setVisibility(View.GONE);
				isReTakeHaveclike = false;
				mName = "";
				mName_retake = mName;
			}
		}
		isCheck();
		isbuzy = false;
	}

	/**
	 * The item root, its image and its delete button all get the position as their id, which is
	 * how onClickImage and onClickDelete find the file in mMediaFileArray.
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
		// 查看模式下隐藏删除按钮
		if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {
			del.setVisibility(View.GONE);
		}
	}

	private OnClickListener onClickDelete = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Deleting is refused while a retake is armed.
			if (mName_retake != "") {
				Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！",
						Toast.LENGTH_SHORT).show();
			} else {
				int id = v.getId();
				File photoFile = mMediaFileArray.get(id);
				// When isDeteleType reports true for the file, nothing is deleted.
				if (isDeteleType(photoFile)) {
					return;
				}
				// Deleting the photo that is selected for retake first returns to new-photo mode
				// with a live preview.
				if (photoFile.getName().toString().equals(mName)) {
					reTakeIndex = -1;
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					initCamera();
					Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
							Toast.LENGTH_SHORT).show();
					mName = "";
					mName_retake = mName;
				}
				// After the delete the folder is reloaded, because positions after the removed
				// file shift down. A selection still held is found again by name: with index 3
				// selected and index 1 deleted, reTakeIndex becomes 2.
				mPictureLayout.removeAllViews();
				photoFile.delete();
				setClearPhotoCache();
				showExistsImg();
				isCheck();
				if (reTakeIndex >= 0) {
					for (int i = 0; i < mMediaFileArray.size(); i++) {
						if (mMediaFileArray.get(i).getName().equals(mName)) {
							reTakeIndex = i;
						}
					}
				}
			}
		}
	};

	private OnClickListener onClickImage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Selecting a thumbnail swaps the live preview for a still image of the file and
			// records its name; the retake button must be pressed before the take button will
			// replace it.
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
			// mSecondPath changes to element 4 of the parent path split on "/" only when the split
			// gives exactly 5 or 6 elements; at any other depth the current category is kept.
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
			isFrist = true;
		}
	};

	/**
	 * Capture waits for autofocus; without a camera, nothing is taken and the busy flag is
	 * released.
	 */
	private void takePicture() {
		if (mCamera != null) {
			mCamera.autoFocus(mAutoFocusCallback);
		} else {
			isbuzy = false;
		}
	}

	// 照片自动获焦
	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Captures whether or not focusing succeeded.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};
	// shutter快门键信息回调相机接口
	private ShutterCallback shutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {

		}
	};
	// raw用于直接保存没有经过压缩的原图片数据相机接口
	private PictureCallback rawCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};
	// jpeg:用于把照片保存成jpeg图片相机接口
	private PictureCallback jpegCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// For a retake (mName set), the old file's index is updated in the database when
			// getIndexOfRetake returns something other than "-1", the file is deleted, and its
			// photo id is reused; retakeFlag 1 is passed to saveImage.
			CheckInfo info = getGlobalCheckInfo();
			int retakeFlag = 0;
			int id = -1;
			if (mName != "") {
				File imageFile;
				if (isFrist) {
					File f = new File(Environment
							.getExternalStorageDirectory()
							+ "/msurvey/" + info.registNo + "/"
									+ pathCheck() + getCheckId()
									+ "/" + mFristPath + "/" + mSecondPath,
							mName);
					isFrist = false;
					imageFile = f;
				} else {
					imageFile = ImageTool.getcurrentFile();
				}
				retakeFlag = 1;
				String index = getIndexOfRetake(imageFile);
				if (!index.equals("-1")) {
					long currentTime = System.currentTimeMillis();
					ImageInfo.updateIndexData(getDBHelper()
							.getWritableDatabase(), getCheckId(), imageFile
							.getAbsolutePath(), index, currentTime);
				}
				imageFile.delete();
				id = getPhotoId(mName);
			}
			try {
				// Images larger than 60 * 1024 = 61440 bytes are passed through computeSampleSize
				// first; every image is then rotated 90 degrees to match the portrait preview set
				// in surfaceCreated.
				int byteLen = data.length;
				int picFieSizeLimit = 60 * 1024;
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (byteLen > picFieSizeLimit) {
					bmp = BitmapCompressUtil.computeSampleSize(bmp);
				}
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
				// Saved at JPEG quality 80 into the category folder, given relative to the
				// registNo, with mFilename as the base name.
				ImageTool
						.saveImage(
								getDBHelper().getWritableDatabase(),
								bmp,
								info.registNo + "/" + pathCheck()
										+ getCheckId() + "/" + mFristPath
										+ "/" + mSecondPath, mFilename, 80, id,
								setImageInfo(), retakeFlag);
				// 已到达时上报到达时间
				if (((MSurvey) getApplication()).getIsArrivaled() == 1) {
					if (((MSurvey) getApplication()).state == 1) {
						getArriveTime();
					}
				}
				setOOM(bmp);
			} catch (Exception e) {
				e.printStackTrace();
				// Reload from the folder and leave retake mode; a retake's old file is gone already.
				reTakeIndex = -1;
				isReTakeHaveclike = false;
				mName = "";
				mName_retake = mName;
				showExistsImg();
				isCheck();
				initCamera();
				isbuzy = false;
				return;
			}
			// Runs only when saving succeeded, and picks up the file ImageTool last reported.
			File newFile = ImageTool.getcurrentFile();
			addFile(newFile, reTakeIndex);
			initCamera();
			// Config.GPS_INFO is a process-wide flag, so location is started with 2 on the first
			// successful capture only.
			if (Config.GPS_INFO == 0) {
				startLocation(2);
				Config.GPS_INFO = 1;
			}
		}
	};

	/**
	 * Every surface change reapplies the JPEG format and restarts the preview.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// When opening the camera or setPreviewDisplay fails, the camera is released and left
		// null. Every later camera call checks for null.
		try {
			mCamera = Camera.open();
			// Portrait display orientation; jpegCallback's 90-degree rotation matches it.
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
		// The preview is stopped before release, and mCamera is nulled so later calls see that
		// there is no camera.
		stopCamera();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	// 关闭相机
	private void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 打开相机
	private void initCamera() {
		if (mCamera != null) {
			try {
				Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);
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
		// 释放相机
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns to CheckTabActivity with CLEAR_TOP instead of just finishing.
		Intent intent = new Intent(this, CheckTabActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("back", 1);
		putExtra(intent);
		startActivity(intent);
	}

	/**
	 * 查询并下载已上传的事故现场照片
	 */
	private int mPhontoPos = 0;
	/**
	 * These three lists run in parallel, one entry per server photo: target folder, server photo
	 * id, and the order number used in the file name; mPhontoPos is the next entry to request.
	 */
	private ArrayList<File> photoFileList = new ArrayList<File>();
	private ArrayList<String> photoServerIdList = new ArrayList<String>();
	private ArrayList<String> photoIdList = new ArrayList<String>();

	private void getPhotoInfo() {
		// Each listed photo's type picks the folder: first character "1" means accident, and a
		// second character of 1, 2 or 3 means distant, crash or other. Type "12" gives
		// "accident/crash//", which is kept; any type not starting with "1" gives "///", and the
		// length check drops it.
		NetTask taskPhoto = new NetTask("0103007") {

			protected void onResponse(NetTask task, Element result) {
				Element photo_List = XMLHelper.getSub(result, "photoList");
				NodeList photoList = photo_List.getElementsByTagName("photo");
				for (int i = 0; i < photoList.getLength(); i++) {
					String strPath1 = "";
					String strPath2 = "";
					String strPath3 = "";
					String strPath4 = "";
					Element e = (Element) photoList.item(i);
					XMLHelper.get(e, "licenseNo");
					String str_type = XMLHelper.get(e, "photoType");
					String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
					String str_id = XMLHelper.get(e, "photoId");
					if ("1".equals(str_type.substring(0, 1))) {
						strPath1 = "accident";
						if ("1".equals(str_type.substring(1, 2))) {
							strPath2 = "distant";
						} else if ("2".equals(str_type.substring(1, 2))) {
							strPath2 = "crash";
						} else if ("3".equals(str_type.substring(1, 2))) {
							strPath2 = "other";
						}
					}

					String path = strPath1 + "/" + strPath2 + "/" + strPath3
							+ "/" + strPath4;
					CheckInfo info = getGlobalCheckInfo();
					File f = new File(Environment
							.getExternalStorageDirectory(), "msurvey/"
							+ info.registNo
							+ "/"
							+ pathCheck()
							+ getCheckId()
							+ "/"
							+ path);
					if (!f.exists()) {
						f.mkdirs();
					}

					if (path.length() > 3) {
						photoFileList.add(f);
						photoServerIdList.add(str_id);
						photoIdList.add(str_photoId);
					}
				}
				// Starts the chain of downloads; getPhotoDate reads its list entries
				// synchronously, before mPhontoPos is incremented.
				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos++;
				}
			}
		};
		// taskId is sent only when mGroup is not 2; registNo is always sent.
		if (mGroup != 2) {
			taskPhoto.addParameter("taskId", mCheckInfo._id);
		}
		taskPhoto.addParameter("registNo", mCheckInfo.registNo);
		System.out.println(getSetlossId() + "-----" + mCheckInfo.registNo);
		sendTask(taskPhoto);
	}

	/**
	 * Downloads one photo by server id, decodes its Base64 data, and writes it as
	 * pic-<order>-picc.jpg unless that file already exists; the order number becomes the part that
	 * getId sorts by.
	 */
	private void getPhotoDate() {
		final File f = photoFileList.get(mPhontoPos);
		final String str_photoId = photoIdList.get(mPhontoPos);
		String str_id = photoServerIdList.get(mPhontoPos);
		NetTask taskPhotoDate = new NetTask("0103014") {

			protected void onResponse(NetTask task, Element result) {
				Element photo = XMLHelper.getSub(result, "photo");
				String str_photo = XMLHelper.get(photo, "imageDataBase64");
				byte[] photoInfo;
				Bitmap mBitmap;
				try {
					photoInfo = com.draberia.msurvey.util.Base64
							.decode(str_photo);
					mBitmap = Bytes2Bimap(photoInfo);
					File currentPic = new File(f, "pic-" + str_photoId + "-"
							+ "picc" + ".jpg");
					if (!currentPic.exists()) {
						FileOutputStream bos = new FileOutputStream(
								currentPic.getAbsolutePath());
						// If compress or flush throws, the partly written file is removed so the
						// strip never lists it, and the stream is closed either way.
						boolean written = false;
						try {
							boolean ret = mBitmap.compress(
									Bitmap.CompressFormat.JPEG, 80, bos);
							System.out.println("compress:" + ret);
							bos.flush();
							written = true;
						} finally {
							bos.close();
							if (!written) {
								currentPic.delete();
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// By the time the last response arrives, mPhontoPos has already been
				// incremented to the list size, so the gallery is rebuilt once, after the
				// final photo is handled, whether or not it was newly written.
				if (mPhontoPos == photoFileList.size()) {
					showExistsImg();
					isCheck();
					isHaveAccident = true;
				}

				// Requests the next photo, so downloads run one after another, each starting when
				// the previous response arrives.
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
	 * Linear search; returns true when a occurs in idNumber, and false for an empty array.
	 */
	private boolean iscontent(int a, int[] idNumber) {
		boolean found;
		for (int i = 0; i < idNumber.length; i++)
			if (a == idNumber[i]) {
				found = true;
				return found;
			}
		found = false;
		return found;
	}

	/**
	 * These three methods give all three placeholders the artwork of the selected category; they
	 * run on each category change.
	 */
	private void distansBackgroud() {
		mImageView_image1.setImageResource(R.drawable.camera_yuanjing);
		mImageView_image2.setImageResource(R.drawable.camera_yuanjing);
		mIamgeView_image3.setImageResource(R.drawable.camera_yuanjing);
	}

	private void crashBackgroud() {
		mImageView_image1.setImageResource(R.drawable.camera_pengzhuang);
		mImageView_image2.setImageResource(R.drawable.camera_pengzhuang);
		mIamgeView_image3.setImageResource(R.drawable.camera_pengzhuang);
	}

	private void otherBackgroud() {
		mImageView_image1.setImageResource(R.drawable.camera_qita);
		mImageView_image2.setImageResource(R.drawable.camera_qita);
		mIamgeView_image3.setImageResource(R.drawable.camera_qita);
	}
}
