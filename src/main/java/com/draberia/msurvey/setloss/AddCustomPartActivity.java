/*
 * Takes a custom part's name, unit price, quantity and residual value, validates them on the add
 * button and appends a SetLossPartInfo to the shared loss car info. It then recomputes the car's
 * residual total and closes with RESULT_OK; any failed check shows a toast and keeps the screen
 * open.
 */
package com.draberia.msurvey.setloss;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.SetLossPartInfo;
import com.draberia.msurvey.util.UIHelper;

public class AddCustomPartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcustompart);
        setTitle("自定义零件");
		addToolBarItem(R.id.btn_ok,R.string.add);
		addBackToolBarItem();
		EditText price= (EditText) findViewById(R.id.edt_price);
		// check_Num is applied only to the price field.
		check_Num(price);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			onOk();
			break;
		}
		super.onClick(v);
	}

	private void onOk() {
		EditText name = (EditText) findViewById(R.id.edt_name);
		EditText price = (EditText) findViewById(R.id.edt_price);
		EditText count = (EditText) findViewById(R.id.edt_amount);
		EditText remnant = (EditText) findViewById(R.id.edt_remnant);

		// Only the first failing check is reported, in this order: empty field, quantity over 100,
		// price not above 0, price over 10000, then duplicate name.
		if (name.getText().length() == 0 || price.getText().length() == 0
				|| count.getText().length() == 0 || remnant.getText().length() == 0) {
			showToast("请输入完整",Toast.LENGTH_SHORT );
		} else if(UIHelper.getInt(count)>100) {
			showToast("零件数量不能超过100",Toast.LENGTH_SHORT);
		}else if(UIHelper.getDouble(price)<=0)
	    {
	    	showToast("零件的单价不能为0，请调整！", Toast.LENGTH_SHORT);
	    	return;
	    }
	    else if(UIHelper.getDouble(price)>10000)
	    {
	    	showToast("零件价格不能超出上限：10000.0", Toast.LENGTH_SHORT);
	    	return;
	    }
		else if (checkRepeatData(1,name.getText().toString())) {
			showToast("此零件已添加！",Toast.LENGTH_SHORT);
		} else {
			SetLossPartInfo info = new SetLossPartInfo();
			info.partName = name.getText().toString();
			info.setLossId = getSetlossId();
			info.lossFee = UIHelper.getDouble(price);
			info.lossCount = UIHelper.getInt(count);
			info.remnant = UIHelper.getDouble(remnant);
			// 自定义的自动选择 否
			info.selfConfigFlag = "0";
			info.priceUpdatedType = "N";
			info.mFlagDeUpAdd = "A";
			// The typed name also serves as the original id.
			info.originalId = name.getText().toString();
			// 是否提交 否
			info.mFlag = "0";
			// Price and type settings are copied from the car's current chgCompSet and
			// chgPriceType.
			info.partPrice = getLossCarInfo().chgCompSet;
			info.partType = getLossCarInfo().chgPriceType;

			getLossCarInfo().addPart(info);
			// Recomputed after addPart so the stored sumRemnant includes this part's remnant.
			getLossCarInfo().sumRemnant=getLossCarInfo().sumRemnant();
			setResult(RESULT_OK);
			finish();
		}
	}
}
