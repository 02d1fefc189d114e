/*
 * Form for entering a repair shop by hand: name, brand, phone and category, with categories taken
 * from Dic.repairInfo. The name is prefilled from the "repairshop" intent extra. onResume refills
 * every field from the shared loss car info when its requestType is "1". On OK, check() validates
 * the input. The form values then go into a FactoryInfo, and the brand code, factory code and rate
 * values held on the MSurvey application object are copied into the loss car info. setReapirShop
 * is called and the screen returns RESULT_OK.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.util.EditTextMaxLengthWatcher;
import com.draberia.msurvey.widget.ToolBarItem;

public class AddRepairShopActivity extends BaseActivity {

    private EditText addrepairshop_name;

    private EditText addrepairshop_brand;

    private EditText addrepairshop_tel = null;

    /**
     * Created in findView; setListener runs after findView in onCreate because it dereferences
     * this button.
     */
    private ToolBarItem mButtonOk;

    private Spinner addrepairshop_category = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addrepairshop);
        setTitle(R.string.addrepairshop);
        findView();
        setListener();
    }

    private void findView() {
        Intent intent = getIntent();
        addrepairshop_name = (EditText) findViewById(R.id.addrepairshop_name);
        addrepairshop_brand = (EditText) findViewById(R.id.addrepairshop_brand);
        addrepairshop_tel = (EditText) findViewById(R.id.addrepairshop_tel);
        addrepairshop_category = (Spinner) findViewById(R.id.addrepairshop_category);
        addrepairshop_name.setText(intent.getStringExtra("repairshop"));
        // The toolbar is cleared first so that it holds only the OK and back items added here.
        clearToolBar();
        mButtonOk = new ToolBarItem(this, R.string.ok);
        addToolBarItem(mButtonOk);
        addBackToolBarItem();
        adapter();
        // Both watchers cap the phone and the name at 32 characters.
        addrepairshop_tel.addTextChangedListener(new EditTextMaxLengthWatcher(32, addrepairshop_tel, false, this, ((MSurvey) this.getApplication())));//限制输入长度
        addrepairshop_name.addTextChangedListener(new EditTextMaxLengthWatcher(32, addrepairshop_name, false, this, ((MSurvey) this.getApplication())));//限制输入长度
    }

    public void adapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.simple_spinner_item, Dic.repairInfo.getTextArray());
        addrepairshop_category.setAdapter(adapter);
    }

    private void setListener() {
        // Nothing is written to the loss car info until check() passes, so a rejected form leaves
        // the shared data untouched.
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (check()) {
                    SetlossCarInfo repair = getLossCarInfo();
                    SearchRepairShopActivity.FactoryInfo info = new SearchRepairShopActivity.FactoryInfo();
                    info.factoryFlag = "1";
                    info.factoryName = addrepairshop_name.getText().toString();
                    // The brand name is stored straight on the loss car info, not on the
                    // FactoryInfo passed to setReapirShop.
                    repair.repairBrandName = addrepairshop_brand.getText().toString();
                    info.telNo = addrepairshop_tel.getText().toString();
                    // The selected spinner position is turned back into a dictionary code, the
                    // reverse of getPosByCode in onResume.
                    info.factoryType = Dic.repairInfo.getCodeByPos(addrepairshop_category.getSelectedItemPosition());
                    // These codes and rates come from the application object, not from anything
                    // typed on this form.
                    repair.repairBrandCode = ((MSurvey) getApplication()).repairBrandCode;
                    info.factoryCode = ((MSurvey) getApplication()).repairFactoryCode;
                    repair.repairBrandManHour = ((MSurvey) getApplication()).repairBrandManHour;
                    repair.repairBrandPaintRate = ((MSurvey) getApplication()).repairBrandPaintRate;
                    repair.manHourDiscount = ((MSurvey) getApplication()).manHourDiscount;
                    repair.chgDisCountRate = ((MSurvey) getApplication()).chgDisCountRate;
                    repair.repairManHourAdjustRate = ((MSurvey) getApplication()).repairManHourAdjustRate;
                    repair.repairFitsAdjustRate = ((MSurvey) getApplication()).repairFitsAdjustRate;
                    MSurvey app = (MSurvey) getApplication();
                    repair.setReapirShop(app, info);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * The name is compared without trimming, so a name of only spaces passes. A brand longer than
     * 100 characters is rejected, and the phone and the category are not checked.
     */
    public boolean check() {
        boolean returnvalue = false;
        if (addrepairshop_name.getText().toString().equals("")) {
            showToast(R.string.norepairshop_name, Toast.LENGTH_LONG);
            returnvalue = false;
        } else if (addrepairshop_brand.getText().length() > 100) {
            showToast(R.string.norepairshop_brand, Toast.LENGTH_LONG);
            returnvalue = false;
        } else {
            returnvalue = true;
        }
        return returnvalue;
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate and again on every return to this screen. When requestType
        // is "1" the stored values replace the intent prefill and any text typed before leaving.
        SetlossCarInfo repair = getLossCarInfo();
        if ("1".equals(repair.requestType)) {
            addrepairshop_name.setText(repair.factoryName);
            addrepairshop_brand.setText(repair.repairBrandName);
            addrepairshop_tel.setText(repair.factoryTelNo);
            // Maps the stored factory type code back to a spinner position in the same order as
            // the adapter.
            addrepairshop_category.setSelection(Dic.repairInfo.getPosByCode(repair.factoryType));
        }
        super.onResume();
    }


}
