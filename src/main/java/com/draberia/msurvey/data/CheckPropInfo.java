/*
 * Models one damaged property item in a task: query loads a row by _id and taskId and reports
 * whether it existed, listing and bulk deletion work by taskId, and delete removes the item's
 * moneyprop directory from external storage. The directory path uses the taskId and _id fields, so
 * they must hold the item's values before delete is called.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class CheckPropInfo extends DBitem {

	public static final String EXTRA_ID = "PROP_ID";

	private static String[] otherPimaryKey = { "taskId" };
	public long checkPropId;
	public String propId;
	public String chooseId;
	public String submitType;
	public String submitGroupId;
	public String lossItemName;
	public String lossCost;
	public String relevance;
	public String lossDegreeCode;
	public long taskId;
	public String lossSpeciesCode;
	public String lossItemTypeLicenseNo;
	public String rescueFee;
	public String rescueFlag = "";



	/**
	 * Returns false and leaves the fields untouched when no row matches, so callers can use the
	 * result to tell a loaded item from an empty one.
	 */
	public boolean query(final SQLiteDatabase db, long id, long taskId) {
		final String selectStr = "_id = ? AND taskId=?";
		final String[] selectArgs = { String.valueOf(id), String.valueOf(taskId) };
		final Cursor cursor = db.query(getTableName(), null, selectStr,
				selectArgs, null, null, null);
		boolean check = cursor.moveToFirst();
		if (check) {
			fillData(cursor);
		}
		cursor.close();
		return check;
	}

	public static Cursor fetchList(final SQLiteDatabase db, final long id) {
		final String selectStr = "taskId = ? ";
		final String[] selectArgs = { String.valueOf(id) };
		final Cursor cursor = db.query(CheckPropInfo.class.getSimpleName(),
				null, selectStr, selectArgs, null, null, null);
		return cursor;
	}

	public static void deleteAll(final SQLiteDatabase db, long taskId) {

		final String selectStr = "taskId = ? ";
		final String[] selectArgs = { String.valueOf(taskId) };

		db.delete(CheckPropInfo.class.getSimpleName(), selectStr, selectArgs);
	}

	
	public void delete(SQLiteDatabase db, String registNo) {
		// For example, registNo "R1", pathCheck() returning p, taskId 5 and _id 9 give
		// msurvey/R1/p5/moneyprop/9.
		File fMoney = new File(Environment.getExternalStorageDirectory(),"msurvey/" + registNo + "/" + pathCheck() + taskId + "/moneyprop/" + _id);
		deleteFile(fMoney);
	}

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}
	
	/**
	 * Removes depth first, as in CheckCarInfo: contents first, then the directory; a missing path
	 * only prints a message to standard output.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {//判断文件是否存在
			if (file.isFile()) {//判断是否是文件
				file.delete();//删除文件
			} else if (file.isDirectory()) {//否则如果它是一个目录
				File[] files = file.listFiles();//声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
					this.deleteFile(files[i]);//把每个文件用这个方法进行迭代
				}
			}
			file.delete();//删除文件夹
		} else {
			System.out.println("所删除的文件不存在！" + '\n');
		}
	}

}
