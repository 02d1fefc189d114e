/*
 * Maps a subclass's public instance fields of type String, int, long or double onto an SQLite
 * table by reflection. columns() picks those fields, and createTable, saveToDB and fillData all
 * walk that same list, so schema, stored values and read-back match by field name. createTable
 * must run before saving or querying so that the table exists. A subclass widens the primary key
 * by overriding otherPimaryKey.
 */
package com.draberia.msurvey.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据表基类：表名为类的简单名，列为 public 的 String/int/long/double 字段，
 * 主键为 _id 加 otherPimaryKey() 列出的列。
 */
public abstract class DBitem implements Serializable {

	public long _id;

	/** 与 _id 一起组成主键的列 */
	public String[] otherPimaryKey() {
		return new String[0];
	}

	public String getTableName() {
		return getClass().getSimpleName();
	}

	/** 核损模式下照片目录在任务号前加的前缀（BaseActivity.pathCheck() 也用它） */
	public static String pathCheck() {
		return Config.CHECK_LOSS ? "checksum/" : "";
	}

	private List<Field> columns() {
		List<Field> list = new ArrayList<Field>();
		for (Field f : getClass().getFields()) {
			Class<?> t = f.getType();
			// Static fields and all other types, such as boolean or Integer, are skipped, so they
			// are neither stored nor loaded.
			if (!Modifier.isStatic(f.getModifiers()) && (t == String.class || t == int.class
					|| t == long.class || t == double.class))
				list.add(f);
		}
		return list;
	}

	public void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
		for (Field f : columns()) {
			Class<?> t = f.getType();
			sb.append(f.getName()).append(t == String.class ? " TEXT, " : t == double.class ? " REAL, " : " INTEGER, ");
		}
		sb.append("PRIMARY KEY (_id");
		// _id already opens the key, so a repeat listed by otherPimaryKey is dropped; for example
		// {"_id","no"} gives PRIMARY KEY (_id, no).
		for (String k : otherPimaryKey())
			if (!"_id".equals(k))
				sb.append(", ").append(k);
		db.execSQL(sb.append("))").toString());
	}

	public void saveToDB(SQLiteDatabase db) {
		saveToDB(db, true);
	}

	/** replace 为 false 时已有同主键的行保持不变 */
	public void saveToDB(SQLiteDatabase db, boolean replace) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : columns()) {
				Object v = f.get(this);
				if (v == null)
					cv.putNull(f.getName());
				else
					cv.put(f.getName(), v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insertWithOnConflict(getTableName(), null, cv, replace ? SQLiteDatabase.CONFLICT_REPLACE
				: SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** 按游标当前行中存在的列填充字段 */
	public void fillData(Cursor c) {
		try {
			for (Field f : columns()) {
				int i = c.getColumnIndex(f.getName());
				// A field whose column is absent from the cursor keeps its current value, so a
				// narrow projection fills only the columns it selected.
				if (i < 0)
					continue;
				Class<?> t = f.getType();
				if (t == String.class)
					f.set(this, c.getString(i));
				else if (t == int.class)
					f.setInt(this, c.getInt(i));
				else if (t == long.class)
					f.setLong(this, c.getLong(i));
				else
					f.setDouble(this, c.getDouble(i));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** 按 _id 读取一行，找不到时返回 false 且字段不变 */
	public boolean query(SQLiteDatabase db, long id) {
		Cursor c = db.query(getTableName(), null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		boolean ret = c.moveToFirst();
		if (ret)
			fillData(c);
		c.close();
		return ret;
	}

	/** 清空本表 */
	public void deleteAll(SQLiteDatabase db) {
		db.delete(getTableName(), null, null);
	}
}
