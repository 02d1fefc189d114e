/*
 * Builds a search form for finished assignments: a case number, a car number and two date ranges,
 * one for commit time and one for receive time. Each of the four date fields opens a
 * DatePickerDialog, and the chosen day is written back as yyyy-MM-dd text. Every dialog shares one
 * Calendar, so each opens on the last day picked. The Inquire item runs checkInput(), which copies
 * all six inputs into public static fields and validates them, then starts AssignmentFinshTabAct
 * only on success. The Clean item empties all six fields.
 */
package com.draberia.msurvey;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.widget.ToolBarItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AssignmentFinshActivity extends BaseActivity {

	private ToolBarItem mInquire;
	private ToolBarItem mClean;

	private EditText mCaseNumber;
	private EditText mCarNumber;
	private TextView mTimeCommit;
	private TextView mTimeReceive;

	private TextView mTimeReceive2;
	private TextView mTimeCommit2;

	/**
	 * The static fields hold the last inputs read by checkInput, whether or not validation passed,
	 * and outlive this activity instance.
	 */
	public static String strCaseNumber;
	public static String strCarNumber;
	public static String strCommitTime;
	public static String strgetReceiveTime;
	public static String strCommitTime_1;
	public static String strgetReceiveTime_1;
	/**
	 * Shared by all four date listeners and by getDate(). Picking any date moves the default of
	 * every dialog and changes the year used in the case-number prefix.
	 */
	Calendar dateAndTime = Calendar.getInstance();

	/**
	 * Epoch milliseconds at local midnight of each parsed day. They keep their previous values
	 * when a parse fails.
	 */
	long commitMillis;
	long receiveMillis;
	long commitMillis2;
	long receiveMillis2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assignmentfinsh);
		setTitle(R.string.assignment_finish_title);
		findView();
	}

	private void search() {
		
	}

	/**
	 * 设置 提交时间段 接收时间段
	 */
	private void findView() {
		mInquire = new ToolBarItem(this, R.string.assignment_finish_Inquire);
		addToolBarItem(mInquire);
		mClean = new ToolBarItem(this, R.string.assignment_finish_clean);
		addToolBarItem(mClean);
		addBackToolBarItem();

		mCaseNumber = (EditText) findViewById(R.id.finish_case_number);
		// When the field gains focus while empty, it is pre-filled with "RDAA", the year from
		// getDate(), the company code and "0". If the text already equals that prefix it is
		// rewritten unchanged, and any other text is left alone.
		mCaseNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					if ("".equals(mCaseNumber.getText().toString())
							|| mCaseNumber
									.getText()
									.toString()
									.equals(
											"RDAA" + getDate()+ ((MSurvey)getApplication()).getComCode()+"0")) {
										mCaseNumber.setText("RDAA" + getDate() + ((MSurvey)getApplication()).getComCode() + "0");
					}

				}
			}

		});

		mCarNumber = (EditText) findViewById(R.id.finish_car_number);
		// On focus, an empty field is pre-filled with the configured car number. Any other text is
		// kept.
		mCarNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if ("".equals(mCarNumber.getText().toString())
							|| mCarNumber.getText().toString()
									.equals(getConfig().getCarNumber())) {
						mCarNumber.setText(getConfig().getCarNumber());
					}

				}

			}
		});

		mInquire.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next screen is started only when validation succeeds, and after the static
				// fields have been refreshed.
				if (checkInput()) {
					Intent intent = new Intent(AssignmentFinshActivity.this,
							AssignmentFinshTabAct.class);
					startActivity(intent);
				}

			}
		});

		mClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCaseNumber.setText("");
				mCarNumber.setText("");
				// The date getters are called rather than the fields, so the views are looked up
				// if they have not been yet.
				getCommitPickDate().setText("");
				getReceivePickDate().setText("");
				getCommitPickDate2().setText("");
				getReceivePickDate2().setText("");

			}
		});
		getCommitPickDate().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					DatePickerDialog dateTimeDialog = new DatePickerDialog(
							AssignmentFinshActivity.this, mCommit, dateAndTime
									.get(Calendar.YEAR), dateAndTime
									.get(Calendar.MONTH), dateAndTime
									.get(Calendar.DAY_OF_MONTH));
					dateTimeDialog.show();
				}

			}
		});
		getCommitPickDate().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dateTimeDialog = new DatePickerDialog(
						AssignmentFinshActivity.this, mCommit, dateAndTime
								.get(Calendar.YEAR), dateAndTime
								.get(Calendar.MONTH), dateAndTime
								.get(Calendar.DAY_OF_MONTH));
				dateTimeDialog.show();
			}
		});

		getReceivePickDate().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					DatePickerDialog dateTimeDialog = new DatePickerDialog(
							AssignmentFinshActivity.this, mReceive, dateAndTime
									.get(Calendar.YEAR), dateAndTime
									.get(Calendar.MONTH), dateAndTime
									.get(Calendar.DAY_OF_MONTH));
					dateTimeDialog.show();
				}

			}
		});
		getReceivePickDate().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dateTimeDialog = new DatePickerDialog(
						AssignmentFinshActivity.this, mReceive, dateAndTime
								.get(Calendar.YEAR), dateAndTime
								.get(Calendar.MONTH), dateAndTime
								.get(Calendar.DAY_OF_MONTH));
				dateTimeDialog.show();
			}
		});
		getCommitPickDate2().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					DatePickerDialog dateTimeDialog = new DatePickerDialog(
							AssignmentFinshActivity.this, mCommit2, dateAndTime
									.get(Calendar.YEAR), dateAndTime
									.get(Calendar.MONTH), dateAndTime
									.get(Calendar.DAY_OF_MONTH));
					dateTimeDialog.show();
				}

			}
		});
		getCommitPickDate2().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dateTimeDialog = new DatePickerDialog(
						AssignmentFinshActivity.this, mCommit2, dateAndTime
								.get(Calendar.YEAR), dateAndTime
								.get(Calendar.MONTH), dateAndTime
								.get(Calendar.DAY_OF_MONTH));
				dateTimeDialog.show();
			}
		});

		getReceivePickDate2().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					DatePickerDialog dateTimeDialog = new DatePickerDialog(
							AssignmentFinshActivity.this, mReceive2, dateAndTime
									.get(Calendar.YEAR), dateAndTime
									.get(Calendar.MONTH), dateAndTime
									.get(Calendar.DAY_OF_MONTH));
					dateTimeDialog.show();
				}

			}
		});
		getReceivePickDate2().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dateTimeDialog = new DatePickerDialog(
						AssignmentFinshActivity.this, mReceive2, dateAndTime
								.get(Calendar.YEAR), dateAndTime
								.get(Calendar.MONTH), dateAndTime
								.get(Calendar.DAY_OF_MONTH));
				dateTimeDialog.show();
			}
		});

	}

	/**
	 * All four listeners share the same steps and differ only in the field they write. They move
	 * the shared calendar to the chosen day and show it as yyyy-MM-dd.
	 */
	DatePickerDialog.OnDateSetListener mCommit = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String curDate = sdf.format(dateAndTime.getTime());
			getCommitPickDate().setText(curDate);
		}
	};

	DatePickerDialog.OnDateSetListener mReceive = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String curDate = sdf.format(dateAndTime.getTime());
			getReceivePickDate().setText(curDate);
		}
	};

	DatePickerDialog.OnDateSetListener mCommit2 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String curDate = sdf.format(dateAndTime.getTime());
			getCommitPickDate2().setText(curDate);
		}
	};

	DatePickerDialog.OnDateSetListener mReceive2 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String curDate = sdf.format(dateAndTime.getTime());
			getReceivePickDate2().setText(curDate);
		}

	};

	/**
	 * Returns true when the query may run, and shows a toast for the first problem found. The
	 * commit range takes priority: if either commit field is filled, the receive range is not
	 * checked at all.
	 */
	private boolean checkInput() {
		boolean boo = true;
		strCaseNumber = mCaseNumber.getText().toString();
		strCarNumber = mCarNumber.getText().toString();
		strCommitTime = getCommitPickDate().getText().toString();
		strgetReceiveTime = getReceivePickDate().getText().toString();
		strCommitTime_1 = getCommitPickDate2().getText().toString();
		strgetReceiveTime_1 = getReceivePickDate2().getText().toString();
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar startcal = Calendar.getInstance();
		Calendar backcal = Calendar.getInstance();
		Calendar startcal2 = Calendar.getInstance();
		Calendar backcal2 = Calendar.getInstance();

		if (strCommitTime.length() != 0
				|| strCommitTime_1.length() != 0) {
			try {
				// When only one field is filled, parsing the empty one throws ParseException. It
				// is caught here, and the incomplete-range branch below then rejects the input.
				Date simCommitTime = sdf.parse(strCommitTime);
				Date simCommitTime2 = sdf.parse(strCommitTime_1);
				startcal.setTime(simCommitTime);
				startcal2.setTime(simCommitTime2);
				commitMillis = startcal.getTimeInMillis();
				commitMillis2 = startcal2.getTimeInMillis();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (strCommitTime.length() != 0
					&& strCommitTime_1.length() != 0) {
				// Parsed days are at midnight, so today passes this check and tomorrow fails. The
				// start must also not be after the end, though equal days are accepted.
				if ((commitMillis > System.currentTimeMillis())
						|| (commitMillis2 > System.currentTimeMillis())) {
					// 超过当前时间，禁止查询
					showToast("提交时间超出界限", 0);
					boo = false;
				} else {
					if (commitMillis > commitMillis2) {
						showToast("提交时间设置错误", 0);
						boo = false;
					}
				}
			} else {
				showToast("提交时间填写不完整", 0);
				boo = false;
			}

		} else if (strgetReceiveTime.length() != 0
				|| strgetReceiveTime_1.length() != 0) {
			try {
				Date backDate = sdf.parse(strgetReceiveTime);
				Date backDate2 = sdf.parse(strgetReceiveTime_1);
				backcal.setTime(backDate);
				backcal2.setTime(backDate2);
				receiveMillis = backcal.getTimeInMillis();
				receiveMillis2 = backcal2.getTimeInMillis();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (strgetReceiveTime.length() != 0
					&& strgetReceiveTime_1.length() != 0) {
				// For the receive range, the order is checked before the future check. Both rules
				// match the commit range, but a reversed range that also lies in the future gets
				// the order message.
				if(receiveMillis > receiveMillis2) {
					showToast("接收时间设置错误", 0);
					boo = false;
				} else if((receiveMillis > System.currentTimeMillis())
						|| (receiveMillis2 > System.currentTimeMillis())) {
					showToast("接收时间超出界限", 0);
					boo = false;
				}
			} else {
				showToast("接收时间填写不完整", 0);
				boo = false;
			}
		} else if (strCaseNumber.length() == 0 && strCarNumber.length() == 0) {
			if (strCommitTime.length() == 0
					|| strgetReceiveTime.length() == 0
					|| strCommitTime_1.length() == 0
					|| strgetReceiveTime_1.length() == 0) {

				showToast("报案号、车牌号与时间段不能同时为空！", 0);
				boo = false;
			}
		}
		return boo;
	}

	/**
	 * Looks up the view lazily on first use. It is made non-focusable so its text is never typed
	 * in, and a tap reaches the click listener that opens the picker. The other three getters do
	 * the same for their fields.
	 */
	private TextView getCommitPickDate() {
		if (mTimeCommit == null) {
			mTimeCommit = (TextView) findViewById(R.id.finish_time_commit);
			mTimeCommit.setHint("点击设置日期");
			mTimeCommit.setFocusable(false);
			mTimeCommit.setBackgroundResource(R.drawable.bg_infogroup);
		}
		return mTimeCommit;
	}

	private TextView getReceivePickDate() {
		if (mTimeReceive == null) {
			mTimeReceive = (TextView) findViewById(R.id.finish_time_receive);
			mTimeReceive.setHint("点击设置日期");
			mTimeReceive.setFocusable(false);
			mTimeReceive.setBackgroundResource(R.drawable.bg_infogroup);
		}
		return mTimeReceive;
	}

	private TextView getCommitPickDate2() {
		if (mTimeCommit2 == null) {
			mTimeCommit2 = (TextView) findViewById(R.id.finish_time_commit_1);
			mTimeCommit2.setHint("点击设置日期");
			mTimeCommit2.setFocusable(false);
			mTimeCommit2.setBackgroundResource(R.drawable.bg_infogroup);
		}
		return mTimeCommit2;
	}

	private TextView getReceivePickDate2() {
		if (mTimeReceive2 == null) {
			mTimeReceive2 = (TextView) findViewById(R.id.finish_time_receive_1);
			mTimeReceive2.setHint("点击设置日期");
			mTimeReceive2.setFocusable(false);
			mTimeReceive2.setBackgroundResource(R.drawable.bg_infogroup);
		}
		return mTimeReceive2;
	}
	/**
	 * Returns only the four-digit year of the shared calendar. It is the current year until a date
	 * is picked, then the picked year.
	 */
	private String getDate() {
		String date = String.valueOf(dateAndTime.get(Calendar.YEAR));
		return date;
	}
}
