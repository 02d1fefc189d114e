/*
 * Records the photos taken for a task, with path, capture address, time, coordinates and an upload
 * flag, in the table named after this class. insert takes the task id, location and time from an
 * ImageToolInfo. Both insert and updateIndexData close the database they are given, so a caller
 * needs a freshly opened SQLiteDatabase for any later call. The search methods return open Cursors
 * for the caller to close.
 */
package com.draberia.msurvey.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draberia.msurvey.util.ImageToolInfo;

public class ImageInfo extends DBitem{
	private static String[] otherPimaryKey =  {"taskId"};
	// 任务ID
	public long taskId;
	// 图片ID
	public String image_id;
	//图片路径
	public String image_path;
	//图片拍照地址
	public String image_address;
	//图片拍照时间
	public String image_time;
	//图片拍照经度
	public String longitude;
	//图片拍照纬度
	public String latitude;
	//图片上传状态 0 未上传 1 已上传
	public int flag;
	
	 
	// 插入  taskId 任务的ID    
	// image_id 图片的序号id  
	// image_path  图片的路径
	public static void insert(SQLiteDatabase db,String image_id,String image_path,ImageToolInfo info,int flag) {
		ContentValues cv = new ContentValues();
		// The task id comes from info, not from a separate argument.
		cv.put("taskId",info.getTaskId());
		cv.put("image_id",image_id);
		cv.put("image_path",image_path);
		cv.put("image_address",info.getImage_address());
		cv.put("image_time",info.getImage_time());
		cv.put("longitude",info.getLongitude());
		cv.put("latitude",info.getLatitude());
		cv.put("flag",flag);
		db.insert(ImageInfo.class.getSimpleName(), null, cv);
		// The passed handle is closed here, so it cannot be used again after insert returns.
		db.close();
	}
	
	 
	//查询   taskId 任务的ID    
	//查询图片的信息  得到的信息 用id 升序排列
	public static Cursor search(SQLiteDatabase db,long taskId) {
		String selection = "taskId = ? ";
		String[] selectionArgs = new String[] { taskId+""};
		Cursor c = db.query(ImageInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null, " image_id asc ");
		return c;
	}
	
	 
	//查询   taskId 任务的ID  其中 id的 值 是 1 
	public static Cursor search(SQLiteDatabase db,long taskId,String image_path) {
		String selection = "taskId = ? AND image_path = ? AND image_id = ? ";
		// image_id is fixed to "1", so only that image id is matched for the given path.
		String[] selectionArgs = new String[] { taskId+"", image_path,"1"};
		Cursor c = db.query(ImageInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null,null);
		return c;
	}
	
	public static Cursor searchIndex(SQLiteDatabase db,long taskId,String flag) {
		// The flag argument is compared against the image_path column, not against flag.
		String selection = "taskId = ? AND image_path = ?";
		String[] selectionArgs = new String[] { taskId+"", flag};
		Cursor c = db.query(ImageInfo.class.getSimpleName(), null, selection,
				selectionArgs, null, null,null);
		return c;
	}
	
	/**
	 * 更新图片的数据
	 * @param db
	 * @param taskId
	 * @param path
	 * @param id
	 * @param time
	 */
	public static void updateIndexData(SQLiteDatabase db,long taskId,String path,String id,long time) {
		ContentValues cv = new ContentValues();
		// Only image_time changes; time is a long here, whereas insert stores whatever
		// info.getImage_time() returns.
		cv.put("image_time", time);
		String[] args = new String[] { taskId+"", path,id};
		String where = "taskId = ? AND image_path = ? AND image_id = ?";
		db.update(ImageInfo.class.getSimpleName(), cv, where, args);
		// Closes db just as insert does.
		db.close();
	}

	
	//删除 
	public static void delete(SQLiteDatabase db,long taskId) {
		// Removes every image row of the task.
		String whereClause = "taskId = ? ";
		String[] whereArgs = new String[] { taskId +"" };
		db.delete(ImageInfo.class.getSimpleName(), whereClause, whereArgs);
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

}
