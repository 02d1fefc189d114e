/*
 * Captures, lists and retakes inspection photos for one vehicle. Each photo is a JPEG stored under
 * external storage at msurvey/<registNo>/<pathCheck()><mIdNumber>/<mFristPath>/<mSecondPath>. The
 * four category buttons and the eleven area tiles set the two path fields; showExistsImg then
 * rebuilds the thumbnail strip from that folder, and isCheck hides the three placeholder slots as
 * photos fill them. A shot runs takePicture, then autofocus, then jpegCallback, which rotates the
 * image, saves it through ImageTool and appends or replaces the strip entry through addFile.
 * reTakeIndex, mName and isReTakeHaveclike together decide whether the next shot is new or
 * replaces a chosen photo, and isbuzy blocks overlapping shots. In view mode with no local files
 * for the car, photo records are fetched from the server and the images are downloaded one at a
 * time into matching folders.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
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
import com.draberia.msurvey.widget.Panel;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 采集图片类
 */
public class PicCollectActivity extends BaseActivity implements SurfaceHolder.Callback {
	private SurfaceView mSurfaceView;
	/**
	 * Shows a stored photo picked from the strip; it and mSurfaceView are always toggled as a
	 * pair, so only one of them is visible.
	 */
	private ImageView mImageView_preview;
	private SurfaceHolder mHolder;
	/**
	 * Opened in surfaceCreated and set back to null when opening fails or the camera is released;
	 * takePicture, initCamera and stopCamera check for null before using it.
	 */
	private Camera mCamera;
	private Panel panel;
	/**
	 * Read once in onCreate and used only for the registNo parameter of the server request; other
	 * methods call getGlobalCheckInfo() again each time.
	 */
	private CheckInfo mCheckInfo;
	// 位置总览图片
	private ImageView mImageView_car, mImageView_head, mImageView_lefthead, mImageView_righrhead, mImageView_left, mImageView_right, mImageView_leftbehind,
			mImageView_rightbehind, mImageView_bottom, mImageView_top, mIamgeView_behind;
	// 出现的3张图片
	private ImageView mImageView_image1, mImageView_image2, mIamgeView_image3;
	/**
	 * Holds the thumbnail strip; isCheck flings it so that newer photos come into view.
	 */
	private HorizontalScrollView mHorizontalScrollView;
	// 拍照、重拍、退出
	private LinearLayout mLayout_takepicture, mLayout_retakepicture, mLayout_back, mLayout_lamp;
	// 打开照相机的闪光灯控制
	private ImageView lamp_Image;
	/**
	 * Label beside the flash icon; clickListener updates it together with lamp_Image.
	 */
	private TextView text_Lamp;
	// 位置总览的11块区域
	private RelativeLayout mLayout_allcar, mLayout_head, mLayout_lefthead, mLayout_righthead, mLayout_left, mLayout_right, mLayout_leftbehind,
			mLayout_rightbehind, mLayout_bottom, mLayout_top, mLayout_behind;
	/**
	 * Area grid, shown while the damage position category is selected and hidden when that button
	 * is tapped again.
	 */
	private LinearLayout mLayout_hide;
	// 四个按钮
	private Button mButton_45, mButton_possion, mButton_part, mButton_chassis;
	/**
	 * Taken from the "idNumber" intent extra; it is one segment of every capture and listing path.
	 */
	private String mIdNumber = "";
	/**
	 * First-level folder for the current category: "45degree", "DemagePosition", "Part" or
	 * "Chassis". An empty value means no category is chosen, and the take-picture button then
	 * refuses to shoot.
	 */
	private String mFristPath = "";
	/**
	 * Second-level folder: "" for categories without subfolders, one of the eleven area names, or
	 * "All" when damage position is chosen without a specific area.
	 */
	private String mSecondPath = "";
	/**
	 * Name prefix passed to ImageTool.saveImage. getId later reads the number between the first
	 * and second hyphen of every file in the folder.
	 */
	private String mFilename = "pic";
	/**
	 * File name of the strip photo chosen for retake; "" when no photo is chosen.
	 */
	private String mName = "";
	/**
	 * Copy of mName made when the retake button arms a retake; while it is non-empty,
	 * onClickDelete refuses to delete.
	 */
	private String mName_retake = "";
	/**
	 * Set when a strip photo is picked. The first retake save after that builds the target file
	 * from the current folders plus mName; later saves use ImageTool.getcurrentFile().
	 */
	private Boolean isFrist = false;
	// 重拍循环的角标，-1为全新拍,-2为全新进入
	private int reTakeIndex = -2;
	/**
	 * True once the retake button has been pressed for the chosen photo. With reTakeIndex at 0 or
	 * more, the take-picture button shoots only after this is set.
	 */
	private Boolean isReTakeHaveclike = false;
	/**
	 * Set when a shot starts. It is cleared by addFile, by the failure branch of jpegCallback, by
	 * takePicture when there is no camera, and when the pre-shot check declines the shot.
	 */
	private Boolean isbuzy = false;
	/**
	 * Each child is an inflated item whose ids equal its index in mMediaFileArray. Because those
	 * ids must stay aligned with the list, callers remove all views and re-add every item whenever
	 * the order changes.
	 */
	private LinearLayout mPictureLayout;
	/**
	 * Files of the current folder in display order; a strip view's id is its index in this list.
	 */
	public ArrayList<File> mMediaFileArray;

