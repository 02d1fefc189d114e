/*
 * Deletes survey data older than a day chosen on a date picker, both from the local SQLite
 * database and from the msurvey folder on external storage. Tapping the toolbar item runs clean(),
 * which turns the picked day into a millisecond cutoff on the UI thread. It then runs four cleanup
 * steps on an AsyncTask background thread. A progress dialog covers the work, and a toast naming
 * the day follows when it ends.
 */
package com.draberia.msurvey;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.widget.ToolBarItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AssignmentCleanActivity extends BaseActivity {

	private ToolBarItem mClean;

	DateFormat fmtDateAndTime = DateFormat.getDateTimeInstance();
	/**
	 * Written by clean() on the UI thread before the task starts, and read back in onPostExecute
	 * for the completion toast.
	 */
	private String mDateString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assignmentclean);
		setTitle(R.string.ckean_title);
		mClean = new ToolBarItem(this, R.string.ok);
		addToolBarItem(mClean);
		addBackToolBarItem();
		setListener();
	}

	/**
	 * Removes saved assignment rows (_saved=1) whose _time is before the cutoff, together with
	 * their dependent detail rows, as one all-or-nothing transaction.
	 */
	private void cleanTask(long time) {
		SQLiteDatabase db = getDBHelper().getWritableDatabase();
		String whereClause = "_time < ? AND _saved=1";
		String[] whereArgs = { String.valueOf(time) };
		Cursor cursor = null;
		try {
			// The child deletes and the parent delete share one transaction, so a failure part-way
			// leaves no orphaned or half-deleted assignment.
			db.beginTransaction();

			cursor = db.query(SimpleAssInfo.class.getSimpleName(), null,
					whereClause, whereArgs, null, null, null);
			int count = cursor.getCount();

			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				SimpleAssInfo simpleAssInfo = new SimpleAssInfo();
				simpleAssInfo.fillData(cursor);
				// 删除 check_info 和 setloss_car_info或setloss_prop_info
				if (simpleAssInfo._group == 1) {
					// Group 1 owns only CheckInfo rows. Group 2 also owns setloss rows, car rows
					// when _setlossType is 2 and property rows otherwise. Any other group has no
					// child deletes, but its parent row is still removed below.
					CheckInfo.deleteAll(db, simpleAssInfo._id);
				} else if (simpleAssInfo._group == 2) {
					CheckInfo.deleteAll(db, simpleAssInfo._id);
					if (simpleAssInfo._setlossType == 2) {
						SetlossCarInfo.deleteAll(db, simpleAssInfo._id);
					} else {
						SetLossPropInfo.delete(db, simpleAssInfo._id);
					}
				}
			}

			// The cursor is closed and nulled before the bulk delete, so the finally block does
			// not close it a second time.
			cursor.close();
			cursor = null;

			// Reuses the same where clause and arguments, so inside the transaction it removes
			// exactly the rows iterated above.
			db.delete(SimpleAssInfo.class.getSimpleName(), whereClause,
					whereArgs);

			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Without setTransactionSuccessful having run, this rolls back every delete made
			// above.
			db.endTransaction();
		}
	}

	/**
	 * 清理图片,录音
	 * 
	 * @param time
	 */
	private void cleanImg(long time) {
		// Only first-level subfolders of msurvey are considered. Plain files in msurvey and the
		// "db" folder are never removed.
		File imgList = new File(Environment.getExternalStorageDirectory(),
				"msurvey");
		if (imgList.exists()) {
			File[] listFile = imgList.listFiles();
			if (listFile != null && listFile.length != 0) {
				for (int i = 0; i < listFile.length; i++) {
					if (listFile[i].isDirectory()) {
						if (!"db".equals(listFile[i].getName())) {
							// File.lastModified returns 0 when the time cannot be read, so such a
							// folder counts as older than any cutoff.
							long time_file = listFile[i].lastModified();
							if (time_file < time) {
								CheckCarInfo checkCarInfo = new CheckCarInfo();
								// The folder name is the last element of the split, whatever the
								// depth of the storage root. A folder named "file" is kept.
								String[] files = listFile[i].getPath().split("/");
								System.out.println(listFile[i].getPath());
								// Both branches apply the same "file" name check.
								if("mnt".equals(files[1])) {
									if(!"file".equals(files[files.length - 1])) {
										checkCarInfo.deleteFile(listFile[i]);
									}
								} else {
									if(!"file".equals(files[files.length - 1])) {
										checkCarInfo.deleteFile(listFile[i]);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Must run on the UI thread, because it reads the DatePicker before handing the cutoff to the
	 * background task.
	 */
	private void clean() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final DatePicker picker = (DatePicker) findViewById(R.id.assclean_date);

		// Clearing focus commits any value still being typed into the picker, so the getters below
		// see it.
		picker.clearFocus();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, picker.getYear());
		cal.set(Calendar.MONTH, picker.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
		cal.set(Calendar.HOUR_OF_DAY, 23); // 这里用24，则会清楚的是第二天0点前的所有数据
		mDateString = sdf.format(cal.getTime());
		// Only the hour is forced. Minutes and seconds keep the current clock, so the cutoff falls
		// within the 23:00 hour of the picked day.
		final long time = cal.getTime().getTime();

		showProgress("正在清理...");

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// cleanOcrRegNo runs before cleanTask, because cleanTask deletes the assignment
				// rows it needs to read.
				cleanOcrRegNo(time);//核销
				cleanImg(time);//图片
				cleanTask(time);//案件信息
				cleanRecorder(time);//录音
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				hideProgress();
				showToast(mDateString + "日及之前的任务及图片已删除完成", 0);
			}
		}.execute();

	}

	private void setListener() {
		mClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clean();
			}
		});

	}

	/**
	 * 清理录音
	 * 
	 * @param time
	 */
	private void cleanRecorder(long time) {
		// Deletes only .3gp files directly inside msurvey/audio that were last modified before the
		// cutoff. Subfolders are skipped.
		File folder = new File(Environment.getExternalStorageDirectory(),
				"msurvey/audio/");
		if (folder.exists()) {
			File[] listFile = folder.listFiles();
			if (listFile.length != 0) {
				for (int i = 0; i < listFile.length; i++) {
					if (!listFile[i].isDirectory()) {
						if (listFile[i].getName().endsWith(".3gp")) {
							long time_file = listFile[i].lastModified();
							if (time_file < time) {
								listFile[i].delete();
							}
						}

					}
				}
			}
		}
	}
	/**
	 * 在核销的案件中删除 单号信息
	 * @param time 需要删除核销时间的单号
	 */
	private void cleanOcrRegNo(long time) {
		// Unlike cleanTask, it has no _saved filter: every assignment with _time before the cutoff
		// has clearAllOcrRegNo called with its id as a string. No rows are deleted here.
		SQLiteDatabase db = getDBHelper().getWritableDatabase();
		String whereClause = "_time < ? ";
		String[] whereArgs = { String.valueOf(time) };
		Cursor cursor = null;
		try {
			db.beginTransaction();

			cursor = db.query(SimpleAssInfo.class.getSimpleName(), null,
					whereClause, whereArgs, null, null, null);
			int count = cursor.getCount();

			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				SimpleAssInfo simpleAssInfo = new SimpleAssInfo();
				simpleAssInfo.fillData(cursor);
				//清除 _id信息
				clearAllOcrRegNo(simpleAssInfo._id + "");
			}
			cursor.close();
			cursor = null;

			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
	}
}
