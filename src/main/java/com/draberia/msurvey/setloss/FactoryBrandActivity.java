/*
 * Shows a repair factory's name, address and phone and a spinner of its repair brands, all taken
 * from the starting intent's extras. On OK it copies the factory and the chosen brand's rates into
 * the loss car record and returns RESULT_OK, with the spinner position selecting the brand's
 * values from each rate array.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.SetlossCarInfo;

public class FactoryBrandActivity extends BaseActivity {
	private String factoryCode;
	private String factoryName;
	private String factoryType;
	private String factoryAddress;
	private String telNo;
	private String[] repairBrandCode;
	private String[] repairBrandName;
	private double[] repairBranddiscountRate;
	private double[] brandManDiscountRate;
	private double[] repairBrandManHour;
	private double[] repairBrandPaintRate;
	private double[] repairManHourAdjustRate;
	private double[] repairFitsAdjustRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factorybrand);
		setTitle("修理厂信息");

		// Fields stay null when an extra is missing, and the text views then show nothing.
		if (getIntent() != null) {
			Intent intent = getIntent();
			factoryCode = intent.getStringExtra("factoryCode");
			factoryName = intent.getStringExtra("factoryName");
			factoryType = intent.getStringExtra("factoryType");
			factoryAddress = intent.getStringExtra("factoryAddress");
			telNo = intent.getStringExtra("telNo");
			repairBrandCode = intent.getStringArrayExtra("repairBrandCode");
			repairBrandName = intent.getStringArrayExtra("repairBrandName");
			repairBranddiscountRate = intent
					.getDoubleArrayExtra("repairBranddiscountRate");
			brandManDiscountRate = intent
					.getDoubleArrayExtra("brandManDiscountRate");
			repairBrandManHour = intent.getDoubleArrayExtra("repairBrandManHour");
			repairBrandPaintRate = intent
					.getDoubleArrayExtra("repairBrandPaintRate");
			repairManHourAdjustRate = intent
					.getDoubleArrayExtra("repairManHourAdjustRate");
			repairFitsAdjustRate = intent
					.getDoubleArrayExtra("repairFitsAdjustRate");

		}
		TextView nameTv = (TextView) findViewById(R.id.tv_factoryname);
		nameTv.setText(factoryName);
		TextView addressTv = (TextView) findViewById(R.id.tv_factoryaddress);
		addressTv.setText(factoryAddress);
		TextView telNoTv = (TextView) findViewById(R.id.tv_telNo);
		telNoTv.setText(telNo);

		// With no brand names the spinner has no adapter, so its selected position is -1
		// (AdapterView.INVALID_POSITION) and onOk returns without changing the record.
		if (repairBrandName != null) {
			Spinner brandSpn = (Spinner) findViewById(R.id.spn_brand);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.simple_spinner_item, repairBrandName);
			brandSpn.setAdapter(adapter);
		}

		addToolBarItem(R.id.btn_ok, R.string.ok);
		addBackToolBarItem();

	}

	@Override
	public void onClick(View v) {
		// Only the OK button is handled here; every click, including OK, is then passed to the
		// base class.
		switch (v.getId()) {
		case R.id.btn_ok:
			onOk();
			break;

		}

		super.onClick(v);
	}

	private void onOk() {
		if (((Spinner) findViewById(R.id.spn_brand)).getSelectedItemPosition() < 0) {
			return;
		}
		SetlossCarInfo repair = getLossCarInfo();
		repair.requestType = "1";
		repair.repairFactoryCode = factoryCode;
		repair.factoryName = factoryName;
		repair.factoryType = factoryType;
		repair.factoryTelNo = telNo;

		Spinner brandSpn = (Spinner) findViewById(R.id.spn_brand);
		// Every repair array must have the same length and order as repairBrandName.
		int index = brandSpn.getSelectedItemPosition();
		repair.repairBrandCode = repairBrandCode[index];
		// The two discount rates arrive as percentages and are stored as fractions, so 85 becomes
		// 0.85; the other four values are copied unchanged.
		repair.chgDisCountRate = repairBranddiscountRate[index] / 100.0;
		repair.manHourDiscount = brandManDiscountRate[index] / 100.0;
		repair.repairBrandManHour = repairBrandManHour[index];
		repair.repairBrandPaintRate = repairBrandPaintRate[index];
		repair.repairManHourAdjustRate = repairManHourAdjustRate[index];
		repair.repairFitsAdjustRate = repairFitsAdjustRate[index];

		// The caller gets RESULT_OK with no data; the choice travels only through the object
		// returned by getLossCarInfo().
		setResult(RESULT_OK);
		finish();
	}
}
