/*
 * Shows a read-only summary of the current task taken from the global CheckInfo, and sets toolbar
 * buttons and the licence-plate OCR row from the application state and mGroup. While the screen is
 * in front, the time it is visible is added to assSummaryTime. A plate read by OCR is stored per
 * task id and shown again on the next open.
 */
package com.draberia.msurvey.assinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.Config;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.util.FloatingFunc;

public class AssSummaryActivity extends BaseActivity {


    private Button button_car;
    private TextView textView_car;
    private String mTaskId;
    /**
     * Request code used both to start OCR in onClick and to match its result in onActivityResult.
     */
    private static final int OCRRESCP = 13;
    /**
     * Set in onResume and reset on the check button, so each visible stretch is added to
     * assSummaryTime once.
     */
    private long timeStart = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asssummary);

        showToast("请仔细阅读", Toast.LENGTH_SHORT);

        setSummaryText();
        LinearLayout layout_ocr = (LinearLayout) findViewById(R.id.layout_ocr);
        button_car = (Button) findViewById(R.id.btn_car_lin_num);
        button_car.setOnClickListener(this);
        textView_car = (TextView) findViewById(R.id.car_lin_num);
        // The task id as a string keys the stored OCR plate number in Config.
        mTaskId = getGlobalCheckInfo()._id + "";
        String ocrRegNo = getConfig().getOcrRegNo(mTaskId);
        textView_car.setText(ocrRegNo);
        clearToolBar();

        // State 1 with group 1 gives dial, check, rejection and back, with the OCR row shown.
        // State 2 gives only back and hides the row.
        if (((MSurvey) getApplication()).state == 1) {
            addToolBarItem(R.id.btn_dial, R.string.dial);
        }
        if (((MSurvey) getApplication()).state != 2) {
            if (mGroup == 1) {
                addToolBarItem(R.id.btn_check, R.string.check);
                layout_ocr.setVisibility(View.VISIBLE);
            } else if (mGroup == 2) {
                addToolBarItem(R.id.btn_setloss_next, R.string.setloss);
                layout_ocr.setVisibility(View.GONE);
            }
        } else {
            layout_ocr.setVisibility(View.GONE);
        }
        // State 3 still gets the group's button, but the OCR row is hidden even if group 1 made it
        // visible above.
        if (((MSurvey) getApplication()).state == 3) {
            layout_ocr.setVisibility(View.GONE);
        }
        if (((MSurvey) getApplication()).state == 1) {
            addToolBarItem(R.id.btn_rejection, R.string.rejection);
        }
        addBackToolBarItem();
    }

    private void setSummaryText() {
        CheckInfo checkInfo = getGlobalCheckInfo();

        StringBuilder sb = new StringBuilder();

        sb.append("任务类型：").append(Dic.groupDic.get(mGroup)).append('\n');
        sb.append("报案号：").append(checkInfo.registNo).append('\n');
        // The loss-item type label is joined straight onto the plate number with no separator.
        sb.append("车牌号：").append(Dic.lossItemType.get(checkInfo.lossItemTypeCode)).append(checkInfo.licenseNo).append('\n');
        sb.append("承保公司： ").append(checkInfo.comName).append('\n');

        sb.append("报案人：").append(checkInfo.reportName).append('\n');

        sb.append("报案人电话：").append(checkInfo.reportMobile).append('\n');

        sb.append("联系人：").append(checkInfo.linkerName).append('\n');

        sb.append("联系人电话：").append(checkInfo.linkerMobile).append('\n');

        sb.append("出险地点：").append(checkInfo.damageAddress).append('\n');

        sb.append("出险经过：").append(checkInfo.registRemark).append('\n');

        if (checkInfo.registDamageTypeCode != null && checkInfo.registDamageTypeCode.length() > 0) {
            sb.append("事故类型：").append(Dic.damageType.get(checkInfo.registDamageTypeCode)).append('\n');
        }
        sb.append("客户等级：").append(checkInfo.customerLevel).append('\n');
        sb.append("维修单位名称：").append(checkInfo.factoryName).append('\n');
        sb.append("维修单位电话：").append(checkInfo.factoryTel).append('\n');
        sb.append("经理电话：").append(checkInfo.managerTel).append('\n');
        sb.append("送修规则：").append(checkInfo.repairRule).append('\n');
        sb.append("条款类别：").append(checkInfo.clauseName).append('\n');
        // Inter-province settlement reads yes only when mType is exactly "S".
        sb.append("省间通赔标志：");
        if ("S".equals(mType))
            sb.append("是");
        else
            sb.append("否");
        sb.append('\n');
        String r = "";
        // Codes C and D are put into the shared claimType map before the lookup below so that they
        // resolve.
        Dic.claimType.put("C", "司内互碰快赔A(一方全责)");
        Dic.claimType.put("D", "司内互碰快赔B(双方有责)");
        if (checkInfo.claimType != null && checkInfo.claimType.length() > 0) {
            r = Dic.claimType.get(checkInfo.claimType);
        }
        sb.append("赔案类别：").append(r).append('\n');
        TextView tv = (TextView) findViewById(R.id.asssummary_text);
        if ("B".equals(checkInfo.claimType)) {
            // For claim type B, the range starts at r and runs through the final newline. With
            // length 100 and a 4-character r, that is 95 to 100.
            tv.setText(textColor(sb, sb.length() - r.length() - 1, sb.length()));
        } else {
            tv.setText(sb);
        }
    }

    @Override
    protected void onPause() {
        CheckInfo checkInfo = getGlobalCheckInfo();
        long now = System.currentTimeMillis();
        // Adds the time since onResume or since the last check-button press.
        checkInfo.assSummaryTime += (now - timeStart);

        super.onPause();
    }

    protected void onResume() {

        // 当前任务
        CheckInfo checkInfo = getGlobalCheckInfo();
        timeStart = System.currentTimeMillis();
        // 复制照片
        // 核损照片处理
        if (Config.CHECK_LOSS) {
            // Photos are copied from the task's own folder into a folder under the report number.
            // In check-loss mode, pathCheck() adds a segment before the task id.
            copyPhoto(Environment.getExternalStorageDirectory() + "/msurvey/" + checkInfo._id,
                    Environment.getExternalStorageDirectory() + "/msurvey/" + checkInfo.registNo + "/" + pathCheck() +
                            checkInfo._id);
        } else {
            copyPhoto(Environment.getExternalStorageDirectory() + "/msurvey/" + checkInfo._id,
                    Environment.getExternalStorageDirectory() + "/msurvey/" + checkInfo.registNo + "/" + checkInfo._id);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_check:
                CheckInfo checkInfo = getGlobalCheckInfo();
                long now = System.currentTimeMillis();
                // The time so far is flushed and the timer restarted, so onPause later counts only
                // what remains.
                checkInfo.assSummaryTime += (now - timeStart);
                timeStart = now;
                break;
            case R.id.btn_car_lin_num:
                mOcr(OCRRESCP, "C");
                break;
        }
        // Base click handling runs after the timing above has been recorded.
        super.onClick(v);
    }


    @Override
    protected void onDestroy() {
        if (((MSurvey) getApplication()).recorderService != null) {
            // Clearing the field after stopping keeps later screens from stopping the same
            // recorder again.
            stopService(((MSurvey) getApplication()).recorderService);
            ((MSurvey) getApplication()).recorderService = null;
        }
        FloatingFunc.close(getApplicationContext());
        super.onDestroy();
    }

    /**
     * OCR
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so any non-null result is treated as an OCR reply and marks
        // ocrCarNumber before it is parsed.
        if (OCRRESCP == requestCode && data != null) {

            getGlobalCheckInfo().ocrCarNumber = "1";
            mOcrCarNoTest(data, OCRRESCP, textView_car, mTaskId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
