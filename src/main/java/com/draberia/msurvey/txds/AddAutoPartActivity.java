/*
 * Collects an auto part (name, unit price, count, residual value and remark), validates it, and
 * returns it through setResult. onCreate starts SearchPartTask, which loads the part list in the
 * background and then binds the name field to an autocomplete adapter. Picking a suggestion
 * records that part's ids, fills defaults, and sends a price-reference request; its response fills
 * the price field and localFee. save decides whether the name still matches the picked part (isDef
 * 0) or is a free entry (isDef 1). It then applies the matching price cap and duplicate rule, and
 * finishes with RESULT_OK.
 */
package com.draberia.msurvey.txds;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.ReciListAdapter;
import com.draberia.msurvey.R;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 自定义添加零件
 */
public class AddAutoPartActivity extends SetLossToolBase {
    private EditText etPrice;
    private EditText etCount;
    private EditText etRemnant;
    private EditText etRemark;

    private AutoCompleteTextView mEdt_name;
    ReciListAdapter mEdt_name_Adapter = null;



    /**
     * Filled in the background by SearchPartTask and then handed to the name adapter.
     */
    ArrayList<RepairBean> partList = new ArrayList<RepairBean>();

    /**
     * Recomputed on every save: 0 when the name equals the last picked suggestion, 1 otherwise.
     */
    private int isDef = 1;
    /**
     * Name of the last picked suggestion; empty until one is picked.
     */
    private String selPart = "";
	/**
	 * Reference price from the last price response. It stays 0 until a response arrives, and save
	 * resets it to 0 for free entries.
	 */
	private double localFee = 0.0;
	
	/**
	 * Set from the last picked suggestion and sent back on every save, even for free entries.
	 */
	private String partID = "";

