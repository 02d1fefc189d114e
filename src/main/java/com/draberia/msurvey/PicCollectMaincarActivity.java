/*
 * Runs the screen where the main vehicle's damage photos are taken, reviewed, retaken and deleted,
 * each photo being a JPEG under external storage at
 * msurvey/<registNo>/<pathCheck()><checkId>/maincar/<mFristPath>/<mSecondPath>. The category
 * buttons and part layouts only set those two path fields; showExistsImg then rebuilds the
 * thumbnail strip from that folder and isCheck sets three placeholder slots from its file count. A
 * new shot goes take button, takePicture, auto-focus, then jpegCallback, which saves through
 * ImageTool and hands the new file to addFile. A retake needs a thumbnail click (sets reTakeIndex
 * and mName), then the retake button (sets isReTakeHaveclike), then the take button, so the next
 * JPEG replaces that file at the same list index. When mGroup is 2 or the application state is 3
 * the capture controls are hidden and the server's photos are downloaded one request at a time.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.check.CheckTabActivity;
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
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PicCollectMaincarActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * 预览图片
     */
    private ImageView mImageView_preview;

    /**
     * Live camera preview; hidden while a chosen thumbnail is shown in mImageView_preview, and
     * hidden for good in the view-only mode set up in findView.
     */
    private SurfaceView mSurfaceView;

    private SurfaceHolder mHolder;

    /**
     * Opened in surfaceCreated and set to null after any release or failed open, so every user
     * checks it for null first.
     */
    private Camera mCamera;

    /**
     * Read once in onCreate; getPhotoInfo takes the registNo for its request from here.
     */
    private CheckInfo mCheckInfo;

    /**
     * 滚动工具
     */
    private HorizontalScrollView mHorizontalScrollView;

    /**
     * Thumbnail strip; each child is an inflated item whose first child is a FrameLayout holding
     * the image views, the shape that changeState and initState cast to.
     */
    private LinearLayout mPictureLayout;

    /**
     * Files behind the thumbnails, in the same order as mPictureLayout's children; refrashView
     * gives each view its list index as id, so the two must be rebuilt together.
     */
    public ArrayList<File> mMediaFileArray;

    /**
     * Fixed first folder below the check folder for every photo of this screen.
     */
    private String mTypePath = "maincar";

    /**
     * Category folder: "45degree", "DemagePosition", "Part" or "Chassis"; an empty value means no
     * category, and the take button then refuses to shoot.
     */
    private String mFristPath = "";

    /**
     * Part folder under DemagePosition ("Allcar" to "Behind", or "All" for the whole category);
     * empty for the other categories, so their photos sit straight in the category folder.
     */
    private String mSecondPath = "";

    /**
     * Base file name handed to ImageTool.saveImage.
     */
    private String mFilename = "pic";

    /**
     * File name of the thumbnail last clicked; "" means none, and together with reTakeIndex of 0
     * or more it makes jpegCallback replace that file.
     */
    private String mName = "";

    /**
     * Copy of mName taken when the retake button is pressed; while it is not "", onClickDelete
     * refuses to delete anything.
     */
    private String mName_retake = "";

    /**
     * Set by a thumbnail click so that the next retake in jpegCallback finds the old file from the
     * current folder and mName rather than from ImageTool.getcurrentFile(); cleared after that one
     * use.
     */
    private Boolean isFrist = false;

    /**
     * -2 before anything is chosen, -1 in new-photo mode, 0 or more for the mMediaFileArray index
     * of the thumbnail picked for retake.
     */
    private int reTakeIndex = -2;

    /**
     * True once the retake button has been pressed for the selected thumbnail; the take button
     * requires it whenever reTakeIndex is 0 or more.
     */
    private Boolean isReTakeHaveclike = false;

    /**
     * True from the start of a capture until addFile, the save-failure branch or a missing camera
     * clears it, so a second tap cannot start another capture meanwhile.
     */
    private Boolean isbuzy = false;
    /**
     * 拍摄类别按钮
     */
    private Button mButton_45, mButton_possion, mButton_part, mButton_chassis;

    /**
     * 车辆，前脸等部位layout
     */
    private RelativeLayout mLayout_allcar, mLayout_head, mLayout_lefthead, mLayout_righthead, mLayout_left, mLayout_right,
            mLayout_leftbehind, mLayout_rightbehind, mLayout_bottom, mLayout_top, mLayout_behind;
    /**
     * 车辆，前脸等部位照片
     */
    private ImageView mImageView_car, mImageView_head, mImageView_lefthead, mImageView_righrhead, mImageView_left,
            mImageView_right, mImageView_leftbehind, mImageView_rightbehind, mImageView_bottom, mImageView_top,
            mImageView_behind;

    /**
     * 三张图片
     */
    private ImageView mImageView_image1, mImageView_image2, mIamgeView_image3;

    /**
     * Take, retake and back buttons of the bottom bar; take and retake are hidden in view-only
     * mode.
     */
    private LinearLayout mLayout_retakepicture, mLayout_takepicture, mLayout_back;

    /**
     * 下一步
     */
    private ImageButton mButton_next;

    /**
     * Row of damage-part layouts, shown only while the DemagePosition category is selected.
     */
    private LinearLayout mLayout_hide;

    /**
     * Passed to setButtonShow; false from the moment the take button is tapped until the capture
     * ends or is refused.
     */
    private boolean isClick = true;

    /**
     * Flash menu button, hidden in view-only mode and when the application reports no camera
     * flash.
     */
    private LinearLayout mLayout_lamp;

    /**
     * Passed to setPanelState on every category, part or next-step tap.
     */
    private Panel panel;

    /**
     * Flash icon, updated by clickListener and passed to setLampInfo each time the preview
     * restarts.
     */
    private ImageView lamp_Image;

    private TextView text_Lamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_collect_maincar);
        mCheckInfo = getGlobalCheckInfo();
        // Without checkSdCard only this dialog is shown and nothing below runs, so the views,
        // holder and file list stay unset and the back button of the dialog finishes the activity.
        if (!checkSdCard()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage(R.string.msg_no_sdcard);
            builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PicCollectMaincarActivity.this.finish();
                }
            });
            builder.create().show();
        } else {
            mSurfaceView = (SurfaceView) this.findViewById(R.id.collectpic_preview_camera_maincar);

            mImageView_preview = (ImageView) this.findViewById(R.id.collectpic_preview_picture_maincar);

            mHorizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.collect_move_maincar);

            // The holder drives the camera through this class's callbacks: surfaceCreated opens
            // it, surfaceChanged starts the preview, surfaceDestroyed stops and releases it.
            mHolder = mSurfaceView.getHolder();
            mHolder.addCallback(this);
            // Push-buffer type is the surface type the old Camera preview API writes into.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            mPictureLayout = (LinearLayout) this.findViewById(R.id.collect_movies_ll_maincar);

            // Must exist before fristShow, since showExistsImg clears and fills it.
            mMediaFileArray = new ArrayList<File>();

            // findView must run before setListener, which attaches handlers to the views it finds,
            // and after mSurfaceView is set, since view-only mode hides that surface inside
            // findView.
            findView();

            setListener();

            // 设置标题
            CheckCarInfo car = getGlobalCheckInfo().getMainCar();
            // Title is the fixed label plus the main car's license number in parentheses.
            String licenseNo = car.licenseNo;
            setTitle("标的车损失照片－(" + licenseNo + ")");

            // Every thumbnail added or removed re-checks whether the current part folder holds
            // files, so the part's check mark follows the strip.
            mPictureLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    layoutListener();
                }

                @Override
                public void onChildViewAdded(View parent, View child) {
                    layoutListener();
                }
            });

            // Selects the 45-degree category before isCheck, so the first slot count is taken from
            // the 45degree folder.
            fristShow();
            isCheck();

            // In view-only mode the server photos are fetched once per process; isHaveMainCar is
            // static and set only when the last download answer arrives.
            if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {
                if (!isHaveMainCar) {
                    getPhotoInfo();
                }

            }

        }

    }

    /**
     * Sets the three placeholder slots from the number of files in the current folder: 0 shows all
     * three and selects the first, 1 hides the first and selects the second, 2 shows only the
     * third and selects it, 3 or more hides all three.
     */
    private void isCheck() {
        int size = getFileSize();
        System.out.println(size + "");
        if (size == 0) {
            mImageView_image1.setVisibility(ImageView.VISIBLE);
            mImageView_image2.setVisibility(ImageView.VISIBLE);
            mIamgeView_image3.setVisibility(ImageView.VISIBLE);

            mImageView_image1.setSelected(true);
            mImageView_image2.setSelected(false);
            mIamgeView_image3.setSelected(false);
        } else if (size == 1) {
            mImageView_image1.setVisibility(ImageView.GONE);
            mImageView_image2.setVisibility(ImageView.VISIBLE);
            mIamgeView_image3.setVisibility(ImageView.VISIBLE);

            mImageView_image2.setSelected(true);
            mIamgeView_image3.setSelected(false);
        } else if (size == 2) {
            mImageView_image1.setVisibility(ImageView.GONE);
            mImageView_image2.setVisibility(ImageView.GONE);
            mIamgeView_image3.setVisibility(ImageView.VISIBLE);

            mIamgeView_image3.setSelected(true);

            // Fling velocity grows with the count so the strip scrolls toward its newest end: 2
            // files give 0, 5 files give (5 - 2) * 500 = 1500.
            mHorizontalScrollView.fling((size - 2) * 500);

        } else if (size > 2) {
            mImageView_image1.setVisibility(ImageView.GONE);
            mImageView_image2.setVisibility(ImageView.GONE);
            mIamgeView_image3.setVisibility(ImageView.GONE);

            mHorizontalScrollView.fling((size - 2) * 500);
        }
    }

    /**
     * Deselects the image views of every thumbnail but the last and selects the last one's; the
     * layout must hold at least one child.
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
     * Counts the entries of the current folder, creating the folder first when it is missing so
     * that listFiles has a directory to read.
     */
    private int getFileSize() {
        CheckInfo info = getGlobalCheckInfo();
        File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + getCheckId() + "/"
                + mTypePath + "/" + mFristPath + "/" + mSecondPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        File[] files = f.listFiles();
        return files.length;

    }

    /**
     * Start state of the screen: the 45-degree category with no part folder, its slot images, and
     * its stored thumbnails.
     */
    private void fristShow() {
        mButton_45.setSelected(true);

        mButton_possion.setSelected(false);
        mButton_part.setSelected(false);
        mButton_chassis.setSelected(false);

        mFristPath = "45degree";
        mSecondPath = "";

        showExistsImg();
        degreeBackgroud();
    }

    /**
     * Shows the check mark of the part named by mSecondPath when that part's folder holds any file
     * and hides it when the folder is empty; a missing folder or a value naming no part changes
     * nothing.
     */
    private void layoutListener() {
        ImageView imageview_ok = null;

        if (mSecondPath == "Allcar") {// 车辆全貌
            imageview_ok = mImageView_car;
        } else if (mSecondPath == "Head") {// 车辆前脸
            imageview_ok = mImageView_head;
        } else if (mSecondPath == "LeftHead") {// 车辆左前斜角
            imageview_ok = mImageView_lefthead;
        } else if (mSecondPath == "RightHead") {// 车辆右前斜角
            imageview_ok = mImageView_righrhead;
        } else if (mSecondPath == "Left") {// 车辆左侧
            imageview_ok = mImageView_left;
        } else if (mSecondPath == "Right") {// 车辆右侧
            imageview_ok = mImageView_right;
        } else if (mSecondPath == "LeftBehind") {// 车辆左后斜角
            imageview_ok = mImageView_leftbehind;
        } else if (mSecondPath == "RightBehind") {// 车辆右后斜角
            imageview_ok = mImageView_rightbehind;
        } else if (mSecondPath == "Bottom") {// 车辆正面
            imageview_ok = mImageView_bottom;
        } else if (mSecondPath == "Top") {// 车辆背面
            imageview_ok = mImageView_top;
        } else if (mSecondPath == "Behind") {// 车辆底盘
            imageview_ok = mImageView_behind;
        }

        if (imageview_ok != null) {
            CheckInfo info = getGlobalCheckInfo();
            File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck()
                    + getCheckId() + "/" + mTypePath + "/" + mFristPath + "/" + mSecondPath);
            if (f.exists()) {
                File[] files = f.listFiles();
                if (files.length == 0) {
                    imageview_ok.setVisibility(ImageView.GONE);
                } else {
                    imageview_ok.setVisibility(ImageView.VISIBLE);
                }
            }
        }
    }

    /**
     * Looks up every view the handlers use and applies the view-only and no-flash rules, so it
     * runs once from onCreate before setListener.
     */
    private void findView() {

        panel = (Panel) findViewById(R.id.leftPanel1);

        // 车辆全貌
        mImageView_car = (ImageView) this.findViewById(R.id.imgview_car_maincar);
        // 车辆前脸
        mImageView_head = (ImageView) this.findViewById(R.id.imgview_head_maincar);
        // 车辆左前斜角
        mImageView_lefthead = (ImageView) this.findViewById(R.id.imgview_lefthead_maincar);
        // 车辆右前斜角
        mImageView_righrhead = (ImageView) this.findViewById(R.id.imgview_righrhead_maincar);
        // 车辆左侧
        mImageView_left = (ImageView) this.findViewById(R.id.imgview_left_maincar);
        // 车辆右侧
        mImageView_right = (ImageView) this.findViewById(R.id.imgview_right_maincar);
        // 车辆左后斜角
        mImageView_leftbehind = (ImageView) this.findViewById(R.id.imgview_leftbehind_maincar);
        // 车辆右后斜角
        mImageView_rightbehind = (ImageView) this.findViewById(R.id.imgview_rightbehind_maincar);
        // 车辆正面
        mImageView_bottom = (ImageView) this.findViewById(R.id.imgview_bottom_maincar);
        // 车辆背面
        mImageView_top = (ImageView) this.findViewById(R.id.imgview_top_maincar);
        // 车辆底盘
        mImageView_behind = (ImageView) this.findViewById(R.id.imgview_behind_maincar);

        mImageView_image1 = (ImageView) this.findViewById(R.id.collect_image1_maincar);
        mImageView_image2 = (ImageView) this.findViewById(R.id.collect_image2_maincar);
        mIamgeView_image3 = (ImageView) this.findViewById(R.id.collect_image3_maincar);

        mLayout_takepicture = (LinearLayout) this.findViewById(R.id.collect_bt_takepicture_maincar);

        mLayout_retakepicture = (LinearLayout) this.findViewById(R.id.collect_bt_retakepicture_maincar);

        mLayout_back = (LinearLayout) this.findViewById(R.id.collect_bt_back_maincar);

        mLayout_lamp = (LinearLayout) this.findViewById(R.id.collect_bt_back_main_lamp);
        

        lamp_Image = (ImageView)this.findViewById(R.id.toggle_lamp_main);
        text_Lamp = (TextView) this.findViewById(R.id.text_lamp_main);

        // View-only mode: no shooting or retaking, no live preview, no flash menu, and the
        // placeholder slots cannot be tapped.
        if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {
            mLayout_takepicture.setVisibility(LinearLayout.GONE);
            mLayout_retakepicture.setVisibility(LinearLayout.GONE);
            mSurfaceView.setVisibility(SurfaceView.GONE);

            mLayout_lamp.setVisibility(LinearLayout.GONE);

            mImageView_image1.setEnabled(false);
            mImageView_image2.setEnabled(false);
            mIamgeView_image3.setEnabled(false);
        }
        // The flash menu is hidden as well whenever the application reports no camera flash,
        // whatever the mode.
        if (!((MSurvey)getApplication()).isFeature_Camera_Flash()) {
        	mLayout_lamp.setVisibility(LinearLayout.GONE);
		}

        mLayout_allcar = (RelativeLayout) this.findViewById(R.id.collectpic_allcar_maincar);
        mLayout_head = (RelativeLayout) this.findViewById(R.id.collectpic_head_maincar);
        mLayout_lefthead = (RelativeLayout) this.findViewById(R.id.collectpic_lefthead_maincar);
        mLayout_righthead = (RelativeLayout) this.findViewById(R.id.collectpic_righthead_maincar);
        mLayout_left = (RelativeLayout) this.findViewById(R.id.collectpic_left_maincar);
        mLayout_right = (RelativeLayout) this.findViewById(R.id.collectpic_right_maincar);
        mLayout_leftbehind = (RelativeLayout) this.findViewById(R.id.collectpic_leftbehind_maincar);
        mLayout_rightbehind = (RelativeLayout) this.findViewById(R.id.collectpic_rightbehind_maincar);
        mLayout_bottom = (RelativeLayout) this.findViewById(R.id.collectpic_bottom_maincar);
        mLayout_top = (RelativeLayout) this.findViewById(R.id.collectpic_top_maincar);
        mLayout_behind = (RelativeLayout) this.findViewById(R.id.collectpic_behind_maincar);

        mLayout_hide = (LinearLayout) this.findViewById(R.id.collectpic_hide_maincar);

        mButton_45 = (Button) this.findViewById(R.id.collectpic_45_maincar);
        mButton_possion = (Button) this.findViewById(R.id.collectpic_possion_maincar);
        mButton_part = (Button) this.findViewById(R.id.collectpic_part_maincar);
        mButton_chassis = (Button) this.findViewById(R.id.collectpic_chassis_maincar);

        mButton_next = (ImageButton) this.findViewById(R.id.collectpic_next_maincar);

    }

    /**
     * 监听
     */
    private void setListener() {

        /**
         * 拍摄图片
         */
        mLayout_takepicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are switched off at once; each refusal branch below switches them
                // back on, while the busy branch leaves that to the capture already running.
                isClick = false;
                setButtonShow(isClick);

                // No category chosen means no folder to save into.
                if (mFristPath == "") {
                    Toast.makeText(v.getContext(), "请选择拍摄部位！", Toast.LENGTH_SHORT).show();

                    isClick = true;
                    setButtonShow(isClick);
                } else if (isbuzy) {
                    Toast.makeText(v.getContext(), "照相机正在工作中！！！", Toast.LENGTH_SHORT).show();
                } else if (reTakeIndex >= 0 && !isReTakeHaveclike) {
                    Toast.makeText(v.getContext(), "请先点击重拍按钮！", Toast.LENGTH_SHORT).show();

                    isClick = true;
                    setButtonShow(isClick);
                } else if (reTakeIndex >= 0 && isReTakeHaveclike) {
                    isbuzy = true;

                    takePicture();
                } else {
                    // New photo: reTakeIndex -1 makes addFile append the file.
                    isbuzy = true;
                    reTakeIndex = -1;
                    boolean flag;
                    // The DemagePosition/All folder is checked with isAddLossPicture, every other
                    // folder with isAddPicture; the relative path passed is, for the 45-degree
                    // category, pathCheck() + checkId + "/maincar/45degree/".
                    if ("All".equals(mSecondPath)) {
                        String judge_checkpath = pathCheck() + getCheckId() + "/" + mTypePath + "/" + mFristPath + "/" + mSecondPath;
                        if (isAddLossPicture(judge_checkpath)) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    } else {
                        String judge_checkpath = pathCheck() + getCheckId() + "/" + mTypePath + "/" + mFristPath + "/" + mSecondPath;
                        if (isAddPicture(judge_checkpath)) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    }
                    // A false answer from the check aborts the shot: the preview is restarted and
                    // the buttons and busy flag are reset without taking a picture.
                    if (flag) {
                        initCamera();
                        isbuzy = false;
                        isClick = true;
                        setButtonShow(true);
                    } else {
                        takePicture();
                    }

                }
            }
        });

        /**
         * 重拍按钮功能
         */
        mLayout_retakepicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 and -2 both mean no thumbnail is selected for retake.
                if (reTakeIndex == -1 || reTakeIndex == -2) {
                    Toast.makeText(v.getContext(), "请选择要重拍的照片！", Toast.LENGTH_LONG).show();
                } else {
                    if (isReTakeHaveclike) {
                        Toast.makeText(v.getContext(), "请点击拍照键进行重拍！", Toast.LENGTH_LONG).show();
                    }

                    // Returns from the still preview of the chosen thumbnail to the live camera,
                    // clears the photo cache and arms the retake; copying mName into mName_retake
                    // blocks deletions until the retake ends.
                    mSurfaceView.setVisibility(SurfaceView.VISIBLE);

                    mImageView_preview.setVisibility(ImageView.GONE);

                    initCamera();

                    setClearPhotoCache();
                    isReTakeHaveclike = true;
                    mName_retake = mName;
                }
            }
        });

        mLayout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With CLEAR_TOP an existing CheckTabActivity in the task is brought forward and
                // the activities above it are finished; "back" = 1 and putExtra's extras go along.
                Intent intent = new Intent(PicCollectMaincarActivity.this, CheckTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("back", 1);
                putExtra(intent);
                startActivity(intent);

            }
        });

        /**
         * 45度底下的图片按钮
         */
        mButton_45.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when the category is not already selected, so a second tap keeps the
                // strip as it is.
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

                    // showExistsImg only appends views, so the strip is emptied first; otherwise
                    // the old category's thumbnails would stay in front.
                    mPictureLayout.removeAllViews();

                    // Leaves any retake selection, since the retake index belonged to the previous
                    // folder's list.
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
                    mImageView_preview.setVisibility(ImageView.GONE);

                    mSurfaceView.setVisibility(SurfaceView.VISIBLE);

                }
            }
        });

        /**
         * 受损部位底下的图片按钮
         */
        mButton_possion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean sel = v.isSelected();
                // Selecting the damage category runs layoutListener once for each of the eleven
                // parts to refresh all check marks, which overwrites mSecondPath; it is then set
                // to "All" so the strip and slots show the DemagePosition/All folder.
                if (!sel) {
                    setPanelState(panel);
                    positionBackground();
                    mPictureLayout.removeAllViews();

                    v.setSelected(true);
                    mButton_part.setSelected(false);
                    mButton_45.setSelected(false);
                    mButton_chassis.setSelected(false);

                    mLayout_hide.setVisibility(LinearLayout.VISIBLE);

                    mFristPath = "DemagePosition";

                    mImageView_image1.setVisibility(ImageView.VISIBLE);
                    mImageView_image2.setVisibility(ImageView.VISIBLE);
                    mIamgeView_image3.setVisibility(ImageView.VISIBLE);
                    mImageView_image1.setSelected(true);
                    mImageView_image2.setSelected(false);
                    mIamgeView_image3.setSelected(false);

                    reTakeIndex = -1;

                    // 选择时自动更新已选上的图标
                    String[] secondPaths = {"Allcar", "Head", "LeftHead", "RightHead", "Left", "Right", "LeftBehind", "RightBehind", "Bottom",
                            "Top", "Behind"};
                    for (int i = 0; i < secondPaths.length; i++) {
                        mSecondPath = secondPaths[i];
                        layoutListener();
                    }

                    mSecondPath = "All";
                    showExistsImg();

                    
                    // isCheck overwrites the slot setup above with the counts of the All folder.
                    isCheck();

                    mImageView_preview.setVisibility(ImageView.GONE);

                    mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                } else {
                    // Tapping the selected damage category again deselects it and clears both path
                    // fields, so the take button then asks for a part; the strip keeps its current
                    // thumbnails.
                    positionBackground();
                    v.setSelected(false);
                    mLayout_hide.setVisibility(LinearLayout.GONE);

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

        /**
         * 维修部位底下的图片按钮
         */
        mButton_part.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean sel = v.isSelected();
                // Same switch as the 45-degree button, for the Part folder and its slot images.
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

                    mImageView_preview.setVisibility(ImageView.GONE);

                    mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                }
            }
        });

        /**
         * 底盘底下的图片按钮
         */
        mButton_chassis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean sel = v.isSelected();
                // Same switch as the 45-degree button, for the Chassis folder and its slot images.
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

                    mImageView_preview.setVisibility(ImageView.GONE);
                    mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                }
            }
        });

        /**
         * 下一步
         */
        mButton_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPanelState(panel);
                // The camera is released before the next activity starts so that it can be opened
                // there; surfaceDestroyed later finds it null and does not release it twice.
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }

                Intent intent = new Intent();
                putExtra(intent);
                intent.setClass(PicCollectMaincarActivity.this, OtherCarDemageActivity.class);
                startActivity(intent);
            }
        });

        this.mImageView_image1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A placeholder tap puts the screen back into new-photo mode: every thumbnail
                // deselected, reTakeIndex -1, live preview shown, camera restarted and both name
                // fields cleared.
                changeState();
                v.setSelected(true);
                mIamgeView_image3.setSelected(false);
                mImageView_image2.setSelected(false);
                reTakeIndex = -1;

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);

                mImageView_preview.setVisibility(ImageView.GONE);

                initCamera();

                Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
                mName = "";
                mName_retake = mName;
            }
        });
        this.mImageView_image2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeState();
                v.setSelected(true);
                mIamgeView_image3.setSelected(false);
                mImageView_image1.setSelected(false);
                reTakeIndex = -1;

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);

                mImageView_preview.setVisibility(ImageView.GONE);

                initCamera();

                Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
                mName = "";
                mName_retake = mName;
            }
        });
        this.mIamgeView_image3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeState();
                v.setSelected(true);
                mImageView_image2.setSelected(false);
                mImageView_image1.setSelected(false);
                reTakeIndex = -1;

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);

                mImageView_preview.setVisibility(ImageView.GONE);

                initCamera();

                Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
                mName = "";
                mName_retake = mName;
            }
        });

        mLayout_lamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup built by getPopupWindow reports the chosen flash mode to
                // clickListener.
                getPopupWindow(R.style.AnimationUpDown, clickListener);

                popupWindow.showAtLocation(mLayout_lamp, Gravity.TOP | Gravity.RIGHT, mLayout_lamp.getLeft(), mLayout_lamp.getHeight());
            }
        });

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each choice dismisses the popup, updates the label and icon, and passes the chosen
            // item's id to setLamp with the current camera; any other id only dismisses.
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
        };
    };

    /**
     * Deselects the image views of every thumbnail, as each thumbnail or placeholder tap does
     * before selecting its own view.
     */
    private void changeState() {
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

    /**
     * 显示已经有了的拍摄照片
     */
    private void showExistsImg() {
        // Rebuilds mMediaFileArray from the current folder in id order and appends one thumbnail
        // per file; it does not clear mPictureLayout, so every caller removes the old views first.
        CheckInfo info = getGlobalCheckInfo();
        // removeAll with the list itself empties it, so a missing folder leaves the list empty.
        mMediaFileArray.removeAll(mMediaFileArray);
        File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + getCheckId() + "/"
                + mTypePath + "/" + mFristPath + "/" + mSecondPath);
        if (f.exists()) {
            File[] files = f.listFiles();
            // Ordering by the number in the name keeps list indexes, and with them the view ids,
            // in shot order.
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

    /** 从小到大排序文件 */
    private File[] getOrderFile(File[] files) {
        for (int i = 0; i < files.length; i++) {
            for (int j = 0; j < files.length - i - 1; j++) {
                if (getId(files[j]) > getId(files[j + 1])) {
                    // 交换两个文件
                    File fTmp = files[j];
                    files[j] = files[j + 1];
                    files[j + 1] = fTmp;
                }
            }
        }
        return files;
    }

    /**
     * Reads the number between the first and second '-' of the name: "pic-7-picc.jpg" gives 7. A
     * name without a '-' or with a non-numeric part there throws.
     */
    private long getId(File f) {
        String[] arr = f.getName().split("-");
        return Long.valueOf(arr[1]);
    }

    /** 添加一个文件 */
    private void addFile(File file, int index) {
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

            mSurfaceView.setVisibility(SurfaceView.VISIBLE);
            mImageView_preview.setVisibility(ImageView.GONE);

            isReTakeHaveclike = false;
            mName = "";
            mName_retake = mName;
        }
        isCheck();
        isbuzy = false;
    }

    /**
     * 刷新View
     * 
     * @param position
     */
    private void refrashView(int position) {
        View view = View.inflate(this, R.layout.itempic_piccollect, null);
        view.setId(position);
        PhotoImageView imgV = (PhotoImageView) view.findViewById(R.id.movie_image_collect);

        File file = mMediaFileArray.get(position);
        imgV.setFile(file);
        imgV.setCache(getPhotoCache());

        mPictureLayout.addView(view);

        View img = (View) view.findViewById(R.id.movie_image_collect);
        img.setId(position);
        img.setOnClickListener(onClickImage);

        View del = (View) view.findViewById(R.id.btn_delete_collect);
        del.setId(position);
        del.setOnClickListener(onClickDelete);

        // View-only mode keeps thumbnails but hides their delete buttons.
        if (mGroup == 2 || ((MSurvey) getApplication()).state == 3) {
            del.setVisibility(View.GONE);
        }

    }

    /**
     * 删除按钮的点击事件
     */
    private View.OnClickListener onClickDelete = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Deletion is refused while a retake is armed, because it would shift the index the
            // retake will replace.
            if (mName_retake != "") {
                Toast.makeText(v.getContext(), "重拍模式下请勿删除照片！", Toast.LENGTH_SHORT).show();
            } else {
                int id = v.getId();
                File f1 = mMediaFileArray.get(id);

                // Only files for which isDeteleType is false are deleted; for the rest the tap
                // does nothing.
                if (!isDeteleType(f1)) {
                    // Deleting the photo selected for retake first returns the screen to new-photo
                    // mode with the live preview.
                    if (f1.getName().toString().equals(mName)) {
                        reTakeIndex = -1;

                        mSurfaceView.setVisibility(SurfaceView.VISIBLE);

                        mImageView_preview.setVisibility(ImageView.GONE);

                        initCamera();

                        Toast.makeText(v.getContext(), "你现在可以拍摄新照片了！", Toast.LENGTH_SHORT).show();
                        mName = "";
                        mName_retake = mName;
                    }

                    // The strip is emptied, the file deleted and the cache cleared before
                    // showExistsImg rebuilds list and strip from what is left on disk.
                    mPictureLayout.removeAllViews();
                    f1.delete();

                    setClearPhotoCache();
                    showExistsImg();
                    // Later files move down one index, so a remaining retake selection is found
                    // again by its file name.
                    if (reTakeIndex >= 0) {
                        for (int i = 0; i < mMediaFileArray.size(); i++) {
                            if (mMediaFileArray.get(i).getName().equals(mName)) {
                                reTakeIndex = i;
                            }
                        }
                    }
                    layoutListener();

                    isCheck();
                }
            }
        }
    };

    /**
     * 缩略图的点击事件
     */
    private View.OnClickListener onClickImage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A thumbnail tap selects that photo for retake but disarms the retake, so the retake
            // button must be pressed again before the take button will replace it.
            isReTakeHaveclike = false;
            changeState();
            mImageView_image1.setSelected(false);
            mImageView_image2.setSelected(false);
            mIamgeView_image3.setSelected(false);
            v.setSelected(true);

            int id = v.getId();
            // The view id is the position that refrashView gave it in mMediaFileArray.
            reTakeIndex = id;

            // The live camera is swapped for a still of the chosen file, decoded by
            // bitmapFactorySet.
            mSurfaceView.setVisibility(SurfaceView.GONE);
            mImageView_preview.setVisibility(ImageView.VISIBLE);

            File file = mMediaFileArray.get(id);

            // The folder fields follow the file's parent only when its path has exactly five or
            // six '/'-separated segments: segment 4 becomes mFristPath and segment 5, when
            // present, mSecondPath; other lengths keep the current fields.
            String[] pathParts = file.getParent().split("/");
            if (pathParts.length == 5) {
                mFristPath = pathParts[4];
                mSecondPath = "";
            }
            if (pathParts.length == 6) {
                mFristPath = pathParts[4];
                mSecondPath = pathParts[5];
            }

            Bitmap bm = bitmapFactorySet(file);
            mImageView_preview.setImageBitmap(bm);
            mName = file.getName();
            // Makes the next retake in jpegCallback build the old file from the folder fields and
            // mName.
            isFrist = true;
        }
    };

    /**
     * 点击拍摄部位
     */
    public void onClickItemButton(View v) {
        // Each case selects one damage part: it marks that part's layout alone, forces the damage
        // category button on, points mSecondPath at the part's folder under DemagePosition and
        // rebuilds the strip and slots from it.
        if (v != null) {
            switch (v.getId()) {
            case R.id.collectpic_allcar_maincar:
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

                mFristPath = "DemagePosition";
                mSecondPath = "Allcar";

                // showExistsImg only appends, so the old thumbnails are removed first in every
                // case.
                mPictureLayout.removeAllViews();

                reTakeIndex = -1;
                showExistsImg();

                isCheck();

                mImageView_preview.setVisibility(ImageView.GONE);
                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                break;
            case R.id.collectpic_head_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                break;
            case R.id.collectpic_lefthead_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                break;
            case R.id.collectpic_righthead_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                break;
            case R.id.collectpic_left_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                break;
            case R.id.collectpic_right_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                break;
            case R.id.collectpic_leftbehind_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                break;
            case R.id.collectpic_rightbehind_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                break;
            case R.id.collectpic_bottom_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);

                mSurfaceView.setVisibility(SurfaceView.VISIBLE);

                break;
            case R.id.collectpic_top_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);
                mSurfaceView.setVisibility(SurfaceView.VISIBLE);

                break;
            case R.id.collectpic_behind_maincar:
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

                mImageView_preview.setVisibility(ImageView.GONE);
                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                break;

            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Called after surfaceCreated and on each size change, so the preview is (re)started here
        // rather than when the camera is opened.
        initCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the default camera and rotates its preview by 90 degrees; the saved JPEG is
            // rotated separately in jpegCallback.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Here the camera was opened but could not attach to the surface, so it is released.
            mCamera.release();
            mCamera = null;
        } catch (RuntimeException e) {
            // Failure to open, including a null camera failing on the calls after it, ends with
            // mCamera null, and every later camera step is then skipped.
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped before the camera is released; nothing happens when the camera
        // was never opened.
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
     * Sets JPEG output, starts the preview and refreshes the flash controls from the camera; with
     * no camera nothing happens, and exceptions are printed, not passed on.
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
    

    /**
     * 拍摄照片
     */
    private void takePicture() {
        // With no camera the capture ends at once, so the busy flag and buttons are reset here
        // instead of in jpegCallback.
        if (mCamera != null) {
            mCamera.autoFocus(mAutoFocusCallback);
        } else {
            isbuzy = false;
            isClick = true;
            setButtonShow(isClick);
        }
    }

    /**
     * 聚焦
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        // The shot is taken whether or not focusing succeeded.
        public void onAutoFocus(boolean success, Camera camera) {
            mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
        }
    };

    /** 拍摄的快门 */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    /** 拍摄的未压缩原数据的回调,可以为null */
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    /** 对jpeg图像数据的回调,最重要的一个回调 */
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        // Runs once the camera has a JPEG. When mName is set and reTakeIndex is 0 or more this is
        // a retake: the old file is deleted, its index row is updated, and its photo id is reused.
        // Otherwise id stays -1 and the picture is stored as a new one. Either way the result is
        // passed to addFile with the current reTakeIndex.
        public void onPictureTaken(byte[] data, Camera camera) {
            CheckInfo info = getGlobalCheckInfo();

            boolean retake = false;
            int id = -1;
            // getIndexOfRetake's "-1" means no index row was found for the old file, so only a
            // found row gets its path and time updated.
            if (mName != "" && reTakeIndex >= 0) {
                File currentFile;

                if (isFrist) {
                    File f = new File(Environment.getExternalStorageDirectory() + "/msurvey/" + info.registNo + "/" + pathCheck()
                            + getCheckId() + "/" + mTypePath + "/" + mFristPath + "/" + mSecondPath, mName);
                    currentFile = f;
                    isFrist = false;
                } else {
                    currentFile = ImageTool.getcurrentFile();
                }
                retake = true;
                String index = getIndexOfRetake(currentFile);
                if (!index.equals("-1")) {
                    long currentTime = System.currentTimeMillis();
                    ImageInfo.updateIndexData(getDBHelper().getWritableDatabase(), getCheckId(), currentFile.getAbsolutePath(), index,
                            currentTime);
                }
                // The old file is deleted before the new image is saved, and getPhotoId gives its
                // id so that the replacement keeps it.
                currentFile.delete();
                id = getPhotoId(mName);
            }

            boolean saved = false;
            try {
                int byteLen = data.length;
                // Only JPEG data over 60 * 1024 = 61440 bytes passes through computeSampleSize: a
                // 200000-byte capture is reduced, a 50000-byte one is decoded as is.
                int picFieSizeLimit = 60 * 1024;

                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                if (byteLen > picFieSizeLimit) {
                    bmp = BitmapCompressUtil.computeSampleSize(bmp);
                }

                // Turns the image by 90 degrees to match the preview orientation set in
                // surfaceCreated; the filter flag smooths the result.
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                // Saves the bitmap at quality 80 under
                // registNo/pathCheck()checkId/maincar/mFristPath/mSecondPath, with the reused id
                // (or -1) and a retake flag of 1 or 0.
                ImageTool.saveImage(
                        getDBHelper().getWritableDatabase(),
                        bmp,
                        new StringBuilder().append(info.registNo).append("/").append(pathCheck()).append(getCheckId()).append("/")
                                .append(mTypePath).append("/").append(mFristPath).append("/").append(mSecondPath).toString(), mFilename, 80,
                        id, setImageInfo(), retake ? 1 : 0);
                saved = true;

                // getArriveTime runs only when getIsArrivaled() is 1 and the application state is
                // 1.
                if (((MSurvey) getApplication()).getIsArrivaled() == 1 && ((MSurvey) getApplication()).state == 1) {
                    getArriveTime();
                }
                setOOM(bmp);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Buttons are re-enabled however the save ended; setButtonShow below applies it.
                isClick = true;
            }

            // After a save, ImageTool.getcurrentFile() gives the file just written, which addFile
            // adds or swaps in.
            File nextFile = ImageTool.getcurrentFile();
            if (saved) {
                addFile(nextFile, reTakeIndex);
            } else {
                Toast.makeText(PicCollectMaincarActivity.this, "照片保存失败！", Toast.LENGTH_SHORT).show();
                mPictureLayout.removeAllViews();
                reTakeIndex = -1;
                isReTakeHaveclike = false;
                mName = "";
                mName_retake = mName;
                mSurfaceView.setVisibility(SurfaceView.VISIBLE);
                mImageView_preview.setVisibility(ImageView.GONE);
                showExistsImg();
                isCheck();
                isbuzy = false;
            }
            // The Camera API stops the preview once a picture is taken, so it is restarted after
            // every capture.
            initCamera();

            setButtonShow(isClick);
        
            // Location is started only on the first capture while Config.GPS_INFO is 0; setting it
            // to 1 skips this on later shots.
            if (Config.GPS_INFO == 0L) {
                    startLocation(2L);
                    Config.GPS_INFO = 1L;
            }
            
        }
    };

    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera if surfaceDestroyed or the next-step button has not already done so.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    };

    /**
     * Does not call super; as with the back button, CLEAR_TOP brings an existing CheckTabActivity
     * forward and finishes the activities above it.
     */
    public void onBackPressed() {

        Intent intent = new Intent(this, CheckTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("back", 1);
        putExtra(intent);
        startActivity(intent);

    }

    /**
     * 如果下载的照片在本地没有 提取本地没有的照片名称和照片id并把Id存入list
     */
    private int mPhontoPos = 0;

    /**
     * Folder for each downloaded photo; photoServerIdList and photoIdList hold that photo's server
     * id and order number at the same index.
     */
    private ArrayList<File> photoFileList = new ArrayList<File>();

    private ArrayList<String> photoServerIdList = new ArrayList<String>();

    private ArrayList<String> photoIdList = new ArrayList<String>();

    /**
     * Static, so it lasts for the process across instances; onCreate skips the download once it is
     * true.
     */
    public static boolean isHaveMainCar = false;// 是否已下载过标的车照片

    /**
     * Asks the server for the photo list of this registNo, maps each photo's type code to a
     * folder, creates the folder, and queues folder, server id and order number; when the list is
     * not empty it starts the chain of single-photo downloads.
     */
    private void getPhotoInfo() {
        NetTask taskPhoto = new NetTask("0103007") {

            @Override
            protected void onResponse(NetTask task, Element result) {

                Element photo_List = XMLHelper.getSub(result, "photoList");
                NodeList photoList = photo_List.getElementsByTagName("photo");

                String str_type;
                String str_id, str_photoId;
                for (int i = 0; i < photoList.getLength(); i++) {
                    String strPath1 = "";
                    String strPath2 = "";
                    String strPath3 = "";
                    String strPath4 = "";
                    Element e = (Element) photoList.item(i);
                    XMLHelper.get(e, "licenseNo");
                    str_type = XMLHelper.get(e, "photoType");
                    str_photoId = XMLHelper.get(e, "checkPhotoOrder");
                    str_id = XMLHelper.get(e, "photoId");

                    // Type code by character: first "2" selects maincar; second "1", "2", "3" or
                    // "4" selects 45degree, DemagePosition, Part or Chassis; with three characters
                    // and second "2", the third picks the part, e.g. "22a" maps to
                    // maincar/DemagePosition/Behind/.
                    if (("2").equals(str_type.substring(0, 1))) {// 标的车
                        strPath1 = "maincar";

                        if (("1").equals(str_type.substring(1, 2))) {// 45度
                            strPath2 = "45degree";
                        }

                        if (("2").equals(str_type.substring(1, 2)) && 3 == str_type.length()) {// 受损部位

                            strPath2 = "DemagePosition";

                            if (("1").equals(str_type.substring(2, 3))) {// 车辆全貌
                                strPath3 = "Allcar";
                            }

                            if (("2").equals(str_type.substring(2, 3))) {// 车辆前脸
                                strPath3 = "Head";
                            }

                            if (("3").equals(str_type.substring(2, 3))) {// 车辆左前斜角
                                strPath3 = "LeftHead";
                            }

                            if (("4").equals(str_type.substring(2, 3))) {// 车辆右前斜角
                                strPath3 = "RightHead";
                            }
                            if (("5").equals(str_type.substring(2, 3))) {// 车辆左侧
                                strPath3 = "Left";
                            }
                            if (("6").equals(str_type.substring(2, 3))) {// 车辆右侧
                                strPath3 = "Right";
                            }
                            if (("7").equals(str_type.substring(2, 3))) {// 车辆左后斜角
                                strPath3 = "LeftBehind";
                            }
                            if (("8").equals(str_type.substring(2, 3))) {// 车辆右后斜角
                                strPath3 = "RightBehind";
                            }
                            if (("9").equals(str_type.substring(2, 3))) {// 车辆正面
                                strPath3 = "Bottom";
                            }
                            if (("0").equals(str_type.substring(2, 3))) {// 车辆背面
                                strPath3 = "Top";
                            }
                            if (("a").equals(str_type.substring(2, 3))) {// 车辆底盘
                                strPath3 = "Behind";
                            }
                        }

                        if (("3").equals(str_type.substring(1, 2))) {// 维修部位
                            strPath2 = "Part";
                        }

                        if (("4").equals(str_type.substring(1, 2))) {// 底盘
                            strPath2 = "Chassis";
                        }

                        // A two-character code "22" selects the DemagePosition/All folder.
                        if (("2").equals(str_type.substring(1, 2)) && 2 == str_type.length()) {// 受损部位（全部）
                            strPath2 = "DemagePosition";
                            strPath3 = "All";
                        }

                    }

                    strPath4 = "";

                    // A type not starting with "2" leaves every segment empty and gives "///",
                    // length 3, so only mapped types pass the check below and are queued.
                    String path = strPath1 + "/" + strPath2 + "/" + strPath3 + "/" + strPath4;
                    CheckInfo info = getGlobalCheckInfo();
                    File f = new File(Environment.getExternalStorageDirectory(), "msurvey/" + info.registNo + "/" + pathCheck() + getCheckId()
                            + "/" + path);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    if (path.length() > 3) {
                        photoFileList.add(f);
                        photoServerIdList.add(str_id);
                        photoIdList.add(str_photoId);
                    }

                }

                // Only the first request is sent here; each answer in getPhotoDate sends the next
                // one.
                if (mPhontoPos < photoFileList.size()) {
                    getPhotoDate();
                    mPhontoPos++;
                }

            }
        };
        taskPhoto.addParameter("registNo", mCheckInfo.registNo);
        sendTask(taskPhoto);

    }

    /**
     * Downloads the photo at mPhontoPos, reading all three list entries before the caller raises
     * the index, and writes it into its folder.
     */
    private void getPhotoDate() {
        final File f = photoFileList.get(mPhontoPos);
        final String str_photoId = photoIdList.get(mPhontoPos);
        final String str_id = photoServerIdList.get(mPhontoPos);
        NetTask taskPhotoDate = new NetTask("0103014") {

            @Override
            protected void onResponse(NetTask task, Element result) {

                Element photo = XMLHelper.getSub(result, "photo");
                String str_photo = XMLHelper.get(photo, "imageDataBase64");
                try {
                    byte[] photoInfo = Base64.decode(str_photo);
                    Bitmap mBitmap = Bytes2Bimap(photoInfo);

                    // Named so that getId reads the order number back: order "7" gives
                    // "pic-7-picc.jpg" and id 7.
                    File currentPic = new File(f, "pic-" + str_photoId + "-picc.jpg");
                    // The image is written only when the name stays inside the folder and no file
                    // of that name exists yet, so local photos are never overwritten.
                    if (isInsideDir(f, currentPic) && !currentPic.exists()) {

                        ImageTool.writeJpegOrDelete(mBitmap, currentPic, 80);

                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Runs only when mPhontoPos has reached the list size, which means the last
                // request has been sent, whether or not that last file was newly written. It
                // marks the download done for the process and redraws the thumbnails.
                if (mPhontoPos == photoFileList.size()) {
                    isHaveMainCar = true;
                    mPictureLayout.removeAllViews();
                    showExistsImg();
                    isCheck();

                }

                // Sends the next request while photos remain.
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
     * Compares canonical paths, so "..", "." and links are resolved first; the separator appended
     * to the base keeps "/a/b" from matching "/a/bc/x".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Linear search for value in idNumber; an empty array gives false.
     */
    private boolean iscontent(int value, int[] idNumber) {
        for (int i = 0; i < idNumber.length; i++) {
            if (value == idNumber[i]) {
                return true;
            }
        }
        return false;
    }

    /** 45度背景 */
    private void degreeBackgroud() {
        this.mImageView_image1.setImageResource(R.drawable.camera_degree);
        this.mImageView_image2.setImageResource(R.drawable.camera_degree);
        this.mIamgeView_image3.setImageResource(R.drawable.camera_degree);
    }

    /** 受损部位背景 */
    private void positionBackground() {
        this.mImageView_image1.setImageResource(R.drawable.img_default);
        this.mImageView_image2.setImageResource(R.drawable.img_default);
        this.mIamgeView_image3.setImageResource(R.drawable.img_default);
    }

    /** 维修部位背景 */
    private void partBackgroud() {
        this.mImageView_image1.setImageResource(R.drawable.camera_part);
        this.mImageView_image2.setImageResource(R.drawable.camera_part);
        this.mIamgeView_image3.setImageResource(R.drawable.camera_part);
    }

    /** 底盘背景 */
    private void ChassisBackgroud() {
        this.mImageView_image1.setImageResource(R.drawable.camera_chassis);
        this.mImageView_image2.setImageResource(R.drawable.camera_chassis);
        this.mIamgeView_image3.setImageResource(R.drawable.camera_chassis);
    }
}
