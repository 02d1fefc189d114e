/*
 * Takes, stores and manages portrait photos for the current check with the legacy
 * android.hardware.Camera API. The photos are kept as JPEG files in a per-check "people" folder on
 * external storage and shown as a horizontal strip of thumbnails. The surface callbacks open and
 * release the camera, and tap handlers switch between new-photo mode and retake mode through
 * reTakeIndex, mName and isReTakeHaveclike. The JPEG callback saves each shot and calls addFile to
 * update mMediaFileArray and the strip. In group 2 or application state 3 the screen is read-only
 * and downloads the server's portrait photos one at a time into the same folder.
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

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.ImageInfo;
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
 * Implements SurfaceHolder.Callback so the camera is opened, previewed and released with the
 * preview surface, and OnTouchListener so touches go to setImageTouch.
 */
public class PicCollectPeopleActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnTouchListener {

    private static final String TAG = "Touch";
    /**
     * Static, so it keeps its value across instances in the same process. It is set true after the
     * last download response, and onCreate checks it to skip downloading again.
     */
    public static boolean isHavePeople = false;//判断人像是否已经下载到本地。
    public static int MAX_WIDTH = 480;
    public static int MAX_HEIGHT = 640;
    private DisplayMetrics dm;
    /**
     * Subfolder of the check folder that holds every portrait file, used by every path built here.
     */
    private String mPath = "people";
    /**
     * File name prefix passed to ImageTool.saveImage for new shots.
     */
    private String mFilename = "pic";
    /**
     * Name of the file picked for retake by tapping its thumbnail. It is reset to the empty
     * literal when no photo is picked, and jpegCallback treats any other value as a retake.
     */
    private String mName = "";

    private LinearLayout mPictureLayout;
    private LinearLayout mTakepic;
    private LinearLayout mRetakepic;
    private LinearLayout mBack;
    private ImageButton mButtonNext;
    private ImageView mPreviewImg;
    private LinearLayout mLayout_lamp;
    private ImageView lamp_Image;
    private TextView text_Lamp;
    private SurfaceView mSurfaceView;

    private SurfaceHolder mHolder;
    private Camera mCamera;

    private CheckInfo mCheckInfo;
    /**
     * Files shown in the strip, in strip order. The view ids set in refrashView are indexes into
     * this list, so the two must change together.
     */
    public ArrayList<File> mMediaFileArray;

