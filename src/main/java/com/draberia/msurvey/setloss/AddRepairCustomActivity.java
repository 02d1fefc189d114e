/*
 * Form for entering a user-defined repair item (name, assessed fee, hours, hour level and repair
 * type), with both spinners filled from the Dic dictionaries. Choosing a repair type turns the
 * level spinner and the hours field on or off, and onOk later reads that enabled state. Pressing
 * OK runs the checks in onOk. When they pass, it builds a SetLossRepairInfo, appends it to the
 * shared loss car info, returns RESULT_OK and closes.
 */
package com.draberia.msurvey.setloss;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.data.Dic;
import com.draberia.msurvey.data.SetLossRepairInfo;
import com.draberia.msurvey.util.UIHelper;

/**
 * 自定义修复项目
 */
public class AddRepairCustomActivity extends BaseActivity {
    // 维修项目名称
    private EditText name = null;

    //定损价格
    private EditText fee = null;

    //工时
    private EditText repairTime = null;

    // 工时级别
    private Spinner level = null;

    // 修复类型
    private Spinner group = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcustomrepair);
        setTitle("添加自定义维修");
        name = (EditText) findViewById(R.id.edt_name);
        fee = (EditText) findViewById(R.id.edt_fee);
        check_Num(fee);
        repairTime = (EditText) findViewById(R.id.edt_repairtime);
        check_Num(repairTime);

        level = (Spinner) findViewById(R.id.spn_level);
        // Spinner positions match the dictionary's text array order, so onOk can turn a selected
        // position back into a code with getCodeByPos.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, Dic.repairGrade.getTextArray());
        level.setAdapter(adapter);
        group = (Spinner) findViewById(R.id.spn_group);
        adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, Dic.repairGroupId.getTextArray());
        group.setAdapter(adapter);
        // The enabled state set here is the only switch onOk uses to decide whether to record a
        // level. Only two repair type codes allow a level, and one other code locks the hours
        // field.
        group.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // 仅这两类修复类型可选择工时级别
                if ("40288019136194dc011361e4cba70001".equals(Dic.repairGroupId.getCode(group))
                        || "402880421845807d011845846fad0006".equals(Dic.repairGroupId.getCode(group))) {
                    level.setEnabled(true);
                } else {
                    level.setEnabled(false);
                }
                // 此修复类型不可填写工时
                if ("402880851362666c0113626aafaf0003".equals(Dic.repairGroupId.getCode(group))) {
                    repairTime.setEnabled(false);
                } else {
                    repairTime.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addToolBarItem(R.id.btn_ok, R.string.add);
        addBackToolBarItem();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                onOk();
                break;
        }
        // The base class still receives every click, including the OK button, after the case
        // above.
        super.onClick(view);
    }

    /**
     * 添加自定义修复项目.
     */
    private void onOk() {
        //完整性校验
        if (name.getText().length() == 0 || fee.getText().length() == 0) {
            showToast("输入项不能为空！", Toast.LENGTH_SHORT);
            return;
        }
        //工时重复校验
        if (checkRepeatData(2, name.getText().toString())) {
            showToast("此工时已添加！", Toast.LENGTH_SHORT);
            return;
        }

        //校验工时定损价格
        if ((fee.getText().toString().trim().length() == 1) && ( "0".equals(fee.getText().toString().trim()))) //是否为0
        {
            showToast("工时项目的定损价不能为0，请调整！", Toast.LENGTH_SHORT);
            return;
        }
        // The comparison is strict, so a fee of exactly 1000000 is accepted and 1000000.01 is
        // rejected.
        if (UIHelper.getDouble(fee.getText().toString()) > 1000000) // 是否超过1000000
        {
            showToast("工时项目的定损价不能大于:" + 1000000.0, Toast.LENGTH_SHORT);
            return;
        }

        SetLossRepairInfo taskInfo = new SetLossRepairInfo();
        taskInfo.setLossId = getSetlossId();
        taskInfo.repairName = name.getText().toString();

        // When the spinner is disabled, levelCode and levelName stay unset, and that is what gets
        // copied into the F fields below.
        if (level.isEnabled()) //工时等级
        {
            taskInfo.levelCode = Dic.repairGrade.getCodeByPos(level.getSelectedItemPosition());
            taskInfo.levelName = Dic.repairGrade.get(taskInfo.levelCode);
        }
        //定损价格
        taskInfo.repairFee = UIHelper.getDouble(fee);
        //按照实际规则，定损100元则为10小时
        taskInfo.repairTime = taskInfo.repairFee / 10.0;

        //修复类型
        String groupCode = Dic.repairGroupId.getCodeByPos(group.getSelectedItemPosition());
        taskInfo.setRepairGroup(groupCode);

        //自定义配置标识
        taskInfo.selfConfigFlag = "0";
        //定损、追加、删除标识
        taskInfo.mFlagDeUpAdd = "A";
        taskInfo.mFlag = "0";

        // The F copies start out equal to the values just computed, so both sets match on a new
        // custom item.
        taskInfo.repairTimeF = taskInfo.repairTime;
        taskInfo.repairFeeF = taskInfo.repairFee;
        taskInfo.levelNameF = taskInfo.levelName;
        taskInfo.levelCodeF = taskInfo.levelCode;

        // The item is added to the shared loss car info before RESULT_OK, so the caller can read
        // it as soon as this screen closes.
        getLossCarInfo().addRepair(taskInfo);
        setResult(RESULT_OK);
        finish();

    }
}
