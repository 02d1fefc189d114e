/*
 * Builds a screen where the user picks a collision position and a collision degree from two
 * spinners filled from the brand's local vehicle database, then lists the matching parts as
 * checkable rows. Confirming runs SearchTask, which joins the part tables for the current vehicle
 * and the two chosen ids and fills dataList. When rows are found, requestPartPriceRef asks the
 * server for reference prices, writes them into dataList and redraws the rows. The add action
 * turns each newly ticked row into a SetLossPartInfo on the shared loss-car info, and disables it
 * so it cannot be added twice.
 */
package com.draberia.msurvey.setloss;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Both spinners share this activity as their selection listener, so a change on either one clears
 * the shown parts.
 */
public class AddPartByCollsionActivity extends BaseActivity implements AdapterView.OnItemSelectedListener{
	private LinearLayout.LayoutParams mParams;
	private LinearLayout mLayout;
	private LinearLayout mPartLayout;// 零件集合布局
	private SetlossCarInfo mSetLossCar;
	private Spinner collisionPart, collisionDegree;// 碰撞部位,碰撞程度
	/**
	 * Keys are spinner positions written as strings, for example position 2 becomes "2", mapping
	 * to the position code.
	 */
	private HashMap<String, String> partCodeList = new HashMap<String, String>();// 碰撞部位的编码
	private HashMap<String, String> degreeCodeList = new HashMap<String, String>();// 碰撞等级的编码
	/**
	 * Maps a code to its dictionary row, so a spinner position resolves to a row in two lookups:
	 * position, then code, then row.
	 */
	private HashMap<String, GroupData> partList = new HashMap<String, GroupData>();
	private HashMap<String, GroupData> degreeList = new HashMap<String, GroupData>();
	private Button confirm;
	/**
	 * Holds one row from either dictionary or one part from a search; price stays 0 until the
	 * price reply sets it.
	 */
	private static class GroupData {
		public int type = 1;
		public String id = "";
		public String name = "";
		public String code = "";
		public String vprice = "";
		public double price =0; 
		public String partid = "";
	}
	/**
	 * Rebuilt on each add: list holds the added parts' ids plus one trailing vehicle id, and
	 * partIdList holds their standard part ids.
	 */
	List<String> list = new ArrayList<String>();
	List<String> partIdList = new ArrayList<String>();
	/**
	 * code_car is set by SearchTask and read again by requestPartPriceRef, so a price request must
	 * follow a search.
	 */
	String code_car = "",addParts[]={""};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addpartbygroup);
		// The spinners, the confirm button and the toolbar are all built only when this check
		// passes.
		if(checkVehicleDb()){
			String rate = "换件上调比率" + getLossCarInfo().repairFitsAdjustRate +"，换件折扣率"+
					getLossCarInfo().chgDisCountRate;
			TextView mTxt = (TextView)findViewById(R.id.txt_carkind);
			mTxt.setText(rate);
			mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayout = (LinearLayout)findViewById(R.id.layout);
			mPartLayout = (LinearLayout)findViewById(R.id.layout_part);
			mSetLossCar = getLossCarInfo();
			SQLiteDatabase mCarDb = getDB(mSetLossCar.brandCode);
			if(mCarDb != null){
				/*
				 * 部件信息
				 * */
				String sql = "SELECT * FROM pb_collsiondic" ;
				Cursor gCursor = mCarDb.rawQuery(sql, null);
				// An empty table leaves one blank entry and no "0" key in partCodeList, so
				// SearchTask finds no row and returns an empty list.
				String[] parts = {""}; 
				if(gCursor.getCount() > 0){
					parts = new String[gCursor.getCount()];
					for(int i=0;i<gCursor.getCount();i++) {
						gCursor.moveToPosition(i);
						GroupData data = new GroupData();
						data.id = Vehicle.getString(gCursor, gCursor.getColumnIndex("collsionid"));
						data.name = Vehicle.getString(gCursor,gCursor.getColumnIndex("positonname"));
						data.code = Vehicle.getString(gCursor,gCursor.getColumnIndex("positoncode"));
						parts[i] = data.name;
						partCodeList.put(""+i, data.code);
						// If two rows share a code, the later row replaces the earlier one here,
						// and both positions then resolve to the later row.
						partList.put(data.code, data);
					}
				}
				collisionPart = new Spinner(this);
				ArrayAdapter<String> adapter = null;
				adapter = new ArrayAdapter<String>(this,
						R.layout.simple_spinner_item, parts);
				collisionPart.setAdapter(adapter);
				collisionPart.setOnItemSelectedListener(this);
				mLayout.addView(collisionPart, mParams);
				if (gCursor != null)
					gCursor.close();
				/*
				 * 碰撞程度
				 * */
				sql = "SELECT * FROM pb_collsiondegreedic" ;
				gCursor = mCarDb.rawQuery(sql, null);
				String[] degrees = {""};
				if(gCursor.getCount() > 0){
					degrees = new String[gCursor.getCount()];
					for(int i=0;i<gCursor.getCount();i++) {
						gCursor.moveToPosition(i);
						GroupData data = new GroupData();
						data.id = Vehicle.getString(gCursor, gCursor.getColumnIndex("degreeid"));
						data.name = Vehicle.getString(gCursor,gCursor.getColumnIndex("degreename"));
						data.code = Vehicle.getString(gCursor,gCursor.getColumnIndex("degreecode"));
						degrees[i] = data.name;
						degreeCodeList.put(""+i, data.code);
						degreeList.put(data.code, data);
					}
				}
				if (gCursor != null)
					gCursor.close();
				collisionDegree = new Spinner(this);
				ArrayAdapter<String> collisionDegreeadapter = null;
				collisionDegreeadapter = new ArrayAdapter<String>(this,
						R.layout.simple_spinner_item, degrees);
				collisionDegree.setAdapter(collisionDegreeadapter);
				collisionDegree.setOnItemSelectedListener(this);
				mLayout.addView(collisionDegree, mParams);
				confirm = new Button(this);
				confirm.setText("确定并选择零部件");
				confirm.setTextColor(getResources().getColor(android.R.color.white));
				confirm.setBackgroundResource(R.drawable.btn_delcar);
				mLayout.addView(confirm, mParams);
				// Confirming starts the search for the current spinner choices; the button stays
				// disabled afterwards until a selection changes.
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refresh();
						
					}
				});
			}
			else{
				showToast("没有此品牌数据！", Toast.LENGTH_SHORT);
			}
			// The toolbar items are added even when the brand database is missing; their clicks
			// are handled in onClick.
			addToolBarItem(R.id.btn_ok, R.string.add);
			addToolBarItem(R.id.btn_addpart, "自定义零件");
			addBackToolBarItem();
		}
	}
	
	@Override
	protected void onResume() {
		// After returning from another screen, rows for parts that are now in the loss-car info
		// are ticked and locked.
		for(int i=0; i< mPartLayout.getChildCount(); ++i) {
			View v = mPartLayout.getChildAt(i);
			if(v.getTag() != null && v.getTag() instanceof GroupData) {
				GroupData data = (GroupData)v.getTag();
				if(getLossCarInfo().hasPart(data.id)){
					CheckBox chx = (CheckBox)v.findViewById(R.id.chk_part);
					chx.setChecked(true);
					chx.setEnabled(false);
				}
			}
		}
		super.onResume();
	}

	/**
	 * Only rows that are ticked and still enabled are taken, and each is disabled at once, so
	 * pressing add again skips it.
	 */
	private void addPart() {
		list.clear();
		partIdList.clear();
		SetLossPartInfo info = null;
		int count = 0;
		for(int i=0; i< mPartLayout.getChildCount(); ++i) {
			View v = mPartLayout.getChildAt(i);
			if(v.getTag() != null && v.getTag() instanceof GroupData) {
				GroupData data = (GroupData) v.getTag();
				CheckBox chx = (CheckBox)v.findViewById(R.id.chk_part);
				if(chx.isChecked()&&chx.isEnabled()) {
					chx.setEnabled(false);
					info = new SetLossPartInfo();
					info.setLossId = this.getSetlossId();
					info.systemCompCode = data.id;
					info.partName = data.name;
					info.originalId = data.code;
					info.mFlag = "0";
					info.partid = data.partid;
					info.localPrice = data.price;
					// The price request settings are applied from the car info before partType and
					// partPrice are copied from mSetLossCar.
					info.setPrice_Req(getLossCarInfo());
					info.partType = mSetLossCar.chgPriceType;
	                info.partPrice = mSetLossCar.chgCompSet;
					list.add(info.systemCompCode);
					partIdList.add(data.partid);
					this.getLossCarInfo().addPart(info);
					count++;
				}
			}
		}
		if(count > 0) {
			this.showToast(count+"零件"+"已添加", Toast.LENGTH_SHORT);
			// A follow-up lookup runs only when the app is not in brand mode and one of the two
			// relevance-replace options is on.
			if (!((MSurvey) getApplication()).isBrankType() && (getConfig().getRelevanceReplaceCZ() || getConfig().getRelevanceReplacePQ())) {
				// 非品牌的询价选择的价格
				if (getLossCarInfo().sqlType == 1) {
					// When sqlType is 1 the vehicle id is gradeId, otherwise VehGroupID; it is
					// always the last element of list.
					list.add(getLossCarInfo().gradeId);
				} else {
					list.add(getLossCarInfo().VehGroupID);
				}
				new Seach(1,partIdList).execute(list.toArray(new String[0]));
			}
			// The flag is cleared only when at least one part was added.
			Config.VEHICLEPICE = false;
		}
		else {
			this.showToast("请先选择零件", Toast.LENGTH_SHORT);
		}
	} 
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_ok:
			addPart();
			break;
		case R.id.btn_addpart:// 自定义零件
			startActivityForResult(AddCustomPartActivity.class, R.id.request_addcustompart);
			break;
		}
		// The base handler runs for every click, including toolbar items not matched above.
		super.onClick(v);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A custom part saved with RESULT_OK closes this screen as well; any other result leaves
		// it open.
		if(requestCode == R.id.request_addcustompart && resultCode == Activity.RESULT_OK) {
			this.finish();
		}
	}
	
	/**
	 * The background work reads both spinner positions, resolves them to dictionary ids and
	 * queries the parts; the UI step then draws the rows.
	 */
	private class SearchTask extends AsyncTask<Void, Void, ArrayList<GroupData>> {

		@Override
		protected ArrayList<GroupData> doInBackground(Void... params) {
			ArrayList<GroupData> dataList = new ArrayList<GroupData>();
			int partIndex = collisionPart.getSelectedItemPosition();
			String partCode = partCodeList.get(partIndex + "");
			GroupData partData = partList.get(partCode);
			
			int degreeIndex = collisionDegree.getSelectedItemPosition();
			String degreeCode = degreeCodeList.get(degreeIndex + "");
			GroupData degreeData = degreeList.get(degreeCode);
			// A missing position or degree row yields an empty list, which leads to the "empty
			// result" toast.
			if (partData == null || degreeData == null)
				return dataList;

			String sql = "SELECT pb.detailpartid,sp.partname,pb.orginalpartcode, pb.bz,sp.partid  FROM pb_vehicledetailpart pb INNER JOIN pb_vehiclepart pbv  ON pbv.detailpartid=pb.detailpartid  INNER JOIN pb_collsionpart pbc ";
			// The three placeholders bind in order to the vehicle id, the degree id and the
			// collision id, matching selectionArgs.
			sql += " ON pbc.partid=pb.partid  INNER JOIN  pb_standardpart sp ON sp.partid=pb.partid  WHERE pbv.vehicletypeid=? AND pbc.degreeid =? AND pbc.collsionid=?";
		    // Brand mode uses the model code and other modes use the type id; the same value is
		    // sent later as VehCertainId.
		    code_car = ((MSurvey)getApplication()).isBrankType()?mSetLossCar.smodelcode:mSetLossCar.typeId;
		    String[] selectionArgs = new String[]{code_car,degreeData.id,partData.id};
			if (code_car == null || code_car.length() == 0)
				return dataList;
			long start = System.currentTimeMillis();
			String[] args = Vehicle.getArgs(selectionArgs);
			System.out.println("args:" + Arrays.toString(args));
			SQLiteDatabase mCarDb = getDB(mSetLossCar.brandCode);
			if(mCarDb != null){
				Cursor gCursor = mCarDb.rawQuery(sql, args);
				if(gCursor.getCount() > 0){
					addParts = new String[gCursor.getCount()];
					for(int i=0;i<gCursor.getCount();i++) {
						gCursor.moveToPosition(i);
						GroupData data = new GroupData();
						// detailpartid becomes the row id used by hasPart, while orginalpartcode
						// becomes the code that price replies are matched on.
						data.id = Vehicle.getString(gCursor, gCursor.getColumnIndex("detailpartid"));
						data.name = gCursor.getString(gCursor.getColumnIndex("partname"));
						data.code = Vehicle.getString(gCursor,gCursor.getColumnIndex("orginalpartcode"));
						new SetLossPartInfo();
						data.vprice = Vehicle.getString(gCursor,gCursor.getColumnIndex("bz"));
						data.partid = Vehicle.getString(gCursor, gCursor.getColumnIndex("partid"));
						addParts[i] = data.name;
						dataList.add(data);
					}
				}
				if(gCursor != null)
					gCursor.close();
				long end = System.currentTimeMillis();
				System.out.println("usedtime:" + (end - start));
			}else{
				showToast("没有此品牌数据！", Toast.LENGTH_SHORT);
			}
			return dataList;
		}

		/**
		 * Runs on the UI thread: it replaces dataList, which the price methods read, and draws
		 * each row with price 0 until prices arrive.
		 */
		protected void onPostExecute(ArrayList<GroupData> spnItem) {
			dataList.clear();
			dataList.addAll(spnItem);
			mPartLayout.removeAllViews();
			for(int i=0; i< spnItem.size(); ++i) {
				GroupData data = spnItem.get(i);
				View v = View.inflate(AddPartByCollsionActivity.this, R.layout.addpart_item, null);
				TextView name = (TextView)v.findViewById(R.id.tv_part);
				TextView name_Bz = (TextView)v.findViewById(R.id.tv_part_bz);
				TextView name_P = (TextView)v.findViewById(R.id.tv_part_pice);
				String ss_info = data.name+"[" + data.code + "]";
				String ss_Bz = "【备注:"+data.vprice+"】";
				String s =""+data.vprice;
				SpannableString ss = new SpannableString(ss_info);
				name_P.setText(data.price+"");
                name.setText(ss);
                name_Bz.setText(ss_Bz);
				v.setTag(data);
				// Parts already in the loss-car info are shown ticked and locked.
				if(getLossCarInfo().hasPart(data.id)){
					CheckBox chk = (CheckBox)v.findViewById(R.id.chk_part);
					chk.setChecked(true);
					chk.setEnabled(false);
				}
				mPartLayout.addView(v, mParams);
			}
			confirm.setEnabled(false);
			
			if(spnItem.size() == 0) {
				showToast("查询零件信息为空！", Toast.LENGTH_SHORT);
			}
			hideProgress();
			// The price request is sent only for a non-empty result, so an empty search never
			// reaches the network.
			if(spnItem.size() > 0)
				requestPartPriceRef();
		} 
	}
	private void refresh() {
		showProgress();
		new SearchTask().execute();
	}
	/**
	 * Any change on either spinner drops the listed parts and re-enables confirm, so the list
	 * always matches a confirmed pair of choices.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		mLayout.invalidate();
		confirm.setEnabled(true);
		mPartLayout.removeAllViews();
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	/**
	 * Matching uses the row's original part code, not its id, and every row with that code gets
	 * the price.
	 */
	private void setPartPriceRef(String partId, String priceSource, double price, String priceUpdatedType) {
		int i = 0;
		for(i = 0; i < dataList.size(); ++i) {
			GroupData groupData = dataList.get(i);
			if(groupData.code != null && groupData.code.equals(partId)) {
				groupData.price = price;
			}
		}
	}
	/**
	 * The current search result, shared by onPostExecute, the price request, the price reply and
	 * mSetView.
	 */
	private ArrayList<GroupData> dataList = new ArrayList<GroupData>();


	/**
	 * Sends one Item per dataList row with a non-empty id, together with the data source, brand
	 * and vehicle id, and applies the reply on response.
	 */
	private void requestPartPriceRef() {
		NetTask task = new NetTask("0102078") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				// Each returned Item's Ycljh and RefPrice update the matching rows, and the list
				// is redrawn once after all items are applied.
				NodeList cmpList = XMLHelper.getSub(result, "returnResultComponent").getElementsByTagName("Item");
				for(int i=0; i< cmpList.getLength(); ++i) {
					Element item = (Element)cmpList.item(i);
					String Ycljh = XMLHelper.get(item, "Ycljh");
					String LjbzbId = XMLHelper.get(item, "LjbzbId");
					double RefPrice = XMLHelper.getD(item, "RefPrice");
					String PriceUpdatedType = XMLHelper.get(item, "PriceUpdatedType");
					String ReturnNo = XMLHelper.get(item, "ReturnNo");
					String ReturnErrorMessage = XMLHelper.get(item, "ReturnErrorMessage");
					setPartPriceRef(Ycljh, mSetLossCar.chgCompSet, RefPrice,PriceUpdatedType);
				}
				mSetView();
			}
		};
		Document doc = task.getDocumnet();
		Element list = doc.createElement("requestComponent");
		task.addParameter(list);
		String comCode = ((MSurvey)getApplication()).getComCode();
		for(int i = 0; i < dataList.size(); ++i) {
			String sysCode = dataList.get(i).id;
			if(sysCode != null && sysCode.length() > 0) {
				Element item = doc.createElement("Item");
				list.appendChild(item);
				XMLHelper.addParam(doc, item, "ChgCompSet", mSetLossCar.chgCompSet);
				XMLHelper.addParam(doc, item, "Ycljh", dataList.get(i).code);
				XMLHelper.addParam(doc, item, "ItemKind", mSetLossCar.chgPriceType);
				XMLHelper.addParam(doc, item, "PriceSource", comCode);
				XMLHelper.addParam(doc, item, "LjbzbId", dataList.get(i).partid);
			}
		}
		// "ds" is sent in brand mode and "jy" otherwise, following the same switch as code_car.
		task.addParameter("DataSourceFlag", ((MSurvey)getApplication()).isBrankType()?"ds":"jy");
		task.addParameter("VehBrandCode", mSetLossCar.brandCode);
		task.addParameter("VehCertainId", code_car);
		sendTask(task, "正在请求本地化价格...");
	}
	
	/**
	 * Rows are inflated fresh from dataList with the updated prices, so only parts already in the
	 * loss-car info come back ticked; ticks made before the reply are not kept.
	 */
	private void mSetView() {
		mPartLayout.removeAllViews();
		for(int i=0; i< dataList.size(); ++i) {
			GroupData data = dataList.get(i);
			View v = View.inflate(this, R.layout.addpart_item, null);
			TextView name = (TextView)v.findViewById(R.id.tv_part);
			TextView name_Bz = (TextView)v.findViewById(R.id.tv_part_bz);
			TextView name_P = (TextView)v.findViewById(R.id.tv_part_pice);
			String ss_info = data.name+"[" + data.code + "]";
			String ss_Bz = "【备注:"+data.vprice+"】";
			String s =""+data.vprice;
			SpannableString ss = new SpannableString(ss_info);
			name_P.setText(data.price+"");
            name.setText(ss);
            name_Bz.setText(ss_Bz);
			v.setTag(data);
			if(getLossCarInfo().hasPart(data.id)){
				CheckBox chk = (CheckBox)v.findViewById(R.id.chk_part);
				chk.setChecked(true);
				chk.setEnabled(false);
			}
			mPartLayout.addView(v, mParams);
		}
	} 
}
