/*
 * Lists the accessories priced for the current vehicle grade and price source company, lets the
 * user tick several, and saves each ticked one as a SetLossAccInfo on the shared loss car info.
 * onCreate resolves the grade id and company, then accessory() adds the header and starts
 * AccessoryTask, which queries the hourAssist database off the UI thread and fills cz_data;
 * onPostExecute builds one row per entry. onClick maps checked row i back to cz_data entry i, so
 * row order must match list order. Accessories already on the car are shown checked and disabled
 * when rows are built and again in onResume.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.util.UIHelper;

import java.util.ArrayList;
import java.util.Random;

public class AddAccessoryFeeActivity extends BaseActivity {

	LinearLayout.LayoutParams params;
	LinearLayout addaccessory_item_parent;
	LinearLayout addaccessory_title_parent;
	LayoutInflater inflater;

	/**
	 * Filled by AccessoryTask; entry i must stay aligned with child i of addaccessory_item_parent.
	 */
	ArrayList<Accessory> cz_data = new ArrayList<Accessory>();

	SetlossCarInfo mSetLossCar;

	/**
	 * Grade id read through the hourAssist database; stays null when that database cannot be
	 * opened.
	 */
	private String mGradId;
	private String mPriceSourceCom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("AddAccessoryFeeActivity onCreate");
		setContentView(R.layout.addaccessoryfee);
		setTitle("添加辅料费用");

		addaccessory_item_parent = (LinearLayout) findViewById(R.id.addaccessory_item_parent);
		addaccessory_title_parent = (LinearLayout) findViewById(R.id.addaccessory_title_parent);

		inflater = getLayoutInflater();

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mSetLossCar = getLossCarInfo();
		SQLiteDatabase db = getDB(getResources().getString(
				R.string.hourassist));

		// A missing database only raises a warning here; loading still starts and AccessoryTask
		// repeats the same check.
		if (null == db) {
			showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！",
					Toast.LENGTH_SHORT);
		} else {
			mGradId = mSetLossCar.getGradeId(getDB(getResources().getString(
					R.string.hourassist)));
		}

		mPriceSourceCom = ((MSurvey) getApplication()).getPriceSourceCom();

		addToolBarItem(R.id.btn_ok, R.string.add);
		addToolBarItem(R.id.btn_addpart,"自定义辅料");
		addBackToolBarItem();
		System.out.println("before accessory()");
		accessory();
		System.out.println("after accessory()");
	}
	
	/**
	 * One query row; onClick reads the fee back from the row's price view rather than from this
	 * price field.
	 */
	private static class Accessory {
		private String assist_Name;
		private String assistCode;
		private String assistId;
		private String price;
	}

	/**
	 * Stamps the current loss id before appending, so each saved accessory belongs to the active
	 * loss record.
	 */
	private void save(SetLossAccInfo repair) {
		repair.setLossId = getSetlossId();
		getLossCarInfo().addAcc(repair);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			int allCount = 0;
			int count = addaccessory_item_parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View addrepair_item = addaccessory_item_parent.getChildAt(i);
				// Each row is cast to a LinearLayout whose first child is expected to be the
				// RelativeLayout holding the checkbox and price views.
				RelativeLayout des_parent = (RelativeLayout) ((LinearLayout) addrepair_item)
						.getChildAt(0);

				CheckBox add_accessroy_operate = (CheckBox) des_parent
						.findViewById(R.id.add_accessroy_operate);
				TextView price = (TextView) des_parent
						.findViewById(R.id.add_accessory_price);
				// Disabled boxes mark accessories already on the car, so they are skipped and not
				// added twice.
				if (add_accessroy_operate.isChecked()
						&& add_accessroy_operate.isEnabled()) {
					allCount++;
					Accessory repairItem = cz_data
							.get(i);
					SetLossAccInfo repair = new SetLossAccInfo();

					// 自选车型标识
					repair.selfConfigFlag = "1";

					repair.lossFee = UIHelper.getDouble(price);

					// Catalog accessories are saved with quantity 1, so a row priced 40 gives
					// lossFee 40 and sumFitItem 40.
					repair.assistCount = 1;
					repair.sumFitItem = repair.lossFee * repair.assistCount;
					repair.assistCode = repairItem.assistCode;
					repair.name = repairItem.assist_Name;
					repair.assistId = repairItem.assistId;

					// 是否提交 否
					repair.mFlag = "0";

					save(repair);
				}
			}
			// allCount counts only newly saved rows; with none, the screen stays open.
			if (allCount == 0) {
				showToast("未添加任何辅料信息！", Toast.LENGTH_SHORT);
			} else {
				startActivity(SetLossEditActivity.class);
				finish();
			}

		}
		else if(v.getId()==R.id.btn_addpart){
			// The custom screen returns RESULT_OK after adding, which onActivityResult turns into
			// a move to the edit screen.
			startActivityForResult(AddAccessoryCustomActivity.class,R.id.request_addcustomacc);
			
		} else if (v.getId() == R.id.btn_back) {
			startActivity(SetLossEditActivity.class);
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Other results, such as backing out of the custom screen, leave this list open.
		if(requestCode == R.id.request_addcustomacc && resultCode == RESULT_OK){
			startActivity(SetLossEditActivity.class);
			finish();
		}
		
	}
	
	private void accessory() {
		View titleview = inflater.inflate(R.layout.addaccessory_add, null);

		titleview.setLayoutParams(params);

		addaccessory_title_parent.addView(titleview);

		// The progress indicator is hidden again in onPostExecute once the rows are built.
		showProgress();
		new AccessoryTask().execute();
	}

	private void setView(ArrayList<Accessory> spnItem) {
		for (int i = 0; i < spnItem.size(); i++) {
			View child = View
					.inflate(this, R.layout.addaccessory_add_listitem, null);

			Accessory itemdata = spnItem.get(i);

			CheckBox box = (CheckBox) child
					.findViewById(R.id.add_accessroy_operate);

			((TextView) child.findViewById(R.id.add_accessory_name))
					.setText(itemdata.assist_Name);
			((TextView) child.findViewById(R.id.add_accessory_amount))
					.setText("1");
			((TextView) child.findViewById(R.id.add_accessory_price))
					.setText(itemdata.price);
			
			// The tag lets onResume find the Accessory behind each row without relying on its
			// index.
			child.setTag(itemdata);

			if(getLossCarInfo().hasAcc(itemdata.assistId))
			{
				
		          CheckBox  chk= (CheckBox) child.findViewById(R.id.add_accessroy_operate);
		          chk.setChecked(true);
		          chk.setEnabled(false);
		            }
			

			
			// Rows use mParams, while the header uses the local params field.
			addaccessory_item_parent.addView(child, mParams);
		}

	}
	/**
	 * 刷新辅料状态
	 */
	@Override
	protected void onResume() {
		// Re-locks rows for accessories now on the car, e.g. after returning from another screen;
		// until setView has added rows the loop finds no children.
		for(int i =0;i<addaccessory_item_parent.getChildCount();i++){
			
			View v = addaccessory_item_parent.getChildAt(i);
			// Children without an Accessory tag are skipped.
			if (v.getTag() !=null){
				if(v.getTag() instanceof Accessory){
					Accessory data = (Accessory) v.getTag();
					if(getLossCarInfo().hasAcc(data.assistId))
					{
						
				          CheckBox  chx=(CheckBox) v.findViewById(R.id.add_accessroy_operate);
						chx.setChecked(true);
						chx.setEnabled(false);
					}
				}
			}
			
		}
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the edit screen anew and finishes this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(SetLossEditActivity.class);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	
	private class AccessoryTask extends
			AsyncTask<Void, Void, ArrayList<Accessory>> {

		private boolean mFailed;

		@Override
		protected ArrayList<Accessory> doInBackground(Void... params) {
			Cursor gCursor = null;

			try {
				String sql = "select a.assistName,a.assistCode,"
						+ "b.* " + "from pb_assist_Std_Item a "
						+ "inner join pb_assist_Local_Fee b "
						+ "on a.assistid=b.assistid "
						+ "and b.gradeid= ?"
						+ "and b.companyid =? ";
				// Bound in order to the gradeid and companyid placeholders, after Vehicle.getArgs
				// processes them.
				String[] selectionArgs = { mGradId, mPriceSourceCom };
				selectionArgs = Vehicle.getArgs(selectionArgs);
				// 判断车型库是否存在
				SQLiteDatabase db = getDB(getResources().getString(
						R.string.hourassist));
				if (null == db) {
					showToast("请检查车型库中的/msurvey/db/hourAssist.db文件是否存在！",
							Toast.LENGTH_SHORT);
				} else {
					gCursor = getDB(
							getResources().getString(R.string.hourassist))
							.rawQuery(sql, selectionArgs);
					// Each cursor row becomes one Accessory read by column name; assistid and
					// price come from the b.* columns of the fee table.
					if (gCursor.getCount() > 0) {
						for (int i = 0; i < gCursor.getCount(); i++) {
							gCursor.moveToPosition(i);
							Accessory data = new Accessory();
							data.assistId = Vehicle
									.getString(gCursor, gCursor
											.getColumnIndex("assistid"));

							data.assist_Name = Vehicle
									.getString(gCursor, gCursor
											.getColumnIndex("assistName"));
							data.assistCode = Vehicle
									.getString(gCursor, gCursor
											.getColumnIndex("assistCode"));

						
							data.price = Vehicle.getString(gCursor,
									gCursor.getColumnIndex("price"));
							cz_data.add(data);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mFailed = true;
			} finally {
				if (gCursor != null)
					gCursor.close();
			}
			// Returns the shared cz_data list itself, so onPostExecute and onClick index the same
			// list.
			return cz_data;
		}

		@Override
		protected void onPostExecute(ArrayList<Accessory> spnItem) {
			// Runs on the UI thread, so views can be added here.
			setView(spnItem);
			 hideProgress();
			if (mFailed) {
				showToast("辅料信息加载失败！", Toast.LENGTH_SHORT);
			}
		}
	}

	
	
	String[] strings = { "防冻液1", "防冻液2"};
	/**
	 * 填充测试数据
	 */
	private void setTestData() {
		// Replaces cz_data with four generated rows, ids 1 to 4 priced 20, 40, 60 and 80, and adds
		// views for them.
		cz_data.clear();
		Random random = new Random();
		for (int i = 1; i < 5; i++) {
			Accessory accessory = new Accessory();
			accessory.assist_Name = strings[random.nextInt(1)];
			accessory.assistCode = i + "";
			accessory.assistId = i + "";

			accessory.price = 20 * i + "";
			cz_data.add(accessory);

		}

		setView(cz_data);
	}

	
}
