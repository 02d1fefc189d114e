/*
 * Runs a camera preview, takes photos and stores them as JPEG files under
 * msurvey/<registNo>/<setlossId>/check on external storage, listing them in a horizontal strip
 * where each can be previewed, retaken or deleted. A shot goes from the take button through
 * takePicture and autoFocus to jpegCallback, which decodes, shrinks if large, rotates and saves
 * the image, then hands the file to addFile to update the strip. The fields reTakeIndex, mName,
 * isReTakeHaveclike and isbuzy are shared by every listener and decide between new-photo and
 * retake mode. A retake needs three steps in order: select a photo, press retake, then press take.
 * getPhotoInfo and getPhotoDate download server photos one request at a time into local files.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.ImageInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.setloss.PrinterActivity;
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
 * 核损照片采集界面
 */
public class PicCollectCheckActivity extends BaseActivity implements SurfaceHolder.Callback {
    private LinearLayout mTakepic;
    private LinearLayout mRetakepic;
    private LinearLayout mBack;
    /**
     * Shown in place of the camera surface while a saved photo is selected for preview.
     */
    private ImageView mPreviewImg;
    /**
     * Holds one inflated item per entry of mMediaFileArray, in the same order, so a child's
     * position equals the list index its views carry as ids.
     */
    private LinearLayout mPictureLayout;

    private SurfaceHolder mHolder;
    private HorizontalScrollView mHorizontalScrollView;

    private SurfaceView mSurfaceView;
    private Camera mCamera;

    /**
     * Placeholder tiles beside the strip; isCheck shows or hides them by photo count, and clicking
     * any of them switches back to new-photo mode.
     */
    private ImageView lastImage1;
    private ImageView lastImage2;
    private ImageView lastImage3;

    /**
     * Last folder segment of the photo directory, used by saving, listing and counting alike.
     */
    private String mPath = "check"; //公共路径
    private String mFilename = "pic";
    /**
     * File name of the photo selected for retake; empty means new-photo mode, which is what
     * jpegCallback tests to choose its branch.
     */
    private String mName = "";

    /**
     * -2 before any shot or selection, -1 in new-photo mode, and 0 or more as the mMediaFileArray
     * index of the selected photo; the retake button rejects both negative values.
     */
    private int reTakeIndex = -2;

    /**
     * Set by the take button before focusing and cleared by addFile, by the save-failure path, or
     * by takePicture when no camera is open; while true further presses only show a toast.
     */
    private Boolean isbuzy = false; //相机是否正在工作
    /**
     * True once retake was pressed for the selected photo; it blocks deletion and lets the take
     * button replace that photo.
     */
    private Boolean isReTakeHaveclike = false; //是否正在重拍
    /**
     * Set when a strip photo is clicked; the first retake save then rebuilds the target file from
     * mName, later saves use ImageTool.getcurrentFile instead.
     */
    private Boolean isFrist = false;

    private CheckInfo mCheckInfo;