    private String detailPartId = "";
    private String originalPartCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcustompart_txdx);

        TextView titleName1 = (TextView) findViewById(R.id.title_label);
        titleName1.setText("自定义零件");
        addToolBarItem(R.id.btn_ok, R.string.add);
        addBackToolBarItem();
        // The progress indicator stays up until SearchPartTask's onPostExecute hides it.
        showProgress();
        // mEdt_name is looked up and wired only when this task completes.
        new SearchPartTask().execute();

        etRemark = (EditText) findViewById(R.id.edt_remark);


        etPrice = (EditText) findViewById(R.id.edt_price);

        check_Num(etPrice);
        etCount = (EditText) findViewById(R.id.edt_amount);

        etRemnant = (EditText) findViewById(R.id.edt_remnant);
        check_Num(etRemnant);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                save();
                break;
        }
        super.onClick(v);
    }

    private void save() {
        // Only emptiness is checked here; the values themselves are validated below.
        if (mEdt_name.getText().length() == 0
                || etPrice.getText().length() == 0
                || etCount.getText().length() == 0
                || etRemnant.getText().length() == 0
                ) {
            showToast("请输入完整信息！", Toast.LENGTH_SHORT);
        } else {
            String name = mEdt_name.getText().toString().trim();
            // Keeping the picked name exactly keeps the catalog link; any edit turns the part into
            // a free entry.
            if(name.equals(this.selPart)){
            	this.isDef = 0;
            }else{
            	this.isDef = 1;
            }
            
            double money = Double.parseDouble(etPrice.getText().toString());
            if (0 == money) {
                showToast("零件单价不能为0!", Toast.LENGTH_SHORT);
                return;
            }
            // A catalog part with a known reference price is capped at localFee times
            // repairFitsAdjustRate. For example, 200 × 1.1 = 220, so 230 is rejected. Every other
            // case uses the flat 10000 cap.
            if(localFee>0 && 0 == this.isDef){
            	double price = localFee*getLossCarInfo().repairFitsAdjustRate;
            	if(money>price){
            		showToast("零件价格不能超出上调比率:" + getLossCarInfo().repairFitsAdjustRate, Toast.LENGTH_SHORT);
                    return;
            	}
            }else{
            	if(money>10000){
            		showToast("零件价格不能超出最大值:" + 10000.00, Toast.LENGTH_SHORT);
                    return;
            	}
            }
            
            // A free entry carries no reference price, so localFee is sent as 0.
            if(1 == this.isDef){
            	localFee = 0;
            }
            // For a catalog part, a matching name counts as a duplicate only when repair_id and
            // detailPartId also match. The same name from another catalog entry is allowed, while
            // a free entry clashes on name alone.
            if((0 == this.isDef)){
            	for (RepairBean part : mPartList) {
            		if (part.name.equals(name)) {
           			 	if(part.repair_id.equals(partID) && part.detailPartId.equals(detailPartId)){
	            			showToast("当前项目已经添加！", Toast.LENGTH_SHORT);
	            			return;
            		 	}
                    }
            	}
            }else{
            	for (RepairBean part : mPartList) {
                    if (part.name.equals(name)) {
                        showToast("当前项目已经添加！", Toast.LENGTH_SHORT);
                        return;
                    }
                }
            }
            String count = etCount.getText().toString();

            // Count checks run after the price checks, so a price problem is reported first.
            if(UIHelper.getDouble(count)>100){
                showToast("零件数量不能超出最大值:" + 100, Toast.LENGTH_SHORT);
                return;
            }
            if (count.equals("0")) {
                showToast("零件数量不能为0", Toast.LENGTH_SHORT);
                return;
            }

            // The residual value may not exceed the unit price. For example, price 150 with
            // remnant 160 is rejected, while 150 passes.
            double remnant = UIHelper.getDouble(etRemnant.getText().toString());
            if (remnant > money) {
                showToast("残值不能大于零件定损价格:" + money, Toast.LENGTH_SHORT);
                return;
            }
            // Numbers go back as strings. The part ids come from the last pick, whatever the name
            // now is.
            Intent intent = new Intent(this, SetLossTool.class);
            intent.putExtra("name", name);
            intent.putExtra("price", money + "");
            intent.putExtra("count", count);
            intent.putExtra("remnant", remnant + "");
            intent.putExtra("isDef", this.isDef+"");
            intent.putExtra("localFee", this.localFee+"");
            intent.putExtra("partid", partID);
            intent.putExtra("detailPartId", detailPartId);
            intent.putExtra("originalPartCode",originalPartCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    /**
     * Requests the reference price of the picked part. The Item element is added only when the
     * part has a detailPartId; the data-source flag, brand code and vehicle id are always sent.
     */
    private void requestPartPriceRef(final RepairBean repairBean) {
        NetTask task = new NetTask("0102078") {

            @Override
            protected void handleErr(String errCode, String errMsg) {
                super.handleErr(errCode, errMsg);
            }

            @Override
            protected void onResponse(NetTask task, Element e) {
                Element e3 = XMLHelper.getSub(e, "returnResultComponent");
                NodeList components = e3.getElementsByTagName("Item");

                // Each Item overwrites money and localFee on the bean, so with several items the
                // last RefPrice is kept.
                for (int i = 0; i < components.getLength(); i++) {
                    Element c = (Element) components.item(i);
                    String ycljh = XMLHelper.get(c, "Ycljh");
                    double refPrice = XMLHelper.getD(c, "RefPrice");
                    String priceUpdatedType = XMLHelper.get(c, "PriceUpdatedType");
                    setPartPriceRef(repairBean,refPrice);
                }
                // Runs after the loop, so the field shows the display price derived from whatever
                // money the bean now holds.
                etPrice.setText(getPartPriceShow(repairBean) + "");
                // Reads localFee back from the bean so that save can apply the adjust-rate cap.
                localFee = UIHelper.getDouble(repairBean.localFee);
            }

        };
        Document d = task.getDocumnet();
        Element e = d.createElement("requestComponent");
        task.addParameter(e);
        String comCode = ((MSurvey) getApplication()).getComCode();
        String detailPartId = repairBean.detailPartId;
        if (detailPartId != null && detailPartId.length() > 0) {
            Element ee = d.createElement("Item");
            e.appendChild(ee);
            XMLHelper.addParam(d, ee, "ChgCompSet", getLossCarInfo().chgCompSet);
            XMLHelper.addParam(d, ee, "Ycljh", repairBean.orginalPartCode);
            XMLHelper.addParam(d, ee, "ItemKind", getLossCarInfo().chgPriceType);
            XMLHelper.addParam(d, ee, "PriceSource", comCode);
            XMLHelper.addParam(d, ee, "LjbzbId", repairBean.repair_id);
        }
        // The source flag and the vehicle id both depend on isBrankType, in the same way as
        // getCarCode.
        task.addParameter("DataSourceFlag", (((MSurvey) getApplication()).isBrankType() ? "ds" : "jy"));
        task.addParameter("VehBrandCode", getLossCarInfo().brandCode);
        task.addParameter("VehCertainId", getCarCode());
        sendTask(task);

    }
    public String getCarCode() {
        // Returns smodelcode when isBrankType is true and typeId otherwise.
        return ((MSurvey) getApplication()).isBrankType() ? getLossCarInfo().smodelcode : getLossCarInfo().typeId;
    }
    private void setPartPriceRef(RepairBean repairBean, double price) {
        repairBean.money = price + "";
        repairBean.localFee = price + "";
    }
    /**
     * When showFlag is 0, the shown price is money times the smaller of chgDisCountRate and
     * repairFitsAdjustRate; for example, 100 with 0.9 and 1.1 gives 90. Otherwise the stored show
     * value is parsed as is. Either way, the result passes through Util.forShort.
     */
    public double getPartPriceShow(RepairBean repairBean) {
        if (repairBean.showFlag == 0) {
            double show = Double.parseDouble(repairBean.money)
                    * (Math.min(getLossCarInfo().chgDisCountRate, getLossCarInfo().repairFitsAdjustRate));
            repairBean.show = show + "";
        }
        return Util.forShort(Double.parseDouble(repairBean.show));
    }


    @Override
    public void clearRepairList(int type) {
    }

    @Override
    public void clearPartList(int type) {

    }
    /**
     * Loads the part list off the UI thread, then builds the autocomplete on the UI thread once
     * the list is ready.
     */
    private class SearchPartTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            partList = ManHourSmall.getPartInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgress();
            mEdt_name = (AutoCompleteTextView) findViewById(R.id.edt_name);
            mEdt_name_Adapter = new ReciListAdapter(partList, AddAutoPartActivity.this);
            mEdt_name.setAdapter(mEdt_name_Adapter);
            mEdt_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the picked part's ids and name so that save can recognise the part as
                    // a catalog entry and send its ids.
                    RepairBean repairBean = (RepairBean) mEdt_name_Adapter.getItem(position);
                    
                    partID = repairBean.repair_id;
                    detailPartId = repairBean.detailPartId;
                    originalPartCode = repairBean.orginalPartCode;
                    
                    selPart  = repairBean.name;
                    // Writes exactly selPart into the field, so save sees isDef 0 unless the user
                    // edits it.
                    mEdt_name.setText(repairBean.name);
                    requestPartPriceRef(repairBean);
                    // Each pick resets count to 1 and remnant to 0; the price arrives later from
                    // the request.
                    etCount.setText("1");
                    etRemnant.setText("0");
                    etRemark.setText(repairBean.remark);
                }
            });

        }
    }
}
