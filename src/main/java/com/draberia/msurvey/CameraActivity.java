/*
 * Camera screen that captures, lists, retakes and deletes JPEG photos for one collection point of
 * a case. Photos are stored under external storage at
 * msurvey/<registNo>/<pathCheck()><id>/<group>/<type>/<point> and shown as a horizontal thumbnail
 * strip. onCreate derives the group folder and id from mGroup and the intent, wires the views and
 * listeners, and renders the folder. It then requests server photos into a sibling down/<point>
 * folder and renders again once they arrive; downloaded photos are listed first, recorded in maps,
 * and lose their delete button and capture controls when selected. Capture runs from the
 * SurfaceHolder callbacks that own the Camera, through autofocus and the JPEG callback, to
 * ImageTool.saveImage and addFile; reTakeIndex, mName, isFrist and isReTakeHaveclike decide
 * whether a shot is new or replaces a selected thumbnail.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.ImageInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.Base64;
import com.draberia.msurvey.util.BitmapCompressUtil;
import com.draberia.msurvey.util.ImageTool;
import com.draberia.msurvey.util.PhotoImageView;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.Panel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 照像机界面
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceView mSurfaceView; // 照相机的控件
    private SurfaceHolder mHolder; // SurfaceHolder
    private Camera mCamera;
    private EditText editText_q;
    private Panel panel;
    private Button button;
    private LinearLayout layout_doc;
    /**
     * When the intent's itemId equals this code, initFile swaps the read-only type label for the
     * editable input, its button and the panel.
     */
    private static final String QITA ="9999";
    private LinearLayout mTakepic; // 拍照背景
    private LinearLayout mRetakepic; // 重拍背景
    private LinearLayout mBack; // 返回背景
    private ImageView mPreviewImg; // 预览图片
    private LinearLayout mPictureLayout; // 图片集合
    private HorizontalScrollView mHorizontalScrollView;
    public ArrayList<File> mMediaFileArray; // 手机本地相册文件数组
    private ImageView lastImage1; // 本地文件夹第一张图片
    private ImageView lastImage2; // 本地文件夹第二张图片
    private ImageView lastImage3; // 本地文件夹第三张图片
    private TextView mTypeEditText;
    private LinearLayout mLayout_lamp;// 闪光灯
    private ImageView lamp_Image;
    private TextView text_Lamp;

    /**
     * Folder level that follows the id; onCreate switches it to dingsun or hesun depending on
     * mGroup, istakepic and the application state.
     */
    private String group = "chakan"; // 标识目录
    private String mType = null; // 标准照片的种类 如小型汽车
    private String mPath = null; // 标识采集点的具体值如100
    private String mCode = null;
    private String mIdPath = null; // 查勘或定损的id目录
    private String mFilename = "pic"; // 文件名字
    private String mName = ""; // 文件名
    /**
     * Retake state: -2 until the user picks anything, -1 in new-photo mode, and an index into
     * mMediaFileArray (also that thumbnail's view id) while a thumbnail is selected for retake.
     */
    private int reTakeIndex = -2;
    /**
     * These result codes (3 and 4) hide Activity.RESULT_OK. The caller receives 3 when the local
     * folder holds at least one photo and 4 otherwise.
     */
    private static final int RESULT_OK = 3;
    private static final int RESULT_NOT = 4;
    private int istakepic = 0; // 判断查看图片
    /**
     * Set before a capture and cleared in addFile, in the error path, or when no camera is open,
     * so a second tap cannot start another autofocus.
     */
    private Boolean isbuzy = false;
    /**
     * True after the retake button was pressed for the selected thumbnail; the next capture then
     * replaces that photo, and deletion is refused until then.
     */
    private Boolean isReTakeHaveclike = false;
    private Boolean isFrist = false; // 是否是第一次补拍，主要解决写照片名称一致的问题
    /**
     * One single-entry map per downloaded file, mapping its path to "0"; rebuilt by
     * getDownPotoFileInfo and read by getShowDel.
     */
    private List<Map<String, String>>  maps;
    private int flagShow = 1; // 控制查询图片功能的标识

    /**
     * Service method code for the download request; the intent extra methold overrides this
     * default.
     */
    private String methold = "0102020";
    private String mQitaPath = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demage);

        istakepic = getIntent().getIntExtra("istakepic", 0);


        if(getIntent().getStringExtra("methold")!=null){
            methold =  getIntent().getStringExtra("methold");
        }

        setTitle(R.string.defaultpic_camera_title);
        // The group checks run in this order, so later ones win: istakepic 1 turns dingsun back
        // into chakan, and mGroup 3 then sets hesun regardless of istakepic.
        if (mGroup == 2) {
            this.group = "dingsun";
        }
        if (istakepic == 1) { // 判断查看标准图片
            group = "chakan";

        }

        if (mGroup == 3) {
            this.group = "hesun";
        }

        // Application state 3 re-applies the plain group for mGroup 1 and 2.
        if(((MSurvey) this.getApplication()).state==3){
            if (mGroup == 1) {
                this.group = "chakan";
            } else if (mGroup == 2) {
                this.group = "dingsun";
            }

        }
        // Groups 2 and 3 both use the setloss id as their folder; group 1 uses the check id.
        if (mGroup == 1) {
            mIdPath = String.valueOf(getCheckId());

        } else if (mGroup == 2) {
            mIdPath = String.valueOf(getSetlossId());

        } else if (mGroup == 3) {
            mIdPath = String.valueOf(getSetlossId());
        }

        // Everything below needs external storage. Without it, only a dialog is shown, and its
        // button closes the screen.
        if (checkSdCard()) {
            mPictureLayout = (LinearLayout) findViewById(R.id.movies_ll);
            mSurfaceView = (SurfaceView) findViewById(R.id.preview_camera);
            mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.move);
            mHolder = mSurfaceView.getHolder(); // 设置SurfaceHolder
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mMediaFileArray = new ArrayList<File>();
            // findView must run before initFile and setListener, because both use the views it
            // looks up.
            findView();

            initFile(); // 初始化
            setListener(); // 设置监听

            // isCheck counts only the local folder, while showExistsImg also lists downloaded
            // photos ahead of the local ones.
            isCheck(); // 判断本地相册中的照片个数
            showExistsImg();

            // The download path leaves out mIdPath and group, so it is keyed only by registNo,
            // pathCheck() and the collection point. The response handler calls showExistsImg
            // again.
            downPoto(Util.getSDPath() + "/msurvey" + "/" + getGlobalCheckInfo().registNo + "/" + pathCheck(), methold); // 下载产看相片

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage(R.string.msg_no_sdcard);
            builder.setNegativeButton(R.string.back,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CameraActivity.this.finish();
                        }
                    });

            builder.create().show();
        }

    }

    // 初始化
    private void initFile() {


        Intent intent = getIntent();
        String type = intent.getStringExtra("type"); // 得到灾险情具体情况
        mType = type;


        String id = intent.getStringExtra("itemId"); // 得到险情
        System.out.println(id);
        // The itemId extra must be present and numeric, since it is compared here and parsed below
        // with Long.valueOf.
        if(id.equals(QITA)){
            button.setVisibility(View.VISIBLE);
            mTypeEditText.setVisibility(View.GONE);

            editText_q.setVisibility(View.VISIBLE);
            panel.setVisibility(View.VISIBLE);
        }
        long itemId = Long.valueOf(id);


        // The display label comes from the config dictionary keyed by the numeric id, and the same
        // id becomes the last folder level, mPath.
        String mTypeStr = getConfig().CRED_DIC.get(itemId); // 得到险情


        mTypeEditText.setText(mTypeStr); // 把灾危险情信息填到标题中


        mPath = String.valueOf(itemId); // 得到采集点

        // This code is sent as fileTypeCode in the download request.
        mCode = intent.getStringExtra("code");


    }

    // 显示本地已存在的照片和已下载的照片
    private void showExistsImg() {

        CheckInfo info = this.getGlobalCheckInfo();

        // The list and the strip are both cleared first because thumbnail view ids are positions
        // in mMediaFileArray; rebuilding both keeps them aligned.
        mMediaFileArray.clear();
        mPictureLayout.removeAllViews();
        File f = new File(Environment.getExternalStorageDirectory(), "msurvey/"
                + info.registNo + "/" + pathCheck() + mIdPath + "/" + group
                + "/" + mType + "/" + mPath);
        if (!f.exists()) {

            f.mkdirs();
        }


        // 已下载的照片不能删除
        getDownPotoFileInfo(Util.getSDPath() + "/msurvey" + "/" + info.registNo + "/" + pathCheck(),mPath);

        // getDownPotoFileInfo has already appended the downloaded files, so local photos follow
        // them. With 2 downloaded and 3 local files, the local ones get positions 2 to 4.
        System.out.println("photoDir:" + f.getPath());
         File[] files = f.listFiles();
         // Local files are sorted by the number in their names before being appended.
         files =  getOrderFile(files);


        // 初始化

        if (files.length != 0) {


            for (int i = 0; i < files.length; i++) {
                mMediaFileArray.add(files[i]);

            }


        }

        // Each file gets a thumbnail whose view ids equal its list index.
        if (mMediaFileArray.size() > 0) {
            for (int i = 0; i < mMediaFileArray.size(); i++) {
                refrashView(i);
            }
        }



    }

    /**
     * 将查询的图片排序
     * @param files
     */
    private File[] getOrderFile(File[] files){




        // Bubble sort in place, ascending by getId; the same array is returned. Example: pic-7,
        // pic-2 and pic-5 end up ordered 2, 5, 7. Files with equal numbers keep their relative
        // order.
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
     *得到File的id
     * @param f
     * @return
     */
    private  long getId(File f){


        // Parses the second dash-separated part of the name as a long, so pic-12-picc.jpg gives
        // 12. A name with no numeric part in that position throws.
        return  Long.valueOf(f.getName().split("-")[1]);


    }





    /**
     * Shows up to three new-photo slots depending on how many local photos exist, and selects the
     * first visible one. With 0 photos all three show, with 1 the first is hidden, with 2 only the
     * third remains, and with more all are hidden.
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
        } else if (size == 2) {
            lastImage1.setVisibility(View.GONE);
            lastImage2.setVisibility(View.GONE);
            lastImage3.setVisibility(View.VISIBLE);

            lastImage3.setSelected(true);


            // The fling velocity (size - 2) * 500 scrolls the strip toward the newest thumbnails;
            // at size 2 the velocity is 0, and at size 5 it is 1500.
            mHorizontalScrollView.fling((size - 2) * 500);

        } else if (size > 2) {


            lastImage1.setVisibility(View.GONE);
            lastImage2.setVisibility(View.GONE);
            lastImage3.setVisibility(View.GONE);

            mHorizontalScrollView.fling((size - 2) * 500);

        }

    }

    /**
     * Counts only the local folder, creating it first; downloaded photos are not included.
     */
    private int getFileSize(){

        CheckInfo info = this.getGlobalCheckInfo();
        File f = new File(Environment.getExternalStorageDirectory(), "msurvey/"
                + info.registNo + "/" + pathCheck() + mIdPath + "/" + group
                + "/" + mType + "/" + mPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        File[] files = f.listFiles();


        return files.length;
    }

    /**
     * Deselects every thumbnail except the last and selects the last one. At least one child must
     * exist, because the last child is read without a check.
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

    /**
     * Any key press ends the screen, reporting RESULT_OK (3) if the local folder has photos and
     * RESULT_NOT (4) otherwise, the same rule the back button uses.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CheckInfo info = this.getGlobalCheckInfo();
        File f = new File(Environment.getExternalStorageDirectory(), "msurvey/"
                + info.registNo + "/" + pathCheck() + mIdPath + "/" + group
                + "/" + mType + "/" + mPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        File[] files = f.listFiles();
        if (files.length != 0) {
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_NOT); // 不进行重新查询；
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 控件初始化
    private void findView() {

        button = (Button)findViewById(R.id.cameraactivity_type_button);
        editText_q = (EditText)findViewById(R.id.cameraactivity_type_edit);
        layout_doc =(LinearLayout)findViewById(R.id.document_lin);
        panel =(Panel)findViewById(R.id.leftPanel1);

        mTakepic = (LinearLayout) findViewById(R.id.bt_takepicture); // 得到拍照按钮
        mRetakepic = (LinearLayout) findViewById(R.id.bt_retakepicture); // 得到重拍按钮
        mBack = (LinearLayout) findViewById(R.id.bt_back); // 得到返回按钮
        mPreviewImg = (ImageView) findViewById(R.id.preview_picture); // 得到预览图片
        lastImage1 = (ImageView) findViewById(R.id.image1); // 得到本地相册图片
        lastImage2 = (ImageView) findViewById(R.id.image2); // 得到本地相册图片
        lastImage3 = (ImageView) findViewById(R.id.image3); // 得到本地相册图片
        mTypeEditText = (TextView) findViewById(R.id.cameraactivity_type);
        // 闪光灯控件
        mLayout_lamp = (LinearLayout) findViewById(R.id.collect_bt_back_danz_lamp);
        lamp_Image = (ImageView) findViewById(R.id.imageview_lamp_demage);
        text_Lamp = (TextView) findViewById(R.id.text_lamp_danz);

        // Control state comes from a chain of checks where later ones win: view mode disables
        // capture, group 3 re-enables it, then group 2, application state 3 or view mode hides the
        // capture controls and sets flagShow to 0.
        if (istakepic == 1) {
            mTakepic.setEnabled(false);
            mRetakepic.setEnabled(false);

        }

        if (mGroup == 3) {

            mTakepic.setEnabled(true);
            mRetakepic.setEnabled(true);

        }

        if (mGroup == 2||(((MSurvey) this.getApplication()).state==3)||istakepic==1  ) { // 处理定损界面的补传照片

            mTakepic.setVisibility(View.INVISIBLE);
            mRetakepic.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.GONE);
            mLayout_lamp.setVisibility(View.GONE);
            lastImage1.setEnabled(false);
            lastImage2.setEnabled(false);
            lastImage3.setEnabled(false);

            flagShow = 0;
        }

        // Group 2 shows the capture controls again when neither isHide nor view mode is set.
        // flagShow stays 0, so setLayout will not re-show them once it has hidden them.
        if (mGroup == 2) {
            int isHide = getIntent().getIntExtra("isHide", 0);
            if (isHide == 0 && istakepic == 0) {
                mTakepic.setVisibility(View.VISIBLE);
                mRetakepic.setVisibility(View.VISIBLE);
                mSurfaceView.setVisibility(View.VISIBLE);
                mLayout_lamp.setVisibility(View.VISIBLE);
                lastImage1.setEnabled(true);
                lastImage2.setEnabled(true);
                lastImage3.setEnabled(true);

            }

        }

        // The flash selector only appears when the application reports flash support and the
        // screen is not in view mode.
        if (!((MSurvey) CameraActivity.this.getApplication()).isFeature_Camera_Flash() || istakepic == 1) {

            mLayout_lamp.setVisibility(View.GONE);

        }

    }

    // 设置监听
    private void setListener() {
        // 拍照

        mTakepic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Four cases. If busy, a warning is shown. If a thumbnail is selected but retake
                // was not pressed, the user is asked to press it. After a retake press, the shot
                // replaces that photo. Otherwise a new photo is taken if isAddPicture allows it;
                // if not, the preview is restarted and busy cleared.
                if (isbuzy) {// 防止用户重复相应响应
                    Toast.makeText(v.getContext(), "照相机正在工作中！！！", Toast.LENGTH_SHORT).show();
                } else if (reTakeIndex >= 0 && isReTakeHaveclike == false) {
                    Toast.makeText(v.getContext(), "请先点击重拍按钮！", 1).show();
                } else if (reTakeIndex >= 0 && isReTakeHaveclike == true) {
                    isbuzy = true;
                    takePicture();
                } else {

                    isbuzy = true;
                    // Setting -1 makes addFile append the shot rather than replace one.
                    reTakeIndex = -1;

                    if (isAddPicture(pathCheck() + mIdPath + "/" + group + "/" + mType + "/" + mPath)) { // 判断照片存储的个数
                        takePicture();
                    } else {
                        initCamera();
                        isbuzy = false;

                    }
                }

            }
        });

        // 重拍
        mRetakepic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Requires a thumbnail selected for retake (index 0 or more). The first press
                // clears the photo cache, shows the live preview and restarts it; a second press
                // only prompts the user to use the capture button.
                if (reTakeIndex != -1 && reTakeIndex != -2) {
                    if (isReTakeHaveclike == true) {

                        Toast.makeText(v.getContext(),"请点击拍照键进行重拍！", 1).show();
                    } else {
                        // 重拍时展示相片
                        mSurfaceView.setVisibility(View.VISIBLE);
                        mPreviewImg.setVisibility(View.GONE);
                        // 清楚缓存重载照相机
                        setClearPhotoCache();
                        initCamera();
                        isReTakeHaveclike = true;
                    }
                } else {
                    Toast.makeText(v.getContext(), "请选择要重拍的照片！", 1).show();
                }

            }
        });

        // 返回

        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same result rule as onKeyDown: RESULT_OK when the local folder holds files.
                CheckInfo info = CameraActivity.this.getGlobalCheckInfo();
                File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + mIdPath + "/" + group + "/" + mType + "/" + mPath);
                System.out.println(f.getPath());
                if (!f.exists()) {
                    f.mkdirs();
                }
                File[] files = f.listFiles();
                if (files.length != 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(RESULT_NOT); // 不进行重新查询；
                    finish();
                }

            }
        });

        // 本地相册图片
        lastImage1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each new-photo slot leaves retake mode: it clears mName and isFrist, deselects
                // all thumbnails, and sets reTakeIndex to -1 so the next capture is added as a new
                // photo.
                v.setSelected(true);
                lastImage2.setSelected(false);
                lastImage3.setSelected(false);
                mName = "";
                isFrist = false;
                changeState();
                reTakeIndex = -1; // 为了防止不点右上角的拍摄按钮

                mSurfaceView.setVisibility(View.VISIBLE);
                mPreviewImg.setVisibility(View.GONE);

                Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
                isReTakeHaveclike = false;

            }
        });

        // The second and third slots behave like the first; only which slot shows as selected
        // differs.
        lastImage2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setSelected(true);
                lastImage1.setSelected(false);
                lastImage3.setSelected(false);
                mName = "";
                isFrist = false;
                changeState();
                reTakeIndex = -1; // 为了防止不点右上角的拍摄按钮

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
                mName = "";
                isFrist = false;
                changeState();
                reTakeIndex = -1; // 为了防止不点右上角的拍摄按钮

                mSurfaceView.setVisibility(View.VISIBLE);
                mPreviewImg.setVisibility(View.GONE);

                Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
                isReTakeHaveclike = false;
            }
        });

        // 闪光灯选择
        mLayout_lamp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the popup through getPopupWindow with clickListener, then shows it at the
                // top right, offset by the lamp button's left edge and height.
                getPopupWindow(R.style.AnimationUpDown, clickListener);
                popupWindow.showAtLocation(mLayout_lamp, Gravity.RIGHT
                        | Gravity.TOP, mLayout_lamp.getLeft(),
                        mLayout_lamp.getHeight());

            }
        });
    }


    /**
     * 点击小图片
     */
    private View.OnClickListener onClickImage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {


            isReTakeHaveclike = false;


            lastImage1.setSelected(false);
            lastImage2.setSelected(false);
            lastImage3.setSelected(false);
            changeState();


            // The view id is the list index set in refrashView, so it indexes mMediaFileArray
            // directly. The full image replaces the live preview, and setLayout hides the capture
            // controls if this is a downloaded photo.
            int id = v.getId();
            v.setSelected(true);



            reTakeIndex = id; // 重新拍照的图片


            mSurfaceView.setVisibility(View.GONE);

            mPreviewImg.setVisibility(View.VISIBLE);

            File file = mMediaFileArray.get(id);
            Bitmap bm = bitmapFactorySet(file);
            mPreviewImg.setImageBitmap(bm);

            // isFrist tells the JPEG callback to build the old file's path from mName inside the
            // local folder.
            isFrist = true;



            mName =  file.getName();

            setLayout(file);

        }
    };

    // 拍照
    private void takePicture() {
        // Capture starts with autofocus. Without an open camera, busy is cleared so the button
        // works again.
        if (mCamera != null) {
            mCamera.autoFocus(mAutoFocusCallback);
        } else {
            isbuzy = false;
        }
    }

    // 自动聚焦
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The focus result is ignored: the shot is taken whether focusing succeeded or not,
            // and the JPEG arrives in jpegCallback.
            mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);

        }
    };

    // 快门
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        /**
         * 快门按下的时候onShutter()被回调 这里什么都不做
         */
        @Override
        public void onShutter() {
        }
    };

    // 保存原始取景数据
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        /**
         * 这里什么都不做
         */
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    // 保存jpeg格式
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            CheckInfo info = CameraActivity.this.getGlobalCheckInfo();

            // A non-empty mName means a retake. The old file is located and its database index is
            // updated with the current time when getIndexOfRetake returns one. The file is then
            // deleted, and its id from getPhotoId is passed to saveImage with retakeFlag 1.
            File currentFile = null;
            int retakeFlag = 0;// 补拍标记位
            int id = -1;
            if(!mName.equals("")){


                if(isFrist){

                    File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + mIdPath + "/" + group + "/" + mType + "/" + mPath + "/" + mName);
                    currentFile = f;
                    System.out.println( f.getPath());
                    isFrist = false;

                }

                else{

                    // Without isFrist, the file that ImageTool reports as current is the one
                    // replaced.
                    currentFile  =  ImageTool.getcurrentFile();
                }

                retakeFlag = 1;
                String index = getIndexOfRetake(currentFile);
                if (!index.equals("-1")) {
                    long currentTime = System.currentTimeMillis();
                    ImageInfo.updateIndexData(getDBHelper()
                            .getWritableDatabase(), getCheckId(),
                            currentFile.getAbsolutePath(), index,currentTime);
                }
                currentFile.delete();
                id = getPhotoId(mName);
            }


            Bitmap bmp = null;
            try {
                // Data larger than 60 * 1024 = 61440 bytes is decoded and then passed through
                // BitmapCompressUtil.computeSampleSize; smaller data is used exactly as decoded.
                int byteLen = data.length;
                int picFieSizeLimit = 60 * 1024;
                if (byteLen > picFieSizeLimit) {
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length); // 先缩小图片
                    bmp = BitmapCompressUtil.computeSampleSize(bmp);
                } else {
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                }

                // 对图片进行旋转 不会造成内存的变化
                Matrix matrix = new Matrix();
                // Rotating by 90 degrees matches the preview orientation set in surfaceCreated.
                matrix.setRotate(90);

                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                        bmp.getHeight(), matrix, true);
                // Saved under the same relative folder as the thumbnails, with name prefix pic,
                // quality 80, and the retake id and flag, which are -1 and 0 for a new photo.
                ImageTool.saveImage(getDBHelper().getWritableDatabase(), bmp,
                        info.registNo + "/" +pathCheck() + mIdPath + "/"
                                + group + "/" + mType + "/" + mPath, mFilename,
                        80, id,setImageInfo(), retakeFlag);


                // The arrival time is only requested when the application reports arrival 1 and
                // state 1.
                if(((MSurvey) CameraActivity.this.getApplication()).getIsArrivaled()==1&&((MSurvey) CameraActivity.this.getApplication()).state==1){
                    getArriveTime();
                }
               setOOM(bmp); // 处理内存回收问题

            } catch (Exception e) {
                e.printStackTrace();
                // Reload from the folder and leave retake mode; a retake's old file is gone already.
                changeState();
                reTakeIndex = -1;
                mSurfaceView.setVisibility(View.VISIBLE);
                mPreviewImg.setVisibility(View.GONE);
                isReTakeHaveclike = false;
                mName = "";
                showExistsImg();
                isCheck();
                isbuzy = false;
                initCamera();
                return;
            }


            // The file just written is read back from ImageTool and passed to addFile, which
            // appends or replaces according to reTakeIndex.
            currentFile = ImageTool.getcurrentFile();


            addFile(currentFile, reTakeIndex);

            // The preview must be restarted, because the camera stops previewing after
            // takePicture.
            initCamera();

        }
    } ;




    // 把图片信息加入到预览区域
    private void addFile(File file, int index) {
        // With -1, one thumbnail is appended at the end. With 0 or more, the entry at that index
        // is replaced and the whole strip rebuilt, so every view id still equals its position;
        // retake mode is then left.
        if (index == -1) {
            mMediaFileArray.add(file);
            refrashView(mMediaFileArray.size() - 1);
        }
        if (index > -1) {
            mMediaFileArray.remove(index);
            mMediaFileArray.add(index, file);
            mPictureLayout.removeAllViews(); // 移除所有子视图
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
        // Both paths refresh the slots and clear busy, which ends the capture the take button
        // started.
        isCheck();
        isbuzy = false;
    }

    // 图片预览
    private void refrashView(int position) {
        // The root, image and delete views all get position as their id. onClickImage and
        // onClickDelete read it back as the index into mMediaFileArray, so positions must not
        // change without a rebuild.
        View view = View.inflate(this, R.layout.itempic, null);
        view.setId(position); // 指定id的生成
        PhotoImageView imgV = (PhotoImageView) view
                .findViewById(R.id.movie_image);

        File file = mMediaFileArray.get(position);
        imgV.setFile(file);

        imgV.setCache(getPhotoCache());
        mPictureLayout.addView(view);
        View img = view.findViewById(R.id.movie_image);
        img.setId(position);
        img.setOnClickListener(onClickImage); // 点击查看大图

        View del = view.findViewById(R.id.btn_delete);
        del.setId(position);
        del.setOnClickListener(onClickDelete); // 删除图片


        // The delete button is hidden in view mode and for downloaded photos.
        if (istakepic == 1||getShowDel(file)) {


            del.setVisibility(View.GONE);
        }
    }


    /**
     * 删除图片
     */
    private View.OnClickListener onClickDelete = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Deletion is refused while a retake is pending. Otherwise isDeteleType can veto it,
            // and if the file is the one selected for retake, the screen returns to new-photo mode
            // first.
            if (isReTakeHaveclike == true) {
                Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！", Toast.LENGTH_SHORT).show();

            }

            else {
                int id = v.getId();
                File f1 = mMediaFileArray.get(id);
               if (!isDeteleType(f1)) {


                    if (f1.getName().toString().equals(mName)) {
                        reTakeIndex = -1; // 重拍图片的index
                        mSurfaceView.setVisibility(View.VISIBLE);
                        mPreviewImg.setVisibility(View.GONE);
                        initCamera();
                        Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！",
                                Toast.LENGTH_SHORT).show();
                            mName = "";
                        isReTakeHaveclike = false;
                    }

                    // After deleting, the caches are cleared and the strip is rebuilt from disk,
                    // which shifts the positions of later photos.
                    mPictureLayout.removeAllViews();
                    f1.delete();
                    setClearPhotoCache(); // 删除照片时清楚缓存
                    int size = getFileSize();
                    if (size == 0) {
                        lastImage1.setVisibility(View.VISIBLE);
                    } else if (size == 1) {
                        lastImage2.setVisibility(View.VISIBLE);
                    }
                    if (mPhotoCache != null) {
                        mPhotoCache.evictAll();
                    }
                    showExistsImg();
                    isCheck();
                    // A different thumbnail still selected for retake is found again by name among
                    // the deletable files. Example: if mName was at index 3 and index 1 is
                    // deleted, it moves to index 2. If it is not found, reTakeIndex stays -1.
                    if (reTakeIndex >= 0) {
                        reTakeIndex = -1;
                        for (int i = 0; i < mMediaFileArray.size(); i++) {
                            File fItem = mMediaFileArray.get(i);
                            if (!getShowDel(fItem) && fItem.getName().equals(mName)) {
                                reTakeIndex = i;
                            }
                        }
                    }
                }
            }

        }
    };

    // 设置浅灰色
    private void changeState() {
        // Each strip child must be a LinearLayout whose first child is the itempic FrameLayout;
        // every ImageView inside it is deselected.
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

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Every size or format change reapplies the parameters and restarts the preview.
        initCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            // Opens the default camera and binds it to the surface. On failure the camera is
            // released and set to null, so later captures only clear busy.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90); // 预览画面顺时针旋转90度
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
        // The preview is stopped before release, and mCamera is set to null so other paths see no
        // camera.
        stopCamera();
        if (mCamera != null) {

            mCamera.release();
            mCamera = null;
        }

    }

    /**
     * 停止预览拍照
     */
    private void stopCamera() {

        if (null != mCamera) {

            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 初始参数
    private void initCamera() {
        // JPEG output is set on every start. Errors are printed and ignored, so a failure before
        // startPreview leaves the preview off.
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                mCamera.setParameters(parameters);
                mCamera.startPreview(); // 开始预览
                // 设置闪光灯默认值
                setLampInfo(lamp_Image, text_Lamp, mCamera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera here as well; the null check avoids a second release after
        // surfaceDestroyed.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * 获取下载的组图信息
     * @param path 下载组图的path
     * @param id JPicc路劲下的id
     */
    private void getDownPotoFileInfo(String path, String id) {

            // Reads down/<id> under path only when that folder exists. It appends the files to
            // mMediaFileArray sorted by number and records each path with "0" in maps, which is
            // emptied first so it holds only this scan.
            File file = new File(path + "/down" + "/" + id);
            if(file.exists()) {
                File[] files = file.listFiles();
                files = getOrderFile(files);
                if(maps==null){
                    maps = new ArrayList<Map<String, String>>();
                }

                maps.clear();
                if (files.length != 0) { // 初始化组图对应下载的图片

                    for (int i = 0; i < files.length; i++) {
                        mMediaFileArray.add(files[i]);

                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put(files[i].getPath(), "0");
                        this.maps.add(hashMap);
                    }
                }
            }
        }


    /**
     * 判断是否能删除图片
     * @param file
     */
    private boolean getShowDel(File file) {
        // Returns true when the path is listed in maps as downloaded. A true result hides the
        // delete button and, in setLayout, the capture controls.
        if (maps != null) {
            for (int i = 0; i < maps.size(); i++) {

                if (maps.get(i).get(file.getPath()) != null && maps.get(i).get(file.getPath()).equals("0")) {

                    return true;
                }
            }
        }
            return false;
        }

    private void downPoto(String path, String methold) {


        // The download folder is created before the request, so getDownPotoFileInfo can find it
        // even when no photos arrive.
        final File f = new File(path + "/down" +"/" + mPath);

        if(!f.exists()){

            f.mkdirs();
        }



        NetTask task = new NetTask(methold) {



            @Override
            protected void onResponse(NetTask task, Element result) {

                // Each photo element supplies imageDataBase64 and id, and the image is stored as
                // pic-<id>-picc.jpg; id 7 becomes pic-7-picc.jpg and sorts as 7 in getId. The
                // strip is rebuilt after the loop.
                Element photoList = XMLHelper.getSub(result, "photoList");
                NodeList nodeList = photoList.getElementsByTagName("photo");
                for (int i = 0; i < nodeList.getLength(); i++) {

                    Element element = (Element) nodeList.item(i);
                    String str_photo = XMLHelper.get(element, "imageDataBase64");
                    String id = XMLHelper.get(element, "id");
                    try {

                        byte[] photoInfo = Base64.decode(str_photo);

                        Bitmap mBitmap = CameraActivity.this.Bytes2Bimap(photoInfo);


                        File currentPic = new File(f,
                                "pic-" + id + "-" + "picc.jpg");
                        // The canonical parent must equal the download folder, so an id containing
                        // path separators cannot place a file anywhere else; such entries are
                        // skipped.
                        File picDir = currentPic.getCanonicalFile().getParentFile();
                        if (picDir == null || !picDir.equals(f.getCanonicalFile())) {
                            mBitmap.recycle();
                            continue;
                        }

                        // Files that already exist are left as they are, so repeated downloads do
                        // not rewrite them.
                        if (!currentPic.exists()) {
                             ImageTool.writeJpeg(mBitmap, currentPic, 80);
                            mBitmap.recycle();
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // 显示图片
                showExistsImg();

            }
        };

        // Request parameters are mCode as fileTypeCode, request type 1, the case's registNo, and
        // mGroup as taskType.
        task.addParameter("fileTypeCode",mCode);
        task.addParameter("requestType", "1");

        task.addParameter("registNo", getGlobalCheckInfo().registNo);
        task.addParameter("taskType", mGroup);
        sendTask(task);
    }

    private void setLayout(File file){

        // Downloaded photos hide the capture controls and disable the slots. Other photos restore
        // them only when flagShow is 1, and the flash selector returns only if flash is supported
        // and the screen is not in view mode.
        if(getShowDel(file)){

            mTakepic.setVisibility(View.INVISIBLE);
            mRetakepic.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.GONE);
            mLayout_lamp.setVisibility(View.GONE);
            lastImage1.setEnabled(false);
            lastImage2.setEnabled(false);
            lastImage3.setEnabled(false);

        }


        else{

           if(flagShow==1){

               mTakepic.setVisibility(View.VISIBLE);
               mRetakepic.setVisibility(View.VISIBLE);
               mSurfaceView.setVisibility(View.VISIBLE);
               if (((MSurvey) CameraActivity.this.getApplication()).isFeature_Camera_Flash() && istakepic != 1) {
                   mLayout_lamp.setVisibility(View.VISIBLE);
               }
               lastImage1.setEnabled(true);
               lastImage2.setEnabled(true);
               lastImage3.setEnabled(true);

           }
        }

    }



    /**
     * 闪光灯选择
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Dismisses the popup, then the chosen row sets the label and icon and passes its view
            // id to setLamp with the camera and surface; any other id does nothing.
            popupWindow.dismiss();
            switch (v.getId()) {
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
                case R.id.lamp_lin_auto:
                    text_Lamp.setText("自动");
                    lamp_Image.setBackgroundResource(R.drawable.lamp_auto);
                    setLamp(mCamera, mSurfaceView, R.id.lamp_lin_auto);
                    break;
                default:
                    break;

            }

        }
    };


}