    /***************************相机部分****************************/
    /**
     * 相机自动聚焦回调
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        // The focus result is ignored, so a picture is taken whether or not focusing succeeded.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
        }
    };

    /**
     * The shutter and raw callbacks do nothing; only the JPEG callback handles image data.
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
    /**
     * 拍照-存储照片
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        // Retake mode locates the old file, updates its index record, deletes it and reuses its
        // photo id with retakeFlag 1; new-photo mode keeps id -1 and flag 0.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            File file = null;
            CheckInfo info = getGlobalCheckInfo();
            int retakeFlag = 0;
            int id = -1;
            if (!mName.equals("")) { //说明为重拍或者直接点击当前
                if (isFrist) { //第一次保存
                    file = new File(Environment.getExternalStorageDirectory() +
                            "/msurvey/" + info.registNo + "/" + getSetlossId() + "/" + mPath, mName);
                    isFrist = false;
                } else { //不是第一次保存
                    file = ImageTool.getcurrentFile();
                }
                retakeFlag = 1;

                // An index of "-1" means no index entry was found, so the database update is
                // skipped and only the file is replaced.
                String index = getIndexOfRetake(file);
                if (!index.equals("-1")) {
                    long currentTime = System.currentTimeMillis();
                    ImageInfo.updateIndexData(getDBHelper().getWritableDatabase(), getCheckId(), file.getAbsolutePath(), index, currentTime);
                }
                file.delete();

                id = getPhotoId(mName);
            }

            try {
                int byteLen = data.length;
                // Data larger than 60 KB (61440 bytes) is downsampled; a 200 KB JPEG is shrunk by
                // computeSampleSize, while a 50 KB one keeps its decoded size.
                int picFieSizeLimit = 60 * 1024;
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
                        data.length);
                if (byteLen > picFieSizeLimit) {
                    bmp = BitmapCompressUtil.computeSampleSize(bmp);
                }
                Matrix matrix = new Matrix();
                // The preview is rotated 90 degrees in surfaceCreated but the captured data is
                // not, so the bitmap is turned the same way before saving.
                matrix.setRotate(90);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                        bmp.getHeight(), matrix, true);

                // Writes at JPEG quality 80 under the relative folder; the id and retakeFlag tell
                // ImageTool whether this replaces an existing photo record.
                ImageTool.saveImage(getDBHelper().getWritableDatabase(), bmp, info.registNo + "/" + getSetlossId() + "/" + mPath,
                        mFilename, 80, id, setImageInfo(), retakeFlag);

                // The arrival time is requested only when both the application's arrival flag and
                // its state equal 1.
                if (((MSurvey) getApplication()).getIsArrivaled() == 1 && ((MSurvey) getApplication()).state == 1) {

                    getArriveTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 保存失败：按目录重建列表并回到新拍模式
                showExistsImg();
                reTakeIndex = -1;
                mName = "";
                isReTakeHaveclike = false;
                isCheck();
                isbuzy = false;
                // The camera stops previewing after takePicture, so the preview has to be
                // restarted here or the next shot would have no live image.
                initCamera();
                return;
            }

            // Reached only after a successful save; addFile clears isbuzy.
            File brandImage = ImageTool.getcurrentFile();
            // With reTakeIndex -1 the file is appended; with an index of 0 or more it replaces
            // that entry in place.
            addFile(brandImage, reTakeIndex);
            initCamera();

            // Location is started once; setting the flag to 1 keeps later shots from starting it
            // again.
            if (Config.GPS_INFO == 0l) {
                startLocation(2l);
                Config.GPS_INFO = 1l;
            }

        }
    };

    /**
     * Photo files in strip order, rebuilt from the directory by showExistsImg and patched in place
     * by addFile.
     */
    public ArrayList<File> mMediaFileArray;
    private View.OnClickListener onClickDelete = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The clicked view's id is its list index, set in refrashView.
            if (isReTakeHaveclike) {
                Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！", Toast.LENGTH_SHORT).show();
            } else {
                int id = v.getId();
                File f1 = mMediaFileArray.get(id);
                // Deletion proceeds only when isDeteleType returns false for the file.
                if (!isDeteleType(f1)) {
                    // Deleting the photo chosen for retake drops back to new-photo mode with the
                    // camera visible.
                    if (f1.getName().toString().equals(mName)) { // 删除的重拍的照片，提示可以拍摄
                        reTakeIndex = -1;
                        mSurfaceView.setVisibility(View.VISIBLE);
                        mPreviewImg.setVisibility(View.GONE);
                        initCamera();
                        Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
                        mName = "";
                        isReTakeHaveclike = false;
                    }
                    // Views are cleared and the photo cache reset before showExistsImg rebuilds
                    // the strip from the remaining files.
                    mPictureLayout.removeAllViews();
                    f1.delete();
                    setClearPhotoCache();

                    int size = getFileSize();
                    if (size == 0) {
                        lastImage1.setVisibility(View.VISIBLE);
                    } else if (size == 1) {
                        lastImage2.setVisibility(View.VISIBLE);
                    }
                    showExistsImg();
                    // Indices shift after a deletion, so the selected photo is found again by
                    // name; a photo at index 3 becomes index 2 when index 1 is deleted.
                    if (reTakeIndex >= 0) {
                        for (int i = 0; i < mMediaFileArray.size(); i++) {
                            if (mMediaFileArray.get(i).getName().equals(mName)) {
                                reTakeIndex = i;
                            }
                        }
                    }
                    isCheck();
                }
            }
        }
    };

    /**
     * 点击照片列表事件
     */

    private View.OnClickListener onClickImage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicking a photo only selects it for preview; retake mode starts later from the
            // retake button.
            isReTakeHaveclike = false;
            lastImage1.setSelected(false);
            lastImage2.setSelected(false);
            lastImage3.setSelected(false);
            changeState();
            int id = v.getId();
            v.setSelected(true);
            // The strip item's id is its list index, so reTakeIndex points at the clicked file.
            reTakeIndex = id;

            mSurfaceView.setVisibility(View.GONE);
            mPreviewImg.setVisibility(View.VISIBLE);

            File file = mMediaFileArray.get(id);
            Bitmap bm = bitmapFactorySet(file);
            mPreviewImg.setImageBitmap(bm);

            // mName being non-empty now makes the next capture replace this file.
            isFrist = true;
            mName = file.getName();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_collect_loss);
        setTitle("核损照片采集");

        mCheckInfo = getGlobalCheckInfo();

        // Without external storage only a dialog is shown and no views are bound, so nothing else
        // in this screen can run.
        if (!checkSdCard()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage(R.string.msg_no_sdcard);
            builder.setNegativeButton(R.string.back,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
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
            // Registering the callback makes surfaceCreated open the camera once the surface
            // exists.
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // The list must exist before showExistsImg fills it and refrashView reads from it.
            mMediaFileArray = new ArrayList<File>();
            findView();
            setListener();
            isCheck();
            showExistsImg();
        }
    }

    /**
     * 显示已存在照片
     */
    private void showExistsImg() {
        // Clears the list and views, reads the directory, creating it if missing, sorts the files
        // and adds one strip item per file.
        CheckInfo info = getGlobalCheckInfo();
        mPictureLayout.removeAllViews();
        mMediaFileArray.removeAll(mMediaFileArray);
        File f = new File(Environment.getExternalStorageDirectory(),
                "/msurvey/" + info.registNo + "/" + getSetlossId() + "/" + mPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        File[] files = f.listFiles();

        files = getOrderFile(files);

        if (files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                mMediaFileArray.add(files[i]);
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
        // Bubble sort by the numeric id, ascending and in place; because ids compare as numbers,
        // pic-2-… comes before pic-10-….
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
        // Takes the second dash-separated part of the name as a number, so "pic-12-picc.jpg" gives
        // 12; a name without a dash or with a non-numeric part throws.
        return Long.valueOf(f.getName().split("-")[1]);
    }


    private void isCheck() {
        // Uses the file count on disk, not the list size.
        int size = getFileSize();
        // With 0 files both placeholders show and the first is selected; with 1 only the second
        // shows, selected.
        if (size == 0) {
            lastImage1.setVisibility(View.VISIBLE);
            lastImage2.setVisibility(View.VISIBLE);
            lastImage1.setSelected(true);
            lastImage2.setSelected(false);
            lastImage3.setSelected(false);
        } else if (size == 1) {
            lastImage1.setVisibility(View.GONE);
            lastImage2.setVisibility(View.VISIBLE);
            lastImage2.setSelected(true);
            lastImage3.setSelected(false);
        } else if (size >= 2) {
            lastImage1.setVisibility(View.GONE);
            lastImage2.setVisibility(View.GONE);

            lastImage3.setSelected(true);
            // For two or more photos the placeholders hide and the strip is flung right by (size -
            // 2) * 500, so 5 photos give 1500.
            mHorizontalScrollView.fling((size - 2) * 500);
        }

    }

    private int getFileSize() {
        CheckInfo info = getGlobalCheckInfo();
        File f = new File(Environment.getExternalStorageDirectory(),
                "/msurvey/" + info.registNo + "/" + getSetlossId() + "/" + mPath);
        // Creating the directory first lets listFiles return an array rather than nothing for a
        // missing folder.
        if (!f.exists()) {
            f.mkdirs();
        }
        File[] files = f.listFiles();
        return files.length;
    }

    private void initState() {
        // Clears selection on every strip item except the last, which is then selected; it expects
        // at least one child.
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

    /**
     * 初始化控件
     */
    private void findView() {
        mTakepic = (LinearLayout) findViewById(R.id.bt_takepicture);
        mRetakepic = (LinearLayout) findViewById(R.id.bt_retakepicture);
        mBack = (LinearLayout) findViewById(R.id.bt_back);
        mPreviewImg = (ImageView) findViewById(R.id.preview_picture);
        lastImage1 = (ImageView) findViewById(R.id.loss_image1);
        lastImage2 = (ImageView) findViewById(R.id.loss_image2);
        lastImage3 = (ImageView) findViewById(R.id.loss_image3);

    }


    private void setListener() {
        mTakepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isbuzy) {
                    Toast.makeText(v.getContext(), "相机正在工作中！！！", Toast.LENGTH_SHORT).show();
                } else if (reTakeIndex >= 0 && !isReTakeHaveclike) {
                    Toast.makeText(v.getContext(), "请先点击重拍按钮！", Toast.LENGTH_LONG).show();
                } else if (reTakeIndex >= 0 && isReTakeHaveclike) {
                    isbuzy = true;
                    takePicture();
                } else {
                    isbuzy = true;
                    // Any other state is a new photo, so the index is forced to -1 and addFile
                    // appends.
                    reTakeIndex = -1;
                    takePicture();
                }
            }
        });

        mRetakepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both -1 and -2 mean no photo is selected.
                if (reTakeIndex == -1 || reTakeIndex == -2) {
                    Toast.makeText(v.getContext(), "请选择要重拍的照片！", Toast.LENGTH_LONG).show();
                } else {
                    if (isReTakeHaveclike) {
                        Toast.makeText(v.getContext(), "请点击拍照键进行重拍！", Toast.LENGTH_LONG).show();
                    } else {
                        mSurfaceView.setVisibility(View.VISIBLE);
                        mPreviewImg.setVisibility(View.GONE);
                        initCamera();

                        // The cache is cleared so the strip does not keep showing the image that
                        // is about to be replaced.
                        setClearPhotoCache();

                        isReTakeHaveclike = true;
                    }
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to PrinterActivity with "back" set to 1 plus the extras added by
                // putExtra; the back key does the same.
                Intent intent = new Intent(PicCollectCheckActivity.this,
                        PrinterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("back", 1);
                putExtra(intent);
                startActivity(intent);
            }
        });

        lastImage1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each placeholder resets to new-photo mode; the three listeners differ only in
                // which tile stays selected.
                v.setSelected(true);
                lastImage2.setSelected(false);
                lastImage3.setSelected(false);
                changeState();
                reTakeIndex = -1;
                mName = "";
                mSurfaceView.setVisibility(View.VISIBLE);
                mPreviewImg.setVisibility(View.GONE);
                Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
                isReTakeHaveclike = false;
            }
        });
    }

    /**
     * 拍照
     */
    private void takePicture() {
        // With no open camera the busy flag is cleared so the take button does not stay locked.
        if (mCamera != null) {
            mCamera.autoFocus(mAutoFocusCallback);
        } else {
            isbuzy = false;
        }
    }

    /**
     * 添加文件
     */
    private void addFile(File file, int index) {
        // A new photo needs only one appended view, whose id equals its list position.
        if (index == -1) {
            mMediaFileArray.add(file);
            refrashView(mMediaFileArray.size() - 1);
        }
        // A replacement rebuilds every view and returns to new-photo mode with the camera shown.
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
        // isCheck is called for both cases, then the busy flag is cleared so the next shot is
        // allowed.
        isCheck();
        isbuzy = false;
    }


    /**
     * 刷新照片列表
     */
    private void refrashView(int position) {
        // The root, image and delete views all get the position as id, which is how both click
        // listeners find their file in mMediaFileArray.
        View view = View.inflate(this, R.layout.itempic, null);
        view.setId(position);
        PhotoImageView imgV = (PhotoImageView) view.findViewById(R.id.movie_image);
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
    }

    /**
     * 清空按钮焦点事件
     */
    private void changeState() {
        // Unselects the ImageViews inside each item's first FrameLayout, leaving the placeholder
        // tiles untouched.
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

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each surface change sets JPEG output and restarts the preview.
        initCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the default camera with a 90 degree display rotation; on any failure mCamera
            // is left null so the camera methods skip their work.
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
        // The preview is stopped before release, and the field is nulled so later calls skip the
        // released camera.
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

    private void initCamera() {
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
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
        // Releases the camera if the surface callback did not already do so.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished here; if PrinterActivity is
        // already below it in the task, FLAG_ACTIVITY_CLEAR_TOP closes this screen.
        Intent intent = new Intent(PicCollectCheckActivity.this, PrinterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("back", 1);
        putExtra(intent);
        startActivity(intent);
    }

    private void getPhotoInfo() {
        // Requests the photo list for the current registNo and queues the downloads that match.
        NetTask taskPhoto = new NetTask("0103007") {
            @Override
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

                    // Only entries whose type starts with "7" get a folder segment; others leave
                    // the path as "///", length 3, and are not queued, while "check///" (length 6)
                    // passes the test below. An empty type makes substring throw.
                    if ("7".equals(str_type.substring(0, 1))) {
                        strPath1 = "check";
                    }

                    String path = strPath1 + "/" + strPath2 + "/" + strPath3 + "/" + strPath4;

                    CheckInfo info = getGlobalCheckInfo();

                    // This download folder uses getCheckId where the strip folder uses
                    // getSetlossId.
                    File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + getCheckId() + "/" + path);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    if (path.length() > 3) {
                        // The three lists are filled together, so one index selects the folder,
                        // server id and order for the same photo.
                        photoFileList.add(f);
                        photoServerIdList.add(str_id);
                        photoIdList.add(str_photoId);
                    }
                }
                // The chain starts only when at least one photo was queued.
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
    private ArrayList<File> photoFileList = new ArrayList<File>();
    private ArrayList<String> photoServerIdList = new ArrayList<String>();
    private ArrayList<String> photoIdList = new ArrayList<String>();

    /**
     * Sends the request for entry mPhontoPos and then increments it, so by the time the response
     * arrives mPhontoPos already points at the next entry.
     */
    private void getPhotoDate() {
        final File f = photoFileList.get(mPhontoPos);
        final String str_photoId = photoIdList.get(mPhontoPos);
        String str_id = photoServerIdList.get(mPhontoPos);

        NetTask taskPhotoDate = new NetTask("0103014") {
            @Override
            protected void onResponse(NetTask task, Element result) {
                Element nodes = XMLHelper.getSub(result, "photo");
                String str_photo = XMLHelper.get(nodes, "imageDataBase64");

                try {
                    byte[] photoInfo = Base64.decode(str_photo);
                    Bitmap mBitmap = Bytes2Bimap(photoInfo);
                    // Files are named pic-<order>-picc.jpg, a shape getId can parse; an existing
                    // file is never overwritten.
                    File currentPic = new File(f, "pic-" + str_photoId + "-picc.jpg");
                    if (!currentPic.exists()) {
                        ImageTool.writeJpeg(mBitmap, currentPic, 80);

                        // mPhontoPos equal to the list size means this response was for the last
                        // entry, so the strip is reloaded once.
                        if (mPhontoPos == photoFileList.size()) {
                            showExistsImg();
                            isCheck();
                        }
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Each response triggers the next request, so downloads run one at a time; a
                // decode or write failure is logged and the chain continues.
                if (mPhontoPos < photoFileList.size()) {
                    getPhotoDate();
                    mPhontoPos++;
                }
            }
        };
        taskPhotoDate.addParameter("photoId", str_id);
        sendTask(taskPhotoDate);
    }

}
