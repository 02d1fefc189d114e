/*
 * Lets the user search repair shops by name and shows each result as name over address. A tap
 * writes the matching FactoryInfo into the current set-loss vehicle and finishes with RESULT_OK.
 * Both mFactoryList and the adapter's names are filled in the same loop, so row positions index
 * the shop list. Each shop gets a default brand first, built from the shop element's own rates and
 * the app's repair brand code, then one brand per brand element. A RESULT_OK from the manual entry
 * screen is passed on the same way.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.BrandInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 选择修理厂：按名称查询(0102027)，选中的修理厂写入当前定损车辆后返回 RESULT_OK；
 * 查不到时可转手工录入(AddRepairShopActivity)。
 */
public class SearchRepairShopActivity extends BaseActivity {

	private EditText edt;
	private ListView mListView;
	/**
	 * Row i of the current adapter corresponds to element i here; the list is cleared and refilled
	 * on each search reply.
	 */
	private ArrayList<FactoryInfo> mFactoryList = new ArrayList<FactoryInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchrepairshop);
		setTitle("选择修理厂");
		edt = (EditText) findViewById(R.id.searchrepairshop_edt_inquiry);
		mListView = (ListView) findViewById(R.id.search_list);
		findViewById(R.id.searchrepairshop_btn_inquiry).setOnClickListener(this);
		findViewById(R.id.searchrepairshop_btn_add).setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mFactoryList because the adapter's names were added in the same
				// order.
				getLossCarInfo().setReapirShop((MSurvey) getApplication(), mFactoryList.get(position));
				setResult(RESULT_OK);
				finish();
			}
		});
		addBackToolBarItem();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchrepairshop_btn_inquiry:
			// Blank or whitespace-only input is refused; the request itself sends the trimmed
			// text.
			if (edt.getText().toString().trim().length() == 0) {
				showToast("请输入修理厂名称!", Toast.LENGTH_SHORT);
			} else {
				search();
			}
			break;
		case R.id.searchrepairshop_btn_add:
			Intent intent = new Intent(this, AddRepairShopActivity.class);
			// The typed text is passed untrimmed under the repairshop key.
			putExtra(intent);
			intent.putExtra("repairshop", edt.getText().toString());
			// The request code is an id resource value, matched again in onActivityResult.
			startActivityForResult(intent, R.id.request_chooseshop);
			break;
		}
		// super.onClick runs after the switch for every click, including the two buttons handled
		// here.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 手工录入的修理厂已写入定损车辆
		if (requestCode == R.id.request_chooseshop && resultCode == RESULT_OK) {
			// Any other result, such as a cancelled manual entry, leaves this screen open.
			setResult(RESULT_OK);
			finish();
		}
	}

	private void search() {
		NetTask task = new NetTask("0102027") {
			@Override
			protected void onResponse(NetTask task, Element result) {
				NodeList list = XMLHelper.getSub(result, "factoryVoList").getElementsByTagName(
						"cn.com.picc.claim.interf.mobilecheck.model.FactoryVo");
				// Clearing here, inside the reply, keeps mFactoryList in step with the names list
				// built below.
				mFactoryList.clear();
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					FactoryInfo factory = new FactoryInfo();
					factory.factoryCode = XMLHelper.get(e, "factoryCode").trim();
					factory.factoryName = XMLHelper.get(e, "factoryName").trim();
					factory.factoryType = XMLHelper.get(e, "factoryType").trim();
					factory.telNo = XMLHelper.get(e, "telNo").trim();
					// The address element is stored as factoryAddress and shown on the second line
					// of each row.
					factory.factoryAddress = XMLHelper.get(e, "address").trim();
					// 默认品牌在前，车型厂牌匹配不到时用它
					factory.brandList.add(brand(e, ((MSurvey) getApplication()).repairBrandCode, "默认",
							"discountRate", "manDiscountRate"));
					// getElementsByTagName searches all descendants in document order; each match
					// adds one brand after the default.
					NodeList brands = e.getElementsByTagName("cn.com.picc.claim.interf.mobilecheck.model.FactoryBrandVo");
					for (int j = 0; j < brands.getLength(); j++) {
						Element b = (Element) brands.item(j);
						factory.brandList.add(brand(b, XMLHelper.get(b, "repairBrandCode").trim(),
								XMLHelper.get(b, "repairBrandName").trim(), "repairBranddiscountRate", "brandManDiscountRate"));
					}
					mFactoryList.add(factory);
					names.add(factory.factoryName + "\n" + factory.factoryAddress);
				}
				// An empty result still replaces the adapter below, so earlier rows disappear
				// along with the toast.
				if (mFactoryList.isEmpty()) {
					showToast("查询结果为空！", Toast.LENGTH_SHORT);
				}
				mListView.setAdapter(new ArrayAdapter<String>(SearchRepairShopActivity.this,
						android.R.layout.simple_list_item_1, names));
			}
		};
		// The request sends the trimmed name, the app's comCode and lflag, and flag set to the
		// fixed value "1".
		task.addParameter("factoryName", edt.getText().toString().trim());
		task.addParameter("comCode", ((MSurvey) getApplication()).getComCode());
		task.addParameter("lflag", ((MSurvey) getApplication()).getlFlag());
		task.addParameter("flag", "1");
		sendTask(task);
	}

	/** 折扣率以百分数传来，存为小数 */
	private static BrandInfo brand(Element e, String code, String name, String rate, String manRate) {
		BrandInfo brand = new BrandInfo();
		brand.repairBrandCode = code;
		brand.repairBrandName = name;
		// A missing rate counts as 100 and so becomes 1.0; for example, 85 is stored as 0.85.
		brand.discountRate = XMLHelper.getD(e, rate, 100D) / 100D;
		brand.manDiscountRate = XMLHelper.getD(e, manRate, 100D) / 100D;
		// No default is passed for man-hour, while the paint and adjustment rates default to 1 and
		// are stored without dividing by 100.
		brand.repairBrandManHour = XMLHelper.getD(e, "repairBrandManHour");
		brand.repairBrandPaintRate = XMLHelper.getD(e, "repairBrandPaintRate", 1D);
		brand.repairFitsAdjustRate = XMLHelper.getD(e, "repairFitsAdjustRate", 1D);
		brand.repairManHourAdjustRate = XMLHelper.getD(e, "repairManHourAdjustRate", 1D);
		return brand;
	}

	/** 修理厂，由 SetlossCarInfo.setReapirShop 写入定损车辆；factoryFlag "1" 为手工录入 */
	public static class FactoryInfo {
		/**
		 * Every FactoryInfo built by search keeps "0"; nothing in this class sets it to another
		 * value.
		 */
		public String factoryFlag = "0";
		public String factoryName;
		public String factoryCode;
		public String factoryType;
		public String telNo;
		public String factoryAddress;
		/**
		 * For shops from search, index 0 is the default brand, followed by the shop's own brands
		 * in reply order.
		 */
		public List<BrandInfo> brandList = new ArrayList<BrandInfo>();
	}
}
