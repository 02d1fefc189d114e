/*
 * Lets the user pick a start date and an end date in date picker dialogs, then opens
 * AssignmentReturnTabAct once both pass validation. Both picker listeners write into one shared
 * Calendar and format the result as yyyy-MM-dd into their own text view. check reads both texts
 * back, stores them in public static fields and parses them into the millisecond fields. It
 * accepts only when both dates are set, neither is after now, and the start is not after the end.
 */
package com.draberia.msurvey;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.widget.ToolBarItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AssignmentBackActivity extends BaseActivity {
	/**
	 * Public static copies of the texts that check last read. They stay set after this activity is
	 * gone.
	 */
	public static String Datestarttiem;
	public static String Datebacktiem;
	/**
	 * Midnight values from the last successful parse. A parse failure leaves the previous values
	 * in place, which are 0 before any parse.
	 */
	long startMillis;
	long backMillis;

	private TextView mTimeCommit;
	private TextView mTimeReceive;
	private ToolBarItem mButtonOk;

	/**
	 * Shared by both pickers, so choosing one date also moves the other picker's starting date to
	 * that day.
	 */
	Calendar dateAndTime = Calendar.getInstance();
	DatePickerDialog.OnDateSetListener mCommit = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, as Calendar.MONTH expects, so it is set without
			// adjustment.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			String curDate = dateFormat.format(dateAndTime.getTime());
			getCommitPickDate().setText(curDate);
		}
	};

	DatePickerDialog.OnDateSetListener mReceive = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			String curDate = dateFormat.format(dateAndTime.getTime());
			getReceivePickDate().setText(curDate);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assignmentback);
		setTitle(R.string.returned_title);

		findView();
	}

	/**
	 * Finds and styles the view on first use, so it must not run before setContentView. The view
	 * is made non-focusable and is opened by clicks.
	 */
	private TextView getCommitPickDate() {
		if (mTimeCommit == null) {
			mTimeCommit = (TextView) findViewById(R.id.assstart_date);
			mTimeCommit.setHint("点击设置日期");
			mTimeCommit.setFocusable(false);
			mTimeCommit.setBackgroundResource(R.drawable.bg_infogroup);
		}
		return mTimeCommit;
	}
	private TextView getReceivePickDate() {
		if (mTimeReceive == null) {
			mTimeReceive = (TextView) findViewById(R.id.assback_date);
			mTimeReceive.setHint("点击设置日期");
			mTimeReceive.setFocusable(false);
			mTimeReceive.setBackgroundResource(R.drawable.bg_infogroup);
		}
		return mTimeReceive;
	}

	private void findView() {
		clearToolBar();

		mButtonOk = new ToolBarItem(this, R.string.assignment_finish_Inquire);
		addToolBarItem(mButtonOk);
		mButtonOk.setOnClickListener(mButtonOk_Return);
		addBackToolBarItem();

		// A click and a focus gain both open the same picker, starting from the shared calendar's
		// current date.
		getCommitPickDate().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							DatePickerDialog dialog = new DatePickerDialog(
									AssignmentBackActivity.this, mCommit,
									dateAndTime.get(Calendar.YEAR),
									dateAndTime.get(Calendar.MONTH),
									dateAndTime.get(Calendar.DAY_OF_MONTH));
							dialog.show();
						}
					}
				});

		getCommitPickDate().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(
						AssignmentBackActivity.this, mCommit,
						dateAndTime.get(Calendar.YEAR),
						dateAndTime.get(Calendar.MONTH),
						dateAndTime.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		getReceivePickDate().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							DatePickerDialog dialog = new DatePickerDialog(
									AssignmentBackActivity.this, mReceive,
									dateAndTime.get(Calendar.YEAR),
									dateAndTime.get(Calendar.MONTH),
									dateAndTime.get(Calendar.DAY_OF_MONTH));
							dialog.show();
						}
					}
				});
		getReceivePickDate().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(
						AssignmentBackActivity.this, mReceive,
						dateAndTime.get(Calendar.YEAR),
						dateAndTime.get(Calendar.MONTH),
						dateAndTime.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
	}

	/**
	 * Opens the result screen only when check passes; on failure check has already shown a toast.
	 */
	private View.OnClickListener mButtonOk_Return = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (check()) {
				Intent intent = new Intent(AssignmentBackActivity.this,
						AssignmentReturnTabAct.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Parsing runs before the emptiness checks. An empty field therefore logs a ParseException,
	 * and the checks below then report it.
	 */
	public boolean check() {
		boolean b = false;
		Datestarttiem = getCommitPickDate().getText().toString();
		Datebacktiem = getReceivePickDate().getText().toString();

		DateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
		Calendar startcal = java.util.Calendar.getInstance();
		Calendar backcal = Calendar.getInstance();
		try {
			Date startDate = fm.parse(Datestarttiem);
			Date backDate = fm.parse(Datebacktiem);
			startcal.setTime(startDate);
			backcal.setTime(backDate);
			startMillis = startcal.getTimeInMillis();
			backMillis = backcal.getTimeInMillis();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Tests run in this order: start empty, end empty, start after now, start after end, end
		// after now. Text equal to the hint string counts as empty. For example, with start
		// yesterday and end today, yesterday's midnight is not after now or after today's
		// midnight, and today's midnight is not after now, so b becomes true.
		if (Datestarttiem != null && Datestarttiem.length() != 0 && !Datestarttiem.equals("点击设置日期")) {
			if (Datebacktiem != null && Datebacktiem.length() != 0&&!Datebacktiem.equals("点击设置日期")) {
				if (startMillis > System.currentTimeMillis()) {
					showToast("开始时间超出界限", Toast.LENGTH_SHORT);
				} else if (startMillis > backMillis) {
					showToast("起始时间不能大于结束时间", Toast.LENGTH_SHORT);
				} else if (backMillis > System.currentTimeMillis()) {
					showToast("结束时间超出界限", Toast.LENGTH_SHORT);
				} else {
					b = true;
				}
			} else {
				showToast("结束时间不能为空", Toast.LENGTH_SHORT);
			}
		} else {
			showToast("起始时间不能为空", Toast.LENGTH_SHORT);
		}
		return b;
	}

}
