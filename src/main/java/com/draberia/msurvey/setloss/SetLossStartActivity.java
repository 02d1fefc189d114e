/*
 * Shows a summary of one loss assessment and sends the assessor to the next step. onCreate loads
 * the assessment into mAss from the readable database and builds the summary text. Property
 * assessments (type 1) show the accident description and item name; any other type shows the
 * vehicle model, plate and frame number. The start button runs check(), which validates each payee
 * in the global check info, before it opens the property or vehicle screen. The no-assessment, add
 * and doubtful-point buttons open LossAssessmentActivity with request codes 1, 2 and 3.
 */
package com.draberia.msurvey.setloss;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.msurvey.PicCollectLossActivity;
import com.draberia.msurvey.R;
import com.draberia.msurvey.base.BaseActivity;
import com.draberia.msurvey.base.MSurvey;
import com.draberia.msurvey.data.CheckInfo;
import com.draberia.msurvey.data.PeopleRegistInfo;
import com.draberia.msurvey.data.SetLossPropInfo;
import com.draberia.msurvey.data.SetlossCarInfo;
import com.draberia.msurvey.data.SimpleAssInfo;
import com.draberia.msurvey.net.NetTask;
import com.draberia.msurvey.util.VerifyIdentity;
import com.draberia.msurvey.widget.ToolBarItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class SetLossStartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setlossstart);
        SQLiteDatabase db = getDBHelper().getReadableDatabase();
        mAss = new SimpleAssInfo();
        // mAss must be filled here, because the start listener later reads mAss._setlossType to
        // pick the next screen.
        mAss.query(db, getSetlossId(), mGroup);

        CheckInfo info = getGlobalCheckInfo();

        View group = findViewById(R.id.group1);
        TextView tv = (TextView) group.findViewById(R.id.groupText);
        // Only type 1 is treated as property; every other value, including 0, gets the vehicle
        // heading and the vehicle summary below.
        if (mAss._setlossType == 1) {
            tv.setText("财损信息");
        } else {
            tv.setText("车损信息");
        }

        View box = group.findViewById(R.id.groupBox);
        box.setVisibility(View.GONE);
        TextView text = (TextView) findViewById(R.id.groupView1);
        StringBuilder sb = new StringBuilder();

        if (mAss._setlossType == 1) {

            sb.append("出险经过：  ").append(info.registRemark).append('\n');

            SetLossPropInfo setloss = new SetLossPropInfo();
            setloss.query(db, mAss._id);
            sb.append("损失物名:  ");
            if (mGroup == 3) {
                // In group 3 the label skips the four-character prefix plus one more character,
                // and drops the last character. For example "财产定损(桌子)" has length 8, which is more
                // than 5, so subSequence(5, 7) gives "桌子". A name of 5 characters or fewer leaves
                // the label empty.
                if (mAss._lossItemName.length() > new String("财产定损").length() + 1) {
                    sb.append(mAss._lossItemName.subSequence(new String("财产定损").length() + 1, mAss._lossItemName.length() - 1));
                }
            } else {
                sb.append(mAss._licenseNo);
            }
        } else {
            sb.append("出险经过：  ").append(info.registRemark).append('\n');

            SetlossCarInfo setloss = getLossCarInfo();

            sb.append("车型名称:  ");
            // Falls back to inModelName when modelName is null or empty; inModelName is appended
            // even if it is null.
            if (setloss.modelName != null && setloss.modelName.length() > 0) {
                sb.append(setloss.modelName);
            } else {
                sb.append(setloss.inModelName);
            }
            sb.append('\n');
            sb.append("车牌号码:  ").append(setloss.licenseNo).append('\n');
            sb.append("车架号码:  ").append(setloss.frameNo).append('\n');
        }
        text.setText(sb);

        group = findViewById(R.id.group2);
        tv = (TextView) group.findViewById(R.id.groupText);
        tv.setText("定损操作选择");

        box = group.findViewById(R.id.groupBox);
        box.setVisibility(View.GONE);
        Button startBtn = (Button) findViewById(R.id.setlossstaart_start);
        Button cancelBtn = (Button) findViewById(R.id.setlossstaart_cancel);
        Button noBtn = (Button) findViewById(R.id.setlossstaart_no);
        Button addBtn = (Button) findViewById(R.id.setlossstaart_add);
        Button pointBtn = (Button) findViewById(R.id.setlossstaart_point);

        startBtn.setOnClickListener(startSetLoss);
        cancelBtn.setOnClickListener(cancelSetLoss);
        noBtn.setOnClickListener(noSetLoss);
        addBtn.setOnClickListener(addSetLoss);
        pointBtn.setOnClickListener(pointSetLoss);

        // The photo button hands this screen's extras to PicCollectLossActivity through putExtra,
        // so the photos attach to the same assessment.
        mButtonTakePic = new ToolBarItem(this, "拍照");
        addToolBarItem(mButtonTakePic);
        // The check-detail toolbar item is added only for group 2, and it sits between the photo
        // and back items.
        if (mGroup == 2) {
            addToolBarItem(R.id.ids_check_detail, R.string.string_check_detail);
        }
        addBackToolBarItem();
        mButtonTakePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SetLossStartActivity.this, PicCollectLossActivity.class);
                putExtra(intent);
                startActivity(intent);
            }
        });
        // The other-actions section stays visible only while the application state is 1.
        if (((MSurvey) getApplication()).state != 1) {
            findViewById(R.id.setlossstart_layout_other).setVisibility(View.GONE);
        }
    }


    // 开始定损
    private View.OnClickListener startSetLoss = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Nothing opens unless check() passes; check() has already shown its own toasts when
            // it fails.
            if (check()) {
                if (mAss._setlossType == 1) {
                    Intent intent = new Intent(SetLossStartActivity.this, LossMoneyActivity.class);
                    putExtra(intent);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SetLossStartActivity.this, SetLossCarActivity.class);
                    // Only the vehicle branch sets the location flag to true before it launches
                    // SetLossCarActivity.
                    getConfig().setLocationFlag(true);
                    putExtra(intent);
                    startActivity(intent);
                }
            }
        }
    };

    // 取消案件=== 暂不开放
    private View.OnClickListener cancelSetLoss = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cancel button shows only a "not yet available" toast. The cancel request itself
            // is in cancel_Submit.
            showToast("此功能暂未开放！", Toast.LENGTH_SHORT);
        }
    };

    // 无需定损
    private View.OnClickListener noSetLoss = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SetLossStartActivity.this, LossAssessmentActivity.class);
            // The noSetloss extra together with request code 1 tells this flow apart from add (2)
            // and doubtful point (3) when a result comes back.
            intent.putExtra("noSetloss", true);
            startActivityForResult(intent, 1);
        }
    };

    // 新增定损
    private View.OnClickListener addSetLoss = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SetLossStartActivity.this, LossAssessmentActivity.class);
            startActivityForResult(intent, 2);
        }
    };

    // 疑点定损
    private View.OnClickListener pointSetLoss = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SetLossStartActivity.this, LossAssessmentActivity.class);
            startActivityForResult(intent, 3);
        }
    };

    /**
     * Sends a task-state change for the given loss task id and task type. Whatever the server
     * returns, its retMsg is shown as a toast.
     */
    public void cancel_Submit(long setLossId, String taskType) {
        NetTask task = new NetTask("0102049") {
            @Override
            protected void onResponse(NetTask task, Element result) {
                showToast(task.retMsg, Toast.LENGTH_SHORT);
            }
        };
        task.addParameter("taskState", "29");
        task.addParameter("lossTaskId", Long.valueOf(setLossId));
        task.addParameter("taskType", taskType);
        sendTask(task);
    }

    /**
     * Returns true at once for group 3 when the printer check flag is "1", or when the application
     * state is 3. An empty payee list also passes. Otherwise every payee is checked.
     */
    private boolean check() {
        // boo records any failure while the loop goes on, so each broken rule shows its own toast.
        // Only the duplicate-account check returns early.
        boolean boo = true;
        if (mGroup == 3 && ((MSurvey) getApplication()).getPrinterCheckFlag().equals("1")) {
            return true;
        } else if (((MSurvey) getApplication()).state == 3) {
            return true;
        } else {
            if (getGlobalCheckInfo().peopleRegistList.size() != 0) {
                int popleFlag = 0;
                List<PeopleRegistInfo> mPeoPleInfoList = getGlobalCheckInfo().peopleRegistList;
                int size = mPeoPleInfoList.size();
                String[] bankNumbers = new String[size];
                for (int k = 0; k < size; k++) {
                    PeopleRegistInfo RegistInfo = mPeoPleInfoList.get(k);
                    String m = new StringBuilder(String.valueOf(RegistInfo.peopleType)).append(RegistInfo.peopleCharacter).append(
                            RegistInfo.peopleName).append(RegistInfo.bankName).append(
                            RegistInfo.provance).append(RegistInfo.branchBankName).append(RegistInfo.bankNumber).append(
                            RegistInfo.peopleId).append(RegistInfo.telephoneNumber).toString();
                    if (m.length() != 0 && RegistInfo != null) {
                        // Calls length() on each required field, so any of them being null would
                        // throw here. An empty field names the payee by its 1-based position, for
                        // example "第2个" for index 1.
                        if (RegistInfo.peopleType.length() == 0 || RegistInfo.peopleCharacter.length() == 0
                                || RegistInfo.peopleName.length() == 0 || RegistInfo.bankName.length() == 0
                                || RegistInfo.provance.length() == 0
                                || RegistInfo.branchBankName.length() == 0
                                || RegistInfo.bankNumber.length() == 0 || RegistInfo.peopleId.length() == 0
                                || RegistInfo.telephoneNumber.length() == 0) {
                            boo = false;
                            this.showToast("第" + (k + 1) + "个领款人信息下有必填项为空！",
                                    Toast.LENGTH_SHORT);
                        }
                        // Counts payees of type "01". The second one makes the check fail, and
                        // every later one shows the toast again.
                        if (RegistInfo.peopleType.equals("01")) {
                            popleFlag += 1;
                        }
                        if (popleFlag > 1) {
                            boo = false;
                            this.showToast("被保险人只能填写一项！",
                                    Toast.LENGTH_SHORT);
                        }
                        if (RegistInfo.bankName == null
                                || RegistInfo.bankName.length() == 0) {
                            boo = false;
                            this.showToast("银行名称填写错误", Toast.LENGTH_SHORT);
                        }
                        if (RegistInfo.branchBankName == null
                                || RegistInfo.branchBankName.length() == 0) {
                            boo = false;
                            this.showToast("银行信息填写错误",
                                    Toast.LENGTH_SHORT);
                        }
                        // 判断领款人身份证号
                        if (!VerifyIdentity.Verify(RegistInfo.peopleId)) {
                            // A failed ID-number check counts only when the ID type is "01"; for
                            // other ID types it is ignored.
                            if (RegistInfo.peopleIdType.equals("01")) {
                                boo = false;
                                this.showToast("领款人身份证号不合法！",
                                        Toast.LENGTH_SHORT);
                            }
                        }

                        // 判断银行账号
                        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
                        // The account must be non-blank after trimming and then contain only ASCII
                        // letters and digits. For example, "6222 0201" fails because of its inner
                        // space.
                        if (RegistInfo.bankNumber == null || "".equals(RegistInfo.bankNumber.trim())) {
                            boo = false;
                            this.showToast("银行账号不能为空", Toast.LENGTH_SHORT);
                        } else {
                            Matcher isNum = pattern.matcher(RegistInfo.bankNumber.trim());
                            if (!isNum.matches()) {
                                boo = false;
                                this.showToast("银行账号输入错误，请重新输入！\n银行账号只能为字母、数字、-和*组成的字符串！", Toast.LENGTH_SHORT);
                            }
                        }
                        // For ICBC the untrimmed account must be at least 15 characters long, so
                        // 14 digits fail even if they pass the pattern above.
                        if (RegistInfo.bankName != null && RegistInfo.bankNumber != null && "ICBC".equals(RegistInfo.bankName) && RegistInfo.bankNumber.length() < 15) {
                            boo = false;
                            this.showToast("工商银行账号至少15位！", Toast.LENGTH_SHORT);
                        }
                        // Accounts are collected by index, and checkRepeat runs once, on the last
                        // index, over the whole array.
                        bankNumbers[k] = RegistInfo.bankNumber;
                        if (k == size - 1) {
                            if (!checkRepeat(bankNumbers)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return boo;
    }

    /**
     * Loaded once in onCreate and read later by the start listener.
     */
    private SimpleAssInfo mAss;
    private ToolBarItem mButtonTakePic;
}
