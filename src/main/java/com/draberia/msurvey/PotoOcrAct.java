/*
 * Runs a camera screen that captures one photo of an identity document and hands the saved file
 * path back to the screen that opened it. The surface callbacks own the camera: surfaceCreated
 * opens it, surfaceChanged configures it and starts the preview, and surfaceDestroyed stops and
 * releases it. A shutter tap starts autofocus, whose callback takes the picture; the JPEG callback
 * saves it under a timestamped name, puts the path in the result intent and finishes. The isbuzy
 * flag blocks a second capture while one is running. Thumbnail, delete and retake handlers share
 * reTakeIndex, mName and isReTakeHaveclike to track which picture is selected.
 */
package com.draberia.msurvey;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.util.ImageTool;
import com.draberia.msurvey.util.UIHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 
 *此页面为照相机模块，功能描述拍照 .
 * 
 */
public class PotoOcrAct extends BaseActivity implements SurfaceHolder.Callback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private LinearLayout mBack, mTakepic, mRetakepic;

	/**
	 * Positions in this list match the ids that refrashView gives each thumbnail's views, so the
	 * click handlers look up files by view id.
	 */
	public ArrayList<File> mMediaFileArray;
	private LinearLayout mPictureLayout;
	private SurfaceView mSurfaceView;
	private String mFilename = "";
	private String mName = "";
	private ImageView mPreviewImg;
	private HorizontalScrollView mHorizontalScrollView;
	public static boolean isHavePeople = false;
	public static int MAX_WIDTH = 480;
	public static int MAX_HEIGHT = 640;
	/**
	 * -2 before any capture, -1 in normal mode, and 0 or more when the thumbnail at that index is
	 * selected for a retake.
	 */
	private int reTakeIndex = -2;
	/**
	 * Set before a capture starts; cleared by takePicture when there is no camera, by addFile, and
	 * at the end of the JPEG callback.
	 */
	private Boolean isbuzy = false;
	private Boolean isReTakeHaveclike = false;
	private Boolean isFrist = false;
	
	private ImageView lastImage1, lastImage2, lastImage3;
	private DisplayMetrics dm;
	private String ocr_card="1"; //只是判断什么证件，如：1表示身份证,2表示行驶证，3表示驾驶证
	private RadioGroup ocr_RadioGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_collect_ocr);
		mSurfaceView = (SurfaceView) findViewById(R.id.preview_camera_ocr);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);

		// Push buffers are needed for camera preview on older platform versions; newer versions
		// set this type themselves and ignore the call.
		mHolder.setType(android.view.SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mMediaFileArray = new ArrayList<File>();
		findView();
		setListener();
	}

	/**
	 * 显示已存在图片
	 */
	private void showExistsImg() {

		// Removing the list's own contents from itself empties it before the folder is listed
		// again.
		mMediaFileArray.removeAll(mMediaFileArray);
		File f = new File(Environment.getExternalStorageDirectory(),
				"/msurvey_ocr");
		if (!f.exists())
			f.mkdirs();
		File[] files = f.listFiles();

		// The array is sorted in place, so files ends up ordered by id.
		getOrderFile(files);
	}

	//公共方法.按下标值采用冒泡法进行排序
	private File[] getOrderFile(File[] files) {
		// Bubble sort, ascending by getId; after pass i, the i+1 largest ids sit at the end. Ids
		// [5, 2, 9] become [2, 5, 9] after the first pass.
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

	//公共方法
	private long getId(File f) {
		// The part after the first '-' must be only digits: "a-42" gives 42. A name with no '-'
		// throws ArrayIndexOutOfBoundsException, and "a-42.jpg" throws NumberFormatException.
		return Long.valueOf(f.getName().split("-")[1]);
	}

	/**
	 * 显示上一张图片后，得做一个判断，是否存在
	 */
	private void isCheck() {
		// The file count picks the placeholders. With 0, all three show and the first is selected.
		// With 1, the first is hidden. With 2 or more, only the third shows and the strip flings
		// at (size-2)*500, so 4 files give 1000.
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
			lastImage3.setVisibility(View.VISIBLE);
			lastImage1.setVisibility(View.GONE);
			lastImage2.setVisibility(View.GONE);
			lastImage3.setSelected(true);
			mHorizontalScrollView.fling((size - 2) * 500);
		}
		
	}

	//获取图片个数
	private int getFileSize() {
		File f = new File(Environment.getExternalStorageDirectory(),
				"/msurvey_ocr");
		if (!f.exists())
			f.mkdirs();
		// listFiles returns null when the path is not a readable directory, and reading length
		// would then throw.
		File[] files = f.listFiles();
		return files.length;
	}

	private void findView() {
		mTakepic = (LinearLayout) findViewById(R.id.bt_takepicture_ocr);
		mPreviewImg = (ImageView) findViewById(R.id.preview_picture_ocr);
		ocr_RadioGroup = (RadioGroup) findViewById(R.id.ocr_radiogroup);
		RadioButton identity=(RadioButton) findViewById(R.id.ocr_identity);
		RadioButton dlin=(RadioButton) findViewById(R.id.ocr_dlin);
		RadioButton xlin=(RadioButton) findViewById(R.id.ocr_xlin);
		// Preselects the document type from the caller's "cardType" extra.
		cardTypeInfo(identity,dlin,xlin);
	}
	
	private void setListener() {

		mTakepic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isbuzy == true) {
					Toast.makeText(v.getContext(), "照相机正在工作中！！！",
							Toast.LENGTH_SHORT).show();
				} else {
					// A selected thumbnail (index 0 or more) may be retaken only after the retake
					// flag is set. Otherwise the capture runs in normal mode, with reTakeIndex
					// reset to -1.
					if (reTakeIndex >= 0 && isReTakeHaveclike == false) {
						Toast.makeText(v.getContext(), "请先点击重拍按钮！",
								Toast.LENGTH_LONG).show();
					} else if (reTakeIndex >= 0 && isReTakeHaveclike == true) {
						isbuzy = true;
						takePicture();
					} else {
						isbuzy = true;
						reTakeIndex = -1;
						takePicture();
					}
				}
			}
		});
		ocr_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to the codes described on ocr_card; other ids leave it
				// unchanged.
				if(checkedId==R.id.ocr_identity){
					ocr_card="1";
				}else if(checkedId==R.id.ocr_dlin){
					ocr_card="2";
				}else if(checkedId==R.id.ocr_xlin){
					ocr_card="3";
				}
			}
		});
	}

	/**
	 * The capture happens in the autofocus callback. Without a camera the flag is cleared here, so
	 * the shutter button works again.
	 */
	private void takePicture() {

		if (null != mCamera) {
			mCamera.autoFocus(mAutoFocusCallback);
		} else {
			isbuzy = false;
		}
	}
	
	/**
	 * 将生成的图片添加到 添加到 mPictureLayout
	 * @param file
	 */
	private void addFile(File file, int index) {
		// 初始化加载
		if (index == -1) {
			// 添加到集合中去
			mMediaFileArray.add(file);

			// Initial load: appends the file and inflates only its thumbnail.
			refrashView(mMediaFileArray.size() - 1);

		}

		// 拍照
		if (index > -1) {

			// Retake: replaces the file at its index, then rebuilds every thumbnail, because view
			// ids are list positions.
			mMediaFileArray.remove(index);
			mMediaFileArray.add(index, file);
			mPictureLayout.removeAllViews();

			for (int i = 0; i < mMediaFileArray.size(); i++) {
				refrashView(i);

			}
			changeState();
			// Returns to normal mode with the live preview shown.
			reTakeIndex = -1;// 恢复初始状态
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
		// The position becomes the id of the item, its image and its delete button, so the
		// handlers can map a click back to mMediaFileArray.
		view.setId(position);
		ImageView imgV = (ImageView) view.findViewById(R.id.movie_image);
		File file = mMediaFileArray.get(position);
		FileInputStream os = null;
		try {
			os = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bmp_item = BitmapFactory.decodeStream(os);
		imgV.setImageBitmap(bmp_item);
		mPictureLayout.addView(view);
		View img = view.findViewById(R.id.movie_image);
		img.setId(position);
		img.setOnClickListener(onClickImage);

		View del = view.findViewById(R.id.btn_delete);
		del.setId(position);
		del.setOnClickListener(onClickDelete);
	}

	/**
	 * 删除按钮监听事件
	 */
	private View.OnClickListener onClickDelete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Deleting is refused while a retake is pending, since that would shift the indexes
			// reTakeIndex relies on.
			if (isReTakeHaveclike == true) {
				Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！", Toast.LENGTH_SHORT)
						.show();
			} else {
				int id = v.getId();
				File file = mMediaFileArray.get(id);
				if (isDeteleType(file)) {
					return;
				}
				// Deleting the picture currently shown full size switches back to the live preview
				// and clears the retake state.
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
				// After deleting, the list and strip are rebuilt from the folder on disk.
				mPictureLayout.removeAllViews();
				file.delete();
				setClearPhotoCache();
				int size = getFileSize();
				if (size == 0) {
					lastImage1.setVisibility(View.VISIBLE);
				} else if (size == 1) {
					lastImage2.setVisibility(View.VISIBLE);
				}
				showExistsImg();
				isCheck();
			}
		}
	};

	// 点击图片 放大查看
	private View.OnClickListener onClickImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println(v.getId() + "aaaaaaa");
			isReTakeHaveclike = false;
			lastImage1.setSelected(false);
			lastImage2.setSelected(false);
			lastImage3.setSelected(false);

			// Clears every thumbnail's selection before marking the clicked one.
			changeState();

			int id = v.getId();
			v.setSelected(true);
			// Enters retake mode for this index; the shutter still waits for the retake flag.
			reTakeIndex = id;
			mSurfaceView.setVisibility(View.GONE);
			mPreviewImg.setVisibility(View.VISIBLE);
			FileInputStream os = null;
			File file = mMediaFileArray.get(id);
			try {
				os = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap bm = BitmapFactory.decodeStream(os);
			mPreviewImg.setImageBitmap(bm);
			isFrist = true;
			mName = file.getName();
		}
	};

	private void changeState() {
		// Expects each item to be a LinearLayout whose first child is a FrameLayout, as itempic
		// inflates; any other structure throws ClassCastException.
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
	 * 自定义 自动聚焦方法
	 */
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Takes the picture whether or not focusing succeeded.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Also called after a delete and after each capture, which reapply parameters and restart
		// the preview.
		initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// initCamera later sets the display orientation to 0 when the surface changes.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// On failure the camera is released and nulled, so the other methods skip it.
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the preview before releasing the camera.
		stopCamera();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * stopCamera 停止预览
	 */
	private void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*** 初始化相机 */
	private void initCamera() {
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				mCamera.setDisplayOrientation(0);
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.set("portrait", "orientation");
				for (Camera.Size size : parameters.getSupportedPictureSizes()) {
					if (size.width == 1600 && size.height == 1200) {
						parameters.setPictureSize(1600, 1200);
					}
				}
				// The 1600x1200 size is applied only when the camera lists it as supported.
				mCamera.setParameters(parameters);
				mCamera.startPreview();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera here if surfaceDestroyed has not already done so.
		if (null != mCamera) {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 *  这儿有三个参数是意味有三种证件格式
	 *  
	 * @param button
	 * @param dlinButton
	 * @param xlinButton
	 */
	private void cardTypeInfo(RadioButton button, RadioButton dlinButton,RadioButton xlinButton) {
		// Values 1, 2 and 3 check the matching button; a missing extra or any other value leaves
		// the layout default.
		String info=getIntent().getStringExtra("cardType");
		
		if(info!=null){
			switch (UIHelper.getInt(info)) {
			case 1://身份证
				button.setChecked(true);
				break;
			case 2://行驶证
				dlinButton.setChecked(true);
				break;
			case 3://驾驶证
				xlinButton.setChecked(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 拍照回调：快门、原始数据和 jpeg 数据。
	 * jpeg 回调中用 BitmapFactory.decodeByteArray 把数据转换为 bitmap 并保存。
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			// 按下快门瞬间的操作
		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// 生成相片时候的操作
		}
	};

	// 创建jpeg图片回调数据对象
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			try {

				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				Matrix matrix = new Matrix();
				// A 0-degree rotation makes createBitmap return an unrotated, filtered copy.
				matrix.setRotate(0f);//重新定义角度
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); //重新绘制图片

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				// Names have one-second resolution, so two captures in the same second get the
				// same name.
				mFilename = dateFormat.format(System.currentTimeMillis());// 获取当前时间
				
				ImageTool.saveOcrImage(bmp, "msurvey/ocr", mFilename, 100, 0);

				Intent intent = new Intent();
				// The returned path is external storage + "/msurvey/ocr/" + name + ".jpg", using
				// the folder name passed to the save call.
				intent.putExtra("ocr", Environment.getExternalStorageDirectory()+"/msurvey/ocr/"+mFilename+".jpg");
				setResult(RESULT_OK, intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Taking a picture stops the preview, so it is restarted here. This runs even after
			// finish() or an exception, and then the busy flag is cleared.
			initCamera();
			isbuzy = false;
		}
	};
}
