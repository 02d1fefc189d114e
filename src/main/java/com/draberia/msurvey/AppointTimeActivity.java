/*
 * Records the time agreed with the customer after a call. It shows the contact name, number and
 * call length from the shared CheckInfo, and lets the user pick a date and then a time into one
 * Calendar. On OK it stores that moment in CheckInfo.pointTime, saves it, and marks the task as
 * called before closing. The Calendar starts at the current time, so the seconds and milliseconds
 * of that moment stay in the saved value.
 */
package com.draberia.msurvey;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.widget.ToolBarItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 约定时间：通话后记下与客户约定的时间（CheckInfo.pointTime），任务记为已联系
 */
public class AppointTimeActivity extends BaseActivity {

	private TextView mTime;
	private Calendar mCal = Calendar.getInstance();
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_time);
		setTitle(R.string.appoint_time_title);
		// Call length is in seconds. Up to 60 it shows as seconds alone, so 60 gives "60秒". Above
		// 60 it shows as minutes and seconds, so 125 gives "2分5秒".
		CheckInfo info = getGlobalCheckInfo();
		((TextView) findViewById(R.id.appoint_people_name)).setText(info.linkerName);
		((TextView) findViewById(R.id.appoint_telephone_number)).setText(info.linkerMobile);
		((TextView) findViewById(R.id.appoint_connect_time)).setText(info.phoneTime <= 60 ? info.phoneTime + "秒"
				: info.phoneTime / 60 + "分" + info.phoneTime % 60 + "秒");
		mTime = (TextView) findViewById(R.id.appoint_time);
		mTime.setText(mFormat.format(mCal.getTime()));
		mTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AppointTimeActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// Only the date changes here and hour and minute are kept. The time dialog
						// opens next, seeded from the same Calendar.
						mCal.set(year, month, day);
						new TimePickerDialog(AppointTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hour, int minute) {
								mCal.set(Calendar.HOUR_OF_DAY, hour);
								mCal.set(Calendar.MINUTE, minute);
								mTime.setText(mFormat.format(mCal.getTime()));
							}
						}, mCal.get(Calendar.HOUR_OF_DAY), mCal.get(Calendar.MINUTE), true).show();
					}
				}, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		// The default toolbar is cleared so that OK comes before the back button.
		clearToolBar();
		ToolBarItem ok = new ToolBarItem(this, R.string.appoint_time_ok);
		addToolBarItem(ok);
		addBackToolBarItem();
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 约定时间存入查勘信息，任务记为已联系
				SQLiteDatabase db = getDBHelper().getWritableDatabase();
				CheckInfo info = getGlobalCheckInfo();
				info.pointTime = mCal.getTimeInMillis();
				info.saveToDB(db);
				SimpleAssInfo ass = new SimpleAssInfo();
				// The task row is updated only when a record exists for this id and group. The
				// check info has been saved either way.
				if (ass.query(db, getCheckId(), mGroup)) {
					ass._callState = SimpleAssInfo.CALLSTATE_CALLED;
					ass.saveToDB(db);
				}
				finish();
			}
		});
	}
}
