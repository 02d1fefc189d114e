/*
 * Shows the common parts of the current loss vehicle in pages of LIMIT_COUNT rows read from the
 * brand's local SQLite database, looks up a reference price for each page over the network, and
 * adds the parts the user checks to the loss record. onCreate starts SeachPart, which counts the
 * pages once and loads one page into dataList off the main thread. Its onPostExecute then calls
 * requestPartPriceRef, whose response or error handler draws the rows with mSetView and advances
 * mCurPage. The more button reruns SeachPart for the next page, and add() collects the checked,
 * still enabled rows from the layout.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.vehicle.Vehicle;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.net.NetUtil;
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonPartAct extends BaseActivity {
	/**
	 * Uses the same joins and filters as the page query in SeachPart, so the page count computed
	 * from it matches the rows that paging can reach.
	 */
	private static final String SQL_COUNT_OF_PART = "SELECT COUNT(*)  "
			+ "FROM pb_vehiclepart vp INNER JOIN  "
			+ "pb_vehicledetailpart dp  ON vp.detailpartid=dp.detailpartid INNER JOIN  "
			+ "pb_standardpart sp  ON dp.partid=sp.partid "
			+ "WHERE vp.vehicletypeid=?  AND sp.commonflag=?  order by sp.partcode ASC ";
	private static final int LIMIT_COUNT = 20;
	private SetlossCarInfo mSetLossCar;// 拿去了有用的信息
	private static class GroupData {
		public GroupData() {
			super();
		}

		public String id = "";
		public String name = "";
		public String orginalpartcode = "";// 原厂零件号
		public String vprice = "";
		public double price = 0.00;
		public String partid = "";
	}

	String code_car = "";// 车型id
	/**
	 * Holds only the page being loaded: it is cleared at the start of every SeachPart run, filled
	 * in the background, priced by setPartPriceRef and then drawn, and drawn rows keep their own
	 * GroupData as view tags.
	 */
	private ArrayList<GroupData> dataList = new ArrayList<GroupData>();
	/**
	 * Zero-based index of the page to load next; it is advanced only after the price response or
	 * error, so a load that stops at the network check repeats the same page.
	 */
	private int mCurPage = 0;
	private int mPageNum = 0;
	/**
	 * Filled by add() with the system part codes of the newly added parts, followed by one grade
	 * or group id, and passed as arguments to Seach.
	 */
	List<String> list = new ArrayList<String>();
	List<String> partIdList = new ArrayList<String>();
	private LinearLayout resultLayout;
	private Button button = null;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Removing the button first lets the next page's rows be appended after the existing
			// ones, with the button re-added at the bottom.
			resultLayout.removeView(button);
			showProgress();
			new SeachPart(false).execute(new String[0]);
		}
	};

	/**
	 * Counts matching rows for the same vehicle id that SeachPart uses (smodelcode in brand mode,
	 * otherwise typeId), and returns 0 when the cursor has no row.
	 */
	private int getRecordCount(SQLiteDatabase db) {
		int rc = 0;
		Cursor count = db
				.rawQuery(
						SQL_COUNT_OF_PART,
						new String[] { Vehicle
								.encrypt(((MSurvey) getApplication())
										.isBrankType() ? mSetLossCar.smodelcode
										: mSetLossCar.typeId), Vehicle.encrypt("1") });
		if (count.moveToFirst()) {
			rc = count.getInt(0);
		}
		count.close();
		return rc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSetLossCar = getLossCarInfo();
		setContentView(R.layout.commonpart);
		setTitle("常用零件选择");
		addToolBarItem(R.id.btn_ok, R.string.add);
		addToolBarItem(R.id.ids_part_common, "更多零件");
		addBackToolBarItem();
		resultLayout = (LinearLayout) findViewById(R.id.commonpart_lin);
		initMoreBtn();
		// Without a database for this brand only a toast is shown, no page is loaded and the list
		// stays empty.
		if (getDB(mSetLossCar.brandCode) == null) {
			showToast("没有此品牌数据！", Toast.LENGTH_SHORT);
		} else {
			showProgress();
			new SeachPart(true).execute(new String[0]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private class SeachPart extends AsyncTask<String, Void, Void> {
		private boolean isFirst = false;

		public SeachPart(boolean first) {
			this.isFirst = first;
		}

		@Override
		protected Void doInBackground(String... params) {
			SQLiteDatabase db = getDB(mSetLossCar.brandCode);
			if (isFirst) {
				setPageNum(db);
			}
			String sql = "SELECT dp.detailpartid,sp.partname,dp.orginalpartcode ,dp.bz,sp.partid  "
					+ "FROM pb_vehiclepart vp INNER JOIN  "
					+ "pb_vehicledetailpart dp  ON vp.detailpartid=dp.detailpartid INNER JOIN  "
					+ "pb_standardpart sp  ON dp.partid=sp.partid "
					+ "WHERE vp.vehicletypeid=?  AND sp.commonflag=?  order by sp.partcode ASC ";

			// Uses SQLite's LIMIT offset, count form: with mCurPage 2 this appends " limit 40 ,
			// 20", which selects rows 41 to 60.
			sql = sql + " limit " + (mCurPage) * LIMIT_COUNT + " , "
					+ LIMIT_COUNT;
			code_car = (((MSurvey) getApplication()).isBrankType() ? mSetLossCar.smodelcode
					: mSetLossCar.typeId);

			dataList.clear();
			// 查询数据库
			if (code_car != null && code_car.length() > 0) {
				String[] whereValue = { Vehicle.encrypt(code_car),Vehicle.encrypt("1") };
				Cursor c = db.rawQuery(sql, whereValue);// 按传过来的车型id查询
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					GroupData gd = new GroupData();
					gd.id = Vehicle.getString(c, 0);
					gd.name = c.getString(1);
					gd.orginalpartcode = Vehicle.getString(c, 2);
					gd.vprice = Vehicle.getString(c, 3);// 备注
					gd.partid = Vehicle.getString(c, 4);
					dataList.add(gd);
				}
				c.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The network is checked only after the local query. If it is down, progress is hidden
			// and, after the first page, the more button is put back so the same page (mCurPage
			// unchanged) can be retried.
			if (!isNetWorkConnect()) {
				hideProgress();
				if (!isFirst) {
					resultLayout.addView(button);
				}
			} else {
				// An empty page ends paging: a toast is shown and the more button is not re-added.
				if (dataList.size() > 0) {
					requestPartPriceRef();
				} else {
					showToast("没有更多的零件信息！", Toast.LENGTH_SHORT);
					hideProgress();
				}
			}
		}

	}

	/**
	 * Ceiling division of the row count by LIMIT_COUNT: 45 rows give 45 / 20 + 1 = 3 pages, 40
	 * rows give exactly 2, and 0 rows give 0.
	 */
	public void setPageNum(SQLiteDatabase db) {
		int rc = getRecordCount(db);
		if (rc % LIMIT_COUNT == 0) {
			mPageNum = rc / LIMIT_COUNT;
		} else {
			mPageNum = rc / LIMIT_COUNT + 1;
		}
	}

	private boolean isNetWorkConnect() {
		boolean isConn = true;
		if (!NetUtil.isNetworkConnected(this)) {
			showToast("本地网络异常，请检查！", Toast.LENGTH_SHORT);
			isConn = false;
		}
		return isConn;
	}

	/**
	 * Stores the returned price on every row whose original part code equals the code from the
	 * response; rows with no match keep price 0.00.
	 */
	private void setPartPriceRef(String partId, String priceSource, double price,
			String priceUpdatedType) {
		for (int i = 0; i < dataList.size(); i++) {
			GroupData groupData = dataList.get(i);
			if (groupData.orginalpartcode != null
					&& groupData.orginalpartcode.equals(partId)) {
				groupData.price = price;
			}
		}

	}

	/**
	 * Sends one price lookup per page, with an Item for each row and vehicle-level parameters.
	 * Both the response and the error handler draw the page and advance mCurPage, so a failed
	 * lookup still shows the rows with prices of 0.0.
	 */
	private void requestPartPriceRef() {
		NetTask task = new NetTask("0102078") {

			@Override
			protected void onResponse(NetTask task, Element result) {
				NodeList cmpList = XMLHelper.getSub(result,
						"returnResultComponent").getElementsByTagName("Item");

				for (int i = 0; i < cmpList.getLength(); i++) {
					Element item = (Element) cmpList.item(i);
					String Ycljh = XMLHelper.get(item, "Ycljh");// 原厂零件号
					double RefPrice = XMLHelper.getD(item, "RefPrice");// 参考价格
					String PriceUpdatedType = XMLHelper.get(item,
							"PriceUpdatedType");

					setPartPriceRef(Ycljh, mSetLossCar.chgCompSet, RefPrice,
							PriceUpdatedType);

				}

				mSetView();
				 mCurPage++;
				hideProgress();
			}

			@Override
			protected void handleErr(String respCode, String respMsg) {
				super.handleErr(respCode, respMsg);
				mSetView();
				mCurPage++;
				hideProgress();
			}

		};
		Document doc = task.getDocumnet();
		Element list = doc.createElement("requestComponent");
		task.addParameter(list);
		String comCode = ((MSurvey) getApplication()).getComCode();
		for (int i = 0; i < dataList.size(); i++) {
			String sysCode = dataList.get(i).id;
			// Rows with an empty id are left out of the request but are still drawn, so their
			// price stays 0.0.
			if (sysCode != null && sysCode.length() > 0) {
				Element item = doc.createElement("Item");
				list.appendChild(item);
				XMLHelper.addParam(doc, item, "ChgCompSet",
						mSetLossCar.chgCompSet);// 换件标准
				XMLHelper.addParam(doc, item, "Ycljh",
						dataList.get(i).orginalpartcode);// 原厂零件号
				XMLHelper.addParam(doc, item, "ItemKind",
						mSetLossCar.chgPriceType);// 大陆件／台资件／合口件／拼装件／翻新件
				XMLHelper.addParam(doc, item, "PriceSource", comCode);// 取价来源
				XMLHelper.addParam(doc, item, "LjbzbId", dataList.get(i).partid);//类目编码表
			}
		}
		task.addParameter("DataSourceFlag", ((MSurvey) getApplication()).isBrankType() ? "ds"
				: "jy");// 数据来源标志
		task.addParameter("VehBrandCode", mSetLossCar.brandCode);// 车型品牌编码
		task.addParameter("VehCertainId", code_car);
		sendTask(task, false);
	}

	/**
	 * Appends one checkbox row per dataList entry to the layout without clearing it, so pages
	 * accumulate; each row carries its GroupData as its tag for add().
	 */
	private void mSetView() {
		resultLayout = (LinearLayout) findViewById(R.id.commonpart_lin);
		for (int i = 0; i < dataList.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.addpart_item, null);
			v.setTag(dataList.get(i));
			// Parts already on the loss record are shown checked and disabled, and add() skips
			// them because it takes only enabled boxes.
			if (getLossCarInfo().hasPart(dataList.get(i).id)) {
				CheckBox chk = (CheckBox) v.findViewById(R.id.chk_part);
				chk.setChecked(true);
				chk.setEnabled(false);
			}
			TextView tv = (TextView) v.findViewById(R.id.tv_part);
			TextView tv_Bz = (TextView) v.findViewById(R.id.tv_part_bz);
			TextView tv_P = (TextView) v.findViewById(R.id.tv_part_pice);
			String ss_info = dataList.get(i).name + "["
					+ dataList.get(i).orginalpartcode + "]";
			String ss_Bz = "【备注:" + dataList.get(i).vprice + "】";
			SpannableString ss = new SpannableString(ss_info);
			tv_P.setText(dataList.get(i).price + "");
			tv.setText(ss);
			tv_Bz.setText(ss_Bz);
			resultLayout.addView(v);
		}
		// Example with mPageNum 3: after page 0 is drawn, 0 + 1 < 3 shows the button; after page
		// 2, 2 + 1 < 3 fails and no button is added.
		if (mCurPage + 1 < mPageNum) {
			resultLayout.addView(button);
		}
	}

	/**
	 * Walks every child of the result layout and builds a part record for each checked, enabled
	 * row; the more button has no tag and is skipped.
	 */
	private void add() {
		list.clear();
		partIdList.clear();
		dataList.clear();
		int count = 0;
		resultLayout = (LinearLayout) findViewById(R.id.commonpart_lin);
		for (int i = 0; i < resultLayout.getChildCount(); i++) {
			View v = resultLayout.getChildAt(i);
			if (v.getTag() != null && v.getTag() instanceof GroupData) {
				GroupData data = (GroupData) v.getTag();
				CheckBox chx = (CheckBox) v.findViewById(R.id.chk_part);
				if (chx.isChecked() && chx.isEnabled()) {
					// Disabling the box at once keeps a second tap on add from adding the same
					// part twice.
					chx.setEnabled(false);
					SetLossPartInfo info = new SetLossPartInfo();
					info.setLossId = getSetlossId();
					info.systemCompCode = data.id;
					info.partName = data.name;
					info.originalId = data.orginalpartcode;
					info.mFlag = "0";
					info.partid = data.partid;// 类目编码表
					info.localPrice = data.price;
					info.setPrice_Req(getLossCarInfo());

					info.partType = mSetLossCar.chgPriceType;
					info.partPrice = mSetLossCar.chgCompSet;
					list.add(info.systemCompCode);
					partIdList.add(data.partid);
					getLossCarInfo().addPart(info);
					count++;
				}
			}
		}
		// Seach is started only in non-brand mode with either relevance setting on. It receives
		// the new part codes plus, as its last argument, the grade id (sqlType 1) or the vehicle
		// group id.
		if (count > 0) {
			showToast(count + "零件" + "已添加", Toast.LENGTH_SHORT);
			Config.VEHICLEPICE = false;
			if (!((MSurvey) getApplication()).isBrankType()) {
				if(getConfig().getRelevanceReplaceCZ()||getConfig().getRelevanceReplacePQ()){
					if (getLossCarInfo().sqlType == 1) {
						list.add(getLossCarInfo().gradeId);
					} else {
						list.add(getLossCarInfo().VehGroupID);
					}
					new Seach(1,partIdList).execute(list.toArray(new String[0]));
				}
			} 
		} else {
			showToast("请先选择零件", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * The more-parts button opens AddPartTabActivity and closes this screen at once; other ids go
	 * only to the base class handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			add();
			break;
		case R.id.ids_part_common: {
			Intent intent = new Intent(CommonPartAct.this,
					AddPartTabActivity.class);
			startActivityForResult(intent, R.id.request_addpart);
			finish();
			break;
		}
		}
		super.onClick(v);
	}
	
	private void initMoreBtn() {
		button = new Button(this);
		button.setGravity(Gravity.CENTER);
		button.setText("更多常用零件");
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.btn_addcar);
		button.setOnClickListener(clickListener);
	}
	String[] partNames={"保险杠","前门","发动机","发动机罩","前大灯"};
	private void setTestData() {
		for (int i = 1; i < 5; i++) {
			GroupData data = new GroupData();
			data.id = i + "";
			data.name = partNames[i];
			data.orginalpartcode = i + "";
			data.partid = i + "";
			data.price = i * 20;
			data.vprice = (i * 30) + "";
			dataList.add(data);
		}
		mSetView();
	}

}
