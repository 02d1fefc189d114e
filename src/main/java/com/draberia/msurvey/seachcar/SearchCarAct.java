/*
 * Searches the local vehicle database by model name or pinyin, or by model code, and shows the
 * results a page at a time. The search buttons set a search flag on the application object, reset
 * the offset and call inquiry(), which starts an InquiryTask. The task runs a count query and a
 * paged query in the background; onPostExecute swaps in the new cursor and updates the page label
 * and the previous/next buttons. Tapping a row looks up the full model record, then either returns
 * the name and code to the caller ("check" mode) or opens VehicleInfoActivity ("loss" mode).
 */
package com.draberia.msurvey.seachcar;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.setloss.VehicleInfoActivity;

public class SearchCarAct extends BaseActivity {
	private ImageView btn_c;
	private ImageView btn_m;
	private EditText edt;
	private EditText edit_c;
	/**
	 * Holds the cursor for the current page. It belongs to this activity: it is replaced in
	 * onPostExecute and closed in onDestroy.
	 */
	private Cursor mCursor;
	private InquiryCursorAdapter mAdapter = null;
	/**
	 * Row offset of the current page, kept as a multiple of the list capacity and reset to 0 on
	 * each new search.
	 */
	private int mStart = 0;
	/**
	 * Mode taken from the "losscheck" extra. "check" returns a result to the caller, and "loss"
	 * opens the vehicle info screen.
	 */
	private String mType = "";
	private String mCarInfo = "";
	private InquiryTask mTask;
	/**
	 * Holds the name typed when a group-1 search finds nothing; setVaule sends it back on exit in
	 * check mode.
	 */
	public String mCheckCarName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchcar_m);
		
		// If checkVehicleDb fails, no views are looked up or wired, so the screen stays inert.
		if (checkVehicleDb()) {
			edit_c = (EditText) findViewById(R.id.searchcar_edt_inquiry_code);
			edt = (EditText) findViewById(R.id.searchcar_edt_inquiry);
			btn_m = (ImageView) findViewById(R.id.search_cxmc);
			btn_c = (ImageView) findViewById(R.id.search_cxdm);
			 Intent intent = getIntent();
			if (intent != null) {
				mType = intent.getStringExtra("losscheck");
				mCarInfo=intent.getStringExtra("modelCode");
			}
			// The CHECK_LOSS prefill runs first, so a non-empty "modelCode" extra overrides it.
			if(Config.CHECK_LOSS){
				edt.setText(getGlobalCheckInfo().carName);
			}
			if(mCarInfo!=null&&mCarInfo.length()>0){
				edt.setText(mCarInfo);
			}
			btn_m.setOnClickListener(mInquiryListener);
			btn_c.setOnClickListener(mInquiryListener);
			ListView list = (ListView) findViewById(R.id.search_list);
			findViewById(R.id.btn_bottom_prePage).setOnClickListener(mPrePageListener);
			findViewById(R.id.btn_bottom_nextPage).setOnClickListener(mNextPageListener);
			list.setOnItemClickListener(onChooseCarListener);
			View prePage = findViewById(R.id.btn_bottom_prePage);
			View nextPage = findViewById(R.id.btn_bottom_nextPage);
			// Both paging buttons start hidden, and each query result decides whether they show.
			prePage.setVisibility(View.INVISIBLE);
			nextPage.setVisibility(View.INVISIBLE);
		}
	}

	final private View.OnClickListener mPrePageListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Keeps the offset non-negative. With a capacity of 10, an offset of 10 goes back to
			// 0, and an offset of 0 does nothing.
			if (mStart - getConfig().getListCapacity() >= 0) {
				mStart -= getConfig().getListCapacity();
				inquiry();
			}
		}

	};

	final private View.OnClickListener mNextPageListener = new View.OnClickListener() {
		public void onClick(View v) {
			// There is no upper bound here. onPostExecute hides this button on the last page, so
			// it can only be tapped when a later page exists.
			mStart += getConfig().getListCapacity();
			inquiry();
		}
	};

	private class InquiryCursorAdapter extends BaseAdapter {

		public int getCount() {
			// Reports an empty list until the first query has produced a cursor.
			return mCursor == null ? 0 : mCursor.getCount();
		}

		/**
		 * Returns the shared cursor moved to the row, not a copy. The caller must read from it
		 * before anything else moves it.
		 */
		public Object getItem(int position) {
			mCursor.moveToPosition(position);
			return mCursor;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;

			// Reuses convertView when it is given; the item layout's root must be a TextView for
			// both casts.
			if (convertView == null) {
				view = (TextView) View.inflate(SearchCarAct.this, R.layout.searchresult_item, null);
			} else {
				view = (TextView) convertView;
			}

			mCursor.moveToPosition(position);
			String vehiclename = mCursor.getString(mCursor
					.getColumnIndex("vehiclename"));
			view.setText(vehiclename);
			return view;
		}
	}

	private AdapterView.OnItemClickListener onChooseCarListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Cursor cursor = (Cursor) mAdapter.getItem(position);
			String typeId = Vehicle.getString(cursor, cursor
					.getColumnIndex("typeid"));
			// An empty typeid only shows a toast, and the lookup below still runs with it.
			if("".equals(typeId)){
				showToast("车型库密钥错误，请联系管理员！", Toast.LENGTH_SHORT);
			}
			
			// Joins rank, type, brand and factory to get a single full record for the chosen
			// typeid.
			String sql2 = " SELECT *  FROM pb_vehiclerank r  INNER JOIN pb_vehicletype t "
					+ " ON r.rankid=t.rankid "
					+ " INNER JOIN pb_carbrand b "
					+ " ON r.brandid=b.brandid "
					+ " INNER JOIN pb_carfactory f "
					+ " ON b.factoryid=f.factoryid "
					+ " WHERE t.typeid=? LIMIT 1";
			// Looks up the bus-model row whose smodelcode equals the vehicle code. It is used only
			// when brandType is "2".
			String sqlType = "SELECT * FROM pb_tBusModel T where T."
					+ "smodelcode" + " = ?";

			String[] TypeArgs = Vehicle.getArgs(new String[] { typeId });
			SQLiteDatabase db =  getDB(getResources().getString(R.string.car_vehicle));
			if(db == null){
				showToast("请检查车型库中的/msurvey/db/vehicle.db文件是否存在！", Toast.LENGTH_SHORT);
			}else{
				Cursor more = getDB(getResources().getString(R.string.car_vehicle))
					.rawQuery(sql2, TypeArgs);
				if (more.moveToFirst()) {
					String brandName = more.getString(more
							.getColumnIndex("brandname"));
					String rankId = Vehicle.getString(more, more
							.getColumnIndex("rankid"));
					String brandcode = Vehicle.getString(more, more
							.getColumnIndex("brandcode"));
					String rankName = more
							.getString(more
									.getColumnIndex("rankname"));
					String vehicleName = more.getString(more
							.getColumnIndex("vehiclename"));
					String factoryName = Vehicle.getString(more, more
							.getColumnIndex("factoryname"));
					String modelCode = more.getString(more
							.getColumnIndex("vehiclecode"));
				
					String brandId = Vehicle.getString(more, more
							.getColumnIndex("brandid"));
					String Vehgroupid = Vehicle.getString(more, more
							.getColumnIndex("groupid"));
					String RankCode = Vehicle.getString(more, more
							.getColumnIndex("rankcode"));
					String brandType = more.getString(more
							.getColumnIndex("brandType"));
					
					((MSurvey)getApplication()).setBrankType(brandType);
					System.out.println("brandType--->"+brandType);
					System.out.println("modelCode--->"+more.getString(more
							.getColumnIndex("vehiclecode")));
					
					String vananddoors = more.getString(more
							.getColumnIndex("vananddoors"));
					String smodelcode = null; //型号编号
					String smaker_id = null;  //生产者
					String sserialcode = null; //系列编号
					String stable_name = null; //型号名称
					// Only brandType "2" fills the four bus-model fields; otherwise they stay null
					// and are still put as extras.
					if (brandType != null && "2".equals(brandType)) {
						String[] TypeArgss = Vehicle
								.getArgs(new String[] { modelCode });
						Cursor busCursor = getDB(getResources().getString(R.string.car_vehicle))
								.rawQuery(sqlType, TypeArgss);
						if (busCursor.moveToFirst()) {
							smodelcode = Vehicle.getString(busCursor,
									busCursor.getColumnIndex("smodelcode"));
							smaker_id = Vehicle.getString(busCursor,
									busCursor.getColumnIndex("smaker_id"));
							sserialcode = Vehicle.getString(busCursor,
									busCursor.getColumnIndex("sserialcode"));
							stable_name = Vehicle.getString(busCursor,
									busCursor.getColumnIndex("stable_name"));
							System.out.println("smodelcode--->"+smodelcode);
						}
						busCursor.close();
					}
					// Check mode returns the name and code directly, and loss mode opens the
					// detail screen. When neither condition matches, the tap only closes the
					// lookup cursor.
					if (mGroup == 1&&((MSurvey)getApplication()).state==1&&mType.length()>0&&mType.equals("check")) {
						Intent result1 = new Intent();
						result1.putExtra("vehicleName", vehicleName);
						result1.putExtra("modelCode", modelCode);
						SearchCarAct.this.setResult(RESULT_OK, result1);
						SearchCarAct.this.finish();
					} else if (mType.length() > 0&&mType.equals("loss")) {
						//定损
						Intent result = new Intent(SearchCarAct.this, VehicleInfoActivity.class);
						putExtra(result);
						result.putExtra("typeId", typeId);
						result.putExtra("rankId", rankId);
						result.putExtra("brandId", brandId);
						result.putExtra("brandcode", brandcode);
						result.putExtra("brandName", brandName);
						result.putExtra("rankName", rankName);
						result.putExtra("vehicleName", vehicleName);
						result.putExtra("factoryName", factoryName);
						result.putExtra("modelCode", modelCode);
						result.putExtra("Vehgroupid", Vehgroupid);
						result.putExtra("brandType", brandType);
						result.putExtra("smodelcode", smodelcode);
						result.putExtra("smaker_id", smaker_id);
						result.putExtra("sserialcode", sserialcode);
						result.putExtra("stable_name", stable_name);
						result.putExtra("vananddoors", vananddoors);
						// This request code is matched in onActivityResult, which closes this
						// screen once the detail screen succeeds.
						startActivityForResult(result, R.id.request_vehicleinfo);
						System.out.println("typeId:"+typeId);
					}
				}
				more.close();
			}
		}
	};

	private View.OnClickListener mInquiryListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_cxmc:
				// The text becomes part of a LIKE pattern in which % is a wildcard, so it is
				// refused here.
				if (edt != null && edt.getText().toString().contains("%")) {
					showToast("关键字不能输入百分号！", Toast.LENGTH_SHORT);
				} else if (edt != null && edt.getText().toString().length() > 0) {
					mStart = 0;
					((MSurvey)getApplication()).setCarSearchFlag(0);
					inquiry();
				} else {
					showToast("车型名称不能为空！", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.search_cxdm:
				if (edit_c != null && edit_c.getText().toString().contains("%")) {
					showToast("关键字不能输入百分号！", Toast.LENGTH_SHORT);
				} else if (edit_c != null && edit_c.getText().toString().length() > 0) {
					mStart = 0;
					((MSurvey)getApplication()).setCarSearchFlag(1);
					inquiry();
				} else {
					showToast("车型代码不能为空！", Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Shows progress, which hideProgress in onPostExecute clears. It reads the field chosen by the
	 * flag; code text is upper-cased before the task runs.
	 */
	private void inquiry() {
		showProgress();
		String inquiryText = null;
		if(((MSurvey)getApplication()).getCarSearchFlag()==0){
			inquiryText = edt.getText().toString().trim();
		}else{
			inquiryText = edit_c.getText().toString().trim().toUpperCase();
		}
		mTask = new InquiryTask();
		mTask.execute(inquiryText);
	}

	private class InquiryTask extends AsyncTask<String, Void, Integer> {
		private Cursor mNewCursor;

		@Override
		protected void onCancelled() {
			if (mNewCursor != null) {
				mNewCursor.close();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			String inquiryText = params[0];
			int count = 0;

			// Wraps each whitespace-separated token in wildcards, so "audi a4" becomes "%audi%a4%"
			// and matches names that contain the tokens in that order.
			String[] keies = inquiryText.split("\\s+");
			StringBuilder sb = new StringBuilder();
			sb.append('%');
			for (int i = 0; i < keies.length; i++) {
				sb.append(keies[i]);
				sb.append('%');
			}
			String key = sb.toString();
			String sql = null;
			String sqlCount = null;
			String[] selectionArgs;
			// A name search whose first character is below 256 (such as a Latin letter or a digit)
			// matches pinyin or name. Other name searches fall to the last branch, which matches
			// vehiclename only.
			if(((MSurvey)getApplication()).getCarSearchFlag()==0&&keies.length >0 && keies[0].length() > 0 && keies[0].charAt(0) < 256){
				String from_where = " FROM pb_vehiclerank r INNER JOIN pb_vehicletype t "
						+ " ON r.rankid=t.rankid "
						+ " WHERE"
						+ " t.pinyin LIKE ? or t."
						+ "vehiclename" + " LIKE ?"
						+ " ORDER BY t.pinyin" + " asc ";
				// The offset and page size are joined into the SQL text; an offset of 20 with a
				// capacity of 10 gives "LIMIT 20,10". The count query shares the FROM and WHERE
				// parts but has no LIMIT, so it returns the total.
				sql = "SELECT * " + from_where + " LIMIT " + mStart + ","
						+ getConfig().getListCapacity();
				sqlCount = "SELECT count(*) " + from_where;
				
				selectionArgs = new String[] { key, key};
			}else if(1==((MSurvey)getApplication()).getCarSearchFlag()){
				String from_where = " FROM pb_vehiclerank r INNER JOIN pb_vehicletype t "
						+ " ON r.rankid=t.rankid "
						+ " WHERE "
						+ " t.vehiclecode" + " LIKE ?"
						+ " ORDER BY t.pinyin" + " asc ";
				sql = "SELECT * " + from_where + " LIMIT " + mStart + ","
				+ getConfig().getListCapacity();
				sqlCount = "SELECT count(*) " + from_where;
				// A code search wraps the whole trimmed text in one pair of wildcards instead of
				// using the token pattern, so inner spaces stay literal.
				selectionArgs = new String[] { "%"+inquiryText+"%" };
			} else {
				String from_where = " FROM pb_vehicletype t "+ " WHERE "
						+ " t.vehiclename" + " LIKE ?"
						+ " ORDER BY t."
						+ "vehiclename ";
				sql = " SELECT * " + from_where + " LIMIT " + mStart + ","
						+ getConfig().getListCapacity();
				sqlCount = "SELECT count(*) " + from_where;
				selectionArgs = new String[] { key};
			}
			SQLiteDatabase db = getDB(getResources().getString(R.string.car_vehicle));
			// Without a database, count stays 0 and no cursor is made, so onPostExecute keeps the
			// old cursor and reports an empty result.
			if (db == null) {
				showToast("请检查车型库中的/msurvey/db/vehicle.db文件是否存在！", Toast.LENGTH_SHORT);
			} else {
				Cursor cursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sqlCount,
						selectionArgs);
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();

				mNewCursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sql,
						selectionArgs);
			}

			return count;
		}

		@Override
		protected void onPostExecute(Integer result) {

			int count = result;

			// The old cursor is closed before it is replaced, so at most one page cursor stays
			// open in the activity.
			if (mNewCursor != null) {
				if (mCursor != null) {
					mCursor.close();
				}
				mCursor = mNewCursor;
			}

			// The adapter is created and attached on the first result only; later results just
			// notify it.
			if (mAdapter == null) {
				mAdapter = new InquiryCursorAdapter();
				ListView list = (ListView) SearchCarAct.this.findViewById(R.id.search_list);
				list.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}

			TextView pageTV = (TextView) SearchCarAct.this.findViewById(R.id.tv_bottom_page);

			// Ceiling division: 25 rows with a capacity of 10 give (25 + 9) / 10 = 3 pages.
			int mPageNum = (int) ((count + getConfig().getListCapacity() - 1) / getConfig().getListCapacity());
			if (count == 0) {
				mPageNum = 0;
				showToast("查询结果为空！", Toast.LENGTH_SHORT);
				if (mGroup == 1) {
					mCheckCarName = edt.getText().toString();
				}
			}
			// Zero-based page index: an offset of 20 with a capacity of 10 is page 2, shown to the
			// user as 3.
			int mCurPage = mStart / getConfig().getListCapacity();

			int curShowPage;
			if (mPageNum > 0) {
				curShowPage = mCurPage + 1;
			} else {
				curShowPage = 0;
			}

			String pageStr = String.format(
					SearchCarAct.this.getResources().getString(R.string.format_page_number),
					curShowPage, mPageNum);
			pageTV.setText(pageStr);

			View prePage = findViewById(R.id.btn_bottom_prePage);
			View nextPage = findViewById(R.id.btn_bottom_nextPage);

			if (mCurPage > 0) {
				prePage.setVisibility(View.VISIBLE);
			} else {
				prePage.setVisibility(View.INVISIBLE);
			}

			// With 3 pages, Next shows on pages 0 and 1 and is hidden on page 2.
			if (mCurPage < (mPageNum - 1)) {
				nextPage.setVisibility(View.VISIBLE);
			} else {
				nextPage.setVisibility(View.INVISIBLE);
			}

			hideProgress();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the detail screen succeeds, OK is reported to the tab parent if there is one,
		// otherwise to this activity's caller, and then this screen closes.
		if (requestCode == R.id.request_vehicleinfo && resultCode == RESULT_OK) {
			if (getParent() == null) {
				setResult(RESULT_OK);
			} else {
				getParent().setResult(RESULT_OK);
			}
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// cancel(false) lets a running query finish, but onCancelled then runs instead of
		// onPostExecute and closes the new cursor.
		if (mTask != null) {
			mTask.cancel(false);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key and never calls the superclass, so the back key ends the
		// screen only through setVaule.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setVaule();
		}
		return false;
	}

	/**
	 * The back button goes through setVaule before the base class handles the click.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				setVaule();
				break;
			default:
				break;
		}
		super.onClick(v);
	}
	
	/**
	 * In check mode, the cancel result carries the name from an empty search and an empty model
	 * code. The screen finishes in every mode.
	 */
	private void setVaule(){
		if (mType.length() > 0&&mType.equals("check")) {
			Intent result = new Intent();
			result.putExtra("vehicleName", mCheckCarName);
			result.putExtra("modelCode", "");
			setResult(RESULT_CANCELED, result);
		}
		finish();
	}
}
