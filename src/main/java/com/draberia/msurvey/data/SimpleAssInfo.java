/*
 * Holds one task in the user's task list as a row of the SimpleAssInfo table, keyed by _id
 * together with _group. Counts and page queries filter by user, group, state and the saved flag.
 * Deleting a task also removes the CheckInfo rows under the same id, plus the car or property loss
 * data for non-survey groups. deleteOneOnTrans expects the caller to manage the transaction;
 * deleteOne supplies one.
 */
package com.draberia.msurvey.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SimpleAssInfo extends DBitem {

	/** 非整合 */
	public static final int TASK_SIMPLE = 0;

	/** 整合 */
	public static final int TASK_INTEGRATED = 1;

	/** 未操作 */
	public static final int CALLSTATE_NOTCLICK = 1;

	/** 未联系 */
	public static final int CALLSTATE_NOTCALL = 2;

	/** 已联系 */
	public static final int CALLSTATE_CALLED = 3;

	/** 未保存 */
	public static final int FLAG_NOT_SAVED = 0;
	
	public static final int FLAG_SAVED = 1;

	/** 新任务 */
	public static final int TYPE_NEW = 1;

	/** 退回任务 */
	public static final int TYPE_RETURNED = 2;

	/**完成任务*/
	public static final int TYPE_FINISHED = 3;
	
	/** 查勘 */
	public static final int GROUP_SURVEY = 1;

	/** 定损 */
	public static final int GROUP_SETLOSS = 2;

	/** 打印 */
	public static final int GROUP_PRINT = 3;
	
	/** 定损财产 */
	public static final int SETLOSS_PROP = 1;
	
	/** 定损车 */
	public static final int SETLOSS_CAR = 2;
	
	public String _userId;

	/** 0未阅读 1已阅读 */
	public String _lflag;

	public long _time;

	public String _licenseNo;

	public String _regNo;

	public int _riskLevel;

	public String _remark;

	public String _lossItemName;

	public String _taskNo;

	public int _group;

	/**
	 * New tasks start as not clicked, which is the state getNewCount counts.
	 */
	public int _callState = CALLSTATE_NOTCLICK;

	public int _state;

	public String _taskState;

	public String _dataType;

	/**
	 * -1 matches neither TASK_SIMPLE nor TASK_INTEGRATED until the task is set.
	 */
	public int _integrated = -1;

	public int _integratedStore = -1;

	public String _dBHFlag;

	public String _underWriteFlag;

	public long _checkId = -1;

	public int _saved = FLAG_NOT_SAVED;

	public int _lossItemType;

	public int _readFlag = 0; // 0 未读 1 读取成功

	public int _setlossType;
	
	/** 按id、分组和保存标志查询 */
	public void query(SQLiteDatabase db, long id, int group, int saved) {
		String selection = "_id=? AND _group = ? AND _saved=?";
		String[] selArgs = { String.valueOf(id), String.valueOf(group),
				String.valueOf(saved) };
		Cursor c = db.query(getTableName(), null, selection, selArgs, null,
				null, null, null);
		if (c.moveToFirst())
			fillData(c);
		c.close();
	}

	public boolean query(SQLiteDatabase db, long id, int group) {
		boolean ret = false;
		String selection = "_id=? AND _group = ?";
		String[] selArgs = { String.valueOf(id), String.valueOf(group) };
		Cursor c = db.query(getTableName(), null, selection, selArgs, null,
				null, null, null);
		if (c.moveToFirst()) {
			fillData(c);
			ret = true;
		}
		c.close();
		return ret;

	}

	/**
	 * Counts the user's tasks in a group with _state 1 whose call state is still not clicked.
	 */
	public static int getNewCount(SQLiteDatabase db, String userId, int group) {
		int ret = 0;
		String sql = "SELECT count(*) FROM " + SimpleAssInfo.class.getSimpleName()
				+ " WHERE _userId=? AND _group=? AND _state=1 AND _callState="
				+ CALLSTATE_NOTCLICK;
		String[] selectionArgs = { userId, String.valueOf(group) };
		Cursor c = db.rawQuery(sql, selectionArgs);
		if (c.moveToFirst()) {
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}

	/**
	 * Same filter as getCount, but with _saved = FLAG_SAVED instead of FLAG_NOT_SAVED.
	 */
	public static int getSavedCount(SQLiteDatabase db, String userId, int group,
			int state) {
		int ret = 0;
		String sql = "SELECT count(*) FROM " + SimpleAssInfo.class.getSimpleName()
				+ " WHERE _userId=? AND _group=? AND _state=? AND _saved=" + FLAG_SAVED;
		String[] selectionArgs = { userId, String.valueOf(group),
				String.valueOf(state) };
		Cursor c = db.rawQuery(sql, selectionArgs);
		if (c.moveToFirst()) {
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}

	public static int getCount(SQLiteDatabase db, String userId, int group,
			int state) {
		int ret = 0;
		String sql = "SELECT count(*) FROM " + SimpleAssInfo.class.getSimpleName()
				+ " WHERE _userId=? AND _group=? AND _state=? AND _saved="
				+ FLAG_NOT_SAVED;
		String[] selectionArgs = { userId, String.valueOf(group),
				String.valueOf(state) };
		Cursor c = db.rawQuery(sql, selectionArgs);
		if (c.moveToFirst()) {
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}

	/**
	 * The limit string is "offset , limit", so offset 20 and limit 10 skip 20 rows and return up
	 * to 10. Rows are ordered by _lflag and then _time, both descending. The caller closes the
	 * cursor.
	 */
	public static Cursor fetchList(String userId, SQLiteDatabase db, int group,
			int state, int saved, int offset, int limit) {
		String selection;
		String selArgs[];
		// saved 不是已保存/未保存时不按保存标志过滤
		if (saved != FLAG_SAVED && saved != FLAG_NOT_SAVED) {
			selection = "_userId=? AND _state = ? AND _group = ? ";
			selArgs = new String[] { userId, String.valueOf(state),
					String.valueOf(group) };
		} else {
			selection = "_userId=? AND _state = ? AND _group = ? AND _saved=?";
			selArgs = new String[] { userId, String.valueOf(state),
					String.valueOf(group), String.valueOf(saved) };
		}
		String limitStr = new StringBuilder(String.valueOf(offset)).append(" , ")
				.append(String.valueOf(limit)).toString();
		String descInfo = "_lflag DESC , _time DESC";
		Cursor c = db.query(SimpleAssInfo.class.getSimpleName(), null, selection,
				selArgs, null, null, descInfo, limitStr);
		return c;
	}

	public static void deleteOneOnTrans(SQLiteDatabase db, long id, int group) {
		// The row is loaded before deletion because its _group and _setlossType decide which
		// dependent data to remove afterwards.
		SimpleAssInfo ass = new SimpleAssInfo();
		ass.query(db, id, group);
		String selection = "_id=? AND _group = ?";
		String[] selArgs = { String.valueOf(id), String.valueOf(group) };

		int ret = db.delete(SimpleAssInfo.class.getSimpleName(), selection, selArgs);
		// Dependents are removed only when a task row was actually deleted.
		if (ret > 0) {
			CheckInfo.deleteAll(db, id);
			if (ass._group != GROUP_SURVEY) {
				// Any _setlossType other than SETLOSS_CAR is treated as property.
				if(ass._setlossType == SETLOSS_CAR)
					SetlossCarInfo.deleteAll(db, id);
				else
					SetLossPropInfo.delete(db, id);
			}
		}
	}

	public static void deleteOne(SQLiteDatabase db, long id, int group) {
		// If anything throws before setTransactionSuccessful, endTransaction rolls back all of the
		// deletes together.
		db.beginTransaction();
		try {
			deleteOneOnTrans(db, id, group);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 删除未保存的任务
	public static void delete(SQLiteDatabase db, int group, int state) {
		// Removes unsaved tasks of every user in the group and state; saved tasks are kept, and
		// dependent tables are not touched.
		String selection = "_group = ? AND _state=? "
				+ " AND _saved=" + SimpleAssInfo.FLAG_NOT_SAVED;

		String[] selArgs = { String.valueOf(group), String.valueOf(state) };
		int ret = db.delete(SimpleAssInfo.class.getSimpleName(), selection, selArgs);
		System.out.println("delete:" + ret);
	}

	private static String[] otherPimaryKey = new String[] { "_group", };

	@Override
	public String[] otherPimaryKey() {
		return otherPimaryKey;
	}

	public static final String EXTRA_STATE = "ASS_STATE";

	public static final String EXTRA_GROUP = "ASS_GROUP";

	public static final String EXTRA_SAVED = "ASS_SAVED";

	public static final String EXTRA_ID = "ASS_ID";

	public static final String EXTRA_TYPE = "ASS_TYPE";

	/**
	 * Loads the task from group 1 (GROUP_SURVEY), marks it simple in both integration fields and
	 * saves it back.
	 */
	public static void update(SQLiteDatabase db,int info,long id){
		SimpleAssInfo assInfo = new SimpleAssInfo();
		assInfo.query(db, id, 1);
		assInfo._integratedStore = SimpleAssInfo.TASK_SIMPLE;
		assInfo._integrated = SimpleAssInfo.TASK_SIMPLE;
		assInfo.saveToDB(db);
	}
}