    /**
     * -2 before any capture, -1 in new-photo mode, and 0 or more for the index of the photo picked
     * for retake. The retake button treats -2 and -1 alike as "nothing picked".
     */
    private int reTakeIndex = -2;
    /**
     * Set before a capture starts and cleared in addFile, in the capture's catch block, or in
     * takePicture when there is no camera. It makes a second tap on the shutter show a toast
     * instead of a second capture.
     */
    private Boolean isbuzy = false;
    /**
     * True once the retake button has restarted the preview for the picked photo, so the next shot
     * replaces that photo. Deletes are refused while it is true.
     */
    private Boolean isReTakeHaveclike = false;
    /**
     * Set on a thumbnail tap so that the first retake shot looks up the old file by mName in the
     * folder.
     */
    private Boolean isFrist = false;
    private HorizontalScrollView mHorizontalScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_collect_people);
        setTitle(R.string.piccollect_people_title);

        mCheckInfo = getGlobalCheckInfo();

        // Without external storage nothing can be saved, so only a dialog is shown, and its button
        // closes the activity.
        if (!checkSdCard()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage(R.string.msg_no_sdcard);
            builder.setNegativeButton(R.string.back,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PicCollectPeopleActivity.this.finish();
                        }
                    });
            builder.create().show();
        } else {
            // mSurfaceView is looked up here, before findView, because findView hides it in
            // read-only mode.
            mButtonNext = (ImageButton) findViewById(R.id.people_next);
            mPictureLayout = (LinearLayout) findViewById(R.id.movies_ll);
            mSurfaceView = (SurfaceView) findViewById(R.id.preview_camera);
            mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.move);
            mHolder = mSurfaceView.getHolder();
            mHolder.addCallback(this);
            // Push buffers were needed for camera preview surfaces on old API levels and are
            // ignored on newer ones.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mMediaFileArray = new ArrayList<File>();
            if (mGroup == 2) {
                mButtonNext.setVisibility(View.GONE);
            }

            // findView must run before setListener, because the listeners are attached to the
            // views it looks up.
            findView();
            setListener();
            isCheck();
            showExistsImg();
            // Read-only mode downloads the server copies, at most once per process because of
            // isHavePeople.
            if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {
                if (isHavePeople == false) {
                    getPhotoInfo();
                }
            }

            peopleBackground();
        }
    }

    /**
     * Rebuilds mMediaFileArray from the folder, sorted by number, and adds one strip item per
     * file. It does not clear mPictureLayout, so callers that already show items remove all views
     * first, or the thumbnails would be doubled. The folder is created if absent; an empty folder
     * leaves the list empty.
     */
    private void showExistsImg() {
        CheckInfo info = getGlobalCheckInfo();
        mMediaFileArray.removeAll(mMediaFileArray);
        File f = new File(Environment.getExternalStorageDirectory(), "/msurvey/" + info.registNo + "/" + pathCheck() + getCheckId() + "/" + mPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        File[] files = f.listFiles();
        files = getOrderFile(files);
        if (files.length == 0) {
            return;
        } else {
            for (int i = 0; i < files.length; i++) {
                mMediaFileArray.add(files[i]);
            }
            for (int i = 0; i < mMediaFileArray.size(); i++) {
                refrashView(i);
            }
        }
    }

    /**
     * Bubble sort in place, ascending by the number in each name. For example pic-3-a.jpg,
     * pic-1-b.jpg becomes pic-1-b.jpg, pic-3-a.jpg.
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
     * Reads the second "-"-separated part of the name as a long, so "pic-12-picc.jpg" gives 12. A
     * name with no "-" or with a non-numeric second part throws, so every file in the folder must
     * follow this pattern.
     */
    private long getId(File f) {
        return Long.valueOf(f.getName().split("-")[1]);
    }

    /**
     * Sets the three "new photo" placeholder tiles from the number of saved files. With 0 files
     * all three show and the first is selected. With 1 file the first is hidden and the second
     * selected. With 2 or more only the third shows, and the strip is flung at (size - 2) * 500,
     * for example 1000 for 4 files, toward its end.
     */
    private void isCheck() {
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

    /**
     * Counts every entry in the portrait folder, creating the folder first if needed. It reads the
     * disk, not mMediaFileArray.
     */
    private int getFileSize() {
        CheckInfo info = getGlobalCheckInfo();
        File f = new File(Environment.getExternalStorageDirectory(), "/msurvey/" + info.registNo + "/" + pathCheck() + getCheckId() + "/" + mPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        File[] files = f.listFiles();
        return files.length;
    }

    /**
     * Deselects the image views of every strip item but the last, and selects those of the last.
     * Each item must be a LinearLayout whose first child is a FrameLayout. The strip must hold at
     * least one item, because the last-item lookup uses getChildCount() - 1.
     */
    private void initState() {
        for (int i = 0; i < mPictureLayout.getChildCount() - 1; i++) {
            LinearLayout vLinearLayout = (LinearLayout) (mPictureLayout.getChildAt(i));
            FrameLayout vFrameLayout = (FrameLayout) (vLinearLayout.getChildAt(0));
            for (int j = 0; j < vFrameLayout.getChildCount(); j++) {
                View vItem = vFrameLayout.getChildAt(j);
                if (vItem instanceof ImageView) {
                    vItem.setSelected(false);
                }
            }
        }
        LinearLayout vLinearLayout = (LinearLayout) (mPictureLayout.getChildAt(mPictureLayout.getChildCount() - 1));
        FrameLayout vFrameLayout = (FrameLayout) (vLinearLayout.getChildAt(0));
        for (int j = 0; j < vFrameLayout.getChildCount(); j++) {
            View vItem = vFrameLayout.getChildAt(j);
            if (vItem instanceof ImageView) {
                vItem.setSelected(true);
            }
        }
    }

    private ImageView lastImage1;
    private ImageView lastImage2;
    private ImageView lastImage3;

    private void findView() {

        mTakepic = (LinearLayout) findViewById(R.id.bt_takepicture);
        mRetakepic = (LinearLayout) findViewById(R.id.bt_retakepicture);
        mBack = (LinearLayout) findViewById(R.id.bt_back);
        mPreviewImg = (ImageView) findViewById(R.id.preview_picture);
        lastImage1 = (ImageView) findViewById(R.id.people_image1);
        lastImage2 = (ImageView) findViewById(R.id.people_image2);
        lastImage3 = (ImageView) findViewById(R.id.people_image3);
        mLayout_lamp = (LinearLayout) findViewById(R.id.collect_bt_back_people_lamp);
        lamp_Image = (ImageView) findViewById(R.id.toggle_lamp_people);
        text_Lamp = (TextView) findViewById(R.id.text_lamp_people);
        // Read-only mode: capture, retake, preview and flash controls are hidden and the
        // placeholders are disabled, so none of the capture paths can start.
        if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {
            mTakepic.setVisibility(View.INVISIBLE);
            mRetakepic.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.GONE);
            mLayout_lamp.setVisibility(View.GONE);
            lastImage1.setEnabled(false);
            lastImage2.setEnabled(false);
            lastImage3.setEnabled(false);

        }
        // The flash control is also hidden when the device reports no flash.
        if (!((MSurvey) getApplication()).isFeature_Camera_Flash()) {
            mLayout_lamp.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mTakepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: a capture in progress blocks first. Then a picked photo whose
                // retake was not yet armed is refused. Then an armed retake captures with
                // reTakeIndex kept. Otherwise the shot is a new photo and reTakeIndex becomes -1.
                if (isbuzy) {
                    Toast.makeText(v.getContext(), "照相机正在工作中！！！", Toast.LENGTH_SHORT).show();
                } else if (reTakeIndex >= 0 && !isReTakeHaveclike) {
                    Toast.makeText(v.getContext(), "请先点击重拍按钮！", Toast.LENGTH_LONG).show();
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
                if (reTakeIndex == -1 || reTakeIndex == -2) {
                    Toast.makeText(v.getContext(), "请选择要重拍的照片！", Toast.LENGTH_LONG).show();
                } else if (isReTakeHaveclike) {
                    Toast.makeText(v.getContext(), "请点击拍照键进行重拍！", Toast.LENGTH_LONG).show();
                } else {
                    // Arms the retake: the camera preview replaces the still preview, the preview
                    // is restarted, and the photo cache is cleared so the strip reloads thumbnails
                    // after the file is replaced.
                    mSurfaceView.setVisibility(View.VISIBLE);
                    mPreviewImg.setVisibility(View.GONE);
                    initCamera();
                    setClearPhotoCache();
                    isReTakeHaveclike = true;
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP returns to an existing CheckTabActivity in the task, closing the
                // activities above it. The "back" extra of 1 is what sets this path apart from the
                // next button.
                Intent intent = new Intent(PicCollectPeopleActivity.this, CheckTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("back", 1);
                putExtra(intent);
                startActivity(intent);
            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the camera before leaving, so the next screen can open it.
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
                Intent intent = new Intent(PicCollectPeopleActivity.this, CheckTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                putExtra(intent);
                startActivity(intent);
            }
        });

        // Each of the three placeholders does the same thing: it leaves retake mode, clears the
        // thumbnail selection and shows the live preview, so the next shot is a new photo.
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
        // Opens the flash mode popup under the flash control, with clickListener handling its
        // rows.
        mLayout_lamp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPopupWindow(R.style.AnimationUpDown, clickListener);
                popupWindow.showAtLocation(mLayout_lamp, Gravity.TOP | Gravity.CENTER_VERTICAL | Gravity.RIGHT, mLayout_lamp.getLeft(), mLayout_lamp.getHeight());
            }
        });
    }
    /**
     * Handles the popup rows. It closes the popup, then sets the label, the icon and the camera
     * flash mode for auto, on or off. setLamp gets mCamera as it is, which may be null when the
     * camera failed to open.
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

    /**
     * Starts a capture by autofocusing first; the capture itself runs in the focus callback. With
     * no camera the busy flag is cleared, so the shutter button works again.
     */
    private void takePicture() {
        if (mCamera != null) {
            mCamera.autoFocus(mAutoFocusCallback);
        } else {
            isbuzy = false;
        }
    }

    /**
     * Captures whether or not focus succeeded, because the success flag is ignored.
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
     * Saves a shot. For a retake it finds the old file, records the new time against its database
     * index when getIndexOfRetake gives one other than "-1", deletes the old file, and reuses its
     * photo id so the new file takes its place. A new photo keeps id -1 and retake flag 0.
     */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            CheckInfo info = getGlobalCheckInfo();
            File n;
            int id = -1;
            int retakeFlag = 0;
            if (mName != "") {
                if (isFrist) {
                    File f = new File(Environment.getExternalStorageDirectory() + "/msurvey/" + info.registNo + "/" + pathCheck() + getCheckId() + "/" + mPath, mName);
                    n = f;
                    isFrist = false;
                } else {
                    // On later retakes the old file is taken to be the one ImageTool saved most
                    // recently.
                    n = ImageTool.getcurrentFile();
                }
                retakeFlag = 1;
                String index = getIndexOfRetake(n);
                if (!index.equals("-1")) {
                    long currentTime = System.currentTimeMillis();
                    ImageInfo.updateIndexData(getDBHelper().getWritableDatabase(), getCheckId(), n.getAbsolutePath(), index, currentTime);
                }
                n.delete();
                id = getPhotoId(mName);
            }
            try {
                int byteLen = data.length;
                // JPEG data over 60 * 1024 = 61440 bytes is passed through BitmapCompressUtil
                // before rotating.
                int picFieSizeLimit = 60 * 1024;
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (byteLen > picFieSizeLimit) {
                    bmp = BitmapCompressUtil.computeSampleSize(bmp);
                }
                Matrix matrix = new Matrix();
                // setDisplayOrientation(90) rotates only the preview, not the captured data, so
                // the bitmap is turned 90 degrees here to match the portrait preview.
                matrix.setRotate(90);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                        matrix, true);
                // Saved at JPEG quality 80 into the portrait folder under the check.
                // ImageTool.getcurrentFile below returns the file written here, which addFile then
                // places in the strip.
                ImageTool.saveImage(getDBHelper().getWritableDatabase(), bmp, info.registNo + "/" + pathCheck() + getCheckId() + "/" + mPath, mFilename, 80, id, setImageInfo(), retakeFlag);
                if (((MSurvey) getApplication()).getIsArrivaled() == 1
                        && ((MSurvey) getApplication()).state == 1) {
                    // Also records the arrival time, but only when getIsArrivaled() returns 1 and
                    // the application state is 1.
                    getArriveTime();
                }
                setOOM(bmp);
                n = ImageTool.getcurrentFile();
                addFile(n, reTakeIndex);
            } catch (Exception e) {
                e.printStackTrace();
                // Reload from the folder and leave retake mode; a retake's old file is gone already.
                reTakeIndex = -1;
                isReTakeHaveclike = false;
                mName = "";
                mPictureLayout.removeAllViews();
                showExistsImg();
                isCheck();
                isbuzy = false;
            }

            // The camera stops its preview after takePicture, so it is restarted here for both
            // success and failure.
            initCamera();
            // Config.GPS_INFO starts location with mode 2 only while it is 0, and it is set to 1
            // at once, so this runs on the first capture only.
            if (Config.GPS_INFO == 0) {
                startLocation(2);
                Config.GPS_INFO = 1;
            }
        }
    };

    /**
     * With index -1 the file is appended and only its item is added. With 0 or more it replaces
     * that list entry, and the whole strip is rebuilt because item ids are positions; then retake
     * mode is left. Any other index adds nothing. The placeholders are always updated and the busy
     * flag cleared.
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

    /**
     * Inflates one strip item for the file at position. The image and delete views get the
     * position as their id, which the click handlers use to index mMediaFileArray. The thumbnail
     * uses the shared photo cache. The delete button is hidden in read-only mode.
     */
    private void refrashView(int position) {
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
        if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {
            del.setVisibility(View.GONE);
        }
    }


    /**
     * Clears the selected state of the image views in every strip item, so that at most the one
     * tapped next shows as selected.
     */
    private void changeState() {
        for (int i = 0; i < mPictureLayout.getChildCount(); i++) {
            LinearLayout vLinearLayout = (LinearLayout) (mPictureLayout
                    .getChildAt(i));
            FrameLayout vFrameLayout = (FrameLayout) (vLinearLayout.getChildAt(0));
            for (int j = 0; j < vFrameLayout.getChildCount(); j++) {
                View vItem = vFrameLayout.getChildAt(j);
                if (vItem instanceof ImageView) {
                    vItem.setSelected(false);
                }
            }
        }
    }

    /**
     * Deletes the photo at the tapped position, but only when retake is not armed and isDeteleType
     * returns false for the file.
     */
    private View.OnClickListener onClickDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isReTakeHaveclike) {
                Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！", Toast.LENGTH_SHORT).show();
            } else {
                int id = v.getId();
                File f = mMediaFileArray.get(id);
                if (!isDeteleType(f)) {
                    // Deleting the photo picked for retake drops back to new-photo mode.
                    if (f.getName().toString().equals(mName)) {
                        reTakeIndex = -1;
                        mSurfaceView.setVisibility(View.VISIBLE);
                        mPreviewImg.setVisibility(View.GONE);
                        initCamera();
                        Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT)
                                .show();
                        mName = "";
                        isReTakeHaveclike = false;
                    }
                    // A delete before the picked photo shifts it down one place. For example,
                    // picked 3 and deleted 1 gives 2.
                    if (id < reTakeIndex) {
                        reTakeIndex -= 1;
                    }
                    mPictureLayout.removeAllViews();
                    f.delete();
                    // The cache is cleared and the strip rebuilt from disk, so thumbnails and ids
                    // follow the new order.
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
        }
    };

    /**
     * Picks a strip photo for retake: it selects only this thumbnail, shows the stored image in
     * place of the camera preview, and stores its index and file name. The retake button must then
     * be pressed before the shutter takes the replacement.
     */
    private View.OnClickListener onClickImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println(v.getId() + "aaaaaaa");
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
            // Makes the first retake shot find the old file by name in the folder.
            isFrist = true;
            mName = file.getName();
        }
    };

    /**
     * Starts or restarts the preview each time the surface size or format changes.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        initCamera();
    }

    /**
     * Opens the default camera, turns the preview to portrait and binds it to the surface. On any
     * failure the camera is released and set to null, and every later use checks for null.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
        } catch (Exception exception) {
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
        }
    }

    /**
     * Stops and releases the camera when the surface goes, so it is not kept while the screen is
     * hidden.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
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
     * Sets JPEG output, starts the preview and syncs the flash control with the camera's current
     * mode. Errors are only printed, so the preview may stay stopped.
     */
    private void initCamera() {
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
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
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * super is not called, so the activity is not finished directly; it goes back to
     * CheckTabActivity the same way as the back button, with CLEAR_TOP and "back" = 1.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PicCollectPeopleActivity.this, CheckTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("back", 1);
        putExtra(intent);
        startActivity(intent);
    }

    /**
     * Index of the next photo to download. The three lists below are filled together, so the same
     * index in each refers to one photo: its folder, its server photo id, and its order number.
     */
    private int mPhontoPos = 0;
    private ArrayList<File> photoFileList = new ArrayList<File>();
    private ArrayList<String> photoServerIdList = new ArrayList<String>();
    private ArrayList<String> photoIdList = new ArrayList<String>();

    /**
     * Asks the server for the photo list of this regist number, plus the task id when the group is
     * not 2. Only photo types starting with "5" get the "people" folder. Their path becomes
     * "people///", longer than 3 characters, and they are queued, while other types give "///" and
     * are skipped. The first download starts if anything was queued.
     */
    private void getPhotoInfo() {
        //获取照片的个数
        NetTask taskPhoto = new NetTask("0103007") {
            protected void onResponse(NetTask task, Element result) {
                File f = null;
                Element photo_List = XMLHelper.getSub(result, "photoList");
                NodeList photoList = photo_List.getElementsByTagName("photo");
                for (int i = 0; i < photoList.getLength(); i++) {
                    String strPath1 = "";
                    String strPath2 = "";
                    String strPath3 = "";
                    String strPath4 = "";
                    Element e = (Element) photoList.item(i);
                    XMLHelper.get(e, "licenseNo");
                    final String str_type = XMLHelper.get(e, "photoType");
                    String str_photoId = XMLHelper.get(e, "checkPhotoOrder");
                    String str_id = XMLHelper.get(e, "photoId");
                    // 判断相片类型
                    if ("5".equals(str_type.substring(0, 1))) {
                        strPath1 = "people";
                    }
                    String path = strPath1 + "/" + strPath2 + "/" + strPath3 + "/" + strPath4;
                    CheckInfo info = getGlobalCheckInfo();
                    f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + getCheckId() + "/" + path);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    if (path.length() > 3) {
                        photoFileList.add(f);
                        photoServerIdList.add(str_id);
                        photoIdList.add(str_photoId);
                    }
                }
                // The values for this position are read before the call returns, so the increment
                // after it is safe as long as the response arrives later.
                if (mPhontoPos < photoFileList.size()) {
                    getPhotoDate();
                    mPhontoPos += 1;
                }
            }
        };
        if (mGroup != 2) {
            taskPhoto.addParameter("taskId", Long.valueOf(mCheckInfo._id));
        }
        taskPhoto.addParameter("registNo", mCheckInfo.registNo);
        sendTask(taskPhoto);
    }

    /**
     * Downloads one queued photo. Each response starts the next request, so only one is in flight
     * at a time.
     */
    private void getPhotoDate() {
        final File f = photoFileList.get(mPhontoPos);
        final String str_photoId = photoIdList.get(mPhontoPos);
        final String str_id = photoServerIdList.get(mPhontoPos);

        NetTask taskPhotoDate = new NetTask("0103014") {
            protected void onResponse(NetTask task, Element result) {
                Bitmap mBitmap = null;
                Element photoSub = XMLHelper.getSub(result, "photo");
                String str_photo = XMLHelper.get(photoSub, "imageDataBase64");
                try {
                    byte[] photoInfo = Base64.decode(str_photo);
                    mBitmap = Bytes2Bimap(photoInfo);
                    // The order number becomes the second part of the name, so getId sorts
                    // downloaded files in server order. An existing file is kept and not
                    // overwritten.
                    File currentPic = new File(f, "pic-" + str_photoId + "-picc.jpg");
                    if (!currentPic.exists()) {
                        ImageTool.writeJpegOrDelete(mBitmap, currentPic, 80);
                    }
                    // After the last request is sent, mPhontoPos equals the list size. For
                    // example, with 3 photos the third request is sent at position 2 and the
                    // position then becomes 3. So the strip is reloaded once, after the last
                    // response.
                    if (mPhontoPos == photoFileList.size()) {
                        PicCollectPeopleActivity.isHavePeople = true;
                        mPictureLayout.removeAllViews();
                        showExistsImg();
                        isCheck();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mPhontoPos < photoFileList.size()) {
                    getPhotoDate();
                    mPhontoPos += 1;
                }
            }
        };
        taskPhotoDate.addParameter("photoId", str_id);
        sendTask(taskPhotoDate);
    }

    /**
     * Linear search: true if value appears in idNumber, false for an empty array.
     */
    private boolean iscontent(int value, int[] idNumber) {
        for (int i = 0; i < idNumber.length; i++) {
            if (value == idNumber[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives all three placeholder tiles the portrait camera image.
     */
    private void peopleBackground() {
        lastImage1.setImageResource(R.drawable.camera_people);
        lastImage2.setImageResource(R.drawable.camera_people);
        lastImage3.setImageResource(R.drawable.camera_people);
    }

    /**
     * Passes every touch to setImageTouch and returns true, so the touch is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        setImageTouch(v, event);
        return true;
    }
}
