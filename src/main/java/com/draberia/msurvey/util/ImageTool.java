/*
 * Saves bitmaps as JPEG files under a folder on external storage, and cuts, scales, stacks and
 * size-limits bitmaps in memory. Each save method follows the same path: it creates the target
 * folder, picks a file name, writes through writeJpeg, recycles the input bitmap and remembers the
 * file in currentPic for getcurrentFile. A failed write is rethrown as a RuntimeException before
 * the bitmap is recycled. The database-aware saveImage overload also records an ImageInfo row,
 * with settings read from an ImageToolInfo, and stamps the EXIF date on the written file.
 */
package com.draberia.msurvey.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.ImageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 图片处理工具类
 * @ClassName: ImageTool 
 */
public class ImageTool extends BaseActivity{
	/**
	 * 图像质量
	 */
	public static final int QUALITY = 80;
	/**
	 * Cap on how many ImageInfo rows the recording saveImage creates for one task id; once a task
	 * has this many, further photos are saved but not recorded.
	 */
	private static final int TOTAL = 5;
	/**
	 * 上次拍照文件
	 */
	private static File currentPic; 
	/**
	 * 切割图片，减少尺寸
	 * @param bmp  位图
	 * @param left  左
	 * @param top  上
	 * @param right 右
	 * @param bottom 下 
	 * @return 切割后的位图
	 */
	public static Bitmap imageCut(Bitmap bmp, int left, int top,int right,int bottom) {
		// Bounds are inclusive on both ends, so left 10 and right 19 give a width of 10.
		int resultWidth = right - left + 1;
		int resultHeight = bottom - top + 1;
		int[] colors = new int[resultWidth * resultHeight];
	    // Pixels are copied out before the source is recycled below. After this call the caller's
	    // bitmap is no longer usable, and the result is always ARGB_8888.
	    bmp.getPixels(colors, 0, resultWidth, left, top, resultWidth, resultHeight);
	    if (!bmp.isRecycled()) {
            bmp.recycle();
        }
	    return Bitmap.createBitmap(colors, resultWidth, resultHeight,Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * 压缩图像
	 * @param bmp  位图
	 * @param iWidth 新的图像宽
	 * @param iHeight  新的图像高
	 * @return
	 */
	public static Bitmap imageZoom(Bitmap bmp, int iWidth, int iHeight) {
		int imageHeight = bmp.getHeight();
		int imageWidth = bmp.getWidth();
		float scaleW = 1;
		float scaleH = 1;
		// Each axis gets its own factor, target over current, so the aspect ratio is not kept. For
		// example, 1920x1080 scaled to 960x540 gives 0.5 on both axes.
		double scalex = (float) iWidth / imageWidth;
        double scaley = (float) iHeight / imageHeight;
        scaleW *= scalex;
        scaleH *= scaley;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(bmp, 0, 0, imageWidth, imageHeight, matrix,true);
	}

	/**
	 * 合并图片
	 * @param bmps
	 * @return
	 */
	public static Bitmap imageMerge(Bitmap[] bmps) {
		// An all-white 960x80 pixel block, used to stand in for null entries. Those entries are
		// replaced in the caller's array itself.
		int bmp_null[] = new int[960 * 80];
	    for(int j = 0;j<960 * 80;j++)
	      bmp_null[j] = 0xffffffff;
	    
	    
	    for(int i = 0;i<bmps.length;i++)
	    {
           if(bmps[i] == null)
           {
        	   bmps[i]=Bitmap.createBitmap(960, 80, Bitmap.Config.ARGB_8888);
        	   bmps[i].setPixels(bmp_null, 0, 960, 0, 0, 960, 80);
           }
        }
		
		
		//拼接后图像的尺寸
		//分界线高度
		int devideLineHeight = 5;
		//拼接后图像的宽和高
		int reWidth = 0;
		int reHeight = 0;
		// Height is the sum of all bitmap heights plus one divider between each pair. For example,
		// three 80-pixel strips give 80*3 + 5*2 = 250.
		for(int i = 0;i<bmps.length;i++)
		{
			if(i!=bmps.length - 1)
			{
				if(bmps[i].getWidth()>reWidth)
					reWidth = bmps[i].getWidth();
				reHeight =reHeight + bmps[i].getHeight() + devideLineHeight;
			}
			else
			{
				if(bmps[i].getWidth()>reWidth)
					reWidth = bmps[i].getWidth();
				reHeight = reHeight + bmps[i].getHeight();
				
			}
				
		}
		// The measured width is overridden, so the result is always 960 wide whatever the inputs
		// are.
		reWidth = 960;
		
		Log.i("Width & Height", "******* "+reWidth+" * "+reHeight+" ********");
		
		
		// Divider pixels are opaque red in ARGB.
		int[] devideLine = new int[reWidth * devideLineHeight];
		for(int i = 0;i<reWidth * devideLineHeight;i++)
			devideLine[i] = 0XFFFF0000;
		
		
		Bitmap reBmp = Bitmap.createBitmap(reWidth, reHeight, Bitmap.Config.ARGB_8888);
		
		
		// The canvas is filled with opaque white first, so any area that a narrower bitmap leaves
		// uncovered stays white.
		int[] init = new int[reWidth * reHeight];
		for(int i=0;i<reWidth * reHeight;i++)
			init[i] = 0xffffffff;
		reBmp.setPixels(init, 0, reWidth, 0, 0, reWidth, reHeight);
		
		
		// Vertical write position. It advances by each bitmap's height, plus the divider height
		// after every bitmap except the last.
		int initY = 0;
		//写入图像
		int bitmaps_Size = bmps.length;
		for(int i = 0;i<bitmaps_Size;i++ )
		{
			int iWidth = bmps[i].getWidth();
			int iHeight = bmps[i].getHeight();
			int[] iBuf = new int[iWidth * iHeight];
			bmps[i].getPixels(iBuf, 0, iWidth, 0, 0, iWidth, iHeight);
			if(i!=bitmaps_Size-1)
			{
				reBmp.setPixels(iBuf, 0, iWidth, 0, initY, iWidth, iHeight);
				initY += iHeight;
				reBmp.setPixels(devideLine, 0, reWidth, 0, initY, reWidth, devideLineHeight);
				initY += devideLineHeight;
			}
			else
			{
				reBmp.setPixels(iBuf, 0, iWidth, 0, initY, iWidth, iHeight);
			}
			// Every input bitmap, including the white ones created here for null entries, is
			// recycled once its pixels have been copied.
			if(bmps[i].isRecycled()==(boolean)false)
				bmps[i].recycle();
		}
		return reBmp;
	}
	
	
	/** Writes bmp to file as a JPEG of the given quality, closing the file also when that fails. */
	public static void writeJpeg(Bitmap bmp, File file, int quality) throws IOException {
		FileOutputStream bos = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	/** Writes bmp as writeJpeg does; a file that could not be written is deleted. */
	public static void writeJpegOrDelete(Bitmap bmp, File file, int quality) throws IOException {
		boolean written = false;
		try {
			writeJpeg(bmp, file, quality);
			written = true;
		} finally {
			if (!written) {
				file.delete();
			}
		}
	}

	/**
	 * 将bmp图像保存为jpg格式的文件并且将文件保存到SD卡中
	 */
	public static void saveImage(Bitmap bmp,String path,String filename,int quality) {
		// 保存文件并当前文件交换
		callTime();
		if (bmp != null) {
			try {
				File f = new File(Environment.getExternalStorageDirectory(),
						"msurvey/" + path);
				if (!f.exists()) {
					f.mkdirs();
				}
				// Cleared before numbering, so if getMaxNumber throws, getcurrentFile returns null
				// rather than the previous photo.
				currentPic = null;
				//l取出文件夹中现在所有文件的最大后缀 +1
				String id = String.valueOf(getMaxNumber(f));
				currentPic = new File(f,filename +"-"+id+"-picc"+ ".jpg");
				writeJpeg(bmp, currentPic, quality);
			} catch (Exception e) {
				e.printStackTrace();
				// The caller's failure path runs instead of going on with an unwritten file.
				throw new RuntimeException(e);
			}
		}
		// The bitmap is recycled after a save; a failed one has thrown to the caller.
		if (bmp != null && bmp.isRecycled() == (boolean) false)
			bmp.recycle();
	}
	
	/**
	 * Same as the plain saveImage, with a caller-chosen number, an ImageInfo record for group-1
	 * photos and an EXIF date stamp.
	 */
	public static void saveImage(final SQLiteDatabase db,Bitmap bmp,String path,String filename,int quality,int fixedId,final ImageToolInfo imageToolInfo,int retakeFlag) {
		// 保存文件并当前文件交换
		callTime();
		if (bmp != null) {
			try {
				File f = new File(Environment.getExternalStorageDirectory(),
						"msurvey/" + path);
				if (!f.exists()) {
					f.mkdirs();
				}
				currentPic = null;
				//l取出文件夹中现在所有文件的最大后缀 +1
				String id = String.valueOf(getMaxNumber(f));
				// A fixedId of 0 or more replaces the computed number. Because FileOutputStream
				// truncates, an existing file with that name is overwritten.
				if(fixedId>-1){
					id = String.valueOf(fixedId);
				}
				currentPic = new File(f,filename +"-"+id+"-picc"+ ".jpg");
				writeJpeg(bmp, currentPic, quality);
				// 图片组为1且不是重拍时，记录图片信息（最多TOTAL条）
				if(1 == imageToolInfo.getmGroup()&&retakeFlag!=1){
					// The existing row count decides the new sequence number. For example, 0 rows
					// give "1" and 3 rows give "4"; at TOTAL rows or more, nothing is recorded.
					Cursor cursor = ImageInfo.search(db,imageToolInfo.getTaskId());
					if(cursor==null||cursor.getCount()==0){
						// The insert is posted, not run here. It therefore happens after this
						// method returns, on the calling thread's Looper, which that thread must
						// have.
						takeImageInfo(db,"1",currentPic.getAbsolutePath(),imageToolInfo);
					}else{
						if(TOTAL>cursor.getCount()){
                        int a = cursor.getCount();
						   a++;
						   takeImageInfo(db,String.valueOf(a),currentPic.getAbsolutePath(),imageToolInfo);
						}
					}
					if(cursor!=null){
						cursor.close();
					}
				} 
				if(currentPic.exists()){
					// Runs after the JPEG is fully written and closed, because the EXIF update
					// rewrites the file in place.
					setDate(currentPic.getAbsolutePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The caller's failure path runs instead of going on with an unwritten file.
				throw new RuntimeException(e);
			}
		}
		if(bmp != null && bmp.isRecycled()==(boolean)false)
			bmp.recycle();
	}
	//记录图片信息到数据库
	private static void takeImageInfo(final SQLiteDatabase db,final String id, final String image_path, final ImageToolInfo toolInfo) {
	new Handler().post(new Runnable() {
		@Override
		public void run() {
			/*isImageTime 
			  2->已标记经纬度信息
			  1->已标记地址信息
			  0->没有标记位置信息
			*/
			int isImageTime = 0;
			// The address takes precedence: with both an address and coordinates the flag is 1.
			// Latitude and longitude count only when both are non-empty.
			if(toolInfo.getImage_address()!=null&&toolInfo.getImage_address().length()!=0){
				isImageTime = 1;
			}else{
				if(toolInfo.getLatitude()!=null&&toolInfo.getLatitude().length()!=0&&(toolInfo.getLongitude()!=null&&toolInfo.getLongitude().length()!=0)){
					isImageTime = 2;
				}		
			}
			ImageInfo.insert(db,id,image_path,toolInfo,isImageTime);
		}
	
	  });	
	}
	/*
	 * 给照片添加EXIF信息
	 */
	public static void  setDate(String filename){
		ExifInterface exifInterface;
		try {
			// An IOException is only logged, so a failed EXIF update leaves the JPEG as it was
			// written.
			exifInterface = new ExifInterface(filename);
			// The stored value is the current time in the EXIF form yyyy:MM:dd HH:mm:ss.
			exifInterface.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
			exifInterface.saveAttributes();
			} 
		catch (IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 将bmp图像保存为jpg格式的文件并且将文件保存到SD卡中
	 */
	public static void savePartImage(Bitmap bmp,String path,String filename,int quality) {
		// 保存文件并当前文件交换
		callTime();
		if (bmp != null) {
			try {
				File f = new File(Environment.getExternalStorageDirectory(),
						"msurvey/" + path);
				if (!f.exists()) {
					f.mkdirs();
				}
				currentPic = null;
				// The name is used as given, without a number, so saving twice with the same name
				// overwrites the file.
				currentPic = new File(f,filename +".jpg");
				writeJpeg(bmp, currentPic, quality);
			} catch (Exception e) {
				e.printStackTrace();
				// The caller's failure path runs instead of going on with an unwritten file.
				throw new RuntimeException(e);
			}
		}
		if (bmp != null && bmp.isRecycled() == (boolean) false)
			bmp.recycle();
	}
	
	
	/**
	 * 返回拍照的文件名
	 * @return 文件路径
	 */
	public static File getcurrentFile(){
		// Returns the file chosen by whichever save method ran last. It is shared by all of them
		// and is null before the first save.
		return currentPic;
	}
	
	/**
	 * 获取文件夹下的文件后缀-的最大值
	 * @param file
	 * @return
	 */
	private static int getMaxNumber(File file) {
		// An empty folder yields 1.
		int number=1;
		File[] files = file.listFiles();
		if (files.length != 0) {
			// 磁盘上已有文件
			ArrayList<Integer> al = new ArrayList<Integer>();
			String[] strId;
			for (int index = 0; index < files.length; index++) {
				// Every name in the folder is expected to hold an integer between its first and
				// second '-'. For example, a-3-picc.jpg and a-7-picc.jpg give 8.
				strId = files[index].getName().split("-");
				al.add(Integer.valueOf(strId[1]));
			}
			Collections.sort(al);
			number = al.get(al.size() - 1) + 1;
		}
		return number;
	}
	
	/**
	 * 返回系统时间的字符串，时间串中无空格
	 * @return
	 */
	public static String callTime(){
		long backTime = new Date().getTime();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(backTime));
		int year = cal.get(cal.YEAR);
		int month = cal.get(cal.MONTH) + 1; // Jan = 0, Feb = 1,
											// ...,Dec = 11
		int date = cal.get(cal.DATE); // same as day of month (1 - 31)
		int hour = cal.get(cal.HOUR_OF_DAY);
		int minute = cal.get(cal.MINUTE);
		int second = cal.get(cal.SECOND);
		// Fields are joined without separators or zero padding, so month 3 appears as "3", not
		// "03".
		String time=""+year+month+date+hour+minute+second;
		Log.i("CurrentTime", "^^^^^^^^^^^^^" + time + "^^^^^^^^^^^^^");
		return time;
		}
	
	/**
	 * 将bmp图像保存为jpg格式的文件并且将文件保存到SD卡中
	 */
	public static void saveOcrImage(Bitmap bmp,String path,String filename,int quality,int a) {
		
		if (bmp != null) {
			try {
				// Unlike the other save methods, the path is taken relative to the external
				// storage root rather than the msurvey folder.
				File f = new File(Environment.getExternalStorageDirectory(),
						  path);
				if (!f.exists()) {
					f.mkdirs();
				}
				currentPic = null;
				
				System.out.println("filename"+filename);
				
				currentPic = new File(f,filename  + ".jpg");
				writeJpeg(bmp, currentPic, quality);
			} catch (Exception e) {
				e.printStackTrace();
				// The caller's failure path runs instead of going on with an unwritten file.
				throw new RuntimeException(e);
			}

		}
		if (bmp != null && bmp.isRecycled() == (boolean) false)
			bmp.recycle();
	}
	/*
	 * 将图片压缩到100k以内
	 */
	public static Bitmap compressImage(Bitmap image) {  
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
        int options = 100;  
        // Integer division means the loop stops once the size is below 101 KiB; up to 103423 bytes
        // passes.
        while ( baos.toByteArray().length / 1024>100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩         
            baos.reset();//重置baos即清空baos  
            // The first pass encodes again at 100, so the qualities tried are 100, 100, 90, 80 and
            // so on. For example, if 100 gives 300 KiB, 90 gives 150 and 80 gives 90, the bytes
            // returned are those from quality 80.
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
            options -= 10;//每次都减少10  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片  
        return bitmap;  
          
    } 

}
