/*
 * Lets the user narrow a vehicle choice in three keyword steps: brand, then series, then group,
 * each searched in the SQLite vehicle database. It then lists the matching vehicle types and acts
 * on the one tapped. Each step's chosen id is kept as the tag of its EditText, and the text holds
 * the shown name; each step needs the tag of the step before it. Keyword results go into Dic.car
 * and appear in a dialog built around a MultiSelList, whose confirm button writes the chosen id
 * back. bType decides whether the final list is filtered by group or by series. mCursor holds the
 * listed rows and is shared with the adapter.
 */
package com.draberia.msurvey.seachcar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.setloss.VehicleInfoActivity;
import com.draberia.msurvey.widget.MultiSelList;

public class SearchCarSmartAct extends BaseActivity {

	private MultiSelList mMulSelAddress;
	private AlertDialog.Builder adressDialog;
	private InquiryCursorAdapter mAdapter;
	/**
	 * Rows of pb_vehicletype shown in the list; the adapter reads this field directly, so it is
	 * closed and replaced on each new query and closed again in onDestroy.
	 */
	private Cursor mCursor;

	/** 关键字 */
	private EditText editText_p, edit_cx, edit_cz;

	/** 搜索：品牌, 车系，车组 */
	private ImageView btn_p, btn_x, btn_z;

	/** 搜索按钮 */
	private Button btn_search;

	/** 品牌选择 */
	private Button button;

	/**
	 * Copied from the "losscheck" extra; "check" returns the tapped vehicle to the caller, and
	 * "loss" opens VehicleInfoActivity.
	 */
	private String mType = "";
	
	/**
	 * Hidden at start and shown only while the current brand's type is "1".
	 */
	FrameLayout fl;

