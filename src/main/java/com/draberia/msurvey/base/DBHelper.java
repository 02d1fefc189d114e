/*
 * Opens the app's SQLite database msurvey.db at schema version 283 and builds its tables by
 * calling createTable on a new instance of each data class. SQLiteOpenHelper calls onCreate when
 * the database file is first created and onUpgrade when an existing file has a lower version;
 * onUpgrade here simply runs onCreate again on the same database. Tables are created in the order
 * listed, so any table whose statement depends on another must come after it.
 */
package com.draberia.msurvey.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draberia.msurvey.data.BrandInfo;
import com.draberia.msurvey.data.CheckCarInfo;
import com.draberia.msurvey.data.CheckDutyInfo;
import com.draberia.msurvey.data.CheckDutyRevleInfo;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.CheckPropInfo;
import com.draberia.msurvey.data.DamageHistoryInfo;
import com.draberia.msurvey.data.DicInfo;
import com.draberia.msurvey.data.DocImprove;
import com.draberia.msurvey.data.DocInfo;
import com.draberia.msurvey.data.DocumentInfo;
import com.draberia.msurvey.data.ImageInfo;
import com.draberia.msurvey.data.InsuredPeopleInfo;
import com.draberia.msurvey.data.PeopleRegistInfo;
import com.draberia.msurvey.data.PolicyInfo;
import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetLossPropItemInfo;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.data.SubrogationInfo;

/**
 * 初始化数据库
 */
public class DBHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "msurvey.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
	 * is opened.
	 */
	private static final int DATABASE_VERSION = 283;

	public DBHelper(Context context)
	{
		// A null CursorFactory makes SQLiteOpenHelper use the default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//创建各种表
		new BrandInfo().createTable(db);
		new SubrogationInfo().createTable(db);
		new InsuredPeopleInfo().createTable(db);
		new PeopleRegistInfo().createTable(db);
		new SetLossPartInfo().createTable(db);
		new SetLossAccInfo().createTable(db);
		new SetLossRepairInfo().createTable(db);

		new PeopleRegistInfo().createTable(db);

		new SetlossCarInfo().createTable(db);

		new CheckPropInfo().createTable(db);
		new CheckCarInfo().createTable(db);

		new DamageHistoryInfo().createTable(db);

		// PolicyInfo rows provide the startTime and endTime that the registration screen compares
		// against the damage time.
		new PolicyInfo().createTable(db);

		new SimpleAssInfo().createTable(db);

		new CheckInfo().createTable(db);
		new CheckDutyInfo().createTable(db);
		new SetLossPropInfo().createTable(db);
		new SetLossPropItemInfo().createTable(db);
		new DocumentInfo().createTable(db);
		new DocImprove().createTable(db);
		new DocInfo().createTable(db);
		new CheckDutyRevleInfo().createTable(db);
		new ImageInfo().createTable(db);
		new DicInfo().createTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrading re-runs every createTable call; whether existing tables and rows survive
		// depends on the statements inside each data class's createTable.
		onCreate(db);
	}
}
