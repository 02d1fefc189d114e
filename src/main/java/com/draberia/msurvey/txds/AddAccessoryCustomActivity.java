/*
 * Lets the user enter a custom accessory's name, unit price and count, checks them, and returns
 * them through setResult. onCreate binds the three fields and adds an add button and a back button
 * to the toolbar. onClick sends the add button to save. save either shows a toast for the first
 * check that fails, or sets RESULT_OK with the three strings as extras and finishes. Duplicate
 * names are rejected against mAccList, which comes from the base class.
 */
package com.draberia.msurvey.txds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.util.UIHelper;

public class AddAccessoryCustomActivity extends SetLossToolBase {

    private EditText etName;
    private EditText etPrice;
    private EditText etCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_accessory_custom);
        TextView titleName1 = (TextView) findViewById(R.id.title_label);
        titleName1.setText("自定义辅料");
        etName = (EditText) findViewById(R.id.accessory_custom_name);
        etPrice = (EditText) findViewById(R.id.accessory_custom_price);
        check_Num(etPrice);
        etCount = (EditText) findViewById(R.id.accessory_custom_amount);
        addToolBarItem(R.id.btn_ok, R.string.add);
        addBackToolBarItem();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                save();
                break;
        }
        // Runs on every click, including after save has called finish, so the base class still
        // handles its own toolbar clicks.
        super.onClick(v);
    }

    public void save() {
        String name = etName.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        String count = etCount.getText().toString().trim();
        // Checks run in order and only the first failure is shown. The count is compared with "0"
        // as text, while the later limits use parsed values.
        if (name.equals("") || price.equals("") || count.equals("")) {
            showToast("请输入完整信息！", Toast.LENGTH_SHORT);
        }else if(count.equals("0")){
            showToast("数量不能为0！", Toast.LENGTH_SHORT);
        }else if(UIHelper.getDouble(count)>100){
            showToast("数量不能超过100!", Toast.LENGTH_SHORT);
        }
        else  if(0==UIHelper.getDouble(price)){
        	showToast("辅料单价不能为0", Toast.LENGTH_SHORT);
        }else if ((UIHelper.getDouble(price) * UIHelper.getDouble(count)) > 3000) {
            showToast("辅料定损总值不得超过:" + 3000.00, Toast.LENGTH_SHORT);
        } else {
            // Trimmed names are compared exactly. A match cancels the save with a toast and sets
            // no result.
            for (RepairBean acc : mAccList) {
                if (acc.name.equals(name)) {
                    showToast("当前项目已经添加！", Toast.LENGTH_SHORT);
                    return;
                }
            }

            // The trimmed strings go back as entered, not as parsed numbers.
            Intent intent = new Intent(this, SetLossTool.class);
            intent.putExtra("name", name);
            intent.putExtra("price", price);
            intent.putExtra("count", count);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void clearRepairList(int type) {
    }

    @Override
    public void clearPartList(int type) {
    }
}
