/*
 * Lets the user walk a brand's part-group tree in its local SQLite database through a chain of
 * spinners, then pick parts to add to the current loss record. refresh starts a SearchTask that
 * loads the children of one group. A group level becomes a new spinner, and a group with no
 * children becomes a list of part rows with checkboxes. The spinner list and mGroupDataList stay
 * index-aligned and each spinner's id is its level, so a choice at any level discards all deeper
 * levels before the next one loads. After a part list is shown, a network request fetches
 * reference prices by original part code and the rows are rebuilt with them; the add button copies
 * checked, not-yet-added rows into the loss record.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("deprecation")
public class AddPartByGroupActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * One row of a query result. Type 1 is a group node from pb_carStructDic whose id is its
     * structureid; type 2 is a part whose id is the detail part id. Only parts fill the original
     * code, the remark (vprice) and the standard part id, and price stays 0 until a reference
     * price is written in.
     */
    private static class GroupData {
        public int type = 1;
        public String id = "";
        public String name = "";
        public String orginalpartcode ="";
        public String vprice ="";
        public double price = 0;
        public String partid = "";
    }


    private LinearLayout.LayoutParams mSpaceParams;
    private LinearLayout mLayout;
    /**
     * Item lists per spinner level: entry n holds the items shown by the spinner whose id is n, so
     * onItemSelected can map a spinner position straight back to its GroupData.
     */
    private List<ArrayList<GroupData>> mGroupDataList = new ArrayList<>();
    /**
     * Spinners currently on screen, in level order; trimmed together with mGroupDataList.
     */
    private List<Spinner> mSpinnerList = new ArrayList<>();
    private LinearLayout mPartLayout;
    private SetlossCarInfo mSetLossCar;
    /**
     * Filled by add with the system codes of newly added parts, plus a vehicle grade or group id,
     * and passed as the arguments of the Seach task; partIdList holds their standard part ids in
     * the same order.
     */
    List<String> list =new ArrayList<String>();
    List<String> partIdList =new ArrayList<String>();
    private String flag="1" ;

    /**
     * Items of the most recent query; the price request and mSetView both read it, and
     * setPartPriceRef writes prices into it.
     */
    private ArrayList<GroupData> dataList = new ArrayList<GroupData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addpartbygroup);
        // Without vehicle data the activity stops here, before any layout field or query is set
        // up.
        if(!checkVehicleDb()) {
            return;
        }
        if(((MSurvey)getApplication()).isBrankType()){
        	flag = "0" ;
        }

        // Header line showing the replacement-part markup rate and discount rate of the current
        // loss vehicle.
        String  rate = "换件上调比率"+getLossCarInfo().repairFitsAdjustRate+"，换件折扣率"+getLossCarInfo().chgDisCountRate;
        TextView mTxt = (TextView)findViewById(R.id.txt_carkind);
        mTxt.setText(rate);

        int height = getResources().getDimensionPixelSize(R.dimen.default_text_space);
        mSpaceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);

        mLayout = (LinearLayout)findViewById(R.id.layout);
        mPartLayout = (LinearLayout)findViewById(R.id.layout_part);

        mSetLossCar = getLossCarInfo();
        // Start from the root group code "0" at layer -1, so the first query keeps no earlier
        // levels and its spinner gets id 0. With no database for the brand nothing is loaded and
        // only a toast is shown.
        if(null != getDB(mSetLossCar.brandCode)){
            refresh("0", -1);
        }else{
            showToast("没有此品牌数据！", 0);
        }

        addToolBarItem(R.id.btn_ok, R.string.add);
        addToolBarItem(R.id.btn_addpart, "自定义零件");
        addBackToolBarItem();

    }
    @Override
    protected void onResume() {
        // On return to this screen, rows whose part is now in the loss record are checked and
        // locked, so add cannot insert them a second time.
        for(int i = 0; i < mPartLayout.getChildCount(); i++){
            View v = mPartLayout.getChildAt(i);
            if ((null != v.getTag()) && (v.getTag() instanceof GroupData)){
                GroupData data = (GroupData)v.getTag();
                if (getLossCarInfo().hasPart(data.id)) {
                    CheckBox chx = (CheckBox)v.findViewById(R.id.chk_part);
                    chx.setChecked(true);
                    chx.setEnabled(false);
                }
            }
        }

        super.onResume();
    }

    /**
     * Rebuilds the part rows from dataList after reference prices have been written into it. Rows
     * of parts already in the loss record start checked and disabled, which add reads as already
     * added.
     */
    private void mSetView(){
    	 mPartLayout.removeAllViews();
         for (int i = 0; i < dataList.size(); i++) {
             GroupData data = dataList.get(i);
             View  v = View.inflate(this, R.layout.addpart_item, null);
             TextView name = (TextView)v.findViewById(R.id.tv_part);
             TextView name_Bz = (TextView)v.findViewById(R.id.tv_part_bz);
             TextView name_P = (TextView)v.findViewById(R.id.tv_part_pice);
             String ss_info = data.name+"["+ data.orginalpartcode +"]";
             String ss_Bz = "【备注:"+data.vprice+"】";
             String s = ""+data.vprice ;

             SpannableString ss = new SpannableString(ss_info);

             name_P.setText("" + data.price);
             name.setText(ss);
             name_Bz.setText(ss_Bz);
             v.setTag(data);
             if (getLossCarInfo().hasPart(data.id)) {
                 CheckBox chk = (CheckBox)v.findViewById(R.id.chk_part);
                 chk.setChecked(true);
                 chk.setEnabled(false);
             }
             mPartLayout.addView(v,mParams);
         }
    }

    /**
     * 异步查询
     *
     */
    private class SearchTask extends AsyncTask<Void, Void, ArrayList<GroupData>> {
        private int layer;
        private String parentCode;

        /**
         * layer is the id of the spinner that triggered the query, or -1 for the root; a null
         * parent code is queried as an empty string.
         */
        SearchTask(int layer, String parentCode){
            this.layer = layer;
            this.parentCode = parentCode == null ? "" : parentCode;
        }

        @Override
		protected ArrayList<GroupData> doInBackground(Void... arg0) {
            // Keep only levels 0..layer and drop everything deeper, so a new choice in an upper
            // spinner discards the lower ones. For example, a choice in spinner 1 keeps entries 0
            // and 1, and the result is appended as level 2; the root call with -1 keeps nothing.
            mGroupDataList = new ArrayList<>(mGroupDataList.subList(0, layer + 1));
            mSpinnerList = new ArrayList<>(mSpinnerList.subList(0, layer + 1));

            SQLiteDatabase db = getDB(mSetLossCar.brandCode);
            ArrayList<GroupData> spnItem = new ArrayList<GroupData>();
            if(null != db){

                String sql = "SELECT * FROM pb_carStructDic WHERE parentrelation=?";//查询所有的零件组
                String[] selectionArgs = new String[]{parentCode};
                selectionArgs = Vehicle.getArgs(selectionArgs);
                Cursor gCursor = db.rawQuery(sql, selectionArgs);
                // Any child groups make this an inner node; only a group with no children is
                // treated as a leaf and searched for parts.
                if(gCursor.getCount() > 0){
                    for(int i = 0; i < gCursor.getCount(); i++){
                        gCursor.moveToPosition(i);
                        GroupData data = new GroupData();
                        data.type = 1;
                        data.id = Vehicle.getString(gCursor, gCursor.getColumnIndex("structureid"));
                        data.name = Vehicle.getString(gCursor, gCursor.getColumnIndex("structurename"));
                        spnItem.add(data);
                    }
                }else{
                    spnItem.clear();

                    String code_car ;
                    // The vehicle key depends on the mode: smodelcode in the brand mode, typeId
                    // otherwise, matching VehCertainId in the price request.
                    if(((MSurvey)getApplication()).isBrankType()){
            			code_car = mSetLossCar.smodelcode ;
            		}else{
            			code_car = mSetLossCar.typeId ;
            		}

                    Long l1 = System.currentTimeMillis() ;

                    // 没有下级分组时，按车型和分组查询零件
                    sql = "SELECT vp.detailpartid,vp.orginalpartcode,sp.partname,vp.bz,sp.partid "
                            + "FROM pb_standardpart sp,pb_vehicledetailpart vp,pb_vehiclepart dp "
                            + "WHERE   vp.detailpartid=dp.detailpartid "
                            + " AND vp.partid=sp.partid "
                            + " AND dp.vehicletypeid = ? AND sp.groupid=?";

                    selectionArgs = new String[]{code_car, parentCode };
                    System.out.println("ars:"+Arrays.toString(selectionArgs));
                    // Parts are queried only when code_car is non-null and non-empty.
                    // Otherwise the result stays empty and the screen shows the "no parts"
                    // spinner.
                    if(null != code_car && code_car.length() > 0){
                        selectionArgs = Vehicle.getArgs(selectionArgs);
                        Cursor cursor = null;
                        try {
                            cursor = getDB(mSetLossCar.brandCode).rawQuery(sql, selectionArgs);
                            // Column indexes follow the SELECT list: detail part id, original
                            // code, standard part name, remark, standard part id.
                            for(int i = 0; i < cursor.getCount(); i++){
                                cursor.moveToPosition(i);
                                GroupData data = new GroupData();
                                data.type = 2;
                                data.id = Vehicle.getString(cursor, 0);
                                data.orginalpartcode = Vehicle.getString(cursor, 1);
                                data.name = cursor.getString(2);
                                SetLossPartInfo partInfo = new SetLossPartInfo();
                                data.vprice = Vehicle.getString(cursor, 3);
                                data.partid = Vehicle.getString(cursor, 4);
                                spnItem.add(data);
                            }
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                        Long l2 = System.currentTimeMillis() ;
                    }

                }
                gCursor.close();

            }else{
                    showToast("没有此品牌数据！", 0);
            }

            return spnItem;
        }

        @Override
		protected void onPostExecute(ArrayList<GroupData> spnItem) {

        	// dataList and the level lists are changed here on the UI thread, once the background
        	// query has finished.
        	dataList.clear() ;
            dataList.addAll(spnItem);

            // Appended at index layer + 1, the same value given as id to the spinner below, which
            // keeps both lists aligned.
            mGroupDataList.add(spnItem);
            mPartLayout.removeAllViews();
            mLayout.removeAllViews();
            // An empty result or a group list becomes a new spinner; a part list is rendered as
            // checkbox rows instead.
            if (spnItem.size() == 0 || spnItem.get(0).type == 1){
                // One extra slot holds a prompt as the last entry, e.g. three groups give four
                // entries with the prompt at index 3. With no items the single slot holds the "no
                // parts under this group" text instead.
                String[] text = new String[spnItem.size() + 1];
                for (int i = 0; i < text.length; i++){
                    if (i == 0 && text.length == 1){
                        text[i] = "[该分组下无零件]";
                    }else if (i == text.length - 1){
                        text[i] = "[请选择一项分组]";
                    }else{
                        text[i] = spnItem.get(i).name;
                    }
                }
                Spinner spn = new Spinner(AddPartByGroupActivity.this);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddPartByGroupActivity.this, R.layout.simple_spinner_item, text);
                spn.setAdapter(adapter);
                if (adapter.getCount() > 0){
                    // Starts on the prompt, so no group is chosen until the user picks one.
                    spn.setSelection(text.length -1, true);
                }
                // The spinner id equals its level, which onItemSelected uses as the index into
                // mGroupDataList.
                spn.setId(layer + 1);
                spn.setOnItemSelectedListener(AddPartByGroupActivity.this);
                mSpinnerList.add(spn);
            }else{
                for(int i = 0; i < spnItem.size(); i++){
                    GroupData data = spnItem.get(i);
                    View  v = View.inflate(AddPartByGroupActivity.this, R.layout.addpart_item, null);
                    TextView name = (TextView)v.findViewById(R.id.tv_part);
                    TextView name_Bz = (TextView)v.findViewById(R.id.tv_part_bz);
                    TextView name_P = (TextView)v.findViewById(R.id.tv_part_pice);
                    String ss_info = data.name+"["+ data.orginalpartcode +"]";
                    String ss_Bz = "【备注:"+data.vprice+"】";
                    String s = ""+data.vprice ;

                    SpannableString ss = new SpannableString(ss_info);

                    name_P.setText("" + data.price);
                    name.setText(ss);
                    name_Bz.setText(ss_Bz);
                    v.setTag(data);
                    if (getLossCarInfo().hasPart(data.id)) {
                        CheckBox chk = (CheckBox)v.findViewById(R.id.chk_part);
                        chk.setChecked(true);
                        chk.setEnabled(false);
                    }
                    mPartLayout.addView(v,mParams);
                }
            }

            // Spinners were removed above and are added back in level order, each preceded by a
            // spacer of default text-space height.
            for(int i = 0; i < mSpinnerList.size(); i++){
                View v = new View(AddPartByGroupActivity.this);
                mLayout.addView(v, mSpaceParams);
                mLayout.addView(mSpinnerList.get(i));
            }
            hideProgress();
            int size = spnItem.size();
            // Reference prices are requested only when a part list is shown; until the response
            // arrives, rows show price 0.
            if (size > 0 && spnItem.get(0).type != 1)
            {
                requestPartPriceRef();
            }
        }

    }

    /**
     * Turns every row that is checked and still enabled into a SetLossPartInfo added to the loss
     * record. Disabling the checkbox marks the row as added, so pressing the button again skips
     * it.
     */
    private void add(){
    	 list.clear();
         partIdList.clear();
        int count =0 ;
        for(int i = 0; i < mPartLayout.getChildCount(); i++) {
            View v = mPartLayout.getChildAt(i);
            if ((null != v.getTag()) && (v.getTag() instanceof GroupData)) {
                GroupData data = (GroupData) v.getTag();
                CheckBox chx = (CheckBox) v.findViewById(R.id.chk_part);
                if (chx.isChecked() && chx.isEnabled()) {
                    chx.setEnabled(false);
                    // The local price is the reference price received for this row, or 0 if none
                    // arrived; price type and price set come from the loss vehicle.
                    SetLossPartInfo info = new SetLossPartInfo();
                    info.setLossId = getSetlossId();
                    info.systemCompCode = data.id;
                    info.partName = data.name;
                    info.originalId = data.orginalpartcode ;
                    info.mFlag = "0";
                    info.partid = data.partid ;
                    info.localPrice = data.price;
                    info.setPrice_Req(getLossCarInfo());
                    info.partType = mSetLossCar.chgPriceType;
                    info.partPrice = mSetLossCar.chgCompSet;
                    
                    list.add(info.systemCompCode);
                    partIdList.add(data.partid);

                    getLossCarInfo().addPart(info);
                    count+=1;
                }
            }
        }
        if(count > 0){
        	showToast(count+"零件"+"已添加", 0);
        	Config.VEHICLEPICE = false;
			// 判断本地是否开启关联替换:并且大标大险不做关联替换
        	if(!((MSurvey) getApplication()).isBrankType()
					&& (getConfig().getRelevanceReplaceCZ() 
        					|| getConfig().getRelevanceReplacePQ())) {
        		 // The extra argument is the vehicle grade id when sqlType is 1 and the vehicle
        		 // group id otherwise, appended after all part codes.
        		 if(getLossCarInfo().sqlType == 1){
        			 list.add(getLossCarInfo().gradeId);
					 }else{
						 list.add(getLossCarInfo().VehGroupID);
					 }
        		new Seach(1,partIdList).execute(list.toArray(new String[0]));
			}
        }else{
        	showToast("请先选择零件", 0);
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                add();
                break;

            case R.id.btn_addpart:
                startActivityForResult(AddCustomPartActivity.class,R.id.request_addcustompart);
                break;
        }
        // Every click, whether handled above or not, is also passed on to the base activity.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A custom part saved with RESULT_OK closes this screen as well.
        if (requestCode == R.id.request_addcustompart && resultCode == RESULT_OK){
            finish();
        }
    }

    /**
     * Shows the progress indicator that onPostExecute hides once the level is loaded.
     */
    private void refresh(String parentCode,int layer){
        showProgress();
        new SearchTask(layer, parentCode).execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The last entry is the prompt or the "no parts" text, so choosing it never drills down.
        if (parent.getCount() == position + 1) {
            showToast("请先选择零件！", 0);
        }else {
            int layer = parent.getId();
            GroupData data = mGroupDataList.get(layer).get(position);
            // Only group nodes load a deeper level; passing this spinner's level makes the task
            // discard every level below it.
            if (data.type == 1) {
                // 组节点
                refresh(data.id, layer);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Writes the reference price into every item whose original part code equals partId, so items
     * sharing one code all receive the same price.
     */
    private void setPartPriceRef(String partId, String priceSource, double price, String priceUpdatedType)
	{
		for(int i = 0; i < dataList.size(); i++)
	    {
	    	GroupData groupData = dataList.get(i);
	    	if (groupData.orginalpartcode != null && groupData.orginalpartcode.equals(partId))
	    	{
	    		groupData.price = price;
	    	}
	    }
	}

    /**
     * Sends request 0102078 with one Item per listed entry that has a non-empty id, carrying price
     * set, original code, price type, company code and standard part id. Each returned Item is
     * matched back by original code (Ycljh), then the part rows are rebuilt.
     */
    private void requestPartPriceRef() {
        NetTask task = new NetTask("0102078") {
            @Override
            protected void onResponse(NetTask task, Element result) {
				NodeList cmpList = XMLHelper.getSub(result, "returnResultComponent").getElementsByTagName("Item");

				for (int i = 0; i < cmpList.getLength(); i++)
				{
					Element item = (Element)cmpList.item(i);
					String Ycljh = XMLHelper.get(item, "Ycljh");					
					String isLocalized = XMLHelper.get(item, "LjbzbId"); //unused
					double RefPrice = XMLHelper.getD(item, "RefPrice");
					String PriceUpdatedType = XMLHelper.get(item, "PriceUpdatedType"); 
					String ReturnNo = XMLHelper.get(item, "ReturnNo"); //unused
					String ReturnErrorMessage = XMLHelper.get(item, "ReturnErrorMessage"); //unused
					
					setPartPriceRef(Ycljh, mSetLossCar.chgCompSet, RefPrice, PriceUpdatedType);
				}
				// The rows are rebuilt once, after all returned items are applied; this
				// re-inflates every row, so checks not yet added are not kept.
				mSetView(); 
			}
		};

        Document doc = task.getDocumnet();
		// All Item elements sit under this single requestComponent parameter.
		Element list = doc.createElement("requestComponent");
	    task.addParameter(list);
	    
	    String comCode = ((MSurvey) getApplication()).getComCode();
	    for (int i = 0; i < dataList.size(); i++) 
		{
	    	String sysCode = dataList.get(i).id;
	    	if(null != sysCode && sysCode.length() > 0)
	    	{    		
	  	        Element item = doc.createElement("Item");
	  	        list.appendChild(item);
				XMLHelper.addParam(doc, item, "ChgCompSet", mSetLossCar.chgCompSet);
				XMLHelper.addParam(doc, item, "Ycljh", dataList.get(i).orginalpartcode);
				XMLHelper.addParam(doc, item, "ItemKind", mSetLossCar.chgPriceType);
				XMLHelper.addParam(doc, item, "PriceSource", comCode);
				XMLHelper.addParam(doc, item, "LjbzbId", dataList.get(i).partid);
	    	}
		}

	    // DataSourceFlag：大标大险为ds，否则为jy
	    task.addParameter("DataSourceFlag", ((MSurvey)getApplication()).isBrankType()?"ds":"jy");
			task.addParameter("VehBrandCode", mSetLossCar.brandCode);
			// Same vehicle key as the local parts query: smodelcode in the brand mode, typeId
			// otherwise.
			task.addParameter("VehCertainId", ((MSurvey)getApplication()).isBrankType() ?  mSetLossCar.smodelcode:mSetLossCar.typeId);

	    sendTask(task, "正在请求本地化价格...");		
	}    
}
