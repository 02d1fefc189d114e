/*
 * Shows, takes and retakes the photos for one document type of a claim, keeping them in a folder
 * built from the global check's registNo, pathCheck(), mIdPath, group, mType (the "flag" extra
 * plus carId) and mPath (the chosen documentId). onCreate reads the intent extras, sets up the
 * views, builds picPath and downPath, and calls refresh; refresh loads the document list and, on
 * first load, picks the first row and fetches its photos with getPhotoData when flag_f is 3 and
 * with downPhoto otherwise. Both fetches write JPEGs under downPath, and showExistsImg then
 * rebuilds the thumbnail strip, whose view ids are indexes into mMediaFileArray. A shutter tap
 * runs takePicture, then the autofocus callback, then jpegCallback, which rotates and saves the
 * image and passes it to addFile to append a new photo or replace the one at reTakeIndex. The
 * fields reTakeIndex, isReTakeHaveclike, isbuzy, isFrist and mName together track whether the next
 * capture is a new photo or a retake.
 */
package com.draberia.msurvey.doc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.DocImprove;
import com.draberia.msurvey.data.DocInfo;
import com.draberia.msurvey.data.ImageInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.BitmapCompressUtil;
import com.draberia.msurvey.util.ImageTool;
import com.draberia.msurvey.util.PhotoImageView;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.Panel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DocmentActivity extends BaseActivity implements
		SurfaceHolder.Callback, AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Same value that showExistsImg and downPhoto compare mPath with as a literal; for that
	 * documentId, downloaded photos go in an extra subfolder named after the shown document name.
	 */
	private static final String QITA = "9999";
	/**
	 * 正常图片采集流程的，通过相机取得
	 */
	private SurfaceView mSurfaceView;
	/**
	 * 拍照预览
	 */
	private ImageView mPreviewImg;
	/**
	 * 相机
	 */
	private Camera mCamera;
	/**
	 * 拍照
	 */
	private LinearLayout mTakepic;
	/**
	 * 重拍
	 */
	private LinearLayout mRetakepic;
	/**
	 * 返回
	 */
	private LinearLayout mBack;

	/**
	 * 照片缩略图显示列表
	 */
	private LinearLayout mPictureLayout;
	/**
	 * 照片流动条
	 */
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * 拍照框架
	 */
	private SurfaceHolder mHolder;
	/**
	 * 照片文件列表
	 */
	public ArrayList<File> mMediaFileArray;
	/**
	 * 文档列表的控件
	 */
	private Panel panel;
	/**
	 * 默认的最近的三张图片
	 */
	private ImageView lastImage1;
	private ImageView lastImage2;
	private ImageView lastImage3;
	/**
	 * 灯光按钮
	 */
	private LinearLayout mLayout_lamp;
	private ImageView lamp_Image;
	private TextView text_Lamp;

	/**
	 * 理赔类型
	 */
	private String group = "chakan";

	private String[] items;

	private Button button;
	private ListView doc_ListView;
	/**
	 * 文档列表的滑动面板
	 */
	private SlidingDrawerXpanel drawerXpanel;
	private EditText editText_q;
	/**
	 * 当前选中的文档类型
	 */
	private TextView mTypeEditText;

	private LinearLayout layout;

	private TextView textView;

	/**
	 * ListView适配器
	 */
	private DocAdpter adpter;
	/**
	 * 车状态
	 */
	private int typedoc;
	/**
	 * 标的ID
	 */
	private String mCarId = "";

	/**
	 * flag_f==3 是采集 flag_f=0 是查看
	 */
	private int flag_f = 0;

	/**
	 * flag_d==2 是代查勘
	 */
	private int flag_d;
	/**
	 * 车牌
	 */
	private String licenseNo = "";

	private LinearLayout layout_doc;

	/**
	 * Hides the inherited Activity.RESULT_OK; the back button and onKeyDown return 3 when the
	 * current document folder holds at least one file and RESULT_NOT (4) when it is empty.
	 */
	private static final int RESULT_OK = 3;
	private static final int RESULT_NOT = 4;

	/**
	 * 车物 code
	 */
	private String mType = "";
	/**
	 * tb_define 表里的documentId
	 */
	private String mPath = "";

	private String mCode = "";

	/**
	 * Path segment from setIdPath(), set in onCreate and placed right after pathCheck() in every
	 * photo folder path.
	 */
	private String mIdPath = "";

	/**
	 * 拍照文件名
	 */
	private String mFilename = "pic";

	/**
	 * File name of the thumbnail chosen for retake; empty means the next capture is a new photo.
	 */
	private String mName = "";

	/**
	 * -2 until a capture or selection happens, -1 for "take a new photo", and 0 or more for the
	 * index in mMediaFileArray of the photo to replace.
	 */
	private int reTakeIndex = -2;

	/**
	 * Set when a capture starts and cleared in addFile, on the jpegCallback error path, or when no
	 * camera or no slot is available, so a second tap cannot start a second capture.
	 */
	private Boolean isbuzy = false;

	/**
	 * Armed by the retake button; the take button only retakes a selected photo once this is true.
	 */
	private Boolean isReTakeHaveclike = false;

	/**
	 * True right after a thumbnail is chosen; jpegCallback then finds the file to replace by mName
	 * in the folder, and later captures use ImageTool.getcurrentFile() instead.
	 */
	private Boolean isFrist = false;

	// 0是显示,1是不显示
	private int istakepic = 0;

	/**
	 * Set to 0 when findView hides the camera controls; setLayout then skips showing them once and
	 * sets it back to 1, so a later non-downloaded selection shows them.
	 */
	private int flagShow = 1;

	/**
	 * Service code that downPhoto sends through NetTask.
	 */
	private String methold = "0102020";

	private String mQitaPath = "";

	private int index = 0;

	/**
	 * Local photo folder root, ending in "/", that is passed to DocAdpter.
	 */
	private String picPath = "";
	/**
	 * Same folder layout as picPath but with "down/" after registNo; photos fetched from the
	 * server are written here.
	 */
	private String downPath = "";

	/**
	 * One single-entry map per downloaded file, from its path to "0"; getShowDel uses it to treat
	 * a file as downloaded.
	 */
	private List<Map<String, String>> maps;

	// 灯光
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			// Each popup option updates the lamp button's label and icon and passes the same view
			// id to setLamp, which applies it to mCamera.
			switch (v.getId()) {
			case R.id.lamp_lin_auto:
				text_Lamp.setText("自动");
				lamp_Image.setBackgroundResource(R.drawable.lamp_auto);
				setLamp(mCamera, mSurfaceView, R.id.lamp_lin_auto);
				break;
			case R.id.lamp_lin_off:
				text_Lamp.setText("关闭");
				lamp_Image.setBackgroundResource(R.drawable.camera_lamp_off);
				setLamp(mCamera, mSurfaceView, R.id.lamp_lin_off);
				break;
			case R.id.lamp_lin_of:
				text_Lamp.setText("打开");
				lamp_Image.setBackgroundResource(R.drawable.camera_lamp_on);
				setLamp(mCamera, mSurfaceView, R.id.lamp_lin_of);
				break;
			default:
				break;
			}
		}
	};

	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Captures whether or not focus succeeded, so a failed focus still takes the photo.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};
	/**
	 * Passed to takePicture with empty bodies, like rawCallback below; only jpegCallback does
	 * work.
	 */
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
			int retakeFlag = 0;
			int id = -1;
			File m = null;
			// Relative form of the folder that showExistsImg lists; saveImage gets this path, so
			// saved photos show up in the strip.
			String path = info.registNo + "/" + pathCheck() + mIdPath + "/"+ group +"/" + mType + "/" + mPath;
			// A non-empty mName means a thumbnail was chosen, so this capture is a retake.
			if ((mName != "")) {
				// On the first retake after a selection, the old file is found by name in the
				// folder; after that, the file last saved by ImageTool stands in for it.
				if (isFrist) {
					File f = new File(Environment.getExternalStorageDirectory()
							+ "/msurvey/" + path, mName);
					m = f;
					System.out.println(f.getPath());
					isFrist = false;
				} else {
					m = ImageTool.getcurrentFile();
				}
				retakeFlag = 1;
				// getIndexOfRetake returns "-1" when there is no record; otherwise the database
				// row is updated with the file path, that index and the current time.
				String index = getIndexOfRetake(m);
				if (!index.equals("-1")) {
					long currentTime = System.currentTimeMillis();
					ImageInfo.updateIndexData(getDBHelper()
							.getWritableDatabase(), getCheckId(), m
							.getAbsolutePath(), index, currentTime);
				}
				id = getPhotoId(mName);
			}
			try {
				// Frames above 61440 bytes (60 KiB) are downsampled; for example, a 200000-byte
				// JPEG goes through computeSampleSize while a 50000-byte one is kept as decoded.
				int byteLen = data.length;
				int picFieSizeLimit = 1024 * 60;
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (byteLen > picFieSizeLimit) {
					bmp = BitmapCompressUtil.computeSampleSize(bmp);
				}
				// Rotates 90 degrees to match setDisplayOrientation(90) in surfaceCreated, so
				// saved photos stand upright like the preview.
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
				// The old file is deleted before the replacement is written, so a retake does not
				// leave two files in the folder.
				if (m != null) {
					m.delete();
				}

				ImageTool.saveImage(getDBHelper().getWritableDatabase(), bmp,
						path, mFilename, 80, id, setImageInfo(), retakeFlag);
				// Arrival time is recorded only when the app reports both arrival and state as 1.
				if (1 == ((MSurvey) getApplication()).getIsArrivaled()) {
					if (1 == ((MSurvey) getApplication()).state) {
						getArriveTime();
					}
				}
				setOOM(bmp);
			} catch (Exception e) {
				e.printStackTrace();
				if (retakeFlag == 1) {
					isFrist = true;
				}
				isbuzy = false;
				initCamera();
				return;
			}
			// n is the file just saved; addFile appends it when reTakeIndex is -1 or puts it in
			// place of the entry at reTakeIndex.
			File n = ImageTool.getcurrentFile();
			addFile(n, reTakeIndex);
			initCamera();
		}
	};

	private View.OnClickListener onClickDelete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Deleting is refused while a retake is armed, because it would shift the indexes
			// reTakeIndex relies on.
			if (isReTakeHaveclike) {
				Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The view id is the photo's index in mMediaFileArray, set by refrashView.
				int id = v.getId();
				File f1 = mMediaFileArray.get(id);
				// Work continues only when isDeteleType returns false for this file.
				if(!isDeteleType(f1)){
					// Deleting the photo chosen for retake switches back to new-photo mode.
					if (f1.getName().toString().equals(mName)) {
						reTakeIndex = -1;
						mSurfaceView.setVisibility(View.VISIBLE);
						mPreviewImg.setVisibility(View.GONE);
						initCamera();
						Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
								Toast.LENGTH_SHORT).show();
						mName = "";
						isReTakeHaveclike = false;
					} else if (reTakeIndex > id) {
						reTakeIndex--;
					}
					// The strip is cleared, the file deleted and the caches emptied, and then
					// showExistsImg rebuilds the list and views from disk so indexes match again.
					mPictureLayout.removeAllViews();
					f1.delete();
					setClearPhotoCache();
					// The size is counted after deletion; with 0 or 1 photo left, the matching
					// placeholder slot is shown again.
					int size = getFileSize();
					if (size == 0) {
						lastImage1.setVisibility(View.VISIBLE);
					} else if (size == 1) {
						lastImage2.setVisibility(View.VISIBLE);
					}
					if (null != mPhotoCache) {
						mPhotoCache.evictAll();
					}
					showExistsImg();
					isCheck("1");
				}
			}
		}
	};

	private View.OnClickListener onClickImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Picking a thumbnail clears all selections, stores its index as reTakeIndex, shows
			// the stored image instead of the live preview, and records its name so the next armed
			// capture replaces it.
			isReTakeHaveclike = false;
			lastImage1.setSelected(false);
			lastImage2.setSelected(false);
			lastImage3.setSelected(false);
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
			// 根据照片是否为下载的照片切换拍照控件
			setLayout(file);

		}
	};

	// 显示在某个地方的照片
	private void showExistsImg() {
		// 获取已经存在的照片
		CheckInfo info = getGlobalCheckInfo();
		// Rebuilds mMediaFileArray and the strip together, since view ids must equal list indexes.
		mMediaFileArray.clear();
		mPictureLayout.removeAllViews();
		File f = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + info.registNo + "/" + pathCheck() + mIdPath + "/"+ group +"/"+ mType + "/"
						+ mPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		// With flag_f 3 only files from downPath plus mPath are listed; otherwise downloaded files
		// from downPath plus "r/" come first and local files follow, so local photos have the
		// higher indexes.
		if (flag_f == 3) {
			getDownPhotoFileInfo(downPath, mPath);
		} else {
			// Matches the folder downPhoto writes to for this documentId, which adds a subfolder
			// named after the document.
			if (mPath.equals("9999")) {
				String documentName = mTypeEditText.getText().toString();
				getDownPhotoFileInfo(downPath + "r/", mPath + "/"
						+ documentName);
			} else {
				getDownPhotoFileInfo(downPath + "r/", mPath);
			}
			File[] files = f.listFiles();
			// Local files are ordered by the number in their names, just as downloaded ones are.
			files = getOrderFile(files);
			if (files.length != 0) {
				for (int j = 0; j < files.length; j++) {
					mMediaFileArray.add(files[j]);
				}
			}
		}
		if (mMediaFileArray.size() > 0) {
			for (int i = 0; i < mMediaFileArray.size(); i++) {
				refrashView(i);
			}
		}

	}

	/**
	 * Bubble sort in place, ascending by getId, returning the same array; pic-12-picc.jpg comes
	 * after pic-3-picc.jpg because the comparison is numeric, not by text.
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
	 * Parses the part of the file name between the first and second "-"; a name without that part,
	 * or with a non-number there, throws.
	 */
	private long getId(File f) {
		return Long.valueOf(f.getName().split("-")[1]);
	}

	/**
	 * state "2" is view mode and anything else is collect mode. The three placeholder slots stand
	 * for free spaces: with 0 local files all show, and each file hides one more (1 file hides
	 * image1, 2 hide image1 and image2). In collect mode the first visible placeholder is
	 * selected. In view mode the placeholders still showing cannot be clicked, and the camera
	 * controls are hidden.
	 */
	private void isCheck(String state) {
		// 2查看,1采集
		int size = getFileSize();
		if (state.equals("2")) {
			takePhoteable(false);
			if (size == 0) {
				lastImage1.setVisibility(View.VISIBLE);
				lastImage2.setVisibility(View.VISIBLE);
				lastImage3.setVisibility(View.VISIBLE);
				lastImage1.setSelected(false);
				lastImage2.setSelected(false);
				lastImage3.setSelected(false);
				lastImage1.setClickable(false);
				lastImage2.setClickable(false);
				lastImage3.setClickable(false);
			} else if (size == 1) {
				lastImage1.setVisibility(View.GONE);
				lastImage2.setVisibility(View.VISIBLE);
				lastImage3.setVisibility(View.VISIBLE);
				lastImage1.setSelected(true);
				lastImage2.setSelected(false);
				lastImage3.setSelected(false);
				lastImage1.setClickable(true);
				lastImage2.setClickable(false);
				lastImage3.setClickable(false);
			} else if (size == 2) {
				lastImage1.setVisibility(View.GONE);
				lastImage2.setVisibility(View.GONE);
				lastImage3.setVisibility(View.VISIBLE);
				lastImage1.setSelected(true);
				lastImage2.setSelected(false);
				lastImage3.setSelected(false);
				lastImage1.setClickable(true);
				lastImage2.setClickable(true);
				lastImage3.setClickable(false);
				// Scrolls the strip toward its end: 2 files give a fling of 0, and 5 files give
				// 1500.
				mHorizontalScrollView.fling((size - 2) * 500);
			} else if (size > 2) {
				lastImage1.setVisibility(View.GONE);
				lastImage2.setVisibility(View.GONE);
				lastImage3.setVisibility(View.GONE);
				lastImage1.setSelected(true);
				lastImage2.setSelected(false);
				lastImage3.setSelected(false);
				lastImage1.setClickable(true);
				lastImage2.setClickable(true);
				lastImage3.setClickable(true);
				mHorizontalScrollView.fling((size - 2) * 500);
			}
		} else {
			takePhoteable(true);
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
				lastImage1.setSelected(false);
				lastImage2.setSelected(true);
				lastImage3.setSelected(false);
			} else if (size == 2) {
				lastImage1.setVisibility(View.GONE);
				lastImage2.setVisibility(View.GONE);
				lastImage3.setVisibility(View.VISIBLE);
				lastImage1.setSelected(false);
				lastImage2.setSelected(false);
				lastImage3.setSelected(true);
				mHorizontalScrollView.fling((size - 2) * 500);
			} else if (size > 2) {
				lastImage1.setVisibility(View.GONE);
				lastImage2.setVisibility(View.GONE);
				lastImage3.setVisibility(View.GONE);
				mHorizontalScrollView.fling((size - 2) * 500);
			}
		}
	}

	/**
	 * Counts entries in the local photo folder only, not downloaded files; the folder is created
	 * first so listFiles has a directory to read.
	 */
	private int getFileSize() {
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + info.registNo + "/" + pathCheck() + mIdPath + "/"+group+"/" + mType + "/"
						+ mPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		File[] files = f.listFiles();
		return files.length;
	}

	/**
	 * Deselects the image views of every strip item except the last, which it selects; the strip
	 * must have at least one child, each a LinearLayout whose first child is a FrameLayout.
	 */
	private void initState() {
		LinearLayout vLinearLayout = null;
		FrameLayout vFrameLayout = null;
		for (int i = 0; i < mPictureLayout.getChildCount() - 1; ++i) {
			vLinearLayout = (LinearLayout) mPictureLayout.getChildAt(i);
			vFrameLayout = (FrameLayout) vLinearLayout.getChildAt(0);
			for (int j = 0; j < vFrameLayout.getChildCount(); ++j) {
				View vItem = vFrameLayout.getChildAt(j);
				if (vItem instanceof ImageView) {
					vItem.setSelected(false);
				}
			}
		}
		int end = mPictureLayout.getChildCount() - 1;
		vLinearLayout = (LinearLayout) mPictureLayout.getChildAt(end);
		vFrameLayout = (FrameLayout) vLinearLayout.getChildAt(0);
		for (int j = 0; j < vFrameLayout.getChildCount(); ++j) {
			View vItem = vFrameLayout.getChildAt(j);
			if (vItem instanceof ImageView) {
				vItem.setSelected(true);
			}
		}
	}

	/**
	 * Runs for every key, not only back; the activity finishes with 3 or 4 depending on whether
	 * the current document folder holds files.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(),
				"msurvey/" + info.registNo + "/" + pathCheck() + mIdPath + "/"+group+"/" + mType + "/"
						+ mPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		File[] files = f.listFiles();
		if (files.length != 0) {
			setResult(RESULT_OK);
			finish();
		} else {
			setResult(RESULT_NOT);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.doc_camera);
		super.onCreate(savedInstanceState);
		doc_ListView = (ListView) findViewById(R.id.id_list);
		drawerXpanel = (SlidingDrawerXpanel) findViewById(R.id.topPanel);
		layout = (LinearLayout) findViewById(R.id.panelContent);
		textView = (TextView) findViewById(R.id.empty_text);
		// mIdPath and group must be set before picPath, downPath and any folder path are built
		// below.
		mIdPath = setIdPath();
		group = setGroup();
		// Opening the drawer reloads the document list with the current type, mode and carId.
		drawerXpanel.setOnPanelListener(new SlidingDrawerXpanel.OnPanelListener() {

			@Override
			public void onPanelOpened(SlidingDrawerXpanel panel) {
				refresh(typedoc, flag_f, mCarId);

			}

			@Override
			public void onPanelClosed(SlidingDrawerXpanel panel) {

			}
		});

		// A row tap closes the drawer and makes that document current; flag_f 3 reads the row as
		// DocInfo and fetches by carId, while other modes read it as DocImprove and download with
		// the row's state.
		doc_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (drawerXpanel.isOpen()) {
					drawerXpanel.setOpen(false, true);
					Cursor cursor = (Cursor) adpter.getItem(position);
					if (flag_f == 3) {
						File file = new File(downPath + mPath);
						if (!file.exists()) {
							file.mkdirs();
						}
						DocInfo docInfo = new DocInfo();
						docInfo.fillData(cursor);
						mPath = String.valueOf(docInfo.documentId);
						mTypeEditText.setText(docInfo.documentName);
						doc_ListView.setSelection(position);
						getPhotoData(docInfo.carId);
					} else {
						DocImprove docImprove = new DocImprove();
						docImprove.fillData(cursor);
						String state = docImprove.state;
						mPath = String.valueOf(docImprove.documentId);
						mTypeEditText.setText(docImprove.documentName);
						doc_ListView.setSelection(position);
						// 下载
						downPhoto(methold, state);
					}
				}
			}
		});

		// Without an SD card only a dialog is shown, and the camera and strip views are never set
		// up.
		boolean b = checkSdCard();
		if (!b) {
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
			mPictureLayout = (LinearLayout) findViewById(R.id.movies_ll);
			mSurfaceView = (SurfaceView) findViewById(R.id.preview_camera);
			mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.move);
			mHolder = mSurfaceView.getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mMediaFileArray = new ArrayList<File>();
			if (getIntent() != null) {
				// The "flag" extra becomes both typedoc and the first segment of mType; flag_d
				// falls back to -1 if it cannot be read.
				typedoc = getIntent().getExtras().getInt("flag");
				mType = String.valueOf(typedoc);
				String name = getIntent().getExtras().getString("name");
				mCarId = getIntent().getExtras().getString("carId");
				flag_f = getIntent().getExtras().getInt("flag_f");
				try {
					flag_d = getIntent().getExtras().getInt("flag_d", -1);
				} catch (Exception e) {
					flag_d = -1;
				}
				// licenseNo is read only for type 1 and is later sent by getPhotoData.
				if (typedoc == 1) {
					licenseNo = getIntent().getExtras()
							.getString("licenseNo");
				}
				if (3 == flag_f) {// 采集
					istakepic = 1;
				} else {// 查看， 空闲，修损，代查
					istakepic = 0;
				}
				// mType becomes "flag/carId"; for example, flag 1 and carId "A" give "1/A", so
				// each car has its own folder.
				mType += "/" + mCarId;
				setTitle(name);
			}
			findView();
			// Built only after mType is final; downPath differs from picPath by "down/" after
			// registNo.
			picPath = Environment.getExternalStorageDirectory()
					+ "/msurvey/" + getGlobalCheckInfo().registNo + "/"
					+ pathCheck() + mIdPath + "/"+ group +"/" + mType + "/";
			downPath = Environment.getExternalStorageDirectory()
					+ "/msurvey/" + getGlobalCheckInfo().registNo + "/down/"
					+ pathCheck() + mIdPath + "/"+ group +"/" + mType + "/";
			// refresh runs after findView because it writes to mTypeEditText and may hide the
			// camera controls.
			refresh(typedoc, flag_f, mCarId);
			setListener();
		}
	}

	/**
	 * Visibility rules are applied in order and later ones override: collect mode (istakepic 1)
	 * disables the buttons, mGroup 3 enables them again, mGroup 2 or app state 3 or collect mode
	 * hides the camera and sets flagShow 0, and mGroup 2 with isHide 0 outside collect mode shows
	 * it again. The lamp button is hidden when the flash feature is off or in collect mode.
	 */
	private void findView() {
		// 关闭标示
		button = (Button) findViewById(R.id.cameraactivity_type_button);
		editText_q = (EditText) findViewById(R.id.cameraactivity_type_edit);
		// 文档类型
		layout_doc = (LinearLayout) findViewById(R.id.document_lin);
		// 文档 面板
		panel = (Panel) findViewById(R.id.leftPanel1);
		// 拍摄按钮
		mTakepic = (LinearLayout) findViewById(R.id.bt_takepicture);
		// 重拍按钮
		mRetakepic = (LinearLayout) findViewById(R.id.bt_retakepicture);
		// 返回按钮
		mBack = (LinearLayout) findViewById(R.id.bt_back);
		// 预览
		mPreviewImg = (ImageView) findViewById(R.id.preview_picture);
		// 最近的列表
		lastImage1 = (ImageView) findViewById(R.id.image1);
		lastImage2 = (ImageView) findViewById(R.id.image2);
		lastImage3 = (ImageView) findViewById(R.id.image3);
		// 当前选中的文档类型
		mTypeEditText = (TextView) findViewById(R.id.cameraactivity_type);
		// 灯
		mLayout_lamp = (LinearLayout) findViewById(R.id.collect_bt_back_danz_lamp);
		lamp_Image = (ImageView) findViewById(R.id.imageview_lamp_demage);
		text_Lamp = (TextView) findViewById(R.id.text_lamp_danz);
		// 照片采集模式的
		if (istakepic == 1) {
			mTakepic.setEnabled(false);
			mRetakepic.setEnabled(false);
		}
		if (mGroup == 3) {
			mTakepic.setEnabled(true);
			mRetakepic.setEnabled(true);
		}
		// 隐藏
		if (mGroup == 2 || 3 == ((MSurvey) getApplication()).state
				|| istakepic == 1) {
			mTakepic.setVisibility(View.INVISIBLE);
			mRetakepic.setVisibility(View.INVISIBLE);
			mSurfaceView.setVisibility(View.GONE);
			mLayout_lamp.setVisibility(View.GONE);
			lastImage1.setEnabled(false);
			lastImage2.setEnabled(false);
			lastImage3.setEnabled(false);
			flagShow = 0;
		}
		// 显示
		if (mGroup == 2 && getIntent().getIntExtra("isHide", 0) == 0) {
			if (istakepic == 0) {
				mTakepic.setVisibility(View.VISIBLE);
				mRetakepic.setVisibility(View.VISIBLE);
				mSurfaceView.setVisibility(View.VISIBLE);
				mLayout_lamp.setVisibility(View.VISIBLE);
				lastImage1.setEnabled(true);
				lastImage2.setEnabled(true);
				lastImage3.setEnabled(true);
			}
		}
		if (!((MSurvey) getApplication()).isFeature_Camera_Flash()
				|| istakepic == 1) {
			mLayout_lamp.setVisibility(View.GONE);
		}
	}

	/**
	 * The take button has four cases: busy, a selected photo whose retake is not armed, an armed
	 * retake, and a new photo. A new photo sets reTakeIndex to -1 and asks isAddPicture with the
	 * relative folder path; if it returns false, the preview restarts and the busy flag is cleared
	 * without capturing.
	 */
	private void setListener() {
		// 拍照
		mTakepic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
					boolean boo = isAddPicture(pathCheck()+mIdPath + "/"+group+"/" + mType + "/"+ mPath);
					if (!boo) {
						initCamera();
						isbuzy = false;
					} else {
						takePicture();
					}
				}
			}
		});

		// 重拍
		mRetakepic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retake needs a selected photo (reTakeIndex 0 or more) that is not already armed;
				// arming shows the live preview, clears the photo cache and restarts the camera.
				if (reTakeIndex == -1 || reTakeIndex == -2) {
					Toast.makeText(v.getContext(), "请选择要重拍的照片！",
							Toast.LENGTH_LONG).show();
				} else if (isReTakeHaveclike) {
					Toast.makeText(v.getContext(), "请点击拍照键进行重拍！",
							Toast.LENGTH_LONG).show();
				} else {
					mSurfaceView.setVisibility(View.VISIBLE);
					mPreviewImg.setVisibility(View.GONE);
					setClearPhotoCache();
					initCamera();
					isReTakeHaveclike = true;
				}
			}
		});

		// 返回
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckInfo info = getGlobalCheckInfo();
				File f = new File(Environment.getExternalStorageDirectory(),
						"msurvey/" + info.registNo + "/" + pathCheck() + mIdPath + "/"+group + "/" + mType + "/"
								+ mPath);
				System.out.println(f.getPath());
				if (!f.exists()) {
					f.mkdirs();
				}
				File[] files = f.listFiles();
				if (files.length != 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					setResult(RESULT_NOT);
					finish();
				}
			}
		});

		// Each placeholder selects itself, deselects the other two and all strip items, and
		// returns to new-photo mode, clearing reTakeIndex and mName.
		lastImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				lastImage2.setSelected(false);
				lastImage3.setSelected(false);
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

		lastImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				lastImage1.setSelected(false);
				lastImage3.setSelected(false);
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
				Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
						Toast.LENGTH_SHORT).show();
				isReTakeHaveclike = false;
			}
		});

		mLayout_lamp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built with clickListener, so a choice goes to setLamp.
				getPopupWindow(R.style.AnimationUpDown, clickListener);
				popupWindow.showAtLocation(mLayout_lamp, Gravity.RIGHT
						| Gravity.TOP, mLayout_lamp.getLeft(),
						mLayout_lamp.getHeight());
			}
		});

	}

	/**
	 * With no open camera the busy flag is cleared at once so the take button works again;
	 * otherwise the capture continues in mAutoFocusCallback.
	 */
	private void takePicture() {
		if (mCamera != null) {
			mCamera.autoFocus(mAutoFocusCallback);
		} else {
			isbuzy = false;
		}
	}

	/**
	 * index -1 appends and adds one view. An index of 0 or more replaces that entry in place and
	 * rebuilds every view so ids stay equal to indexes, then leaves retake mode. Both paths
	 * refresh the placeholders and clear the busy flag.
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
		isCheck("1");
		isbuzy = false;
	}

	/**
	 * 添加到界面上
	 * 
	 * @param position
	 */
	private void refrashView(int position) {
		// The item root, its image and its delete button all take the position as their id; the
		// click listeners use that id to index mMediaFileArray.
		View view = View.inflate(this, R.layout.itempic, null);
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
		// Delete is hidden in collect mode and for files that getShowDel marks as downloaded.
		if (istakepic == 1) {
			del.setVisibility(View.GONE);
		} else if (getShowDel(file)) {
			del.setVisibility(View.GONE);
		}

	}

	/**
	 * Deselects every image view in the strip; each child must be a LinearLayout whose first child
	 * is a FrameLayout.
	 */
	private void changeState() {
		LinearLayout vLinearLayout = null;
		FrameLayout vFrameLayout = null;
		for (int i = 0; i < mPictureLayout.getChildCount(); ++i) {
			vLinearLayout = (LinearLayout) mPictureLayout.getChildAt(i);
			vFrameLayout = (FrameLayout) vLinearLayout.getChildAt(0);
			for (int j = 0; j < vFrameLayout.getChildCount(); ++j) {
				View vItem = vFrameLayout.getChildAt(j);
				if (vItem instanceof ImageView) {
					vItem.setSelected(false);
				}
			}
		}
	}

	/**
	 * Each surface change restarts the preview through initCamera.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera; the 90-degree display rotation
			// here is matched by the rotation applied to saved photos.
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
		} catch (Exception exception) {
			// If the camera cannot be opened or the preview display fails, the camera is released
			// and left null. Every later use checks for null.
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is stopped before release; onDestroy also releases, and the null check stops
		// a double release.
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
	 * Sets JPEG output, starts the preview and syncs the lamp button with the camera; errors are
	 * printed and the camera is left as it was.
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
		// The cursor is detached from the adapter so the activity no longer holds it.
		super.onDestroy();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		if (adpter != null) {
			adpter.changeCursor(null);
		}
	}

	/**
	 * If the folder exists, its sorted files are appended to mMediaFileArray and recorded in maps.
	 * maps is cleared first, so only files from the latest existing folder count as downloaded; a
	 * missing folder leaves maps unchanged.
	 */
	private void getDownPhotoFileInfo(String path, String id) {
		File file = new File(path + id);
		if (file.exists()) {
			File[] files = file.listFiles();
			files = getOrderFile(files);
			if (maps == null) {
				maps = new ArrayList<Map<String, String>>();
			}
			maps.clear();
			if (files.length != 0) {

				for (int j = 0; j < files.length; j++) {
					mMediaFileArray.add(files[j]);
					Map<String, String> hashMap = new HashMap<String, String>();
					hashMap.put(files[j].getPath(), "0");
					maps.add(hashMap);
				}
			}
		}
	}

	/**
	 * Scans maps for an entry keyed by this exact path with value "0"; it returns false when maps
	 * is null or holds no such entry.
	 */
	private boolean getShowDel(File file) {
		if (maps != null) {
			for (int i = 0; i < maps.size(); i++) {
				if (maps.get(i).get(file.getPath()) != null
						&& maps.get(i).get(file.getPath()).equals("0")) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * The target folder matches the one showExistsImg reads for this document. Each returned photo
	 * is Base64-decoded and saved as pic-<id>-picc.jpg at quality 80 only if that file is absent,
	 * and a failed write deletes the partial file. Afterwards the strip is rebuilt and
	 * placeholders are set with the state from the selected row.
	 */
	private void downPhoto(String methold, final String state) {
		String path = "";
		String fileTypeName = mTypeEditText.getText().toString();
		if (mPath.equals("9999")) {
			path = downPath + "r/" + mPath + "/" + fileTypeName;
		} else {
			path = downPath + "r/" + mPath;
		}
		final File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		NetTask task = new NetTask(methold) {
			@Override
			protected void onResponse(NetTask task, Element result) {
				NodeList nodeList = XMLHelper
						.getSub(result, "photoList").getElementsByTagName(
								"photo");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element element = (Element) nodeList.item(i);
					String str_photo = XMLHelper.get(element,
							"imageDataBase64");
					String id = XMLHelper.get(element, "id");
					try {
						byte[] photoInfo = Base64.decode(str_photo);
						Bitmap mBitmap = Bytes2Bimap(photoInfo);
						// sd卡
						File currentPic = new File(f, "pic-" + id + "-picc.jpg");
						if (!currentPic.exists()) {
							FileOutputStream bos = new FileOutputStream(currentPic.getAbsolutePath());
							boolean saved = false;
							try {
								mBitmap.compress(Bitmap.CompressFormat.JPEG,80, bos);
								bos.flush();
								saved = true;
							} finally {
								bos.close();
								if (!saved) {
									currentPic.delete();
								}
							}
							mBitmap.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				showExistsImg();
				isCheck(state);
			}
		};
		task.addParameter("fileTypeCode", mPath);
		task.addParameter("requestType", "1");
		task.addParameter("fileTypeName", mTypeEditText.getText().toString());
		task.addParameter("registNo",getGlobalCheckInfo().registNo);
		task.addParameter("taskId", Long.valueOf(getSetlossId()));
		task.addParameter("taskType", Integer.valueOf(mGroup));
		sendTask(task);
	}

	/**
	 * A downloaded photo hides the camera controls and disables the placeholders; for any other
	 * photo they are shown only when flagShow is 1, and otherwise flagShow is reset for next time.
	 */
	private void setLayout(File file) {
		if (getShowDel(file)) {
			mTakepic.setVisibility(View.INVISIBLE);
			mRetakepic.setVisibility(View.INVISIBLE);
			mSurfaceView.setVisibility(View.GONE);
			mLayout_lamp.setVisibility(View.GONE);
			lastImage1.setEnabled(false);
			lastImage2.setEnabled(false);
			lastImage3.setEnabled(false);
		} else {
			if (1 == flagShow) {
				mTakepic.setVisibility(View.VISIBLE);
				mRetakepic.setVisibility(View.VISIBLE);
				mSurfaceView.setVisibility(View.VISIBLE);
				if (((MSurvey) getApplication()).isFeature_Camera_Flash()
						&& istakepic != 1)
					mLayout_lamp.setVisibility(View.VISIBLE);
				lastImage1.setEnabled(true);
				lastImage2.setEnabled(true);
				lastImage3.setEnabled(true);
			} else {
				flagShow = 1;
			}
		}
	}

	// 点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 刷新集合
	private void refresh(int type, int flag, String carId) {
		// Collect mode (flag 3) queries DocInfo and other modes query DocImprove with the loss id
		// and "0"; type 1 also filters by carId. An empty result shows the empty text and hides
		// the camera. On first load, when mPath is empty, the first row becomes current and its
		// photos are fetched.
		Cursor cursor = null;
		if (flag == 3) {
			if (1 == type) {
				cursor = DocInfo.fetchList(getDBHelper().getReadableDatabase(),
						getConfig().getLastUserID(), type, carId);
			} else {
				cursor = DocInfo.fetchList(getDBHelper().getReadableDatabase(),
						getConfig().getLastUserID(), type);
			}
		} else {
			if (1 == type) {
				cursor = DocImprove
						.fetchListCarState(getDBHelper().getReadableDatabase(),
								getConfig().getLastUserID(), getSetlossId(),
								"0", carId);
			} else {
				cursor = DocImprove.fetchListState(getDBHelper()
						.getReadableDatabase(), getConfig().getLastUserID(),
						type, getSetlossId(), "0");
			}
		}
		if (cursor.getCount() == 0) {
			textView.setVisibility(View.VISIBLE);
			takePhoteable(false);
		} else {
			if (mPath == null || mPath.length() == 0) {
				cursor.moveToFirst();
				mPath = cursor.getString(cursor.getColumnIndex("documentId"));
				String name = cursor
						.getString(cursor.getColumnIndex("documentName"));
				mTypeEditText.setText(name);
				if (flag == 3) {
					String cerifId = cursor.getString(cursor
							.getColumnIndex("carId"));
					getPhotoData(cerifId);
				} else {
					String state = cursor.getString(cursor
							.getColumnIndex("state"));
					// 下载
					downPhoto(methold, state);
				}
			}
		}
		// More than 4 documents fix the panel height at 200 dp.
		if (4 < cursor.getCount()) {
			if (null != layout) {
				layout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dip2px(this,
								200.0F)));
			}
		}
		// The adapter is created once, with its last argument true only in collect mode, and later
		// calls swap the cursor instead.
		if (adpter == null) {
			if (flag_f == 3) {
				adpter = new DocAdpter(this, cursor, picPath, true);
			} else {
				adpter = new DocAdpter(this, cursor, picPath, false);
			}
			doc_ListView.setAdapter(adpter);
		} else {
			adpter.changeCursor(cursor);
		}
	}

	/**
	 * Sends a request for the current document's photos. Each reply photo is decoded and written
	 * as pic-<checkPhotoOrder>-picc.jpg under downPath plus mPath, the folder showExistsImg reads
	 * in collect mode, and the strip is then refreshed in view mode ("2").
	 */
	public void getPhotoData(String carId) {
		NetTask task = new NetTask("0102087") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photoList = XMLHelper.getSub(result, "photoList");
				NodeList photo = photoList.getElementsByTagName("photo");
				for (int i = 0; i < photo.getLength(); i++) {
					Element e = (Element) photo.item(i);
					String checkPhotoOrder = XMLHelper.get(e,
							"checkPhotoOrder");
					XMLHelper.get(e, "carId");
					XMLHelper.get(e, "licenseNo");
					XMLHelper.get(e, "otherName");
					XMLHelper.get(e, "filetypecode");
					XMLHelper.get(e, "certifyId");
					String imageDataBase64 = XMLHelper.get(e,
							"imageDataBase64");
					try {
						byte[] photoInfo = Base64.decode(imageDataBase64);
						Bitmap mBitmap = Bytes2Bimap(photoInfo);
						// sd卡
						File file = new File(downPath + mPath);
						if (!file.exists()) {
							file.mkdirs();
						}
						File currentPic = new File(downPath + mPath, "pic-"
								+ checkPhotoOrder + "-picc.jpg");
						ImageTool.writeJpeg(mBitmap, currentPic, 80);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				showExistsImg();
				isCheck("2");
			}
		};
		task.addParameter("flag", Integer.valueOf(mGroup));
		task.addParameter("taskId", Long.valueOf(getSetlossId()));
		task.addParameter("filetypecode", mPath);
		task.addParameter("certifyId", carId);
		task.addParameter("registNo", getGlobalCheckInfo().registNo);
		// "certify" is sent only when mGroup is 2: 2 when flag_d is 2, otherwise 1.
		if (mGroup == 2) {
			if (2 == flag_d) {
				task.addParameter("certify", Integer.valueOf(2));
			} else {
				task.addParameter("certify", Integer.valueOf(1));
			}
		}
		task.addParameter("licenseNo", licenseNo);
		sendTask(task);
	}

	/**
	 * true shows the take and retake buttons and the live preview, and shows the lamp only when
	 * the flash feature is present outside collect mode; false hides all of them.
	 */
	public void takePhoteable(boolean flag) {

		if (flag) {
			mTakepic.setVisibility(View.VISIBLE);
			mRetakepic.setVisibility(View.VISIBLE);
			mSurfaceView.setVisibility(View.VISIBLE);
			if (((MSurvey) getApplication()).isFeature_Camera_Flash()
					&& istakepic != 1)
				mLayout_lamp.setVisibility(View.VISIBLE);
		} else {
			mTakepic.setVisibility(View.INVISIBLE);
			mRetakepic.setVisibility(View.INVISIBLE);
			mSurfaceView.setVisibility(View.GONE);
			mLayout_lamp.setVisibility(View.GONE);
		}

	}
}