	/**
	 * Type of the current brand, set from the brand picker's result or from pb_carbrand after a
	 * dialog pick; "1" makes the final search filter by group id, and any other value filters by
	 * series id.
	 */
	public String bType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searchcar_z);
		fl = (FrameLayout) findViewById(R.id.flcz);
		fl.setVisibility(View.GONE);
		addBackToolBarItem();

		findView();

		Intent intent = getIntent();
		if (intent != null) {// 得到需要保存的参数
			// getStringExtra gives null when the extra is absent.
			mType = intent.getStringExtra("losscheck");
		}

	}

	/**
	 * Every listener is this activity, so all taps are routed through onClick.
	 */
	private void findView() {
		button = (Button) findViewById(R.id.btn_z_p);
		button.setOnClickListener(this);

		editText_p = (EditText) findViewById(R.id.searchcar_edt_z_p);

		edit_cx = (EditText) findViewById(R.id.searchcar_edt_z_x);

		edit_cz = (EditText) findViewById(R.id.searchcar_edt_z_z);

		btn_p = (ImageView) findViewById(R.id.search_pp);
		btn_p.setOnClickListener(this);

		btn_x = (ImageView) findViewById(R.id.search_cx);
		btn_x.setOnClickListener(this);

		btn_z = (ImageView) findViewById(R.id.search_cz);
		btn_z.setOnClickListener(this);

		btn_search = (Button) findViewById(R.id.btn_add_searchcar);
		btn_search.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Assigned only in the search-button case, which is the only case that runs a list query.
		String sql = null;
		switch (v.getId()) {

		case R.id.btn_z_p:// 品牌选择
			// The picker's answer comes back to onActivityResult, which recognises it by
			// resultCode 1.
			startActivityForResult(SearchSmartTab.class, 1);
			break;
		case R.id.search_pp:// 品牌
			// Keywords are wrapped in % wildcards for LIKE, so a typed % would act as a wildcard;
			// it is rejected instead.
			if (editText_p.getText().toString().contains("%")) {
				showToast("关键字不能输入百分号！", Toast.LENGTH_SHORT);
			} else
				carP(editText_p.getText().toString().trim());
			break;
		case R.id.search_cx:// 车系

			if (edit_cx.getText().toString().contains("%") || editText_p.getText().toString().contains("%")) {
				showToast("关键字不能输入百分号！", Toast.LENGTH_SHORT);
			} else {
				// A series search needs the brand id held in the brand field's tag, and the brand
				// text must not be empty.
				if (editText_p.getTag() == null || "".equals(editText_p.getText().toString())) {
					showToast("请先查询品牌！", Toast.LENGTH_SHORT);
				} else {
					carX((String) editText_p.getTag(), edit_cx.getText().toString().trim());
				}
			}
			break;
		case R.id.search_cz:// 车组
			if (edit_cz.getText().toString().contains("%") || edit_cx.getText().toString().contains("%") || editText_p.getText().toString().contains("%")) {
				showToast("关键字不能输入百分号！", Toast.LENGTH_SHORT);
			} else {
				if (edit_cx.getTag() == null || "".equals(edit_cx.getText().toString())) {
					showToast("请先查询车系！", Toast.LENGTH_SHORT);
				} else {
					carZ((String) edit_cx.getTag(), edit_cz.getText().toString().trim());
				}
			}
			break;
		case R.id.btn_add_searchcar:// 查询

			// Example: bType "1" with group tag "G7" gives WHERE t.groupid='G7'; any other bType
			// uses the series tag in t.rankid instead.
			if (bType.equals("1")) {
				if (edit_cz.getTag() == null || "".equals(edit_cz.getText().toString())) {
					showToast("请先查询车组！", Toast.LENGTH_SHORT);
					break;
				} else {
					String groupId = (String) edit_cz.getTag();

					sql = " SELECT * FROM  pb_vehicletype t  WHERE t.groupid= '" + groupId + "' ";
				}

			} else {
				if (edit_cx.getTag() == null || "".equals(edit_cx.getText().toString())) {
					showToast("请先查询车系！", Toast.LENGTH_SHORT);
					break;
				} else {
					String rankId = (String) edit_cx.getTag();

					sql = " SELECT * FROM  pb_vehicletype t  WHERE t.rankid= '" + rankId + "' ";
				}
			}
			// getDB returns null when the vehicle database cannot be opened; the toast then names
			// the expected file.
			SQLiteDatabase db = getDB(getResources().getString(R.string.car_vehicle));
			if (db == null) {
				showToast("请检查车型库中的/msurvey/db/vehicle.db文件是否存在！", Toast.LENGTH_SHORT);
				break;
			}
			
			// The old cursor is closed before the field is replaced, because the adapter reads
			// whatever mCursor currently holds.
			if (mCursor != null)
				mCursor.close();
			mCursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sql, null);
			// The adapter and click listener are attached on the first search only; later searches
			// just notify the adapter.
			if (mAdapter == null) {
				mAdapter = new InquiryCursorAdapter();
				ListView list = (ListView) findViewById(R.id.search_list);
				list.setOnItemClickListener(onChooseCarListener);
				list.setAdapter(mAdapter);
			} else
				mAdapter.notifyDataSetChanged();

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The brand picker is matched by resultCode 1, not by requestCode. Clearing the series and
		// group text also blocks the later steps, because they check for non-empty text.
		if (1 == resultCode && data != null) {
			Bundle bundle = data.getExtras();
			String name = bundle.getString("name");
			String brandid = bundle.getString("brandid");
			bType = bundle.getString("brandtype");

			if (bType.equals("1")) {
				fl.setVisibility(View.VISIBLE);
			} else {
				fl.setVisibility(View.GONE);
			}
			editText_p.setText(name);
			editText_p.setTag(brandid);
			edit_cx.setText("");
			edit_cz.setText("");
		} else if (requestCode == R.id.request_vehicleinfo && resultCode == RESULT_OK) {
			if (getParent() == null)
				setResult(RESULT_OK);
			else
				getParent().setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 列表点击时，根据所选车型查询详细信息
	 */
	private AdapterView.OnItemClickListener onChooseCarListener = new AdapterView.OnItemClickListener() {
		// Reads the typeid of the tapped row, then joins series, type, brand and factory to fetch
		// one detail row for it.
		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Cursor cursor = (Cursor) mAdapter.getItem(position);
			String typeId = Vehicle.getString(cursor, cursor.getColumnIndex("typeid"));

			// Only a toast is shown here; the lookup below still runs with the empty id.
			if ("".equals(typeId)) {
				showToast("车型库密钥错误，请联系管理员！", Toast.LENGTH_SHORT);

			}
			String sql = " SELECT *  FROM pb_vehiclerank r  INNER JOIN pb_vehicletype t  ON r.rankid=t.rankid  INNER JOIN pb_carbrand b  ON r.brandid=b.brandid  INNER JOIN pb_carfactory f  ON b.factoryid=f.factoryid  WHERE t.typeid=? LIMIT 1";

			String sqlType = "SELECT * FROM pb_tBusModel T where T.smodelcode = ?";
			String[] selectionArgs = new String[] { typeId };

			String[] selectionArgs1 = Vehicle.getArgs(selectionArgs);
			SQLiteDatabase db = getDB(getResources().getString(R.string.car_vehicle));
			if (db == null) {
				showToast("请检查车型库中的/msurvey/db/vehicle.db文件是否存在！", Toast.LENGTH_SHORT);
			} else {
				Cursor c = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sql, selectionArgs1);

				if (c.moveToFirst()) {
					String brandName = c.getString(c.getColumnIndex("brandname"));
					String rankId = Vehicle.getString(c, c.getColumnIndex("rankid"));
					String brandcode = Vehicle.getString(c, c.getColumnIndex("brandcode"));
					String rankName = c.getString(c.getColumnIndex("rankname"));
					String vehicleName = c.getString(c.getColumnIndex("vehiclename"));
					String factoryName = Vehicle.getString(c, c.getColumnIndex("factoryname"));
					String modelCode = c.getString(c.getColumnIndex("vehiclecode"));
					String brandId = Vehicle.getString(c, c.getColumnIndex("brandid"));
					String Vehgroupid = Vehicle.getString(c, c.getColumnIndex("groupid"));
					Vehicle.getString(c, c.getColumnIndex("rankcode"));
					String brandType = c.getString(c.getColumnIndex("brandType"));
					((MSurvey) getApplication()).setBrankType(brandType);
					System.out.println("brandType--->" + brandType);
					System.out.println("modelCode--->" + c.getString(c.getColumnIndex("vehiclecode")));
					String vananddoors = c.getString(c.getColumnIndex("vananddoors"));
					String smodelcode = null;
					String smaker_id = null;
					String sserialcode = null;
					String stable_name = null;
					// Only for brand type "2" are the pb_tBusModel fields looked up by vehicle
					// code; otherwise they stay null in the extras sent below.
					if (brandType != null && "2".equals(brandType)) {
						String[] selectionType = new String[] { modelCode };

						String[] selectionType1 = Vehicle.getArgs(selectionType);
						Cursor cType = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sqlType, selectionType1);

						if (cType.moveToFirst()) {
							smodelcode = Vehicle.getString(cType, cType.getColumnIndex("smodelcode"));
							smaker_id = Vehicle.getString(cType, cType.getColumnIndex("smaker_id"));
							sserialcode = Vehicle.getString(cType, cType.getColumnIndex("sserialcode"));
							stable_name = Vehicle.getString(cType, cType.getColumnIndex("stable_name"));
							System.out.println("smodelcode--->" + smodelcode);
						}
						cType.close();
					}

					// mGroup and the application state must both be 1 for "check" to return
					// vehicleName and modelCode to the caller. For any mType other than "check" or
					// "loss", the tap does nothing further.
					if (mGroup == 1 && ((MSurvey) getApplication()).state == 1 && mType.length() > 0 && mType.equals("check")) {
						Intent intent = new Intent();
						intent.putExtra("vehicleName", vehicleName);
						intent.putExtra("modelCode", modelCode);
						setResult(RESULT_OK, intent);
						finish();

					} else if (mType.length() > 0 && mType.equals("loss")) {
						// The request code here is matched in onActivityResult, where an OK result
						// also finishes this screen.
						Intent intent = new Intent(SearchCarSmartAct.this, VehicleInfoActivity.class);

						putExtra(intent);
						intent.putExtra("typeId", typeId);
						intent.putExtra("rankId", rankId);
						intent.putExtra("brandId", brandId);
						intent.putExtra("brandcode", brandcode);
						intent.putExtra("brandName", brandName);

						intent.putExtra("rankName", rankName);
						intent.putExtra("vehicleName", vehicleName);
						intent.putExtra("factoryName", factoryName);
						intent.putExtra("modelCode", modelCode);
						intent.putExtra("Vehgroupid", Vehgroupid);
						intent.putExtra("brandType", brandType);
						intent.putExtra("smodelcode", smodelcode);
						intent.putExtra("smaker_id", smaker_id);
						intent.putExtra("sserialcode", sserialcode);
						intent.putExtra("stable_name", stable_name);
						intent.putExtra("vananddoors", vananddoors);
						startActivityForResult(intent, R.id.request_vehicleinfo);
						System.out.println("typeId:" + typeId);

					}

				}
				c.close();
			}
		}

	};

	/**
	 * Reads mCursor directly. getItem moves the shared cursor and returns that same cursor, so
	 * callers must read it before the next move. getItemId is always 0.
	 */
	private class InquiryCursorAdapter extends android.widget.BaseAdapter {

		@Override
		public int getCount() {
			return mCursor.getCount();
		}

		public Object getItem(int position) {
			mCursor.moveToPosition(position);
			return mCursor;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = null;
			// Rows are TextViews from searchresult_item; a convertView is reused when one is
			// given.
			if (convertView == null) {
				view = (TextView) View.inflate(SearchCarSmartAct.this, R.layout.searchresult_item, null);
			} else
				view = (TextView) convertView;
			mCursor.moveToPosition(position);
			final String vehiclename = mCursor.getString(mCursor.getColumnIndex("vehiclename"));

			view.setText(vehiclename);
			return view;
		}
	}

	/**
	 * Lets only one keyword search run at a time: searchInfo sets it to false, and either dialog
	 * button sets it back to true. Because the dialog cannot be cancelled, only its buttons end
	 * it.
	 */
	private boolean boo = true;

	private DialogInterface.OnClickListener onLossAdress = new DialogInterface.OnClickListener() {
		// The MultiSelList's getInfo returns the tag it was built with in searchInfo: 1 brand, 2
		// series, 3 group. getCodes returns the chosen id and getTexts the chosen name.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				int tag = mMulSelAddress.getInfo();
				final String index = mMulSelAddress.getCodes();
				final String addressInfo = mMulSelAddress.getTexts().toString();
				switch (tag) {
				case 1:// 品牌
					editText_p.setTag(index);
					editText_p.setText(addressInfo);
					// A new brand looks up its brandType to set bType and show or hide the frame.
					// It also clears the series and group tags and text, so ids from the old brand
					// cannot be used.
					String sqlType = " SELECT brandType FROM pb_carbrand B WHERE B.brandid = ?";
					Cursor cursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sqlType, new String[] { index });
					if (cursor != null && cursor.getCount() != 0) {
						cursor.moveToFirst();
						bType = cursor.getString(0);

						if (bType.equals("1")) {

							fl.setVisibility(View.VISIBLE);

						} else {

							fl.setVisibility(View.GONE);

						}

					}
					if (cursor != null)
						cursor.close();
					edit_cx.setTag(null);
					edit_cz.setTag(null);
					edit_cx.setText("");
					edit_cz.setText("");
					break;
				case 2:// 车系
					// A new series clears the group, whose id belongs to the old series.
					edit_cx.setTag(index);

					edit_cx.setText(addressInfo);
					edit_cz.setTag(null);
					edit_cz.setText("");
					break;
				case 3:// 车组
					edit_cz.setTag(index);
					edit_cz.setText(addressInfo);

					SQLiteDatabase db = getDB(getResources().getString(R.string.car_vehicle));
					if (db == null) {

						showToast("请检查车型库中的/msurvey/db/vehicle.db文件是否存在！", Toast.LENGTH_SHORT);
						return;
					} else {
						// The list refreshes at once only if it already exists; otherwise it first
						// appears when the search button is pressed.
						if (mAdapter != null) {

							if (index.length() > 0) {
								String sql = " SELECT * FROM  pb_vehicletype t  WHERE t.groupid= '" + index + "' ";
								if (mCursor != null)
									mCursor.close();
								mCursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sql, null);

								mAdapter.notifyDataSetChanged();
							}
						}
					}

					break;
				default:
					break;
				}
				dialog.dismiss();
				boo = true;
				// Dropping the builder makes the next showAdressDialog build a new dialog around
				// the new MultiSelList.
				adressDialog = null;
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				boo = true;
				adressDialog = null;
				break;

			}
		}
	};

	/**
	 * Builds the dialog once per search: the builder is set to null when a button closes it. An
	 * empty Dic.car shows a message in place of the list.
	 */
	public void showAdressDialog() {
		if (adressDialog == null) {
			adressDialog = new AlertDialog.Builder(this).setTitle("选择").setPositiveButton("确定", onLossAdress).setNegativeButton("取消", onLossAdress);
			if (Dic.car.asList().size() == 0)
				adressDialog.setMessage("查询结果为空！");
			else {

				adressDialog.setView(mMulSelAddress);
			}
			adressDialog.setCancelable(false);
			adressDialog.create();
		}

		adressDialog.show();
	}

	/**
	 * 查询车型相关信息
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @param tag
	 */
	private void searchInfo(String sql, String[] selectionArgs, int tag) {
		if (boo) {
			SQLiteDatabase db = getDB(getResources().getString(R.string.car_vehicle));
			if (db == null) {

				showToast("请检查车型库中的/msurvey/db/vehicle.db文件是否存在！", Toast.LENGTH_SHORT);
			} else {
				boo = false;
				Cursor countCursor = getDB(getResources().getString(R.string.car_vehicle)).rawQuery(sql, selectionArgs);
				Dic.car.clear();
				Dic.car.setTitle("查询");
				switch (tag) {
				case 1:
					for (int i = 0; i < countCursor.getCount(); i++) {
						countCursor.moveToPosition(i);
						String info = countCursor.getString(countCursor.getColumnIndex("brandname"));
						String pngId = countCursor.getString(countCursor.getColumnIndex("brandid"));
						Dic.car.put(pngId, info);
					}

					break;
				case 2:
					for (int i = 0; i < countCursor.getCount(); i++) {
						countCursor.moveToPosition(i);
						String info = countCursor.getString(countCursor.getColumnIndex("rankname"));
						String pngId = countCursor.getString(countCursor.getColumnIndex("rankid"));
						Dic.car.put(pngId, info);
					}

					break;
				case 3:
					for (int i = 0; i < countCursor.getCount(); i++) {
						countCursor.moveToPosition(i);
						String info = countCursor.getString(countCursor.getColumnIndex("groupname"));
						String pngId = countCursor.getString(countCursor.getColumnIndex("groupid"));

						Dic.car.put(pngId, info);
					}
					break;
				default:
					break;
				}
				countCursor.close();
				mMulSelAddress = new MultiSelList(getApplicationContext(), Dic.car, true, tag);
				showAdressDialog();
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	/**
	 * 根据品牌字母或名字查询品牌
	 * 
	 * @param info
	 */
	private void carP(String info) {
		// Matches a substring of the name or the pinyin; for example, "ao" becomes "%ao%" for both
		// arguments.
		if (info != null && info.length() > 0) {
			String like = "%" + info + "%";
			String sql = " SELECT * FROM pb_carbrand B WHERE B.brandname like ? OR B.pinyin like ? ORDER BY B.pinyin ASC";
			searchInfo(sql, new String[] { like, like }, 1);
		} else {
			showToast("请输入品牌名称！", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 根据车系字母或名字查询车系
	 * 
	 * @param info 品牌id
	 * @param nameOrPinyin
	 */
	private void carX(String info, String nameOrPinyin) {
		// info is the brand id. An empty keyword gives "%%", which matches every series of that
		// brand with a non-null pinyin or name.
		if (info.length() > 0) {
			String like = "%" + nameOrPinyin + "%";
			String sql = " SELECT * FROM pb_vehiclerank r where r.brandid= ? AND (r.pinyin like ? OR r.rankname like ? ) ORDER BY r.pinyin ASC";

			searchInfo(sql, new String[] { info, like, like }, 2);
		} else {
			showToast("请先查询品牌！", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 根据车组字母或名字查询车组
	 * 
	 * @param info 车系id
	 * @param nameOrPinyin
	 */
	private void carZ(String info, String nameOrPinyin) {
		// info is the series id; as in carX, an empty keyword lists every group of that series.
		if (info.length() > 0) {
			String like = "%" + nameOrPinyin + "%";
			String sql = " SELECT * FROM pb_vehiclegroup g where g.rankid= ?  AND (g.pinyin like ? OR g.groupname like ? ) ORDER BY g.pinyin ASC ";
			searchInfo(sql, new String[] { info, like, like }, 3);
		} else {
			showToast("请先查询车系！", Toast.LENGTH_SHORT);
		}
	}

}
