/*
 * Downloads survey photos for one assessment from the server into external storage under
 * /msurvey/<registNo>/<assId>/losscheckpoto, and shows them as a strip of thumbnails with a large
 * preview. The number of files in that folder drives the screen: which of the five placeholders
 * are hidden or selected, which serial numbers are requested next, and the count stored on the
 * application object. A download click queues five serial numbers, and getPhotoDate fetches them
 * one response at a time before isCheck and showExistsImg refresh the strip. Tapping a thumbnail
 * shows it in place of the camera surface.
 */
package com.draberia.msurvey.setloss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.ImageTool;
import com.draberia.msurvey.util.PhotoImageView;
import com.draberia.msurvey.util.XMLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class SetLossDownCheckPoto extends BaseActivity {
	
    private SurfaceView mSurfaceView;
    private LinearLayout mBack;
	private ImageView lastImage1;
	private ImageView lastImage2;
	private ImageView lastImage3;
	private ImageView lastImage4;
	private ImageView lastImage5;
	private ImageView mPreviewImg;
	/**
	 * Last path segment of the photo folder; every folder lookup in this class appends it after
	 * the registration number and assId.
	 */
	private String mPath = "losscheckpoto";
	/**
	 * Holds the folder's files sorted by the number in their names, so an index here matches the
	 * view id set in refrashView.
	 */
	public ArrayList<File> mMediaFileArray;// 记录照片
	private LinearLayout mPictureLayout;
	private LinearLayout downPoto;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Stays -1 when the intent has no ASS_ID extra, and that -1 then becomes part of the folder
	 * path and the uuid request parameter.
	 */
	private long assId = -1;
	/**
	 * File count taken just before a download starts, so showExistsImg inflates thumbnails only
	 * for files added after that point.
	 */
	private int potoIndex = 0;
	private View.OnClickListener onClickImage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lastImage1 .setSelected(false);
			lastImage2 .setSelected(false);
			lastImage3 .setSelected(false);
			lastImage4 .setSelected(false);
			lastImage5 .setSelected(false);
		
			changeState();
			// The id was set to the file's position in refrashView, so it indexes mMediaFileArray
			// directly.
			int id = v.getId();
			v.setSelected(true);
			// The camera surface and the preview share the display area, so one is hidden while
			// the other is shown.
			mSurfaceView.setVisibility(View.GONE);
			mPreviewImg.setVisibility(View.VISIBLE);
			File file = mMediaFileArray.get(id);
			Bitmap bm = bitmapFactorySet(file);
			mPreviewImg.setImageBitmap(bm);
		}
	};
    /**
     * Index into the three parallel request lists below; each download advances it by one per
     * successful response.
     */
    private int mPhontoPos = 0;
    private ArrayList<File> photoFileList = new ArrayList<File>();
    private ArrayList<String> photoServerIdList = new ArrayList<String>();
    private ArrayList<String> photoIdList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setlosscheckpoto);

		if (getIntent() != null) {
			assId = getIntent().getLongExtra("ASS_ID", -1);
		}

		setTitle("下载查勘照片");

		if (!checkSdCard()) {
			// super.onCreate is still called on this branch, and the dialog's only button finishes
			// the activity.
			super.onCreate(savedInstanceState);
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
			findView();
			findClick();
			isCheck();
			showExistsImg();
			super.onCreate(savedInstanceState);
		}
	}
	
	private void findView() {
		mSurfaceView = (SurfaceView) findViewById(R.id.setlosscheckpoto_preview_camera);
		mBack = (LinearLayout) findViewById(R.id.setlosscheckpoto_bt_back);
		lastImage1 = (ImageView) findViewById(R.id.setlosscheckpoto_people_image1);
		lastImage2 = (ImageView) findViewById(R.id.setlosscheckpoto_people_image2);
		lastImage3 = (ImageView) findViewById(R.id.setlosscheckpoto_people_image3);
		lastImage4 = (ImageView) findViewById(R.id.setlosscheckpoto_people_image4);
		lastImage5 = (ImageView) findViewById(R.id.setlosscheckpoto_people_image5);
		mPreviewImg = (ImageView) findViewById(R.id.setlosscheckpoto_preview_picture);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.setlosscheckpoto_move);
		mMediaFileArray = new ArrayList<File>();
		mPictureLayout = (LinearLayout) findViewById(R.id.setlosscheckpoto_movies_ll);
		downPoto = (LinearLayout) findViewById(R.id.setlosscheckpoto_bt_retakepicture);
	}
	
	private void findClick() {

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetLossDownCheckPoto.this,CheckTabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("back", 1);
				putExtra(intent);
				startActivity(intent);
			}
		});
		
		downPoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mPhontoPos = 0;
				// Remembers the count before downloading so that only new files get thumbnails
				// afterwards.
				potoIndex = getFileSize();
				// The three lists are cleared because getPhotoInfo appends to them rather than
				// replacing them.
				photoFileList.clear();
				photoServerIdList.clear();
				photoIdList.clear();
				getPhotoInfo();
			}
		});
	}
	
	/**
	 * 根据已有照片数设置占位图的显示与选中状态
	 */
	private void isCheck() {
		int size = getFileSize();
		// Hides one placeholder per existing photo and selects the next one. For example, size 2
		// hides placeholders 1 and 2 and selects 3.
		if (size == 0) {
			lastImage1.setVisibility(View.VISIBLE);
			lastImage2.setVisibility(View.VISIBLE);
			lastImage3.setVisibility(View.VISIBLE);
			lastImage4.setVisibility(View.VISIBLE);
			lastImage5.setVisibility(View.VISIBLE);
			lastImage1.setSelected(true);
			lastImage2.setSelected(false);
			lastImage3.setSelected(false);
			lastImage4.setSelected(false);
			lastImage5.setSelected(false);
		} else if(size==1) {
			lastImage1.setVisibility(View.GONE);
			lastImage2.setVisibility(View.VISIBLE);
			lastImage3.setVisibility(View.VISIBLE);
			lastImage4.setVisibility(View.VISIBLE);
			lastImage5.setVisibility(View.VISIBLE);
			lastImage2.setSelected(true);
			lastImage3.setSelected(false);
			lastImage4.setSelected(false);
			lastImage5.setSelected(false);
		}else if(size==2){
			lastImage3.setVisibility(View.VISIBLE);
			lastImage1.setVisibility(View.GONE);
			lastImage2.setVisibility(View.GONE);
			lastImage4.setVisibility(View.VISIBLE);
			lastImage5.setVisibility(View.VISIBLE);
			lastImage3.setSelected(true);
			lastImage4.setSelected(false);
			lastImage5.setSelected(false);
		}else if(size==3){
			lastImage1.setVisibility(View.GONE);
			lastImage2.setVisibility(View.GONE);
			lastImage3.setVisibility(View.GONE);
			lastImage4.setVisibility(View.VISIBLE);
			lastImage5.setVisibility(View.VISIBLE);
			lastImage4.setSelected(true);
			lastImage5.setSelected(false);
		}else if(size>=4){
			lastImage1.setVisibility(View.GONE);
			lastImage2.setVisibility(View.GONE);
			lastImage3.setVisibility(View.GONE);
			lastImage4.setVisibility(View.GONE);
			lastImage5.setVisibility(View.VISIBLE);
			lastImage5.setSelected(true);
			// Flings the strip toward its end with a velocity that grows with the count; for
			// example, 6 files give (6-2)*500 = 2000.
			mHorizontalScrollView.fling((size-2)*500);
		}
	}

	
	/**
	 * 获取照片数
	 */
	private int getFileSize() {
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(),
				"/msurvey/" + info.registNo + "/" + assId + "/" + mPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		File[] files = f.listFiles();
		return files.length;
	}
	
	/**
	 * 显示缩略图 已存在的图片
	 */
	private void showExistsImg() {
		CheckInfo info = getGlobalCheckInfo();
		// Empties the list before rebuilding it so repeated refreshes do not add the same file
		// twice.
		mMediaFileArray.removeAll(mMediaFileArray);
		File f = new File(Environment.getExternalStorageDirectory(),
				"/msurvey/" + info.registNo + "/" + assId + "/" + mPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		File[] files = f.listFiles();
		files = getOrderFile(files);
		if (files.length != 0) {
			for (int i = 0; i < files.length; i++) {
				mMediaFileArray.add(files[i]);
			}
			// The loop starts at potoIndex, which is 0 until the first download. Thumbnails
			// already in mPictureLayout stay, and only later files are appended.
			for (int i = potoIndex; i < mMediaFileArray.size(); i++) {
				refrashView(i);
			}
		}
	}
	
	
	private File[] getOrderFile(File[] files) {
		// Bubble sort ascending by the number in each file name, sorting the array in place.
		for (int i = 0; i < files.length; i++)
			for (int j = 0; j < files.length - i - 1; j++)
				if (getId(files[j]) > getId(files[j + 1])) {
					File fTmp = files[j];
					files[j] = files[j + 1];
					files[j + 1] = fTmp;
				}
		return files;

	}

	private long getId(File f) {
		// Takes the second dash-separated part of the name. For "pic-7-picc.jpg", the split gives
		// pic, 7 and picc.jpg, so the result is 7.
		return Long.valueOf(f.getName().split("-")[1]);
	}
	
	private void refrashView(int position) {
		View view = View.inflate(this, R.layout.itempic, null);
		// The view and image ids both carry the list position that onClickImage reads back.
		view.setId(position);
		PhotoImageView imgV = (PhotoImageView) view.findViewById(R.id.movie_image);
		File file = mMediaFileArray.get(position);
		try {
			new FileInputStream(file).close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		imgV.setFile(file);
		imgV.setCache(getPhotoCache());
		mPictureLayout.addView(view);
		imgV.setId(position);
		imgV.setOnClickListener(onClickImage);
		// The delete button is hidden because downloaded photos are not removable here.
		view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		((MSurvey) getApplication()).setLossCheckPotoNum(getFileSize());
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, CheckTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("back", 1);
		putExtra(intent);
		startActivity(intent);
	}
	
	private void changeState(){
	   	// Each child is expected to be an inflated itempic whose first child is a FrameLayout;
	   	// every ImageView inside it is deselected.
	   	for(int i=0;i<mPictureLayout.getChildCount();i++){
				LinearLayout vLinearLayout =(LinearLayout)mPictureLayout.getChildAt(i);
				FrameLayout vFrameLayout = (FrameLayout) vLinearLayout.getChildAt(0);
				for(int j=0;j<vFrameLayout.getChildCount();j++)
				{
					View vItem = vFrameLayout.getChildAt(j);
					if(vItem instanceof ImageView){
						vItem.setSelected(false);
					}
				}
			}
	   }
	private void getPhotoInfo() {
		((MSurvey) getApplication()).setLossCheckPotoNum(getFileSize());
		// Reads back the count just stored, so serial numbers continue from the local file count.
		int index = ((MSurvey) getApplication()).getLossCheckPotoNum();
		CheckInfo info = getGlobalCheckInfo();
		File f = new File(Environment.getExternalStorageDirectory(), "msurvey/"
				+ info.registNo + "/" + assId + "/" + mPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		// Queues five consecutive serials; with 3 local files, the serials 3 through 7 are
		// requested, all saved into the same folder.
		for (int i = index; i < index + 5; i++) {
			photoFileList.add(f);
			photoServerIdList.add(i + "");
			photoIdList.add(i + "");
		}
		getPhotoDate();
	}
	
	private void getPhotoDate() {
		final File f = photoFileList.get(mPhontoPos);
		final String str_photoId = photoIdList.get(mPhontoPos);
		String str_id = photoServerIdList.get(mPhontoPos);
		// Each request is sent only after the previous response arrives, so the downloads run
		// strictly in sequence.
		NetTask taskPhotoDate = new NetTask("0102064") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				Element photo = XMLHelper.getSub(result, "photo");
				String str_photo = XMLHelper.get(photo, "imageDataBase64");
				String photo_flag = XMLHelper.get(photo, "flag");
				// Flag 0 carries a Base64 image; it is saved as pic-<serial>-picc.jpg at JPEG
				// quality 80 unless that file already exists.
				if ("0".equals(photo_flag)) {
					try {
						byte[] photoInfo = Base64.decode(str_photo);
						Bitmap mBitmap = Bytes2Bimap(photoInfo);
						File currentPic = new File(f, "pic-" + str_photoId
								+ "-picc.jpg");
						if (!currentPic.exists()) {
							ImageTool.writeJpegOrDelete(mBitmap, currentPic, 80);
							mBitmap.recycle();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else if ("-1".equals(photo_flag)) {
					showToast("照片已取完！", 0);
					isCheck();
					showExistsImg();
					return;
				}
				// Any flag other than 0, or reaching the last queued serial, ends the chain and
				// refreshes the strip.
				if (mPhontoPos < photoFileList.size() - 1
						&& "0".equals(photo_flag)) {
					mPhontoPos++;
					getPhotoDate();
				} else {
					isCheck();
					showExistsImg();
				}
			}
		};
		taskPhotoDate.addParameter("serialNo", str_id);
		taskPhotoDate.addParameter("registNo",
				getGlobalCheckInfo().registNo);
		taskPhotoDate.addParameter("uuid", assId);
		// The progress message numbers from one, so serial 3 shows as (4).
		String msg = "正在下载查勘照片 (" + (Integer.valueOf(str_id) + 1) + ")";
		sendTask(taskPhotoDate, true, msg, "下载查勘照片");
	}
}
