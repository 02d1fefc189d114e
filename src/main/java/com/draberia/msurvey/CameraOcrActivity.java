/*
 * Runs a landscape camera screen that captures one photo and hands its file path back to the
 * caller. The layout is chosen from the exact screen resolution. The camera is opened in
 * surfaceCreated, configured in surfaceChanged and initCamera, and released in surfaceDestroyed.
 * takePicture autofocuses and then shoots; the picture callback writes the JPEG to a fixed file
 * and switches the buttons into review mode. From there, confirm returns RESULT_OK with the path
 * and finishes, while reset goes back to shooting mode. The camera handle, the isTaking flag, the
 * captured bytes and the bitmap are shared between the click handler and the camera callbacks.
 */
package com.draberia.msurvey;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CameraOcrActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Directory for captured photos. It is created on the first capture if it does not exist.
     */
    public static final String PATH = getSDPath() + "/msurvey/ocr";// 图片目录
    public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;// 图片表
    private Intent intent;
    private ImageView imagexingshizheng, view, BimageView, SimageView;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Camera camera;
    private Button takepicbtn, backbtn, resetbtn, confirmbtn, light1, light2,
            tbtn;

    private Bitmap bm;// bitmap 是位图的意思
    private byte[] imagedata;
    /**
     * Every capture overwrites this same file, and this path is what confirm returns to the
     * caller.
     */
    private String strCaptureFilePath = PATH + "/camera_snap.jpg";// 拍摄的照片路径
    /** surfaceview 显示的宽高 **/
    public final int WIDTH = 640;
    /**
     * Preview size passed to setPreviewSize in both initCamera and surfaceChanged. If the device
     * rejects it, setParameters throws a RuntimeException, which is caught and printed.
     */
    public final int HEIGHT = 480;
    /** 照片真实的宽高 **/
    public int srcwidth = 2048;
    /**
     * These defaults are replaced in onCreate by the srcwidth and srcheight intent extras, which
     * fall back to the same values.
     */
    public int srcheight = 1536;
    /** 裁切完的照片宽高 **/
    public final int cutwidth = 1100;
    public final int cutheight = 750;
    String imagename = "";
    /** 闪光灯 **/
    private ImageView lightView;
    private ToneGenerator tone;
    private TextView text1;

    private OnCameraStatusListener listener;
    /**
     * Set in takePicture so a second tap cannot start another autofocus while one is in flight. It
     * is cleared again in onPictureTaken.
     */
    private boolean isTaking = false;
    public Map<Object, Object> imagemap = new HashMap<>();

    private RelativeLayout rlyaout;
    /**
     * 相机状态回调接口
     */
    public interface OnCameraStatusListener {
        public void onCameraStopped(byte[] data);

        public void onAutoFocus(boolean focused);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置为横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        System.out.println("屏幕分辨率为: " + dm.widthPixels + " * " + dm.heightPixels);

        // Layouts are matched on the exact pixel pair in either orientation; for example, 800 ×
        // 1280 selects camera1280800. Any size not listed, such as 1024 × 600, uses the generic
        // camera layout.
        if ((dm.widthPixels == 1280 && dm.heightPixels == 800)
                || (dm.widthPixels == 800 && dm.heightPixels == 1280)) {
            setContentView(R.layout.camera1280800);
        } else if ((dm.widthPixels == 1280 && dm.heightPixels == 752)
                || (dm.widthPixels == 752 && dm.heightPixels == 1280)) {
            setContentView(R.layout.camera1280752);
        } else if ((dm.widthPixels == 1280 && dm.heightPixels == 720)
                || (dm.widthPixels == 720 && dm.heightPixels == 1280)) {
            setContentView(R.layout.camera1280720);
        } else if ((dm.widthPixels == 480 && dm.heightPixels == 854)
                || (dm.widthPixels == 854 && dm.heightPixels == 480)) {
            setContentView(R.layout.camera480854);
        } else if ((dm.widthPixels == 480 && dm.heightPixels == 800)
                || (dm.widthPixels == 800 && dm.heightPixels == 480)) {
            setContentView(R.layout.camera480800);
        } else if ((dm.widthPixels == 320 && dm.heightPixels == 480)
                || (dm.widthPixels == 480 && dm.heightPixels == 320)) {
            setContentView(R.layout.camera320480);
        } else if ((dm.widthPixels == 240 && dm.heightPixels == 320)
                || (dm.widthPixels == 320 && dm.heightPixels == 240)) {
            setContentView(R.layout.camera240320);
        } else {
            setContentView(R.layout.camera);
        }

        Intent intent = getIntent();
        srcwidth = intent.getIntExtra("srcwidth", 2048);
        srcheight = intent.getIntExtra("srcheight", 1536);
        System.out.println("拍摄分辨率为: " + srcwidth + " * " + srcheight);

        findview();
        // Registering this activity as the holder callback is what triggers surfaceCreated, where
        // the camera is opened. Push-buffer type is needed for camera preview on old Android
        // releases and is ignored on newer ones.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void findview() {
        tbtn = (Button) findViewById(R.id.t_btn);
        backbtn = (Button) findViewById(R.id.backbtn);
        takepicbtn = (Button) findViewById(R.id.takepic_btn);
        resetbtn = (Button) findViewById(R.id.reset_btn);
        confirmbtn = (Button) findViewById(R.id.confirm_btn);
        light1 = (Button) findViewById(R.id.light1);
        light2 = (Button) findViewById(R.id.light2);
        text1 = (TextView) findViewById(R.id.text1);
        imagexingshizheng = (ImageView) findViewById(R.id.imagexingshizheng);
        BimageView = (ImageView) findViewById(R.id.BimageView);
        SimageView = (ImageView) findViewById(R.id.SImageView);
        view = (ImageView) findViewById(R.id.focusView);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceViwe);
        rlyaout = (RelativeLayout) findViewById(R.id.rlyaout);
    }

    /**
     * Dispatches taps by view id: capture, confirm, retake, back, and the two flash buttons that
     * swap visibility with each other.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.takepic_btn:// 拍照
                takePicture();
                break;
            // Restores the shooting-mode widgets and then calls savephoto, which sets the result
            // and finishes the activity.
            case R.id.confirm_btn:// 训示证保存
                imagexingshizheng.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.focus1);
                takepicbtn.setVisibility(View.VISIBLE);
                backbtn.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                resetbtn.setVisibility(View.GONE);
                confirmbtn.setVisibility(View.GONE);
                BimageView.setImageDrawable(null);
                savephoto();
                break;
            // Only switches the widgets back to shooting mode; the file on disk stays until the
            // next capture overwrites it.
            case R.id.reset_btn:// 重拍
                imagexingshizheng.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.focus1);
                view.setVisibility(View.VISIBLE);
                takepicbtn.setVisibility(View.VISIBLE);
                backbtn.setVisibility(View.VISIBLE);
                BimageView.setImageDrawable(null);
                resetbtn.setVisibility(View.GONE);
                confirmbtn.setVisibility(View.GONE);
                break;
            case R.id.backbtn:
                finish();
                break;
            case R.id.light1:
                // camera is null when opening failed or when setPreviewDisplay threw, so the flash
                // buttons do nothing in that case.
                if (camera == null) {
                    break;
                }
                light2.setVisibility(View.VISIBLE);
                light1.setVisibility(View.GONE);
                Camera.Parameters parameters = camera.getParameters();
                // The flash mode is written only when the device reports flash modes, but the two
                // buttons swap visibility either way.
                if (parameters.getSupportedFlashModes() != null) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                    camera.setParameters(parameters);
                }
                break;
            case R.id.light2:
                if (camera == null) {
                    break;
                }
                light1.setVisibility(View.VISIBLE);
                light2.setVisibility(View.GONE);
                Camera.Parameters parameters0 = camera.getParameters();
                if (parameters0.getSupportedFlashModes() != null) {
                    parameters0.setFlashMode(Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存图片,回调
     */
    private void savephoto() {
        BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);

        long takenTime = System.currentTimeMillis();
        Date date = new Date();

        String imageName = "idcard" + date.getTime() + ".jpg";

        String imagePath = PATH + "/" + imageName;

        // The caller reads the photo location from the "path" extra; "iscut" is always false here.
        intent = new Intent();
        intent.putExtra("path", strCaptureFilePath);
        intent.putExtra("iscut", false);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * 由camera控制拍照
     */
    public void takePicture() {
        if (camera != null && !isTaking) {
            isTaking = true;
            // The picture is taken inside the autofocus callback whether or not focus succeeded;
            // the focus indicator switches to focus2 first.
            camera.autoFocus(new AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    if (listener != null) {
                        listener.onAutoFocus(success);
                    }

                    view.setImageResource(R.drawable.focus2);
                    // The shutter callback plays a beep. The raw callback is null, so only the
                    // JPEG callback receives data.
                    camera.takePicture(shutterCallback, null, PictureCallback);

                }
            });
        }
    }

    public void onCameraStopped(byte[] data) {
    }

    private ShutterCallback shutterCallback = new ShutterCallback() {
        public void onShutter() {
            // The tone generator is created on the first shutter and reused for later shots.
            if (tone == null)
                tone = new ToneGenerator(AudioManager.STREAM_SYSTEM,
                        ToneGenerator.MIN_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    };

    private PictureCallback PictureCallback = new PictureCallback() {
        public void onPictureTaken(final byte[] data, Camera camera) {
            isTaking = false;
            Options options = new Options();
            options.inJustDecodeBounds = true;
            // The camera's JPEG bytes are decoded to a bitmap and then re-encoded at quality 100
            // into the capture file. The bitmap is also kept for the review image view.
            bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            imagedata = data;
            File filedir = new File(PATH);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            File myCaptureFile = new File(strCaptureFilePath);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(
                        new FileOutputStream(myCaptureFile));
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                imagexingshizheng.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                BimageView.setImageBitmap(bm);
                takepicbtn.setVisibility(View.GONE);
                backbtn.setVisibility(View.GONE);
                resetbtn.setVisibility(View.VISIBLE);
                confirmbtn.setVisibility(View.VISIBLE);
                // The preview stops after takePicture, so it is stopped cleanly and then
                // initCamera reapplies the sizes and restarts it behind the review image.
                resetCamera();
                initCamera();// 本类相机初始化
            } catch (Exception e) {
                e.printStackTrace();
                // If writing fails, the user sees a toast, the preview is restarted and the
                // widgets stay in shooting mode.
                Toast.makeText(CameraOcrActivity.this, "照片保存失败！",
                        Toast.LENGTH_SHORT).show();
                if (CameraOcrActivity.this.camera != null) {
                    CameraOcrActivity.this.camera.startPreview();
                }
            } finally {
                // The finally block closes the stream on paths where the close inside the try was
                // skipped by an exception.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Writes a JPEG file, either by compressing source when it is non-null or by writing jpegData
     * raw, and then adds a MediaStore row for it. Returns null if writing throws.
     */
    private Uri insertImage(ContentResolver cr, String name, long dateTaken,
                            String directory, String filename, Bitmap source, byte[] jpegData) {
        OutputStream outputStream = null;
        // directory and filename are joined without a separator, so directory must end with "/";
        // for example, "/sd/ocr/" + "a.jpg" gives "/sd/ocr/a.jpg".
        String filePath = directory + filename;
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(directory, filename);
            // Nothing is written when the file already exists, because createNewFile returns
            // false; the MediaStore row is still inserted.
            if (file.createNewFile()) {
                outputStream = new FileOutputStream(file);
                if (source != null) {
                    source.compress(Bitmap.CompressFormat.JPEG, 100,
                            outputStream);
                } else {
                    outputStream.write(jpegData);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                }
            }
        }

        ContentValues values = new ContentValues(7);
        values.put(Images.Media.TITLE, name);
        values.put(Images.Media.DISPLAY_NAME, filename);
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.DATA, filePath);

        return cr.insert(IMAGE_URI, values);
    }

    /**
     * 初始化camera
     */
    private void initCamera() {
        // Does nothing when no camera is held. If setPreviewDisplay throws IOException, the camera
        // is released and set to null.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片格式
                parameters.setPreviewSize(WIDTH, HEIGHT);// 设置预览大小
                parameters.setPictureSize(srcwidth, srcheight);// 设置保存的图片大小
                try {
                    // If the device rejects the picture or preview size, the error is printed and
                    // the preview starts with the previous parameters.
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                camera.release();
                camera = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the same JPEG format and sizes as initCamera, then starts the preview. When camera
     * is null, the resulting exception is caught and printed by the outer catch.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPreviewSize(WIDTH, HEIGHT);
            parameters.setPictureSize(srcwidth, srcheight);
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns the first back-facing camera, returns null when there is none,
            // and throws a RuntimeException when the camera is unavailable.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            camera.release();
            camera = null;
        }
    }

    /**
     * Frees the camera when the surface goes away so that other apps can open it.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.release();
        }
    }

    /**
     * 设置相机状态的监听器
     *
     * @param listener
     */
    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    /**
     * The focus indicator shows focus2 in both cases. A failed focus also clears isTaking so that
     * another capture can be started.
     */
    public void onAutoFocus(boolean focused) {
        if (focused) {
            view.setImageResource(R.drawable.focus2);
        } else {
            view.setImageResource(R.drawable.focus2);
            isTaking = false;
        }
    }

    private void resetCamera() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    protected void onResume() {
        // When a camera is held, this reapplies the parameters and restarts the preview on return
        // to the screen.
        initCamera();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity finishes whenever it stops, so leaving the screen ends it. A result is
        // returned only if confirm set one first.
        finish();
    }
}
