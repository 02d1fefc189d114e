/*
 * Runs a query screen. The user picks a number type in the spinner and enters a number; for type 2
 * only, the user also picks a date range. check() validates these inputs and requestCheck() sends
 * them as a network task. Picking a type refills the number field and shows or hides the date row.
 * flag keeps the chosen spinner position and decides the validation rules, the request parameters
 * and which screen opens next. Response rows are parsed into the static list before that screen
 * starts, and onResume empties the static node list.
 */
package com.draberia.msurvey;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.DefLossBpmVo;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.XMLHelper;
import com.draberia.msurvey.widget.ToolBarItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProcessSqueriActivity extends BaseActivity {

	private ToolBarItem mInquire;// 查询

	private ToolBarItem mClean;// 清空

	private EditText mCaseNumber;

	private LinearLayout linear_process_time;// 时间显示层

	private TextView mTimeCommit;// 提交时间

	private TextView mTimeReceive;

	/**
	 * Filled by check() from the parsed dates, which fall at midnight local time. Picking today
	 * passes the "not in the future" test, because midnight is earlier than now; picking tomorrow
	 * fails it.
	 */
	long startMillis;//起始时间毫秒
	long endMillis;//结束时间毫秒

	/**
	 * Public and static, so parsed response rows outlive this activity instance; each response
	 * clears it before refilling.
	 */
	public static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	public static List<DefLossBpmVo> node = new ArrayList<DefLossBpmVo>();
	public String mCommitType;// 界面选择号码类型
	public String strCommitTime;
	public String strCaseNumber;
	private Spinner spinner;

	private Intent intent = null;

	/**
	 * Mirrors the spinner position (0, 1 or 2) and stays 0 until a selection is reported.
	 */
	private int flag = 0;

	/**
	 * Looks up and styles the start-date view on the first call only, then returns the cached
	 * view. The other listeners call this getter so they work whether or not the field was set
	 * yet.
	 */
	private TextView getCommitPickDate() {
		if (mTimeCommit == null) {
			mTimeCommit = (TextView) findViewById(R.id.process_time_commit_begin);
			mTimeCommit.setHint("点击设置日期");
			mTimeCommit.setFocusable(false);
			mTimeCommit.setBackgroundResource(R.drawable.bg_infogroup);
		}
		return mTimeCommit;
	}

	private String strgetReceiveTime;

	private TextView getReceivePickDate() {
		if (mTimeReceive == null) {
			mTimeReceive = (TextView) findViewById(R.id.process_time_commit_end);

			mTimeReceive.setHint("点击设置日期");
			mTimeReceive.setFocusable(false);
			mTimeReceive.setBackgroundResource(R.drawable.bg_infogroup);

		}
		return mTimeReceive;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_queri);
		setTitle("流程查询-查询条件");
		findView();

	}

	/**
	 * Reads the number, both date texts and the spinner code into fields, then validates them. It
	 * shows one toast and returns false at the first failed rule; it returns true when none fails.
	 */
	public boolean check() {
		boolean ret = false;

		strCaseNumber = stringFilter(mCaseNumber.getText().toString()); // 报案号
		strCommitTime = getCommitPickDate().getText().toString();// 受理时间始
		mCommitType = Dic.process.getCode(spinner); // 号码类型
		strgetReceiveTime = getReceivePickDate().getText().toString();// 受理时间止

		//下面是进行时间的比较验证
		DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd");
		// If a date text is empty, parsing throws and is only printed, so startMillis and
		// endMillis keep their earlier values. They are read below only when both texts are
		// non-empty, and picker output always parses.
		Calendar startcal = Calendar.getInstance();
		Calendar backcal = Calendar.getInstance();
		try {
			Date start = fmt.parse(strCommitTime);
			Date back = fmt.parse(strgetReceiveTime);
			startcal.setTime(start);
			backcal.setTime(back);
			startMillis = startcal.getTimeInMillis();
			endMillis = backcal.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An empty number fails regardless of type.
		if (strCaseNumber.length() == 0) {
			showToast("请输入正确信息！", Toast.LENGTH_SHORT);
		} else {
			// Types 0 and 1 clear their dates, so they always take this branch. Type 2 with no
			// dates also lands here and is rejected below.
			if (strCommitTime.length() == 0 && strgetReceiveTime.length() == 0) {
				if (flag == 2) {
					if (strCommitTime.length() == 0
							|| strgetReceiveTime.length() == 0) {
						showToast("请正确输入时间", Toast.LENGTH_SHORT);
						return ret;
					}
				} else if (flag != 2 && strCaseNumber.trim().length() != 22) {
					showToast("信息输入位数不正确", Toast.LENGTH_SHORT);
					return ret;
				}
			} else {
				// Once any date is given, both dates are required, neither may be after now, and
				// the start may not be after the end.
				if (strCommitTime.length() == 0 || strgetReceiveTime.length() == 0) {
					showToast("时间输入不完整", Toast.LENGTH_SHORT);
					return ret;
				} else if (startMillis > System.currentTimeMillis()) {
					showToast("起始时间超出范围", Toast.LENGTH_SHORT);
					return ret;
				} else if (endMillis > System.currentTimeMillis()) {
					showToast("结束时间超出范围", Toast.LENGTH_SHORT);
					return ret;
				} else if (startMillis > endMillis) {
					showToast("起始时间不能大于结束时间", Toast.LENGTH_SHORT);
					return ret;
				}
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Builds the toolbar, then wires the spinner, buttons and date fields. It must run after
	 * setContentView so that findViewById finds the layout's views.
	 */
	private void findView() {
		clearToolBar();
		mInquire = new ToolBarItem(this, R.string.assignment_finish_Inquire);
		addToolBarItem(mInquire);
		mClean = new ToolBarItem(this, R.string.assignment_finish_clean);
		addToolBarItem(mClean);
		addBackToolBarItem();

		linear_process_time = (LinearLayout) findViewById(R.id.linear_process_time);

		mCaseNumber = (EditText) findViewById(R.id.process_case_number);
		spinner = (Spinner) findViewById(R.id.ids_spinner_process);
		spinner.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, Dic.process.getTextArray()));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 事件0：根据流程号查询，1：根据保单号查询   2：根据车牌号查询
				flag = position;
				// Each type resets the fields. Types 0 and 1 prefill a prefix of letters, the year
				// from getDate(), the company code and "0", and they hide and lock the date row.
				// Type 2 shows the date row and fills in the configured car number.
				switch (position) {
				case 0:
					mCaseNumber.setText("");
					mTimeCommit.setText("");
					mTimeReceive.setText("");
					setUnEditable(mTimeCommit);
					setUnEditable(mTimeReceive);
					linear_process_time.setVisibility(View.GONE);
					mCaseNumber.setText("RDAA"+getDate()+((MSurvey) getApplication()).getComCode()+"0");
					break;
				case 1:
					mCaseNumber.setText("PDAA"+getDate()+((MSurvey) getApplication()).getComCode()+"0");
					mTimeCommit.setText("");
					mTimeReceive.setText("");
					setUnEditable(mTimeCommit);
					setUnEditable(mTimeReceive);
					linear_process_time.setVisibility(View.GONE);
					break;
				case 2:
					linear_process_time.setVisibility(View.VISIBLE);
					mCaseNumber.setText(getConfig().getCarNumber());
					setEditable(mTimeCommit);
					setEditable(mTimeReceive);
					mTimeCommit.setClickable(true);
					mTimeReceive.setClickable(true);
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mInquire.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Nothing is sent unless check() passes. Type 0 uses the one-argument overload
				// with the number; the other types use requestCheck() below.
				if (check()) {
					if (flag == 0) {
						requestCheck(strCaseNumber);
					} else {
						requestCheck();
					}
				}
			}
		});
		mClean.setOnClickListener(new View.OnClickListener() {

			// Empties the number and both dates but keeps the spinner choice, so flag is
			// unchanged.
			public void onClick(View view) {

				mCaseNumber.setText("");
				getCommitPickDate().setText("");
				getReceivePickDate().setText("");

			}
		});
		getCommitPickDate().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							// Opens at the date held in dateAndTime. With setCancelable(false),
							// the back key and outside taps do not close the dialog.
							DatePickerDialog dialog = new DatePickerDialog(
									ProcessSqueriActivity.this, mCommit,
									dateAndTime.get(Calendar.YEAR), dateAndTime
											.get(Calendar.MONTH), dateAndTime
											.get(Calendar.DAY_OF_MONTH));
							dialog.setCancelable(false);
							dialog.show();
						}
					}
				});
		getCommitPickDate().setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				DatePickerDialog dialog = new DatePickerDialog(
						ProcessSqueriActivity.this, mCommit, dateAndTime
								.get(Calendar.YEAR), dateAndTime
								.get(Calendar.MONTH), dateAndTime
								.get(Calendar.DAY_OF_MONTH));
				dialog.setCancelable(false);
				dialog.show();
			}
		});

		getReceivePickDate().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							DatePickerDialog dialog = new DatePickerDialog(
									ProcessSqueriActivity.this, mReceive,
									dateAndTime.get(Calendar.YEAR), dateAndTime
											.get(Calendar.MONTH), dateAndTime
											.get(Calendar.DAY_OF_MONTH));
							dialog.setCancelable(false);
							dialog.show();
						}
					}
				});
		getReceivePickDate().setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				DatePickerDialog dialog = new DatePickerDialog(
						ProcessSqueriActivity.this, mReceive, dateAndTime
								.get(Calendar.YEAR), dateAndTime
								.get(Calendar.MONTH), dateAndTime
								.get(Calendar.DAY_OF_MONTH));
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	/**
	 * Shared by both pickers and by getDate(). Each picker therefore opens at the last date chosen
	 * in either one, and later type prefixes use that date's year.
	 */
	Calendar dateAndTime = Calendar.getInstance();
	/**
	 * Stores the picked day in dateAndTime and writes it to the start field as yyyy-MM-dd. The
	 * month index from the picker is zero-based, as Calendar.MONTH expects.
	 */
	DatePickerDialog.OnDateSetListener mCommit = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String str = format.format(dateAndTime.getTime());
			getCommitPickDate().setText(str);
		}
	};
	DatePickerDialog.OnDateSetListener mReceive = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String str = format.format(dateAndTime.getTime());
			getReceivePickDate().setText(str);
		}
	};

	/**
	 * Returns only the four-digit year of dateAndTime, as used in the number prefixes.
	 */
	private String getDate() {
		String date = String.valueOf(dateAndTime.get(Calendar.YEAR));
		return date;
	}

	private void requestCheck() {
		// The response handler turns each customerRegistInfo element under customerRegistInfoList
		// into a map and adds it to the static list. Type 0 then opens the item screen with the
		// first row's claimProgress and currWorkNode. The other types open the list screen.
		NetTask task = new NetTask("0103005") {
			protected void onResponse(NetTask task, Element result) {
				if (list.size() > 0) {
					list.clear();
				}
				Element currentInfo = XMLHelper.getSub(result,
						"customerRegistInfoList");
				NodeList policyList = currentInfo
						.getElementsByTagName("customerRegistInfo");

				for (int i = 0; i < policyList.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element policyNode = (Element) policyList.item(i);
					String processNum = XMLHelper.get(policyNode, "registNo");
					String processClaim = XMLHelper.get(policyNode,
							"claimProgress");

					String processDate = XMLHelper.get(policyNode, "reportDate");
					String processTime = XMLHelper.get(policyNode, "reportHour");
					String process_Date = XMLHelper.get(policyNode, "insurancedDate");
					String process_Time = XMLHelper.get(policyNode, "insurancedTime");
					// 工作流节点
					String currWorkNode = XMLHelper.get(policyNode, "currWorkNode");

					map.put("processNum", processNum);
					// Date and hour are joined with a single space into one display value; the
					// insured date and time are joined the same way.
					map.put("processDate", processDate + " " + processTime);
					map.put("processDate_1", process_Date + " " + process_Time);
					map.put("processClaim", processClaim);
					map.put("currWorkNode", currWorkNode);

					list.add(map);
				}

				if (flag == 0) {
					intent = new Intent(ProcessSqueriActivity.this,
							ProcesSqueriItemActivity.class);
					intent.putExtra("processClaim", list.get(0).get(
							"processClaim"));
					intent.putExtra("currWorkNode", list.get(0).get(
							"currWorkNode"));

				} else {
					intent = new Intent(ProcessSqueriActivity.this,
							ProcessQueriListActivity.class);
				}
				startActivity(intent);
			}
		};
		// Exactly one number key is sent, chosen by flag. pflag and both date bounds are always
		// sent, and the bounds are empty for types 0 and 1.
		if (flag == 0) {
			task.addParameter("registNo", strCaseNumber);
		} else if (flag == 2) {
			task.addParameter("licenseNo", strCaseNumber);
		} else if (flag == 1) {
			task.addParameter("policyNo", strCaseNumber);
		}
		task.addParameter("pflag", Integer.valueOf(flag));
		task.addParameter("reportDateBegin", strCommitTime);

		task.addParameter("reportDateEnd", strgetReceiveTime);
		sendTask(task);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Empties the shared static node list whenever this screen comes back to the foreground.
		node.clear();
	}
}
