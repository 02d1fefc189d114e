/*
 * Shows the vehicle model chosen in an earlier search and, on choose, writes it into the shared
 * SetlossCarInfo. onCreate copies every identifier from the intent, but the list shows only the
 * factory, brand, series and model names. If the brand code changes and getDB(brandCode) finds
 * nothing while parts or repairs are already chosen, a dialog asks first. Confirming clears those
 * lists and recomputes their totals; cancelling finishes without setting RESULT_OK.
 */
package com.draberia.msurvey.setloss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.SetlossCarInfo;

public class VehicleInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicleinfo);
        setTitle("车型信息");
        Intent intent = getIntent();
        // With no intent every field stays null, and the list then shows "null" after each label.
        if (null != intent) {
            typeId = intent.getStringExtra("typeId");
            rankId = intent.getStringExtra("rankId");
            brandName = intent.getStringExtra("brandName");
            rankName = intent.getStringExtra("rankName");
            vehicleName = intent.getStringExtra("vehicleName");
            factoryName = intent.getStringExtra("factoryName");
            brandId = intent.getStringExtra("brandId");
            // The extra key is the lowercase "brandcode", not "brandCode".
            brandCode = intent.getStringExtra("brandcode");
            modelCode = intent.getStringExtra("modelCode");
            Vehgroupid = intent.getStringExtra("Vehgroupid");
            brandType = intent.getStringExtra("brandType");
            smodelcode = intent.getStringExtra("smodelcode");
            smaker_id = intent.getStringExtra("smaker_id");
            sserialcode = intent.getStringExtra("sserialcode");
            stable_name = intent.getStringExtra("stable_name");
            vananddoors = intent.getStringExtra("vananddoors");
        }
        ListView list = (ListView) findViewById(R.id.list);
        // Only these four names are displayed; the other fields are carried through for
        // setCarType.
        String items[] = {"生产厂家：" + factoryName, "品牌名称：" + brandName, "车系名称：" + rankName, "车型名称：" + vehicleName};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.searchresult_item, items);
        list.setAdapter(adapter);
        addToolBarItem(R.id.btn_choose, R.string.choose);
        addBackToolBarItem();
    }

    @Override
    public void onClick(View v) {
        // Only the choose item is handled here; every click then also goes on to the base class.
        switch (v.getId()) {
            case R.id.btn_choose:
                SetlossCarInfo info = getLossCarInfo();
                // 如果brandcode和之前保存的数据不一样
                if (!TextUtils.equals(info.brandCode, brandCode) && (getDB(brandCode) == null)) {
                    // 当设置的品牌找不到对应的数据库时，提示是否清楚已选零部件,以及工时信息
                    if (info.partList.size() > 0 || info.repairList.size() > 0) {
                        // Made non-cancelable so the user must choose confirm or cancel; back
                        // cannot dismiss it without a choice.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle("提示");
                        builder.setMessage("没有该品牌数据库，确认后将清空所有已选零件和工时！");
                        builder.setCancelable(false);
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setCarType(true);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.create().show();
                    } else {
                        // No chosen parts or repairs means nothing is lost, so the model is
                        // applied without asking.
                        setCarType(false);
                    }
                } else {
                    setCarType(false);
                }

                break;

            default:
                break;
        }
        super.onClick(v);

    }

    /**
     * @param isResetPart 是否重置数据
     */
    private void setCarType(boolean isResetPart) {
        SetlossCarInfo info = getLossCarInfo();
        MSurvey msruvey = (MSurvey) getApplication();
        // Each list is cleared before its total is recomputed, so the stored sums match the
        // now-empty lists.
        if (isResetPart) {
            info.partList.clear();
            info.sumChgCompFee = info.sumChgCompFee();
            info.sumRemnant = info.sumRemnant();
            info.repairList.clear();
            info.sumRepairFee = info.sumRepairFee();
            info.accList.clear();
            info.sumMaterialFee = info.sumMaterialFee();
        }
        // All carried codes are applied together. RESULT_OK tells the caller that a model was set.
        info.setCarType(msruvey, typeId, modelCode, brandId, brandCode, vehicleName, Vehgroupid, brandType, smodelcode, smaker_id, sserialcode, stable_name, vananddoors);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Filled only from intent extras in onCreate and not changed afterwards.
     */
    private String typeId;
    private String rankId;
    private String brandName;
    private String rankName;
    private String vehicleName;
    private String factoryName;
    private String brandId;
    private String brandCode;
    private String modelCode;
    private String Vehgroupid;
    private String brandType;
    private String smodelcode;
    public String smaker_id;
    public String sserialcode;
    public String stable_name;
    private String vananddoors;

}
