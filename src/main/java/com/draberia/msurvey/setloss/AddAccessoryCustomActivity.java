/*
 * Collects a name, unit price and quantity for a user-defined accessory and appends it as a
 * SetLossAccInfo to the loss car info held by the base activity. onClick runs the checks in order
 * and calls addCustomAccessory only when all pass, then returns RESULT_OK and closes.
 */
package com.draberia.msurvey.setloss;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.SetLossAccInfo;
import com.draberia.msurvey.util.UIHelper;
import com.draberia.msurvey.util.Util;

public class AddAccessoryCustomActivity extends BaseActivity {
	EditText name;
	EditText price;
	EditText count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_accessory_custom);

		setTitle("添加自定义辅料");
		addToolBarItem(R.id.btn_ok,R.string.add);
		addBackToolBarItem();
		
		name = (EditText) findViewById(R.id.accessory_custom_name);
		price = (EditText) findViewById(R.id.accessory_custom_price);
		count = (EditText) findViewById(R.id.accessory_custom_amount);
		
		check_Num(price);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// The duplicate check on the typed name comes first; the part screen passes type 1
			// where this passes 3.
			if(checkRepeatData(3,name.getText().toString())){
				showToast("此辅料已添加！", Toast.LENGTH_SHORT);
				
				return;
			}
		    if(UIHelper.getDouble(price)<=0)
		    {
		    	showToast("辅料的定损价不能为0，请调整！",  Toast.LENGTH_SHORT);
				
					return;
		    }else if(0==UIHelper.getDouble(count)){
		    	showToast("辅料的数量不能为0，请调整！",  Toast.LENGTH_SHORT);
		    	return;
		    }else if(UIHelper.getDouble(price)*UIHelper.getDouble(count)>3000){
				
				showToast("辅料定损不能大于3000.0", Toast.LENGTH_SHORT);
		    	return;
				
			}
		    else if (addCustomAccessory()) {
				setResult(RESULT_OK);
				finish();
			}

		}
		// Failed checks return before this line, so it runs after a successful add or for other
		// views, letting the base class handle toolbar buttons such as back.
		super.onClick(v);
		
	}

	private boolean addCustomAccessory() {
		SetLossAccInfo repair = new SetLossAccInfo();
		repair.setLossId = getSetlossId();
		repair.lossFee = UIHelper.getDouble(price);
		repair.assistCount = UIHelper.getInt(count);
		// The total uses the count parsed as an int, e.g. 12.5 × 3 = 37.5, before passing through
		// Util.forShort.
		repair.sumFitItem = repair.lossFee*repair.assistCount;
		repair.sumFitItem=Util.forShort(repair.sumFitItem);

		repair.assistCode = "";
		repair.name = name.getText().toString();

		repair.assistId = "";

		// 自定义的自动选择 否
		repair.selfConfigFlag = "0";

		// 零件状态为新增
		repair.mFlagDeUpAdd = "A";

		// 是否提交 否
		repair.mFlag = "0";
		

		getLossCarInfo().addAcc(repair);
		return true;
	}
}
