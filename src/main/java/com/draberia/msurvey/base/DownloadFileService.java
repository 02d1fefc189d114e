/*
 * Downloads one file to external storage and reports progress and the result in a notification.
 * The file name, URL and size come from the first entry of DetailChangeActivity.downTaskList when
 * that list is non-empty. onStartCommand calls createFile, createNotification and createDownThread
 * in that order, because the worker thread reads the static downloadFile and downloadFile updates
 * the contentView and notification that the earlier steps built. The worker thread sends one
 * Message to a Handler. The Handler rewrites the notification, clears the task list and stops the
 * service.
 */
package com.draberia.msurvey.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.draberia.msurvey.DetailChangeActivity;
import com.draberia.msurvey.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileService extends Service{

    /**
     * Static, so every instance of the service shares it; onStartCommand sets it before the worker
     * thread reads it.
     */
    private static String download_url = "";   //下载地址 
    private String file_name = "";            //文件名称
    private String file_size;                 //文件大小
    private int notification_id = 1;          //通知

    private NotificationManager notificationManager;
    private Notification notification;
    private Intent updateIntent;
    private PendingIntent pendingIntent;
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;
    private static final int TIMEOUT = 10 * 1000;// 超时
    /**
     * Kept as a field so onDestroy can disconnect a transfer that is still running on the worker
     * thread.
     */
    private HttpURLConnection httpURLConnection;

    /**
     * Both statics are set by createFile. downloadFile is null until the first successful call,
     * and is set to null again when a name resolves outside downloadDir.
     */
    public static File downloadDir = null;
    public static File downloadFile = null;

    RemoteViews contentView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent extras are only provisional. If the task list is empty nothing is started,
        // and if it is non-empty the first entry's values replace the extras.
        if (intent != null) {
            file_name = intent.getStringExtra("file_name");
            download_url = intent.getStringExtra("url");
            file_size = intent.getStringExtra("file_size");

            if(DetailChangeActivity.downTaskList.size() > 0){
                file_name = DetailChangeActivity.downTaskList.get(0).get("file_name");
                download_url = DetailChangeActivity.downTaskList.get(0).get("url");
                file_size = DetailChangeActivity.downTaskList.get(0).get("file_size");

                //开始创建文件，创建通知，开始下载
                createFile(file_name);
                createNotification();
                createDownThread();
            }
        }
        // The service is not stopped here. The Handler stops it after the worker thread reports.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        // Disconnecting here can make the worker thread's read fail, which then goes down the
        // DOWN_ERROR path.
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        super.onDestroy();
    }
    
    public void createDownThread(){

        // The Handler is created without a Looper argument, so it binds to the thread that calls
        // createDownThread. From onStartCommand that is the main thread, so handleMessage can
        // touch the notification there.
        final Handler handler = new Handler() {

            public void handleMessage(Message msg) {
                // updateIntent is re-pointed at this service class so that stopService names this
                // service. createNotification had set it to the activity intent.
                updateIntent = new Intent(DownloadFileService.this, DownloadFileService.class);
                switch (msg.what) {
                case DOWN_OK:
                    // Rebuilds the same path that createFile used, then attaches an ACTION_VIEW
                    // intent whose type comes from getMIMEType. Tapping the notification opens the
                    // file.
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + MSurvey.downloadDir + "/" + file_name);
                    if (file.exists()) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_VIEW);

                        String type = getMIMEType(file);
                        intent.setDataAndType(Uri.fromFile(file), type);
                        pendingIntent = PendingIntent.getActivity(DownloadFileService.this, 0, intent, 0);
                        notification.setLatestEventInfo(DownloadFileService.this, file_name, "下载成功，点击打开", pendingIntent);
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(notification_id, notification);
                    }
                    DetailChangeActivity.downTaskList.clear();
                    stopService(updateIntent);
                    break;
                case DOWN_ERROR:
                    // Reuses the pendingIntent from createNotification, so tapping the failure
                    // notice opens DetailChangeActivity.
                    notification.setLatestEventInfo(DownloadFileService.this, file_name, "下载失败，请检查本地网络或者联系系统管理员！", pendingIntent);
                    notificationManager.notify(notification_id, notification);

                    DetailChangeActivity.downTaskList.clear();
                    stopService(updateIntent);
                    break;
                default:
                    DetailChangeActivity.downTaskList.clear();
                    stopService(updateIntent);
                    break;
                }
            }
        };

        final Message message = new Message();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // If createFile left downloadFile null, toString throws a
                    // NullPointerException. The catch below reports that as DOWN_ERROR. A
                    // zero-byte download sends no message at all.
                    long downloadSize = downloadFile(download_url, downloadFile.toString(), file_size);
                    if (downloadSize > 0) {
                        message.what = DOWN_OK;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DetailChangeActivity.downTaskList.clear();
                    message.what = DOWN_ERROR;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
    
    /**
     * Builds the progress notification at 0% with a RemoteViews layout. The same notification_id
     * is used throughout, so each notify replaces the one before it. The manager and notification
     * objects are reused across calls, but contentView is rebuilt each time.
     */
    public void createNotification(){
        if (notificationManager == null) {
            notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        }
        if (notification == null) {
            notification = new Notification();
        }
        notification.icon = R.drawable.icon;
        notification.tickerText = "开始下载";

        contentView = new RemoteViews(this.getPackageName(), R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载");
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = contentView;
        updateIntent = new Intent(this, DetailChangeActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notification_id, notification);
    }

    /**
     * In this method file_name is the full target path, not the field. Every chunk is appended to
     * that file, which is opened with overwrite, and the return value is the total number of bytes
     * written.
     */
    public long downloadFile(String down_url, String file_name, String file_size) throws Exception {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        int down_step = 5;//提示step
        int totalSize;//总大小       
        int downloadCount = 0;//已经下载好的大小       
        int updateCount = 0;//已经通知的百分比
        URL url = new URL(down_url);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);

        // A size passed in by the caller takes priority over Content-Length. A non-numeric value
        // makes parseInt throw NumberFormatException, which the worker thread reports as a
        // failure.
        if(file_size != null && file_size.trim().length() > 0){
            totalSize = Integer.parseInt(file_size);
        } else {
            totalSize = httpURLConnection.getContentLength();
        }

        // Only 404 is checked here. For other error codes, HttpURLConnection.getInputStream throws
        // an IOException.
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        try {
            inputStream = httpURLConnection.getInputStream();
            outputStream = new FileOutputStream(file_name, false);
            byte buffer[] = new byte[1024];
            int readsize = 0;
            while ((readsize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readsize);
                downloadCount += readsize;
                // 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次  
                if ((updateCount == 0) || (int) (downloadCount * 100L / totalSize) - down_step >= updateCount) {
                    updateCount += down_step;
                    contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
                    contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
                    notificationManager.notify(notification_id, notification);
                }
            }
        } finally {
            // This cleanup runs whether or not the loop finishes without an exception.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
        return downloadCount;
    }

    /**
     * Does nothing while external storage is not mounted, which leaves downloadDir and
     * downloadFile as they were. Otherwise it creates the directory and an empty file if they are
     * missing. A failure in createNewFile is only printed.
     */
    public static void createFile(String file_name) {
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            downloadDir = new File(Environment.getExternalStorageDirectory() + "/" + MSurvey.downloadDir);
            downloadFile = new File(downloadDir + "/" + file_name);
            // Rejects names whose canonical path leaves downloadDir, such as "../x". It nulls
            // downloadFile so the download fails instead of writing elsewhere.
            if (!isInsideDir(downloadDir, downloadFile)) {
                downloadFile = null;
                return;
            }
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            if (!downloadFile.exists()) {
                try {
                    downloadFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling directory from matching by prefix. For
            // example, "/sdcard/d/" does not prefix "/sdcard/dx/f".
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public String getMIMEType(File file) {
        String type = "*/*";
        String fName = file.getName();
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
        String MIME_MapTable[][] = { 
                { ".xml", "text/plain" }, 
                { ".pdf", "application/pdf" }, 
                { ".doc", "application/msword" },
                {".docx","application/vnd.openxmlformats-officedocument.wordprocessingml.document"}
                };
        String end = fName.substring(dotIndex, fName.length()).toLowerCase();
        if (end == "")
            return type;
        for (int i = 0; i < MIME_MapTable.length; i++) {
            if (end.equals(MIME_MapTable[i][0]))
                type = MIME_MapTable[i][1];
        }
        return type;
    }
}