	// 闪光灯弹出菜单的点击事件
	public View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is closed first. Each of the three entries then sets the label and icon
			// and passes its own item id to setLamp, which applies the flash mode.
			popupWindow.dismiss();
			switch (v.getId()) {
				case R.id.lamp_lin_auto : {
					text_Lamp.setText("自动");
					lamp_Image.setBackgroundResource(R.drawable.lamp_auto);
					setLamp(mCamera, mSurfaceView, R.id.lamp_lin_auto);
					break;
				}
				case R.id.lamp_lin_of : {
					text_Lamp.setText("打开");
					lamp_Image.setBackgroundResource(R.drawable.camera_lamp_on);
					setLamp(mCamera, mSurfaceView, R.id.lamp_lin_of);
					break;
				}
				case R.id.lamp_lin_off : {
					text_Lamp.setText("关闭");
					lamp_Image.setBackgroundResource(R.drawable.camera_lamp_off);
					setLamp(mCamera, mSurfaceView, R.id.lamp_lin_off);
					break;
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// Without external storage, only a dialog is shown and its button finishes the activity;
		// all view binding and loading happens in the else branch.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_collect);
		String strTitle = getIntent().getStringExtra("title");
		setTitle(strTitle);
		mCheckInfo = getGlobalCheckInfo();
		if (!checkSdCard()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setMessage(R.string.msg_no_sdcard);
			builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.create().show();
		} else {
			// mSurfaceView must be bound before findView, because findView hides it in view mode.
			mSurfaceView = (SurfaceView) findViewById(R.id.collectpic_preview_camera);
			mImageView_preview = (ImageView) findViewById(R.id.collectpic_preview_picture);
			mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.collect_move);
			mHolder = mSurfaceView.getHolder();
			// Registering this activity as the holder callback is what opens the camera, in
			// surfaceCreated, once the surface exists.
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mIdNumber = getIntent().getStringExtra("idNumber");
			mPictureLayout = (LinearLayout) this.findViewById(R.id.collect_movies_ll);
			// The list must exist before fristShow, because showExistsImg clears and refills it.
			mMediaFileArray = new ArrayList<File>();
			// 找到图像位置
			findView();
			// 设置监听
			setListener();
			// 第一次显示
			fristShow();
			// 判断控件大小
			isCheck();
			// 图片删除后，重新设置
			mPictureLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				public void onChildViewRemoved(View parent, View child) {
					layoutListener();
				}

				public void onChildViewAdded(View parent, View child) {
					layoutListener();
				}
			});
			// 查看模式下，本地没有图片时从服务器获取
			if (mGroup == 2 || ((MSurvey) this.getApplication()).state == 3) {
				String idValue = getIntent().getStringExtra("id");
				if (!haveImage(idValue)) {
					getPhotoInfo();
				}

			}
		}

	}

	/*
	 * 判断控件大小
	 */
	private void isCheck() {
		// Counts the entries in the folder on disk, not mMediaFileArray. Each placeholder shown
		// means one more photo can be taken: 0 photos shows all three with the first selected, 1
		// hides the first, and 2 leaves only the third.
		int size = getFileSize();
		if (0 == size) {
			mImageView_image1.setVisibility(View.VISIBLE);
			mImageView_image2.setVisibility(View.VISIBLE);
			mIamgeView_image3.setVisibility(View.VISIBLE);
			mImageView_image1.setSelected(true);
			mImageView_image2.setSelected(false);
			mIamgeView_image3.setSelected(false);
		} else if (1 == size) {
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.VISIBLE);
			mIamgeView_image3.setVisibility(View.VISIBLE);
			mImageView_image2.setSelected(true);
			mIamgeView_image3.setSelected(false);
		} else if (2 == size) {
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.GONE);
			mIamgeView_image3.setVisibility(View.VISIBLE);
			mIamgeView_image3.setSelected(true);
			// The fling velocity is (size - 2) * 500, so with 5 photos the strip is flung at 1500
			// toward its end.
			mHorizontalScrollView.fling((size - 2) * 500);
		} else if (size > 2) {
			mImageView_image1.setVisibility(View.GONE);
			mImageView_image2.setVisibility(View.GONE);
			mIamgeView_image3.setVisibility(View.GONE);
			mHorizontalScrollView.fling((size - 2) * 500);
		}
	}

	/*
	 * 初始化按压状态
	 */
	private void initState() {
		for (int i = 0; i < mPictureLayout.getChildCount() - 1; i++) {
			LinearLayout vLinearLayout = (LinearLayout) mPictureLayout.getChildAt(i);
			FrameLayout vFrameLayout = (FrameLayout) vLinearLayout.getChildAt(0);
			for (int j = 0; j < vFrameLayout.getChildCount(); j++) {
				View vItem = vFrameLayout.getChildAt(j);
				if (vItem instanceof ImageView) {
					vItem.setSelected(false);
				}
			}
		}
		LinearLayout vLinearLayout = (LinearLayout) mPictureLayout.getChildAt(mPictureLayout.getChildCount() - 1);
		FrameLayout vFrameLayout = (FrameLayout) vLinearLayout.getChildAt(0);
		for (int j = 0; j < vFrameLayout.getChildCount(); j++) {
			View vItem = vFrameLayout.getChildAt(j);
			if (vItem instanceof ImageView) {
				vItem.setSelected(true);
			}
		}

	}

	/*
	 * 获取图片文件数量
	 */
	private int getFileSize() {
		// Creates the folder when it is missing, so listFiles runs on an existing directory; the
		// count includes every entry in it.
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + mIdNumber
				+ "/" + mFristPath + "/" + mSecondPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		File[] files = f.listFiles();
		return files.length;
	}

	/*
	 * 首次进入时显示45度照片
	 */
	private void fristShow() {
		// The screen starts in the 45degree category with no area. fristShow must run after
		// findView, since it touches the buttons and placeholders.
		mButton_45.setSelected(true);
		mButton_possion.setSelected(false);
		mButton_part.setSelected(false);
		mButton_chassis.setSelected(false);
		mFristPath = "45degree";
		mSecondPath = "";
		showExistsImg();
		degreeBackgroud();
	}

	/*
	 * 判断11块区域是否存在照片然后改变对应图片
	 */
	private void layoutListener() {
		// Maps mSecondPath to one of the eleven marker icons. For any other value, such as "All"
		// or "", the new detached ImageView is used instead, so the visibility change affects
		// nothing on screen.
		ImageView imageview_ok = new ImageView(this);
		if ("Allcar".equals(mSecondPath)) {
			imageview_ok = mImageView_car;
		} else if ("Head".equals(mSecondPath)) {
			imageview_ok = mImageView_head;
		} else if ("LeftHead".equals(mSecondPath)) {
			imageview_ok = mImageView_lefthead;
		} else if ("RightHead".equals(mSecondPath)) {
			imageview_ok = mImageView_righrhead;
		} else if ("Left".equals(mSecondPath)) {
			imageview_ok = mImageView_left;
		} else if ("Right".equals(mSecondPath)) {
			imageview_ok = mImageView_right;
		} else if ("LeftBehind".equals(mSecondPath)) {
			imageview_ok = mImageView_leftbehind;
		} else if ("RightBehind".equals(mSecondPath)) {
			imageview_ok = mImageView_rightbehind;
		} else if ("Bottom".equals(mSecondPath)) {
			imageview_ok = mImageView_bottom;
		} else if ("Top".equals(mSecondPath)) {
			imageview_ok = mImageView_top;
		} else if ("Behind".equals(mSecondPath)) {
			imageview_ok = mIamgeView_behind;
		}
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + mIdNumber
				+ "/" + mFristPath + "/" + mSecondPath);
		// The marker is shown when the area folder holds files and hidden when it is empty. It is
		// left as it is when the folder does not exist yet.
		if (f.exists()) {
			File[] files = f.listFiles();
			if (files.length == 0) {
				imageview_ok.setVisibility(View.GONE);
			} else {
				imageview_ok.setVisibility(View.VISIBLE);
			}
		}

	}

	/*
	 * 寻找图像
	 */
	private void findView() {
		panel = (Panel) findViewById(R.id.leftPanel1);
		mImageView_car = (ImageView) findViewById(R.id.imgview_car);
		mImageView_head = (ImageView) findViewById(R.id.imgview_head);
		mImageView_lefthead = (ImageView) findViewById(R.id.imgview_lefthead);
		mImageView_righrhead = (ImageView) findViewById(R.id.imgview_righrhead);
		mImageView_left = (ImageView) findViewById(R.id.imgview_left);
		mImageView_right = (ImageView) findViewById(R.id.imgview_right);
		mImageView_leftbehind = (ImageView) findViewById(R.id.imgview_leftbehind);
		mImageView_rightbehind = (ImageView) findViewById(R.id.imgview_rightbehind);
		mImageView_bottom = (ImageView) findViewById(R.id.imgview_bottom);
		mImageView_top = (ImageView) findViewById(R.id.imgview_top);
		mIamgeView_behind = (ImageView) findViewById(R.id.imgview_behind);
		mImageView_image1 = (ImageView) findViewById(R.id.collect_image1);
		mImageView_image2 = (ImageView) findViewById(R.id.collect_image2);
		mIamgeView_image3 = (ImageView) findViewById(R.id.collect_image3);
		// 拍照、重拍、退出
		mLayout_takepicture = (LinearLayout) findViewById(R.id.collect_bt_takepicture);
		mLayout_retakepicture = (LinearLayout) findViewById(R.id.collect_bt_retakepicture);
		mLayout_back = (LinearLayout) findViewById(R.id.collect_bt_back);
		mLayout_lamp = (LinearLayout) findViewById(R.id.collect_bt_back_other_lamp);
		lamp_Image = (ImageView) findViewById(R.id.toggle_lamp_other);
		text_Lamp = (TextView) findViewById(R.id.text_lamp_other);
		// View mode hides the capture, retake and flash controls and the preview. It also disables
		// the placeholders, since tapping one would arm a new shot.
		if (mGroup == 2 || ((MSurvey) this.getApplication()).state == 3) {// 如果是查看
			mLayout_takepicture.setVisibility(View.GONE);
			mLayout_retakepicture.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.GONE);
			mLayout_lamp.setVisibility(View.GONE);
			mImageView_image1.setEnabled(false);
			mImageView_image2.setEnabled(false);
			mIamgeView_image3.setEnabled(false);
		}
		// The flash control also stays hidden on devices for which isFeature_Camera_Flash reports
		// no flash.
		if (!((MSurvey) this.getApplication()).isFeature_Camera_Flash()) {
			mLayout_lamp.setVisibility(View.GONE);
		}
		// 11块区域
		mLayout_allcar = (RelativeLayout) findViewById(R.id.collectpic_allcar);
		mLayout_head = (RelativeLayout) findViewById(R.id.collectpic_head);
		mLayout_lefthead = (RelativeLayout) findViewById(R.id.collectpic_lefthead);
		mLayout_righthead = (RelativeLayout) findViewById(R.id.collectpic_righthead);
		mLayout_left = (RelativeLayout) findViewById(R.id.collectpic_left);
		mLayout_right = (RelativeLayout) findViewById(R.id.collectpic_right);
		mLayout_leftbehind = (RelativeLayout) findViewById(R.id.collectpic_leftbehind);
		mLayout_rightbehind = (RelativeLayout) findViewById(R.id.collectpic_rightbehind);
		mLayout_bottom = (RelativeLayout) findViewById(R.id.collectpic_bottom);
		mLayout_top = (RelativeLayout) findViewById(R.id.collectpic_top);
		mLayout_behind = (RelativeLayout) findViewById(R.id.collectpic_behind);
		mLayout_hide = (LinearLayout) findViewById(R.id.collectpic_hide);
		// 四个按钮
		mButton_45 = (Button) findViewById(R.id.collectpic_45);
		mButton_possion = (Button) findViewById(R.id.collectpic_possion);
		mButton_part = (Button) findViewById(R.id.collectpic_part);
		mButton_chassis = (Button) findViewById(R.id.collectpic_chassis);

	}

	private void setListener() {
		// 拍照
		mLayout_takepicture.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The checks run in this order: no category chosen, camera busy, a retake chosen
				// but not armed, a retake armed (shoot), otherwise a new shot.
				if (mFristPath == "") {
					Toast.makeText(v.getContext(), "请选择拍摄部位！", Toast.LENGTH_SHORT).show();
				} else {
					if (isbuzy) {
						Toast.makeText(v.getContext(), "照相机正在工作中！！！", Toast.LENGTH_SHORT).show();
					} else if (reTakeIndex >= 0 && isReTakeHaveclike == false) {
						Toast.makeText(v.getContext(), "请先点击重拍按钮！", Toast.LENGTH_SHORT).show();
					} else if (reTakeIndex >= 0 && isReTakeHaveclike == true) {
						isbuzy = true;
						takePicture();
					} else {
						isbuzy = true;
						// A new shot always appends, so any earlier strip choice is dropped.
						reTakeIndex = -1;
						boolean b;
						// The pre-shot check is isAddLossPicture for the damage-position "All"
						// folder and isAddPicture for every other folder, both given the path
						// relative to the registNo folder. A false result means no shot: the
						// preview restarts and busy is cleared.
						if ("All".equals(mSecondPath)) {
							if (isAddLossPicture(pathCheck() + mIdNumber + "/" + mFristPath
									+ "/" + mSecondPath)) {
								b = false;
							} else {
								b = true;
							}
						} else {
							if (isAddPicture(pathCheck() + mIdNumber + "/" + mFristPath + "/" + mSecondPath)) {
								b = false;
							} else {
								b = true;
							}
						}
						if (b) {
							initCamera();
							isbuzy = false;
						} else {
							takePicture();
						}
					}
				}

			}
		});
		// 重拍
		mLayout_retakepicture.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A strip photo must be chosen first (reTakeIndex 0 or more). Pressing again while
				// already armed only adds a toast; the steps below still run.
				if (reTakeIndex == -1 || reTakeIndex == -2) {
					Toast.makeText(v.getContext(), "请选择要重拍的照片！", Toast.LENGTH_LONG).show();
				} else {
					if (isReTakeHaveclike) {
						Toast.makeText(v.getContext(), "请点击拍照键进行重拍！", Toast.LENGTH_LONG).show();
					}
					// Brings the live preview back, clears the photo cache and arms the retake.
					// Copying mName into mName_retake blocks deletions until addFile or a failed
					// save clears both.
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					initCamera();
					setClearPhotoCache();
					isReTakeHaveclike = true;
					mName_retake = mName;
				}
			}
		});
		// 退出
		mLayout_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Goes back to OtherCarDemageActivity with "back" set to 1, the same as
				// onBackPressed. If that activity is already in the task, CLEAR_TOP closes this
				// one.
				Intent intent = new Intent(PicCollectActivity.this, OtherCarDemageActivity.class);
				putExtra(intent);
				intent.putExtra("back", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// 45度
		mButton_45.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Tapping the category that is already selected does nothing. Otherwise it
				// collapses the panel, switches the folder, reloads the strip from disk and
				// deselects all area tiles.
				boolean sel = v.isSelected();
				if (!sel) {
					setPanelState(panel);
					degreeBackgroud();
					v.setSelected(true);
					mButton_possion.setSelected(false);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "45degree";
					mSecondPath = "";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
				}
			}
		});
		// 损失部位
		mButton_possion.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				boolean sel = v.isSelected();
				// Before settling on "All", each area name is passed through mSecondPath so that
				// layoutListener refreshes all eleven markers. The strip then lists photos taken
				// without a specific area.
				if (!sel) {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mButton_part.setSelected(false);
					mButton_45.setSelected(false);
					mButton_chassis.setSelected(false);
					mLayout_hide.setVisibility(View.VISIBLE);
					mFristPath = "DemagePosition";
					reTakeIndex = -1;
					String[] secondPaths = {"Allcar", "Head", "LeftHead", "RightHead", "Left", "Right", "LeftBehind",
							"RightBehind", "Bottom", "Top", "Behind"};
					for (int i = 0; i < secondPaths.length; i++) {
						mSecondPath = secondPaths[i];
						layoutListener();
					}
					mSecondPath = "All";
					mPictureLayout.removeAllViews();
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
				} else {
					// Tapping the selected damage-position button closes the area grid and clears
					// both paths, so the take-picture button asks for a part again. The strip is
					// left as it was.
					positionBackground();
					v.setSelected(false);
					mLayout_hide.setVisibility(View.GONE);
					mFristPath = "";
					mSecondPath = "";
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
				}
			}
		});
		// 部件
		mButton_part.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				boolean sel = v.isSelected();
				if (!sel) {
					setPanelState(panel);
					partBackgroud();
					v.setSelected(true);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "Part";
					mSecondPath = "";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
				}

			}
		});
		// 底盘
		mButton_chassis.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				boolean sel = v.isSelected();
				if (!sel) {
					setPanelState(panel);
					ChassisBackgroud();
					v.setSelected(true);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(false);
					mButton_part.setSelected(false);
					mFristPath = "Chassis";
					mSecondPath = "";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
				}

			}
		});
		// 三张图片的点击事件
		mImageView_image1.setOnClickListener(new View.OnClickListener() {

			// Tapping a placeholder leaves retake mode: strip items are deselected, the preview
			// restarts and mName is cleared, so the next shot is appended as a new photo.
			public void onClick(View v) {
				changeState();
				v.setSelected(true);
				mIamgeView_image3.setSelected(false);
				mImageView_image2.setSelected(false);
				reTakeIndex = -1;
				mSurfaceView.setVisibility(View.VISIBLE);
				mImageView_preview.setVisibility(View.GONE);
				initCamera();
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
				mName = "";
				mName_retake = mName;
			}
		});
		mImageView_image2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changeState();
				v.setSelected(true);
				mIamgeView_image3.setSelected(false);
				mImageView_image1.setSelected(false);
				reTakeIndex = -1;
				mSurfaceView.setVisibility(View.VISIBLE);
				mImageView_preview.setVisibility(View.GONE);
				initCamera();
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
				mName = "";
				mName_retake = mName;
			}
		});
		mIamgeView_image3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changeState();
				v.setSelected(true);
				mImageView_image2.setSelected(false);
				mImageView_image1.setSelected(false);
				reTakeIndex = -1;
				mSurfaceView.setVisibility(View.VISIBLE);
				mImageView_preview.setVisibility(View.GONE);
				initCamera();
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
				mName = "";
				mName_retake = mName;
			}
		});

		mLayout_lamp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// getPopupWindow builds popupWindow with clickListener; that listener closes the
				// popup when an entry is tapped.
				getPopupWindow(R.style.AnimationUpDown, clickListener);
				popupWindow.showAtLocation(mLayout_lamp, Gravity.RIGHT | Gravity.TOP, mLayout_lamp.getLeft(),
						mLayout_lamp.getHeight());
			}
		});
	}

	/*
	 * 改变图片状态
	 */
	private void changeState() {
		// Expects each strip child to be a LinearLayout whose first child is a FrameLayout. Only
		// the ImageViews inside are deselected.
		for (int i = 0; i < mPictureLayout.getChildCount(); i++) {
			LinearLayout vLinearLayout = (LinearLayout) mPictureLayout.getChildAt(i);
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
	 * 显示已经存在的照片
	 */
	private void showExistsImg() {
		CheckInfo info = getGlobalCheckInfo();
		// Empties the list, since removing all of its own elements leaves nothing. Callers must
		// also remove the strip views first, because refrashView only adds.
		mMediaFileArray.removeAll(mMediaFileArray);
		File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + mIdNumber
				+ "/" + mFristPath + "/" + mSecondPath);
		File[] files;
		// When the folder does not exist, the list stays empty and no views are added.
		if (f.exists()) {
			files = f.listFiles();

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

	/*
	 * 按文件名中的序号排序
	 */
	private File[] getOrderFile(File[] files) {
		// Bubble sort in place, ascending by getId. For example, pic-12-a sorts after pic-3-b,
		// which plain name order would not do.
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
		// Takes the second hyphen-separated part of the name as a long. A name with no hyphen
		// throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException.
		return Long.valueOf(f.getName().split("-")[1]);
	}

	/*
	 * 插入图片
	 */
	private void addFile(File file, int index) {
		// With -1, one view is appended for the new file.
		if (index == -1) {
			mMediaFileArray.add(file);

			refrashView(mMediaFileArray.size() - 1);
		} else if (index > -1) {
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
		// Any other index, such as -2, skips both branches. In every case the placeholders are
		// updated and busy is cleared.
		isCheck();
		isbuzy = false;
	}

	/*
	 * 生成缩略图项
	 */
	private void refrashView(int position) {
		// The position is set as the id of the root, the image and the delete button, so the click
		// handlers read the list index back through v.getId().
		View view = View.inflate(this, R.layout.itempic_piccollect, null);
		view.setId(position);
		PhotoImageView imgV = (PhotoImageView) view.findViewById(R.id.movie_image_collect);
		File file = mMediaFileArray.get(position);
		imgV.setFile(file);
		// All thumbnails share the photo cache; retake and delete clear it through
		// setClearPhotoCache.
		imgV.setCache(getPhotoCache());
		mPictureLayout.addView(view);
		View img = view.findViewById(R.id.movie_image_collect);
		img.setId(position);
		img.setOnClickListener(onClickImage);
		View del = view.findViewById(R.id.btn_delete_collect);
		del.setId(position);
		del.setOnClickListener(onClickDelete);
		if (mGroup == 2 || ((MSurvey) this.getApplication()).state == 3) {// 如果是查看
			del.setVisibility(View.GONE);
		}
	}

	/*
	 * 删除点击
	 */
	private View.OnClickListener onClickDelete = new View.OnClickListener() {

		public void onClick(View v) {
			// Deletion is refused while a retake is armed. A file for which isDeteleType returns
			// true is also left untouched.
			if (mName_retake != "") {
				Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！", Toast.LENGTH_SHORT).show();
			} else {

				int id = v.getId();
				File f1 = mMediaFileArray.get(id);
				if (!isDeteleType(f1)) {
					// Deleting the photo chosen for retake leaves retake mode first, so
					// reTakeIndex no longer points at a missing file.
					if (f1.getName().toString().equals(mName)) {
						reTakeIndex = -1;
						mSurfaceView.setVisibility(View.VISIBLE);
						mImageView_preview.setVisibility(View.GONE);
						initCamera();
						Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
						mName = "";
						mName_retake = mName;
					}
					// The strip is emptied before the file is deleted and the list reloaded from
					// disk, because indices shift after a delete.
					mPictureLayout.removeAllViews();
					f1.delete();
					setClearPhotoCache();
					showExistsImg();
					// After a reload, the chosen photo is found again by name. For example, if
					// index 3 was chosen and index 1 is deleted, reTakeIndex becomes 2.
					if (reTakeIndex >= 0) {
						for (int i = 0; i < mMediaFileArray.size(); i++) {
							if (mMediaFileArray.get(i).getName().equals(mName)) {
								reTakeIndex = i;
							}
						}
					}
					layoutListener();
					isCheck();// 判断照片是否存在进行翻页
				}
			}

		}
	};
	/*
	 * 图片重拍
	 */
	private View.OnClickListener onClickImage = new View.OnClickListener() {

		public void onClick(View v) {
			// Picking a strip photo selects it and records its index, but does not arm the retake;
			// the retake button must still be pressed.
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
			// The folders are recovered from the parent's absolute path split on "/". The leading
			// "/" yields an empty first element, so a parent such as /a/b/c/Part gives 5 parts
			// with s[4] = "Part", and 6 parts also fill the second path.
			String[] s = file.getParent().split("/");
			if (s.length == 5) {
				mFristPath = s[4];
				mSecondPath = "";
			}
			if (s.length == 6) {
				mFristPath = s[4];
				mSecondPath = s[5];
			}
			Bitmap bm = bitmapFactorySet(file);
			mImageView_preview.setImageBitmap(bm);
			// Storing the name and setting isFrist make the next save in jpegCallback target this
			// exact file.
			mName = file.getName();
			isFrist = true;
		}
	};

	// 自动对焦
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

		public void onAutoFocus(boolean success, Camera camera) {
			// Shoots whether or not focusing succeeded; the success flag is ignored.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};
	// 快门按下的时候onShutter()
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		public void onShutter() {
		}
	};
	// 拍摄的未压缩原数据的回调,可以为null
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};
	// 对jpeg图像数据的回调,最重要的一个回调
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			// Capture callback. A non-empty mName with reTakeIndex 0 or more means this shot
			// replaces an existing photo: the old file is found, its index record is updated, the
			// file is deleted and its photo id is reused, so the retake keeps the old photo's place
			// and id.
			CheckInfo info = getGlobalCheckInfo();
			File mediaStorageDir;
			// For a new shot, id stays -1 and retakeFlag stays 0 when passed to saveImage.
			int id = -1;
			int retakeFlag = 0;
			if (mName != "" && reTakeIndex >= 0) {
				if (isFrist) {
					mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/msurvey/" + info.registNo + "/"
							+ pathCheck() + mIdNumber + "/" + mFristPath + "/" + mSecondPath, mName);
					isFrist = false;
				} else {
					mediaStorageDir = ImageTool.getcurrentFile();
				}
				retakeFlag = 1;// 为retake
				// A result of "-1" means there is no index record to update; otherwise the record
				// for the old path gets the current time.
				String index = getIndexOfRetake(mediaStorageDir);
				if (!index.equals("-1")) {
					long currentTime = System.currentTimeMillis();
					ImageInfo.updateIndexData(getDBHelper().getWritableDatabase(), getCheckId(),
							mediaStorageDir.getAbsolutePath(), index, currentTime);
				}
				// The old file is deleted before the new bitmap is written, and its photo id is
				// looked up by name for reuse.
				mediaStorageDir.delete();

				id = getPhotoId(mName);
			}
			boolean saved = false;
			try {

				int byteLen = data.length;
				// 60 * 1024 = 61440 bytes. A 200 KB capture is passed through computeSampleSize,
				// while a 50 KB one is kept as decoded.
				int picFieSizeLimit = 60 * 1024;
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (byteLen > picFieSizeLimit) {
					bmp = BitmapCompressUtil.computeSampleSize(bmp);
				}
				Matrix matrix = new Matrix();
				// A 90° turn matches the display orientation set in surfaceCreated; the true
				// argument filters pixels while the bitmap is transformed.
				matrix.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				// Saved under the same relative folder the strip lists, at JPEG quality 80.
				ImageTool.saveImage(getDBHelper().getWritableDatabase(), bmp, info.registNo + "/" + pathCheck() + mIdNumber + "/"
						+ mFristPath + "/" + mSecondPath, mFilename, 80, id, setImageInfo(), retakeFlag);
				saved = true;

				// getArriveTime runs after a save only when the application reports arrival flag 1
				// and state 1.
				if (((MSurvey) PicCollectActivity.this.getApplication()).getIsArrivaled() == 1
						&& ((MSurvey) PicCollectActivity.this.getApplication()).state == 1) {
					getArriveTime();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A saved shot goes to the strip through addFile, which also clears isbuzy. A failed
			// save leaves retake mode and reloads the strip from disk.
			File n = ImageTool.getcurrentFile();
			if (saved) {
				addFile(n, reTakeIndex);
			} else {
				Toast.makeText(PicCollectActivity.this, "照片保存失败！", Toast.LENGTH_SHORT).show();
				mPictureLayout.removeAllViews();
				reTakeIndex = -1;
				isReTakeHaveclike = false;
				mName = "";
				mName_retake = mName;
				mSurfaceView.setVisibility(View.VISIBLE);
				mImageView_preview.setVisibility(View.GONE);
				showExistsImg();
				isCheck();
				isbuzy = false;
			}
			// The platform camera stops the preview once a picture is taken, so the preview is
			// restarted here for the next shot.
			initCamera();
			// Config.GPS_INFO is static. The first capture with it at 0 starts location once, and
			// later captures skip this step.
			if (Config.GPS_INFO == 0) {
				startLocation(2);
				Config.GPS_INFO = 1;
			}

		}

	};

	/*
	 * 摄影
	 */
	private void takePicture() {
		// Busy stays set until jpegCallback finishes; with no camera it is cleared at once so the
		// button works again.
		if (mCamera != null) {
			mCamera.autoFocus(mAutoFocusCallback);
		} else {
			isbuzy = false;
		}
	}

	public void onClickItemButton(View v) {
		if (v != null) {
			switch (v.getId()) {
				// Every area case follows the same steps and differs only in the tile and folder
				// name: select the tile, deselect the other ten, mark damage position as the
				// category, then reload the strip for that folder.
				case R.id.collectpic_allcar : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					// Any chosen retake is dropped, and the new area's folder becomes the capture
					// and listing target.
					mFristPath = "DemagePosition";
					mSecondPath = "Allcar";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_head : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "Head";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_lefthead : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "LeftHead";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_righthead : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "RightHead";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_left : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "Left";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_right : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "Right";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_leftbehind : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "LeftBehind";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_rightbehind : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "RightBehind";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_bottom : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_top.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "Bottom";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_top : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_behind.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "Top";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
				case R.id.collectpic_behind : {
					setPanelState(panel);
					positionBackground();
					v.setSelected(true);
					mLayout_allcar.setSelected(false);
					mLayout_head.setSelected(false);
					mLayout_lefthead.setSelected(false);
					mLayout_righthead.setSelected(false);
					mLayout_left.setSelected(false);
					mLayout_right.setSelected(false);
					mLayout_leftbehind.setSelected(false);
					mLayout_rightbehind.setSelected(false);
					mLayout_bottom.setSelected(false);
					mLayout_top.setSelected(false);
					mButton_45.setSelected(false);
					mButton_possion.setSelected(true);
					mButton_part.setSelected(false);
					mButton_chassis.setSelected(false);
					mFristPath = "DemagePosition";
					mSecondPath = "Behind";
					mPictureLayout.removeAllViews();
					reTakeIndex = -1;
					showExistsImg();
					isCheck();
					mSurfaceView.setVisibility(View.VISIBLE);
					mImageView_preview.setVisibility(View.GONE);
					break;
				}
			}
		}
	}

	/*
	 * 回调
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Runs on every surface size change and restarts the preview with JPEG output.
		initCamera();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera. On any failure the camera is
			// released and set to null, so later calls skip it.
			mCamera = Camera.open();
			// Together with the 90° rotation in jpegCallback, this makes the preview and the saved
			// photos upright in portrait.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is stopped before release, and the field is set to null so that onDestroy
		// does not release the camera twice.
		stopCamera();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	private void stopCamera() {
		if (null != mCamera) {
			try {
				// 停止预览
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initCamera() {
		if (mCamera != null) {
			try {
				// JPEG is set as the picture format, the preview is started, and then the flash
				// icon and label are synced to the camera. Any exception is only printed, leaving
				// the preview off.
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				mCamera.setParameters(parameters);
				// 打开预览
				mCamera.startPreview();
				setLampInfo(lamp_Image, text_Lamp, mCamera);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		// Covers the case where the surface was never destroyed before the activity ends.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	public void onBackPressed() {
		// super is not called, so the default finish does not happen; navigation happens only
		// through this intent.
		Intent intent = new Intent(PicCollectActivity.this, OtherCarDemageActivity.class);
		putExtra(intent);
		intent.putExtra("back", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/*
	 * 从服务器获取的图片信息
	 */
	private int mPhontoPos = 0;
	/**
	 * These three lists grow in step: the same index holds one photo's target folder, server
	 * photoId and checkPhotoOrder. mPhontoPos is the next index to download.
	 */
	private ArrayList<File> photoFileList = new ArrayList<File>();
	private ArrayList<String> photoServerIdList = new ArrayList<String>();
	private ArrayList<String> photoIdList = new ArrayList<String>();

	private void getPhotoInfo() {
		NetTask taskPhoto = new NetTask("0103007") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				// Expects a photoList element containing photo children; each one is turned into a
				// local folder below.
				Element photo_List = XMLHelper.getSub(result, "photoList");
				NodeList photoList = photo_List.getElementsByTagName("photo");
				for (int i = 0; i < photoList.getLength(); i++) {
					String strPath3 = "";
					String strPath4 = "";
					Element e = (Element) photoList.item(i);
					String str_licenseNo = XMLHelper.get(e, "licenseNo");
					String str_type = XMLHelper.get(e, "photoType");
					String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
					String str_id = XMLHelper.get(e, "photoId");
					// 根据PhotoType获取path
					if ("3".equals(str_type.substring(0, 1))) {
						String strPath1 = "othercar";
						for (int j = 0; j < getGlobalCheckInfo().checkCarList.size(); j++) {
							CheckCarInfo info = getGlobalCheckInfo().checkCarList.get(j);
							if (info.lossItemType != "050" && info.licenseNo.equals(str_licenseNo)) {// 匹配车牌
								String strPath2 = String.valueOf(info._id);
								// The second character picks the category: 1 is 45degree, 3 is
								// Part, 4 is Chassis, and 2 is DemagePosition. With a third
								// character that character picks the area, so "327" maps to
								// DemagePosition/LeftBehind; with only two characters the area is
								// "All".
								if ("1".equals(str_type.substring(1, 2))) {
									strPath3 = "45degree";
								}
								if ("2".equals(str_type.substring(1, 2)) && 3 == str_type.length()) {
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
										strPath4 = "LeftBehind";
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
								if ("2".equals(str_type.substring(1, 2)) && 2 == str_type.length()) {
									strPath3 = "DemagePosition";
									strPath4 = "All";
								}
								String path = strPath1 + "/" + strPath2 + "/" + strPath3 + "/" + strPath4;
								CheckInfo checkinfo = getGlobalCheckInfo();
								// The folder is created even when the photo is not queued for
								// download.
								File f = new File(Environment.getExternalStorageDirectory(), "msurvey/"
										+ checkinfo.registNo + "/" + pathCheck()
										+ getCheckId()
										+ "/" + path);
								if (!f.exists()) {
									f.mkdirs();
								}
								String pathImage = PicCollectActivity.this.getIntent().getStringExtra("id");
								// A photo is queued only when its car _id equals the "id" intent
								// extra and the path is longer than 10 characters.
								if (path.length() > 10 && pathImage.equals(strPath2)) {
									photoFileList.add(f);
									photoServerIdList.add(str_id);
									photoIdList.add(str_photoId);
								}
							}
						}
					}
				}
				// Starts the download chain. getPhotoDate reads the current index before
				// returning, so incrementing afterwards points at the next photo.
				if (mPhontoPos < photoFileList.size()) {
					getPhotoDate();
					mPhontoPos++;
				}
			}
		};
		// The request is keyed only by the case registNo; the matching of photos to this car
		// happens in onResponse.
		taskPhoto.addParameter("registNo", mCheckInfo.registNo);
		sendTask(taskPhoto);
	}

	/*
	 * 逐张下载图片并保存
	 */
	private void getPhotoDate() {
		// Reads the entry at mPhontoPos; each response sends the next request, so downloads run
		// one after another.
		final File f = photoFileList.get(mPhontoPos);
		final String str_photoId = photoIdList.get(mPhontoPos);
		String str_id = photoServerIdList.get(mPhontoPos);
		NetTask taskPhotoDate = new NetTask("0103014") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photo = XMLHelper.getSub(result, "photo");
				String str_photo = XMLHelper.get(photo, "imageDataBase64");
				try {
					byte[] photoInfo = Base64.decode(str_photo);
					Bitmap mBitmap = Bytes2Bimap(photoInfo);
					File currentPic;
					// The name puts checkPhotoOrder between the hyphens, so getId sorts downloaded
					// photos by that order. A file that already exists is not overwritten.
					currentPic = new File(f, "pic" + "-" + str_photoId + "-picc" + ".jpg");
					if (!currentPic.exists()) {
						ImageTool.writeJpegOrDelete(mBitmap, currentPic, 80);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The strip is rebuilt once, after the last response. With 3 photos: the start
				// fetches 0 and sets pos to 1; response 0 fetches 1 and sets 2; response 1 fetches
				// 2 and sets 3; response 2 sees 3 == size and refreshes.
				if (mPhontoPos == photoFileList.size()) {
					mPictureLayout.removeAllViews();
					showExistsImg();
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

	private boolean iscontent(int value, int[] idNumber) {
		boolean z = false;
		for (int i = 0; i < idNumber.length; i++) {
			if (value == idNumber[i]) {
				z = true;
				break;
			}
		}

		return z;
	}

	private void degreeBackgroud() {
		// Each category shows its own placeholder image in the three empty slots.
		mImageView_image1.setImageResource(R.drawable.camera_degree);
		mImageView_image2.setImageResource(R.drawable.camera_degree);
		mIamgeView_image3.setImageResource(R.drawable.camera_degree);

	}

	private void positionBackground() {
		// Damage position and every area use the default placeholder.
		mImageView_image1.setImageResource(R.drawable.img_default);
		mImageView_image2.setImageResource(R.drawable.img_default);
		mIamgeView_image3.setImageResource(R.drawable.img_default);

	}

	private void partBackgroud() {
		mImageView_image1.setImageResource(R.drawable.camera_part);
		mImageView_image2.setImageResource(R.drawable.camera_part);
		mIamgeView_image3.setImageResource(R.drawable.camera_part);
	}

	private void ChassisBackgroud() {
		mImageView_image1.setImageResource(R.drawable.camera_chassis);
		mImageView_image2.setImageResource(R.drawable.camera_chassis);
		mIamgeView_image3.setImageResource(R.drawable.camera_chassis);
	}

	private boolean haveImage(final String id) {
		CheckInfo info = getGlobalCheckInfo();
		// Uses getCheckId() in the path, whereas capture and listing use mIdNumber.
		File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + getCheckId()
				+ "/othercar/" + id);
		boolean exist = isHaveFile(f);
		return exist;

	}

	public boolean isHaveFile(File file) {
		boolean ret = false;
		// Searches recursively; empty folders count as no file, and a single regular file at any
		// depth makes the result true.
		if (file.exists()) {
			if (file.isFile()) {
				ret = true;
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (isHaveFile(files[i])) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}
}
