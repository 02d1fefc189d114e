/*
 * Lets the user search the hour-assist SQLite database for repair items in one category at a time
 * (钣金, 拆装, 喷漆, 机修, 电工, 低碳). Each result is shown as a row with its hours and fee, and the ticked
 * rows are written into the loss car's repair list. Choosing a category or pressing search resets
 * paging and starts AllTask. AllTask copies the search state, queries in the background and hands
 * its rows to setRepairInfo, which appends them to the all list and adds one view per item to
 * addrepair_item_parent; the More button fetches the next LIMIT/OFFSET page onto the same list.
 * Toggling a row checkbox runs addRepairCheck and then addRepair, which walks the row views in
 * step with all to build SetLossRepairInfo records, drops unticked ids and may start a
 * related-item search. The intent extra "type" selects normal or small-repair mode; that mode
 * decides the SQL, whether a parent-company fallback is tried, and the hourly rate.
 */
package com.draberia.msurvey.setloss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加维修项目页面
 *
 */
public class AddRepairTimeFeeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	/**
	 * Result rows go in addrepair_item_parent and the column header goes in
	 * addrepair_title_parent; each search clears the header first and then inflates a fresh one.
	 */
	LinearLayout addrepair_item_parent,addrepair_title_parent;
	private EditText et_hour;
	private Button addrepair_item_check,addrepair_item_key,addrepair_item_sort;
	/**
	 * Built on the first tap of the keyword button and reused afterwards, so the keyword grid view
	 * is attached to only one dialog.
	 */
	private AlertDialog alertDialog;
	
	Button button_More;
	
	LayoutInflater inflater;
	/**
	 * Holds the rows of the current search in display order. When rows come from setRepairInfo,
	 * entry i describes child i of addrepair_item_parent, and addRepair depends on that pairing.
	 * sendSync clears it together with the row views.
	 */
	ArrayList<NormalRepairItem> all = new ArrayList<NormalRepairItem>();
	
	/**
	 * Result lists for the per-category tasks. Each doInBackground fills its list and returns it
	 * to onPostExecute.
	 */
	ArrayList<NormalRepairItem> banjin_data = new ArrayList<NormalRepairItem>();
	ArrayList<NormalRepairItem> ditan_data = new ArrayList<NormalRepairItem>();
	ArrayList<PqItem> penqi_data = new ArrayList<PqItem>();
	ArrayList<CzItem> cz_data = new ArrayList<CzItem>();
	ArrayList<NormalRepairItem> dg_data = new ArrayList<NormalRepairItem>();
	ArrayList<NormalRepairItem> jixiu_data = new ArrayList<NormalRepairItem>();
	
	/**
	 * Stays null until a category radio is first chosen; after that it holds one entry, category
	 * code to "C", for the chosen category. The search button refuses to run while it is null.
	 */
	Map<String,String> list_Index = null;
	
	private String mGradId;
	private String mPriceSourceCom,mParentComCode,mProvince;
	private int mCurTypeIndex = 0;
	
	/**
	 * Page size used as the SQL LIMIT in small-repair searches.
	 */
	private final static int FROM = 20;
	/**
	 * Replaced in onCreate by the intent extra "type"; TYPE_SMALL switches every query to
	 * SQL_SMALL or sql_type and turns on the parent-company fallback.
	 */
	private int mType = TYPE_NOMAL;
	public static final int TYPE_NOMAL = 1, TYPE_SMALL = 2;
	/**
	 * Base small-repair query supplied by the application object. Tasks append GROUP BY, ORDER BY
	 * and LIMIT clauses and bind three arguments: group id, company code, vehicle key. A fourth
	 * LIKE argument is added when a keyword pattern is used.
	 */
	private String SQL_SMALL = "";
	/**
	 * Per-row grade query chosen in onCreate from sqlType; it stays "" when sqlType is not 1, 2 or
	 * 3.
	 */
	private String sql_type = "";

	/**
	 * Third bind argument of the small-repair queries; onCreate replaces it with gradeId when
	 * sqlType is 1.
	 */
	private String VehGroupID = "";
	
	SetlossCarInfo mSetLossCar;
	
	/**
	 * Filled by addRepair with the ids of saved 钣金, 低碳, 机修 and 电工 rows, plus one vehicle key, and
	 * passed to Seach.
	 */
	List<String> list =new ArrayList<String>();
	/**
	 * Inserted directly into ORDER BY. The sort button toggles it, and every category change
	 * resets it to ASC.
	 */
	private String sort="ASC";
	private String limit=" LIMIT ";
	/**
	 * The small-repair SQL ends with LIMIT from OFFSET to. Example: after sendSync from=20 and
	 * to=0; the first More press makes to=20, so the query fetches rows 21 to 40.
	 */
	private int from =FROM;
	private int to = FROM;
	/**
	 * Number of the next page to fetch; sendSync sets it to 1 and each More press raises it by
	 * one.
	 */
	private int index_offset = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addrepairtimefee);
		
		// The mode must be read before the car-info flags below are set, because those flags
		// depend on it.
		if (getIntent() != null){
			mType =  getIntent().getIntExtra("type", TYPE_NOMAL);
		}
		// Small-repair mode marks the car and fixes the hourly rate at 10.0. All fee
		// multiplications on this screen read that rate. Example: 2.5 hours show a fee of 25.0
		// before the sqlType factor.
		if (mType == TYPE_SMALL){
			getLossCarInfo().repairSmallFlag = "1";
			getLossCarInfo().repairBrandManHour = 10.0;
		} else {
			getLossCarInfo().repairSmallFlag = "0";;
		}
		
		setTitle("添加维修项目");
		TextView carKind= (TextView) findViewById(R.id.tv_carkind);
		// Shows the label that Dic.setLossType maps to the car's kind code.
		carKind.setText(Dic.setLossType.get(getLossCarInfo().carKindCode));
		TextView  factoryType = (TextView) findViewById(R.id.tv_factorytype);
		String rate;
		if (mType == TYPE_SMALL){
			rate= "工时上调比率"+getLossCarInfo().repairManHourAdjustRate+"，工时折扣率:"+getLossCarInfo().manHourDiscount+"，工时单价:"+getLossCarInfo().repairBrandManHour;
		} else {
			rate= "工时上调比率"+getLossCarInfo().repairManHourAdjustRate+"，工时折扣率:"+getLossCarInfo().manHourDiscount+"，工时单价:"+getLossCarInfo().repairBrandManHour;
		}
		factoryType.setText(rate);
			
		inflater = (LayoutInflater) getLayoutInflater();
		et_hour = (EditText) findViewById(R.id.et_hour);
		
		addrepair_item_check = (Button) findViewById(R.id.addrepair_item_check);
		addrepair_item_key = (Button) findViewById(R.id.addrepair_item_key);
		addrepair_item_sort = (Button) findViewById(R.id.addrepair_item_sort);
		
		// Inflated once here; the grid inside becomes the content of the keyword dialog.
		final View view =(View) inflater.inflate(R.layout.addrepairtimekeyword, null);
		GridView keywordLayout=(GridView) view.findViewById(R.id.gv_repairtime_keyword);
		keywordLayout.setNumColumns(7);
		// The grid lists KEY_WORDS in 7 columns; mKeyWordListener appends the tapped one to the
		// keyword box.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.tv_keyword, KEY_WORDS);
		keywordLayout.setAdapter(adapter );
		keywordLayout.setOnItemClickListener(mKeyWordListener);
		
		addrepair_item_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search needs a non-empty keyword without '%' and a chosen category. The
				// keyword is wrapped in %...% and used as a LIKE pattern, so a typed '%' would
				// change what the pattern matches.
				if (et_hour != null && et_hour.getText().length() != 0){
					if (et_hour.getText().toString().contains("%")){
						showToast("关键字不能输入百分号！", Toast.LENGTH_SHORT);
					} else if (list_Index == null) {
						showToast("请选择一项工时！", Toast.LENGTH_SHORT);
					} else {
						// Setting indexAll makes seachAll show the progress indicator for this
						// search; setRepairInfo clears it again.
						indexAll = 1;
						sendSync();
					}
				} else{
					showToast("关键字不能为空！", Toast.LENGTH_SHORT);
				}
					
			}
		});
		addrepair_item_key.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(alertDialog==null){

				alertDialog=new AlertDialog.Builder(AddRepairTimeFeeActivity.this)
				.setView(view)
				.create();
				}
				alertDialog.show();
			}
		});

		addrepair_item_sort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches between ASC and DESC. The search is rerun from the first page only when
				// a category is chosen, because AllTask queries nothing without a "C" entry.
				if ("ASC".equals(sort)) {
					sort = "DESC";
				} else {
					sort = "ASC";
				}
				if (list_Index != null) {
					sendSync();
				}
			}
		});
		
		addrepair_item_parent = (LinearLayout) findViewById(R.id.addrepair_item_parent);
		addrepair_title_parent = (LinearLayout) findViewById(R.id.addrepair_title_parent);
		button_More = (Button) findViewById(R.id.more_repair_btn);
		button_More.setOnClickListener(clickListener);
		
		// One shared full-width, wrap-content params object, used for every header and row added
		// on this screen.
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		this.repair_radioGroup = (RadioGroup) findViewById(R.id.ids_repair_radiogroup);
		this.repair_radioGroup.setOnCheckedChangeListener(this);
		mSetLossCar = getLossCarInfo();
		// When the hour-assist database cannot be opened, the user gets a toast and mGradId stays
		// null. The normal-mode queries bind mGradId as the rank id.
		SQLiteDatabase gradeDb = getDB(getResources().getString(R.string.hourassist));
		if (gradeDb == null){
			showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！", Toast.LENGTH_SHORT);
		} else {
			mGradId = mSetLossCar.getGradeId(getDB(getResources().getString(R.string.hourassist)));
		}
		// Small-repair searches query under the province code first and retry under mParentComCode
		// when that returns no rows.
		mPriceSourceCom = ((MSurvey)getApplication()).getPriceSourceCom();
		mProvince = ((MSurvey)getApplication()).getProvinceCom();
		
		VehGroupID = mSetLossCar.VehGroupID;
		SQL_SMALL = ((MSurvey)getApplication()).getSqlInfo();
		// sqlType decides which hour column and table the per-row grade query reads: 1 uses the
		// grade table keyed by gradeId, 2 and 3 read different hour columns of the vehicle table
		// keyed by VehGroupID.
		if (mSetLossCar.sqlType == 1) {
			VehGroupID = mSetLossCar.gradeId;
			sql_type = "SELECT RepairLocalHour,RepairGradeID  FROM pb_RepairLocalHourGrade WHERE repairId=?  AND companyId=? AND vehGradeId=?";
		} else if (mSetLossCar.sqlType == 2) {
			sql_type = "SELECT RepairLocalHour4s,RepairGradeID  FROM pb_RepairLocalHourVehicle WHERE repairId=?  AND companyId=? AND vehGroupId=?";
		} else if (mSetLossCar.sqlType == 3){
			sql_type = "SELECT RepairLocalHoursc,RepairGradeID  FROM pb_RepairLocalHourVehicle WHERE repairId=?  AND companyId=? AND vehGroupId=?";
		}
		mParentComCode = ((MSurvey)getApplication()).getParentCom();
		addToolBarItem(R.id.btn_addpart, "自定义维修");
		addToolBarItem(R.id.btn_back, "保存返回");
	}

	@Override
	public void onClick(View v) {
		// The custom-repair screen is started for a result; onActivityResult handles what it
		// returns.
		if (v.getId() == R.id.btn_addpart) {
			startActivityForResult(AddRepairCustomActivity.class, R.id.request_addcustomrepair);
		} else if (v.getId() == R.id.btn_back) {
			// The ticked rows are written into the car's repair list before the editing screen
			// opens.
			addRepair();
			startActivity(SetLossEditActivity.class);
		}
		super.onClick(v);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply from the custom-repair screen leaves this screen; any other
		// result keeps the search open.
		if (requestCode == R.id.request_addcustomrepair && resultCode == Activity.RESULT_OK) {
			startActivity(SetLossEditActivity.class);
			finish();
		}
	}

	@SuppressWarnings("unused")
	private void diangong(){
		 
		// Each single-category loader follows the same steps: clear the header, inflate a fresh
		// one, then start its task. The task appends rows to addrepair_item_parent without
		// clearing earlier rows.
		addrepair_title_parent.removeAllViews();
		View titleview = (View) inflater.inflate(R.layout.addrepair_banjin_add, null);
		titleview.setLayoutParams(mParams);
		addrepair_title_parent.addView(titleview);
		new DiangongTask().execute(new Void[]{});
						
		
	}

	private void jixiu(){
		
		addrepair_title_parent.removeAllViews();
		View titleview = (View) inflater.inflate(R.layout.addrepair_banjin_add, null);
		titleview.setLayoutParams(mParams);
		addrepair_title_parent.addView(titleview);
		new JixiuTask().execute(new Void[]{});
					
	}
	
	private void chaizhuang() {
		
		addrepair_title_parent.removeAllViews();
		View titleview = (View) inflater.inflate(R.layout.addrepair_banjin_add, null);
		titleview.setLayoutParams(mParams);
		addrepair_title_parent.addView(titleview);
		new ChaizhuangTask().execute(new Void[]{});
		
	}

	private void youqi() {
		
		addrepair_title_parent.removeAllViews();
		View titleview = (View) inflater.inflate(R.layout.addrepair_banjin_add, null);
		titleview.setLayoutParams(mParams);
		addrepair_title_parent.addView(titleview);
		// PenqiTask builds static paint rows and hides the progress indicator when it finishes.
		new PenqiTask().execute(new Void[]{});
	}

	private void ditan() {
		
		addrepair_title_parent.removeAllViews();
		View titleview = (View) inflater.inflate(R.layout.addrepair_banjin_add, null);
		titleview.setLayoutParams(mParams);
		addrepair_title_parent.addView(titleview);
		new DiTanTask().execute(new Void[]{});
		
	}

	private void banjin(){
		
		addrepair_title_parent.removeAllViews();
		View titleview = (View) inflater.inflate(R.layout.addrepair_banjin_add, null);
		titleview.setLayoutParams(mParams);
		addrepair_title_parent.addView(titleview);
		new BanjinTask().execute(new Void[]{});
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event){
		
		// Back opens the editing screen and finishes this one, and the key event is still passed
		// on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(SetLossEditActivity.class);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks all six category codes "O". AllTask queries only categories whose value is exactly
	 * "C", so "O" leaves a category out.
	 */
	private void setMapInfo() {
		list_Index.put("BJ","O");
		list_Index.put("CZ","O");
		list_Index.put("PQ","O");
		list_Index.put("JX","O");
		list_Index.put("DG","O");
		list_Index.put("DT","O");
	}
	/**
	 * Returns false as soon as any code in mItem maps to "C"; returns true for a null or empty map
	 * or when nothing is marked.
	 */
	private boolean getFlag() {

		if (list_Index != null && list_Index.size() > 0) {
			for (int i = 0; i < mItem.length; i++) {
				if ("C".equals(list_Index.get(mItem[i]) )) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * indexNum is set by a category change and indexAll by the search button. seachAll shows
	 * progress only while either is above zero, and setRepairInfo resets both, so More-page loads
	 * run without the indicator.
	 */
	private int indexNum = 0;
	private int indexAll = 0;
	private RadioGroup repair_radioGroup; 
	/**
	 * The six category codes, in the order AllTask checks them.
	 */
	String[] mItem = {"BJ","CZ","PQ","JX","DG","DT"};
	/**
	 * Starts a fresh search from page one, dropping the current rows and results.
	 */
	private void sendSync() {
		if (addrepair_item_parent != null && addrepair_item_parent.getChildCount() > 0) {
			addrepair_item_parent.removeAllViews();
		}
		if (mAllTask != null) {
			// An AsyncTask cancelled before it finishes does not get onPostExecute, so a slower
			// earlier search cannot add rows to the list after it was cleared.
			mAllTask.cancel(false);
		}
		// Page state after this block: from=20, to=0 and index_offset=1, so the first query is
		// LIMIT 20 OFFSET 0.
		from = FROM;
		index_offset = 0;
		to = index_offset * FROM;
		index_offset ++;
		// Cleared together with the row views so that all and addrepair_item_parent stay
		// index-aligned.
		all.clear();
		button_More.setVisibility(View.GONE);
		seachAll();
	}
	String likeInfo = "";
	private AllTask mAllTask;

	/**
	 * Runs one page of the current search; it is called by sendSync for page one and by the More
	 * button for later pages.
	 */
	private void seachAll(){
		if (indexNum > 0 || indexAll > 0){
			showProgress();
		}
		if (et_hour != null){
			// The pattern is always wrapped in '%'. An empty box gives "%%", which still has
			// length 2, so AllTask uses its LIKE branch, and "%%" matches any non-null name.
			likeInfo = "%"+ et_hour.getText().toString().trim()+"%";
		}
		
		addrepair_title_parent.removeAllViews();
		View titleview = (View) inflater.inflate(R.layout.addrepair_banjin_add, null);
		titleview.setLayoutParams(mParams);
		addrepair_title_parent.addView(titleview);
		// A new task is needed for each page because AsyncTask runs only once; the task copies the
		// current search fields when it is created.
		mAllTask = new AllTask();
		mAllTask.execute(new Void[]{});
	}
	
	/**
	 * Appends one page of AllTask results as row views. For rows that carry a company code, it
	 * loads their grade choices and sets up their checkbox, remark toggle, hours and fee.
	 */
	private void setRepairInfo(ArrayList<NormalRepairItem> spnItem, String compayidArgs) {
		// Items are appended before the empty check, which keeps all in step with the row views
		// added below.
		all.addAll(spnItem);
		indexAll = 0;
		indexNum = 0;
		// An empty page shows a toast and hides More; rows from earlier pages stay on screen.
		if (spnItem == null || spnItem.size() == 0){
			showToast("查询为空！", Toast.LENGTH_SHORT);
			button_More.setVisibility(View.GONE);
			return;
		}
		// More is shown for any non-empty page, including one with fewer than 20 rows.
		button_More.setVisibility(View.VISIBLE);
		for (int i = 0; i < spnItem.size(); i++) {
			final View child = (View) inflater.inflate(
					R.layout.addrepair_banjin_add_listitem, null);
			NormalRepairItem itemdata = spnItem.get(i);
			
			String[] repairGrades = new String[] { "" };
			String sql = "";
			// The company code the row was found under. AllTask sets it for 钣金 and 低碳 rows in
			// small-repair mode; other rows keep "" and skip the grade lookup below.
			String s = itemdata.compayidArgs;
			String [] selectionArgs = new String[]{};
			
			final List<Double> localTimeList = new ArrayList<Double>();
			if (s.length() > 0) {
				switch (mType) {
				case TYPE_NOMAL:
					sql = "select localhour,repairrankid from pb_repairlocalhour where repairprojid=? and rankid=? AND compayid=?";
					selectionArgs = new String[] {itemdata.repairId, mGradId, mPriceSourceCom};
					break;
				case TYPE_SMALL:
					sql = sql_type;
					selectionArgs = new String[] {itemdata.repairId, s, VehGroupID};
					break;
				}
				selectionArgs = Vehicle.getArgs(selectionArgs);
				// Each result row of this query is one repair grade with its local hours. Column 0
				// is the hours and column 1 is the grade id.
				Cursor gradeCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs);
				if (gradeCursor.getCount() > 0) {
					repairGrades = new String[gradeCursor.getCount()];
					StringBuffer repairGrade = null;
					if (repairGrade == null){
						repairGrade = new StringBuffer();
					}
					repairGrade.setLength(0);
					// Builds "grade,hours" pairs joined by commas. Example: rows (g1, 1.5) and
					// (g2, 2.0) give "g1,1.5,g2,2.0". addRepair copies this string onto saved 钣金
					// and 低碳 repairs.
					for (int j = 0; j < repairGrades.length; j++) {
						gradeCursor.moveToPosition(j);
						
						String repairrankid = Vehicle.getString(gradeCursor, 1);
						double localhour = gradeCursor.getDouble(0);
						// Spinner labels come from Dic.repairGrade, and localTimeList holds the
						// hours at the same index. The selection listener depends on that parallel
						// order.
						repairGrades[j] = Dic.repairGrade.get(repairrankid);
						localTimeList.add(localhour);
						
						repairGrade.append(repairrankid);
						repairGrade.append(",");
						repairGrade.append(localhour);
						if (j != repairGrades.length -1){
							repairGrade.append(",");
						}
					}
					itemdata.repairGrade = repairGrade.toString();
				}
				gradeCursor.close();
			}
			final CheckBox banjin_operate = (CheckBox) child
					.findViewById(R.id.add_banjin_operate);
			banjin_operate.setTag(itemdata);
			
			// Finds a repair already on the car whose SystemCompCode equals this row's repairId.
			SetLossRepairInfo repairId =  setStateIsCheck(itemdata.repairId);
			
			boolean partBoo = (repairId == null) ? false : true;
			
			// The saved state is restored before the listener is attached, so this setChecked does
			// not call addRepairCheck and re-save the row.
			banjin_operate
					.setChecked(partBoo);
			banjin_operate
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The tag carries the row's item, so the listener can recover its
							// repairId.
							addRepairCheck(((NormalRepairItem)buttonView.getTag()).repairId, isChecked);
						}
					});
			
			((TextView) child.findViewById(R.id.add_banjin_name))
					.setText(itemdata.repairprojname);
			((TextView) child.findViewById(R.id.add_banjing_name_index))
					.setText(itemdata.typeName);
			final TextView banjin_fee = ((TextView) child
					.findViewById(R.id.change_banjin_fee));
			final TextView localTimeTv = ((TextView) child
					.findViewById(R.id.change_banjin_time));
			
			// 备注
			final LinearLayout otherLayout = (LinearLayout) child
					.findViewById(R.id.layout_add_other);
			ToggleButton add_banjin_other = (ToggleButton) child
					.findViewById(R.id.add_banjin_other);
			// The toggle opens or closes the remark panel and swaps the arrow background to match.
			add_banjin_other
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								buttonView
										.findViewById(R.id.add_banjin_other)
										.setBackgroundResource(
												R.drawable.button_triangle_list_normal);
								otherLayout.setVisibility(View.VISIBLE);
							} else {
								buttonView
										.findViewById(R.id.add_banjin_other)
										.setBackgroundResource(
												R.drawable.button_triangle_up_list_normal);
								otherLayout.setVisibility(View.GONE);
							}
						}
					});
			EditText edt_add_other = (EditText) child.findViewById(R.id.edt_add_other);
			edt_add_other.setText(itemdata.remark);
			
			double mauch = 0;
			// Starting fee is local hours times the hourly rate; if the hours cannot be parsed,
			// the fee stays 0. Example: "2.5" × 10.0 = 25.0.
			try {
				mauch = Float.parseFloat(itemdata.localhour) * mSetLossCar.repairBrandManHour;
			} catch (Exception e) {
			}
			mauch = Util.forShort(mauch);
			banjin_fee.setText(mauch +"");
			
			final Spinner add_banjin_status = ((Spinner) child.findViewById(R.id.add_banjin_status));

			// Only 钣金 and 低碳 rows get a grade spinner; every other type shows the static status
			// text instead.
			if ("[钣金]".equals(itemdata.typeName) 
					|| "[低碳]".equals(itemdata.typeName)) {
				add_banjin_status.setVisibility(View.VISIBLE);
				ArrayAdapter<String> status_adapter = new ArrayAdapter<String>(
						AddRepairTimeFeeActivity.this,
						R.layout.simple_spinner_item, repairGrades);
				add_banjin_status.setAdapter(status_adapter);
				if (partBoo) {
					try {
						// levelCode is 1-based while spinner positions start at 0, so levelCode
						// "2" selects position 1. A non-numeric code leaves the default selection.
						add_banjin_status.setSelection(Integer
								.valueOf(repairId.levelCode) - 1);
					} catch (Exception e ){}
				}
				add_banjin_status
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								// The chosen position indexes localTimeList. Hours shown are hours
								// × the sqlType factor, and the fee is rate × hours × factor.
								// Example: 1.5 h, rate 10.0, factor 1.0 give 1.5 and 15.0.
								double localTime = 0;
								if (position >= 0
										&& position < localTimeList.size()) {
									localTime = localTimeList.get(position);
								}
								localTimeTv
										.setText(""
												+ Util
														.forShort(localTime
																* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)));
								double mauch = mSetLossCar.repairBrandManHour
										* localTime;
								mauch *= typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
								mauch = Util.forShort(mauch);
								banjin_fee.setText(Util.forShort(mauch) + "");
							}

							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});
			} else {
				child.findViewById(R.id.add_banjin_status_text).setVisibility(
						View.VISIBLE);
				// Rows without a spinner take their hours and fee straight from the item's local
				// hours, scaled by the same factor.
				localTimeTv
						.setText(""
								+ Util
										.forShort(Float
												.parseFloat(itemdata.localhour)
												* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)));
				double mauchs = Util.forShort(Float
						.parseFloat(itemdata.localhour)
						* mSetLossCar.repairBrandManHour
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType));
				banjin_fee.setText(mauchs + "");
				// Paint rows show "-" for time. The fee column becomes mauchs divided by the rate,
				// which is local hours × factor; for example 300 × 10.0 × 1.0 = 3000 shows as 300.
				// addRepair reads this column back as the paint local fee.
				if ("[喷漆]".equals(itemdata.typeName)){
					localTimeTv
					.setText("-");
					banjin_fee.setText(Util.forShort(mauchs / mSetLossCar.repairBrandManHour)+"");
				}
			}
			addrepair_item_parent.addView(child, mParams);
		}
	}

	/**
	 * One searched repair item. localhour stays text and is parsed when a row is built;
	 * repairGrade holds the "grade,hours" pairs, compayidArgs the company code the item was found
	 * under, and remark the fifth query column in small-repair mode.
	 */
	private static class NormalRepairItem {
		private String repairId, typeCode, repairprojname, localhour, repairGrade,
				typeName;
		private String compayidArgs = "";
		private String remark;
	}

	/**
	 * Loads the 钣金 items in the background, then builds their rows on the UI thread, each with its
	 * own grade spinner.
	 */
	private class BanjinTask extends AsyncTask<Void, Void, ArrayList<NormalRepairItem>> {
		
		private String compayidArgs = "";
		@Override
		protected ArrayList<NormalRepairItem> doInBackground(Void... params) {
			String sql = "";
			String[] selectionArgs = null;
			switch (mType) {
			case TYPE_NOMAL:
				sql = "select a.repairprojid, a.repairprojcode,a.repairprojname,b.localhour from pb_repairproj a inner join pb_repairlocalhour b on a.repairprojid=b.repairprojid and a.repairprojgroupid=? and b.rankid= ?and b.compayid =? GROUP BY b.repairprojid";
				selectionArgs = new String[] { "40288019136194dc011361e4cba70001", mGradId, mPriceSourceCom};
				break;
			case TYPE_SMALL:
				compayidArgs = mProvince;
				// Small-repair mode groups the base query by a.ID.
				sql = SQL_SMALL + " GROUP BY a.ID" ;
				selectionArgs = new String[] { "40288019136194dc011361e4cba70001",compayidArgs,VehGroupID};
				break;
			default:
				break;
			}
			selectionArgs = Vehicle.getArgs(selectionArgs);
			Cursor gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs);
			// If the province code gives no rows, the query runs again with the parent company
			// code. compayidArgs keeps whichever code was used, and onPostExecute binds it in the
			// per-row grade queries.
			if (TYPE_SMALL == mType && gCursor.getCount() <= 0) {
				gCursor.close();
				compayidArgs = mParentComCode;
				String[] selectionArgs1 = new String[] {"40288019136194dc011361e4cba70001",compayidArgs ,VehGroupID};
				selectionArgs1 = Vehicle.getArgs(selectionArgs1);
				gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs1);
			}
			banjin_data.clear();
			for (int i = 0; i < gCursor.getCount(); i++) {
				gCursor.moveToPosition(i);
				NormalRepairItem data = new NormalRepairItem();
				data.repairId = Vehicle.getString(gCursor, 0);
				data.typeCode = Vehicle.getString(gCursor, 1);
				data.repairprojname = Vehicle.getString(gCursor, 2);// 维修项目
				data.localhour = gCursor.getString(3);// 工时
				banjin_data.add(data);
			}
			gCursor.close();
			return banjin_data;
		}

		/**
		 * Runs one grade query per row on the UI thread and fills that row's spinner and hour list
		 * from it.
		 */
		protected void onPostExecute(ArrayList<NormalRepairItem> spnItem) {
			for (int i = 0; i < spnItem.size(); i++) {
				final View child = (View) inflater.inflate(R.layout.addrepair_banjin_add_listitem, null);
				NormalRepairItem itemdata = spnItem.get(i);
				final List<Double> localTimeList = new ArrayList<Double>();
				String[] repairGrades = new String[] { "" };
				String sql = "";
				String[] selectionArgs = new String[] {};
				switch (mType) {
				case TYPE_NOMAL:
					sql = "select localhour,repairrankid from pb_repairlocalhour where repairprojid=? and rankid=? AND compayid=?";
					selectionArgs = new String[] {itemdata.repairId, mGradId, mPriceSourceCom};
					break;
				case TYPE_SMALL:
					sql = sql_type;
					selectionArgs = new String[] {itemdata.repairId, compayidArgs, VehGroupID};
					break;
				}
				selectionArgs = Vehicle.getArgs(selectionArgs);
				Cursor gradeCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs);
				if (gradeCursor.getCount() > 0) {
					repairGrades = new String[gradeCursor.getCount()];
					for (int j = 0; j < repairGrades.length; j++) {
						gradeCursor.moveToPosition(j);
						String repairrankid = Vehicle.getString(gradeCursor, 1);
						double localhour = gradeCursor.getDouble(0);
						repairGrades[j] = Dic.repairGrade.get(repairrankid);
						localTimeList.add(localhour);
					}
				}
				gradeCursor.close();
				
				final CheckBox banjin_operate = (CheckBox) child.findViewById(R.id.add_banjin_operate);
				((TextView) child.findViewById(R.id.add_banjin_name)).setText(itemdata.repairprojname);
				((TextView) child.findViewById(R.id.add_banjing_name_index)).setText("[钣金]");
				final TextView banjin_fee = (TextView) child.findViewById(R.id.change_banjin_fee);
				final TextView localTimeTv = ((TextView) child.findViewById(R.id.change_banjin_time));
				
				// 备注
				final LinearLayout otherLayout = (LinearLayout) child.findViewById(R.id.layout_add_other);
				ToggleButton add_banjin_other = (ToggleButton) child.findViewById(R.id.add_banjin_other);
				add_banjin_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							buttonView.findViewById(R.id.add_banjin_other).setBackgroundResource(R.drawable.button_triangle_list_normal);
							otherLayout.setVisibility(View.VISIBLE);
						} else {
							buttonView.findViewById(R.id.add_banjin_other).setBackgroundResource(R.drawable.button_triangle_up_list_normal);
							otherLayout.setVisibility(View.GONE);
						}
					}
				});
				// Starting fee is local hours × rate, without the sqlType factor; the spinner
				// listener replaces it once a grade is selected.
				double mauch = Util.forShort(Float.parseFloat(itemdata.localhour)* mSetLossCar.repairBrandManHour);
				banjin_fee.setText(mauch +"");
				final Spinner add_banjin_status = ((Spinner) child.findViewById(R.id.add_banjin_status));
				add_banjin_status.setVisibility(View.VISIBLE);
				ArrayAdapter<String> status_adapter = new ArrayAdapter<String>(AddRepairTimeFeeActivity.this,R.layout.simple_spinner_item, repairGrades);
				add_banjin_status.setAdapter(status_adapter);
				// Selecting a grade sets hours to hours × factor and fee to rate × hours × factor,
				// using the hours at the same spinner index.
				add_banjin_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
						double localTime = 0;
						if (position >= 0 && position < localTimeList.size())
							localTime = localTimeList.get(position);
						localTimeTv.setText(
								Util.forShort(localTime*typeSmallLocal_4S_Sc(getLossCarInfo().sqlType))+"");
						double mauch = mSetLossCar.repairBrandManHour* localTime* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
						mauch = Util.forShort(mauch);
						banjin_fee.setText(mauch + "");
					}
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
				banjin_operate.setTag(itemdata);
				addrepair_item_parent.addView(child, mParams);
			}
		}
	};
	
	

	/**
	 * Two paint items are equal when both repairId and typeCode match; equal items therefore also
	 * share the product hash.
	 */
	private static class PqItem {
		private String repairId, typeCode, paintprojectname, localfee;

		@Override
		public int hashCode() {
			return repairId.hashCode() * typeCode.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			PqItem stu = (PqItem) obj;
			return typeCode.equals(stu.typeCode)
					&& repairId.equals(stu.repairId);
		}
	}

	/**
	 * Uses the same identity rule as PqItem: repairId plus typeCode.
	 */
	private static class CzItem {
		private String repairId, typeCode, projectname, localhour, assemblyrankid;

		@Override
		public int hashCode() {
			return repairId.hashCode() * typeCode.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			CzItem stu = (CzItem) obj;
			return typeCode.equals(stu.typeCode)
					&& repairId.equals(stu.repairId);

		}
	}

	/**
	 * Loads paint standards with their local fee in the background and shows them as static rows.
	 */
	private class PenqiTask
			extends
			AsyncTask<Void, Void, ArrayList<PqItem>> {

		@Override
		protected ArrayList<PqItem> doInBackground(
				Void... params) {
			String sql = "";
			String[] selectionArgs = new String[] {};
			switch (mType) {
			case TYPE_NOMAL:
				// Normal mode joins the paint standards to their local fees for the car's grade
				// and the price-source company.
				sql = "select a.paintid,a.paintcode,a.paintprojectname,b.localfee from pb_paintStandard a inner join pb_paintlocalfee b on a.paintid=b.paintid and b.gradeid= ? and b.instid =? ";
				selectionArgs = new String[] {mGradId, mPriceSourceCom};
				break;
			case TYPE_SMALL:
				sql = SQL_SMALL;
				selectionArgs = new String[]{"402880851362666c0113626aafaf0003",mProvince,VehGroupID};
				break;
			default:
				break;
			}
			selectionArgs = Vehicle.getArgs(selectionArgs);
			Cursor gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs);
			// Same province-then-parent-company retry as the other small-repair tasks.
			if (TYPE_SMALL == mType && gCursor.getCount() <= 0) {
				gCursor.close();
				String[] selectionArgs1 = new String[]{"402880851362666c0113626aafaf0003",mParentComCode,VehGroupID};
				selectionArgs1 = Vehicle.getArgs(selectionArgs1);
				gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs1);
			}
			if (gCursor.getCount() > 0) {
				penqi_data.clear();
				for (int i = 0; i < gCursor.getCount(); i++) {
					gCursor.moveToPosition(i);
					PqItem data = new PqItem();
					data.repairId = Vehicle.getString(gCursor, 0);
					data.typeCode = Vehicle.getString(gCursor, 1);
					data.paintprojectname = Vehicle.getString(gCursor, 2);
					data.localfee = gCursor.getString(3);
					penqi_data.add(data);
				}
			}
			gCursor.close();
			return penqi_data;
		}

		@Override
		protected void onPostExecute(ArrayList<PqItem> spnItem) {
			for (int i = 0; i < spnItem.size(); i++) {
				View child = (View) inflater.inflate(
						R.layout.addrepair_banjin_add_listitem, null);
				PqItem itemdata = spnItem.get(i);
				((TextView) child.findViewById(R.id.add_banjin_name))
						.setText(itemdata.paintprojectname);
				((TextView) child.findViewById(R.id.add_banjing_name_index))
						.setText("[喷漆]");
				((TextView) child.findViewById(R.id.add_banjin_status_text))
						.setVisibility(View.VISIBLE);
				((TextView) child.findViewById(R.id.change_banjin_time))
						.setText("-");
				double mauch = Float.parseFloat(itemdata.localfee);
				double mauch_m = Float.parseFloat(itemdata.localfee)
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				mauch = Util.forShort(mauch);
				mauch_m = Util.forShort(mauch_m);
				((TextView) child.findViewById(R.id.change_banjin_fee))
						.setText(mauch_m + "");
				addrepair_item_parent.addView(child, mParams);
			}
			hideProgress();
		}
	}

	/**
	 * Loads 拆装 items with their local hours and shows them as static rows.
	 */
	private class ChaizhuangTask
			extends
			AsyncTask<Void, Void, ArrayList<CzItem>> {

		@Override
		protected ArrayList<CzItem> doInBackground(
				Void... params) {
			String sql = "";
			String[] selectionArgs = new String[] {};
			switch (mType) {
			case TYPE_NOMAL:
				sql = "select a.projectid,a.projectcode,a.projectname,b.localhour from pb_assemblyproj a inner join pb_assemblyLocalHour b on a.projectid=b.projectid and b.carrankid= ?and b.instid =? ";
				selectionArgs = new String[]{mGradId, mPriceSourceCom};
				break;
			case TYPE_SMALL:
				sql = SQL_SMALL;
				selectionArgs = new String[]{"402880421845807d011845846fad0001" , mProvince,VehGroupID};
				break;
			default:
				break;
			}
			selectionArgs = Vehicle.getArgs(selectionArgs);
			// SQLiteDatabase.releaseMemory asks SQLite to free memory it does not need, and
			// System.gc requests a garbage collection, both before this query runs.
			SQLiteDatabase.releaseMemory();
			System.gc();
			Cursor gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs);
			if (TYPE_SMALL == mType && gCursor.getCount() <= 0) {
				gCursor.close();
				String[] selectionArgs1 = new String[]{"402880421845807d011845846fad0001",mParentComCode,VehGroupID};
				selectionArgs1 = Vehicle.getArgs(selectionArgs1);
				gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs1);
			}
			System.out.println("query finish:"+gCursor.getCount());
			if (gCursor.getCount() > 0) {
				cz_data.clear();
				for (int i = 0; i < gCursor.getCount(); i++) {
					gCursor.moveToPosition(i);
					CzItem data = new CzItem();
					data.repairId = Vehicle.getString(gCursor, 0);
					data.typeCode = Vehicle.getString(gCursor, 1);
					data.projectname = Vehicle.getString(gCursor, 2);
					// Column 3 is read through Vehicle.getString in normal mode and through the
					// cursor directly in small-repair mode.
					if (mType == TYPE_NOMAL) {
						data.localhour = Vehicle.getString(gCursor, 3);
					} else {
						data.localhour = gCursor.getString(3);
					}
					cz_data.add(data);
				}
			}
			gCursor.close();
			return cz_data;
		}

		@Override
		protected void onPostExecute(ArrayList<CzItem> spnItem) {
			System.out.println("onPostExecute");
			// A thrown Error is caught and printed, and finally still hides the progress
			// indicator, so the spinner closes even if building the rows fails.
			try {
				for (int i = 0; i < spnItem.size(); i++) {
					View child = (View) inflater.inflate(
							R.layout.addrepair_banjin_add_listitem, null);
					CzItem itemdata = spnItem.get(i);
					((TextView) child.findViewById(R.id.add_banjin_name))
							.setText(itemdata.projectname);
					((TextView) child.findViewById(R.id.add_banjin_status_text))
							.setVisibility(View.VISIBLE);
					((TextView) child.findViewById(R.id.add_banjing_name_index))
							.setText("[拆装]");
					((TextView) child.findViewById(R.id.change_banjin_time))
							.setText(""
									+ Util
											.forShort(Float
													.parseFloat(itemdata.localhour)
													* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)));
					double mauch = Float.parseFloat(itemdata.localhour)
							* mSetLossCar.repairBrandManHour
							* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
					mauch = Util.forShort(mauch);
					((TextView) child.findViewById(R.id.change_banjin_fee))
							.setText(mauch + "");
					addrepair_item_parent.addView(child, mParams);
				}
			} catch (Error e) {
				e.printStackTrace();
			} finally {
				hideProgress();
			}
		}
	}

	/**
	 * Loads 机修 items and shows them as static rows with hours and fee scaled by the sqlType
	 * factor.
	 */
	private class JixiuTask
			extends
			AsyncTask<Void, Void, ArrayList<NormalRepairItem>> {

		@Override
		protected ArrayList<NormalRepairItem> doInBackground(
				Void... params) {
			String sql = "";
			String[] selectionArgs = null;
			switch (mType) {
			case TYPE_NOMAL:
				sql = "select a.repairprojid, a.repairprojcode,a.repairprojname,b.localhour from pb_repairproj a inner join pb_repairlocalhour b on a.repairprojid=b.repairprojid and a.repairprojgroupid=? and b.rankid= ?and b.compayid =? GROUP BY b.repairprojid";
				selectionArgs = new String[] { "40288019136194dc011361e50f090002", mGradId, mPriceSourceCom};
				break;
			case TYPE_SMALL:
				sql = SQL_SMALL;
				selectionArgs = new String[] { "40288019136194dc011361e50f090002", mProvince , VehGroupID};
				break;
			default:
				break;
			}
			selectionArgs = Vehicle.getArgs(selectionArgs);
			Cursor gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs);
			if (TYPE_SMALL == mType && gCursor.getCount() <= 0) {
				gCursor.close();
				String[] selectionArgs1 = new String[] { "40288019136194dc011361e50f090002",mParentComCode , VehGroupID};
				selectionArgs1 = Vehicle.getArgs(selectionArgs1);
				gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs1);
			 }
		    if (gCursor.getCount() > 0) {
						jixiu_data.clear();
						for (int i = 0; i < gCursor.getCount(); i++) {
							gCursor.moveToPosition(i);
							NormalRepairItem data = new NormalRepairItem();
							data.repairId = Vehicle.getString(gCursor, 0);
							data.typeCode = Vehicle.getString(gCursor, 1);
							data.repairprojname = Vehicle.getString(gCursor, 2);// 维修项目
							data.localhour = gCursor.getString(3);// 工时
							jixiu_data.add(data);
						}
					}
					gCursor.close();
			return jixiu_data;
			}

		@Override
		protected void onPostExecute(ArrayList<NormalRepairItem> spnItem) {
			for (int i = 0; i < spnItem.size(); i++) {
				View child = (View) inflater.inflate(
						R.layout.addrepair_banjin_add_listitem, null);
				NormalRepairItem itemdata = spnItem.get(i);
				((TextView) child.findViewById(R.id.add_banjin_name))
						.setText(itemdata.repairprojname);
				((TextView)child.findViewById(R.id.add_banjing_name_index))
						.setText("[机修]");
				((TextView) child.findViewById(R.id.add_banjin_status_text))
						.setVisibility(View.VISIBLE);
				((TextView) child.findViewById(R.id.change_banjin_time))
						.setText(""
								+ Util
										.forShort(Float
												.parseFloat(itemdata.localhour)
												* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)));
				double mauch = Float.parseFloat(itemdata.localhour)
						* mSetLossCar.repairBrandManHour
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				mauch = Util.forShort(mauch);
				((TextView) child.findViewById(R.id.change_banjin_fee))
						.setText(mauch + "");
				addrepair_item_parent.addView(child, mParams);
			}
			hideProgress();
		}
	}
	
	/**
	 * Loads 电工 items. Unlike the 钣金 and 机修 normal-mode queries, this one has no GROUP BY.
	 */
	private class DiangongTask extends AsyncTask<Void, Void, ArrayList<NormalRepairItem>> {

		@Override
		protected ArrayList<NormalRepairItem> doInBackground(Void... params) {
			String sql = "" ;
			String[] selectionArgs = new String[]{} ;
			
			switch (mType) {
			case TYPE_NOMAL:
				sql = "select a.repairprojid,a.repairprojcode,a.repairprojname, b.localhour " +
				      "from pb_repairproj a inner join pb_repairlocalhour b on a.repairprojid=b.repairprojid " +
				      "and a.repairprojgroupid=? and b.rankid= ?and b.compayid =? ";
				selectionArgs =  new String[]{"40288019136194dc011361e55cac0003",mGradId, mPriceSourceCom};
				break;
			case TYPE_SMALL:
				sql = SQL_SMALL;
				selectionArgs =  new String[]{"40288019136194dc011361e55cac0003",mProvince , VehGroupID};
				break;
			default:
				break;
			}
			selectionArgs = Vehicle.getArgs(selectionArgs);
			Cursor gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs);
			if (TYPE_SMALL == mType && gCursor.getCount() <= 0) {
				gCursor.close();
				String[] selectionArgs1 = new String[]{"40288019136194dc011361e55cac0003",mParentComCode};
				selectionArgs1 = Vehicle.getArgs(selectionArgs1);
				gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs1);
			}
			if (gCursor.getCount() > 0) {
				dg_data.clear();
				for (int i = 0; i < gCursor.getCount(); i++) {
					gCursor.moveToPosition(i);
					NormalRepairItem data = new NormalRepairItem();
					data.repairId = Vehicle.getString(gCursor, 0);
					data.typeCode = Vehicle.getString(gCursor, 1);
					data.repairprojname = Vehicle.getString(gCursor, 2);
					data.localhour = gCursor.getString(3);
					dg_data.add(data);
				}
			}
			gCursor.close();
			return dg_data;
		}

		@Override
		protected void onPostExecute(ArrayList<NormalRepairItem> spnItem) {
			for(int i = 0;i<spnItem.size();i++){
				View child = (View) inflater.inflate(
						R.layout.addrepair_banjin_add_listitem, null);
				NormalRepairItem itemdata = spnItem.get(i);
				((TextView) child.findViewById(R.id.add_banjin_name))
						.setText(itemdata.repairprojname);
				((TextView) child.findViewById(R.id.add_banjing_name_index))
						.setText("[电工]");
				((TextView) child.findViewById(R.id.add_banjin_status_text))
						.setVisibility(View.VISIBLE);
				((TextView) child.findViewById(R.id.change_banjin_time))
						.setText(""
								+ Util
										.forShort(Float
												.parseFloat(itemdata.localhour)
												* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType)));
				double mauch = Float.parseFloat(itemdata.localhour)
						* mSetLossCar.repairBrandManHour
						* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
				mauch = Util.forShort(mauch);
				((TextView) child.findViewById(R.id.change_banjin_fee))
						.setText(mauch + "");
				
				addrepair_item_parent.addView(child, mParams);
			}
			hideProgress();
		}
		
	}

	/**
	 * Loads 低碳 items. Only small-repair mode sets a query here.
	 */
	private class DiTanTask extends AsyncTask<Void, Void, ArrayList<NormalRepairItem>> {
	private String compayidArgs = "";
		@Override
		protected ArrayList<NormalRepairItem> doInBackground(Void... params) {
			String sql = "" ;
			String[] selectionArgs = null;
			switch (mType) {
			case TYPE_SMALL:
				compayidArgs = mProvince;
				sql = SQL_SMALL + "GROUP BY a.ID";
				selectionArgs =  new String[]{"402880421845807d011845846fad0006",compayidArgs,VehGroupID};
				break;
			default:
				break;
			}
			selectionArgs = Vehicle.getArgs(selectionArgs);
			Cursor gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs);
			if (TYPE_SMALL == mType && gCursor.getCount() <= 0) {
				gCursor.close();
				// The company code that returned rows is kept and bound again in the per-row grade
				// queries in onPostExecute.
				compayidArgs = mParentComCode;
				String[] selectionArgs1 = new String[]{"402880421845807d011845846fad0006",compayidArgs,VehGroupID};
				selectionArgs1 = Vehicle.getArgs(selectionArgs1);
				gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs1);
			}
			if(gCursor.getCount()>0){
				ditan_data.clear();
				for(int i = 0;i<gCursor.getCount();i++){
					gCursor.moveToPosition(i);
					NormalRepairItem data = new NormalRepairItem();
					data.repairId = Vehicle.getString(gCursor, 0);
					data.typeCode = Vehicle.getString(gCursor, 1);
					data.repairprojname = Vehicle.getString(gCursor, 2);
					data.localhour = gCursor.getString(3);
					ditan_data.add(data);
				}
			}
			gCursor.close();
			return ditan_data;
		}

		@Override
		protected void onPostExecute(
				ArrayList<NormalRepairItem> spnItem) {
			// Progress is hidden before the rows are built, not after.
			hideProgress();
			for(int i = 0;i < spnItem.size();i++){
				final View child = (View) inflater.inflate(R.layout.addrepair_banjin_add_listitem, null);
				NormalRepairItem itemdata = spnItem.get(i);
				final List<Double> localTimeList = new ArrayList<Double>();
				String[] repairGrades = new String[] {""};
				String sql="";
				String[] selectionArgs = new String[]{};
				switch (mType) {
				// The per-row grade query reuses the company code the list query succeeded with.
				case TYPE_SMALL:
					sql = sql_type;
					selectionArgs =  new String[]{itemdata.repairId ,compayidArgs ,VehGroupID };
				}
				selectionArgs = Vehicle.getArgs(selectionArgs);
				Cursor gradeCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionArgs);
				if (gradeCursor.getCount() > 0) {
					repairGrades = new String[gradeCursor.getCount()];
					for (int j = 0; j < repairGrades.length; j++) {
						gradeCursor.moveToPosition(j);
						String repairrankid = Vehicle.getString(gradeCursor, 1);
						double localhour = gradeCursor.getDouble(0);
						repairGrades[j] = Dic.repairGrade.get(repairrankid);
						localTimeList.add(localhour);
					}
				}
				gradeCursor.close();
				
				final CheckBox box = (CheckBox) child.findViewById(R.id.add_banjin_operate);
				((TextView) child.findViewById(R.id.add_banjin_name)).setText(itemdata.repairprojname);
				((TextView) child.findViewById(R.id.add_banjing_name_index)).setText("[低碳]");
				final TextView banjin_fee = (TextView) child.findViewById(R.id.change_banjin_fee);
				final TextView localTimeTv = ((TextView) child.findViewById(R.id.change_banjin_time));
				
				// 备注
				final LinearLayout otherLayout = (LinearLayout) child.findViewById(R.id.layout_add_other);
				ToggleButton add_banjin_other = (ToggleButton) child.findViewById(R.id.add_banjin_other);
				add_banjin_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							buttonView.findViewById(R.id.add_banjin_other).setBackgroundResource(R.drawable.button_triangle_list_normal);
							otherLayout.setVisibility(View.VISIBLE);
						} else {
							buttonView.findViewById(R.id.add_banjin_other).setBackgroundResource(R.drawable.button_triangle_up_list_normal);
							otherLayout.setVisibility(View.GONE);
						}
					}
				});
				double mauch = Util.forShort(Float.parseFloat(itemdata.localhour)* mSetLossCar.repairBrandManHour);
				banjin_fee.setText(mauch +"");
				
				final Spinner add_banjin_status = ((Spinner) child.findViewById(R.id.add_banjin_status));
				add_banjin_status.setVisibility(View.VISIBLE);
				ArrayAdapter<String> status_adapter = new ArrayAdapter<String>(AddRepairTimeFeeActivity.this,R.layout.simple_spinner_item, repairGrades);
				add_banjin_status.setAdapter(status_adapter);
				add_banjin_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
						double localTime = 0;
						if (position >= 0 && position < localTimeList.size())
							localTime = localTimeList.get(position);
						localTimeTv.setText(
								Util.forShort(localTime*typeSmallLocal_4S_Sc(getLossCarInfo().sqlType))+"");
						double mauch = mSetLossCar.repairBrandManHour* localTime* typeSmallLocal_4S_Sc(getLossCarInfo().sqlType);
						mauch = Util.forShort(mauch);
						banjin_fee.setText(mauch + "");
					}
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
				addrepair_item_parent.addView(child, mParams);
			}
			
		}
		
	}
	
	/**
	 * Background search behind the category radio, search button, sort button and More. It queries
	 * each category marked "C" in its copied map and returns all matches in one list for
	 * setRepairInfo.
	 */
	private class AllTask extends AsyncTask<Void, Void, ArrayList<NormalRepairItem>> {
		private String compayidArgs = "";
		// Each task keeps its own result list and a copy of the search state, taken on the UI
		// thread when the task is created.
		private final ArrayList<NormalRepairItem> banjin_data = new ArrayList<NormalRepairItem>();
		private final Map<String,String> list_Index = new HashMap<String,String>(AddRepairTimeFeeActivity.this.list_Index);
		private final String likeInfo = AddRepairTimeFeeActivity.this.likeInfo;
		private final String sort = AddRepairTimeFeeActivity.this.sort;
		private final int from = AddRepairTimeFeeActivity.this.from, to = AddRepairTimeFeeActivity.this.to;
		@Override
		protected ArrayList<NormalRepairItem> doInBackground(Void... params) {
			// flag is never set to true, so a category is queried only when it is marked "C".
			boolean flag = false;
			String sql = "";
			String[] selectionBJ = null, selectionCZ = null, selectionPQ = null, selectionJX = null, selectionDG = null, selectionDT = null;
			switch (mType) {
			case TYPE_NOMAL:
				// Normal mode builds only the 钣金 arguments; it has no paging or LIKE filter.
				sql = "select a.repairprojid, a.repairprojcode,a.repairprojname,b.localhour from pb_repairproj a inner join pb_repairlocalhour b on a.repairprojid=b.repairprojid and a.repairprojgroupid=? and b.rankid= ?and b.compayid =? GROUP BY b.repairprojid";
				selectionBJ = new String[] { "40288019136194dc011361e4cba70001",mGradId, mPriceSourceCom};
				break;
			case TYPE_SMALL:
				compayidArgs = mProvince;
				// Small-repair paging clause. Example for page three in ascending order: "...
				// GROUP BY a.repairname order by a.RbCode ASC LIMIT 20 OFFSET 40".
				sql = SQL_SMALL + " GROUP BY a.repairname order by a.RbCode " + sort + limit + from + " OFFSET " + to;
				selectionBJ = new String[]{"40288019136194dc011361e4cba70001",compayidArgs ,VehGroupID };
				selectionCZ = new String[]{"402880421845807d011845846fad0001",compayidArgs ,VehGroupID };
				selectionPQ = new String[]{"402880851362666c0113626aafaf0003",compayidArgs ,VehGroupID };
				selectionJX = new String[]{"40288019136194dc011361e50f090002",compayidArgs ,VehGroupID };
				selectionDG = new String[]{"40288019136194dc011361e55cac0003" ,compayidArgs,VehGroupID };
				selectionDT = new String[]{"402880421845807d011845846fad0006",compayidArgs ,VehGroupID };
				// With a pattern, the LIKE filter on a.repairname is added and the pattern becomes
				// the fourth bind argument.
				if (likeInfo.length() > 0) {
					sql = SQL_SMALL + " AND  a.repairname like ? "
							+ " GROUP BY a.repairname order by a.RbCode "
							+ sort + limit + from + " OFFSET " + to;
					selectionBJ = new String[] { "40288019136194dc011361e4cba70001",compayidArgs,VehGroupID, likeInfo };
					selectionCZ = new String[] { "402880421845807d011845846fad0001",compayidArgs,VehGroupID, likeInfo };
					selectionPQ = new String[] { "402880851362666c0113626aafaf0003",compayidArgs,VehGroupID, likeInfo };
					selectionJX = new String[] { "40288019136194dc011361e50f090002",compayidArgs,VehGroupID, likeInfo };
					selectionDG = new String[] { "40288019136194dc011361e55cac0003",compayidArgs,VehGroupID, likeInfo };
					selectionDT = new String[] { "402880421845807d011845846fad0006",compayidArgs,VehGroupID, likeInfo };
				}
				break;
			default:
				break;
			}
			banjin_data.clear();
			if ("C".equals(list_Index.get("BJ")) || flag) {
				selectionBJ = Vehicle.getArgs(selectionBJ);
				// After Vehicle.getArgs, the last slot is set back to likeInfo, so the pattern is
				// bound exactly as built in seachAll.
				if (TYPE_SMALL == mType && likeInfo.length() > 0) {
					selectionBJ[selectionBJ.length-1] = likeInfo;
				}
				Cursor gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionBJ);
			    // If the province code gives no rows, the same SQL runs again under the parent
			    // company code.
			    if (TYPE_SMALL == mType && gCursor.getCount() <= 0) {
										gCursor.close();
										compayidArgs = mParentComCode;
										String[] selectionBJ1 = null;
										if(likeInfo.length()>0){
											String[] selectionBJ2 = new String[] { "40288019136194dc011361e4cba70001",compayidArgs ,VehGroupID, likeInfo};
											selectionBJ1 = Vehicle.getArgs(selectionBJ2);
									    }else{
									    	String[] selectionBJ2 = new String[] { "40288019136194dc011361e4cba70001",compayidArgs ,VehGroupID };
										    selectionBJ1 = Vehicle.getArgs(selectionBJ2);
									    }
									    if(likeInfo.length() > 0){
											selectionBJ1[selectionBJ1.length-1] = likeInfo;
									    }
										gCursor = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionBJ1);
									 }
									
								// 钣金 rows record the company code they were found under, and
								// setRepairInfo uses it for their grade query.
								for (int i = 0; i < gCursor.getCount(); i++) {
									gCursor.moveToPosition(i);
									NormalRepairItem data = new NormalRepairItem();
									data.repairId = Vehicle.getString(gCursor, 0);
									data.typeCode = Vehicle.getString(gCursor, 1);
									data.repairprojname = gCursor.getString(2);// 维修项目
									data.localhour = gCursor.getString(3);// 工时
									// Only the small-repair query has a fifth column.
									if (TYPE_SMALL == mType) {
										data.remark = Vehicle.getString(gCursor, 4);// 备注
									}
									data.typeName = "[钣金]";
									data.compayidArgs = compayidArgs;
									banjin_data.add(data);
								}
				    // Reset to the province code so the next category starts its own
				    // province-first lookup.
				    compayidArgs = mProvince;					
					gCursor.close();
			}
			// 拆装 rows read the remark column in both modes and carry no company code, so
			// setRepairInfo gives them no grade list.
			if ("C".equals(list_Index.get("CZ")) || flag) {
			
				selectionCZ = Vehicle.getArgs(selectionCZ);
				if (likeInfo.length() > 0) {
					selectionCZ[selectionCZ.length-1] = likeInfo;
				}
				Cursor cursorCZ = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionCZ);
				if (TYPE_SMALL == mType && cursorCZ.getCount() <= 0) {
					cursorCZ.close();
					compayidArgs = mParentComCode;
					if (likeInfo.length() > 0) {
						String[] selectionCZ2 = new String[] {
								"402880421845807d011845846fad0001",compayidArgs,VehGroupID, likeInfo };
					} else {
						String[] selectionCZ2 = new String[] {
								"402880421845807d011845846fad0001",compayidArgs,VehGroupID };
					}
					String[] selectionCZ2 = new String[] {
							"402880421845807d011845846fad0001",compayidArgs,VehGroupID  };
					selectionCZ2 = Vehicle.getArgs(selectionCZ2);
					if (likeInfo.length() > 0  ) {
						selectionCZ2[selectionCZ2.length - 1] = likeInfo;
					}
					cursorCZ = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionCZ2);
				}
				
				for (int i = 0; i < cursorCZ.getCount(); i++) {
					cursorCZ.moveToPosition(i);
					NormalRepairItem data = new NormalRepairItem();
					data.repairId = Vehicle.getString(cursorCZ, 0);
					data.typeCode = Vehicle.getString(cursorCZ, 1);
					data.repairprojname = cursorCZ.getString(2);// 维修项目
					data.localhour = cursorCZ.getString(3);// 工时
					data.remark = Vehicle.getString(cursorCZ, 4);// 备注
					data.typeName = "[拆装]";
					banjin_data.add(data);
				}
				compayidArgs = mProvince;			
				cursorCZ.close();
			}

			// 喷漆 rows take their fee from column 3, just as the other categories take hours from
			// it.
			if ("C".equals(list_Index.get("PQ")) || flag) {
			
				selectionPQ = Vehicle.getArgs(selectionPQ);
				if (likeInfo.length() > 0) {
					selectionPQ[selectionPQ.length-1] = likeInfo;
				}
				Cursor cursorPQ = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionPQ);
				if (TYPE_SMALL == mType && cursorPQ.getCount() <= 0) {
					cursorPQ.close();
					compayidArgs = mParentComCode;
					String[] selectionPQ2 =null;
					 if (likeInfo.length() > 0) {
					selectionPQ2 = new String[] {
							"402880851362666c0113626aafaf0003",compayidArgs,VehGroupID, likeInfo };
					} else {
						selectionPQ2 = new String[] {
								"402880851362666c0113626aafaf0003",compayidArgs,VehGroupID };
					}
					selectionPQ2 = Vehicle.getArgs(selectionPQ2);
					if (likeInfo.length() > 0) {
						selectionPQ2[selectionPQ2.length - 1] = likeInfo;
					}
					cursorPQ = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionPQ2);
				}

				for (int i = 0; i < cursorPQ.getCount(); i++) {
					cursorPQ.moveToPosition(i);
					NormalRepairItem data = new NormalRepairItem();
					data.repairId = Vehicle.getString(cursorPQ, 0);
					data.typeCode = Vehicle.getString(cursorPQ, 1);
					data.repairprojname = cursorPQ.getString(2);// 维修项目
					data.localhour = cursorPQ.getString(3);// 工时
					data.remark = Vehicle.getString(cursorPQ, 4);// 备注
					data.typeName = "[喷漆]";
					banjin_data.add(data);
				}
				compayidArgs = mProvince;			
				cursorPQ.close();
			}
			
			// 机修 items are queried under the same group-id literal that addRepair later assigns to
			// 机修 repairs.
			if ("C".equals(list_Index.get("JX")) || flag) {
				
				selectionJX = Vehicle.getArgs(selectionJX);
				if (likeInfo.length() > 0) {
					selectionJX[selectionJX.length-1] = likeInfo;
				}
				Cursor cursorJX = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionJX);
				if (TYPE_SMALL == mType && cursorJX.getCount() <= 0) {
					cursorJX.close();
					compayidArgs = mParentComCode;
					 String[] selectionJX2 = null;
					 if (likeInfo.length() > 0) {
							selectionJX2 = new String[] {
									"40288019136194dc011361e50f090002" ,compayidArgs,VehGroupID,  likeInfo };
					 } else {
							selectionJX2 = new String[] {
									"40288019136194dc011361e50f090002" ,compayidArgs,VehGroupID  };
					 }                 
					 selectionJX2 = Vehicle.getArgs(selectionJX2);
					 if (likeInfo.length() > 0) {
							selectionJX2[selectionJX2.length - 1] = likeInfo;
					}
				cursorJX = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionJX2);
				}
					
			     
		       for(int i = 0; i < cursorJX.getCount(); i++) {
		    	cursorJX.moveToPosition(i);
		     	NormalRepairItem data = new NormalRepairItem();
		     		data.repairId = Vehicle.getString(cursorJX, 0);
		     		data.typeCode = Vehicle.getString(cursorJX, 1);
		     		data.repairprojname = cursorJX.getString(2);// 维修项目
		     		data.localhour = cursorJX.getString(3);// 工时
		     		data.remark = Vehicle.getString(cursorJX, 4);// 备注
		     		data.typeName = "[机修]";
		     		banjin_data.add(data);
		     	}
		       compayidArgs = mProvince;					
			   cursorJX.close();
			}
				
			// 电工 items go through the same province-then-parent lookup.
			if ("C".equals(list_Index.get("DG")) || flag) {
				selectionDG = Vehicle.getArgs(selectionDG);
				if (likeInfo.length() > 0) {
					selectionDG[selectionDG.length-1] = likeInfo;
				}
				Cursor cursorDG = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionDG);
				if (TYPE_SMALL == mType && cursorDG.getCount() <= 0) {
					cursorDG.close();
					compayidArgs = mParentComCode;
					String[] selectionDG1 = null;
					if (likeInfo.length() > 0) {
						selectionDG1 = new String[] {
								"40288019136194dc011361e55cac0003" ,compayidArgs,VehGroupID,  likeInfo  };
					 } else {
							selectionDG1 = new String[] {
									"40288019136194dc011361e55cac0003",compayidArgs,VehGroupID  };
					}
				    selectionDG1 = Vehicle.getArgs(selectionDG1);
				    if (likeInfo.length() > 0) {
							selectionDG1[selectionDG1.length - 1] = likeInfo;
				    }
				    cursorDG = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionDG1);
				}
			
			for (int i = 0; i < cursorDG.getCount(); i++) {
				cursorDG.moveToPosition(i);
				NormalRepairItem data = new NormalRepairItem();
				data.repairId = Vehicle.getString(cursorDG, 0);
				data.typeCode = Vehicle.getString(cursorDG, 1);
				data.repairprojname = cursorDG.getString(2);// 维修项目
				data.localhour = cursorDG.getString(3);// 工时
				data.remark = Vehicle.getString(cursorDG, 4);// 备注
				data.typeName = "[电工]";
				banjin_data.add(data);
			     }
				
			compayidArgs = mProvince;
			cursorDG.close();
			}
			
			// 低碳 rows also record their company code, which lets setRepairInfo build their grade
			// spinner.
			if ("C".equals(list_Index.get("DT")) || flag) {
				
				selectionDT = Vehicle.getArgs(selectionDT);
				if (likeInfo.length() > 0) {
					selectionDT[selectionDT.length-1] = likeInfo;
				}
				Cursor cursorDT = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionDT);
				if (TYPE_SMALL == mType && cursorDT.getCount() <= 0) {
					cursorDT.close();
					compayidArgs = mParentComCode;
					String[] selectionDT1 = null;
					if (likeInfo.length() > 0) {
					    selectionDT1 = new String[] {
									"402880421845807d011845846fad0006" ,compayidArgs,VehGroupID,	likeInfo	};
				    } else {
							selectionDT1 = new String[] {
									"402880421845807d011845846fad0006" ,compayidArgs,VehGroupID  };
				     }
					 selectionDT1 = Vehicle.getArgs(selectionDT1);
					 if (likeInfo.length() > 0) {
							selectionDT1[selectionDT1.length - 1] = likeInfo;
				     }
					 cursorDT = getDB(getResources().getString(R.string.hourassist)).rawQuery(sql, selectionDT1);
			      }
			
		for (int i = 0; i < cursorDT.getCount(); i++) {
			cursorDT.moveToPosition(i);
			NormalRepairItem data = new NormalRepairItem();
			data.repairId = Vehicle.getString(cursorDT, 0);
			data.typeCode = Vehicle.getString(cursorDT, 1);
			data.repairprojname = cursorDT.getString(2);// 维修项目
			data.localhour = cursorDT.getString(3);// 工时
			data.remark = Vehicle.getString(cursorDT, 4);// 备注
			data.typeName = "[低碳]";
			 data.compayidArgs = compayidArgs;
			banjin_data.add(data);
			}
				compayidArgs = mProvince;
				cursorDT.close();
			}
			
			return banjin_data;
		}
				/**
				 * Hides progress first, then hands the page to setRepairInfo, which appends rows
				 * without clearing earlier pages.
				 */
				@Override
				protected void onPostExecute(
						ArrayList<NormalRepairItem> spnItem){
					hideProgress();
					setRepairInfo(spnItem, compayidArgs);
					
	}
	}
	
	/**
	 * Fetches the next page onto the current list. Example: after page one index_offset is 1, so
	 * to becomes 20 and index_offset 2; the next press gives to=40.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			to = index_offset*FROM;
			index_offset ++;
			seachAll();
		}
	};
	/**
	 * Single characters offered in the keyword dialog; tapping one appends it to the search text.
	 */
	public static String[] KEY_WORDS = { "前", "后", "左", "右", "中", "上", "下", "杠",
			"灯", "盖", "门", "窗", "板", "壳", "饰", "网", "镜", "车", "电", "气", "器", "盒",
			"机", "圈", "向", "钢", "泵", "管", "带", "火", "罩", "油", "轮", "桥", "锁", "梁",
			"空", "框", "雨", "柱", "线", "玻", "扇", "碳", "线", "进", "排", "动", "轴", "表",
			"标", "口", "水", "轨", "震", "转" };
	private AdapterView.OnItemClickListener mKeyWordListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String keyWord = KEY_WORDS[position];
			// The tapped character goes after any text already typed, and the dialog then closes.
			if (et_hour.getText().length() > 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(et_hour.getText());
				buffer.append(keyWord);
				et_hour.setText(buffer);
			} else {
				et_hour.setText(keyWord);
			}
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		}
	};
	
	/**
	 * Opens the fee modification screen when attached to a view.
	 */
	private View.OnClickListener banjin_fee_Listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(AddRepairFeeModifyActivity.class);
		}
	};
	/**
	 * A category change clears all selections and starts a new search from page one for that
	 * single category.
	 */
	@Override
	public void onCheckedChanged(RadioGroup checkId, int position) {
		if (list_Index == null) {
			list_Index =new HashMap<String,String>();
		}
		// Clearing before the put leaves exactly one "C" entry, so AllTask queries only the newly
		// chosen category.
		list_Index.clear();
		// Forgets unticked ids recorded for the previous category, so addRepair does not delete
		// them later.
		if (repairCheckList != null) {
			repairCheckList.clear();
		}
		switch (position) {
		case R.id.addrepair_item_banjin:
			list_Index.put("BJ", "C");
			indexNum = 1;
			sort="ASC";
			sendSync();
			break;
		case R.id.addrepair_item_chaizhuang:
			list_Index.put("CZ", "C");
			indexNum = 1;
			sort="ASC";
			sendSync();
			break;
		case R.id.addrepair_item_penqi:
			list_Index.put("PQ", "C");
			indexNum = 1;
			sort="ASC";
			sendSync();
			break;
		case R.id.addrepair_item_jixiu:
			list_Index.put("JX", "C");
			indexNum = 1;
			sort="ASC";
			sendSync();
			break;
		case R.id.addrepair_item_diangong:
			list_Index.put("DG", "C");
			indexNum = 1;
			sort="ASC";
			sendSync();
			break;
		case R.id.addrepair_item_ditan:
			list_Index.put("DT", "C");
			indexNum = 1;
			sort="ASC";
			sendSync();
			break;
		default:
			break;
		}
		
	}
	
	/**查看当前维修项是否为选中状态*/
	public SetLossRepairInfo setStateIsCheck(String id) {
		
		// Linear search of the car's repair list by SystemCompCode; returns null when the list is
		// null or nothing matches.
		if(getLossCarInfo().repairList != null) {
			for(SetLossRepairInfo setLossRepairInfo:getLossCarInfo().repairList) {
				if(id.equals(setLossRepairInfo.SystemCompCode)) {
					return setLossRepairInfo;
				}
			}
		}
		return null;
	}
	
	/**删除被修改的维修项*/
	private void setRepairDeleted(String id) {
		// Removes every entry whose SystemCompCode equals id, or whose non-empty evalDetailId
		// equals it. Decrementing i and t after a removal rechecks the shifted element. Example:
		// deleting B from [A,B,C] at i=1 makes t=2, the loop steps back to i=0 and then checks C
		// at i=1.
		int t = getLossCarInfo().repairList.size();
		for (int i = 0; i < t; i++) {
			SetLossRepairInfo setLossRepairInfo = getLossCarInfo().repairList.get(i);
			if (id.equals(setLossRepairInfo.SystemCompCode) || (id.equals(setLossRepairInfo.evalDetailId) && setLossRepairInfo.evalDetailId.length() > 0)) {
				getLossCarInfo().repairList.remove(i);
				t--;
				i--;
			}
		}
	}

	/**不勾选的项*/
	private List<String> repairCheckList = null;
	/**
	 * Records ids unticked since the last category change; ticking removes the id again. Each
	 * toggle then rewrites the car's repairs through addRepair.
	 */
	private void addRepairCheck(String id, boolean b) {
		if(repairCheckList == null){
			repairCheckList = new ArrayList<String>();
		}

		if(b) {
			for (int i = 0; i < repairCheckList.size(); i++) {
				if (id.equals(repairCheckList.get(i))) {
					repairCheckList.remove(i);
				}
			}
		}else {
			repairCheckList.add(id);
		}
		addRepair();
	}

	private void addRepair() {
		// The mode flag is passed to countFee along with the car info.
		String repairSmallFlag = (mType == TYPE_SMALL) ? "1" : "0";
		int allCount = 0;
		// Fixed at 0, so the first case always runs.
		mCurTypeIndex = 0;
		switch(mCurTypeIndex)  {
		case 0:
			list.clear();
			int count = addrepair_item_parent.getChildCount();
			for(int i=0; i< count; i++) {
				// Each row is a LinearLayout whose first child holds the checkbox, labels, spinner
				// and fee view read below.
				LinearLayout addrepair_item = (LinearLayout)addrepair_item_parent.getChildAt(i);
				ViewGroup des_parent = (ViewGroup)addrepair_item.getChildAt(0);
				CheckBox banjin_operate = ((CheckBox)(des_parent.findViewById(R.id.add_banjin_operate)));
				TextView banjin_time = ((TextView)(des_parent.findViewById(R.id.change_banjin_time)));
				TextView text_Index = (((TextView)des_parent.findViewById(R.id.add_banjing_name_index)));
				Spinner add_banjin_status = (((Spinner)des_parent.findViewById(R.id.add_banjin_status)));
				TextView banjin_fee = ((TextView) (des_parent.findViewById(R.id.change_banjin_fee)));
				String index = text_Index.getText().toString();
				// Only ticked rows become repairs, and the type label shown on the row selects the
				// branch.
				if(banjin_operate.isChecked()) {
					if ("[钣金]".equals(index)) {
						allCount ++;
						// all.get(i) gives the item for row i, which holds only while rows and all
						// are filled together by setRepairInfo.
						NormalRepairItem repairItem = all.get(i);
						SetLossRepairInfo repair = new SetLossRepairInfo();
						repair.setRepairGroup("40288019136194dc011361e4cba70001");
						// The time is read back from the displayed text, so it already includes
						// the sqlType factor.
						repair.repairTime = Double.parseDouble(banjin_time.getText().toString());
						repair.repairGrade = repairItem.repairGrade;
						repair.countFee(getLossCarInfo(),repairSmallFlag);
						// The selected spinner label is turned back into a level code with
						// Dic.repairGrade.getPosByValue.
						String s = (String)(add_banjin_status.getAdapter()).getItem(add_banjin_status.getSelectedItemPosition());
						repair.levelCode = Dic.repairGrade.getPosByValue(s);
						repair.levelName = s;
						repair.SystemCompCode = repairItem.repairId;
						repair.repairName = repairItem.repairprojname;
						repair.repairTypeCode = repairItem.typeCode;
						repair.selfConfigFlag = "1";
						repair.mFlag = "0";
						// The F-suffixed fields copy the computed values as they stand at this
						// point.
						repair.repairFeeF = repair.repairFee;
						repair.levelNameF = repair.levelName;
						repair.levelCodeF = repair.levelCode;
						repair.repairTimeF = repair.repairTime;
						// The repair is saved only when distinctDet returns false; its id is then
						// added to list for the related-item search.
						if (!distinctDet(repair)) {
							save(repair);
							list.add(repair.SystemCompCode);
						}
					}else if ("[低碳]".equals(index)) {
						allCount ++;
						NormalRepairItem repairItem = all.get(i);
						SetLossRepairInfo repair = new SetLossRepairInfo();
						repair.setRepairGroup("402880421845807d011845846fad0006");
						repair.repairTime = Double.parseDouble(banjin_time.getText().toString());
						repair.countFee(getLossCarInfo(),repairSmallFlag);
						repair.repairGrade = repairItem.repairGrade;
						String s = (String)(add_banjin_status.getAdapter()).getItem(add_banjin_status.getSelectedItemPosition());
						repair.levelCode = Dic.repairGrade.getPosByValue(s);
						repair.levelName = s;
						repair.SystemCompCode = repairItem.repairId;
						repair.repairName = repairItem.repairprojname;
						repair.repairTypeCode = repairItem.typeCode;
						repair.selfConfigFlag = "1";
						repair.mFlag = "0";
						repair.repairFeeF = repair.repairFee;
						repair.levelNameF = repair.levelName;
						repair.levelCodeF = repair.levelCode;
						repair.repairTimeF = repair.repairTime;
						if (!distinctDet(repair)) {
							save(repair);
							list.add(repair.SystemCompCode);
						}
					}else if ("[拆装]".equals(index)) {
						allCount ++;
						NormalRepairItem repairItem = all.get(i);
						SetLossRepairInfo repair = new SetLossRepairInfo();
						repair.setRepairGroup("402880421845807d011845846fad0001");
						repair.levelCode = "";
						repair.repairTime = Double.parseDouble(banjin_time.getText().toString());
						repair.countFee(getLossCarInfo(),repairSmallFlag);
						repair.SystemCompCode = repairItem.repairId;
						repair.repairName = repairItem.repairprojname;
						repair.repairTypeCode = repairItem.typeCode;
						repair.selfConfigFlag = "1";
						repair.mFlag = "0";
						repair.repairFeeF = repair.repairFee;
						repair.repairTimeF = repair.repairTime;
						if (!distinctDet(repair)) {
							save(repair);
						}
					}else if ("[喷漆]".equals(index)) {
						allCount ++;
						NormalRepairItem repairItem = all.get(i);
						SetLossRepairInfo repair = new SetLossRepairInfo();
						repair.setRepairGroup("402880851362666c0113626aafaf0003");
						// For paint, local fee and repair time both come from the fee column, and
						// the fee is local fee × the smaller of the adjust rate and the discount.
						// Example: 300 with rates 1.2 and 0.9 gives 270.
						repair.localFee = Double.parseDouble(banjin_fee.getText().toString());
						repair.repairTime = Double.parseDouble(banjin_fee.getText().toString());
						repair.repairFee = repair.localFee * Math.min(getLossCarInfo().repairManHourAdjustRate, getLossCarInfo().manHourDiscount);
						repair.levelCode = "";
						repair.SystemCompCode = repairItem.repairId;
						repair.repairName = repairItem.repairprojname;
						repair.repairTypeCode = repairItem.typeCode;
						repair.selfConfigFlag = "1";
						repair.mFlag = "0";
						repair.repairFeeF = repair.localFee * Math.min(getLossCarInfo().repairManHourAdjustRate, getLossCarInfo().manHourDiscount);
						repair.repairTimeF = repair.repairTime;
						if (!distinctDet(repair)) {
							save(repair);
						}
					}else if ("[机修]".equals(index)) {
						allCount ++;
						NormalRepairItem repairItem = all.get(i);
						SetLossRepairInfo repair = new SetLossRepairInfo();
						repair.setRepairGroup("40288019136194dc011361e50f090002");
						repair.repairTime = Double.parseDouble(banjin_time.getText().toString());
						repair.countFee(getLossCarInfo(),repairSmallFlag);
						repair.levelCode = "";
						repair.SystemCompCode = repairItem.repairId;
						repair.repairName = repairItem.repairprojname;
						repair.repairTypeCode = repairItem.typeCode;
						repair.selfConfigFlag = "1";
						repair.mFlag = "0";
						repair.repairFeeF = repair.repairFee;
						repair.repairTimeF = repair.repairTime;
						if (!distinctDet(repair)) {
							save(repair);
							list.add(repair.SystemCompCode);
						} 
					}else if ("[电工]".equals(index)) {
						allCount ++;
						NormalRepairItem repairItem = all.get(i);
						SetLossRepairInfo repair = new SetLossRepairInfo();
						repair.setRepairGroup("40288019136194dc011361e55cac0003");
						repair.repairTime = Double.parseDouble(banjin_time.getText().toString());
						repair.countFee(getLossCarInfo(),repairSmallFlag);
						repair.levelCode = "";
						repair.SystemCompCode = repairItem.repairId;
						repair.repairName = repairItem.repairprojname;
						repair.repairTypeCode = repairItem.typeCode;
						repair.selfConfigFlag = "1";
						repair.mFlag = "0";
						repair.repairFeeF = repair.repairFee;
						repair.repairTimeF = repair.repairTime;
						if (!distinctDet(repair)) {
							save(repair);
							list.add(repair.SystemCompCode);
						}
					}
			
				    }
			    }
				 // Deletions and the related-item search run only after repairCheckList exists,
				 // which happens on the first checkbox toggle.
				 if (repairCheckList != null) {
					for(String id : repairCheckList) {
						setRepairDeleted(id);
					}
					//计算是否有喷漆或拆装
					if(list.size()>0 && (getConfig().getRelevanceRepairCZ() || getConfig().getRelevanceRepairPQ())){
						//如果有喷漆或拆装的话，就在车型库查询是否有对应的项目
						if(getLossCarInfo().sqlType == 1) {
							list.add(getLossCarInfo().gradeId);
						} else {
							list.add(getLossCarInfo().VehGroupID);
						}
						new Seach(2).execute(list.toArray(new String[]{}));
					}
		        }
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// The car's total repair fee is recomputed whenever this screen is paused.
		mSetLossCar.sumRepairFee = mSetLossCar.sumRepairFee();
		super.onPause();
	}
}
